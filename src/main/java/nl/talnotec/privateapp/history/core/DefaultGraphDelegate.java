/*
 * Turns history data into a bar chart and places it in the builder's view holder.
 * build(HistoryData, ...) derives the y-axis floor, bar colours, x labels and two entry lists
 * (actual values and projections) from the builder's settings. It then hands them to the
 * list-based build, which either draws at once through performBuild or, while an earlier animation
 * is still running, retries later through setDelayedBuild. The static blockUntillTime and
 * manuallyBlocked fields are shared by every delegate, so an animating chart in one delays builds
 * in all others.
 */
package nl.talnotec.privateapp.history.core;

import android.content.Context;
import android.os.Handler;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.CustomBarChartRenderer;
import nl.talnotec.privateapp.core.DLog;
import nl.talnotec.privateapp.core.HistoryData;

public class DefaultGraphDelegate implements GraphDelegate {

    /**
     * Milliseconds of the y animation; also the length of the block window, the retry delay for a
     * blocked build and the wait before notifying the listener.
     */
    public final static int ANIMATION_DURATION = 300;

    /**
     * Wall-clock millis up to which list-based builds are deferred; 0 means no animated build has
     * set a window yet.
     */
    protected static long blockUntillTime = 0;
    /**
     * Set only by block() and read only by isBlocked(); the list-based build clears it on every
     * call and never defers because of it.
     */
    protected static boolean manuallyBlocked = false;

    OnChartValueSelectedListener highlightListener = null;

    Context context;

    /**
     * The builder of the last build, whose view holder a deferred build draws into.
     */
    FirebaseChartBuilder builder;

    /**
     * The context is used to create each chart view and to resolve colour and boolean resources.
     */
    public DefaultGraphDelegate(Context context) {
        this.context = context;
    }

