// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls: a
// point, in pixels or in chart values.
package com.github.mikephil.charting.utils;

public class MPPointD {

    public double x;
    public double y;

    public MPPointD(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "MPPointD, x: " + x + ", y: " + y;
    }
}
