/*
 * Helpers for UAE PASS document signing, reached through a shared INSTANCE. One reads the signing
 * parameters bundled as an asset. The other copies the signed document that the UAE PASS library
 * holds for an access token into the public Downloads folder, then tells the user where it went.
 */
package com.almedor.zajel.utils;

import android.app.Activity;
import android.os.Environment;
import android.widget.Toast;

import ae.sdg.libraryuaepass.UAEPassController;
import ae.sdg.libraryuaepass.business.documentsigning.model.DocumentSigningRequestParams;

import com.almedor.zajel.R;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class UAEPassMethods {
    public static final UAEPassMethods INSTANCE = new UAEPassMethods();
    private static final String SIGNING_PARAMETERS = "document_signing.json";

    /**
     * The signing parameters from the assets, or null when they can't be read.
     */
    public DocumentSigningRequestParams loadDocumentSigningJson(Activity activity) {
        // Any failure, such as a missing asset or JSON that does not fit the type, returns null,
        // so callers must check. The reader is closed in every case.
        try (Reader reader = new InputStreamReader(activity.getAssets().open(SIGNING_PARAMETERS))) {
            return new Gson().fromJson(reader, DocumentSigningRequestParams.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Saves the signed copy kept under the access token in Downloads, under the given file name.
     */
    public void downloadDocument(Activity activity, String fileName, String accessToken) {
        File signed = UAEPassController.INSTANCE.getSignedDocument(accessToken);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File target = new File(downloads, fileName);
        try {
            // A missing signed file is turned into an IOException, so it shows the same error
            // toast as a failed copy.
            if (signed == null) {
                throw new IOException("No signed document for this access token");
            }
            // Creates the folder when it is absent. Its result is not checked; if the folder still
            // does not exist, the copy fails and the error toast shows.
            downloads.mkdirs();
            // An existing file with the same name is overwritten.
            Files.copy(signed.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // The message shows the full path of the saved copy.
            Toast.makeText(activity, activity.getString(R.string.document_saved_message, target.getPath()), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(activity, R.string.document_error, Toast.LENGTH_LONG).show();
        }
    }
}
