/*
 * Implements Encoder with Android Base64 in DEFAULT mode, which wraps long output and appends a
 * newline.
 */
package com.velneza.jfingerprintmanager.encryption;

import android.util.Base64;

public class Base64Encoder implements Encoder {

    @Override
    public String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    @Override
    public byte[] decode(String string) {
        return Base64.decode(string, Base64.DEFAULT);
    }
}
