/*
 * Shows a small rotor icon whose tint, transparency and endless spin follow a status code, placed
 * inside a FrameLayout by coordinates scaled to a rotor size. setCoordinates must come before
 * setSize, because setSize reads x and y to compute the margins. setStatus both picks the look and
 * starts or cancels the shared animator, and it also records whether any turbine is not OK, which
 * decides whether a click opens the status dialog.
 */
package nl.talnotec.privateapp.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.core.content.ContextCompat;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.AlertDialogContentBuilder;

public class TurbineView extends ImageView implements View.OnClickListener {

    private Context context;
    private ObjectAnimator imageViewObjectAnimator;
    public final static int STATUS_OK = 0;
    public final static int STATUS_MAXIMUM_POWER = 1;
    public final static int STATUS_CLIMATOLOGICAL = 2;
    public final static int STATUS_FAILURE = 3;
    private Drawable drawable;

    float x;
    float y;
    int status = STATUS_OK;
    /**
     * Set only through setStatus; while it stays false, clicks do nothing.
     */
    boolean anyTurbineNotOK = false;

    public TurbineView(Context context) {
        super(context);
        init(context);
    }

    public TurbineView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    public TurbineView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context){
        this.context = context;
        // mutate gives this view its own drawable state, so the tint applied here does not change
        // other uses of the same resource.
        drawable = AppCompatDrawableManager.get().getDrawable(getContext(), R.drawable.rotor_small).mutate();
        drawable.setColorFilter(ContextCompat.getColor(context, R.color.turbine_default), PorterDuff.Mode.MULTIPLY);
        setImageDrawable(drawable);
        setOnClickListener(this);

        // One full turn every 20 seconds at constant speed, repeating forever; it is built here
        // but only started by setStatus.
        imageViewObjectAnimator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
        imageViewObjectAnimator.setDuration(20000);
        imageViewObjectAnimator.setInterpolator(new LinearInterpolator());
        imageViewObjectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    }

    public void setCoordinates(float x, float y){
        this.x = x;
        this.y = y;
    }

    /**
     * Alpha is reset to full first, so only the cases that lower it show a faded rotor; a status
     * outside the four constants keeps the previous tint and animation.
     */
    public void setStatus(int status, boolean anyTurbineNotOK) {
        this.status = status;
        this.anyTurbineNotOK = anyTurbineNotOK;
        setImageAlpha(255);
        switch (status){
            case STATUS_OK:
                drawable.clearColorFilter();
                imageViewObjectAnimator.start();
                break;
            case STATUS_MAXIMUM_POWER:
                drawable.setColorFilter(ContextCompat.getColor(context, R.color.turbine_maximum_power), PorterDuff.Mode.MULTIPLY);
                imageViewObjectAnimator.start();
                break;
            case STATUS_CLIMATOLOGICAL:
                drawable.clearColorFilter();
                setImageAlpha(100);
                imageViewObjectAnimator.start();
                break;
            case STATUS_FAILURE:
                setImageAlpha(100);
                setImageAlpha(255);
                drawable.setColorFilter(ContextCompat.getColor(context, R.color.turbine_failure), PorterDuff.Mode.MULTIPLY);
                // Cancelling leaves the rotation wherever the animation was, so it is put back to
                // 0 to show the stopped rotor upright.
                setRotation(0);
                imageViewObjectAnimator.cancel();
        }
    }

    public void stopRotating() {

        imageViewObjectAnimator.cancel();
    }

    public void setSize(int rotorSize) {
        // Same as the three-argument form with no extra offsets.
        setSize(rotorSize, 0, 0);
    }

    public void setSize(int rotorSize, int adjustTop, int adjustLeft) {
        // The view is square, one thirtieth of rotorSize; for example, rotorSize 900, x 0.5 and y
        // 0.2 give a 30 by 30 view at left 450 and top 180, plus the adjustments.
        int width = rotorSize / 30;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, width);
        layoutParams.leftMargin = (int) (x * rotorSize) + adjustLeft;
        layoutParams.topMargin = (int) (y * rotorSize) + adjustTop;
        this.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View view) {
        if (anyTurbineNotOK == true){
            // The dialog is built with a fixed key and title, and only when the last setStatus
            // call reported a turbine that is not OK.
            new AlertDialogContentBuilder(getContext(), "turbine-status", "Turbine status").withDefaultAnalytics();
        }
    }
}
