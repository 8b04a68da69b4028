/*
 * Base activity that sets a right-to-left or left-to-right layout from the stored app language and
 * rebuilds screens when the language changes. Each subclass implements updateLayout. A receiver
 * registered with LocalBroadcastManager in onCreate calls updateLayout when the change-language
 * broadcast arrives, and onDestroy unregisters it so a destroyed activity gets no more calls. It
 * also supplies showMessageAndTitleDialog for error and info dialogs.
 */
package com.almedor.zajel.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.almedor.zajel.R;
import com.almedor.zajel.utils.SharedPreferneceSingleton;
import com.almedor.zajel.utils.UIUtils;

public abstract class ParentActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set layout direction according to language
        if (SharedPreferneceSingleton.appLanguage.equalsIgnoreCase("ar")) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        // Registered on every create and paired with the unregister in onDestroy. The activities
        // here answer with recreate, which runs this again.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("com.almedor.zajel.changelanguage.event")
        );

    }

    /**
     * Called on the main thread for each change-language broadcast; an implementation must rebuild
     * or refresh the screen.
     */
    protected abstract void updateLayout();

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateLayout();
        }
    };

    /**
     * msgBody takes priority when it is non-zero; pass 0 to use messageBody instead. With 0 and
     * null the dialog shows only a title. The dialog is not cancelable, so only OK closes it.
     */
    protected void showMessageAndTitleDialog(int msgTitle, int msgBody, String messageBody) {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(msgTitle);

        builder.setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

            }
        });
        if (msgBody != 0)
            builder.setMessage(msgBody);
        else if (messageBody != null) {
            builder.setMessage(messageBody);
        }

        // Create the alert dialog box
        AlertDialog alertDialog = builder.create();
        UIUtils.setDialogLAyoutDirection(alertDialog);
        alertDialog.show();

    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Adds nothing beyond the framework call; LoginActivity overrides it to handle redirect
        // URIs.
        super.onNewIntent(intent);

    }
}
