// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls: a
// chart as its highlighters and renderers see it, its data and its value-to-pixel mapping.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.utils.MPPointD;

public interface BarLineScatterCandleBubbleDataProvider {
    BarLineScatterCandleBubbleData getData();
    MPPointD getPixelForValues(float x, float y);
    MPPointD getValuesByTouchPoint(float x, float y);
}
