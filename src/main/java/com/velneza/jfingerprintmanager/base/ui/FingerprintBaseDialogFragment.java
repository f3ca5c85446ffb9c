/*
 * Base dialog for fingerprint screens: a Builder creates the fragment, then gives it the callback,
 * a presenter made for it, optional hardware with its crypto object, and a style. onCreateDialog
 * then inflates the shared container layout into an AlertDialog. When the dialog appears, control
 * passes to the presenter, which reports back through the View methods here; those either change
 * the dialog (button text, container visibility, closing) or forward to the callback. Subclasses
 * extend it through the inflateViews, addDialogButtons and addProperties hooks, and a Builder
 * subclass supplies the concrete fragment and presenter.
 */
package com.velneza.jfingerprintmanager.base.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.velneza.jfingerprintmanager.JFingerprintManager;
import com.velneza.jfingerprintmanager.R;
import com.velneza.jfingerprintmanager.base.FingerprintAssetsManager;
import com.velneza.jfingerprintmanager.base.FingerprintBaseDialogPresenter;
import com.velneza.jfingerprintmanager.base.hardware.FingerprintHardware;

public class FingerprintBaseDialogFragment<P extends FingerprintBaseDialogPresenter> extends AppCompatDialogFragment implements FingerprintBaseDialogPresenter.View {
    // Marks that the dialog should use the plain fragment context without a theme wrapper
    private static final int INTERNAL_STYLE = -1;

    /**
     * Built in onCreateDialog; updateDialogButtonText reads its buttons, so it is only usable once
     * the dialog exists.
     */
    protected AlertDialog alertDialog;

    protected View dialogRootView;
    protected View fingerprintContainer;

    protected JFingerprintManager.FingerprintBaseCallback callback;
    private int customDialogStyle = 0;
    private P presenter;

    public void setCallback(JFingerprintManager.FingerprintBaseCallback callback) {
        this.callback = callback;
    }

    protected void setPresenter(P presenter) {
        this.presenter = presenter;
    }

    /**
     * Inflates the container without a parent and lets subclasses pick views from it before the
     * AlertDialog is built with the same style value as the context. The show listener is what
     * starts the presenter, so nothing begins until the dialog is actually on screen.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context dialogContext = buildDialogContext();
        LayoutInflater layoutInflater = (LayoutInflater) dialogContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        dialogRootView = layoutInflater.inflate(R.layout.fingerprint_dialog_container, null,
                false);
        inflateViews(dialogRootView);
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext, customDialogStyle);
        builder.setView(dialogRootView);
        addDialogButtons(builder);
        alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                onDialogShown();
            }
        });
        return alertDialog;
    }

    protected void onDialogShown() {
        // A dialog the system restored (rotation, process restore) has no presenter or callback;
        // it closes, and the screen that needs a fingerprint shows a new one.
        if (presenter == null) {
            dismiss();
            return;
        }
        presenter.onViewShown();
    }

    /**
     * If an override skips super, fingerprintContainer stays null and onFingerprintDisplayed
     * fails.
     */
    protected void inflateViews(View dialogRootView) {
        fingerprintContainer = dialogRootView.findViewById(R.id.fingerprint_dialog_content);
    }

    /**
     * Default is a single negative Cancel button with no listener, so pressing it only dismisses
     * the dialog through AlertDialog's own handling.
     */
    protected void addDialogButtons(AlertDialog.Builder builder) {
        builder.setNegativeButton(R.string.cancel, null);
    }

    /**
     * Uses the fragment context as-is only when the style equals INTERNAL_STYLE; any other value,
     * including the default 0, is wrapped in a ContextThemeWrapper.
     */
    private Context buildDialogContext() {
        return customDialogStyle == INTERNAL_STYLE
                ? getContext() : new ContextThemeWrapper(getContext(), customDialogStyle);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A restored dialog has no presenter, so pausing is skipped then.
        if (presenter != null)
            presenter.pause();
    }

    protected void setCustomDialogStyle(int customDialogStyle) {
        this.customDialogStyle = customDialogStyle;
    }

    /**
     * These View methods forward presenter events to the callback, which build() refuses to leave
     * unset.
     */
    @Override
    public void onFingerprintNotAvailable() {
        callback.onFingerprintNotAvailable();
    }

    @Override
    public void onFingerprintNotRecognized() {
        callback.onFingerprintNotRecognized();
    }

    @Override
    public void onAuthenticationFailedWithHelp(String helpMessage) {
        callback.onAuthenticationFailedWithHelp(helpMessage);
    }

    @Override
    public void onFingerprintDisplayed() {
        // Puts the negative button back to Cancel and reveals the fingerprint area; it depends on
        // alertDialog and its buttons already existing.
        updateDialogButtonText(DialogInterface.BUTTON_NEGATIVE, R.string.cancel);
        fingerprintContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void close() {
        dismiss();
    }

    protected void updateDialogButtonText(int buttonId, int resId) {
        alertDialog.getButton(buttonId).setText(resId);
    }

    /**
     * Collects settings, and build() wires them into a new fragment; subclasses provide the
     * fragment and presenter through the two abstract factories.
     */
    public abstract static class Builder<D extends FingerprintBaseDialogFragment<P>, P extends FingerprintBaseDialogPresenter> {
        private int customStyle;
        private JFingerprintManager.FingerprintBaseCallback callback;
        private FingerprintHardware fingerPrintHardware;
        private FingerprintManagerCompat.CryptoObject cryptoObject;

        public Builder withCustomStyle(int customStyle) {
            this.customStyle = customStyle;
            return this;
        }

        public Builder withCallback(JFingerprintManager.FingerprintBaseCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder withFingerprintHardwareInformation(
                FingerprintAssetsManager assetsManager) {
            // Hardware and crypto object come from the same assets manager and reach the presenter
            // together in build().
            this.fingerPrintHardware = assetsManager.getFingerprintHardware();
            this.cryptoObject = assetsManager.getCryptoObject();
            return this;
        }

        /**
         * Order matters: the callback is checked first, the presenter is made for the
         * already-created dialog, hardware is passed on only if given, and addProperties runs last
         * so subclasses see a fully wired dialog. Example: withCustomStyle(-1) skips
         * setCustomDialogStyle, so the dialog keeps its field value 0.
         */
        D build() throws RuntimeException {
            if (callback == null)
                throw new RuntimeException("You need to provide a callback");

            D dialog = createDialogFragment();
            dialog.setCallback(callback);

            P presenter = createPresenter(dialog);
            dialog.setPresenter(presenter);

            if (fingerPrintHardware != null)
                presenter.setFingerprintHardware(fingerPrintHardware, cryptoObject);

            if (customStyle != FingerprintBaseDialogFragment.INTERNAL_STYLE)
                dialog.setCustomDialogStyle(customStyle);

            addProperties(dialog);

            return dialog;
        }

        /**
         * Empty hook for subclass Builders to copy extra settings onto the dialog.
         */
        protected void addProperties(D dialog) {
        }

        protected abstract D createDialogFragment();

        protected abstract P createPresenter(D dialog);
    }
}
