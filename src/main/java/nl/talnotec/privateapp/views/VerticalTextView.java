/*
 * Rotates the text 270 degrees, then swaps width and height in new LinearLayout params and shifts
 * the view by half the difference, so the rotated content stays in the same place.
 */
package nl.talnotec.privateapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VerticalTextView extends TextView {

    public VerticalTextView(Context  context) {
        super(context);
        init();
    }

    public VerticalTextView(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    public VerticalTextView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init(){
        int width = this.getWidth();
        int height = this.getHeight();
        this.setRotation(270);
        // With width 200 and height 50, the shifts are 75 and -75; integer division drops odd
        // halves.
        this.setTranslationX((width - height) / 2);
        this.setTranslationY((height - width) / 2);
        this.setLayoutParams(new LinearLayout.LayoutParams(height, width));
        this.requestLayout();
        this.invalidate();
    }

}
