/*
 * Null and zero-length strings count as empty; " " returns false.
 */
package com.velneza.jfingerprintmanager.utils;

public class TextUtils {

    public boolean isEmpty(String str){
        return str == null || str.length() == 0;
    }
}
