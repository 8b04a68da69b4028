/*
 * Lets a child screen drive its host's title, fragment back stack, wait dialog, no-data text and
 * progress bar.
 */
package com.almedor.zajel.listeners;

import android.view.View;

public interface ParentActivityListener {

    void setCurrentScreenTitle(String title);
    void removeFragmentFromBackStack(String fragmentTag);

    // Customized View Utils
    void showPleaseWaitDialog();
    void hidePleaseWaitDialog();

    void showNoDataFoundText();
    void hideNoDataFoundText();

    View getProgressBar();
}
