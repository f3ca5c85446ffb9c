/*
 * A TextView that, after each measure pass, passes the width from the incoming width spec to an
 * optional listener, letting the owner react to the space it was offered.
 */
package nl.talnotec.privateapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MeasurableWidthTextView extends TextView {


    OnMeasureWidthListener onMeasureWidthListener;
    public MeasurableWidthTextView(Context context) {
        super(context);
    }
    public MeasurableWidthTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public MeasurableWidthTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The reported value is the spec size, not getMeasuredWidth, so an AT_MOST 500 spec reports
     * 500 even when the text is narrower. It fires on every pass, and a null listener is skipped.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(onMeasureWidthListener!=null) {
            int width = MeasureSpec.getSize(widthMeasureSpec);

            onMeasureWidthListener.onMeasureWidth(width);
        }

    }

    public void setOnMeasureWidthListener(OnMeasureWidthListener onMeasureWidthListener) {
        this.onMeasureWidthListener = onMeasureWidthListener;
    }

    /**
     * An abstract class, not an interface, so listeners are written as anonymous subclasses.
     */
    public static abstract class OnMeasureWidthListener {
        public abstract void onMeasureWidth(int width);
    }
}
