/*
 * Shows a history card with a bar chart and four summary circles (CO2, households, hours,
 * production) for a chosen period and data type. A period or type change resets the period
 * buttons, then buildGraph highlights the active one and, for month and year, hands a configured
 * FirebaseChartBuilder the database URL for that period. setCircleValues listens on the same URL
 * so the circles and the chart read one node. Only one chart listener and one circle listener are
 * live at a time: each rebuild detaches the old one first, and onDestroy detaches both. A local
 * sign-in broadcast, registered only between onResume and onPause, triggers a rebuild.
 */
package nl.talnotec.privateapp.history.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import java.text.NumberFormat;
import java.util.Calendar;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.ActiveReferenceHolder;
import nl.talnotec.privateapp.core.AlertDialogContentBuilder;
import nl.talnotec.privateapp.core.CustomValueEventListener;
import nl.talnotec.privateapp.core.DLog;
import nl.talnotec.privateapp.core.HistoryData;
import nl.talnotec.privateapp.core.SharableView;
import nl.talnotec.privateapp.core.SharableViewHolder;
import nl.talnotec.privateapp.core.UnitUtility;
import nl.talnotec.privateapp.firebase.FB;
import nl.talnotec.privateapp.firebase.FBLog;
import nl.talnotec.privateapp.history.core.BaseFirebaseChartBuilder;
import nl.talnotec.privateapp.history.core.CalendarBuilder;
import nl.talnotec.privateapp.history.core.FirebaseChartBuilder;

import static nl.talnotec.privateapp.history.core.BaseFirebaseChartBuilder.PERIOD_DAY;
import static nl.talnotec.privateapp.history.core.BaseFirebaseChartBuilder.PERIOD_MONTH;
import static nl.talnotec.privateapp.history.core.BaseFirebaseChartBuilder.PERIOD_TOTAL;
import static nl.talnotec.privateapp.history.core.BaseFirebaseChartBuilder.PERIOD_YEAR;
import static nl.talnotec.privateapp.history.core.BaseFirebaseChartBuilder.TYPE_AVAILABILITY;
import static nl.talnotec.privateapp.history.core.BaseFirebaseChartBuilder.TYPE_PRODUCTION;

/**
 * Acts as its own click handler, share source, button-status sink and chart selection listener, so
 * builders and views call back into this one object.
 */
public class BaseGraphCardFragment extends Fragment implements View.OnClickListener, SharableView, BaseFirebaseChartBuilder.ButtonStatusListener, OnChartValueSelectedListener {

    /**
     * Holds the single instance that getInstance hands out, so every caller gets the same fragment
     * and the state kept in its fields, until it is destroyed.
     */
    static GraphCardFragment fragment;
    /**
     * Created once in onCreateView and kept afterwards, so a recreated view hierarchy gets the
     * same inflated views and their current texts.
     */
    public GraphCardFragment.ViewHolder viewHolder;
    /**
     * Read from resources in onCreateView, before any circle data can arrive, and used as the
     * divisor for the hours circle.
     */
    private int farmCapacity;
    /**
     * The builder behind the chart now on screen; every build method calls removeListener on it
     * before replacing it, so old data can't redraw the chart.
     */
    FirebaseChartBuilder firebaseChartBuilder;
    /**
     * Paired with databaseRef: the listener is always removed from the reference it was added to
     * before either one is replaced.
     */
    CustomValueEventListener valueEventListener;
    DatabaseReference databaseRef;
    /**
     * One holder instance is passed to every builder this fragment creates, so all periods and
     * types share it.
     */
    ActiveReferenceHolder activeReferenceHolder = new ActiveReferenceHolder();
    /**
     * Defaults to production, which the builders treat as the case that gets divide factors,
     * unconfirmed values and the unconfirmed legend entry.
     */
    int currentType = TYPE_PRODUCTION;
    /**
     * Chosen in onClick through setActivePeriod; onResume rebuilds with whatever value is stored
     * here.
     */
    int currentPeriod = PERIOD_DAY;
    /**
     * Zero means the current period. The last bar is highlighted only then, and a button for the
     * period already shown is ignored only then.
     */
    protected int timeDelta = 0;
    /**
     * Set by the chart builder through onButtonStatusChange; while false, the month and year
     * buttons do nothing.
     */
    protected boolean buttonsEnabled = true;

