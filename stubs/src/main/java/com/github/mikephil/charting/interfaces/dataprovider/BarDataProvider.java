// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls: a bar
// chart as its highlighter and renderer see it.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.BarData;

public interface BarDataProvider extends BarLineScatterCandleBubbleDataProvider {
    BarData getBarData();
}
