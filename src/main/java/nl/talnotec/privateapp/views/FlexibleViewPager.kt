/*
 * ViewPager that takes the height of its tallest page instead of the height it is given. Each
 * measure pass measures every child with unbounded height. The pager keeps the largest height it
 * has ever measured, so it grows but never shrinks.
 */
package nl.talnotec.privateapp.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

class FlexibleViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs){

    init {
        // Keeps up to five pages on each side attached, so their heights count in onMeasure.
        offscreenPageLimit = 5
    }
    private var maxHeight = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var resultHeightMeasureSpec = heightMeasureSpec
        var maxChildHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            val childHeight = child.measuredHeight
            if (childHeight > maxChildHeight) {
                maxChildHeight = childHeight
            }
        }
        // With no children, or only zero-height ones, the incoming spec is passed on unchanged.
        if (maxChildHeight != 0) {
            if (maxHeight > maxChildHeight) {
                maxChildHeight = maxHeight
            }
            maxHeight = maxChildHeight
            resultHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMeasureSpec, resultHeightMeasureSpec)
    }
}
