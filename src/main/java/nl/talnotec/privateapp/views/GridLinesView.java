/*
 * Overlays three horizontal and three vertical lines. init adds them as full-span children, and
 * setSize later moves each one by its margin to the middle of one third. setSize takes one size
 * for both axes, so the lines form a square grid of that side. In the layout editor neither step
 * does anything.
 */
package nl.talnotec.privateapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.UnitUtility;

public class GridLinesView extends FrameLayout {

    // region Fields

    protected static final int N = 3;
    /**
     * Index i in both lists is the same band, and setSize reads both lists by index.
     */
    private ArrayList<View> horizontalViews = new ArrayList<>();
    private ArrayList<View> verticalViews = new ArrayList<>();
    private Context context;
    // endregion

    // region Constructors

    public GridLinesView(Context context) {
        super(context);

        init(context);
    }

    public GridLinesView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public GridLinesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    public void init(Context context) {
        this.context = context;

        // In the layout editor no children are made, so both lists stay empty; setSize checks the
        // same flag before indexing them.
        if (!this.isInEditMode()) {
            for (int i = 0; i < N; i++) {

                View rowView = new View(context);
                rowView.setBackgroundColor(ContextCompat.getColor(context, R.color.grid_lines));

                LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, UnitUtility.toPx(1));

                rowView.setLayoutParams(rowParams);

                View columnView = new View(context);
                columnView.setBackgroundColor(ContextCompat.getColor(context, R.color.grid_lines));

                LayoutParams columnParams = new LayoutParams(UnitUtility.toPx(1),LayoutParams.MATCH_PARENT);
                columnView.setLayoutParams(columnParams);

                addView(rowView);
                addView(columnView);

                horizontalViews.add(rowView);
                verticalViews.add(columnView);
            }
        }
    }

    public void setSize(int size) {
        if (!this.isInEditMode()) {
            for (int i = 0; i < N; i++) {
                // each line sits in the middle of one of N equal bands
                int x = (int) ((i * 33.333332F + 16.666666F) / 100F * size);

                LayoutParams parameters = (LayoutParams) verticalViews.get(i).getLayoutParams();
                // The same offset is a column's left margin and a row's top margin, since
                // FrameLayout places children without gravity at its top-left.
                parameters.leftMargin = x;

                // Setting the params again makes the changed margin take effect on the next
                // layout.
                verticalViews.get(i).setLayoutParams(parameters);

                parameters = (LayoutParams) horizontalViews.get(i).getLayoutParams();
                parameters.topMargin = x;

                horizontalViews.get(i).setLayoutParams(parameters);
            }
        }
    }
    // endregion
}
