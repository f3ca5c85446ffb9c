/*
 * Robolectric tests for the feedback widget on AboutActivity and for the privacy dialog opened
 * from the info wall's footer. The tests check stored values through read and write, and what is
 * shown on screen through the widget's views or the dialog's text. The first test reopens the
 * activity to confirm that a saved opinion and comment are shown again. The second test follows
 * the dialog from its spinner to its content, saves the comment when the dialog is dismissed, and
 * checks that a later change to the source data does not update the open dialog.
 */
package nl.talnotec.privateapp.info;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.activities.AboutActivity;
import nl.talnotec.privateapp.activities.InfoWallActivity;
import nl.talnotec.privateapp.core.Pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The feedback widget, and the info dialogs that show info/<key> with it. */
public class FeedbackTest extends InfoTestBase {

    /**
     * Idles first so the content loads; the widget is expected as the last child of the content
     * container.
     */
    private static View feedback(AboutActivity activity) {
        idle();
        ViewGroup content = activity.findViewById(R.id.contentContainer);
        return content.getChildAt(content.getChildCount() - 1);
    }

    /**
     * Searches depth-first and returns the first match in pre-order, or null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void opinionAndCommentAreWrittenAndShownAgainOnReload() {
        View widget = feedback(Robolectric.buildActivity(AboutActivity.class).setup().get());
        long now = System.currentTimeMillis() / 1000;
        // Tapping yes sets opinion to true.
        widget.findViewById(R.id.yes).performClick();
        ((EditText) widget.findViewById(R.id.message)).setText("Clear, thanks");
        widget.findViewById(R.id.send).performClick();
        idle();

        Map<?, ?> mine = (Map<?, ?>) read("feedback/about/" + UID);
        assertEquals(true, mine.get("opinion"));
        // Same negative-seconds timestamp check as for the contact form, with 60 s of slack.
        assertTrue(Math.abs(((Number) mine.get("createdAtI")).longValue() + now) < 60);
        assertEquals("Clear, thanks", mine.get("message"));
        // Apart from the stored entry, a local preference records that this page was marked
        // useful.
        assertTrue(Pref.get().getBoolean("feedback/about/useful", false));

        // A fresh activity must show the saved answer again: yes at full alpha, no dimmed, and the
        // comment restored.
        View again = feedback(Robolectric.buildActivity(AboutActivity.class).setup().get());
        assertEquals(1.0f, again.findViewById(R.id.yes).getAlpha(), 0f);
        assertTrue(again.findViewById(R.id.no).getAlpha() < 1.0f);
        assertEquals("Clear, thanks", ((EditText) again.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void infoDialogShowsASpinnerThenTheContentAndSavesTheCommentOnDismiss() {
        settingsArrive();
        InfoWallActivity activity = Robolectric.buildActivity(InfoWallActivity.class).setup().get();
        idle();
        // The footer is a child fragment of the right-hand fragment, so it is looked up through
        // that fragment's child manager.
        Fragment right = activity.getSupportFragmentManager().findFragmentByTag("infowall-right");
        right.getChildFragmentManager().findFragmentByTag("footer").getView().findViewById(R.id.buttonPrivacy).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        View body = dialog.getWindow().getDecorView();
        // Right after opening, the dialog shows only a spinner; idling loads the content and
        // removes the spinner.
        assertNotNull(find(body, ProgressBar.class));
        idle();
        assertEquals(null, find(body, ProgressBar.class));
        assertTrue(texts(body).contains("We keep your e-mail address and the devices you sign in with."));

        ((EditText) body.findViewById(R.id.message)).setText("Which devices?");
        // The comment is written when the dialog is dismissed, not when the text changes.
        dialog.dismiss();
        idle();
        assertEquals("Which devices?", read("feedback/privacy/" + UID + "/message"));
        // After the source text changes, the open dialog still shows the old text, so its content
        // is loaded once and not kept in sync.
        write("info/privacy/0/value", "Changed");
        assertFalse(texts(body).contains("Changed"));
        assertTrue(texts(body).contains("We keep your e-mail address and the devices you sign in with."));
    }
}
