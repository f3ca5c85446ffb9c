/*
 * Drives the whole sign-in path under Robolectric. LaunchActivity routes either to SignInActivity
 * or to MainActivity. SignInActivity's pager shows a credentials page (SignInFragment) at 0 and a
 * PIN page (PinFragment) at 1. The PIN unlocks an iv:key pair that is stored encrypted in
 * preferences and held in Application while the app runs. The static helpers act as a user would;
 * the flows follow sign-in, PIN setup and unlock, sign-out and key renewal; the last group checks
 * the rules those flows rest on. Several helpers let both looper time and real time pass.
 */
package nl.talnotec.privateapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import nl.talnotec.privateapp.activities.LaunchActivity;
import nl.talnotec.privateapp.activities.MainActivity;
import nl.talnotec.privateapp.activities.SignInActivity;
import nl.talnotec.privateapp.core.Application;
import nl.talnotec.privateapp.core.AuthUtility;
import nl.talnotec.privateapp.core.CryptoUtils;
import nl.talnotec.privateapp.core.GeminiApplication;
import nl.talnotec.privateapp.core.Pref;
import nl.talnotec.privateapp.core.UUID;
import nl.talnotec.privateapp.fragments.PinFragment;
import nl.talnotec.privateapp.history.core.FirebaseChartBuilder;
import nl.talnotec.privateapp.fragments.SignInFragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, sign-in, PIN, sign-out and key renewal, driven as a user would. */
public class SignInTest extends AppTestBase {

    /**
     * lastReported is a static field of CryptoUtils, so it is set back to 0 before each test, and
     * nothing an earlier test left there carries over.
     */
    @Before
    public void resetReportClock() throws Exception {
        setStatic(CryptoUtils.class, "lastReported", 0L);
    }

    // ---- steps a user takes, shared with FingerprintTest ----

    /** Where LaunchActivity routes to. */
    static Intent launch() {
        // setup runs LaunchActivity up to resumed, and the intent it started is read from its
        // shadow.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        return shadowOf(launch).getNextStartedActivity();
    }

    static String launched() {
        // Throws a NullPointerException if LaunchActivity started nothing.
        return launch().getComponent().getClassName();
    }