    /**
     * Makes one bar per index from startElement to startElement + maxElements - 1, with x
     * positions rebased to start at 0 and values divided by divideFactor. The builder is stored
     * first, so a deferred build can later show its chart there.
     */
    public void build(final HistoryData data, final boolean animate, final FirebaseChartBuilder builder, final GraphDelegateListener listener) {

        ArrayList<BarEntry> dataArrayList = new ArrayList<>();
        ArrayList<BarEntry> backgroundDataArrayList = new ArrayList<>();
        // A bar keeps colour 0 when data or productions are null, because the colour step below is
        // skipped.
        int[] colors = new int[builder.maxElements];
        ArrayList<String> names = new ArrayList<>();
        final int minValue;
        HashMap<Integer, Float> productions = null;
        HashMap<Integer, Float> projections = null;
        this.builder = builder;

        //Maak het overzicht
        if(data != null) {
            productions = data.getData(builder.dataType);
            projections = data.getProjectedData(builder.dataType);
        }

        // With autoScale off, or with no values at all, the axis starts at 0.
        if (builder.autoScale) {
            // With both maps filled, the lower of the two minimums sets the floor, so no
            // projection bar drops below the axis.
            if (productions != null && productions.size() > 0 && projections != null && projections.size() > 0) {
                //Bepaal of we de minimum van generatie of verwachting moeten gebruiken om de schaal te bepalen
                float prodMin = Collections.min(productions.values());
                float projMin = Collections.min(projections.values());
                float minTemp = Math.min(prodMin, projMin) / builder.divideFactor;
                // Rounds the lowest bar (divided as the bars are) down to a multiple of
                // autoScalePrecision, so the axis starts on a round step. Example: precision 50,
                // min 137 gives floor(2.74)=2, so 100; min -20 gives floor(-0.4)=-1, so -50.
                minValue = builder.autoScalePrecision * (int) Math.floor(minTemp / builder.autoScalePrecision);
            } else if (productions != null && productions.size() > 0) {
                //Bepaal de scale gebaseerd op de productie
                float prodMin = Collections.min(productions.values()) / builder.divideFactor;
                minValue = builder.autoScalePrecision * (int) Math.floor(prodMin / builder.autoScalePrecision);
            } else if (projections != null && projections.size() > 0) {
                //Bepaal de scale gebaseerd op de verwachting
                float projMin = Collections.min(projections.values()) / builder.divideFactor;
                minValue = builder.autoScalePrecision * (int) Math.floor(projMin / builder.autoScalePrecision);
            } else {
                minValue = 0;
            }
        }else{
            minValue = 0;
        }

        // i runs over the source keys; i - startElement is the bar position used for x and the
        // colour slot.
        for (int i = builder.startElement; i < builder.maxElements + builder.startElement; i++) {
            float point = 0;

            //Find highest non-projected (actual) element
            Integer amountOfProductions = 0;

            if(data != null && productions != null && (i - builder.startElement) < builder.maxElements) {
                // An index missing from productions leaves the bar at 0.
                if(productions.get(i) != null) point = productions.get(i);

                for(HashMap.Entry<Integer, Float> iteration : productions.entrySet()){
                    if(iteration.getKey() > amountOfProductions){
                        amountOfProductions = iteration.getKey();
                    }
                }

                // Bars whose 1-based position exceeds the confirmed count get the unconfirmed
                // colour, but only when hasUnconfirmedValues is set. Example: 5 confirmed,
                // startElement 0, so i=5 is position 6 and is unconfirmed. The next step then
                // gives the bar at the largest key the current colour when highlightLastBar is
                // set.
                colors[i-builder.startElement] = (i-builder.startElement)+1 > data.getConfirmedProductionCount() && builder.hasUnconfirmedValues ? builder.unconfirmedBarColor : builder.barColor;

                //Kleur de laatste staaf waarschijnlijk anders (bij vandaag)
                colors[i-builder.startElement] = (i == amountOfProductions) && builder.highlightLastBar ? builder.currentBarColor : colors[i-builder.startElement];
            }

            // Projection entries are added only where a value exists, so this list can be sparse;
            // each uses the same rebased x as the actual bar.
            if(projections != null) {
                if(projections.get(i) != null) {
                    backgroundDataArrayList.add(new BarEntry(i - builder.startElement, projections.get(i) / builder.divideFactor));
                }
            }

            // Every index gets an actual entry, even when absent (value 0), so x positions and
            // names stay aligned.
            dataArrayList.add(new BarEntry(i-builder.startElement, point / builder.divideFactor));
            // Names are added in bar order, so name n labels the bar at x = n.
            names.add(builder.namesFormatter.getName(i));
        }

        //productie
        BarLineChartBase barLineChartBase = build(names, dataArrayList, backgroundDataArrayList, colors, minValue, builder.maxValue, builder.yLabel, builder.legend, builder.highlightListener, animate);

        // Null means the build was deferred by the animation block, so the current chart view is
        // kept until the deferred build replaces it.
        if(barLineChartBase != null){
            showChart(builder, barLineChartBase);
        }

        // This wait is fixed and does not follow a build that was deferred by the block.
        if (animate) {
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onFinishedLoading();
                    }
                }
            }, ANIMATION_DURATION);
        }else{
            if(listener != null){
                listener.onFinishedLoading();
            }
        }
    }

    /**
     * Returns the new chart, or null when an animation window is open; then the same arguments are
     * retried after ANIMATION_DURATION.
     */
    public BarLineChartBase build(final ArrayList<String> names, final ArrayList<BarEntry> dataArrayList, final ArrayList<BarEntry> backgroundDataArrayList, final int[] colors, final int minValue, final int maxValue, final String yLabel, final LinkedHashMap<String, Integer> legend, final OnChartValueSelectedListener highlightListener, final boolean animate) {

        // Any manual block ends here, so block() only affects isBlocked() until the next build
        // call.
        manuallyBlocked = false;

        // Example: an animated build at t=1000 blocks until 1300; a build at 1200 is retried at
        // 1500 and then runs.
        if(blockUntillTime != 0 && System.currentTimeMillis() <= blockUntillTime){
            setDelayedBuild(names, dataArrayList, backgroundDataArrayList, colors, minValue, maxValue, yLabel, legend, highlightListener, animate, ANIMATION_DURATION);
            return null;
        }else {
            return performBuild(names, dataArrayList, backgroundDataArrayList, colors, minValue, maxValue, yLabel, legend, highlightListener, animate);
        }
    }

    /**
     * Creates a new chart every call, sized to fill its parent; the caller must place it in a
     * view.
     */
    protected BarLineChartBase performBuild(final ArrayList<String> names, final ArrayList<BarEntry> dataArrayList, final ArrayList<BarEntry> backgroundDataArrayList, final int[] colors, final int minValue, final int maxValue, final String yLabel, final LinkedHashMap<String, Integer> legend, final OnChartValueSelectedListener highlightListener, final boolean animate){

        final BarChart barChart = new BarChart(context);
        barChart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        BarDataSet barDataSet = new BarDataSet(dataArrayList, "Productie");

        barDataSet.setColors(colors);
        barDataSet.setDrawValues(false);

        // Highlighting is set up only when a listener is given; the projection set turns it off,
        // so only actual bars can be picked.
        if (highlightListener != null) {
            barChart.setHighlightPerTapEnabled(true);
            barChart.setHighlightPerDragEnabled(true);
            barChart.setOnChartValueSelectedListener(highlightListener);
            barChart.setHighlighter(new CustomBarHighlighter(barChart));
            barDataSet.setHighlightEnabled(true);
        }

        BarDataSet barDataSetOverview = new BarDataSet(backgroundDataArrayList, "Prognose");
        barDataSetOverview.setColor(ContextCompat.getColor(context, R.color.barProjected));
        barDataSetOverview.setDrawValues(false);
        barDataSetOverview.setHighlightEnabled(false);
        barDataSetOverview.setBarBorderWidth(1.3f);

        List<IBarDataSet> dataSets = new ArrayList<>();
        // Projections are added first so the actual bars, drawn after them at the same x, paint on
        // top.
        dataSets.add(barDataSetOverview);
        dataSets.add(barDataSet);

        final BarData barData = new BarData(dataSets);
        // Both sets share this width of 0.6 x units, so each projection bar sits exactly behind
        // its actual bar.
        barData.setBarWidth(0.6f);

        YAxis yAxisRight = barChart.getAxisRight();
        yAxisRight.setEnabled(false);
        YAxis yAxisLeft = barChart.getAxisLeft();
        yAxisLeft.setAxisMinimum(minValue);
        yAxisLeft.setGridColor(ContextCompat.getColor(context, R.color.graphGridColor));
        yAxisLeft.setDrawAxisLine(context.getResources().getBoolean(R.bool.graphDrawAxisY));
        yAxisLeft.setAxisLineColor(ContextCompat.getColor(context, R.color.graphGridColor));
        yAxisLeft.setTextColor(ContextCompat.getColor(context, R.color.graphAxisLabelColor));

        // A maxValue of 0 leaves the top of the axis to the chart's own scaling.
        if (maxValue != 0) {
            yAxisLeft.setAxisMaximum(maxValue);
        }

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(ContextCompat.getColor(context, R.color.graphAxisLabelColor));
        xAxis.setDrawAxisLine(context.getResources().getBoolean(R.bool.graphDrawAxisX));
        xAxis.setAxisLineColor(ContextCompat.getColor(context, R.color.graphGridColor));
        // A step of 1 gives one label per whole x value, matching the index-based names.
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(new IndexAxisValueFormatter(names));

        DLog.v("DGD", "names:" + names);

        List<LegendEntry> legendEntries = new ArrayList<>();

        // Each key is a legend label and each value a colour resource id, resolved through the
        // context.
        if(legend != null){
            for (Map.Entry<String, Integer> iteration : legend.entrySet()) {
                LegendEntry legendEntry = new LegendEntry();
                legendEntry.label = iteration.getKey();
                legendEntry.formColor = ContextCompat.getColor(context, iteration.getValue());
                legendEntries.add(legendEntry);
            }
        }

        barChart.setData(barData);
        barChart.setRenderer(new CustomBarChartRenderer(barChart, barChart.getAnimator(), barChart.getViewPortHandler()));
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setPinchZoom(false);
        if(highlightListener == null){
            barChart.setOnTouchListener(null);
        }
        barChart.setDescription(null);
        // A null legend keeps the legend on with an empty custom entry list; an empty map turns it
        // off.
        barChart.getLegend().setEnabled(legend == null || legend.size() > 0);
        barChart.getLegend().setCustom(legendEntries);
        barChart.getLegend().setTextColor(ContextCompat.getColor(context, R.color.graphLegendTextColor));

        if (animate) {
            barChart.animateY(ANIMATION_DURATION);
            // Opens the window in which list-based builds are deferred until this animation ends.
            blockUntillTime = System.currentTimeMillis() + ANIMATION_DURATION;
            DLog.v("Blocking", "set");
        }

        return barChart;

    }

    /**
     * Retries build after delayMillis on the calling thread's Looper; if a window is still open,
     * build reschedules itself again.
     */
    public void setDelayedBuild(final ArrayList<String> names, final ArrayList<BarEntry> dataArrayList, final ArrayList<BarEntry> backgroundDataArrayList, final int[] colors, final int minValue, final int maxValue, final String yLabel, final LinkedHashMap<String, Integer> legend, final OnChartValueSelectedListener highlightListener, final boolean animate, final long delayMillis) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BarLineChartBase barLineChartBase = build(names, dataArrayList, backgroundDataArrayList, colors, minValue, maxValue, yLabel, legend, highlightListener, animate);
                // builder is read when the task runs, so the chart goes to the latest builder; if
                // none was ever set, the chart is dropped.
                if (barLineChartBase != null && builder != null) {
                    showChart(builder, barLineChartBase);
                }
                DLog.v("GraphD", "postDelayed");
            }
        }, delayMillis);
    }

    /**
     * Puts a built chart in the builder's chart holder in place of the one shown.
     */
    private static void showChart(FirebaseChartBuilder builder, BarLineChartBase barLineChartBase) {
        // The holder is emptied before adding, so it only holds the newest chart.
        builder.viewHolder.barChart = barLineChartBase;
        builder.viewHolder.chartHolder.removeAllViews();
        builder.viewHolder.chartHolder.addView(barLineChartBase);
    }

    /**
     * Unlike build, this also reports a manual block.
     */
    public static boolean isBlocked(){
        return manuallyBlocked || (blockUntillTime != 0 && System.currentTimeMillis() <= blockUntillTime);
    }

    /**
     * Has no expiry; it lasts until the next list-based build call clears it.
     */
    public static void block(){
        manuallyBlocked = true;
    }
}
