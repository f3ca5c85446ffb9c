package nl.talnotec.privateapp;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import nl.talnotec.privateapp.core.Application;
import nl.talnotec.privateapp.core.CryptoUtils;
import nl.talnotec.privateapp.core.GeminiApplication;
import nl.talnotec.privateapp.core.Pref;
import nl.talnotec.privateapp.core.Settings;
import nl.talnotec.privateapp.activities.MainActivity;
import nl.talnotec.privateapp.firebase.BaseFB;
import stubs.backend.BackendServer;
import stubs.keystore.AndroidKeyStoreProvider;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test in the app as the start does: the backend stand-in on loopback, the database
 * stand-in loaded from stubs/data, the key store stand-in installed. Static state that the app
 * keeps across Robolectric's fresh Application is put back as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    public static final String EMAIL = "member@windpark.example";
    public static final String PASSWORD = "Noordzee-2026";
    public static final String UID = "member-0001";
    public static final String DEVICE = "0f7d3c52-8a41-4b6e-9d2c-5e8a1b7f4c93";
    public static final ArrayList<Integer> PIN = new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5));

    private static BackendServer backend;

    @Before
    public void startStandIns() throws Exception {
        System.setProperty("firebase.database.json", new File("stubs/data/database.json").getAbsolutePath());
        AndroidKeyStoreProvider.install();
        if (backend == null) {
            System.setProperty("backend.port", System.getProperty("backend.port", "0"));
            backend = BackendServer.start(new File("stubs/data/accounts.json"), new File("stubs/data/files"));
        }
        GeminiApplication.SERVER_ADDRESS = backend.getAddress();
        Application.clearAESkey();
        setStatic(BaseFB.class, "configured", false);
        setStatic(BaseFB.class, "base", null);
        setStatic(Class.forName("nl.talnotec.privateapp.core.BaseSettings"), "baseSettings", null);
        // The single card and page fragments and the chart block, as a new process has them
        for (String type : new String[]{"live.fragments.LivePageFragment", "live.fragments.LiveCardFragment",
                "history.fragments.HistoryPageFragment", "history.fragments.BaseGraphCardFragment"}) {
            setStatic(Class.forName("nl.talnotec.privateapp." + type), "fragment", null);
        }
        setStatic(Class.forName("nl.talnotec.privateapp.history.core.DefaultGraphDelegate"), "blockUntillTime", 0L);
        setStatic(Class.forName("nl.talnotec.privateapp.history.core.DefaultGraphDelegate"), "manuallyBlocked", false);
        // The snackbar queue, whose pending timeout went with the last test's looper
        setStatic(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
        // FileProvider keeps the paths of the first application's directories
        setStatic(androidx.core.content.FileProvider.class, "sCache", new java.util.HashMap<>());
    }

    @AfterClass
    public static void stopBackend() {
        if (backend != null) {
            backend.stop();
            backend = null;
        }
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, while background threads (Volley) work. */
    protected static void waitFor(BooleanSupplier condition) {
        shadowOf(Looper.getMainLooper()).idle();
        // at most 10 s of waiting: the sandbox's clocks need not move while the test sleeps
        for (int tries = 0; !condition.getAsBoolean(); tries++) {
            assertTrue("timed out", tries < 500);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The node at path as one read gives it; null when the read is refused. */
    protected static DataSnapshot snapshot(String path) {
        DataSnapshot[] out = {null};
        boolean[] done = {false};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot;
                done[0] = true;
            }

            public void onCancelled(DatabaseError error) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return out[0];
    }

    protected static Object read(String path) {
        DataSnapshot snapshot = snapshot(path);
        return snapshot == null ? null : snapshot.getValue();
    }

    /** The texts of all TextViews under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
    /** Where the view's animation leaves it once over; no change when it has none. */
    protected static Transformation animationEnd(View view) {
        Transformation end = new Transformation();
        Animation animation = view.getAnimation();
        if (animation != null) {
            animation.initialize(view.getWidth(), view.getHeight(), 0, 0);
            animation.setStartTime(0);
            animation.getTransformation(1000, end);
        }
        return end;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the main screen as a start with the signed-in, unlocked state does (the settings read
     * from the beginning). Frames run only as the clock moves, so animations (endless ones in the
     * farm view) do not race the clock; one frame lays the screen out.
     */
    protected static MainActivity openMain() throws Exception {
        return mainScreen().get();
    }

    /** The main screen as openMain opens it, with its controller to turn or close it. */
    protected static ActivityController<MainActivity> mainScreen() throws Exception {
        signedIn(true);
        Application.settings = Settings.getInstance(Application.context);
        ShadowChoreographer.setPaused(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idleFor(100);
        return main;
    }

    /** Moves the clock in short steps, as frames come on a device, running what falls due. */
    protected static void idleFor(long millis) {
        for (long step; millis > 0; millis -= step) {
            step = Math.min(millis, 50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
    }

    /** POSTs a JSON body to the backend stand-in and returns the reply, as the app's requests do. */
    protected static JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.getAddress() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * Leaves the stored state that signing in and setting PIN on this device leaves: the device
     * id, the signed-in user, the key and iv encrypted with the PIN. With unlocked, the key is
     * also in memory as after the PIN page.
     */
    protected static void signedIn(boolean unlocked) throws Exception {
        Pref.save("uuid", DEVICE);
        Pref.save("has-advertising-id", true);
        JSONObject reply = post("/auth/sign-in", new JSONObject()
                .put("email", EMAIL).put("password", PASSWORD).put("device", DEVICE));
        FirebaseAuth.getInstance().signInWithCustomToken(reply.getString("token"));
        idle();
        String iv = reply.getString("iv");
        String key = reply.getString("key");
        byte[] pinKey = CryptoUtils.generateKey(PIN, DEVICE.getBytes()).getEncoded();
        Pref.save("AESKey", new CryptoUtils().encrypt(iv + ":" + key, pinKey, Arrays.copyOfRange(DEVICE.getBytes(), 0, 16)));
        Pref.save("fb-is-signed-in", true);
        if (unlocked) {
            Pref.save("HAS_ENTERED_PIN", true);
            Application.setAESkey(iv, key);
        }
    }
}
