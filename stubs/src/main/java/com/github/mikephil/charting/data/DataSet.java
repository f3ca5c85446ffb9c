// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls: a
// labelled list of entries with its colours and drawing switches.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {

    /** Which entry getEntryForXValue picks when no entry sits at the x asked for. */
    public enum Rounding { UP, DOWN, CLOSEST }

    protected List<T> mValues;
    private String mLabel;
    private List<Integer> mColors = new ArrayList<>();
    private boolean mDrawValues = true;
    private boolean mHighlightEnabled = true;

    public DataSet(List<T> values, String label) {
        mValues = values != null ? values : new ArrayList<T>();
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
    }

    public List<T> getValues() { return mValues; }
    @Override public String getLabel() { return mLabel; }
    @Override public int getEntryCount() { return mValues.size(); }
    @Override public T getEntryForIndex(int index) { return mValues.get(index); }
    @Override public List<Integer> getColors() { return mColors; }
    /** Colours repeat when there are fewer colours than entries. */
    @Override public int getColor(int index) { return mColors.get(index % mColors.size()); }
    @Override public boolean isDrawValuesEnabled() { return mDrawValues; }
    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }
    @Override public boolean isHighlightEnabled() { return mHighlightEnabled; }
    public void setHighlightEnabled(boolean enabled) { mHighlightEnabled = enabled; }

    public void setColor(int color) {
        mColors.clear();
        mColors.add(color);
    }

    public void setColors(int... colors) {
        mColors.clear();
        for (int color : colors) mColors.add(color);
    }

    @Override
    public T getEntryForXValue(float xValue, Rounding rounding) {
        T best = null;
        for (T e : mValues) {
            float d = e.getX() - xValue;
            // Unlike MPAndroidChart, which binary-searches entries it expects sorted by x and
            // falls back to the nearest entry when none lies in the rounding's direction, this
            // scans every entry and then returns null.
            if (rounding == Rounding.UP && d < 0 || rounding == Rounding.DOWN && d > 0) continue;
            if (best == null || Math.abs(d) < Math.abs(best.getX() - xValue)) best = e;
        }
        return best;
    }
}
