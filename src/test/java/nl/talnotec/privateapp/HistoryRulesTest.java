/*
 * Checks history rules outside the card's taps: database paths and titles built from an offset to
 * today in Amsterdam, parsing of history nodes in plain and encrypted form, and the lowest value
 * of an axis scaled to its data. The path test needs no database; the parsing test signs in so
 * that encrypted nodes can be read with the account's key, and reads each node through snapshot.
 * The axis test builds a chart into a layout inflated on a bare activity.
 */
package nl.talnotec.privateapp;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.fragment.app.FragmentActivity;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;

import nl.talnotec.privateapp.core.HistoryData;
import nl.talnotec.privateapp.history.core.BaseFirebaseChartBuilder;
import nl.talnotec.privateapp.history.core.DefaultGraphDelegate;
import nl.talnotec.privateapp.history.core.FirebaseChartBuilder;
import nl.talnotec.privateapp.history.fragments.GraphCardFragment;

import static nl.talnotec.privateapp.HistoryCardTest.writeEncrypted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class HistoryRulesTest extends AppTestBase {

    @Test
    public void urlsAndTitlesStepFromTodayInAmsterdam() {
        LocalDate today = LocalDate.now(ZoneId.of("Europe/Amsterdam"));
        // Offsets of 40 days and 13 months back, so that both cross month and year boundaries.
        LocalDate day = today.minusDays(40), month = today.minusMonths(13);
        assertEquals("historical-data/" + day.getYear() + "/" + day.getMonthValue() + "/" + day.getDayOfMonth() + "/data-private",
                FirebaseChartBuilder.getFirebaseUrlDay(-40));
        assertEquals("historical-data/" + month.getYear() + "/" + month.getMonthValue() + "/data-private",
                FirebaseChartBuilder.getFirebaseUrlMonth(-13));
        assertEquals("historical-data/" + (today.getYear() - 2) + "/data-private", FirebaseChartBuilder.getFirebaseUrlYear(-2));

        Context context = RuntimeEnvironment.getApplication();
        // The month title is the full English month name followed by the year.
        assertEquals(month.getMonth().getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.ENGLISH) + " " + month.getYear(),
                FirebaseChartBuilder.Companion.getChartTitleMonth(context, -13));
        assertEquals("" + (today.getYear() - 2), FirebaseChartBuilder.Companion.getChartTitleYear(context, -2));
        assertEquals("kWh", FirebaseChartBuilder.getYLabel(FirebaseChartBuilder.TYPE_INTEREST));
    }

    private static HistoryData parsed(String path) {
        // snapshot returns null when the read is refused, and that null is passed on to parse.
        return HistoryData.parse(snapshot(path));
    }

    @Test
    public void historyDataFromEitherForm() throws Exception {
        signedIn(true);
        // the plain sample total: a map of years, the calculated values as they are
        HistoryData total = parsed("historical-data/total");
        // Index 1 holds production, keyed by year here; the expected value is a float literal, so
        // it is rounded the same way as the parsed one.
        assertEquals(2449051621f, total.getData(1).get(2022), 1);
        assertEquals(4, total.confirmedProductionCount);
        assertEquals(4840531f, total.co2, 0);
        assertEquals(11525074915L, total.totalProduction);

        // encrypted: production2 stands in for a missing production, co2 keeps its fraction
        writeEncrypted("historical-data/x/data-private", "{\"availability\":{\"3\":97.5},"
                + "\"calculated-values\":{\"production2\":1234,\"co2\":12.7,\"households\":5}}");
        HistoryData data = parsed("historical-data/x/data-private");
        assertEquals(1234, data.totalProduction);
        assertEquals(12.7f, data.co2, 0);
        // The availability series is read under index 3, with its key "3" kept as the entry key.
        assertEquals(97.5f, data.getData(3).get(3), 0);
        // No production series was written, so there is none under index 1.
        assertNull(data.getData(1));

        // encrypted text that is no JSON, and no node at all
        writeEncrypted("historical-data/y/data-private", "not json");
        // Both text that decrypts to something other than JSON and a node that does not exist
        // parse to null.
        assertNull(parsed("historical-data/y/data-private"));
        assertNull(parsed("historical-data/z/data-private"));
    }

    /** An axis scaled to the data starts just below the bars, divided as they are for the label. */
    @Test
    public void anAutoScaledAxisStartsBelowDividedBars() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GraphCardFragment.ViewHolder holder = new GraphCardFragment.ViewHolder(
                LayoutInflater.from(activity).inflate(R.layout.fragment_historygraph, null));
        FirebaseChartBuilder builder = new FirebaseChartBuilder(activity, BaseFirebaseChartBuilder.Type.Month)
                .setViewHolder(holder).setMaxElements(2).setStartElement(1).setDivideFactor(1000).setAutoscale(true, 10);
        HistoryData data = new HistoryData();
        // Divided, these give bars of 254 and 300; the axis is expected to start at 250, just
        // below the lowest bar.
        data.production = new HashMap<>(Map.of(1, 254000f, 2, 300000f));
        new DefaultGraphDelegate(activity).build(data, false, builder, null);
        assertEquals(250, holder.barChart.getAxisLeft().getAxisMinimum(), 0);
    }
}
