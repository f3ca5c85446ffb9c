/*
 * Robolectric tests of the info wall: the cards shown in the main screen's info tab and on
 * InfoWallActivity, which splits them into a left and a right fragment. Each card is a child
 * fragment tagged with its name from the settings wall list, so the helpers look cards up by tag
 * in the wall fragment's child manager and read their views. Most tests call settingsArrive()
 * before building a screen so the wall comes from the loaded settings; the last test skips it to
 * see the wall kept in preferences. Clicks are checked through the intents they start.
 */
package nl.talnotec.privateapp.info;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.activities.AboutActivity;
import nl.talnotec.privateapp.activities.ContactActivity;
import nl.talnotec.privateapp.activities.FaqActivity;
import nl.talnotec.privateapp.activities.FaqItemActivity;
import nl.talnotec.privateapp.activities.InfoWallActivity;
import nl.talnotec.privateapp.activities.MainActivity;
import nl.talnotec.privateapp.activities.NewsActivity;
import nl.talnotec.privateapp.activities.NewsItemActivity;
import nl.talnotec.privateapp.core.Pref;
import nl.talnotec.privateapp.info.fragments.InfoWallFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InfoWallTest extends InfoTestBase {

    /**
     * The full wall the test settings give, in display order; the split test compares slices of
     * it.
     */
    private static final List<String> WALL = Arrays.asList("about", "news", "faq", "files", "webcam", "contact", "twitter", "instagram", "footer");

    /**
     * Builds the main screen, moves its pager to page 2 where the info wall sits, and idles so the
     * wall and its cards attach; the cards live in the wall fragment's child manager, not in the
     * activity's.
     */
    private static FragmentManager infoTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2);
        idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof InfoWallFragment) return f.getChildFragmentManager();
        }
        throw new AssertionError("no info wall");
    }

    /**
     * Tags come in the order the manager lists its fragments, which the tests compare with the
     * wall order.
     */
    private static List<String> tags(FragmentManager cards) {
        List<String> tags = new ArrayList<>();
        for (Fragment f : cards.getFragments()) tags.add(f.getTag());
        return tags;
    }

    private static View card(FragmentManager cards, String tag) {
        return cards.findFragmentByTag(tag).getView();
    }

    private static int pages(View card) {
        return ((ViewPager) card.findViewById(R.id.viewPager)).getAdapter().getCount();
    }

    /**
     * Idles after the click so posted work runs, then reads the next started intent from the
     * application's shadow, so the caller need not know which activity started it.
     */
    private static Intent clicked(View view) {
        view.performClick();
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void infoTabShowsTheCardsInTheOrderOfSettings() {
        settingsArrive();
        FragmentManager cards = infoTab();

        // Every card appears, tagged and ordered as in WALL.
        assertEquals(WALL, tags(cards));
        assertTrue(texts(card(cards, "about")).containsAll(Arrays.asList("About the cooperative", "Members own a share of the wind farm.")));
        List<String> news = texts(card(cards, "news"));
        assertTrue(news.containsAll(Arrays.asList("Annual members meeting", "New photo of the farm")));
        // A news item present in the data may still be left out of the card.
        assertFalse(news.contains("Withdrawn notice"));
        assertTrue(texts(card(cards, "faq")).contains("How is my share of the production calculated?"));
        // The webcam card holds no empty text view.
        assertFalse(texts(card(cards, "webcam")).contains(""));
        assertTrue(texts(card(cards, "contact")).containsAll(Arrays.asList("Havenweg 1, 1234 AB Zeestad", "info@windpark.example", "020 123 4567", "windpark.example")));
        // Twitter and Instagram each show two pages in their pagers.
        assertEquals(2, pages(card(cards, "twitter")));
        assertEquals(2, pages(card(cards, "instagram")));
        assertTrue(texts(card(cards, "instagram")).contains("Sunrise at the farm"));
        // the text buttons read in the primary colour on the white cards
        View footer = card(cards, "footer");
        for (View button : new View[]{card(cards, "about").findViewById(R.id.button), footer.findViewById(R.id.buttonPrivacy),
                footer.findViewById(R.id.buttonDisclaimer), footer.findViewById(R.id.buttonLicenses)}) {
            assertEquals(footer.getContext().getColor(R.color.colorPrimary), ((TextView) button).getCurrentTextColor());
        }
    }

    @Test
    public void cardsOpenTheirScreens() {
        settingsArrive();
        FragmentManager cards = infoTab();

        assertEquals(AboutActivity.class.getName(), clicked(card(cards, "about").findViewById(R.id.button)).getComponent().getClassName());
        View news = card(cards, "news");
        assertEquals(NewsActivity.class.getName(), clicked(news.findViewById(R.id.button)).getComponent().getClassName());
        ViewGroup newsList = news.findViewById(R.id.cardList);
        // As in the news list, the first row opens the item screen with key n1 and the second
        // opens its image url.
        Intent item = clicked(newsList.getChildAt(0));
        assertEquals(NewsItemActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("n1", item.getStringExtra("key"));
        assertEquals("http://127.0.0.1:8765/files/farm.png", clicked(newsList.getChildAt(1)).getData().toString());
        View faq = card(cards, "faq");
        assertEquals(FaqActivity.class.getName(), clicked(faq.findViewById(R.id.button)).getComponent().getClassName());
        assertEquals(FaqItemActivity.class.getName(), clicked(((ViewGroup) faq.findViewById(R.id.cardList)).getChildAt(0)).getComponent().getClassName());
        View contact = card(cards, "contact");
        assertEquals(ContactActivity.class.getName(), clicked(contact.findViewById(R.id.textarea)).getComponent().getClassName());
        assertEquals("https://windpark.example", clicked(contact.findViewById(R.id.websiteText)).getData().toString());
        // The number shown in national form is dialled in international form: the leading 0
        // becomes +31 and the spaces are dropped.
        assertEquals("tel:+31201234567", clicked(contact.findViewById(R.id.phoneText)).getData().toString());
        // Only the address part of the email uri is compared, not its scheme.
        assertEquals("info@windpark.example", clicked(contact.findViewById(R.id.emailText)).getData().getSchemeSpecificPart());
        // The map intent searches for the address with spaces encoded as %20 and the comma as %2C.
        assertEquals("geo:0,0?q=Havenweg%201%2C%201234%20AB%20Zeestad", clicked(contact.findViewById(R.id.addressText)).getData().toString());
    }

    @Test
    public void infoWallActivitySplitsTheWallOnePastIndexToSplitWall() {
        settingsArrive();
        InfoWallActivity activity = Robolectric.buildActivity(InfoWallActivity.class).setup().get();
        idle();
        FragmentManager fm = activity.getSupportFragmentManager();
        // Each side keeps its cards in its own child manager; the webcam card, fifth in the wall,
        // falls on the left, which webcam() below relies on.
        assertEquals(WALL.subList(0, 5), tags(fm.findFragmentByTag("infowall-left").getChildFragmentManager()));
        assertEquals(WALL.subList(5, 9), tags(fm.findFragmentByTag("infowall-right").getChildFragmentManager()));
    }

    private static View webcam(InfoWallActivity activity) {
        idle();
        return card(activity.getSupportFragmentManager().findFragmentByTag("infowall-left").getChildFragmentManager(), "webcam");
    }

    @Test
    public void eachInfoWallHoldsOneWallEachSideAndAWebcamOfItsOwn() {
        settingsArrive();
        View tab = card(infoTab(), "webcam");
        ActivityController<InfoWallActivity> screen = Robolectric.buildActivity(InfoWallActivity.class).setup();
        View left = webcam(screen.get());
        // The wall screen's webcam card is a different view from the one in the info tab.
        assertNotSame(tab, left);
        screen.recreate();
        idle();
        // After recreation the activity still holds only the two side fragments, not a second
        // pair.
        assertEquals(Arrays.asList("infowall-left", "infowall-right"), tags(screen.get().getSupportFragmentManager()));
        screen.pause().stop().destroy();
        // A new wall screen built after the old one is destroyed gets a webcam view of its own.
        assertNotSame(left, webcam(Robolectric.buildActivity(InfoWallActivity.class).setup().get()));
    }

    @Test
    public void tweetsRemovedLeaveTheTwitterCardEmpty() {
        settingsArrive();
        View twitter = card(infoTab(), "twitter");
        // Writing null removes the tweets from the data while the card is already shown.
        write("info/tweets", null);
        ViewPager pager = twitter.findViewById(R.id.viewPager);
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        assertEquals(0, pages(twitter));
    }

    @Test
    public void beforeTheSettingsArriveTheWallComesFromPreferences() throws Exception {
        // Without settingsArrive the wall comes from the comma-separated preference, the same form
        // SettingsTest sees saved.
        Pref.save("settings/wall", "faq,about");
        assertEquals(Arrays.asList("faq", "about"), tags(infoTab()));
    }
}
