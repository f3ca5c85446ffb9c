/*
 * Runs one fingerprint session for a dialog. The dialog passes in the hardware and CryptoObject,
 * then calls onViewShown, which either reports that fingerprint is unavailable or starts listening
 * under a new CancellationSignal. Sensor events arrive through authenticationCallback; success
 * closes the view and passes the unlocked cipher to the subclass's onAuthenticated, and help or an
 * error closes it with the message. The signal works as the "listening" flag: pause clears it, and
 * every event checks it.
 */
package com.velneza.jfingerprintmanager.base;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.velneza.jfingerprintmanager.base.hardware.FingerprintHardware;

import javax.crypto.Cipher;

/**
 * Listens to the sensor while the dialog is shown and tells the view what happened. A recognised
 * finger hands the unlocked cipher to onAuthenticated.
 */
public abstract class FingerprintBaseDialogPresenter {
    private final View view;
    private FingerprintHardware fingerprintHardware;
    private FingerprintManagerCompat.CryptoObject cryptoObject;
    // Set while listening; events that come after pause() are dropped.
    private CancellationSignal cancellationSignal;

    protected FingerprintBaseDialogPresenter(View view) {
        this.view = view;
    }

    /**
     * Must be called before onViewShown; otherwise both are null and the view reports that
     * fingerprint is unavailable.
     */
    public void setFingerprintHardware(FingerprintHardware fingerprintHardware,
                                       FingerprintManagerCompat.CryptoObject cryptoObject) {
        this.fingerprintHardware = fingerprintHardware;
        this.cryptoObject = cryptoObject;
    }

    public void onViewShown() {
        // A null CryptoObject (for example below API 23) counts as unavailable, as do missing
        // hardware and no enrolled fingerprints.
        if (fingerprintHardware == null || cryptoObject == null
                || !fingerprintHardware.isHardwareDetected()
                || !fingerprintHardware.hasEnrolledFingerprints()) {
            // The view is closed before it is told why.
            view.close();
            view.onFingerprintNotAvailable();
            return;
        }
        view.onFingerprintDisplayed();
        // A fresh signal for each session, since a cancelled one cannot be reused.
        cancellationSignal = new CancellationSignal();
        fingerprintHardware.authenticate(cryptoObject, cancellationSignal, authenticationCallback);
    }

    /**
     * Calling it twice is harmless: the second call finds the signal null.
     */
    public void pause() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    protected abstract void onAuthenticated(Cipher cipher);

    private void fail(CharSequence message) {
        // pause comes first, so any event that follows is dropped by the null checks.
        pause();
        view.close();
        view.onAuthenticationFailedWithHelp(String.valueOf(message));
    }

    private final FingerprintManagerCompat.AuthenticationCallback authenticationCallback =
            new FingerprintManagerCompat.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(
                        FingerprintManagerCompat.AuthenticationResult result) {
                    // Ignores a success that arrives after pause.
                    if (cancellationSignal == null)
                        return;
                    pause();
                    view.close();
                    // This is the cipher from the CryptoObject, now usable because the key
                    // requires authentication.
                    onAuthenticated(result.getCryptoObject().getCipher());
                }

                @Override
                public void onAuthenticationFailed() {
                    // The sensor keeps listening for another try.
                    if (cancellationSignal != null)
                        view.onFingerprintNotRecognized();
                }

                @Override
                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                    // Help messages end the session like errors, rather than letting the sensor
                    // keep trying.
                    if (cancellationSignal != null)
                        fail(helpString);
                }

                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    if (cancellationSignal != null)
                        fail(errString);
                }
            };

    public interface View {
        void onFingerprintNotAvailable();

        void onFingerprintNotRecognized();

        void onAuthenticationFailedWithHelp(String helpMessage);

        void onFingerprintDisplayed();

        void close();
    }
}
