/*
 * Robolectric tests of the parts the info screens rest on: ContentBuilder turning a list of typed
 * entries into views, NewsItemWrapper picking subject, text, image and date from a news snapshot,
 * and BBCodeTransformer styling text. Data is written with write() and read back with snapshot(),
 * and style() checks the spans the builders produce.
 */
package nl.talnotec.privateapp.info;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.activities.AboutActivity;
import nl.talnotec.privateapp.core.BBCodeTransformer;
import nl.talnotec.privateapp.core.ContentBuilder;
import nl.talnotec.privateapp.info.core.NewsItemWrapper;
import nl.talnotec.privateapp.views.LinkView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the info screens rest on: ContentBuilder's entries, NewsItemWrapper, BBCodeTransformer. */
public class RulesTest extends InfoTestBase {

    /**
     * Arguments alternate key then value, so entry("type", "text") gives one pair; an odd count
     * throws on the missing value.
     */
    private static Map<String, Object> entry(String... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    /**
     * Returns the style of a StyleSpan that starts and ends exactly on the first occurrence of
     * part, or -1 if none does; in "bold and italic", italic starts at 9, so its span must cover 9
     * to 15.
     */
    private static int style(CharSequence text, String part) {
        Spanned spanned = (Spanned) text;
        int at = text.toString().indexOf(part);
        for (StyleSpan span : spanned.getSpans(at, at + part.length(), StyleSpan.class)) {
            if (spanned.getSpanStart(span) == at && spanned.getSpanEnd(span) == at + part.length()) return span.getStyle();
        }
        return -1;
    }

    @Test
    public void contentBuilderMakesOneViewPerKnownEntry() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Six entries, of which only three become views: the image whose url has /../, the video
        // and the text with no value give none.
        write("info/test/content", Arrays.asList(
                entry("type", "text", "value", "*Hi* there"),
                entry("type", "image", "image-url", "http://127.0.0.1:8765/../farm.png"),
                entry("type", "image", "image-url", "http://127.0.0.1:8765/files/farm.png"),
                entry("type", "link", "url", "https://windpark.example/a"),
                entry("type", "video", "url", "https://windpark.example/v"),
                entry("type", "text")));
        LinearLayout container = new LinearLayout(activity);
        LinearLayout fullscreen = new LinearLayout(activity);
        ContentBuilder builder = new ContentBuilder(activity).withTitle("Title")
                .withFullscreenContainer(fullscreen, activity);
        // Building twice into one container still leaves four children, so a build replaces what
        // the container held rather than adding to it.
        builder.build(snapshot("info/test"), container);
        builder.build(snapshot("info/test"), container);

        assertEquals(4, container.getChildCount());
        assertEquals("Title", ((TextView) container.getChildAt(0)).getText().toString());
        // The asterisks around Hi come out as bold and are not shown.
        assertEquals(Typeface.BOLD, style(((TextView) container.getChildAt(1)).getText(), "Hi"));
        ImageView image = (ImageView) container.getChildAt(2);
        // A link without a title shows its url.
        assertEquals(Arrays.asList("https://windpark.example/a"), texts(container.getChildAt(3)));
        assertTrue(container.getChildAt(3) instanceof LinkView);

        image.performClick();
        assertEquals(View.VISIBLE, fullscreen.getVisibility());
        fullscreen.getChildAt(0).performClick();
        assertEquals(View.GONE, fullscreen.getVisibility());

        // withFeedback adds the feedback widget after the content as a fifth child.
        builder.withFeedback("feedback/test").build(snapshot("info/test"), container);
        assertTrue(container.getChildAt(4).findViewById(R.id.yes) != null);
    }

    @Test
    public void newsItemWrapperTakesTheFirstTextAndFirstUsableImage() {
        Map<String, Object> post = new HashMap<>();
        post.put("subject", "S");
        post.put("createdAt", "2026-12-15T09:00:00.000Z");
        post.put("content", Arrays.asList(
                entry("type", "image", "image-url", "http://127.0.0.1:8765/../a.png"),
                entry("type", "text", "value", "first"),
                entry("type", "text", "value", "second"),
                entry("type", "image", "image-url", "http://127.0.0.1:8765/files/b.png"),
                entry("type", "image", "image-url", "http://127.0.0.1:8765/files/c.png")));
        write("newsitems/t1", post);
        // The first image is skipped for its /../ path, so the image is b, the first usable one;
        // the text is the first text entry, and c is ignored.
        NewsItemWrapper wrapper = new NewsItemWrapper(snapshot("newsitems/t1"));

        assertEquals("S", wrapper.getSubject());
        assertEquals("first", wrapper.getText());
        assertEquals("http://127.0.0.1:8765/files/b.png", wrapper.getImageUrl());
        assertEquals("2026-12-15 09:00", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(wrapper.getDate()));
    }

    @Test
    public void newsItemWrapperFallsBackToUpdatedAtAndLeavesMissingPartsUnset() {
        // With no createdAt the date comes from updatedAt; no content means no text and no image,
        // and no subject gives null.
        write("newsitems/t2", entry("updatedAt", "2026-12-15T09:00:00.000Z"));
        NewsItemWrapper updated = new NewsItemWrapper(snapshot("newsitems/t2"));
        assertEquals("2026-12-15 09:00", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(updated.getDate()));
        assertFalse(updated.hasText());
        assertFalse(updated.hasImage());
        assertNull(updated.getSubject());

        // A createdAt not in the ISO form with T and Z gives a null date rather than an error.
        write("newsitems/t3", entry("createdAt", "2026-12-15 09:00"));
        assertNull(new NewsItemWrapper(snapshot("newsitems/t3")).getDate());
    }

    @Test
    public void bbCodeMakesBoldItalicAndLineBreaks() {
        // Asterisks mark bold and underscores italic; the markers are removed and the newline is
        // kept.
        Spanned text = BBCodeTransformer.parse("*bold* and _italic_\nnext");
        assertEquals("bold and italic\nnext", text.toString());
        assertEquals(Typeface.BOLD, style(text, "bold"));
        assertEquals(Typeface.ITALIC, style(text, "italic"));
        // A null input gives null.
        assertNull(BBCodeTransformer.parse(null));
    }
}
