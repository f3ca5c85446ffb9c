/*
 * Prepares the two things a fingerprint dialog needs: the sensor wrapper and a CryptoObject
 * holding an initialised cipher. initSecureDependencies must run before getCryptoObject, which
 * otherwise returns null. In encrypt mode it generates a new key under keyName; in decrypt mode it
 * loads that key and uses the given IV. Below API 23 it does nothing, and the presenter then
 * treats fingerprint as unavailable.
 */
package com.velneza.jfingerprintmanager.base;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.velneza.jfingerprintmanager.base.hardware.FingerprintHardware;
import com.velneza.jfingerprintmanager.utils.CompatUtils;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.UnrecoverableKeyException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Readies the sensor and a cipher under the key named keyName in the Android key store: a new key
 * and IV to encrypt, the stored key and the given IV to decrypt.
 */
public class FingerprintAssetsManager {
    private static final String KEY_STORE = "AndroidKeyStore";
    /**
     * AES/CBC/PKCS7; the block mode and padding must match the ones createKey allows, or
     * cipher.init fails.
     */
    private static final String TRANSFORMATION = KeyProperties.KEY_ALGORITHM_AES + "/"
            + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7;

    private final Context context;
    private final String keyName;
    private final int mode;
    /**
     * Null in encrypt mode and read only in decrypt mode.
     */
    private final byte[] iv;
    private FingerprintManagerCompat.CryptoObject cryptoObject;

    public FingerprintAssetsManager(Context context, String keyName, int mode, byte[] iv) {
        this.context = context;
        this.keyName = keyName;
        this.mode = mode;
        this.iv = iv;
    }

    /**
     * Makes the crypto object. Below API 23 there is no key store for this, so it stays null.
     */
    public void initSecureDependencies() throws GeneralSecurityException, IOException {
        // Returning here leaves cryptoObject null.
        if (!new CompatUtils().isMarshmallow())
            return;

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        if (mode == Cipher.ENCRYPT_MODE) {
            // No IV is given here, so the cipher generates its own.
            cipher.init(mode, createKey());
        } else {
            // The IV must be the one saved at encryption; with a different IV the first block
            // decrypts wrongly or the padding check fails.
            cipher.init(mode, loadKey(), new IvParameterSpec(iv));
        }
        cryptoObject = new FingerprintManagerCompat.CryptoObject(cipher);
    }

    private SecretKey createKey() throws GeneralSecurityException {
        // A new key under the same name replaces the old one.
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
                KEY_STORE);
        // Because the key requires user authentication, the cipher can only finish its work once
        // the fingerprint callback has unlocked it.
        keyGenerator.init(new KeyGenParameterSpec.Builder(keyName,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setUserAuthenticationRequired(true)
                .build());
        return keyGenerator.generateKey();
    }

    private Key loadKey() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
        keyStore.load(null);
        // The Android key store takes no password, hence null.
        Key key = keyStore.getKey(keyName, null);
        // UnrecoverableKeyException is a GeneralSecurityException, so a missing key reaches the
        // caller as onDecryptionFailed.
        if (key == null)
            throw new UnrecoverableKeyException("No key named " + keyName);
        return key;
    }

    public FingerprintHardware getFingerprintHardware() {
        // Each call returns a new wrapper over FingerprintManagerCompat.
        return new FingerprintHardware(context);
    }

    public FingerprintManagerCompat.CryptoObject getCryptoObject() {
        return cryptoObject;
    }
}
