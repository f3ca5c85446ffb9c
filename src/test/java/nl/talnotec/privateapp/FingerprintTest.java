/*
 * Checks that a PIN set at sign-in can be stored behind the fingerprint and later unlock the app
 * through it. Before each test, enrolledFinger gives Robolectric's fingerprint manager hardware
 * and an enrolled finger. storePinBehindFinger then signs in with the form, enters the PIN twice,
 * accepts the offered dialog and lets the sensor succeed. laterStart clears the key in memory and
 * waits for the PIN page's prompt. Each test then makes the sensor succeed or fail and checks the
 * key in memory, the stored flags or the message shown.
 */
package nl.talnotec.privateapp;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadow.api.Shadow;

import java.util.concurrent.TimeUnit;

import nl.talnotec.privateapp.activities.LaunchActivity;
import nl.talnotec.privateapp.activities.SignInActivity;
import nl.talnotec.privateapp.core.Application;
import nl.talnotec.privateapp.core.Pref;

import static nl.talnotec.privateapp.SignInTest.openFromLaunch;
import static nl.talnotec.privateapp.SignInTest.signInWithForm;
import static nl.talnotec.privateapp.SignInTest.started;
import static nl.talnotec.privateapp.SignInTest.storedPair;
import static nl.talnotec.privateapp.SignInTest.string;
import static nl.talnotec.privateapp.SignInTest.tapPin;
import static nl.talnotec.privateapp.SignInTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The PIN behind the fingerprint, with Robolectric's sensor holding an enrolled finger. */
public class FingerprintTest extends AppTestBase {

    /**
     * The shadow of the application's FingerprintManager, set before each test; tests call
     * authenticationSucceeds or authenticationFails on it to stand for a finger on the sensor.
     */
    private ShadowFingerprintManager sensor;

    @Before
    public void enrolledFinger() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The system feature, detected hardware and an enrolled finger are all set, so the device
        // reports a fingerprint sensor that is usable in every respect.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setHasEnrolledFingerprints(true);
    }

    @After
    public void resetSensor() {
        // reset is static, so it clears the shadow's state for the class rather than for one
        // instance; running it after each test keeps one test's sensor settings out of the next.
        ShadowFingerprintManager.reset();
    }

    /** A new sign-in whose new PIN the user puts behind the fingerprint. */
    private void storePinBehindFinger() {
        SignInActivity activity = signInWithForm(EMAIL, PASSWORD);
        // The same digits go in twice; storedPair("12345") later gives the key pair these digits
        // are expected to protect.
        tapPin(activity, "12345");
        tapPin(activity, "12345");
        // The latest dialog after the PIN is taken to be the fingerprint offer, and its positive
        // button accepts it.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        sensor.authenticationSucceeds();
        idle();
        started(LaunchActivity.class);
    }

    /** The later start (no key in memory): the PIN page offers the fingerprint after 300 ms. */
    private SignInActivity laterStart() {
        // With no key in memory, the launch leads to the PIN page instead of passing straight
        // through to the app.
        Application.clearAESkey();
        SignInActivity activity = openFromLaunch();
        // Moving the main looper 300 ms makes the delayed fingerprint prompt fall due before the
        // sensor acts.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return activity;
    }

    @Test
    public void fingerprintStoresPinAndUnlocksLaterStart() throws Exception {
        storePinBehindFinger();
        assertNotNull(Pref.get().getString("ENCRYPTED_PIN_FOR_FINGERPRINT", null));
        laterStart();
        sensor.authenticationSucceeds();
        idle();
        started(LaunchActivity.class);
        // The iv and key joined with ':' must equal the pair stored for "12345", showing that the
        // finger recovered the same key the PIN would give.
        assertEquals(storedPair("12345"), String.join(":", Application.getAESKeyAndIv()));
        assertTrue(Pref.is("HAS_ENTERED_PIN"));
    }

    @Test
    public void unrecognisedFingerShowsMessage() {
        storePinBehindFinger();
        SignInActivity activity = laterStart();
        sensor.authenticationFails();
        waitForText(activity, string(R.string.fingerprint_not_recognized_error_msg));
        // After the failed finger the pager is still on its second page and no key has been
        // loaded.
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertNull(Application.getAESKeyAndIv());
    }

    @Test
    public void turningTheScreenWithTheFingerprintDialogOpenStillUnlocks() throws Exception {
        storePinBehindFinger();
        Application.clearAESkey();
        // The screen is built directly from the launch intent, instead of through openFromLaunch,
        // so that its controller is kept for recreate.
        ActivityController<SignInActivity> screen = Robolectric.buildActivity(SignInActivity.class, SignInTest.launch()).setup();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // recreate tears the activity down and builds it again, as turning the screen does; the
        // second 300 ms wait lets the new instance show its own prompt.
        screen.recreate();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        sensor.authenticationSucceeds();
        idle();
        started(LaunchActivity.class);
        assertEquals(storedPair("12345"), String.join(":", Application.getAESKeyAndIv()));
    }
}
