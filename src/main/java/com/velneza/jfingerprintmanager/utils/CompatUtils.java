/*
 * Reports whether the device runs API level 23 (Marshmallow) or newer.
 */
package com.velneza.jfingerprintmanager.utils;

import android.os.Build;

public class CompatUtils {

    public boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
