/*
 * Collects a five-digit passcode from an on-screen keypad and uses it either to set a new
 * passcode, entered twice to confirm, or to unlock the stored AES key and IV. Key taps go through
 * onClick into addPinDiget, which fills the pin list and its dots; at the fifth digit it calls
 * processAllPinsForSettingNew or processAllPinsForChecking. Checking derives a key from the pin
 * and the stored uuid, decrypts the "AESKey" preference with it and, on success, gives the key and
 * IV to Application and calls goToApp on the hosting SignInActivity. Setting a passcode
 * re-encrypts the current key under the new pin and can offer to save the pin with fingerprint
 * encryption, which showFingerprintDialogIfConfigured later decrypts back into pin digits. loadUI
 * reads the flags when the view is created, and setNewPin and setBlocking also refresh the view if
 * it exists.
 */
package nl.talnotec.privateapp.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.velneza.jfingerprintmanager.JFingerprintManager;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.activities.SignInActivity;
import nl.talnotec.privateapp.core.Application;
import nl.talnotec.privateapp.core.AuthUtility;
import nl.talnotec.privateapp.core.CryptoUtils;
import nl.talnotec.privateapp.core.DLog;
import nl.talnotec.privateapp.core.LogBuilder;
import nl.talnotec.privateapp.core.Pref;

public class PinFragment extends Fragment implements View.OnClickListener {

    /**
     * Number of digits in a passcode; addPinDiget stops accepting digits at this count, and the
     * ViewHolder builds this many dots.
     */
    protected static final int PIN_LENGTH = 5;
    protected static final String PREF_ENCRYPTED_PIN_FOR_FINGERPRINT = "PREF_ENCRYPTED_PIN_FOR_FINGERPRINT";

    /**
     * Replaced with a new instance each time getFingerprintmanager is called.
     */
    private JFingerprintManager fingerprintManager;

    ViewHolder viewHolder;

    /**
     * Digits entered so far, in order; its size is also the index of the next dot to fill.
     */
    ArrayList<Integer> pin = new ArrayList<>();
    /**
     * First entry of a new passcode, waiting for the confirming second entry; null or empty means
     * the first entry has not been made yet.
     */
    ArrayList<Integer> pinToBeConfirmed;

    /**
     * When true, a correct pin stores and activates AESKeyToBeStored instead of the key decrypted
     * from preferences.
     */
    boolean storeAESKey = false;
    private String[] AESKeyToBeStored;

    boolean setNewPin = false;
    /**
     * While true, a complete pin is held unchecked and the progress bar is shown;
     * setBlocking(false) then runs the check.
     */
    boolean blocking = false;
    boolean showFingerprintDialogIfConfigured = false;
    /**
     * Count of wrong pins in this fragment instance; the third one signs the user out.
     */
    int pinTries = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        viewHolder = new ViewHolder(inflater.inflate(R.layout.fragment_pin, container, false));

        loadUI();

        DLog.v("PinFBug", "false");
        // Cleared each time the view is created, so the flag is only true after a pin has been
        // confirmed or checked in this view.
        Pref.save("HAS_ENTERED_PIN", false);

