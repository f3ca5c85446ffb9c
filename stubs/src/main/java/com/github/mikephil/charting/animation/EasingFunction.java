// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls: the
// easing an animation runs through, evaluated from 0 to 1.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public interface EasingFunction extends TimeInterpolator {
    @Override
    float getInterpolation(float input);
}
