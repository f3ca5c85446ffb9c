/*
 * Draws an animated wave inside a circle. On each size change a wide bitmap is filled with a
 * sine-shaped band of vertical lines whose alpha rises from left to right, and the bitmap is
 * wrapped in a horizontally repeating shader. An endless ObjectAnimator, started from every
 * constructor, drives shiftRatio from 0 to 1 every two seconds through the reflective setter. Each
 * change invalidates the view, and onDraw slides the shader by that fraction of the view width
 * before filling the circle. Nothing is drawn until onSizeChanged has built the paint.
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

public class AnimatedWaveView extends View {

    /**
     * Fraction from 0 to 1 of the view width that the shader is shifted by; only the animator
     * writes it, through setShiftRatio.
     */
    private float shiftRatio = 0f;
    private Matrix matrix;
    private BitmapShader bitmapShader;
    private Paint paint;
    private static int N_WAVES = 24;
    /**
     * Amplitude and mid level of the wave as fractions of the view height; calculateWaveHeight
     * multiplies by the height to get pixels.
     */
    private float waveHeight = DEFAULT_WAVE_HEIGHT;
    private float waterLevel = DEFAULT_WATER_LEVEL;
    private static float DEFAULT_WAVE_HEIGHT = 0.1f; //0..1
    private static float DEFAULT_WATER_LEVEL = 0.5f; //0..1
    private static float SHOW_WAVES = 1f; // 0..1
    private static float DEFAULT_AMPLITUDE = 0.1f;
    /**
     * Shared between createWave, which installs it on the shader, and onDraw, which rewrites its
     * translation on every frame.
     */
    private Matrix shaderMatrix;
    private ObjectAnimator animator;
    private static int MAX_WAVE_LENGTH = 4;

    public AnimatedWaveView(Context context) {
        super(context);
        init();
    }

    public AnimatedWaveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnimatedWaveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AnimatedWaveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void init() {
        matrix = new Matrix();

        this.startAnimation();
    }

    public void startAnimation() {
        DLog.v("AWV", "startAnimation");
        // The property name must match the public setShiftRatio, which ObjectAnimator finds by
        // reflection; renaming either side stops the wave from moving.
        animator = ObjectAnimator.ofFloat(this, "shiftRatio", 0f, 1f);
        animator.setRepeatCount(Animation.INFINITE);
        animator.setDuration(2000);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts again what onDetachedFromWindow cancelled.
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The endless animator would otherwise go on redrawing a view that is no longer shown.
        animator.cancel();
    }

    /**
     * Skipping equal values avoids a redraw when the animator sets the same fraction twice.
     */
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

        this.createWave();
        // Rebuilding on each size change keeps the bitmap matched to the new size, since it is
        // sized from both width and height.
        this.paint = this.createWave();
    }

    public Paint createWave() {
        Bitmap bitmap = Bitmap.createBitmap(
                this.getWidth() * N_WAVES, this.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint wavePaint = new Paint();

        wavePaint.setStrokeWidth(2);
        wavePaint.setAntiAlias(true);
        int color = ContextCompat.getColor(this.getContext(), R.color.waveDark);
        wavePaint.setColor(color);
        // Line i runs from the wave's y at column i down to one pixel past the bottom, so the area
        // under the curve is filled; alpha ramps from 0 at column 0 to (int)(255*N/(N+1)), i.e.
        // 254, at the last column.
        int N = this.getWidth() * N_WAVES;
        float x = 0;
        for (int i=0; i < N+1; i++) {
            x = i;
            float y = this.calculateWaveHeight(i) * this.getHeight();
            wavePaint.setAlpha((int)(255*x/(N+1)));
            canvas.drawLine(x, y, x, this.getHeight()+1, wavePaint);
        }

        this.shaderMatrix = new Matrix();
        // REPEAT tiles the bitmap sideways so a shifted shader never shows a gap; CLAMP repeats
        // the edge rows vertically wherever the circle reaches beyond the bitmap height.
        this.bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        this.bitmapShader.setLocalMatrix(this.shaderMatrix);
        wavePaint.setShader(this.bitmapShader);

        return wavePaint;
    }

    public float calculateWaveHeight(int x) {
        // TODO: 2 sinus functies met verschillende frequentie?
        float PI = 3.1415926535f;

        // Multiplication binds after the division, so this is (2π / width) · N_WAVES radians per
        // pixel; a width of 100 gives about 1.51, one period every 4.17 columns.
        float frequency = 2*PI / this.getWidth() * N_WAVES;
        // wavelength = 2*PI/k
        // f = v/wavelength
        float h = (float)(this.waterLevel + this.waveHeight * Math.sin(frequency * x));
        h = h + 0;
        return h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.paint != null) {
            // The radius depends only on the width, so the circle fits inside the view only when
            // the view is at least as tall as it is wide.
            float radius = this.getWidth() / 2f;
            // Translating by shiftRatio · width slides the pattern right by up to one view width
            // per cycle, then jumps back by that width when the animator wraps to 0.
            this.shaderMatrix.setTranslate(this.shiftRatio * this.getWidth(), 0f);
            this.bitmapShader.setLocalMatrix(this.shaderMatrix);
            canvas.drawCircle(this.getWidth() / 2f, this.getHeight() / 2f, radius, this.paint);
        }
    }
}
