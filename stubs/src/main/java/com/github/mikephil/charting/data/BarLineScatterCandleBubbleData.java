// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls: the
// data sets a chart shows, in drawing order, and their value ranges.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class BarLineScatterCandleBubbleData<T extends IDataSet<? extends Entry>> {

    protected List<T> mDataSets;

    public BarLineScatterCandleBubbleData(List<T> dataSets) {
        mDataSets = dataSets != null ? dataSets : new ArrayList<T>();
    }

    public List<T> getDataSets() { return mDataSets; }
    public int getDataSetCount() { return mDataSets.size(); }
    public T getDataSetByIndex(int index) { return mDataSets.get(index); }
    public float getXMin() { return extreme(true, false); }
    public float getXMax() { return extreme(true, true); }
    public float getYMin() { return extreme(false, false); }
    public float getYMax() { return extreme(false, true); }

    /** The entry a highlight points at, or null if its data set has none at that x. */
    public Entry getEntryForHighlight(Highlight h) {
        if (h.getDataSetIndex() < 0 || h.getDataSetIndex() >= mDataSets.size()) return null;
        Entry e = mDataSets.get(h.getDataSetIndex()).getEntryForXValue(h.getX(), DataSet.Rounding.CLOSEST);
        return e != null && e.getX() == h.getX() ? e : null;
    }

    /** Smallest or largest x or y over all entries; 0 when there are none. */
    private float extreme(boolean x, boolean max) {
        Float result = null;
        for (T set : mDataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                float v = x ? set.getEntryForIndex(i).getX() : set.getEntryForIndex(i).getY();
                if (result == null || (max ? v > result : v < result)) result = v;
            }
        }
        return result == null ? 0f : result;
    }
}
