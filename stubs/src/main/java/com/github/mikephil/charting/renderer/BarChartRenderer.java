// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls: draws
// a bar chart's bars as plain rectangles, data set by data set, grown to the animation's phase.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChartRenderer {

    protected BarDataProvider mChart;
    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler;
    protected Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mChart = chart;
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
    }

    /**
     * Unlike MPAndroidChart, which skips bars outside the view port, also applies the animation's
     * phase X and draws bar borders and shadows, this draws each entry of each set as one filled
     * rectangle.
     */
    public void drawData(Canvas c) {
        BarData data = mChart.getBarData();
        float half = data.getBarWidth() / 2f;
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                MPPointD top = mChart.getPixelForValues(e.getX() - half, e.getY() * mAnimator.getPhaseY());
                MPPointD base = mChart.getPixelForValues(e.getX() + half, 0f);
                RectF bar = new RectF((float) top.x, (float) top.y, (float) base.x, (float) base.y);
                bar.sort();
                mRenderPaint.setColor(set.getColor(i));
                c.drawRect(bar, mRenderPaint);
            }
        }
    }
}
