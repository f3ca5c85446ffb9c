// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls: the
// chart's legend with the entries given to setCustom.
package com.github.mikephil.charting.components;

import java.util.List;

public class Legend extends ComponentBase {

    private LegendEntry[] mEntries = new LegendEntry[0];

    public void setCustom(List<LegendEntry> entries) {
        mEntries = entries.toArray(new LegendEntry[0]);
    }

    public LegendEntry[] getEntries() { return mEntries; }
}
