/*
 * Extends the base graph card with production, wind and availability type buttons, day and total
 * period buttons, and back and forward arrows that step through time. onClick ignores a tap while
 * GeminiGraphDelegate reports a block. Otherwise it sets the block and calls setActiveType,
 * setActivePeriod or buildGraph. timeDelta counts how many periods back from the present the chart
 * shows, and setTimeDelta keeps it at zero or below. buildGraph marks the active buttons and, for
 * wind and availability, disables day and total and moves off them before the base builds.
 */
package nl.talnotec.privateapp.history.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.DLog;
import nl.talnotec.privateapp.firebase.FBLog;
import nl.talnotec.privateapp.history.core.GeminiGraphDelegate;

import static nl.talnotec.privateapp.history.core.BaseFirebaseChartBuilder.PERIOD_DAY;
import static nl.talnotec.privateapp.history.core.BaseFirebaseChartBuilder.PERIOD_MONTH;
import static nl.talnotec.privateapp.history.core.BaseFirebaseChartBuilder.PERIOD_TOTAL;
import static nl.talnotec.privateapp.history.core.BaseFirebaseChartBuilder.PERIOD_YEAR;
import static nl.talnotec.privateapp.history.core.BaseFirebaseChartBuilder.TYPE_AVAILABILITY;
import static nl.talnotec.privateapp.history.core.BaseFirebaseChartBuilder.TYPE_PRODUCTION;
import static nl.talnotec.privateapp.history.core.BaseFirebaseChartBuilder.TYPE_WINDSPEED;

public class GraphCardFragment extends BaseGraphCardFragment {

    @Override
    public void loadUI(){
        // The base loadUI runs first; the seven views wired here all send their taps to onClick.
        super.loadUI();
        viewHolder.productionButton.setOnClickListener(this);
        viewHolder.windspeedButton.setOnClickListener(this);
        viewHolder.availabilityButton.setOnClickListener(this);
        viewHolder.dayButton.setOnClickListener(this);
        viewHolder.totalButton.setOnClickListener(this);
        viewHolder.back.setOnClickListener(this);
        viewHolder.forward.setOnClickListener(this);
        // Adding zero moves nothing but runs setTimeDelta with the current delta, which matches
        // the forward arrow's dimming to it; at delta 0 the arrow is drawn at 0.3 alpha.
        addToTimeDelta(0);
    }

    @Override
    public void setActiveType(int type) {
        DLog.v("GCF Gemini","setActiveType");
        // wind (2) and availability (3) have no day (1) or total (4) period, fall back to period 2
        if((type == TYPE_WINDSPEED || type == TYPE_AVAILABILITY) && (currentPeriod == PERIOD_DAY || currentPeriod == PERIOD_TOTAL)){
            DLog.v("GCF Gemini","CHANGED PERIOD");
            currentPeriod = PERIOD_MONTH;
            // as setActivePeriod does: the arrows show and the month is the present one
            showDeltaButtons();
            setTimeDelta(0);
        }
        // The period is corrected before this call, so it is already month when the base handles
        // the new type.
        super.setActiveType(type);
    }

    @Override
    public void resetAllButtons() {
        super.resetAllButtons();
        // Every type and period button goes back to the primary text colour and a white parent
        // background.
        viewHolder.productionButton.setTextColor(ContextCompat.getColor(getContext(),R.color.colorPrimary));
        viewHolder.windspeedButton.setTextColor(ContextCompat.getColor(getContext(),R.color.colorPrimary));
        viewHolder.availabilityButton.setTextColor(ContextCompat.getColor(getContext(),R.color.colorPrimary));
        viewHolder.dayButton.setTextColor(ContextCompat.getColor(getContext(),R.color.colorPrimary));
        viewHolder.totalButton.setTextColor(ContextCompat.getColor(getContext(),R.color.colorPrimary));

        ((LinearLayout)viewHolder.productionButton.getParent()).setBackgroundColor(ContextCompat.getColor(getContext(),R.color.white));
        ((LinearLayout)viewHolder.windspeedButton.getParent()).setBackgroundColor(ContextCompat.getColor(getContext(),R.color.white));
        ((LinearLayout)viewHolder.availabilityButton.getParent()).setBackgroundColor(ContextCompat.getColor(getContext(),R.color.white));
        ((LinearLayout)viewHolder.dayButton.getParent()).setBackgroundColor(ContextCompat.getColor(getContext(),R.color.white));
        ((LinearLayout)viewHolder.totalButton.getParent()).setBackgroundColor(ContextCompat.getColor(getContext(),R.color.white));
    }

