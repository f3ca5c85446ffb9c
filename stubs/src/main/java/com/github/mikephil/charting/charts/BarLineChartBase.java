// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls: a
// chart View holding its data, axes, legend and settings; maps values to pixels over its whole
// area, selects values on tap or drag through its highlighter, and redraws while animating.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.animation.EasingFunction;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.ChartHighlighter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class BarLineChartBase<T extends BarLineScatterCandleBubbleData<? extends IDataSet<? extends Entry>>>
        extends View implements BarLineScatterCandleBubbleDataProvider {

    protected T mData;
    protected XAxis mXAxis = new XAxis();
    protected YAxis mAxisLeft = new YAxis();
    protected YAxis mAxisRight = new YAxis();
    protected Legend mLegend = new Legend();
    protected Description mDescription = new Description();
    protected ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected ChartAnimator mAnimator;
    protected ChartHighlighter mHighlighter;
    protected BarChartRenderer mRenderer;
    protected OnChartValueSelectedListener mSelectionListener;
    protected Highlight mHighlighted;
    protected boolean mHighlightPerTapEnabled = true;
    protected boolean mHighlightPerDragEnabled = true;
    protected boolean mDoubleTapToZoomEnabled = true;
    protected boolean mPinchZoomEnabled = false;

    public BarLineChartBase(Context context) {
        super(context);
        init();
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /** Sets up the animator and the chart's own touch listener; setOnTouchListener(null) removes it. */
    protected void init() {
        mAnimator = new ChartAnimator(animation -> postInvalidate());
        setOnTouchListener((v, event) -> onChartTouch(event));
    }

    /**
     * Tap and drag only select values in this stub; the library's charts also zoom by pinch and
     * double tap, which the zoom flags below only record here.
     */
    private boolean onChartTouch(MotionEvent event) {
        if (mData == null || mHighlighter == null) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP && mHighlightPerTapEnabled
                || action == MotionEvent.ACTION_MOVE && mHighlightPerDragEnabled) {
            highlightValue(mHighlighter.getHighlight(event.getX(), event.getY()), true);
        }
        return true;
    }

    /** Selects the value h points at (none if null or absent) and tells the listener if asked. */
    public void highlightValue(Highlight h, boolean callListener) {
        Entry e = h == null || mData == null ? null : mData.getEntryForHighlight(h);
        mHighlighted = e == null ? null : h;
        if (callListener && mSelectionListener != null) {
            if (mHighlighted == null) mSelectionListener.onNothingSelected();
            else mSelectionListener.onValueSelected(e, mHighlighted);
        }
        invalidate();
    }

    public Highlight[] getHighlighted() {
        return mHighlighted == null ? null : new Highlight[]{mHighlighted};
    }

    public void setData(T data) {
        mData = data;
        mHighlighted = null;
        notifyDataSetChanged();
    }

    @Override
    public T getData() { return mData; }

    public void notifyDataSetChanged() {
        if (mData != null) calcMinMax();
        invalidate();
    }

    /** Gives the axes the data's ranges, for the ends not set by hand. */
    protected void calcMinMax() {
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
    }

    /** Pixel position of a value: x across the x axis range, y up the left axis range. */
    @Override
    public MPPointD getPixelForValues(float x, float y) {
        // Y is always mapped on the left axis here, unlike the library, whose version takes the
        // axis to map on.
        RectF r = mViewPortHandler.getContentRect();
        return new MPPointD(r.left + (x - mXAxis.mAxisMinimum) / (mXAxis.mAxisMaximum - mXAxis.mAxisMinimum) * r.width(),
                r.bottom - (y - mAxisLeft.mAxisMinimum) / (mAxisLeft.mAxisMaximum - mAxisLeft.mAxisMinimum) * r.height());
    }

    /** The value at a pixel position, the inverse of getPixelForValues. */
    @Override
    public MPPointD getValuesByTouchPoint(float x, float y) {
        RectF r = mViewPortHandler.getContentRect();
        return new MPPointD(mXAxis.mAxisMinimum + (x - r.left) / r.width() * (mXAxis.mAxisMaximum - mXAxis.mAxisMinimum),
                mAxisLeft.mAxisMinimum + (r.bottom - y) / r.height() * (mAxisLeft.mAxisMaximum - mAxisLeft.mAxisMinimum));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewPortHandler.setChartDimens(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the data is drawn here; the library also draws the axes, legend and description.
        if (mData != null && mRenderer != null) mRenderer.drawData(canvas);
    }

    public void animateY(int durationMillis) { mAnimator.animateY(durationMillis); }
    public void animateY(int durationMillis, EasingFunction easing) { mAnimator.animateY(durationMillis, easing); }
    public ChartAnimator getAnimator() { return mAnimator; }
    public ViewPortHandler getViewPortHandler() { return mViewPortHandler; }
    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public Legend getLegend() { return mLegend; }
    public void setDescription(Description desc) { mDescription = desc; }
    public Description getDescription() { return mDescription; }
    public void setRenderer(BarChartRenderer renderer) { mRenderer = renderer; }
    public BarChartRenderer getRenderer() { return mRenderer; }
    public void setHighlighter(ChartHighlighter highlighter) { mHighlighter = highlighter; }
    public ChartHighlighter getHighlighter() { return mHighlighter; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { mSelectionListener = l; }
    public void setHighlightPerTapEnabled(boolean enabled) { mHighlightPerTapEnabled = enabled; }
    public boolean isHighlightPerTapEnabled() { return mHighlightPerTapEnabled; }
    public void setHighlightPerDragEnabled(boolean enabled) { mHighlightPerDragEnabled = enabled; }
    public boolean isHighlightPerDragEnabled() { return mHighlightPerDragEnabled; }
    public void setDoubleTapToZoomEnabled(boolean enabled) { mDoubleTapToZoomEnabled = enabled; }
    public boolean isDoubleTapToZoomEnabled() { return mDoubleTapToZoomEnabled; }
    public void setPinchZoom(boolean enabled) { mPinchZoomEnabled = enabled; }
    public boolean isPinchZoomEnabled() { return mPinchZoomEnabled; }
}
