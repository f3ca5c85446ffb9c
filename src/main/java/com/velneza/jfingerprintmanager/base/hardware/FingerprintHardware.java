/*
 * Wraps FingerprintManagerCompat for one context, answering whether a sensor and enrolled
 * fingerprints exist and starting authentication.
 */
package com.velneza.jfingerprintmanager.base.hardware;

import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

/**
 * The device's fingerprint sensor, reached through FingerprintManagerCompat.
 */
public class FingerprintHardware {
    private final FingerprintManagerCompat fingerprintManager;

    public FingerprintHardware(Context context) {
        fingerprintManager = FingerprintManagerCompat.from(context);
    }

    public boolean isHardwareDetected() {
        return fingerprintManager.isHardwareDetected();
    }

    public boolean hasEnrolledFingerprints() {
        return fingerprintManager.hasEnrolledFingerprints();
    }

    public void authenticate(FingerprintManagerCompat.CryptoObject cryptoObject,
                             CancellationSignal cancellationSignal,
                             FingerprintManagerCompat.AuthenticationCallback callback) {
        // Passes 0 for flags and no handler.
        fingerprintManager.authenticate(cryptoObject, 0, cancellationSignal, callback, null);
    }
}
