// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls: one
// legend line, a label beside a colour.
package com.github.mikephil.charting.components;

public class LegendEntry {
    public String label;
    public int formColor;
}
