/*
 * Robolectric tests for ContactActivity's form. send fills both fields, triggers the send menu
 * item and idles, and the tests then check what read returns for "forms", the toast for each
 * invalid input, the send animation's visibility, and the text shown after sign-out. Each test
 * assigns the activity before calling send.
 */
package nl.talnotec.privateapp.info;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.activities.ContactActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactTest extends InfoTestBase {

    private ContactActivity activity;

    private void send(String message, String email) {
        ((EditText) activity.findViewById(R.id.message)).setText(message);
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        // clickMenuItem goes through the activity's options-item handling in the same way as a
        // real tap on the send item.
        shadowOf(activity).clickMenuItem(R.id.send);
        // Lets posted and asynchronous work finish before the result is read.
        idle();
    }

    @Test
    public void validFormIsPushedToFormsAndTheScreenClosesThreeSecondsLater() {
        activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        long now = System.currentTimeMillis() / 1000;
        send("Where is the meeting?", "member@windpark.nl");

        // The form is stored under a key the test cannot predict, so it takes the only value.
        Map<?, ?> forms = (Map<?, ?>) read("forms");
        assertEquals(1, forms.size());
        Map<?, ?> form = (Map<?, ?>) forms.values().iterator().next();
        assertEquals("Where is the meeting?", form.get("message"));
        assertEquals("member@windpark.nl", form.get("mail"));
        // createdAtI plus now is close to zero, so the time is stored as negative seconds, e.g.
        // now 1000 gives -1000; within 60 s counts as a match.
        assertTrue(Math.abs(((Number) form.get("createdAtI")).longValue() + now) < 60);
        assertTrue(form.get("createdAt") instanceof String);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sendAnimationContainer).getVisibility());
        assertFalse(activity.isFinishing());
        // The screen closes only after 3 seconds, so isFinishing was false before the looper moved
        // on.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachFormCheckShowsItsToastAndSendsNothing() {
        activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // Each call leaves one field bad, and the latest toast must show the matching message.
        send("", "member@windpark.example");
        assertEquals(activity.getString(R.string.noMessage), ShadowToast.getTextOfLatestToast());
        send("Hello", "");
        assertEquals(activity.getString(R.string.noEmail), ShadowToast.getTextOfLatestToast());
        // An address with no dot after the @ counts as invalid.
        send("Hello", "member@windpark");
        assertEquals(activity.getString(R.string.noValidEmail), ShadowToast.getTextOfLatestToast());
        // None of the three bad sends wrote anything, and the send animation never appeared.
        assertNull(read("forms"));
        assertEquals(View.GONE, activity.findViewById(R.id.sendAnimationContainer).getVisibility());
    }

    @Test
    public void refusedWriteTellsTheFormWasNotSent() {
        activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // With no signed-in user the write is refused, and the animation container shows the "not
        // sent" text instead.
        FirebaseAuth.getInstance().signOut();
        send("Where is the meeting?", "member@windpark.nl");
        assertEquals(activity.getString(R.string.messageNotSend), ((TextView) activity.findViewById(R.id.sendAnimationContainer)).getText().toString());
    }
}
