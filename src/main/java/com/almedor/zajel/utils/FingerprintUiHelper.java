/*
 * Wraps Android's fingerprint API for a screen. The caller creates it with a listener and calls
 * startListening, and every outcome, from an unsupported device to a matched finger, arrives as a
 * single listener call.
 */
package com.almedor.zajel.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import com.almedor.zajel.listeners.FingerPrintResultsListener;

/**
 * Checks that the device can read a fingerprint, then listens for one and reports each outcome to
 * the listener.
 */
public class FingerprintUiHelper extends FingerprintManager.AuthenticationCallback {

    private final Context mContext;
    private final FingerPrintResultsListener mListener;

    public FingerprintUiHelper(Context context, FingerPrintResultsListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void startListening() {
        // The checks run in order, and only the first one that fails is reported. For example, a
        // device with a sensor but no secure lock screen gets noFingerPrintOrLockScreenSetup and
        // never reaches the enrolment check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mListener.minimumSdkRequiredMessage();
            return;
        }
        FingerprintManager fingerprintManager = (FingerprintManager) mContext.getSystemService(Context.FINGERPRINT_SERVICE);
        KeyguardManager keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
            mListener.noFingerPrintDeviceFound();
        } else if (!keyguardManager.isKeyguardSecure()) {
            mListener.noFingerPrintOrLockScreenSetup();
        } else if (!fingerprintManager.hasEnrolledFingerprints()) {
            mListener.noFingerPrintAdded();
        } else {
            // Passes no crypto object, flags 0 and no handler, so the callbacks arrive on the main
            // thread.
            fingerprintManager.authenticate(null, new CancellationSignal(), 0, this, null);
        }
    }

    /**
     * Only success is forwarded; errors and failed matches fall to AuthenticationCallback's empty
     * defaults.
     */
    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        mListener.onAuthenticated();
    }
}
