// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls: what
// a chart reads from a data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface IDataSet<T extends Entry> {
    String getLabel();
    int getEntryCount();
    T getEntryForIndex(int index);
    T getEntryForXValue(float xValue, DataSet.Rounding rounding);
    List<Integer> getColors();
    int getColor(int index);
    boolean isDrawValuesEnabled();
    boolean isHighlightEnabled();
}
