// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls: what
// a chart reads from a bar data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet<BarEntry> {
    float getBarBorderWidth();
}