    /**
     * Upper bound for the year chart when the type is not availability; it stays 0 unless a
     * subclass assigns it.
     */
    int yearGraphMaxValue = 0;


    /**
     * Lazily creates the shared card, so the first caller decides when it exists; onDestroy clears
     * it so the next call makes a new one.
     */
    public static GraphCardFragment getInstance() {
        if (fragment == null) {
            fragment = new GraphCardFragment();
        }
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call; later calls reuse the same view tree instead of
        // inflating again.
        if (viewHolder == null) {
            viewHolder = new GraphCardFragment.ViewHolder(inflater.inflate(R.layout.fragment_historygraph, container, false));
        }
        // The four circle holders open their info dialog through onClick.
        viewHolder.productionHolder.setOnClickListener(this);
        viewHolder.hoursHolder.setOnClickListener(this);
        viewHolder.householdsHolder.setOnClickListener(this);
        viewHolder.co2Holder.setOnClickListener(this);

        // Needs resources, which is why it is read here rather than in a field initializer.
        farmCapacity = getResources().getInteger(R.integer.farm_capacity);
        loadUI();
        return viewHolder.view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the rebuild when detached, because buildGraph reads the activity.
        if (getActivity() != null) {
            setActivePeriod(currentPeriod);
        }
        // Registered here and unregistered in onPause, so sign-in broadcasts rebuild the graph
        // only while the card is in the foreground.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiverAuth,
                new IntentFilter("INTENT_SIGNED_IN"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiverAuth);
    }

