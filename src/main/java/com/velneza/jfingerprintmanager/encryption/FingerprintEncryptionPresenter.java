/*
 * Once the fingerprint has unlocked the cipher, encrypts the UTF-8 bytes of the message and builds
 * the stored form: encoded IV, separator, encoded ciphertext. JFingerprintManager.decrypt later
 * splits this form apart.
 */
package com.velneza.jfingerprintmanager.encryption;

import com.velneza.jfingerprintmanager.JFingerprintManager;
import com.velneza.jfingerprintmanager.base.FingerprintBaseDialogPresenter;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * Encrypts the message with the unlocked cipher and gives back "iv:ciphertext", both encoded.
 */
public class FingerprintEncryptionPresenter extends FingerprintBaseDialogPresenter {
    private final View view;
    private final String message;
    private final Encoder encoder;

    public FingerprintEncryptionPresenter(View view, String message, Encoder encoder) {
        super(view);
        this.view = view;
        this.message = message;
        this.encoder = encoder;
    }

    @Override
    protected void onAuthenticated(Cipher cipher) {
        try {
            byte[] encrypted = cipher.doFinal(message.getBytes(StandardCharsets.UTF_8));
            // getIV returns the IV the cipher generated at init, so with encoded IV "X" and
            // ciphertext "Y" the result is "X:Y".
            view.onEncryptionSuccess(encoder.encode(cipher.getIV())
                    + JFingerprintManager.IV_SEPARATOR + encoder.encode(encrypted));
        } catch (GeneralSecurityException e) {
            view.onEncryptionFailed();
        }
    }

    public interface View extends FingerprintBaseDialogPresenter.View {
        void onEncryptionSuccess(String encryptedData);

        void onEncryptionFailed();
    }
}
