/*
 * Pairs a byte-to-string encoding with its inverse decoding.
 */
package com.velneza.jfingerprintmanager.encryption;

public interface Encoder {
    String encode(byte[] bytes);

    byte[] decode(String string);
}
