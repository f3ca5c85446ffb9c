/*
 * Robolectric tests that open the news and FAQ lists, the single-item screens and the about
 * screen, then read their laid-out views and the intents their clicks start. Lists go through
 * list(), which lays the RecyclerView out so its rows exist. Item screens are started either with
 * the intent from item() or with the one a list click produced. Tests that change the data call
 * write() before the screen is built. The time-zone test puts the default zone back in a finally
 * block so later tests are unaffected.
 */
package nl.talnotec.privateapp.info;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Instant;
import java.util.Arrays;
import java.util.Collections;
import java.util.TimeZone;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.activities.AboutActivity;
import nl.talnotec.privateapp.activities.FaqActivity;
import nl.talnotec.privateapp.activities.FaqItemActivity;
import nl.talnotec.privateapp.activities.NewsActivity;
import nl.talnotec.privateapp.activities.NewsItemActivity;
import nl.talnotec.privateapp.info.core.NewsItemWrapper;
import nl.talnotec.privateapp.views.LinkView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News, FAQ and about: the lists, and the screens that show one item through ContentBuilder. */
public class InfoScreensTest extends InfoTestBase {

    /**
     * Runs pending work first so the adapter has its items, then measures and lays out at a fixed
     * 480 by 4000 pixels; a RecyclerView only creates child rows during layout, and the tall
     * height lets every row of these short lists be laid out at once.
     */
    static RecyclerView list(Activity activity) {
        idle();
        RecyclerView recycler = activity.findViewById(R.id.recyclerView);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 4000);
        return recycler;
    }

    /**
     * The extras an item screen is opened with: the item's key and the source it comes from.
     */
    static Intent item(String key, String source) {
        return new Intent().putExtra("key", key).putExtra("source", source);
    }

    /** The content container: the title, one view per entry, then the feedback widget. */
    static ViewGroup content(Activity activity) {
        // Idles first so the content built from the loaded data is in place before the caller
        // counts children.
        idle();
        return activity.findViewById(R.id.contentContainer);
    }

    @Test
    public void newsListsItemsByCreatedAtAndOpensThem() {
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        RecyclerView recycler = list(activity);

        // Three rows are laid out but the third is hidden, so only two items show.
        assertEquals(3, recycler.getChildCount());
        assertEquals("Annual members meeting", texts(recycler.getChildAt(0)).get(0));
        assertEquals("New photo of the farm", texts(recycler.getChildAt(1)).get(0));
        assertEquals(View.GONE, recycler.getChildAt(2).getVisibility());
        assertEquals(activity.getColor(R.color.colorPrimary), ((TextView) recycler.getChildAt(0).findViewById(R.id.button)).getCurrentTextColor());

        // The second row's click starts a view intent on its image url, while the first row opens
        // the item screen with its key; getNextStartedActivity takes intents off the queue in
        // order, so each check reads the intent of the click just before it.
        recycler.getChildAt(1).performClick();
        Intent url = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals("http://127.0.0.1:8765/files/farm.png", url.getDataString());
        recycler.getChildAt(0).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsItemActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("n1", open.getStringExtra("key"));
    }

    @Test
    public void newsRowsShowTheirLocalDateAndOnlyTheirOwnContent() {
        // The zone is saved and restored in finally, since the default zone is shared by every
        // later test.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Auckland"));
        try {
            // The parsed instant must not depend on the default zone; only the day shown in the
            // row below does.
            assertEquals(Instant.parse("2026-12-15T09:00:00Z").toEpochMilli(), new NewsItemWrapper(snapshot("newsitems/n1")).getDate().getTime());
            // n2 now holds no text, only an image entry without its url
            write("newsitems/n2/content", Collections.singletonList(Collections.singletonMap("type", "image")));
            RecyclerView recycler = list(Robolectric.buildActivity(NewsActivity.class).setup().get());
            RecyclerView.ViewHolder row = recycler.getChildViewHolder(recycler.getChildAt(0));
            ImageView image = row.itemView.findViewById(R.id.imageView);
            // Rebinding this holder below must remove the drawable again, or a reused row would
            // keep the previous item's picture.
            image.setImageResource(R.drawable.pin_full); // n1's image, once loaded
            // Binds position 1, the changed n2, into row 0's holder, as the adapter does when it
            // reuses a row.
            recycler.getAdapter().onBindViewHolder(row, 1);
            // 12:30 UTC on 10 December is 01:30 on the 11th in Auckland
            assertEquals(Arrays.asList("New photo of the farm", "11 december 2026", ""), texts(row.itemView).subList(0, 3));
            assertNull(image.getDrawable());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void newsItemShowsTitleContentAndFeedback() {
        NewsItemActivity activity = Robolectric.buildActivity(NewsItemActivity.class, item("n1", "news")).setup().get();
        ViewGroup content = content(activity);

        // Five children: title, text, image, link and the feedback widget, in that order.
        assertEquals(5, content.getChildCount());
        assertEquals(Arrays.asList("Annual members meeting", "The annual members meeting is on 20 January."), texts(content).subList(0, 2));
        assertTrue(content.getChildAt(2) instanceof ImageView);
        // the image opens full screen; a tap closes it, and nothing of it stays over the item
        content.getChildAt(2).performClick();
        ViewGroup fullscreen = activity.findViewById(R.id.fullscreenContainer);
        assertEquals(View.VISIBLE, fullscreen.getVisibility());
        fullscreen.getChildAt(0).performClick();
        assertEquals(View.GONE, fullscreen.getVisibility());
        assertNull(fullscreen.getAnimation());
        LinkView link = (LinkView) content.getChildAt(3);
        assertEquals(Arrays.asList("Agenda"), texts(link));
        link.performClick();
        assertEquals("https://windpark.example/meeting", shadowOf(activity).getNextStartedActivity().getDataString());
        // The feedback widget is recognised by its R.id.yes view.
        assertTrue(content.getChildAt(4).findViewById(R.id.yes) != null);
    }

    @Test
    public void faqListsQuestionsAndOpensOne() {
        FaqActivity activity = Robolectric.buildActivity(FaqActivity.class).setup().get();
        RecyclerView recycler = list(activity);

        assertEquals(Arrays.asList("How is my share of the production calculated?", "Why are some bars a lighter colour?"),
                Arrays.asList(texts(recycler.getChildAt(0)).get(0), texts(recycler.getChildAt(1)).get(0)));
        // The click goes to the subject text view, not to the row itself.
        recycler.getChildAt(1).findViewById(R.id.subjectTextView).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(FaqItemActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("q2", open.getStringExtra("key"));

        // Reuses the intent the list started, so the item screen reads exactly the extras the list
        // sets.
        FaqItemActivity item = Robolectric.buildActivity(FaqItemActivity.class, open).setup().get();
        assertEquals(Arrays.asList("Why are some bars a lighter colour?", "Lighter bars are values the operator has not confirmed yet."),
                texts(content(item)).subList(0, 2));
    }

    @Test
    public void aboutShowsInfoAbout() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ViewGroup content = content(activity);

        // Unlike the news item, the about content starts with its text rather than a title,
        // followed by image, link and feedback.
        assertEquals("Our cooperative owns a share of an offshore wind farm in the North Sea.", texts(content.getChildAt(0)).get(0));
        assertTrue(content.getChildAt(1) instanceof ImageView);
        assertEquals(Arrays.asList("Wind forecast"), texts(content.getChildAt(2)));
        assertTrue(content.getChildAt(3).findViewById(R.id.yes) != null);
    }
}
