package com.almedor.zajel.listeners;

import android.net.NetworkInfo;

/**
 * Receives updates and results of a download.
 */
public interface DownloadCallback {
    /**
     * Stage codes run 0 to 3 in the order a download passes through them; only ERROR is negative.
     */
    interface Progress {
        int ERROR = -1;
        int CONNECT_SUCCESS = 0;
        int GET_INPUT_STREAM_SUCCESS = 1;
        int PROCESS_INPUT_STREAM_IN_PROGRESS = 2;
        int PROCESS_INPUT_STREAM_SUCCESS = 3;
    }

    /**
     * Indicate to callback handler any progress update.
     * @param progressCode one of the constants defined in Progress.
     * @param percentComplete completion of the download.
     */
    void onProgressUpdate(int progressCode, int percentComplete);

    /** Get the device's active network status in the form of a network info object. */
    NetworkInfo getActiveNetworkInfo();

    /** Sends the result of the download for processing */
    void updateFromDownload(String result);

    /** Indicate that the download is finished */
    void finishDownloading();
}
