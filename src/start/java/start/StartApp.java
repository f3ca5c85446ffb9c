/*
 * Runs the app under Robolectric and reports where a launch ends up. It points the database at
 * stubs/data/database.json, installs a key store provider, starts a local backend server from
 * stubs/data, and sets its address in the app. It then launches LaunchActivity and follows each
 * activity it starts. Finally it prints the last screen's class and visible texts and saves a
 * screenshot under target.
 */
package start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import nl.talnotec.privateapp.activities.LaunchActivity;
import nl.talnotec.privateapp.core.GeminiApplication;
import stubs.backend.BackendServer;
import stubs.keystore.AndroidKeyStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric, its host, as a phone launches it. It starts the
 * backend stand-in on loopback, loads the database stand-in from stubs/data, launches
 * LaunchActivity, follows the activities it starts and reports the screen it got to.
 * Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Set before any activity starts, so the app's first database read already uses this file.
        System.setProperty("firebase.database.json", new File("stubs/data/database.json").getAbsolutePath());
        // Installed before launch, because the app may create or load keys while it starts.
        AndroidKeyStoreProvider.install();
        BackendServer backend = BackendServer.start(new File("stubs/data/accounts.json"), new File("stubs/data/files"));
        // Must be set before LaunchActivity runs, or the app would contact the default server
        // address.
        GeminiApplication.SERVER_ADDRESS = backend.getAddress();
        // The finally block stops the backend even when a launch or the report throws.
        try {
            Activity activity = launch(Robolectric.buildActivity(LaunchActivity.class));
            report(activity);
        } finally {
            backend.stop();
        }
    }

    /** Starts an activity, then each activity it starts in turn, and returns the last one. */
    private Activity launch(ActivityController<? extends Activity> controller) {
        // setup drives the activity through create, start and resume.
        Activity activity = controller.setup().get();
        // Runs the tasks posted to the main thread, so an activity started from them is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // An intent without a component (an implicit one) ends the chain, since there is no class
        // to build.
        while (next != null && next.getComponent() != null) {
            activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
            // Advances the main looper by two seconds, so delayed posts such as a timed switch to
            // the next screen also run.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            next = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(Intent intent) {
        try {
            // An unknown class name becomes an IllegalStateException and fails the run.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void report(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen: " + activity.getClass().getName());
        System.out.println("Visible texts: " + texts);

        // A root that was never laid out has size 0, so 480 by 800 is used instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    private void collectTexts(View view, List<String> texts) {
        // A hidden view hides its whole subtree, so the walk stops here.
        if (!view.isShown()) {
            return;
        }
        // Only text views with an on-screen area are recorded.
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            TextView textView = (TextView) view;
            // An empty field shows its hint
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            // Views with neither text nor a hint add nothing.
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
