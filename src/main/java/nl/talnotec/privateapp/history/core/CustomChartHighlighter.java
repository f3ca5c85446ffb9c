/*
 * Makes MPAndroidChart bar highlighting choose bars by horizontal touch position alone, and only
 * from data sets that allow highlighting. The chart calls getValsForTouch to turn a touch into
 * chart values, and then getHighlightsAtXValue to collect the matching entries.
 */
package nl.talnotec.privateapp.history.core;

import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.highlight.ChartHighlighter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.MPPointD;

import java.util.List;

import nl.talnotec.privateapp.core.DLog;

public class CustomChartHighlighter extends ChartHighlighter
{
    public CustomChartHighlighter(BarLineScatterCandleBubbleDataProvider chart)
    {
        super(chart);
    }

    /**
     * Passing 0 for y discards the touched height, so a tap anywhere in a bar's column resolves to
     * the same x value.
     */
    @Override
    protected MPPointD getValsForTouch(float x, float y)
    {
        DLog.v("FCBhistdata", "getValsForTouch");
        return super.getValsForTouch(x, 0f);
    }

    /**
     * Reuses the inherited buffer, which is cleared on each touch and returned empty when the
     * chart has no data. For each highlight-enabled set, it adds the entries closest to xVal,
     * tagged with that set's index i.
     */
    @Override
    protected List<Highlight> getHighlightsAtXValue(float xVal, float x, float y) {

        mHighlightBuffer.clear();

        BarLineScatterCandleBubbleData data = getData();

        if(data == null)
            return mHighlightBuffer;

        for(int i = 0, dataSetCount = data.getDataSetCount(); i < dataSetCount; i++) {

            IDataSet dataSet = data.getDataSetByIndex(i);

            DLog.v("FCBhistdata", "Adding dataSet " + i);

            // don't include DataSets that cannot be highlighted
            if (!dataSet.isHighlightEnabled())
                continue;
            // Only sets that passed the highlight check reach here; CLOSEST rounding picks the
            // nearest entry when xVal falls between bars.
            DLog.v("FCBhistdata", "Added dataSet " + i);
            mHighlightBuffer.addAll(buildHighlights(dataSet, i, xVal, DataSet.Rounding.CLOSEST));
        }

        return mHighlightBuffer;
    }
}
