/*
 * Lays out children like a RelativeLayout but clips everything they draw to the largest circle
 * centred in the view.
 */
package nl.talnotec.privateapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ClippedCircleView extends RelativeLayout {

    private Path mClipPath=new Path();

    public ClippedCircleView(Context context) {
        super(context);
    }

    public ClippedCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClippedCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ClippedCircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Reset on each pass so circles from earlier frames or sizes don't accumulate in the
        // reused path.
        mClipPath.reset();

        float centreX=this.getMeasuredWidth()/2f;
        float centreY=this.getMeasuredHeight()/2f;
        // The smaller half-size keeps the circle inside the view: 200 × 100 px gives centre (100,
        // 50) and radius 50.
        float radius = Math.min(centreX, centreY);
        mClipPath.addCircle(centreX, centreY, radius, Path.Direction.CCW);

        // Clipping before super.dispatchDraw applies only to the children; the view's own
        // background was drawn earlier and is not clipped.
        canvas.clipPath(mClipPath);

        super.dispatchDraw(canvas);
    }
}