    /**
     * Rebuilds with the stored period and type once a sign-in is broadcast.
     */
    private BroadcastReceiver mMessageReceiverAuth = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            buildGraph();
        }
    };


    /**
     * Only the month and year buttons get click handlers here; either may be absent from the
     * layout, so both are null-checked.
     */
    public void loadUI() {

        if (viewHolder.monthButton != null) {
            viewHolder.monthButton.setOnClickListener(this);

        }
        if (viewHolder.yearButton != null) {
            viewHolder.yearButton.setOnClickListener(this);
        }
    }

    /**
     * resetAllButtons runs before buildGraph because buildGraph colours the active button; the
     * other order would wipe that highlight.
     */
    public void setActivePeriod(int newPeriod) {
        currentPeriod = newPeriod;
        resetAllButtons();
        buildGraph();
    }


    /**
     * Same reset-then-build order as setActivePeriod, for a new data type.
     */
    public void setActiveType(int newType) {
        currentType = newType;
        resetAllButtons();
        buildGraph();
    }


    /**
     * Puts the month and year buttons back to their default text and background colours.
     */
    public void resetAllButtons() {
        if (viewHolder.monthButton != null) {
            viewHolder.monthButton.setTextColor(ContextCompat.getColor(getContext(), R.color.graphButtonTextColor));
        }
        if (viewHolder.yearButton != null) {
            viewHolder.yearButton.setTextColor(ContextCompat.getColor(getContext(), R.color.graphButtonTextColor));
        }

        // Assumes each button sits directly inside a LinearLayout, whose background is the part
        // that changes colour.
        if (viewHolder.monthButton != null) {
            ((LinearLayout) viewHolder.monthButton.getParent()).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.graphButtonBackground));
        }
        if (viewHolder.yearButton != null) {
            ((LinearLayout) viewHolder.yearButton.getParent()).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.graphButtonBackground));
        }
    }

    /**
     * Returns early when detached (no context) or when the layout lacks the button.
     */
    public void setButtonActive(TextView button) {
        if (getContext() == null || button == null) return;
        ((LinearLayout) button.getParent()).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.graphButtonBackgroundActive));
        button.setTextColor(ContextCompat.getColor(getContext(), R.color.graphButtonTextColorActive));
    }


    /**
     * Does nothing once the activity is finishing. Otherwise it highlights the button for
     * currentPeriod and, for month and year, also rebuilds the chart and circles. It logs the
     * period name as a select_content analytics event in every case.
     */
    protected void buildGraph() {
        if (!getActivity().isFinishing()) {
            // An unknown period leaves this empty and still logs it.
            String contentType = "";
            switch (currentPeriod) {
                case PERIOD_DAY:
                    contentType = "day";
                    setButtonActive(viewHolder.dayButton);
                    break;
                case PERIOD_MONTH:
                    contentType = "month";
                    setButtonActive(viewHolder.monthButton);
                    buildMonthGraph();
                    break;
                case PERIOD_YEAR:
                    contentType = "year";
                    setButtonActive(viewHolder.yearButton);
                    buildYearGraph();
                    break;
                case PERIOD_TOTAL:
                    contentType = "total";
                    setButtonActive(viewHolder.totalButton);
                    break;
            }
            FBLog.e("select_content", "content_type", "historyPeriod", "item_id", contentType);
        }
    }

    @Override
    public void onDestroy() {
        // Detaches both database listeners so neither keeps calling into this destroyed fragment.
        if (firebaseChartBuilder != null) {
            firebaseChartBuilder.removeListener();
        }
        if (databaseRef != null) databaseRef.removeEventListener(valueEventListener);
        // A later getInstance makes a new card, so the destroyed screen's views are not reused.
        if (fragment == this) fragment = null;
        super.onDestroy();
    }


    /**
     * Day view: 24 elements with the bound and divide factor for production taken from resources.
     * Availability instead gets a bound of 0, a divide factor of 1 and autoscaling with 10. It is
     * the only build method that passes timeDelta to the builder.
     */
    public void buildDayGraph() {
        if (firebaseChartBuilder != null) {
            firebaseChartBuilder.removeListener();
        }
        // The fourth buildLegend argument is true only for production, which matches the
        // unconfirmed-values flag set above.
        firebaseChartBuilder =
                getFirebaseChartBuilder(getContext(), BaseFirebaseChartBuilder.Type.Day)
                        .setTimeDelta(timeDelta)
                        .setActiveReferenceHolder(activeReferenceHolder)
                        .setViewHolder(viewHolder)
                        .setChartTitle(FirebaseChartBuilder.Companion.getChartTitleDay(getContext(), timeDelta))
                        .setPageTitle(FirebaseChartBuilder.Companion.getPageTitle(getContext(), BaseFirebaseChartBuilder.Type.Day))
                        .setFirebaseUrl(FirebaseChartBuilder.getFirebaseUrlDay(timeDelta))
                        .setDataType(currentType)
                        .setHighlightLastBar(getResources().getBoolean(R.bool.highlight_last_bar) && timeDelta == 0)
                        .setMaxElements(24)
                        .setMaxValue(currentType == TYPE_PRODUCTION ? getResources().getInteger(R.integer.max_value_day_graph) : 0)
                        .setNamesFormatter(new BaseFirebaseChartBuilder.DayNamesFormatter())
                        .setDivideFactor(currentType == TYPE_PRODUCTION ? getResources().getInteger(R.integer.divide_factor_day) : 1)
                        .setYLabel(FirebaseChartBuilder.getYLabel(currentType))
                        .setHasUnconfirmedValues(getResources().getBoolean(R.bool.use_unconfirmed_values) && currentType == TYPE_PRODUCTION)
                        .setLegend(FirebaseChartBuilder.buildLegend(getContext(), getResources().getBoolean(R.bool.show_legend_production), false, currentType == TYPE_PRODUCTION, getResources().getBoolean(R.bool.show_legend_current)))
                        .setAutoscale(currentType == TYPE_AVAILABILITY, 10)
                        .setButtonStatusListener(this)
                        .setHighlightListener(this)
                        .buildWithAnimation();
        // Points the circles at the same URL the chart uses, so both show the same day.
        setCircleValues(FirebaseChartBuilder.getFirebaseUrlDay(timeDelta));
    }

    /**
     * Month view: 31 elements numbered from 1, with availability capped at 100 and other types
     * left at 0. No autoscale is set here.
     */
    public void buildMonthGraph() {
        if (firebaseChartBuilder != null) {
            firebaseChartBuilder.removeListener();
        }
        // Leaving setNamesFormatter out leaves the builder's own label formatting in place for
        // this chart.
        firebaseChartBuilder =
                getFirebaseChartBuilder(getContext(), BaseFirebaseChartBuilder.Type.Month)
                        .setActiveReferenceHolder(activeReferenceHolder)
                        .setViewHolder(viewHolder)
                        .setChartTitle(FirebaseChartBuilder.Companion.getChartTitleMonth(getContext(), timeDelta))
                        .setPageTitle(FirebaseChartBuilder.Companion.getPageTitle(getContext(), BaseFirebaseChartBuilder.Type.Month))
                        .setFirebaseUrl(FirebaseChartBuilder.getFirebaseUrlMonth(timeDelta))
                        .setDataType(currentType)
                        .setHighlightLastBar(getResources().getBoolean(R.bool.highlight_last_bar) && timeDelta == 0)
                        .setMaxElements(31)
                        .setStartElement(1)
                        .setMaxValue(currentType == TYPE_AVAILABILITY ? 100 : 0)
                        .setDivideFactor(currentType == TYPE_PRODUCTION ? getResources().getInteger(R.integer.divide_factor_month) : 1)
                        .setYLabel(FirebaseChartBuilder.getYLabel(currentType))
                        .setHasUnconfirmedValues(getResources().getBoolean(R.bool.use_unconfirmed_values) && currentType == TYPE_PRODUCTION)
                        .setLegend(FirebaseChartBuilder.buildLegend(getContext(), getResources().getBoolean(R.bool.show_legend_production), false, currentType == TYPE_PRODUCTION, getResources().getBoolean(R.bool.show_legend_current)))
                        .setButtonStatusListener(this)
                        .setHighlightListener(this)
                        .buildWithAnimation();
        // Circles follow the same month URL as the chart.
        setCircleValues(FirebaseChartBuilder.getFirebaseUrlMonth(timeDelta));
    }


    /**
     * Year view: 12 elements numbered from 1, so labels run one per month.
     */
    public void buildYearGraph() {
        if (firebaseChartBuilder != null) {
            firebaseChartBuilder.removeListener();
        }
        // Unlike day and month, the legend here passes true as its third flag and false as its
        // fourth, whatever the type.
        firebaseChartBuilder =
                getFirebaseChartBuilder(getContext(), BaseFirebaseChartBuilder.Type.Year)
                        .setActiveReferenceHolder(activeReferenceHolder)
                        .setViewHolder(viewHolder)
                        .setChartTitle(FirebaseChartBuilder.Companion.getChartTitleYear(getContext(), timeDelta))
                        .setPageTitle(FirebaseChartBuilder.Companion.getPageTitle(getContext(), BaseFirebaseChartBuilder.Type.Year))
                        .setFirebaseUrl(FirebaseChartBuilder.getFirebaseUrlYear(timeDelta))
                        .setDataType(currentType)
                        .setHighlightLastBar(getResources().getBoolean(R.bool.highlight_last_bar) && timeDelta == 0)
                        .setMaxElements(12)
                        .setStartElement(1)
                        .setMaxValue(currentType == TYPE_AVAILABILITY ? 100 : yearGraphMaxValue)
                        .setDivideFactor(currentType == TYPE_PRODUCTION ? getResources().getInteger(R.integer.divide_factor_year) : 1)
                        .setNamesFormatter(new BaseFirebaseChartBuilder.YearNamesFormatter())
                        .setYLabel(FirebaseChartBuilder.getYLabel(currentType))
                        .setHasUnconfirmedValues(getResources().getBoolean(R.bool.use_unconfirmed_values) && currentType == TYPE_PRODUCTION)
                        .setLegend(FirebaseChartBuilder.buildLegend(getContext(), getResources().getBoolean(R.bool.show_legend_production), true, false, getResources().getBoolean(R.bool.show_legend_current)))
                        .setAutoscale(currentType == TYPE_AVAILABILITY, 10)
                        .setButtonStatusListener(this)
                        .setHighlightListener(this)
                        .buildWithAnimation();

        // Circles follow the same year URL as the chart.
        setCircleValues(FirebaseChartBuilder.getFirebaseUrlYear(timeDelta));

    }

    /**
     * Total view: one bar per year from the first configured year to the current year, numbered by
     * year through setStartElement.
     */
    public void buildTotalGraph() {
        if (firebaseChartBuilder != null) {
            firebaseChartBuilder.removeListener();
        }

        Calendar c = new CalendarBuilder().get();
        int startYear = getResources().getInteger(R.integer.first_year_in_graph);
        // At least 5 bars. Example: a first year three years back gives 3 + 1 = 4, raised to 5; a
        // first year nine years back gives 10. A first year in the future also gives 5.
        int numberOfElements = Math.max(5, c.get(Calendar.YEAR) - startYear + 1);

        // The total URL takes no timeDelta, but the last-bar highlight still checks it.
        firebaseChartBuilder =
                getFirebaseChartBuilder(getContext(), BaseFirebaseChartBuilder.Type.Total)
                        .setPageTitle(FirebaseChartBuilder.Companion.getPageTitle(getContext(), BaseFirebaseChartBuilder.Type.Total))
                        .setActiveReferenceHolder(activeReferenceHolder)
                        .setViewHolder(viewHolder)
                        .setChartTitle(FirebaseChartBuilder.Companion.getChartTitleTotal())
                        .setFirebaseUrl(FirebaseChartBuilder.getFirebaseUrlTotal())
                        .setDataType(currentType)
                        .setHighlightLastBar(getResources().getBoolean(R.bool.highlight_last_bar) && timeDelta == 0)
                        .setMaxElements(numberOfElements)
                        .setStartElement(startYear)
                        .setMaxValue(currentType == TYPE_AVAILABILITY ? 100 : 0)
                        .setDivideFactor(currentType == TYPE_PRODUCTION ? getResources().getInteger(R.integer.divide_factor_total) : 1)
                        .setYLabel(FirebaseChartBuilder.getYLabel(currentType))
                        .setHasUnconfirmedValues(getResources().getBoolean(R.bool.use_unconfirmed_values) && currentType == TYPE_PRODUCTION)
                        .setLegend(FirebaseChartBuilder.buildLegend(getContext(), getResources().getBoolean(R.bool.show_legend_production), false, false, getResources().getBoolean(R.bool.show_legend_current)))
                        .setAutoscale(currentType == TYPE_AVAILABILITY, 10)
                        .setButtonStatusListener(this)
                        .setHighlightListener(this)
                        .buildWithAnimation();
        setCircleValues(FirebaseChartBuilder.getFirebaseUrlTotal());
    }

    /**
     * Every build method gets its builder through this overridable factory, which returns a new
     * builder each time.
     */
    public FirebaseChartBuilder getFirebaseChartBuilder(Context context, BaseFirebaseChartBuilder.Type chartType) {
        return new FirebaseChartBuilder(context, chartType);
    }

    /**
     * Swaps the circle listener to a new URL. The old listener is removed first so two nodes can't
     * write to the same circles.
     */
    public void setCircleValues(String firebaseUrl) {
        if (databaseRef != null) {
            databaseRef.removeEventListener(valueEventListener);
        }
        DLog.v("GCFurl", firebaseUrl);
        // Assigned before the listener is created and added, so onDestroy and the next call can
        // remove it from this reference.
        databaseRef = FB.get(firebaseUrl);
        valueEventListener = new CustomValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                DLog.v("GCFdata", dataSnapshot.toString());
                HistoryData historyData = HistoryData.parse(dataSnapshot);
                // If parsing returns null, all four circles keep their previous texts.
                if (historyData != null) {
                    // The locale's number format adds grouping separators to the households count.
                    NumberFormat format = NumberFormat.getNumberInstance();
                    viewHolder.co2.setText(UnitUtility.getValueWithUnit(historyData.co2, 0, getString(R.string.tonne).toUpperCase()));
                    //HOUSEHOLDS
                    viewHolder.households.setText(format.format(historyData.households));

                    // totalProduction is in kWh

                    float hours = historyData.totalProduction / 1000f / farmCapacity;
                    int decimals = hours > 100 ? 0 : 1;
                    viewHolder.hours.setText(UnitUtility.getValueWithUnit(hours, decimals, getString(R.string.hours).toUpperCase(), false));

                    // Multiplies kWh by 1000 so the value is passed in Wh, and UnitUtility is
                    // given "Wh" as the unit.
                    viewHolder.production.setText(UnitUtility.getValueWithUnit(historyData.totalProduction * 1000L, 0, "Wh"));
                }

            }
        };
        // Added last, after the reference and the listener are both stored in fields.
        databaseRef.addValueEventListener(valueEventListener);
    }


    /**
     * Period buttons switch only when the period is new or a past period is shown, and only while
     * buttons are enabled. The circle holders each hand their own key to AlertDialogContentBuilder
     * with default analytics.
     */
    @Override
    public void onClick(View view) {
        DLog.v(">>BGCF", "onClick");
        switch (view.getId()) {
            case R.id.buttonMonth:
                DLog.v(">>BGCF", "mongth");
                // With timeDelta 0 and month already active, the click is ignored and no rebuild
                // happens.
                if (currentPeriod != PERIOD_MONTH || timeDelta != 0) {
                    DLog.v(">>BGCF", "buttons enabled: " + buttonsEnabled);

                    if (buttonsEnabled) {
                        DLog.v(">>BGCF", "2");

                        setActivePeriod(PERIOD_MONTH);
                    }
                }
                break;
            case R.id.buttonYear:
                // Same rule as the month button, with both conditions in one test.
                if ((currentPeriod != PERIOD_YEAR || timeDelta != 0) && buttonsEnabled) {
                    setActivePeriod(PERIOD_YEAR);
                }
                break;
            // The four holder cases differ only in the key passed to the dialog builder.
            case R.id.productionHolder:
                new AlertDialogContentBuilder(getContext(), "circle-history-production").withDefaultAnalytics();
                break;
            case R.id.hoursHolder:
                new AlertDialogContentBuilder(getContext(), "circle-history-hours").withDefaultAnalytics();
                break;
            case R.id.householdsHolder:
                new AlertDialogContentBuilder(getContext(), "circle-history-households").withDefaultAnalytics();
                break;
            case R.id.co2Holder:
                new AlertDialogContentBuilder(getContext(), "circle-history-co2").withDefaultAnalytics();
                break;
        }
    }


    /**
     * The whole inflated card is what gets shared.
     */
    @Override
    public SharableViewHolder getViewHolder() {
        return viewHolder;
    }

    /**
     * The chart builder calls this because this fragment registered itself through
     * setButtonStatusListener; the value gates the period buttons in onClick.
     */
    @Override
    public void onButtonStatusChange(boolean buttonsEnabled) {
        DLog.v("BGCF.onButtonStatusChange", buttonsEnabled ? "true" : "false");
        this.buttonsEnabled = buttonsEnabled;
    }

    /**
     * This fragment is registered as the chart's highlight listener, but selecting a bar has no
     * effect here.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Looks up the chart, circle and button views by id once. findViewById gives null for ids
     * missing from the layout, which is why the button code null-checks.
     */
    public static class BaseViewHolder implements SharableViewHolder {
        public View view;
        public TextView chartTitle;
        public LinearLayout chartHolder;
        public TextView yLabel;

        /**
         * Package-private so the fragment can write the circle texts directly.
         */
        TextView co2;
        TextView households;
        TextView production;
        TextView hours;
        public BarLineChartBase barChart;

        TextView monthButton;
        TextView yearButton;
        LinearLayout co2Holder;
        LinearLayout householdsHolder;
        LinearLayout productionHolder;
        LinearLayout hoursHolder;
        public TextView pageTitle;
        public RelativeLayout noDataAvailable;


        /**
         * Reads all its views from the given root, which is kept as the sharable view.
         */
        public BaseViewHolder(View view) {
            this.view = view;
            //graph
            chartTitle = view.findViewById(R.id.chartTitle);
            chartHolder = view.findViewById(R.id.chartHolder);
            yLabel = view.findViewById(R.id.yLabel);

            //circles

            co2 = view.findViewById(R.id.co2Value);
            households = view.findViewById(R.id.householdsValue);
            production = view.findViewById(R.id.productionValue);
            hours = view.findViewById(R.id.hoursValue);

            co2Holder = view.findViewById(R.id.co2Holder);
            householdsHolder = view.findViewById(R.id.householdsHolder);
            productionHolder = view.findViewById(R.id.productionHolder);
            hoursHolder = view.findViewById(R.id.hoursHolder);


            //buttons
            monthButton = view.findViewById(R.id.buttonMonth);
            yearButton = view.findViewById(R.id.buttonYear);
            noDataAvailable = view.findViewById(R.id.noDataAvailable);

        }

        /**
         * Hands the root view to sharing.
         */
        @Override
        public View getSharableView() {
            return view;
        }
    }


}
