/*
 * The decryption dialog forwards the presenter's result to the caller's DecryptionCallback, and
 * its Builder carries the ciphertext bytes to the presenter it creates.
 */
package com.velneza.jfingerprintmanager.decryption;

import com.velneza.jfingerprintmanager.JFingerprintManager;
import com.velneza.jfingerprintmanager.base.ui.FingerprintBaseDialogFragment;

/**
 * The fingerprint dialog for decrypting; its callback is a DecryptionCallback.
 */
public class FingerprintDecryptionDialogFragment
        extends FingerprintBaseDialogFragment<FingerprintDecryptionPresenter>
        implements FingerprintDecryptionPresenter.View {

    @Override
    public void onDecryptionSuccess(String decryptedData) {
        ((JFingerprintManager.DecryptionCallback) callback).onDecryptionSuccess(decryptedData);
    }

    @Override
    public void onDecryptionFailed() {
        ((JFingerprintManager.DecryptionCallback) callback).onDecryptionFailed();
    }

    public static class Builder extends FingerprintBaseDialogFragment.Builder<
            FingerprintDecryptionDialogFragment, FingerprintDecryptionPresenter> {
        /**
         * Only the ciphertext; the IV is already set in the cipher by FingerprintAssetsManager.
         */
        private byte[] encrypted;

        public Builder withMessage(byte[] encrypted) {
            this.encrypted = encrypted;
            return this;
        }

        @Override
        protected FingerprintDecryptionDialogFragment createDialogFragment() {
            return new FingerprintDecryptionDialogFragment();
        }

        @Override
        protected FingerprintDecryptionPresenter createPresenter(
                FingerprintDecryptionDialogFragment dialog) {
            // The dialog itself is the presenter's View.
            return new FingerprintDecryptionPresenter(dialog, encrypted);
        }
    }
}
