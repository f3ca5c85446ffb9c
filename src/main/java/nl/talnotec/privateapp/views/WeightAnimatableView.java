/*
 * Exposes the LinearLayout weight in the view's layout params as a float getter and setter pair,
 * so the view's share of its parent's space can change at run time.
 */
package nl.talnotec.privateapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class WeightAnimatableView extends View {

	public WeightAnimatableView(Context context) {
		super(context);
	}

	public WeightAnimatableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WeightAnimatableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setWeight(float weight) {
		// The cast needs a LinearLayout parent, and the params are set back so that the new weight
		// causes a relayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.getLayoutParams();
		params.weight = weight;
		this.setLayoutParams(params);
	}

	public float getWeight() {
		return ((LinearLayout.LayoutParams) this.getLayoutParams()).weight;
	}
}