    @Override
    public void setActivePeriod(int period) {
        // Every period change jumps back to the present (delta 0). Only total (4) has no time
        // steps, so its arrows are hidden. The delta is reset before the chart is built.
        setTimeDelta(0);
        super.setActivePeriod(period);
        // Day, month and year step through time and show the arrows; total hides them; any other
        // value changes neither.
        switch (period){
            case PERIOD_DAY:
            case PERIOD_MONTH:
            case PERIOD_YEAR:
                showDeltaButtons();
                break;
            case PERIOD_TOTAL:
                hideDeltaButtons();
                break;
        }
    }


    @Override
    protected void buildGraph(){
        // Only day and total are handled here; for month and year this method picks no period
        // button and calls no builder, and the logged item id stays empty.
        String contentType = "";
        switch (currentPeriod){
            case PERIOD_DAY:
                contentType = "day";
                setButtonActive(viewHolder.dayButton);
                buildDayGraph();
                break;
            case PERIOD_TOTAL:
                contentType = "total";
                setButtonActive(viewHolder.totalButton);
                buildTotalGraph();
                break;
        }
        // Logs a select_content event on every build, arrow steps included.
        FBLog.e("select_content", "content_type", "historyPeriod", "item_id", contentType);

        // Production allows every period; wind and availability disable day and total, which can
        // move the period as done in dayAndTotalButtonEnabled.
        switch (currentType){
            case TYPE_PRODUCTION:
                setButtonActive(viewHolder.productionButton);
                dayAndTotalButtonEnabled(true);
                break;
            case TYPE_WINDSPEED:
                setButtonActive(viewHolder.windspeedButton);
                dayAndTotalButtonEnabled(false);
                break;
            case TYPE_AVAILABILITY:
                setButtonActive(viewHolder.availabilityButton);
                dayAndTotalButtonEnabled(false);
                break;
        }
        super.buildGraph();
    }

    /**
     * Disabled buttons get the unit colour instead of primary. If the current period has just
     * become unavailable, the month or year button is clicked programmatically, so the change runs
     * through that button's click listener like a user tap: day moves to month, total to year.
     */
    protected void dayAndTotalButtonEnabled(boolean enabled){
        viewHolder.dayButton.setEnabled(enabled);
        viewHolder.totalButton.setEnabled(enabled);
        if(enabled){
            viewHolder.dayButton.setTextColor(ContextCompat.getColor(getContext(),R.color.colorPrimary));
            viewHolder.totalButton.setTextColor(ContextCompat.getColor(getContext(),R.color.colorPrimary));
        } else {
            viewHolder.dayButton.setTextColor(ContextCompat.getColor(getContext(),R.color.unitColor));
            viewHolder.totalButton.setTextColor(ContextCompat.getColor(getContext(),R.color.unitColor));

            // if disabling these, check if current period is total or day, then we use other period
            if(currentPeriod == PERIOD_DAY){
                viewHolder.monthButton.performClick();
            }
            if(currentPeriod == PERIOD_TOTAL){
                viewHolder.yearButton.performClick();
            }

        }

    }

    /**
     * Clamps to zero or below: -3 stays -3 and any positive value becomes 0. The forward arrow is
     * dimmed to 0.3 alpha when the passed value is 0 and shown at full alpha otherwise.
     */
    protected void setTimeDelta(int delta){
        this.timeDelta = Math.min(0, delta);
        if(delta == 0){
            viewHolder.forward.setAlpha(0.3f);
        } else {
            viewHolder.forward.setAlpha(1.0f);
        }
    }
    protected void showDeltaButtons(){
        // VISIBLE and INVISIBLE both keep the arrows' layout space, so the row does not shift when
        // total hides them.
        viewHolder.back.setVisibility(View.VISIBLE);
        viewHolder.forward.setVisibility(View.VISIBLE);
    }

