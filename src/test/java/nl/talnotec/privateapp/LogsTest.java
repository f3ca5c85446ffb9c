package nl.talnotec.privateapp;

import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nl.talnotec.privateapp.core.CustomValueEventListener;
import nl.talnotec.privateapp.core.LogBuilder;
import nl.talnotec.privateapp.firebase.FB;
import nl.talnotec.privateapp.firebase.FBLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LogsTest extends AppTestBase {

    /** Job 21: an entry lands under logs with its fields, the user, the device and the time. */
    @Test
    public void logBuilderPushesAnEntryToLogs() throws Exception {
        signedIn(true);
        long before = System.currentTimeMillis();
        LogBuilder.get().setAction("passcode").setLevel(LogBuilder.Level.WARNING)
                .setResult("too-many-attempts").setError("locked").send();

        List<DataSnapshot> entries = new ArrayList<>();
        FB.get("logs").addListenerForSingleValueEvent(new CustomValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot entry : snapshot.getChildren()) entries.add(entry);
            }
        });
        waitFor(() -> !entries.isEmpty());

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
        assertTrue(-createdAtI >= before && -createdAtI <= System.currentTimeMillis());
        assertTrue(entry.child("createdAt").getValue(String.class).matches("\\w{3}, \\d{2} \\w{3} \\d{4} \\d{2}:\\d{2}:\\d{2} [+-]\\d{4}"));
    }

    /**
     * Job 21: events reach Firebase Analytics with their pairs; an empty value drops its pair, a
     * long value is cut to 36 characters, and an odd count sends the event without parameters.
     */
    @Test
    public void fbLogSendsEventsThroughAnalytics() {
        Map<String, Bundle> events = new ConcurrentHashMap<>();
        AppMeasurementSdk.OnEventListener listener = (origin, name, params, timestamp) -> events.put(name, params);
        AppMeasurementSdk.getInstance(RuntimeEnvironment.getApplication()).registerOnMeasurementEventListener(listener);
        try {
            FBLog.e("feedbackSend", "item_id", "info/about-a-rather-long-location-in-the-database",
                    "item_category", "", "feedback", "positive");
            FBLog.e("linkClick", "item_id", "faq", "item_name");
            waitFor(() -> events.containsKey("feedbackSend") && events.containsKey("linkClick"));
        } finally {
            AppMeasurementSdk.getInstance(RuntimeEnvironment.getApplication()).unregisterOnMeasurementEventListener(listener);
        }

        Bundle sent = events.get("feedbackSend");
        assertEquals("info/about-a-rather-long-location-in", sent.getString("item_id"));
        assertEquals("positive", sent.getString("feedback"));
        assertTrue(!sent.containsKey("item_category"));
        Bundle odd = events.get("linkClick");
        assertTrue(!odd.containsKey("item_id") && !odd.containsKey("item_name"));
    }
}
