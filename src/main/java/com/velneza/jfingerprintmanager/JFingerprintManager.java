/*
 * Encrypts or decrypts a short text with a fingerprint-locked key, showing a dialog and reporting
 * back through callbacks. encrypt and decrypt both check their input first, then ready a
 * FingerprintAssetsManager, then hand a dialog builder to showDialog. A failure found before the
 * dialog reaches the callback's failure method directly, and no dialog is shown. The encoder, the
 * dialog system and the dialog style are shared by every call on one instance, so
 * setAuthenticationDialogStyle only affects dialogs opened after it.
 */
package com.velneza.jfingerprintmanager;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.velneza.jfingerprintmanager.base.FingerprintAssetsManager;
import com.velneza.jfingerprintmanager.base.ui.FingerprintBaseDialogFragment;
import com.velneza.jfingerprintmanager.base.ui.FingerprintDialogSystem;
import com.velneza.jfingerprintmanager.base.ui.System;
import com.velneza.jfingerprintmanager.decryption.FingerprintDecryptionDialogFragment;
import com.velneza.jfingerprintmanager.encryption.Base64Encoder;
import com.velneza.jfingerprintmanager.encryption.Encoder;
import com.velneza.jfingerprintmanager.encryption.FingerprintEncryptionDialogFragment;
import com.velneza.jfingerprintmanager.utils.TextUtils;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * Encrypts or decrypts a short text with a key from the Android key store that only a recognised
 * fingerprint unlocks. Encrypted text has the form "iv:ciphertext", both parts encoded.
 */
public class JFingerprintManager {
    /**
     * decrypt splits on this and needs exactly two parts, so an encoded IV or ciphertext that
     * contained it could not be decrypted.
     */
    public static final String IV_SEPARATOR = ":";

    private final Context context;
    private final String keyName;
    private final Encoder encoder = new Base64Encoder();
    private final TextUtils textUtils = new TextUtils();
    private final System system = new FingerprintDialogSystem();
    /**
     * Stays 0 until setAuthenticationDialogStyle is called; it is passed to every dialog in
     * showDialog.
     */
    private int authenticationDialogStyle;

    public JFingerprintManager(Context context, String keyName) {
        this.context = context;
        this.keyName = keyName;
    }

    public void setAuthenticationDialogStyle(int authenticationDialogStyle) {
        this.authenticationDialogStyle = authenticationDialogStyle;
    }

    public void encrypt(String message, EncryptionCallback callback,
                        FragmentManager fragmentManager) {
        // An empty message fails here, before any key is generated.
        if (textUtils.isEmpty(message)) {
            callback.onEncryptionFailed();
            return;
        }
        // No IV is passed in encrypt mode; the cipher picks one and the encryption presenter reads
        // it back with getIV.
        FingerprintAssetsManager assetsManager = new FingerprintAssetsManager(context, keyName,
                Cipher.ENCRYPT_MODE, null);
        try {
            // In encrypt mode this makes a new key under keyName before the user touches the
            // sensor, so a failure here means no dialog at all.
            assetsManager.initSecureDependencies();
        } catch (GeneralSecurityException | IOException e) {
            callback.onEncryptionFailed();
            return;
        }
        showDialog(new FingerprintEncryptionDialogFragment.Builder().withMessage(message, encoder),
                callback, assetsManager, fragmentManager);
    }

    public void decrypt(String message, DecryptionCallback callback,
                        FragmentManager fragmentManager) {
        // Nothing stored yet (or not in our form): no dialog, just the failure.
        String[] parts = textUtils.isEmpty(message) ? new String[0] : message.split(IV_SEPARATOR);
        // "ab:cd" gives two parts and goes on; "abcd" gives one and "a:b:c" gives three, and both
        // fail here; "ab:" also fails, because split drops the trailing empty part.
        if (parts.length != 2) {
            callback.onDecryptionFailed();
            return;
        }
        byte[] encrypted;
        FingerprintAssetsManager assetsManager;
        try {
            // IllegalArgumentException is caught together with the security errors, so a failure
            // at any of these three steps ends in onDecryptionFailed with no dialog.
            encrypted = encoder.decode(parts[1]);
            assetsManager = new FingerprintAssetsManager(context, keyName, Cipher.DECRYPT_MODE,
                    encoder.decode(parts[0]));
            assetsManager.initSecureDependencies();
        } catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
            callback.onDecryptionFailed();
            return;
        }
        showDialog(new FingerprintDecryptionDialogFragment.Builder().withMessage(encrypted),
                callback, assetsManager, fragmentManager);
    }

    /**
     * Used by both encrypt and decrypt; the builder's concrete type decides which dialog and
     * presenter are made.
     */
    private void showDialog(FingerprintBaseDialogFragment.Builder builder,
                            FingerprintBaseCallback callback,
                            FingerprintAssetsManager assetsManager,
                            FragmentManager fragmentManager) {
        builder.withCallback(callback)
                .withFingerprintHardwareInformation(assetsManager)
                .withCustomStyle(authenticationDialogStyle);
        // addDialogInfo must come before showDialog, which builds from the builder it stored.
        system.addDialogInfo(builder, fragmentManager);
        system.showDialog();
    }

    /**
     * Sensor outcomes shared by both operations; the dialog fragments forward them to the caller.
     */
    public interface FingerprintBaseCallback {
        void onFingerprintNotRecognized();

        void onAuthenticationFailedWithHelp(String help);

        void onFingerprintNotAvailable();
    }

    public interface EncryptionCallback extends FingerprintBaseCallback {
        void onEncryptionSuccess(String encryptedData);

        void onEncryptionFailed();
    }

    public interface DecryptionCallback extends FingerprintBaseCallback {
        void onDecryptionSuccess(String decryptedData);

        void onDecryptionFailed();
    }
}
