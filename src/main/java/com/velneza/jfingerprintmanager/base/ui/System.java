/*
 * Contract for taking a dialog builder with its fragment manager, and for showing a dialog.
 */
package com.velneza.jfingerprintmanager.base.ui;

import androidx.fragment.app.FragmentManager;

public interface System {
    void showDialog();

    void addDialogInfo(FingerprintBaseDialogFragment.Builder builder, FragmentManager fragmentManager);
}
