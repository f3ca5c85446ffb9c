/*
 * Displays the tower drawable stretched to fill its bounds and, given a reference width, turns
 * itself into a narrow full-height column whose size and margins are fractions of that width.
 * setSize rewrites the layout only when the current layout params are exactly
 * RelativeLayout.LayoutParams, so it has to run after the view has such params.
 */
package nl.talnotec.privateapp.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.appcompat.widget.AppCompatImageView;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.DLog;

public class TowerImageView extends AppCompatImageView {

    Context context;
    private ObjectAnimator imageViewObjectAnimator;

    public TowerImageView(Context context) {
        super(context);
        init(context);
    }

    public TowerImageView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    public TowerImageView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context){
        this.context = context;
        setImageDrawable(AppCompatDrawableManager.get().getDrawable(getContext(), R.drawable.tower));
        setScaleType(ScaleType.FIT_XY);
    }

    public void setSize(int width) {
        // The tower is one twelfth of the reference width; for example, width 1200 gives
        // towerWidth 100.
        int towerWidth = (int) (width / 12f);

        // The exact class check skips subclasses of RelativeLayout.LayoutParams, and
        // getLayoutParams must already be non-null here.
        if (this.getLayoutParams().getClass() == RelativeLayout.LayoutParams.class){
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(towerWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
            // With width 1200: 400 - 50 * 1.9 = 305 pixels from the left.
            layoutParams.leftMargin = (int) (width / 3f - (towerWidth / 2f * 1.9f));
            // With width 1200 the tower starts 570 pixels down.
            layoutParams.topMargin = (int) (width / 2f * 0.95f);
            layoutParams.width = towerWidth;
            // These two values feed only the log line; with width 1200 they are 800 and 171,
            // logging 58.
            int topShaftAndRotor = width / 2 + width / 6;
            int topShaftBase = width / 7;
            DLog.v("ViewSize", "tower: " + width + " -> width: " + (width - topShaftAndRotor - topShaftBase - topShaftBase));
            this.setLayoutParams(layoutParams);
        }
    }

}