    /** Waits for the app to start an activity of the given type and returns its intent. */
    static Intent started(Class<?> type) {
        // A one-element array, so the lambda can write the result.
        Intent[] found = {null};
        waitFor(() -> {
            Intent intent;
            // Drains every intent started on the application since the last read and keeps the
            // last one of the wanted type. The other intents are dropped, so a later call cannot
            // see them.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent().getClassName().equals(type.getName())) found[0] = intent;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Opens the sign-in screen as LaunchActivity sends the user there, once the device id is known. */
    static SignInActivity open(Intent intent) {
        // The activity is built with the routing intent so that its extras, such as the reason for
        // a forced sign-out, reach it. It is treated as ready only once the has-advertising-id
        // flag is set.
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
        waitFor(() -> Pref.is("has-advertising-id"));
        return activity;
    }

    static SignInActivity openFromLaunch() {
        Intent intent = launch();
        // Fails early if LaunchActivity routed anywhere other than sign-in.
        assertEquals(SignInActivity.class.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    static <T extends Fragment> View page(SignInActivity activity, Class<T> type) {
        // Returns the view of the first fragment of the given type among those the activity's
        // manager holds; if there is none, it throws an AssertionError that names the type.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static void submit(SignInActivity activity, String email, String password) {
        View form = page(activity, SignInFragment.class);
        ((TextView) form.findViewById(R.id.email)).setText(email);
        ((TextView) form.findViewById(R.id.password)).setText(password);
        form.findViewById(R.id.submit).performClick();
        // The helper returns only when submit is enabled again, which is how it knows the attempt
        // has been handled.
        waitFor(() -> form.findViewById(R.id.submit).isEnabled());
    }

    static SignInActivity signInWithForm(String email, String password) {
        SignInActivity activity = openFromLaunch();
        submit(activity, email, password);
        return activity;
    }

    static void tapPin(SignInActivity activity, String digits) {
        // Index i holds the id of the key for digit i, so digit - '0' picks it; any character
        // other than 0 to 9 gives an index out of range.
        int[] keys = {R.id.key0, R.id.key1, R.id.key2, R.id.key3, R.id.key4, R.id.key5, R.id.key6, R.id.key7, R.id.key8, R.id.key9};
        View pin = page(activity, PinFragment.class);
        for (char digit : digits.toCharArray()) {
            pin.findViewById(keys[digit - '0']).performClick();
        }
        // idle runs what the taps posted before the caller checks the page.
        idle();
    }

    static String pinTitle(SignInActivity activity) {
        return ((TextView) page(activity, PinFragment.class).findViewById(R.id.title)).getText().toString();
    }

    /** Lets time pass (animations, delays, replies) until a view on the screen shows one of the texts. */
    static void waitForText(Activity activity, String... texts) {
        View screen = activity.getWindow().getDecorView();
        BooleanSupplier shown = () -> Arrays.stream(texts).anyMatch(text -> shows(screen, text));
        // replies from the backend come on Volley's threads in real time, so real time passes too
        for (int i = 0; i < 500 && !shown.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("not shown: " + Arrays.toString(texts), shown.getAsBoolean());
    }

    private static boolean shows(View view, String text) {
        // A depth-first search of the view tree for a TextView whose text equals the wanted one
        // exactly; visibility is not checked.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The "iv:key" pair the device holds, as the PIN unlocks it. */
    static String storedPair(String pin) throws Exception {
        ArrayList<Integer> digits = new ArrayList<>();
        // Turns the PIN into the list of digit values that generateKey takes.
        for (char digit : pin.toCharArray()) digits.add(digit - '0');
        String uuid = Pref.get().getString("uuid", "");
        // The key is derived from the digits and the uuid bytes, and the first 16 bytes of the
        // uuid serve as IV. Passing false keeps a failed decrypt from sending the user to renew
        // the key, as cryptoRoundTripAndReportedFailure shows.
        return new CryptoUtils().decrypt(Pref.get().getString("AESKey", ""),
                CryptoUtils.generateKey(digits, uuid.getBytes()).getEncoded(), Arrays.copyOfRange(uuid.getBytes(), 0, 16), false);
    }

    // ---- the flows ----

    @Test
    public void startRoutesAndRestartWithoutKeyGoesBack() throws Exception {
        // With no saved sign-in, launch goes to sign-in; after signedIn(true) it goes to
        // MainActivity.
        assertEquals(SignInActivity.class.getName(), launched());

        signedIn(true);
        assertEquals(MainActivity.class.getName(), launched());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Clearing the held key, then stopping and restarting the activity, is expected to make
        // MainActivity finish itself and start LaunchActivity again.
        Application.clearAESkey();
        main.pause().stop().restart();
        assertTrue(main.get().isFinishing());
        started(LaunchActivity.class);
    }

    @Test
    public void signInOpensPinPageToSetPasscode() {
        SignInActivity activity = signInWithForm(EMAIL, PASSWORD);
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(string(R.string.setPasscode), pinTitle(activity));
        // the keys read on the white card
        assertEquals(activity.getColor(R.color.colorPrimary), ((TextView) page(activity, PinFragment.class).findViewById(R.id.key1)).getCurrentTextColor());
        assertTrue(AuthUtility.isSignedIn());
        assertEquals(UID, com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser().getUid());
        // The account's pair is held as two strings as soon as sign-in succeeds, before any PIN is
        // set.
        assertEquals(2, Application.getAESKeyAndIv().length);
    }

    @Test
    public void newPinStoresKeyAndReachesMain() throws Exception {
        SignInActivity activity = signInWithForm(EMAIL, PASSWORD);
        // The pair is captured before the PIN is set, so storedPair can later show that the stored
        // copy decrypts to the same value.
        String pair = String.join(":", Application.getAESKeyAndIv());
        tapPin(activity, "12345");
        assertEquals(string(R.string.confirmPasscode), pinTitle(activity));
        tapPin(activity, "12345");

        started(LaunchActivity.class);
        assertEquals(pair, storedPair("12345"));
        String uuid = Pref.get().getString("uuid", null);
        // The device's entry under the user gets a last-signed-in value, keyed by the uuid kept in
        // preferences.
        assertNotNull(read("users/" + UID + "/devices/" + uuid + "/last-signed-in"));
        assertEquals(MainActivity.class.getName(), launched());
    }

    @Test
    public void laterStartUnlocksWithPin() throws Exception {
        // After signedIn(false), launch lands on the PIN page with the enter-passcode title, and
        // 12345 unlocks the stored pair.
        signedIn(false);
        SignInActivity activity = openFromLaunch();
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(string(R.string.enterPasscode), pinTitle(activity));

        tapPin(activity, "12345");
        started(LaunchActivity.class);
        assertEquals(storedPair("12345"), String.join(":", Application.getAESKeyAndIv()));
        assertEquals(MainActivity.class.getName(), launched());
    }

    @Test
    public void signOutButtonReturnsToCredentials() throws Exception {
        signedIn(false);
        SignInActivity activity = openFromLaunch();
        // The sign-out button is expected to clear the stored key and the sign-in, return to page
        // 0 and log result=button.
        page(activity, PinFragment.class).findViewById(R.id.signOut).performClick();
        idle();

        assertEquals(0, activity.viewPager.getCurrentItem());
        assertFalse(AuthUtility.isSignedIn());
        assertNull(Pref.get().getString("AESKey", null));
        assertTrue(String.valueOf(read("logs")).contains("result=button"));
    }

    @Test
    public void refusedReadForcesSignOut() {
        // Signing in with this account ends in a routing intent to sign-in with the
        // permission-denied reason, and the user is signed out.
        signInWithForm("former@windpark.example", "Vertrokken-2026");
        Intent intent = started(SignInActivity.class);
        assertEquals(SignInActivity.INTENT_PERMISSION_DENIED, intent.getStringExtra(SignInActivity.INTENT_REASON));
        assertFalse(AuthUtility.isSignedIn());

        // Opening sign-in with that intent shows the forced sign-out message on the credentials
        // page.
        SignInActivity notice = open(intent);
        waitForText(notice, string(R.string.forcedSignedOutUUID));
        assertEquals(0, notice.viewPager.getCurrentItem());
    }

    @Test
    public void undecryptableHistoryRenewsKey() throws Exception {
        signedIn(true);
        String[] fresh = Application.getAESKeyAndIv();
        // The device still holds a key that the farm's data is no longer encrypted with.
        String stale = Base64.encodeToString(new byte[32], Base64.NO_WRAP);
        // The stale pair is written the way the PIN flow writes it: encrypted with the key derived
        // from PIN and DEVICE, with DEVICE's first 16 bytes as IV. Application is given the same
        // pair.
        byte[] pinKey = CryptoUtils.generateKey(PIN, DEVICE.getBytes()).getEncoded();
        Pref.save("AESKey", new CryptoUtils().encrypt(fresh[0] + ":" + stale, pinKey, Arrays.copyOfRange(DEVICE.getBytes(), 0, 16)));
        Application.setAESkey(fresh[0], stale);

        // today's production, encrypted with the account's key as the farm writes it
        String today = FirebaseChartBuilder.getFirebaseUrlDay(0);
        FirebaseDatabase.getInstance().getReference(today).setValue(read("historical-data/2026/data-private"));
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = started(SignInActivity.class);
        assertEquals(SignInActivity.INTENT_BAD_ENCRYPTION, intent.getStringExtra(SignInActivity.INTENT_REASON));

        SignInActivity activity = open(intent);
        View progress = page(activity, PinFragment.class).findViewById(R.id.progressBar);
        waitFor(() -> progress.getVisibility() == View.GONE);
        tapPin(activity, "12345");

        started(LaunchActivity.class);
        // After the PIN is entered, the held pair and the stored copy are both the fresh pair, and
        // today's node now decrypts.
        assertArrayEquals(fresh, Application.getAESKeyAndIv());
        assertEquals(String.join(":", fresh), storedPair("12345"));
        assertNotNull(new CryptoUtils().decrypt((String) read(today)));
    }

    // ---- rules the flows rest on ----

    @Test
    public void launchNeedsAllFourConditions() throws Exception {
        signedIn(true);
        // Each flag is cleared in turn while the others stay set, and is restored afterwards. Any
        // one of them missing routes to sign-in, and the held key is the fourth condition.
        for (String flag : new String[]{"HAS_ENTERED_PIN", "fb-is-signed-in", "has-advertising-id"}) {
            Pref.save(flag, false);
            assertEquals(flag, SignInActivity.class.getName(), launched());
            Pref.save(flag, true);
        }
        Application.clearAESkey();
        assertEquals(SignInActivity.class.getName(), launched());
    }

    @Test
    public void signInErrorsShowTheirMessageAndFreeTheForm() {
        SignInActivity activity = openFromLaunch();
        View form = page(activity, SignInFragment.class);
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the attempt shows the no-connection message. The saved network is
        // restored before the next attempt.
        shadowOf(network).setActiveNetworkInfo(null);
        submit(activity, EMAIL, PASSWORD);
        waitForText(activity, string(R.string.noInternetConnection));
        shadowOf(network).setActiveNetworkInfo(online);

        // one allowed device, and it is not this one: "e":1
        submit(activity, "registered@windpark.example", "Apparaat-2026");
        waitForText(activity, string(R.string.forcedSignedOutUUID));

        // Four wrong passwords (i runs from 1 to 4) show the wrong-credentials message without
        // locking the account.
        for (int i = 1; i < 5; i++) submit(activity, "registered@windpark.example", "wrong");
        waitForText(activity, string(R.string.wrongSignInCredentials));

        // the fifth wrong password locks the account for 15 minutes: "e":3 with the time
        submit(activity, "registered@windpark.example", "wrong");
        String format = string(R.string.triedTooManyTimes);
        // Either 14 or 15 minutes is accepted, since the remaining time may lose a minute between
        // the reply and the check.
        waitForText(activity, String.format(format, 14), String.format(format, 15));
        assertTrue(form.findViewById(R.id.email).isEnabled());
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertFalse(AuthUtility.isSignedIn());
    }

    @Test
    public void refusedTokenShowsFailureAndFreesTheForm() throws Exception {
        // a backend whose token the sign-in service does not take
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request gets the same 200 reply with a token, iv and key. Port 0 lets the system
        // pick a free port, which is read back for SERVER_ADDRESS.
        server.createContext("/", exchange -> {
            byte[] reply = "{\"token\":\"refused\",\"iv\":\"iv\",\"key\":\"key\"}".getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            GeminiApplication.SERVER_ADDRESS = "http://127.0.0.1:" + server.getAddress().getPort();
            SignInActivity activity = signInWithForm(EMAIL, PASSWORD);
            waitForText(activity, string(R.string.wrongSignInCredentials));
            assertEquals(0, activity.viewPager.getCurrentItem());
            assertFalse(AuthUtility.isSignedIn());
        } finally {
            // stop(0) closes the server at once, and it sits in finally so that a failing
            // assertion does not leave the server running.
            server.stop(0);
        }
    }

    @Test
    public void differentPinsStartOver() throws Exception {
        SignInActivity activity = signInWithForm(EMAIL, PASSWORD);
        // Two different PINs set the mismatch title and store no key; the next two equal entries
        // store it.
        tapPin(activity, "12345");
        tapPin(activity, "54321");
        assertEquals(string(R.string.passcodesDidNotMatch), pinTitle(activity));
        assertNull(Pref.get().getString("AESKey", null));

        tapPin(activity, "54321");
        tapPin(activity, "54321");
        started(LaunchActivity.class);
        assertNotNull(storedPair("54321"));
    }

    @Test
    public void thirdWrongPinSignsOut() throws Exception {
        signedIn(false);
        SignInActivity activity = openFromLaunch();
        // Two wrong PINs keep the user signed in on the PIN page with the wrong-passcode title.
        // The third wrong PIN signs the user out, clears both the stored and the held key, and
        // logs too-many-attempts.
        tapPin(activity, "11111");
        tapPin(activity, "22222");
        assertEquals(string(R.string.wrongPasscode), pinTitle(activity));
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertTrue(AuthUtility.isSignedIn());

        tapPin(activity, "33333");
        waitForText(activity, string(R.string.forcedSignedOutAttempts));
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertFalse(AuthUtility.isSignedIn());
        assertNull(Pref.get().getString("AESKey", null));
        assertNull(Application.getAESKeyAndIv());
        assertTrue(String.valueOf(read("logs")).contains("result=too-many-attempts"));
    }

    @Test
    public void cryptoRoundTripAndReportedFailure() throws Exception {
        CryptoUtils crypto = new CryptoUtils();
        byte[] key = CryptoUtils.generateKey(PIN, DEVICE.getBytes()).getEncoded();
        // otherKey is derived from a different PIN, so decrypting with it fails.
        byte[] otherKey = CryptoUtils.generateKey(new ArrayList<>(Arrays.asList(5, 4, 3, 2, 1)), DEVICE.getBytes()).getEncoded();
        byte[] iv = Arrays.copyOfRange(DEVICE.getBytes(), 0, 16);
        String sealed = crypto.encrypt("iv:key", key, iv);
        assertEquals("iv:key", crypto.decrypt(sealed, key, iv));

        // a wrong PIN is quiet; a wrong key for the app's data sends the user to renew it
        assertNull(crypto.decrypt(sealed, otherKey, iv, false));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(crypto.decrypt(sealed, otherKey, iv));
        assertEquals(SignInActivity.INTENT_BAD_ENCRYPTION, started(SignInActivity.class).getStringExtra(SignInActivity.INTENT_REASON));

        // the farm's stored data opens with the account's pair as Application keeps it
        signedIn(true);
        String history = (String) read("historical-data/2026/data-private");
        // The one-argument decrypt uses the pair Application holds, and the sample history
        // decrypts to JSON text that starts with a brace.
        assertTrue(crypto.decrypt(history).startsWith("{"));
    }

    @Test
    public void theAppsPairEncryptsWhatItDecryptsAndItsAbsenceIsReported() throws Exception {
        signedIn(true);
        CryptoUtils crypto = new CryptoUtils();
        assertEquals("{\"co2\":4384}", crypto.decrypt(crypto.encrypt("{\"co2\":4384}")));
        Application.clearAESkey();
        // With no pair held, encrypt returns an empty string and sends the user to sign-in with
        // the bad-encryption reason.
        assertEquals("", crypto.encrypt("{}"));
        assertEquals(SignInActivity.INTENT_BAD_ENCRYPTION, started(SignInActivity.class).getStringExtra(SignInActivity.INTENT_REASON));
    }

    @Test
    public void advertisingIdIsLookedUpOnce() {
        int[] told = {0};
        // The first call looks the id up in the background, and the callback runs once when the id
        // is found.
        UUID.ensureAdvertisementID(RuntimeEnvironment.getApplication(), () -> told[0]++);
        waitFor(() -> told[0] == 1);
        assertNotNull(UUID.get());
        assertTrue(UUID.isAvailable());

        Pref.save("uuid", "kept");
        // With a uuid already saved, the callback runs before the call returns, with no idling,
        // and the saved value is kept.
        UUID.ensureAdvertisementID(RuntimeEnvironment.getApplication(), () -> told[0]++);
        assertEquals(2, told[0]);
        idle();
        assertEquals("kept", UUID.get());
    }
}
