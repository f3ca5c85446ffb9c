/*
 * Checks two logging paths. The first is LogBuilder, whose chained setters fill an entry that send
 * writes under the logs node together with the user, the device, the source and two forms of the
 * creation time. The second is FBLog.e, which turns an event name and a flat list of key-value
 * strings into a Firebase Analytics event. For the analytics test, a Robolectric shadow of
 * FirebaseAnalytics records each logged event in a static map, so the test can read back the
 * bundle that would have been sent.
 */
package nl.talnotec.privateapp;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.talnotec.privateapp.core.LogBuilder;
import nl.talnotec.privateapp.firebase.FBLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LogsTest extends AppTestBase {

    /** An entry lands under logs with its fields, the user, the device and the time. */
    @Test
    public void logBuilderPushesAnEntryToLogs() throws Exception {
        signedIn(true);
        // before is taken ahead of send, so the stored time can be checked to lie between it and
        // the moment of the check.
        long before = System.currentTimeMillis();
        LogBuilder.get().setAction("passcode").setLevel(LogBuilder.Level.WARNING)
                .setResult("too-many-attempts").setError("locked").send();

        List<DataSnapshot> entries = new ArrayList<>();
        // getChildren lists the entries under logs. Exactly one is expected, so logs must hold
        // nothing else when the test starts.
        for (DataSnapshot entry : snapshot("logs").getChildren()) entries.add(entry);

        assertEquals(1, entries.size());
        DataSnapshot entry = entries.get(0);
        assertEquals("passcode", entry.child("action").getValue(String.class));
        assertEquals("warning", entry.child("level").getValue(String.class));
        assertEquals("too-many-attempts", entry.child("result").getValue(String.class));
        assertEquals("locked", entry.child("error").getValue(String.class));
        assertEquals(UID, entry.child("user").getValue(String.class));
        assertEquals(DEVICE, entry.child("device").getValue(String.class));
        assertEquals("client", entry.child("source").getValue(String.class));
        long createdAtI = entry.child("createdAtI").getValue(Long.class);
        // createdAtI holds the creation time in milliseconds with its sign flipped, so the test
        // negates it before comparing it with the clock.
        assertTrue(-createdAtI >= before && -createdAtI <= System.currentTimeMillis());
        // createdAt is text made of a three-letter day, a two-digit day of month, a month name, a
        // year, the time and a signed four-digit offset.
        assertTrue(entry.child("createdAt").getValue(String.class).matches("\\w{3}, \\d{2} \\w{3} \\d{4} \\d{2}:\\d{2}:\\d{2} [+-]\\d{4}"));
    }

    /**
     * Events reach Firebase Analytics with their pairs; an empty value drops its pair, a
     * long value is cut to 36 characters, and an odd count sends the event without parameters.
     */
    @Test
    @Config(shadows = AnalyticsEvents.class)
    public void fbLogSendsEventsThroughAnalytics() {
        // events is static and lives on between tests in the same run, so it is emptied first.
        AnalyticsEvents.events.clear();
        FBLog.e("feedbackSend", "item_id", "info/about-a-rather-long-location-in-the-database",
                "item_category", "", "feedback", "positive");
        FBLog.e("linkClick", "item_id", "faq", "item_name");

        Bundle sent = AnalyticsEvents.events.get("feedbackSend");
        assertEquals("info/about-a-rather-long-location-in", sent.getString("item_id"));
        assertEquals("positive", sent.getString("feedback"));
        assertTrue(!sent.containsKey("item_category"));
        assertTrue(AnalyticsEvents.events.get("linkClick").isEmpty());
    }

    /** Records the events that reach FirebaseAnalytics.logEvent. */
    @Implements(FirebaseAnalytics.class)
    public static class AnalyticsEvents {
        /**
         * The map is keyed by event name, so a second event with the same name replaces the first
         * one's bundle.
         */
        static final Map<String, Bundle> events = new HashMap<>();

        @Implementation
        protected void logEvent(String name, Bundle params) {
            events.put(name, params);
        }
    }
}
