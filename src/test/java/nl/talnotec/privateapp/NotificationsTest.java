/*
 * Checks the app's notifications under Robolectric. A news notification is built by core
 * NotificationUtils from a newsitems node. Its title comes from the caller and its text from the
 * item's text entry, and it carries a picture when the item has an image entry, so that case is
 * waited for. A second NotificationUtils class, in the notifications package, registers
 * DEFAULT_CHANNEL and sends what its own builder makes, and NotificationUtility.build posts a
 * sample on the same channel.
 */
package nl.talnotec.privateapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import nl.talnotec.privateapp.activities.LaunchActivity;
import nl.talnotec.privateapp.core.GeminiApplication;
import nl.talnotec.privateapp.core.NotificationUtility;
import nl.talnotec.privateapp.core.NotificationUtils;
import nl.talnotec.privateapp.firebase.FB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends AppTestBase {

    /**
     * Builds one element of a news item's content list: a type plus one field, value for text and
     * image-url for an image.
     */
    private static Map<String, Object> entry(String type, String key, String value) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("type", type);
        entry.put(key, value);
        return entry;
    }

    private static Notification latest(NotificationManager manager) {
        // Returns the first notification the shadow manager lists; when none has been posted, get
        // throws.
        return shadowOf(manager).getAllNotifications().get(0);
    }

    /** A news notification carries the item's text and image and opens LaunchActivity. */
    @Test
    public void newsNotificationShowsTheItemAndOpensTheApp() throws Exception {
        signedIn(true);
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Map<String, Object> item = new HashMap<>();
        item.put("subject", "Photo");
        item.put("content", Arrays.asList(entry("text", "value", "A new aerial photo."),
                entry("image", "image-url", GeminiApplication.SERVER_ADDRESS + "/files/farm.png")));
        FB.get("newsitems/photo").setValue(item);
        // idle lets the database write settle before the notification reads the item.
        idle();

        new NotificationUtils(context, "Nieuws", "Er is nieuws").withActionAndSend("news", "photo");
        // The item has an image and is not posted at once, so waitFor repeats until a notification
        // appears.
        waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());

        Notification notification = latest(manager);
        assertEquals("DEFAULT_CHANNEL", notification.getChannelId());
        assertEquals("Nieuws", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("A new aerial photo.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // EXTRA_SUMMARY_TEXT and EXTRA_PICTURE are the extras a big-picture style sets, so the
        // text is repeated as the summary under the picture.
        assertEquals("A new aerial photo.", notification.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE, Bitmap.class));
        // getSavedIntent reads the intent wrapped in the PendingIntent, so the test can check
        // which activity a tap on the notification opens.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LaunchActivity.class.getName(), opens.getComponent().getClassName());

        // An item without an image is posted at once, with its text.
        new NotificationUtils(context, "Nieuws", "Er is nieuws").withActionAndSend("news", "n2");
        idle();
        notification = latest(manager);
        assertEquals("A new aerial photo of the wind farm.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE, Bitmap.class));
    }

    /** The Kotlin NotificationUtils registers its channel and posts on it; the sample posts. */
    @Test
    public void channelNotificationsAndTheSample() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        nl.talnotec.privateapp.notifications.NotificationUtils utils = new nl.talnotec.privateapp.notifications.NotificationUtils(context);
        // Constructing the utility registers the channel; its name is checked before anything is
        // sent.
        assertEquals("Nieuws", manager.getNotificationChannel("DEFAULT_CHANNEL").getName().toString());
        utils.send(utils.getNotificationBuilder().setContentText("Hallo").build());
        Notification sent = latest(manager);
        assertEquals("DEFAULT_CHANNEL", sent.getChannelId());
        assertEquals("Windpark", sent.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hallo", sent.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        NotificationUtility.build(context);
        Notification sample = shadowOf(manager).getNotification(0);
        assertEquals("DEFAULT_CHANNEL", sample.getChannelId());
        assertEquals("Windpark", sample.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(sample.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Hallo! Dit is de tekst"));
        // Two notifications in total: the one sent through utils and the sample from
        // NotificationUtility.
        assertEquals(2, shadowOf(manager).size());
    }
}
