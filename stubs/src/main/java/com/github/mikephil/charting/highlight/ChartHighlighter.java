// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls: finds
// the value a touch at pixel (x, y) selects.
package com.github.mikephil.charting.highlight;

import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.MPPointD;

import java.util.ArrayList;
import java.util.List;

public class ChartHighlighter<T extends BarLineScatterCandleBubbleDataProvider> {

    protected T mChart;
    /** Reused by getHighlightsAtXValue on every call. */
    protected List<Highlight> mHighlightBuffer = new ArrayList<>();

    public ChartHighlighter(T chart) {
        mChart = chart;
    }

    /** The highlight for a touch at pixel (x, y), or null when nothing can be selected there. */
    public Highlight getHighlight(float x, float y) {
        MPPointD pos = getValsForTouch(x, y);
        return getHighlightForX((float) pos.x, x, y);
    }

    /** Converts a touch in pixels to chart values. */
    protected MPPointD getValsForTouch(float x, float y) {
        return mChart.getValuesByTouchPoint(x, y);
    }

    /** Of the highlights at xVal, the one nearest to it (the first on a tie). */
    protected Highlight getHighlightForX(float xVal, float x, float y) {
        Highlight closest = null;
        for (Highlight h : getHighlightsAtXValue(xVal, x, y)) {
            if (closest == null || Math.abs(h.getX() - xVal) < Math.abs(closest.getX() - xVal)) closest = h;
        }
        return closest;
    }

    protected List<Highlight> getHighlightsAtXValue(float xVal, float x, float y) {
        mHighlightBuffer.clear();
        BarLineScatterCandleBubbleData data = getData();
        if (data == null) return mHighlightBuffer;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IDataSet dataSet = data.getDataSetByIndex(i);
            if (dataSet.isHighlightEnabled()) {
                mHighlightBuffer.addAll(buildHighlights(dataSet, i, xVal, DataSet.Rounding.CLOSEST));
            }
        }
        return mHighlightBuffer;
    }

    /** One highlight per entry of the set at the x nearest to xVal in the rounding's direction. */
    protected List<Highlight> buildHighlights(IDataSet set, int dataSetIndex, float xVal, DataSet.Rounding rounding) {
        List<Highlight> result = new ArrayList<>();
        Entry closest = set.getEntryForXValue(xVal, rounding);
        if (closest == null) return result;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (e.getX() == closest.getX()) result.add(new Highlight(e.getX(), e.getY(), dataSetIndex));
        }
        return result;
    }

    protected BarLineScatterCandleBubbleData getData() {
        return mChart.getData();
    }
}
