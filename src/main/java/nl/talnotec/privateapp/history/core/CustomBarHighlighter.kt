package nl.talnotec.privateapp.history.core

import com.github.mikephil.charting.highlight.BarHighlighter
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider
import com.github.mikephil.charting.utils.MPPointD

class CustomBarHighlighter(chart: BarDataProvider) : BarHighlighter(chart) {

    // The touch height is ignored so a bar is picked by its x position only
    override fun getValsForTouch(x: Float, y: Float): MPPointD {
        // Every touch is converted as if at y = 0, so only x affects the result.
        return super.getValsForTouch(x, 0.0f)
    }
}
