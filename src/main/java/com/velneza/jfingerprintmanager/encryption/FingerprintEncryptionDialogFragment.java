/*
 * The encryption dialog forwards the presenter's result to the caller's EncryptionCallback, and
 * its Builder carries the plain text and the encoder to the presenter it creates.
 */
package com.velneza.jfingerprintmanager.encryption;

import com.velneza.jfingerprintmanager.JFingerprintManager;
import com.velneza.jfingerprintmanager.base.ui.FingerprintBaseDialogFragment;

/**
 * The fingerprint dialog for encrypting; its callback is an EncryptionCallback.
 */
public class FingerprintEncryptionDialogFragment
        extends FingerprintBaseDialogFragment<FingerprintEncryptionPresenter>
        implements FingerprintEncryptionPresenter.View {

    @Override
    public void onEncryptionSuccess(String encryptedData) {
        ((JFingerprintManager.EncryptionCallback) callback).onEncryptionSuccess(encryptedData);
    }

    @Override
    public void onEncryptionFailed() {
        ((JFingerprintManager.EncryptionCallback) callback).onEncryptionFailed();
    }

    public static class Builder extends FingerprintBaseDialogFragment.Builder<
            FingerprintEncryptionDialogFragment, FingerprintEncryptionPresenter> {
        private String message;
        private Encoder encoder;

        /**
         * The encoder is the one JFingerprintManager also uses to decode, so both sides use the
         * same encoding.
         */
        public Builder withMessage(String message, Encoder encoder) {
            this.message = message;
            this.encoder = encoder;
            return this;
        }

        @Override
        protected FingerprintEncryptionDialogFragment createDialogFragment() {
            return new FingerprintEncryptionDialogFragment();
        }

        @Override
        protected FingerprintEncryptionPresenter createPresenter(
                FingerprintEncryptionDialogFragment dialog) {
            // The dialog itself is the presenter's View.
            return new FingerprintEncryptionPresenter(dialog, message, encoder);
        }
    }
}
