/*
 * Keeps a builder and FragmentManager from addDialogInfo, then builds a new dialog fragment and
 * shows it under one tag; showDialog needs addDialogInfo first.
 */
package com.velneza.jfingerprintmanager.base.ui;

import androidx.fragment.app.FragmentManager;

/**
 * Shows the dialog a builder makes on the given FragmentManager.
 */
public class FingerprintDialogSystem implements System {
    private static final String DIALOG_TAG = "fingerprint_dialog";

    private FingerprintBaseDialogFragment.Builder builder;
    private FragmentManager fragmentManager;

    @Override
    public void addDialogInfo(FingerprintBaseDialogFragment.Builder builder,
                              FragmentManager fragmentManager) {
        this.builder = builder;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void showDialog() {
        // Each call builds a new fragment from the stored builder.
        builder.build().show(fragmentManager, DIALOG_TAG);
    }
}
