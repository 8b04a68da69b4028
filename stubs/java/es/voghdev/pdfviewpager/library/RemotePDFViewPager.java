/*
 * Replacement for the PDFViewPager library, which no registry serves: RemotePDFViewPager downloads
 * the URL to a file in the cache folder on a thread of its own, then calls the listener's onSuccess
 * (url, path) or onFailure on the main thread. The app shows the file in a pager of its own, so
 * this one is never laid out. Only the members the app calls are here.
 */
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import es.voghdev.pdfviewpager.library.remote.DownloadFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class RemotePDFViewPager extends ViewPager {

    public RemotePDFViewPager(Context context, String url, DownloadFile.Listener listener) {
        super(context);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        File file = new File(context.getCacheDir(), url.substring(url.lastIndexOf('/') + 1));
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                mainHandler.post(() -> listener.onSuccess(url, file.getAbsolutePath()));
            } catch (IOException e) {
                mainHandler.post(() -> listener.onFailure(e));
            }
        }).start();
    }
}
