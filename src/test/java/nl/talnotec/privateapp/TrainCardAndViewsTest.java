/*
 * Robolectric tests that drive the train card fragment and the app's custom views while the
 * choreographer is paused and the main looper is moved forward by hand, so each check sees the
 * state after a known span of time. The first test steps the slide chain in 8-second jumps and
 * taps the card to pause and resume it, reading both the stored preference and the pause sign's
 * final alpha. Another test puts app layouts and views built in code into one scrolling column,
 * lays it out twice, draws it onto a bitmap, and compares the view class names it finds with the
 * files in the views source folder. The other tests check speed scaling on the flexible
 * animations, the flag pole's position through a canvas that records paths, and that the flag and
 * wave animations stop when their views are removed.
 */
package nl.talnotec.privateapp;

import android.animation.AnimationHandler;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import nl.talnotec.privateapp.core.FlexibleRotateAnimation;
import nl.talnotec.privateapp.core.FlexibleTranslateAnimation;
import nl.talnotec.privateapp.history.fragments.TrainCardFragment;
import nl.talnotec.privateapp.views.AnimatedWaveView;
import nl.talnotec.privateapp.views.AnimatedWaveView2;
import nl.talnotec.privateapp.views.ClippedCircleView;
import nl.talnotec.privateapp.views.FlagView;
import nl.talnotec.privateapp.views.GridLinesView;
import nl.talnotec.privateapp.views.LinkView;
import nl.talnotec.privateapp.views.MeasurableWidthTextView;
import nl.talnotec.privateapp.views.ParallexBackgroundView;
import nl.talnotec.privateapp.views.ParticleEmiterView;
import nl.talnotec.privateapp.views.VerticalTextView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TrainCardAndViewsTest extends AppTestBase {

    /**
     * Returns the text of the holder's last child; a child that is not a TextView throws
     * ClassCastException, and an empty holder gives a null child for index -1 and so a
     * NullPointerException.
     */
    private static String last(ViewGroup holder) {
        return ((TextView) holder.getChildAt(holder.getChildCount() - 1)).getText().toString();
    }

    /**
     * A missing key reads as false, so a card that was never tapped counts as running.
     */
    private static boolean paused(FragmentActivity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pause-train-animations", false);
    }

    /** How strongly the pause sign shows once its fade is over. */
    private static float pauseSign(View card) {
        View sign = card.findViewById(R.id.pause);
        // Multiplies the view's own alpha by the alpha its fade reaches at the end, e.g. view
        // alpha 1 and a fade ending at 0.3 gives 0.3.
        return sign.getAlpha() * animationEnd(sign).getAlpha();
    }

    /** The train card shows slide 1 then slide 2; a tap pauses, another resumes. */
    @Test
    public void trainCardShowsItsSlidesAndATapPausesAndResumes() throws Exception {
        // Sets the static "fragment" field of TrainCardFragment to null before getInstance runs,
        // so this test does not pick up a fragment left by an earlier test in the same JVM.
        setStatic(TrainCardFragment.class, "fragment", null);
        // Frames come only as the clock is moved, so the endless slide chain does not run away.
        ShadowChoreographer.setPaused(true);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TrainCardFragment fragment = TrainCardFragment.getInstance();
        // commitNow attaches the fragment at once, so getView below is already set.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // 100 ms lets the first posted slide appear before the first check.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View card = fragment.getView();
        ViewGroup holder = card.findViewById(R.id.textHolder);
        assertEquals("op stroom van Westermeerwind", last(holder));
        // Each 8-second jump moves exactly one slide on; after two jumps the first slide is back,
        // so the chain cycles between two slides.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertEquals("1.234x Den Helder - Maastricht", last(holder));
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertEquals("op stroom van Westermeerwind", last(holder));

        // Before any tap the sign's fade ends fully hidden.
        assertEquals(0, pauseSign(card), 0);
        // performClick runs the listener synchronously, so the preference and the fade have both
        // changed before the next asserts run.
        card.performClick();
        assertTrue(paused(activity));
        assertEquals(0.3f, pauseSign(card), 0.001);
        // While paused, another 8 seconds must leave the same slide in place.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertEquals("op stroom van Westermeerwind", last(holder));

        // The second tap clears the flag, fades the sign to 0, and moves straight on to the next
        // slide, which is checked without idling.
        card.performClick();
        assertFalse(paused(activity));
        assertEquals(0, pauseSign(card), 0);
        assertEquals("1.234x Den Helder - Maastricht", last(holder));
    }

    /** The flexible animations start from their base duration, so double speed halves it. */
    @Test
    public void flexibleAnimationsAtDoubleSpeedTakeHalfTheirBaseDuration() {
        FlexibleRotateAnimation rotate = new FlexibleRotateAnimation();
        FlexibleTranslateAnimation translate = new FlexibleTranslateAnimation();
        rotate.setSpeed(2f);
        translate.setSpeed(2f);
        for (Animation animation : new Animation[]{rotate, translate}) {
            // Animations need their sizes set before getTransformation can run.
            animation.initialize(100, 100, 100, 100);
            animation.setStartTime(0);
            // One frame applies the speed; 500 ms at speed 2 corresponds to a 1000 ms base
            // duration.
            animation.getTransformation(100, new Transformation());
            assertEquals(500, animation.getDuration());
        }
    }

    /** Marks the tree for a new measure and collects the names of the app's views in it. */
    private static void collect(View view, Set<String> names) {
        // forceLayout on every node makes the next layout pass measure it again even if its
        // constraints are unchanged, which the second pass in the test depends on.
        view.forceLayout();
        // Only classes in the views package count; since the simple name is stored, it can be
        // compared with source file names.
        if (view.getClass().getName().startsWith("nl.talnotec.privateapp.views.")) {
            names.add(view.getClass().getSimpleName());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), names);
            }
        }
    }

    /**
     * Each custom view comes up from the layouts that name it (the others as the code makes
     * them), is laid out and draws onto a bitmap without error.
     */
    @Test
    public void customViewsInflateFromTheAppsLayoutsAndDraw() throws Exception {
        signedIn(true);
        // With frames paused, the endless animations in these views cannot keep the looper busy.
        ShadowChoreographer.setPaused(true);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        // The ScrollView lets the column grow taller than the screen, so every view gets its full
        // height.
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(column);
        activity.setContentView(scroll);
        for (int layout : new int[]{R.layout.fragment_livecard, R.layout.fragment_webcam, R.layout.fragment_train,
                R.layout.fragment_infowalltwittercard, R.layout.fragment_infowallinstagramcard, R.layout.activity_infowall}) {
            // Passing the column as parent with attach false gives the inflated root the right
            // layout parameter type; it is then added with match-parent width and wrap-content
            // height.
            column.addView(activity.getLayoutInflater().inflate(layout, column, false),
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // Views that no layout names are built in code, each given a fixed height of 200 px.
        for (View view : new View[]{new AnimatedWaveView(activity), new AnimatedWaveView2(activity),
                new ClippedCircleView(activity), new GridLinesView(activity), new MeasurableWidthTextView(activity),
                new ParallexBackgroundView(activity), new ParticleEmiterView(activity), new VerticalTextView(activity),
                new LinkView(activity, "https://windpark.example/meeting", "Agenda", "newsitems/n1", "news")}) {
            column.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200));
        }
        // Some views size themselves from their parent's previous layout, so lay out twice.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Set<String> names = new TreeSet<>();
        collect(column, names);
        // collect has already marked every node, and this request starts the second layout pass.
        column.requestLayout();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        // createBitmap throws on zero width or height, so both layout passes must have given the
        // column a real size.
        Bitmap bitmap = Bitmap.createBitmap(column.getWidth(), column.getHeight(), Bitmap.Config.ARGB_8888);
        column.draw(new Canvas(bitmap));

        Set<String> sources = new TreeSet<>();
        // The path is relative to the working directory, so the test must run from the module
        // root; if the folder is missing, listFiles returns null and the loop throws.
        for (File file : new File("src/main/java/nl/talnotec/privateapp/views").listFiles()) {
            // Removes a .java or .kt ending; any other file keeps its full name and would make the
            // sets differ.
            sources.add(file.getName().replaceAll("\\.(java|kt)$", ""));
        }
        // A view class with a source file but no instance in the tree, or the reverse, makes the
        // sets unequal; TreeSet makes order irrelevant.
        assertEquals(sources, names);
    }

    /** At scale 10 (792 x 720) the pole stands 4 units (40 px) left of the flag's edge at 50 px. */
    @Test
    public void flagPoleStandsBesideTheFlag() {
        FlagView flag = new FlagView(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        flag.measure(View.MeasureSpec.makeMeasureSpec(792, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        flag.layout(0, 0, 792, 720);
        RectF pole = new RectF();
        // the pole is the last path drawn
        flag.draw(new Canvas() {
            @Override
            public void drawPath(Path path, Paint paint) {
                path.computeBounds(pole, true);
            }
        });
        // Left and right are both 10, so the pole path has no width at x = 10, which is 50 px
        // minus 40 px.
        assertEquals(10, pole.left, 0.01);
        assertEquals(10, pole.right, 0.01);
    }

    /** The flag's and the wave's endless animations stop while off screen and go on when back. */
    @Test
    public void flagAndWaveAnimateOnlyWhileShown() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout column = new LinearLayout(activity);
        activity.setContentView(column);
        View[] views = {new FlagView(activity), new AnimatedWaveView(activity)};
        for (View view : views) column.addView(view, 100, 100);
        // Counts the animators registered while both views are attached.
        int running = AnimationHandler.getAnimationCount();
        column.removeAllViews();
        // Removing the two views must unregister exactly one animator each.
        assertEquals(running - 2, AnimationHandler.getAnimationCount());
        // Adding the same instances back must register both again.
        for (View view : views) column.addView(view, 100, 100);
        assertEquals(running, AnimationHandler.getAnimationCount());
    }
}
