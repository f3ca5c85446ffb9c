/*
 * Draws two layered sine waves filling the view from their crest to the bottom: a light one behind
 * and a dark one in front, both moving with wall-clock time. onSizeChanged creates the two solid
 * paints, and onDraw recomputes every column on each frame; nothing is drawn before the first size
 * change. The constructors start no animation. Frames follow only after startAnimation, whose
 * endless animator repeatedly sets shiftRatio and so invalidates the view, while the wave phase
 * itself comes from the time elapsed since construction.
 */
package nl.talnotec.privateapp.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.DLog;

public class AnimatedWaveView2 extends View {

    private float shiftRatio = 0f;
    private Matrix matrix;
    private BitmapShader bitmapShader;
    private Paint paint;
    private static float N_WAVES = 1.5f;
    private float waveHeight = DEFAULT_WAVE_HEIGHT;
    private float waterLevel = DEFAULT_WATER_LEVEL;
    private static float DEFAULT_WAVE_HEIGHT = 0.02f; //0..1
    private static float DEFAULT_WATER_LEVEL = 0.7f; //0..1
    private static float SHOW_WAVES = 1f; // 0..1
    private static float DEFAULT_AMPLITUDE = 0.1f;
    private Matrix shaderMatrix;
    /**
     * Stays null until startAnimation runs, hence the null checks in the attach and detach
     * callbacks.
     */
    private ObjectAnimator animator;
    private Paint lightPaint;
    /**
     * Construction time in milliseconds; onDraw measures the wave phase from it.
     */
    private long time = System.currentTimeMillis();

    public AnimatedWaveView2(Context context) {
        super(context);
        init();
    }

    public AnimatedWaveView2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnimatedWaveView2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AnimatedWaveView2(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void init() {
        matrix = new Matrix();

        this.isInEditMode();
    }

    public void startAnimation() {
        DLog.v("AWV", "startAnimation");
        // shiftRatio is never read in onDraw; the animator serves only to call setShiftRatio,
        // whose invalidate triggers the next frame.
        animator = ObjectAnimator.ofFloat(this, "shiftRatio", 0f, 1f);
        animator.setRepeatCount(Animation.INFINITE);
        animator.setDuration(12000);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts again what onDetachedFromWindow cancelled.
        if (animator != null)
            animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The endless animator would otherwise go on redrawing a view that is no longer shown.
        if (animator != null)
            animator.cancel();
    }

    public void setShiftRatio(float shiftRatio) {
        if (this.shiftRatio != shiftRatio) {
            this.shiftRatio = shiftRatio;
            invalidate();
        }
    }
    public void setWaveHeight(float h) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Both paints are solid colours with no shader; onDraw checks paint for null, so drawing
        // starts after the first layout.
        this.paint = new Paint();
        int color = ContextCompat.getColor(this.getContext(), R.color.waveDark);
        this.paint.setColor(color);
        this.lightPaint = new Paint();
        color = ContextCompat.getColor(this.getContext(), R.color.waveLight);
        this.lightPaint.setColor(color);
    }

    public Paint createWave() {
        Bitmap bitmap = Bitmap.createBitmap(
                (int)(this.getWidth() * N_WAVES), this.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint wavePaint = new Paint();

        wavePaint.setStrokeWidth(2);
        wavePaint.setAntiAlias(true);
        int color = ContextCompat.getColor(this.getContext(), R.color.waveDark);
        wavePaint.setColor(color);
        this.shaderMatrix = new Matrix();
        this.bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        this.bitmapShader.setLocalMatrix(this.shaderMatrix);
        wavePaint.setShader(this.bitmapShader);

        return wavePaint;
    }

    /**
     * Returns the y of wave d at column x as a fraction of the view height.
     */
    public float calculateWaveHeight(int x, long time, int d) {
        // TODO: 2 sinus functies met verschillende frequentie?
        float PI = 3.1415926535f;

        // d picks the wave: d = 1 gives 2.5 periods across the view width and d = 2 gives 3.5.
        float waveNumberX = N_WAVES+d; // waveNumberX/period = frequency x
        // d / 2 is integer division, so the divisor is 0.5 for d = 1 and 1.5 for d = 2; with
        // amplitude 0.02 the dark wave swings ±0.04 and the light one about ±0.0133 around 0.7.
        // The d*500 term offsets their phases so the crests don't line up.
        float frequency = (waveNumberX * 2*PI / this.getWidth());
        // wavelength = 2*PI/k
        // f = v/wavelength
        return this.waterLevel + (float)(this.waveHeight * Math.sin(frequency * x - time*0.01f + d*500)) /(0.5f+(d/2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.paint != null) {
            int N = canvas.getWidth();
            int H = canvas.getHeight();

            // t is construction time minus now, i.e. minus the elapsed milliseconds, so the
            // −t·0.01 term advances the phase by 10 radians per second; after 3 s it has moved by
            // 30.
            long t = time - System.currentTimeMillis();
            // Each column draws the light wave first and the dark one over it, so the dark wave
            // stays in front where they overlap.
            for (int i=0; i < N+1; i++) {
                float h2 = this.calculateWaveHeight(i, t, 2) * this.getHeight();
                // Lines run to H+1 so the bottom row is covered as well.
                canvas.drawLine(i, h2, i, H+1, this.lightPaint);
                float h1 = this.calculateWaveHeight(i, t,1) * this.getHeight();
                canvas.drawLine(i, h1, i, H+1, this.paint);
            }
        }
    }
}
