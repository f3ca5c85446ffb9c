/*
 * Measures itself so its height always follows the width it is offered, giving a fixed widescreen
 * shape no matter what height the parent allows.
 */
package nl.talnotec.privateapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class WebCamImageView extends ImageView {

    public WebCamImageView(Context context) {
        super(context);
    }

    public WebCamImageView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public WebCamImageView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The width is forced to EXACTLY whatever the incoming mode, so a width of 640 always
        // gives a 640 by 360 view.
        int widthSpec = MeasureSpec.makeMeasureSpec(originalWidth, MeasureSpec.EXACTLY);
        // Height follows the width at a 1280x720 aspect ratio
        int heightSpec = MeasureSpec.makeMeasureSpec((int) (originalWidth * 720.0f / 1280.0f), MeasureSpec.EXACTLY);

        super.onMeasure(widthSpec, heightSpec);
    }
}
