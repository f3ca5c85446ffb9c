/*
 * Drives the history chart card on the main screen's second tab against database nodes written
 * either encrypted with the sample account's key or as plain trees. openCard opens the main
 * screen, selects the tab and keeps the card's view in the card field. Every write and tap ends in
 * settle, which waits until the chart delegate is no longer blocked so that the next read sees the
 * new chart. Helpers read the production data set, labels and button colours. The tests cover each
 * period and type, stepping between days, data that arrives during an animation, and a new card
 * for a new screen.
 */
package nl.talnotec.privateapp;

import android.graphics.drawable.ColorDrawable;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.BarChart;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import nl.talnotec.privateapp.activities.MainActivity;
import nl.talnotec.privateapp.core.CryptoUtils;
import nl.talnotec.privateapp.firebase.FB;
import nl.talnotec.privateapp.history.core.DefaultGraphDelegate;
import nl.talnotec.privateapp.history.core.GeminiGraphDelegate;
import nl.talnotec.privateapp.history.fragments.GraphCardFragment;

import static nl.talnotec.privateapp.LiveCardTest.dialogText;
import static nl.talnotec.privateapp.LiveCardTest.infoText;
import static nl.talnotec.privateapp.LiveCardTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class HistoryCardTest extends AppTestBase {

    /** The sample account's key and iv (stubs/data/accounts.json). */
    static final String KEY = "PxyafVLoSwah1Hw+myBfaMfhpNk7XwKGetHkyJU7cPI=";
    /**
     * KEY and IV are Base64-decoded in writeEncrypted to encrypt nodes for the signed-in sample
     * account.
     */
    static final String IV = "jS9Bt8Bek6bxBH0r6Gw6lQ==";
    /**
     * Taken in the Amsterdam zone, the same zone in which the app's paths and titles are checked
     * to step from today.
     */
    static final LocalDate TODAY = LocalDate.now(ZoneId.of("Europe/Amsterdam"));

    /**
     * Set only by openCard; every helper that reads the card needs openCard to have run first.
     */
    View card;

    void openCard() throws Exception {
        MainActivity main = openMain();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        // Gives the pager time to switch pages and the page time to build its child fragments
        // before the card is looked up.
        idleFor(500);
        ViewPager pager = main.findViewById(R.id.viewPager);
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        // The card is found by the tag "graphcard" among the page's child fragments.
        card = page.getChildFragmentManager().findFragmentByTag("graphcard").getView();
    }

    static String dayPath(LocalDate day) {
        // Month and day have no leading zeros: month 3 and day 7 give ".../3/7/data-private".
        return "historical-data/" + day.getYear() + "/" + day.getMonthValue() + "/" + day.getDayOfMonth() + "/data-private";
    }

    static void writeEncrypted(String path, String json) {
        // The whole JSON text is encrypted with the decoded key and iv and stored as a single
        // string value; settle then waits for the chart to draw it.
        FB.get(path).setValue(new CryptoUtils().encrypt(json, Base64.decode(KEY, Base64.DEFAULT), Base64.decode(IV, Base64.DEFAULT)));
        settle();
    }

    static void writePlain(String path, String json) throws Exception {
        // Writing null removes the node; otherwise the JSON becomes nested maps, a form the
        // database can store.
        FB.get(path).setValue(json == null ? null : tree(new JSONObject(json)));
        settle();
    }

    private static Map<String, Object> tree(JSONObject json) throws Exception {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            // Nested objects become maps recursively; every other value is kept as the JSON parser
            // returns it.
            map.put(key, value instanceof JSONObject ? tree((JSONObject) value) : value);
        }
        return map;
    }

    void tap(int id) {
        card.findViewById(id).performClick();
        settle();
    }

    /**
     * Lets the chart fade and draw. The card takes taps and draws new data again once the last
     * chart's animation is over, 300 ms by the wall clock.
     */
    static void settle() {
        // First 400 ms on the looper clock lets the chart animate, then the loop polls the wall
        // clock until the block ends, then another 400 ms runs any drawing that came due once it
        // ended.
        idleFor(400);
        waitFor(() -> !GeminiGraphDelegate.isBlocked());
        idleFor(400);
    }

    int color(int id) {
        return card.getContext().getColor(id);
    }

    /** The colour behind a button: its own holder's. */
    int background(int id) {
        // Casts the holder's background to ColorDrawable, so this works only for holders with a
        // plain colour background.
        return ((ColorDrawable) ((View) card.findViewById(id).getParent()).getBackground()).getColor();
    }

    BarChart chart() {
        // The chart is looked up again on each call because it is the holder's first child, which
        // a redraw can replace.
        return (BarChart) ((ViewGroup) card.findViewById(R.id.chartHolder)).getChildAt(0);
    }

    /** The production bar at index i (data set 0 holds the projections behind it). */
    float bar(int i) {
        return chart().getData().getDataSetByIndex(1).getEntryForIndex(i).getY();
    }

    int bars() {
        return chart().getData().getDataSetByIndex(1).getEntryCount();
    }

    static String dayTitle(LocalDate day) {
        return day.format(DateTimeFormatter.ofPattern("EEEE d MMMM yyyy", Locale.getDefault()));
    }

    @Test
    public void dayProductionDrawsFromTheEncryptedNodeWithItsCircles() throws Exception {
        signedIn(true);
        // Hours 0 to 2 are given; a confirmed-values-count of 2 marks the first two bars as
        // confirmed.
        writeEncrypted(dayPath(TODAY), "{\"energy-produced\":{\"0\":420000,\"1\":565260,\"2\":300000},\"confirmed-values-count\":2,"
                + "\"calculated-values\":{\"production\":10439338,\"co2\":4384,\"households\":3599}}");
        openCard();
        assertEquals(dayTitle(TODAY), text(card, R.id.chartTitle));
        assertEquals(24, bars());
        // Production is divided by 1,000 for the axis label "kWh (x1,000)": 420000 gives 420 and
        // 565260 gives 565.26.
        assertEquals(420, bar(0), 0.001);
        assertEquals(565.26, bar(1), 0.001);
        assertEquals(300, bar(2), 0.001);
        assertEquals(0, bar(3), 0);
        // the two confirmed bars in the bar colour, the rest lighter (the last of today highlighted)
        assertEquals(color(R.color.barDefault), chart().getData().getDataSetByIndex(1).getColor(1));
        assertEquals(color(R.color.barUnconfirmed), chart().getData().getDataSetByIndex(1).getColor(3));
        // The left axis tops out at 600 for a highest bar of 565.26.
        assertEquals(600, chart().getAxisLeft().getAxisMaximum(), 0);
        assertEquals("kWh (x1,000)", text(card, R.id.yLabel));
        assertEquals(View.GONE, card.findViewById(R.id.noDataAvailable).getVisibility());

        // 10439338 kWh shows as "10 GWh", and 4384 for co2 shows as "4 kTON".
        assertEquals("10 GWh", text(card, R.id.productionValue));
        assertEquals("17.4 UUR", text(card, R.id.hoursValue));
        assertEquals("3,599", text(card, R.id.householdsValue));
        assertEquals("4 kTON", text(card, R.id.co2Value));

        int[] circles = {R.id.productionHolder, R.id.hoursHolder, R.id.householdsHolder, R.id.co2Holder};
        String[] keys = {"production", "hours", "households", "co2"};
        for (int i = 0; i < circles.length; i++) {
            card.findViewById(circles[i]).performClick();
            idleFor(100);
            assertTrue(keys[i], dialogText().contains(infoText("circle-history-" + keys[i])));
            // Dismissing each dialog makes sure the next getLatestDialog returns the dialog opened
            // by the next circle.
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void eachPeriodAndTypeDrawsItsNode() throws Exception {
        openCard();
        // A month's node sits one level above the days, with no day in its path.
        String month = "historical-data/" + TODAY.getYear() + "/" + TODAY.getMonthValue() + "/data-private";
        writeEncrypted(month, "{\"energy-produced\":{\"1\":9803809,\"2\":10759259},\"windspeed\":{\"1\":12.5,\"2\":11.4},"
                + "\"availability\":{\"1\":98.1,\"2\":96.4},\"confirmed-values-count\":1}");
        tap(R.id.buttonMonth);
        assertEquals(31, bars());
        // Key "1" lands at index 0, so bar i holds day i+1: 9803809 / 1000 = 9803.809.
        assertEquals(9803.809, bar(0), 0.001);
        assertEquals("kWh (x1,000)", text(card, R.id.yLabel));

        tap(R.id.buttonWind);
        // Wind values are not divided: key "2" gives 11.4 at index 1.
        assertEquals(11.4, bar(1), 0.001);
        assertEquals("m/s", text(card, R.id.yLabel));

        tap(R.id.buttonAvailability);
        assertEquals(96.4, bar(1), 0.001);
        assertEquals("%", text(card, R.id.yLabel));
        // The availability axis tops out at 100, for percentages.
        assertEquals(100, chart().getAxisLeft().getAxisMaximum(), 0);

        // the year as a plain tree
        writePlain("historical-data/" + TODAY.getYear() + "/data-private", "{\"energy-produced\":{\"1\":245095238,\"2\":268981481},"
                + "\"windspeed\":{\"1\":12.5},\"availability\":{\"1\":98.1,\"2\":94.5},\"confirmed-values-count\":1}");
        tap(R.id.buttonYear);
        assertEquals(12, bars());
        // The chosen type stays availability when the period changes, so bar 1 shows key "2",
        // 94.5.
        assertEquals(94.5, bar(1), 0.001);
        tap(R.id.buttonWind);
        assertEquals(12.5, bar(0), 0.001);
        tap(R.id.buttonProduction);
        // In the year view production is divided by 1,000,000: 268981481 gives 268.981481.
        assertEquals(268.981481, bar(1), 0.001);
        assertEquals("kWh (x1,000,000)", text(card, R.id.yLabel));

        // the total (sample data, plain) from the first year in the graph
        tap(R.id.buttonTotal);
        // One bar per year counted from 2020 up to this year, but never fewer than five.
        assertEquals(Math.max(5, TODAY.getYear() - 2020 + 1), bars());
        // Index 2 is 2022; the sample total's 2449051621 divided by 1,000,000 gives 2449.051621.
        assertEquals(2449.051621, bar(2), 0.001);
        assertEquals("Total", text(card, R.id.chartTitle));
        assertEquals(View.INVISIBLE, card.findViewById(R.id.back).getVisibility());
        // The total production 11525074915 kWh shows as "11,525 GWh".
        assertEquals("11,525 GWh", text(card, R.id.productionValue));
        assertEquals("19,208 UUR", text(card, R.id.hoursValue));
    }

    @Test
    public void steppingBackAndForwardInDaysWithNoDataWhereTheNodeIsEmpty() throws Exception {
        openCard();
        LocalDate yesterday = TODAY.minusDays(1);
        writePlain(dayPath(yesterday), "{\"energy-produced\":{\"0\":100000,\"5\":200000}}");
        // Removing the node two days back leaves that day with nothing to draw.
        writePlain(dayPath(TODAY.minusDays(2)), null);
        View forward = card.findViewById(R.id.forward);
        // On today there is no later day, so forward is dimmed to 0.3.
        assertEquals(0.3f, forward.getAlpha(), 0);

        tap(R.id.back);
        assertEquals(dayTitle(yesterday), text(card, R.id.chartTitle));
        // Keys 0 and 5 become the bars at indices 0 and 5, each divided by 1,000.
        assertEquals(100, bar(0), 0.001);
        assertEquals(200, bar(5), 0.001);
        assertEquals(1f, forward.getAlpha(), 0);

        tap(R.id.back);
        assertEquals(dayTitle(TODAY.minusDays(2)), text(card, R.id.chartTitle));
        assertEquals(View.VISIBLE, card.findViewById(R.id.noDataAvailable).getVisibility());

        tap(R.id.forward);
        tap(R.id.forward);
        assertEquals(dayTitle(TODAY), text(card, R.id.chartTitle));
        assertEquals(0.3f, forward.getAlpha(), 0);
        // A third step forward from today changes nothing.
        tap(R.id.forward);
        assertEquals(dayTitle(TODAY), text(card, R.id.chartTitle));

        // a period chosen on an earlier day shows the present
        tap(R.id.back);
        // Taken from yesterday, the Day button returns to today.
        tap(R.id.buttonDay);
        assertEquals(dayTitle(TODAY), text(card, R.id.chartTitle));
    }

    @Test
    public void windAndAvailabilityHaveNoDayOrTotalAndFallBackToThisMonth() throws Exception {
        openCard();
        View forward = card.findViewById(R.id.forward);
        tap(R.id.back);
        // Wind has no day view, so it falls back to this month with its 31 bars and forward
        // dimmed.
        tap(R.id.buttonWind);
        assertEquals(31, bars());
        assertEquals(TODAY.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH)), text(card, R.id.chartTitle));
        assertEquals(0.3f, forward.getAlpha(), 0);
        assertFalse(card.findViewById(R.id.buttonDay).isEnabled());
        assertFalse(card.findViewById(R.id.buttonTotal).isEnabled());

        tap(R.id.buttonProduction);
        assertTrue(card.findViewById(R.id.buttonDay).isEnabled());
        // the type left reads again, the chosen one shows as chosen
        assertEquals(color(R.color.white), background(R.id.buttonWind));
        assertEquals(color(R.color.colorPrimary), ((TextView) card.findViewById(R.id.buttonWind)).getCurrentTextColor());
        assertEquals(color(R.color.graphButtonBackgroundActive), background(R.id.buttonProduction));
        tap(R.id.buttonTotal);
        assertEquals(View.INVISIBLE, forward.getVisibility());
        // Availability has no total view either, so it falls back to the month, and forward,
        // hidden in the total view, shows again.
        tap(R.id.buttonAvailability);
        assertEquals(31, bars());
        assertEquals(View.VISIBLE, forward.getVisibility());

        // the month button on an earlier month goes back to this one
        tap(R.id.back);
        assertEquals(1f, forward.getAlpha(), 0);
        tap(R.id.buttonMonth);
        assertEquals(0.3f, forward.getAlpha(), 0);
        assertEquals(TODAY.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH)), text(card, R.id.chartTitle));
    }

    @Test
    public void dataArrivingWhileAChartAnimatesIsDrawnAfterwards() throws Exception {
        openCard();
        settle();
        // A block that never ends keeps the chart counting as animating while the new value
        // arrives and its listener runs.
        setStatic(DefaultGraphDelegate.class, "blockUntillTime", Long.MAX_VALUE);
        FB.get(dayPath(TODAY)).setValue(tree(new JSONObject("{\"energy-produced\":{\"0\":123000}}")));
        idleFor(400);
        // Lifting the block lets settle draw the data that came in meanwhile: 123000 / 1000 = 123.
        setStatic(DefaultGraphDelegate.class, "blockUntillTime", 0L);
        settle();
        assertEquals(123, bar(0), 0.001);
    }

    @Test
    public void aNewMainScreenGetsACardOfItsOwn() throws Exception {
        ActivityController<MainActivity> closed = mainScreen();
        // The card's view is taken from the fragment's getInstance before the first screen is
        // destroyed, for comparison with the card of the next screen.
        View old = GraphCardFragment.getInstance().getView();
        closed.pause().stop().destroy();
        openCard();
        assertNotSame(old, card);
        // The new card must belong to the new activity, not to the closed one.
        assertNotSame(closed.get(), card.getContext());
    }
}
