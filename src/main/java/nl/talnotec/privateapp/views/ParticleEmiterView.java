/*
 * A FrameLayout that assigns itself the particleEmiter id and match-parent params aligned to the
 * top, with margins of −100dp on every side, so it extends 100dp beyond its parent on each edge.
 */
package nl.talnotec.privateapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.UnitUtility;

public class ParticleEmiterView extends FrameLayout {


    public ParticleEmiterView(@NonNull Context context) {
        super(context);
        init();
    }

    public ParticleEmiterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public ParticleEmiterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs after the super constructor has read any android:id from the XML attributes, so setId
     * here replaces that id.
     */
    public void init() {
        setId(R.id.particleEmiter);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        layoutParams.gravity = Gravity.TOP;
        layoutParams.topMargin = UnitUtility.toPx(-100);
        layoutParams.rightMargin = UnitUtility.toPx(-100);
        layoutParams.bottomMargin = UnitUtility.toPx(-100);
        layoutParams.leftMargin = UnitUtility.toPx(-100);

        setLayoutParams(layoutParams);


    }
}
