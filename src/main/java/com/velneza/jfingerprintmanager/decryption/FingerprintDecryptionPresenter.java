/*
 * Once the fingerprint has unlocked the cipher, finishes decryption and reads the bytes as UTF-8
 * text, reporting success or failure to the view.
 */
package com.velneza.jfingerprintmanager.decryption;

import com.velneza.jfingerprintmanager.base.FingerprintBaseDialogPresenter;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * Decrypts the ciphertext with the unlocked cipher and gives back the plain text.
 */
public class FingerprintDecryptionPresenter extends FingerprintBaseDialogPresenter {
    private final View view;
    private final byte[] encrypted;

    public FingerprintDecryptionPresenter(View view, byte[] encrypted) {
        super(view);
        this.view = view;
        this.encrypted = encrypted;
    }

    @Override
    protected void onAuthenticated(Cipher cipher) {
        try {
            // UTF-8 matches the encoding that encryption used with getBytes.
            view.onDecryptionSuccess(new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            view.onDecryptionFailed();
        }
    }

    public interface View extends FingerprintBaseDialogPresenter.View {
        void onDecryptionSuccess(String decryptedData);

        void onDecryptionFailed();
    }
}
