/*
 * Checks the live panel of MainActivity against the sample data and against live writes to the
 * database through FB, under Robolectric. The tests write nodes with FB, let the main looper idle
 * so listeners can update the views, and then read texts, colour filters, animation end positions
 * or started intents. The helpers at the top read what the user would see: a TextView's text,
 * every text in the dialog on screen, and the expected info text taken from the sample database
 * file. The last two tests run one layout check on a phone and on a large screen.
 */
package nl.talnotec.privateapp;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

import nl.talnotec.privateapp.activities.MainActivity;
import nl.talnotec.privateapp.core.Application;
import nl.talnotec.privateapp.core.Pref;
import nl.talnotec.privateapp.firebase.FB;
import nl.talnotec.privateapp.views.FarmView;
import nl.talnotec.privateapp.views.TurbineView;
import nl.talnotec.privateapp.views.WindyTVView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveCardTest extends AppTestBase {

    /**
     * Casts the found view to TextView, so an id for another kind of view fails with a
     * ClassCastException rather than an assertion, and an id that is not found fails with a
     * NullPointerException.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** All texts in the dialog on screen. */
    static String dialogText() {
        // getLatestDialog returns the dialog created most recently under Robolectric, so this
        // checks the one a tap just opened. The assertion fails if that dialog was already
        // dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Joins every text found under the window's decor view with newlines, so callers can use
        // contains to find a passage that may sit in any of the dialog's text views.
        return String.join("\n", texts(dialog.getWindow().getDecorView()));
    }

    /** The text of the sample info node, as the dialog shows it. */
    static String infoText(String key) throws Exception {
        // Reading the expected text from the sample database file keeps the assertion in step with
        // that file instead of with a copy in the test. The path is resolved against the working
        // directory of the test run.
        JSONObject db = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/database.json")), "UTF-8"));
        // Takes info/<key>, which is an array, and returns the value of its first element. A
        // missing key or an empty array throws JSONException.
        return db.getJSONObject("info").getJSONArray(key).getJSONObject(0).getString("value");
    }

    /** Where the scale ends up sideways after its animation: 0 shown, minus its width hidden. */
    private static float scaleShift(View scale) {
        // getValues fills all nine entries of the 3x3 matrix, and MTRANS_X is its horizontal
        // translation.
        float[] values = new float[9];
        animationEnd(scale).getMatrix().getValues(values);
        return values[Matrix.MTRANS_X];
    }

    /**
     * The first assertions read the values the sample data gives on opening. After that, a power
     * write of 300400 is expected to read as 300 MW, and a wind speed of 3.2 m/s to read as 2 bft
     * once the unit is switched.
     */
    @Test
    public void liveValuesShowFormattedAndFollowTheNode() throws Exception {
        MainActivity main = openMain();
        View panel = main.findViewById(R.id.livePanel);
        assertEquals("8.4 m/s", text(panel, R.id.windspeedValue));
        assertEquals("ZW", text(panel, R.id.winddirectionText));
        assertEquals("120 cm", text(panel, R.id.waveHeightValue));
        assertEquals("250.0 g/s", text(panel, R.id.co2Value));
        assertEquals("412,345", text(panel, R.id.householdsValue));
        assertEquals("148/150 beschikbaar", text(panel, R.id.availability));
        assertEquals("453 MW", text(panel, R.id.powerText));

        // Writing the nodes directly and idling 100 ms lets the panel's listeners deliver the
        // change before the texts are read.
        FB.get("live-data/park/power").setValue(300400L);
        FB.get("live-data/park/windspeed").setValue(3.2);
        idleFor(100);
        assertEquals("300 MW", text(panel, R.id.powerText));
        assertEquals("3.2 m/s", text(panel, R.id.windspeedValue));

        // a tap switches to Beaufort, kept for later values
        panel.findViewById(R.id.windspeedValue).performClick();
        assertEquals("2 bft", text(panel, R.id.windspeedValue));
        // The unit choice is stored in the display-windspeed-in-bft preference. That is how a
        // later value keeps the unit: 8.4 m/s reads as 5 bft below, and a second tap switches
        // back.
        assertTrue(Pref.get().getBoolean("display-windspeed-in-bft", false));
        FB.get("live-data/park/windspeed").setValue(8.4);
        idleFor(100);
        assertEquals("5 bft", text(panel, R.id.windspeedValue));
        panel.findViewById(R.id.windspeedValue).performClick();
        assertEquals("8.4 m/s", text(panel, R.id.windspeedValue));
    }

    /** The windy.tv map taken off screen and put back still follows its node. */
    @Test
    public void windyTvMapFollowsItsNodeAfterBeingPutBack() throws Exception {
        View map = openMain().findViewById(R.id.background);
        ViewGroup panel = (ViewGroup) map.getParent();
        // Removing the view and adding it back at index 0 detaches it and attaches it again in the
        // same place, behind the panel's other children. The test then checks that an update made
        // after the reattachment still reaches the view.
        panel.removeView(map);
        panel.addView(map, 0);
        idleFor(100);
        // hasShownAtLeastOnce is a static flag, so it is cleared after the re-add has settled, and
        // only the new timestamp write can set it again.
        WindyTVView.hasShownAtLeastOnce = false;
        FB.get("live-data/windytv/timestamp").setValue("Thu, 17 Dec 2026 10:05:00 +0100");
        idleFor(100);
        assertTrue(WindyTVView.hasShownAtLeastOnce);
    }

    /**
     * At 4500 ms the scale is still in place, and by 5500 ms it has slid left by its full width.
     * The 0.5 tolerance absorbs float rounding in the translation. The width check rules out a
     * zero-width view, where hidden and shown would give the same value.
     */
    @Test
    public void scaleHidesAfterFiveSecondsAndATapTogglesIt() throws Exception {
        MainActivity main = openMain();
        View scale = main.findViewById(R.id.scaleHolder);
        View tapArea = main.findViewById(R.id.scaleClickArea);
        idleFor(4500);
        assertEquals(0, scaleShift(scale), 0);
        idleFor(1000);
        assertEquals(-scale.getWidth(), scaleShift(scale), 0.5);
        assertTrue(scale.getWidth() > 0);
        // Each tap flips the scale between shown and hidden, so a second tap hides it again.
        tapArea.performClick();
        assertEquals(0, scaleShift(scale), 0);
        tapArea.performClick();
        assertEquals(-scale.getWidth(), scaleShift(scale), 0.5);
    }

    /**
     * Two taps within the first five seconds leave the scale shown, and it is expected to stay at
     * 0 at 6000 ms because the user has already placed it.
     */
    @Test
    public void scaleLeftAsTheUserPutItBeforeFiveSeconds() throws Exception {
        MainActivity main = openMain();
        View scale = main.findViewById(R.id.scaleHolder);
        main.findViewById(R.id.scaleClickArea).performClick();
        main.findViewById(R.id.scaleClickArea).performClick();
        idleFor(6000);
        assertEquals(0, scaleShift(scale), 0);
    }

    @Test
    public void circlesOpenTheirInfoAndTheLogoOpensWindyTv() throws Exception {
        MainActivity main = openMain();
        // circles and keys are parallel arrays. Tapping the circle at index i must open the info
        // text for circle-live-keys[i], and the key also serves as the failure message.
        int[] circles = {R.id.flag, R.id.compassHolder, R.id.waveHeightHolder, R.id.co2Holder, R.id.householdsHolder};
        String[] keys = {"windspeed", "winddirection", "waveheight", "co2", "households"};
        for (int i = 0; i < circles.length; i++) {
            main.findViewById(circles[i]).performClick();
            idleFor(100);
            assertTrue(keys[i], dialogText().contains(infoText("circle-live-" + keys[i])));
            // Each dialog is closed before the next circle is tapped, so each check sees only the
            // dialog that its own tap opened.
            ShadowDialog.getLatestDialog().dismiss();
        }

        main.findViewById(R.id.windyTVLogo).performClick();
        // getNextStartedActivity returns the intent that the logo tap started. It must be a VIEW
        // intent for the windytv path under the server address.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Application.SERVER_ADDRESS + "/windytv", browser.getDataString());
    }

    @Test
    public void farmViewShowsTheTurbinesAndTheirStatus() throws Exception {
        MainActivity main = openMain();
        FarmView farm = main.findViewById(R.id.farmView);
        // The farm is expected to hold one TurbineView child per turbine, as many as the
        // farm_num_turbines integer resource says. Turbine 0 must be laid out with a width and be
        // visible.
        assertEquals(main.getResources().getInteger(R.integer.farm_num_turbines), farm.getChildCount());
        TurbineView turbine = (TurbineView) farm.getChildAt(0);
        assertTrue(turbine.getWidth() > 0 && turbine.isShown());

        // live-data/turbine-status lists turbines 17 and 42 as not OK: a tap explains the status
        turbine.performClick();
        idleFor(100);
        assertTrue(dialogText().contains(infoText("turbine-status")));
        ShadowDialog.getLatestDialog().dismiss();

        // one turbine at maximum power: it alone is green
        FB.get("live-data/turbine-status").setValue(java.util.Collections.singletonMap("88", 1L));
        idleFor(100);
        assertEquals(new PorterDuffColorFilter(main.getColor(R.color.turbine_maximum_power), PorterDuff.Mode.MULTIPLY),
                ((TurbineView) farm.getChildAt(88)).getDrawable().getColorFilter());
        assertNull(turbine.getDrawable().getColorFilter());

        // all OK again: a tap opens nothing
        FB.get("live-data/turbine-status").setValue(null);
        idleFor(100);
        turbine.performClick();
        idleFor(100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static Rect rect(View view) {
        // getLocationInWindow gives the top-left corner in window coordinates, so rectangles of
        // views with different parents can be compared directly.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /**
     * Each value lies whole inside its holders' padding, clear of the farm and of the other
     * values, once live updates have laid the panel out (it sizes its parts from the last pass).
     */
    private static void assertValuesWholeAndUncovered() throws Exception {
        View panel = openMain().findViewById(R.id.livePanel);
        for (double windspeed : new double[]{8.5, 8.4}) {
            FB.get("live-data/park/windspeed").setValue(windspeed);
            idleFor(100);
        }
        // These are the value views that must not overlap; each one is compared with every other
        // and skips itself.
        int[] values = {R.id.winddirectionText, R.id.windspeedValue, R.id.powerText, R.id.mw0, R.id.mw600,
                R.id.availability, R.id.waveHeightValue, R.id.co2, R.id.co2Value, R.id.householdsValue};
        for (int id : values) {
            View value = panel.findViewById(id);
            String name = panel.getResources().getResourceEntryName(id);
            Rect shown = rect(value);
            assertFalse(name + " under the farm", Rect.intersects(shown, rect(panel.findViewById(R.id.farmView))));
            for (int other : values) {
                assertTrue(name + " over another value", other == id || !Rect.intersects(shown, rect(panel.findViewById(other))));
            }
            // Walks up from the value to the panel, without including the panel. At each ancestor,
            // the ancestor's rectangle shrunk by its padding must hold the value whole.
            for (ViewParent parent = value.getParent(); parent != panel; parent = parent.getParent()) {
                View holder = (View) parent;
                Rect inside = rect(holder);
                inside.left += holder.getPaddingLeft();
                inside.top += holder.getPaddingTop();
                inside.right -= holder.getPaddingRight();
                inside.bottom -= holder.getPaddingBottom();
                assertTrue(name + " cut off", inside.contains(shown));
            }
        }
    }

    @Test
    public void liveValuesShowWholeAndUncoveredOnAPhone() throws Exception {
        assertValuesWholeAndUncovered();
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp")
    public void liveValuesShowWholeAndUncoveredOnATablet() throws Exception {
        assertValuesWholeAndUncovered();
    }
}