    protected void hideDeltaButtons(){
        viewHolder.back.setVisibility(View.INVISIBLE);
        viewHolder.forward.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns false only when already at the present and asked to move forward, and then leaves
     * timeDelta unchanged; callers block and rebuild only on true. Example: from -1, +1 gives 0
     * and true; from 0, +1 gives false; -1 always succeeds.
     */
    protected boolean addToTimeDelta(int delta){
        if(timeDelta == 0 && delta > 0){
            return false; // cannot go further than 0
        }
        setTimeDelta(timeDelta + delta);
        return true;
    }

    @Override
    public void onClick(View v) {
        // The base handler sees every tap first; the cases below match only views that this
        // class's holder finds.
        super.onClick(v);
        DLog.v(">>GCF (Gemini)","onClick");
        switch (v.getId()){
            case R.id.buttonProduction:
                // Each type and period case is skipped while blocked or when that choice is
                // already active, so a repeated tap on the active button neither blocks nor
                // rebuilds.
                if(!GeminiGraphDelegate.isBlocked() && currentType != TYPE_PRODUCTION){
                    GeminiGraphDelegate.block();
                    setActiveType(TYPE_PRODUCTION);
                }
                break;
            case R.id.buttonWind:
                if(!GeminiGraphDelegate.isBlocked() && currentType != TYPE_WINDSPEED){
                    GeminiGraphDelegate.block();
                    setActiveType(TYPE_WINDSPEED);
                }
                break;
            case R.id.buttonAvailability:
                if(!GeminiGraphDelegate.isBlocked() && currentType != TYPE_AVAILABILITY){
                    GeminiGraphDelegate.block();
                    setActiveType(TYPE_AVAILABILITY);
                }
                break;
            case R.id.buttonDay:
                // A nonzero timeDelta passes this check even when already on day, but not while
                // blocked. setActivePeriod then resets the delta to 0.
                if(!GeminiGraphDelegate.isBlocked() && (currentPeriod != PERIOD_DAY || timeDelta != 0)){
                    GeminiGraphDelegate.block();
                    setActivePeriod(PERIOD_DAY);
                }
                break;
            case R.id.buttonTotal:
                if(!GeminiGraphDelegate.isBlocked() && currentPeriod != PERIOD_TOTAL){
                    GeminiGraphDelegate.block();
                    setActivePeriod(PERIOD_TOTAL);
                }
                break;
            case R.id.back:
                DLog.v("Blocking","back: "+GeminiGraphDelegate.isBlocked());
                if(!GeminiGraphDelegate.isBlocked()){
                    // Back always succeeds, so it blocks and rebuilds one period further back,
                    // e.g. from 0 to -1.
                    if(addToTimeDelta(-1)){
                        GeminiGraphDelegate.block();
                        buildGraph();
                    }
                }
                break;
            case R.id.forward:
                DLog.v("Blocking","forward: "+GeminiGraphDelegate.isBlocked());
                if(!GeminiGraphDelegate.isBlocked()){
                    // At delta 0 this returns false, so nothing is blocked or rebuilt; from -1 it
                    // reaches 0 and rebuilds.
                    if(addToTimeDelta(1)){
                        GeminiGraphDelegate.block();
                        buildGraph();
                    }
                }
                break;

        }
    }







    /**
     * The layout must provide these ids with these view types, or the assignments throw.
     */
    public static class ViewHolder extends BaseGraphCardFragment.BaseViewHolder{

        /**
         * Type buttons; resetAllButtons recolours each one's LinearLayout parent.
         */
        TextView productionButton, windspeedButton, availabilityButton;
        /**
         * Period buttons added here; month and year come from the base holder, as
         * dayAndTotalButtonEnabled uses them.
         */
        TextView dayButton, totalButton;
        /**
         * Arrows that step timeDelta; hidden for total, with forward dimmed at the present.
         */
        ImageView back, forward;

        public ViewHolder(View view) {
            super(view);

            productionButton = view.findViewById(R.id.buttonProduction);
            windspeedButton = view.findViewById(R.id.buttonWind);
            availabilityButton = view.findViewById(R.id.buttonAvailability);
            dayButton = view.findViewById(R.id.buttonDay);
            totalButton = view.findViewById(R.id.buttonTotal);

            back = view.findViewById(R.id.back);
            forward = view.findViewById(R.id.forward);
        }
    }


}
