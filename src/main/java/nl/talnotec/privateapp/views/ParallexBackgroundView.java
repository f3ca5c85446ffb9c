/*
 * A plain view measured 40% wider than its parent offers, so shift can slide it sideways through
 * negative and positive margins inside a FrameLayout for a parallax effect.
 */
package nl.talnotec.privateapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ParallexBackgroundView extends View {

    private int extraWidth;

    public ParallexBackgroundView(Context context) {
        super(context);
    }

    public ParallexBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallexBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The parent must be a FrameLayout, or the cast throws. With w = 1000, extraWidth is 400, and
     * a value of 1 sets margins of −200 left and +200 right. extraWidth is 0 before the first
     * measure, so earlier calls set zero margins.
     */
    public void shift(float value) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        layoutParams.leftMargin = -(int) ((extraWidth / 2) * value);
        layoutParams.rightMargin = (int) ((extraWidth / 2) * value);
        setLayoutParams(layoutParams);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int w = MeasureSpec.getSize(widthMeasureSpec);

        // Stored here so that shift can use the width from the latest measure.
        this.extraWidth = (int) (w * 0.4f);
        super.onMeasure(MeasureSpec.makeMeasureSpec(w + extraWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
    }
}
