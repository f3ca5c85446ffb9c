// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls: the
// area of the chart view that the bars fill.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    protected final RectF mContentRect = new RectF();

    public void setChartDimens(float width, float height) {
        mContentRect.set(0f, 0f, width, height);
    }

    public RectF getContentRect() { return mContentRect; }
}
