package nl.talnotec.privateapp;

import org.junit.Test;
import org.robolectric.Robolectric;

import nl.talnotec.privateapp.activities.LaunchActivity;
import nl.talnotec.privateapp.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SmokeTest extends AppTestBase {
    @Test
    public void signedInStartOpensMain() throws Exception {
        signedIn(true);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
    }
}
