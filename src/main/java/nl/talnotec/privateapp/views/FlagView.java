/*
 * Draws a striped flag on a pole and animates it with a ValueAnimator that swings a position value
 * from -1 to 1 and back without end. getPoint bends a copy of each of the 18 model points around a
 * crease chosen from the wind speed, shifts it by the position and scales it to pixels with SF, X0
 * and Y0. Each frame rebuilds the stripe paths and the outline in place and posts a redraw, so a
 * new size shows up on the next frame.
 */
package nl.talnotec.privateapp.views;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.Coordinates;
import nl.talnotec.privateapp.core.DLog;

/**
 * Renders a flag that is blowing in the wind.
 * Call setWindspeed(xx) to change the wind speed. This will change the speed of the
 * waves through the flag.
 */
public class FlagView extends View implements ValueAnimator.AnimatorUpdateListener {
    /**
     * These four values belong to each FlagView; its onSizeChanged sets them from its own size.
     */
    public float SF = 8F;
    public final static int NUM_SECTIONS = 8;
    public final static float SECTION_WIDTH = 9.0F;
    public final static float SECTION_HEIGHT = 7.0F;
    public final static float POLE_HEIGHT = 60F;
    public final static float SECTION_HEIGHT_DELTA = 0.5F;
    /**
     * getPoint divides the wind speed by this to place the crease, and setWindspeed keeps the
     * speed at or above it, so after any setWindspeed call the crease is at least 1.
     */
    public final static float WINDSPEED_PER_SECTION = 1.5F;
    public final static float WINDSPEED_VAR = 2.0F;
    public final static float SHIFT_X = 0.25F;
    public final static float SHIFT_Y = 0.60F;
    public final static float SHIFT_Y_LAST_HORIZONTAL = 0.15F;
    public float POLE_DX = SF;
    public float X0 = 2F;
    public float Y0 = 2F;
    Path polePath;
    Path sockPath;
    protected ArrayList<Coordinates> points = new ArrayList<Coordinates>();
    ArrayList<Path> sectionPaths = new ArrayList<Path>();
    Paint polePaint = new Paint();
    Paint boundaryPaint = new Paint();
    Paint oddSectionPaint = new Paint();
    Paint evenSectionPaint = new Paint();
    private ValueAnimator valueAnimator;
    float windspeed = 5F;

    class Position {
        public static final float LOWER = -1.0F;
        public static final float UPPER = 1.0F;
    }

    public FlagView(Context context) {
        super(context);
        init();
    }

    public FlagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public FlagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FlagView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Takes the smaller ratio so the pole fits the height and the flag fits the width: w =
        // 396, h = 400 gives min(6.67, about 5), so about 5 pixels per model unit.
        SF = Math.min(h * 1F / POLE_HEIGHT, w * 1F / 79.200005F);
        POLE_DX = 4F * SF;
        X0 = 5F * SF;
        // Centres the pole vertically: h = 400 with SF = 5 leaves 100 px, so Y0 = 50; the int cast
        // drops any half pixel.
        Y0 = (int) ((h - (SF * POLE_HEIGHT)) / 2);
        DLog.v("FVsize" ,w + ", "+NUM_SECTIONS+" , "+SECTION_WIDTH+" = "+ SF);
        // The pole is built again on the next draw with the new scale.
        polePath = null;

