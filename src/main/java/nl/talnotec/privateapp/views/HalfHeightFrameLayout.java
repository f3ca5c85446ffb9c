/*
 * Frame layout whose height is always half the size in its width spec, and which reports each size
 * change to one optional listener.
 */
package nl.talnotec.privateapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class HalfHeightFrameLayout extends FrameLayout {
    onSizeChangedListener listener;

    public HalfHeightFrameLayout(Context context) {
        super(context);
    }

    public HalfHeightFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HalfHeightFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // The parent's height spec is ignored: width 800 gives exactly 400, and an odd width of
        // 801 truncates to 400.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec((int) (width *.5), View.MeasureSpec.EXACTLY));
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener!=null) listener.onSizeChanged(w,h);
    }

    /**
     * Holds a single listener; a new call replaces the previous one, and null stops the callbacks.
     */
    public void setOnSizeChangedListener(onSizeChangedListener listener) {
        this.listener = listener;
    }
    public interface onSizeChangedListener {
        void onSizeChanged(int w, int h);
    }
}
