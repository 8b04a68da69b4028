/*
 * Checks for a connected network before a request. When there is none, it shows a long toast
 * saying so and returns false.
 */
package com.almedor.zajel.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.almedor.zajel.R;

public class ConnectionUtils {

    /**
     * True when a network is connected; otherwise the user is told there is no connection.
     */
    public static boolean checkConnectionIsOn(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the device has no active network, which counts as offline.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        Toast.makeText(context, R.string.no_connection_message, Toast.LENGTH_LONG).show();
        return false;
    }
}
