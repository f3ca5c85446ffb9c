/*
 * Shows the farm's power on an arc gauge and in MW text, and drives the rotor animation. It is
 * sized as a square at 45% of the parent's width: onMeasure computes that width and calls
 * notifySizeChange to scale the rotor, tower, text and labels. setData reads power and rpm from a
 * Firebase snapshot.
 */
package nl.talnotec.privateapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.firebase.database.DataSnapshot;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.UnitUtility;

public class PowerView extends FrameLayout {

    private ViewHolder viewHolder;

    public PowerView(@NonNull Context context) {
        super(context);
        init();
    }

    public PowerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PowerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PowerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void init() {
        inflate(getContext(), R.layout.view_power, this);
        viewHolder = new ViewHolder();
    }

    /**
     * Example with w = 450: text size 15, a power-text left margin of 187, label side margins of
     * 81 and label bottom margins of 64.
     */
    public void notifySizeChange(int w) {
        viewHolder.rotorImageView.setSize(w);
        viewHolder.towerImageView.setSize(w);
        // setTextSize with a single argument uses sp units.
        viewHolder.power.setTextSize(w / 30f);
        ((RelativeLayout.LayoutParams) viewHolder.power.getLayoutParams()).leftMargin = (int) ((w / 12f) * 5);
        ((RelativeLayout.LayoutParams) viewHolder.mw600.getLayoutParams()).rightMargin = ((RelativeLayout.LayoutParams) viewHolder.mw0.getLayoutParams()).leftMargin = (int) ((w / 5f) * 0.9f);
        ((RelativeLayout.LayoutParams) viewHolder.mw600.getLayoutParams()).bottomMargin = ((RelativeLayout.LayoutParams) viewHolder.mw0.getLayoutParams()).bottomMargin = (int) (w / 7f);


    }


    public void setData(DataSnapshot snapshot) {

        if(snapshot.hasChild("power")) {
            // The stored value is divided by 1000 and rounded to whole MW, so 123456 becomes 123.
            int power  = Math.round(snapshot.child("power").getValue(Long.class)/1000f);

            viewHolder.arcProgress.setProgress(power);
            viewHolder.power.setText(UnitUtility.getPrettyValueWithUnit(power+"","MW"));

            // Without an rpm child, the rotor speed is estimated as power / 30, so 300 gives 10
            // rpm. When an rpm child is present, the block below sets the speed instead.
            if(!snapshot.hasChild("rpm")) {
                float calculatedRpm = power / 30f;

                viewHolder.rotorImageView.setRotorSpeed(calculatedRpm);
            }
        }
        if(snapshot.hasChild("rpm")) {
            float rpm = snapshot.child("rpm").getValue(Float.class);
            viewHolder.rotorImageView.setRotorSpeed(rpm);
        }
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (!isInEditMode()) {

            // Uses the parent's current width, which is 0 before the parent's first layout; the
            // parent must be a ViewGroup. In edit mode the incoming specs are passed through
            // unchanged.
            int w = (int) (((ViewGroup) getParent()).getWidth() * 0.45f);

            widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            notifySizeChange(w);

        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    class ViewHolder {

        TowerImageView towerImageView = findViewById(R.id.tower);
        RotorImageView rotorImageView = findViewById(R.id.rotor);
        ArcProgress arcProgress = findViewById(R.id.powerProgress);

        TextView power = findViewById(R.id.powerText);
        TextView mw0 = findViewById(R.id.mw0);
        TextView mw600 = findViewById(R.id.mw600);


    }
}
