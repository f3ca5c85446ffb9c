/*
 * An ImageView showing the rotor drawable, spun by a linear ObjectAnimator that turns rotation
 * from 0 to 360 and repeats forever. The owner sets its speed with setRotorSpeed and its size with
 * setSize.
 */
package nl.talnotec.privateapp.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatDrawableManager;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.DLog;

public class RotorImageView extends ImageView {

    Context context;
    private ObjectAnimator imageViewObjectAnimator;
    /**
     * Tracks whether the animator was started, so repeated speed updates do not restart the turn
     * from 0.
     */
    private boolean rotating = false;

    public RotorImageView(Context context) {
        super(context);
        init(context);
    }

    public RotorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RotorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        setImageDrawable(AppCompatDrawableManager.get().getDrawable(getContext(), R.drawable.rotor));
        imageViewObjectAnimator = ObjectAnimator.ofFloat(this, "rotation", 0, 360);
        imageViewObjectAnimator.setInterpolator(new LinearInterpolator());
        imageViewObjectAnimator.setRepeatCount(ObjectAnimator.INFINITE);

    }


    /**
     * The duration in ms per full turn is 60000 / rpm, so 10 rpm gives 6000. An rpm of 0 gives
     * Infinity, which casts to Integer.MAX_VALUE, and then cancels the animation. A negative rpm
     * gives a negative duration, which ObjectAnimator.setDuration rejects with
     * IllegalArgumentException.
     */
    public void setRotorSpeed(float rpm) {
        int duration = (int) (60000f / rpm);
        DLog.v("RIV","rotorspeed: "+rpm+ " -> "+ duration);
        imageViewObjectAnimator.setDuration(duration);
        // While the rotor is already rotating, a positive rpm only changes the duration.
        if(rpm>0 && !rotating) {
            imageViewObjectAnimator.start();
            rotating = true;
        }
        else if(rpm==0) {
            imageViewObjectAnimator.cancel();
            rotating = false;
        }
    }

    /**
     * Acts only when the current params are exactly RelativeLayout.LayoutParams, not a subclass,
     * and replaces them. With width 450 the size is 675, the margins are −187 left and −37 right,
     * and −112 top and bottom, so the drawable overflows the view's bounds.
     */
    public void setSize(int width) {
        int size = (int) (1.5f * width);
        if (getLayoutParams().getClass() == RelativeLayout.LayoutParams.class) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.leftMargin = (int) ((-width / 2f) + (width / 12f));
            layoutParams.rightMargin = (int) (-width / 12f);
            layoutParams.bottomMargin = layoutParams.topMargin = (int) (-width / 4f);
            layoutParams.width = size;
            layoutParams.height = size;
            setLayoutParams(layoutParams);
        }
    }
}