        if (boundaryPaint!=null) {
            boundaryPaint.setStrokeWidth(SECTION_HEIGHT_DELTA * SF);
            polePaint.setStrokeWidth(2f * SF);
        }
    }

    /**
     * This runs from every constructor, before any size is known, so the first geometry uses
     * the default SF.
     */
    public void init() {
        boundaryPaint.setColor(Color.BLACK);
        boundaryPaint.setStrokeWidth(SECTION_HEIGHT_DELTA * SF);
        boundaryPaint.setStyle(Paint.Style.STROKE);
        boundaryPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        polePaint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        polePaint.setStrokeWidth(2f * SF);
        polePaint.setStyle(Paint.Style.STROKE);
        polePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        oddSectionPaint.setColor(Color.WHITE);
        oddSectionPaint.setStyle(Paint.Style.FILL);

        evenSectionPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        evenSectionPaint.setStyle(Paint.Style.FILL);

        calculatePoints();

        sectionPaths.clear();

        // Placeholder paths give onDraw something to draw before the first frame. All eight are
        // built for section 3 at zero wind and position, and the first animation update gives each
        // its own section.
        for (int i = 0; i < NUM_SECTIONS; i++) {
            Path p = new Path();
            p = getSectionPath(p, 3, 0.0F, 0.0F);
            sectionPaths.add(p);
        }

        sockPath = new Path();
        sockPath = getSockPath(sockPath, 0.0F, 0.0F);

        valueAnimator = ValueAnimator.ofFloat(Position.LOWER, Position.UPPER);
        valueAnimator.setDuration(1000);
        valueAnimator.addUpdateListener(this);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.start();
    }

    public void setWindspeed(float speed) {
        // Speeds below 1.5, zero and negative included, become 1.5.
        windspeed = Math.max(WINDSPEED_PER_SECTION, speed);
        // Each unit of speed takes a third of a second off 4000 ms, with a floor of 1000 ms: speed
        // 3 gives 3000 ms, and 9 or more gives 1000 ms. This uses the unclamped speed, so 0 gives
        // 4000 ms.
        int duration = Math.max(1000, (int) (4000F - ((speed * 1000F) / 3F)));
        valueAnimator.setDuration(duration);
    }

    /**
     * Appends to points without clearing; init calls it once, leaving 18 entries.
     */
    protected void calculatePoints() {

        // create points as if x is for section number and y space between sections
        // section i is from 0 to 7
        // flag layout
        // 00  ______ 16
        // |  |      |
        // |  |______|
        // |______    |
        // 07         08
        for (int i = 0; i <= (2 * NUM_SECTIONS); i++) {
            if (i <= NUM_SECTIONS) {
                this.points.add(Coordinates.get(i * SECTION_WIDTH, i * SECTION_HEIGHT_DELTA + 0F));
                if (i == NUM_SECTIONS) {
                    // The bottom of the far edge, (72, 11), becomes index 9, so from here on the
                    // index runs one ahead of i.
                    this.points.add(Coordinates.get(i * SECTION_WIDTH, i * SECTION_HEIGHT_DELTA + SECTION_HEIGHT));
                }
            } else {
                // Bottom edge back toward the pole: i = 9 adds index 10 at (63, 11.5), and i = 16
                // adds index 17 at (0, 15).
                this.points.add(Coordinates.get((2 * NUM_SECTIONS - i) * SECTION_WIDTH, i * SECTION_HEIGHT_DELTA + SECTION_HEIGHT));
            }
        }
    }

    protected Coordinates getPoint(int no, float windspeed, float position) {
        float creaseFactor = windspeed + 2F * position; // position = -1 --> 1 so crease will be swing [windspeed+2 , windspeed-2]
        int crease = (int) Math.floor((windspeed) / WINDSPEED_PER_SECTION);
        // Stripe number counted from the crease: at wind 5 the crease is 3, so point 5 has
        // getSection 4 and section 4 - 3 + 1 = 2.
        int section = getSection(no) - crease + 1;

        Coordinates p = points.get(no).clone();

        // Past the fold, a point is pulled left by the x of the point numbered section and dropped
        // by 0.6 of that x. It is then pushed right by 0.25 * section * creaseFactor. For point 5
        // at wind 5 and position 0, (45, 2.5) becomes (27, 13.3), then x = 27 + 2.5 = 29.5.
        if (section > 0) {
            p.x -= this.points.get(section).x;
            p.y += SHIFT_Y * this.points.get(section).x;
            p.x += SHIFT_X * section * creaseFactor;


        } else if (section == 0 && position < 0F) {
            // At the fold, only the downward half of the swing moves a point: position -1 lowers
            // it by 1.05 model units. Points with a section below 0 keep their model place.
            p.y -= position * 1.0500001F;

        }

        // Model to pixels: with SF = 5, X0 = 25 and Y0 = 50, the point (29.5, 13.3) lands at
        // (172.5, 116.5).
        p.x = X0 + (SF * p.x);
        p.y = Y0 + (SF * p.y);
        return p;
    }

    protected int getSection(int pointNo) {
        // section no as part of the fold
        // points start at horizontal section
        // 00 - 01 - 02 - 03 : 04 - 05 - 06 - 07
        if (pointNo <= NUM_SECTIONS) {
            return Math.max(pointNo - 1, 0);
        } else {
            // Bottom points count down from 16, so index 9 gives 7 and index 16 gives 0. Each
            // matches the top point with the same model x, so the two fold together. Index 17
            // clamps from -1 to 0.
            return Math.max(2 * NUM_SECTIONS - pointNo, 0);
        }

    }

    protected Path getSockPath(Path path, float windspeed, float position) {
        path.reset();
        Coordinates p = getPoint(0, windspeed, position);
        path.moveTo(p.x, p.y);
        for (int i = 1; i < this.points.size(); i++) {
            p = getPoint(i, windspeed, position);
            path.lineTo(p.x, p.y);
        }
        // Ending on point 0 again closes the outline, which is stroked rather than filled.
        p = getPoint(0, windspeed, position);
        path.lineTo(p.x, p.y);
        return path;
    }

    /**
     * Builds the quad for one stripe from two top points and the two bottom points below them.
     * Section 0 uses points 0, 1, 16 and 17, at model (0, 0), (9, 0.5), (9, 14.5) and (0, 15)
     * before bending.
     */
    protected Path getSectionPath(Path path, int section, float windspeed, float position) {
        path.reset();

        Coordinates p1 = getPoint(section, windspeed, position);
        Coordinates p2 = getPoint(section + 1, windspeed, position);
        Coordinates p3 = getPoint(2 * NUM_SECTIONS - section, windspeed, position);
        Coordinates p4 = getPoint(2 * NUM_SECTIONS - section + 1, windspeed, position);
        path.moveTo(p1.x, p1.y);
        path.lineTo(p2.x, p2.y);
        path.lineTo(p3.x, p3.y);
        // The path is left open; filling it in onDraw closes it back to p1.
        path.lineTo(p4.x, p4.y);
        return path;
    }

    /**
     * The pole path is built on the first draw and cached until the next size change. X0 and
     * POLE_DX are already in pixels.
     */
    protected Path getPolePath() {
        if (this.polePath == null) {
            Path p = new Path();
            p.moveTo(X0 - POLE_DX, Y0);
            p.lineTo(X0 - POLE_DX, Y0 + SF * POLE_HEIGHT);
            this.polePath = p;
        }

        return this.polePath;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float position = (float) animation.getAnimatedValue();

        for (int i = 0; i < sectionPaths.size(); i++) {
            // getSectionPath resets and returns the Path it was given, so the same eight paths are
            // reused on every frame.
            sectionPaths.set(i, getSectionPath(sectionPaths.get(i), i, windspeed, position));
        }
        sockPath = getSockPath(sockPath, windspeed, position);
        //need to redraw
        postInvalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts again what onDetachedFromWindow cancelled.
        valueAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The endless animator would otherwise keep this view and its context alive.
        valueAnimator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < this.sectionPaths.size(); i++) {
            canvas.drawPath(sectionPaths.get(i), i % 2 == 0 ? evenSectionPaint : oddSectionPaint);
        }
        // The outline is drawn after the fills so it lies on top of the stripe edges.
        canvas.drawPath(sockPath, boundaryPaint);
        canvas.drawPath(this.getPolePath(), polePaint);
    }

}