        return viewHolder.view;
    }

    public void setStoreAESKey(boolean storeAESKey) {
        this.storeAESKey = storeAESKey;
    }

    /**
     * Besides storing the flag, updates the progress bar if the view exists, and on release checks
     * a pin that was completed while blocked.
     */
    public void setBlocking(boolean blocking) {
        this.blocking = blocking;

        if (viewHolder != null && viewHolder.progressBar != null) {
            if (blocking) {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
            } else {
                viewHolder.progressBar.setVisibility(View.GONE);
            }

        }

        // Catches the case where the fifth digit arrived while blocking, because addPinDiget skips
        // the check then.
        if (!blocking && pin.size() == PIN_LENGTH) {
            processAllPinsForChecking();
        }
    }

    public void setShowFingerprintDialogIfConfigured(boolean showFingerprintDialogIfConfigured) {
        this.showFingerprintDialogIfConfigured = showFingerprintDialogIfConfigured;
    }

    /**
     * Wires the keypad, plays the entry animation, and shows the title and progress bar for the
     * current flags; does nothing until onCreateView has built the ViewHolder.
     */
    public void loadUI() {

        if (viewHolder != null) {

            for (View key : viewHolder.keys) {
                key.setOnClickListener(PinFragment.this);
            }
            viewHolder.keyBack.setOnClickListener(PinFragment.this);
            viewHolder.signOut.setOnClickListener(PinFragment.this);


            // Card slides up from 30% of the parent's height while fading in, over 300 ms.
            AnimationSet set = new AnimationSet(true);
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.3f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);
            set.setInterpolator(new DecelerateInterpolator());
            set.setDuration(300);
            set.addAnimation(animation);

            animation = new AlphaAnimation(0.0f, 1.0f);
            set.addAnimation(animation);
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The card is made visible only when the animation starts.
                    viewHolder.cardView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            viewHolder.cardView.startAnimation(set);

            // Delayed by the same 300 ms as the entry animation, so the fingerprint prompt appears
            // after the card is in place.
            if (showFingerprintDialogIfConfigured && hasFingerprintSensor()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFingerprintDialogIfConfigured();
                    }
                }, 300);
            }

            if (setNewPin) {
                viewHolder.title.setText(getString(R.string.setPasscode));
            } else {
                viewHolder.title.setText(getString(R.string.enterPasscode));
            }

            if (blocking) {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
            } else {
                viewHolder.progressBar.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Reloads the UI so the title switches between set and enter passcode right away.
     */
    public void setNewPin(boolean setNewPin) {
        this.setNewPin = setNewPin;

        loadUI();
    }

    /**
     * Ignores digits beyond PIN_LENGTH, then acts once the pin is complete: a new pin is always
     * processed, while a checked pin waits if blocking.
     */
    public void addPinDiget(int value) {

        if (pin.size() < PIN_LENGTH) {
            // The dot to fill is the one at the current pin size, set before the digit is added.
            viewHolder.pins.get(pin.size()).setImageDrawable(ContextCompat
                    .getDrawable(getContext(), R.drawable.pin_full));
            pin.add(value);
        }

        if (pin.size() == PIN_LENGTH && setNewPin) {
            processAllPinsForSettingNew();
        }

        if (pin.size() == PIN_LENGTH && !setNewPin && !blocking) {
            processAllPinsForChecking();
        }

    }

    /**
     * Empties the last filled dot and drops the last digit; returns false on an empty pin, which
     * lets callers clear everything with an empty while loop.
     */
    public boolean removeLastDiget() {

        if (pin.size() > 0) {
            viewHolder.pins.get(pin.size() - 1).setImageDrawable(ContextCompat
                    .getDrawable(getContext(), R.drawable.pin_empty));
            pin.remove(pin.size() - 1);
            return true;
        } else {
            return false;
        }

    }

    /**
     * The first call keeps a copy of the pin and clears the entry; the second compares the new
     * entry with that copy. On a match the key is saved and fingerprint setup is offered, and on a
     * mismatch both entries are discarded so the user starts over.
     */
    protected void processAllPinsForSettingNew() {
        if (pinToBeConfirmed == null || pinToBeConfirmed.size() == 0) {

            // Copied before clearing, because clearing the pin would otherwise empty this list
            // too.
            pinToBeConfirmed = new ArrayList<>(pin);
            while (removeLastDiget()) {
            }

            viewHolder.title.setText(getString(R.string.confirmPasscode));

        } else {
            // A match stores the current Application key and IV encrypted under the just-entered
            // pin, which is still in the pin list at this point.
            if (isEqual(pin, pinToBeConfirmed)) {

                Pref.save("HAS_ENTERED_PIN", true);
                DLog.v("AES","get Key PF   ");
                // store the current key encrypted with the new PIN
                storeAESKey(Application.getAESKeyAndIv());

                // Without a usable sensor the app opens directly; otherwise the user is asked
                // first.
                if (hasFingerprintSensor()) {
                    DLog.v("SIFFinger", "showFingerprintDialog");
                    askFingerprintDialog();
                } else {
                    DLog.v("SIFFinger", "hasFingerprintSensor false");
                    ((SignInActivity) getActivity()).goToApp();
                }


            } else {

                // Clearing the copy sends the next complete entry back to the first step.
                pinToBeConfirmed.clear();
                while (removeLastDiget()) {
                }

                viewHolder.title.setText(getString(R.string.passcodesDidNotMatch));
                buzzPins();

            }
        }
    }

    /**
     * Derives a key from the pin with the uuid as salt and decrypts the stored "AESKey" value; a
     * result containing ":" counts as the right pin, since storeAESKey saves key and IV joined by
     * ":". A wrong pin clears the entry and counts a try, and algorithm errors are only logged,
     * leaving the pin in place.
     */
    protected void processAllPinsForChecking() {


        try {
            String uuid = Pref.get().getString("uuid", "");
            byte[] derivedKey = CryptoUtils.generateKey(pin, uuid.getBytes()).getEncoded();
            // The IV is the first 16 bytes of the uuid; copyOfRange pads with zero bytes if the
            // uuid is shorter.
            byte[] newIv = Arrays.copyOfRange(uuid.getBytes(), 0, 16);
            CryptoUtils cryptoUtils = new CryptoUtils();

            String aesKeyIvEncrypted = Pref.get().getString("AESKey", "");
            // Uses the same key and IV derivation as storeAESKey, so only the pin that encrypted
            // the value can decrypt it.
            String decrypted = cryptoUtils.decrypt(aesKeyIvEncrypted, derivedKey, newIv, false);


            if (decrypted != null && decrypted.contains(":")) {

                // PIN is correct
                if (storeAESKey) {
                    // The replacement key is encrypted under this pin before being activated, so
                    // later checks decrypt the new key.
                    storeAESKey(AESKeyToBeStored);
                    Application.setAESkey(AESKeyToBeStored[0], AESKeyToBeStored[1]);
                } else {
                    // Split back into key and IV, the two parts storeAESKey joined.
                    String[] aesKeyAndIv = decrypted.split(":");
                    Application.setAESkey(aesKeyAndIv[0], aesKeyAndIv[1]);
                }
                DLog.v("PinFBug", "false");
                Pref.save("HAS_ENTERED_PIN", true);

                ((SignInActivity) getActivity()).goToApp();

                LogBuilder.get().setAction("passcode").setResult("success").send();

            } else {

                while (removeLastDiget()) {
                }

                viewHolder.title.setText(getString(R.string.wrongPasscode));
                buzzPins();

                pinTries = pinTries + 1;

                // Checked with ==, so signOut runs exactly once, on the third wrong attempt.
                if (pinTries == 3) {
                    signOut();

                    LogBuilder.get().setAction("sign-out").setResult("too-many-attempts").setLevel(LogBuilder.Level.WARNING).send();
                    LogBuilder.get().setAction("passcode").setResult("too-many-attempts").send();

                    Snackbar.make(viewHolder.title, getString(R.string.forcedSignedOutAttempts), Snackbar.LENGTH_LONG).show();
                }
            }

        } catch (NoSuchAlgorithmException e) {
            DLog.v("PFdecrypted", "error no such algorithm");
        } catch (InvalidKeySpecException e) {
            DLog.v("PFdecrypted", "error invalid keyspec");
        }

        DLog.v("PFdecrypted", "done");
    }


    /**
     * Key and IV used when storeAESKey is true; expected as a two-element array, key first, since
     * the check reads indices 0 and 1.
     */
    public void setAESAndIvToBeStored(String[] aesAndIvToBeStored) {
        this.AESKeyToBeStored = aesAndIvToBeStored;
    }

    /**
     * Joins the parts with ":" and saves them encrypted under a key derived from the current pin
     * and uuid, exactly as processAllPinsForChecking decrypts them. On a key-derivation error
     * nothing is saved.
     */
    protected void storeAESKey(String[] aesAndIv) {
        String aesKeyAndIv = TextUtils.join(":", aesAndIv);

        try {
            String uuid = Pref.get().getString("uuid", "");
            byte[] derivedKey = CryptoUtils.generateKey(pin, uuid.getBytes()).getEncoded();
            byte[] newIv = Arrays.copyOfRange(uuid.getBytes(), 0, 16);
            CryptoUtils cryptoUtils = new CryptoUtils();

            Pref.save("AESKey", cryptoUtils.encrypt(aesKeyAndIv, derivedKey, newIv));
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
        }
    }

    /**
     * Each call builds a manager under the "passcode" key name with the light dialog style.
     */
    protected JFingerprintManager getFingerprintmanager() {

        fingerprintManager = new JFingerprintManager(getContext(), "passcode");

        fingerprintManager.setAuthenticationDialogStyle(R.style.DialogThemeLight);

        return fingerprintManager;
    }

    /**
     * True only if fingerprint hardware exists and at least one fingerprint is enrolled.
     */
    protected boolean hasFingerprintSensor() {
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(getContext());
        if (!fingerprintManager.isHardwareDetected()) {
            // Device doesn't support fingerprint authentication
            DLog.v("SIFFinger", "hasFingerprintSensor no hardware");
            return false;
        } else if (!fingerprintManager.hasEnrolledFingerprints()) {
            // User hasn't enrolled any fingerprints to authenticate with
            DLog.v("SIFFinger", "hasFingerprintSensor no enrolled");
            return false;
        }

        DLog.v("SIFFinger", "hasFingerprintSensor true");

        return true;
    }

    /**
     * Yes starts fingerprint encryption of the pin; No opens the app without it.
     */
    protected void askFingerprintDialog() {

        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.configure_fingerprint_title))
                .setMessage(getString(R.string.configure_fingerprint))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showFingerprintDialog();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((SignInActivity) getActivity()).goToApp();
                    }
                })
                .show();
    }

    /**
     * Encrypts the pin digits with the fingerprint manager and saves the result for later unlocks;
     * the app opens on success or if fingerprint is unavailable, while a failure or unrecognised
     * finger only logs.
     */
    protected void showFingerprintDialog() {

        DLog.v("SIFFinger", "showFingerprintDialog");

        // Digits are concatenated with no separator, so a pin of 1, 2, 0, 4, 9 becomes "12049".
        String toStore = "";
        for (Integer i : pin) {
            toStore += i;
        }

        getFingerprintmanager().encrypt(
                toStore,
                new JFingerprintManager.EncryptionCallback() {
                    @Override
                    public void onEncryptionSuccess(String encryptedData) {
                        DLog.v("SIFFinger", "onEncryptionSuccess: " + encryptedData);
                        Pref.save("ENCRYPTED_PIN_FOR_FINGERPRINT", encryptedData);

                        ((SignInActivity) getActivity()).goToApp();
                    }

                    @Override
                    public void onEncryptionFailed() {
                        DLog.v("SIFFinger", "onEncryptionFailed");
                    }

                    @Override
                    public void onFingerprintNotRecognized() {
                        DLog.v("SIFFinger", "onFingerprintNotRecognized");
                    }

                    @Override
                    public void onAuthenticationFailedWithHelp(String help) {
                        DLog.v("SIFFinger", "onAuthenticationFailedWithHelp: " + help);
                        Snackbar.make(viewHolder.view, help, Snackbar.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFingerprintNotAvailable() {
                        DLog.v("SIFFinger", "onFingerprintNotAvailable");

                        ((SignInActivity) getActivity()).goToApp();
                    }
                },
                getChildFragmentManager()
        );
    }

    /**
     * Asks for a fingerprint to decrypt the saved pin string, rebuilds the pin list from it and
     * runs the normal pin check, so a fingerprint unlock still goes through the key decryption.
     * Runs only while the fragment is attached.
     */
    public void showFingerprintDialogIfConfigured() {

        if (isAdded() && getChildFragmentManager() != null) {

            String encryptedData = Pref.get().getString("ENCRYPTED_PIN_FOR_FINGERPRINT", null);

            getFingerprintmanager().decrypt(
                    encryptedData,
                    new JFingerprintManager.DecryptionCallback() {
                        @Override
                        public void onDecryptionSuccess(String decryptedData) {
                            DLog.v("SIFFinger", "onDecryptionSuccess");

                            // Each character is one digit, undoing the concatenation in
                            // showFingerprintDialog: "12049" becomes 1, 2, 0, 4, 9.
                            pin = new ArrayList<Integer>();
                            int index = 0;
                            while (index < decryptedData.length()) {
                                pin.add(Integer.parseInt(decryptedData.substring(index, index + 1)));
                                index = index + 1;
                            }

                            // Called directly rather than through addPinDiget, so the blocking
                            // flag and the on-screen dots are not applied here.
                            processAllPinsForChecking();
                        }

                        @Override
                        public void onDecryptionFailed() {
                            DLog.v("SIFFinger", "onDecryptionFailed");
                        }

                        @Override
                        public void onFingerprintNotRecognized() {
                            DLog.v("SIFFinger", "onFingerprintNotRecognized");
                            if (isAdded()) {
                                Snackbar.make(viewHolder.view, getString(R.string.fingerprint_not_recognized_error_msg), Snackbar.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onAuthenticationFailedWithHelp(String help) {
                            DLog.v("SIFFinger", "onAuthenticationFailedWithHelp: " + help);

                            // Start listening for a fingerprint again
                            showFingerprintDialogIfConfigured();

                            // Listening was already restarted above; the hint from the fingerprint
                            // manager is then shown to the user.
                            Snackbar.make(viewHolder.view, help, Snackbar.LENGTH_LONG).show();
                        }

                        @Override
                        public void onFingerprintNotAvailable() {
                            DLog.v("SIFFinger", "onFingerprintNotAvailable");
                        }
                    },
                    getChildFragmentManager()
            );
        }
    }

    /**
     * Compares length first, then each position in order.
     */
    public boolean isEqual(ArrayList<Integer> pin1, ArrayList<Integer> pin2) {
        if (pin1.size() != pin2.size()) {
            return false;
        }
        for (int i = 0; i < pin1.size(); i++) {
            if (pin1.get(i) != pin2.get(i)) {
                return false;
            }
        }
        return true;
    }

    public void notifyHasUUID() {

    }

    protected void buzzPins() {
        Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
        viewHolder.pinHolder.startAnimation(shake);
    }

    /**
     * Marks the user signed out and returns the activity to the sign-in page; also reached
     * automatically after three wrong pins.
     */
    public void signOut() {
        AuthUtility.setStatusSignedOut();
        ((SignInActivity) getActivity()).goToPageSignIn();

        LogBuilder.get().setAction("sign-out").setResult("button").send();
    }

    @Override
    public void onClick(View v) {

        // Digit keys add their own value, keyBack removes one digit and signOut signs out; other
        // views are ignored.
        switch (v.getId()) {
            case R.id.key0:
                addPinDiget(0);
                break;
            case R.id.key1:
                addPinDiget(1);
                break;
            case R.id.key2:
                addPinDiget(2);
                break;
            case R.id.key3:
                addPinDiget(3);
                break;
            case R.id.key4:
                addPinDiget(4);
                break;
            case R.id.key5:
                addPinDiget(5);
                break;
            case R.id.key6:
                addPinDiget(6);
                break;
            case R.id.key7:
                addPinDiget(7);
                break;
            case R.id.key8:
                addPinDiget(8);
                break;
            case R.id.key9:
                addPinDiget(9);
                break;
            case R.id.keyBack:
                removeLastDiget();
                break;
            case R.id.signOut:
                signOut();
                break;
        }
    }


    /**
     * Looks up the fragment's views once, after inflation, so the rest of the class can use them
     * directly.
     */
    class ViewHolder {

        ArrayList<ImageView> pins = new ArrayList<>();
        ArrayList<View> keys = new ArrayList<>();

        View view;
        LinearLayout pinHolder;
        CardView cardView;
        TextView title;
        TextView signOut;
        ImageView keyBack;
        MaterialProgressBar progressBar;

        protected ViewHolder(View view) {

            this.view = view;

            // The dot views in display order, so index i shows whether digit i has been entered.
            int[] imageViewIds = {R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4, R.id.pin5};
            for (int i = 0; i < PIN_LENGTH; i++) {
                pins.add(view.findViewById(imageViewIds[i]));
            }

            // Key views in digit order, 0 to 9, all wired to the same click listener in loadUI.
            int[] keysIds = {R.id.key0, R.id.key1, R.id.key2, R.id.key3, R.id.key4, R.id.key5, R.id.key6, R.id.key7, R.id.key8, R.id.key9};
            for (int i = 0; i < 10; i++) {
                keys.add(view.findViewById(keysIds[i]));
            }

            keyBack = view.findViewById(R.id.keyBack);
            cardView = view.findViewById(R.id.cardView);
            pinHolder = view.findViewById(R.id.pinHolder);
            title = view.findViewById(R.id.title);
            signOut = view.findViewById(R.id.signOut);
            progressBar = view.findViewById(R.id.progressBar);

        }
    }


}
