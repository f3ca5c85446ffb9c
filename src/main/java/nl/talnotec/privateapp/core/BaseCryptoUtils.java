/*
 * Encrypts UTF-8 strings with AES in CBC mode and PKCS7 padding into Base64 text, decrypts such
 * text back, and derives 256-bit keys from a password with PBKDF2. The one-argument encrypt and
 * decrypt read the app-wide IV and key pair and pass the decoded bytes on to the overloads that
 * take raw bytes. Errors are not thrown: they go to the subclass hooks onBadEncryption and
 * onBadDecryption, and the caller gets an empty string from encrypt or null from decrypt.
 */
package nl.talnotec.privateapp.core;

import android.util.Base64;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class BaseCryptoUtils {

    /**
     * Created by the first encrypt or decrypt and then shared by every instance. Each call runs
     * init with its own mode, key and IV before doFinal, so an encrypt after a decrypt does not
     * keep the old mode.
     */
    static private Cipher cipher;

    /**
     * Uses the app-wide pair, as decrypt does. Element 0 is decoded from Base64 as the IV and
     * element 1 as the key. Returns an empty string if the pair is missing.
     */
    public String encrypt(String data) {
        String[] aesKeyAndIv = Application.getAESKeyAndIv();
        if (aesKeyAndIv == null || aesKeyAndIv.length != 2) {
            onBadEncryption("key and/or iv empty");
            return "";
        }
        return encrypt(data, Base64.decode(aesKeyAndIv[1], Base64.DEFAULT), Base64.decode(aesKeyAndIv[0], Base64.DEFAULT));
    }

    public String encrypt(String data, byte[] aesKey, byte[] aesIV) {
        SecretKeySpec skeySpec = new SecretKeySpec(aesKey, "AES");
        IvParameterSpec iv = new IvParameterSpec(aesIV);
        String resultString = "";

        try {
            if (cipher == null) {
                cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            }

            // init throws, and the error goes to onBadEncryption, when the key is not 16, 24 or 32
            // bytes or the IV is not 16 bytes, which is the AES block size.
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
            // Base64.DEFAULT breaks long output into lines; decrypt decodes with the same flag,
            // which accepts those line breaks.
            resultString = new String(Base64.encode(encrypted, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            onBadEncryption(e.getLocalizedMessage());
        }

        return resultString;
    }

    public String decrypt(String data) {
        String[] aesKeyAndIv = Application.getAESKeyAndIv();
        if (aesKeyAndIv == null || aesKeyAndIv.length != 2) {
            onBadDecryption("key and/or iv empty");
            return null;
        }

        try {
            // Base64.decode throws IllegalArgumentException for malformed key or IV text. Errors
            // in the ciphertext itself are handled inside the byte overload.
            return decrypt(data, Base64.decode(aesKeyAndIv[1], Base64.DEFAULT), Base64.decode(aesKeyAndIv[0], Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            onBadDecryption(e.getLocalizedMessage());
            return null;
        }
    }

    public String decrypt(String data, byte[] aesKey, byte[] aesIV) {
        return decrypt(data, aesKey, aesIV, true);
    }

    public String decrypt(String data, byte[] aesKey, byte[] aesIV, boolean reportErrors) {
        SecretKeySpec skeySpec = new SecretKeySpec(aesKey, "AES");
        IvParameterSpec iv = new IvParameterSpec(aesIV);

        String resultString;
        try {
            if (cipher == null) {
                cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            }

            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] encryptedData = Base64.decode(data, Base64.DEFAULT);
            byte[] decrypted = cipher.doFinal(encryptedData);
            resultString = new String(decrypted, "UTF-8");
        } catch (Exception e) {
            // With reportErrors false, a failed attempt only returns null and the hook is not
            // called.
            if (reportErrors) {
                onBadDecryption(e.getLocalizedMessage());
            }
            DLog.v("AESKey", "decryption");
            return null;
        }

        return resultString;
    }

    /**
     * Generate a new encryption key.
     */
    static public SecretKey generateKey(ArrayList<Integer> password, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        char[] passwordCharArray = new char[password.size()];

        for(int i=0;i<password.size();i++) {
            // Each integer is narrowed to a char and keeps its low 16 bits, so 65 becomes 'A'.
            passwordCharArray[i] = (char) password.get(i).intValue();
        }

        return generateKey(passwordCharArray, salt);
    }

    /**
     * Generate a new encryption key.
     */
    static public SecretKey generateKey(char[] chars, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        // Uses 1000 iterations of HMAC-SHA1 and a 256-bit output, so the encoded key is 32 bytes,
        // a valid AES-256 key length.
        KeySpec spec = new PBEKeySpec(chars, salt, 1000, 256);
        return factory.generateSecret(spec);
    }

    abstract protected void onBadEncryption(String localizedMessage);
    abstract protected void onBadDecryption(String localizedMessage);

}
