/*
 * Callbacks for a fingerprint check: success, or which device or setup requirement stopped it.
 */
package com.almedor.zajel.listeners;

public interface FingerPrintResultsListener {
    void onAuthenticated();
    void noFingerPrintAdded();
    void minimumSdkRequiredMessage();
    void noFingerPrintDeviceFound();
    void noFingerPrintOrLockScreenSetup();
}
