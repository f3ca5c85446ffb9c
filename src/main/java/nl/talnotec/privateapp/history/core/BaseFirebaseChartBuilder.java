/*
 * Configures a history bar chart and feeds it live Firebase data. Subclasses pass themselves as T,
 * so the fluent setters can be chained on the subclass type. buildWithAnimation fades the chart
 * out and then calls build. build attaches a persistent value listener to firebaseUrl through the
 * ActiveReferenceHolder. On each change it may fetch one or two projected snapshots once, parses
 * everything into HistoryData, and hands it to buildWithProjectedData. That method sets the titles
 * and the y-label and passes drawing to the GraphDelegate. The buttonStatusListener is switched
 * off when an animated build starts and back on when the delegate reports it has finished loading.
 */
package nl.talnotec.privateapp.history.core;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.animation.EasingFunction;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.firebase.database.DataSnapshot;

import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.ActiveReferenceHolder;
import nl.talnotec.privateapp.core.Application;
import nl.talnotec.privateapp.core.CustomValueEventListener;
import nl.talnotec.privateapp.core.DLog;
import nl.talnotec.privateapp.core.HistoryData;
import nl.talnotec.privateapp.firebase.FB;
import nl.talnotec.privateapp.history.fragments.BaseGraphCardFragment;

public abstract class BaseFirebaseChartBuilder<T extends BaseFirebaseChartBuilder<T>>
{
    /**
     * Codes for the kind of series shown: setDataType stores one, and getYLabel maps it to a unit.
     */
    public static final int TYPE_PRODUCTION = 1;
    public static final int TYPE_WINDSPEED = 2;
    public static final int TYPE_AVAILABILITY = 3;
    public static final int TYPE_INTEREST = 4;
    public static final int PERIOD_DAY = 1;
    public static final int PERIOD_MONTH = 2;
    public static final int PERIOD_YEAR = 3;
    public static final int PERIOD_TOTAL = 4;

    /**
     * Period of a builder; getPageTitle maps Day, Month, Year and Total to a title and Other to an
     * empty string.
     */
    public enum Type {Day, Month, Year, Total, Other}

    protected Context context;
    public Type type;
    protected int barColor;
    protected int unconfirmedBarColor;
    protected int currentBarColor;
    protected String pageTitle;

    /**
     * These settings are only stored in this class; the builder itself is handed to the
     * GraphDelegate in buildWithProjectedData.
     */
    protected int dataType = TYPE_PRODUCTION;
    protected int maxElements;
    protected int startElement;
    protected String chartTitle;
    protected int maxValue = 0;
    /**
     * Values above 1 are shown in the y-label, e.g. 1000 with "kWh" gives "kWh (x1,000)" in an
     * English locale.
     */
    protected int divideFactor = 1;
    protected String yLabel = "kWh";
    protected boolean highlightLastBar = true;
    protected boolean hasUnconfirmedValues = false;
    protected boolean autoScale;
    protected int autoScalePrecision;
    protected int timeDelta;

    protected OnChartValueSelectedListener highlightListener;
    protected LinkedHashMap<String, Integer> legend;

    protected String firebaseUrl;
    protected String firebaseUrlProjected;
    protected String firebaseUrlProjected2016;

    /**
     * Holds the live Firebase reference and its listener. It is created lazily by build or
     * buildWithAnimation, so removeListener assumes one of them has already run.
     */
    private ActiveReferenceHolder refHolder;

    public BaseGraphCardFragment.BaseViewHolder viewHolder;
    protected ButtonStatusListener buttonStatusListener;

    /**
     * Passed as initAxis to the first delivery only and cleared after it, so later live updates
     * redraw without setting up the axis again.
     */
    private boolean firstTimeLoaded = true;

    protected GraphDelegate graphDelegate;

    public BaseFirebaseChartBuilder(Context context, Type type)
    {
        this.context = context;
        this.type = type;
        barColor = ContextCompat.getColor(context, R.color.barDefault);
        unconfirmedBarColor = ContextCompat.getColor(context, R.color.barUnconfirmed);
        currentBarColor = ContextCompat.getColor(context, R.color.barCurrent);
        // The default delegate, which setGraphDelegate can replace before building.
        graphDelegate = new DefaultGraphDelegate(context);

    }

    public T setActiveReferenceHolder(ActiveReferenceHolder refHolder)
    {
        this.refHolder = refHolder;
        // Unchecked cast that relies on each subclass declaring itself as T; every setter below
        // returns the same instance this way.
        return (T) this;
    }

    public T setButtonStatusListener(ButtonStatusListener buttonStatusListener)
    {
        this.buttonStatusListener = buttonStatusListener;
        return (T) this;
    }

    public T setFirebaseUrl(String firebaseUrl)
    {
        DLog.v("FCB FBurl", firebaseUrl);
        this.firebaseUrl = firebaseUrl;
        return (T) this;
    }

    public T setProjectedFirebaseUrl(String firebaseUrlProjected)
    {
        this.firebaseUrlProjected = firebaseUrlProjected;
        return (T) this;
    }

    public T setProjectedFirebaseUrls(String firebaseUrlProjected2016, String firebaseUrlProjected)
    {
        this.firebaseUrlProjected2016 = firebaseUrlProjected2016;
        this.firebaseUrlProjected = firebaseUrlProjected;
        return (T) this;
    }

    public T setDataType(int _dataType)
    {
        dataType = _dataType;
        return (T) this;
    }

    public T setChartTitle(String _chartTitle)
    {
        chartTitle = _chartTitle;
        return (T) this;
    }

    public T setPageTitle(String _pageTitle)
    {
        pageTitle = _pageTitle;
        return (T) this;
    }

    public T setMaxElements(int _maxElement)
    {
        maxElements = _maxElement;
        return (T) this;
    }

    public T setTimeDelta(int timeDelta)
    {
        this.timeDelta = timeDelta;
        return (T) this;
    }

    public T setMaxValue(int _maxValue)
    {
        maxValue = _maxValue;
        return (T) this;
    }

    public T setStartElement(int _startElement)
    {
        startElement = _startElement;
        return (T) this;
    }

    public T setViewHolder(BaseGraphCardFragment.BaseViewHolder viewHolder)
    {
        this.viewHolder = viewHolder;
        return (T) this;
    }

    protected NamesFormatter namesFormatter = new DefaultNamesFormatter();

    public T setNamesFormatter(NamesFormatter namesFormatter)
    {
        this.namesFormatter = namesFormatter;
        return (T) this;
    }

    public T setDivideFactor(int _divideFactor)
    {
        divideFactor = _divideFactor;
        return (T) this;
    }

    public T setYLabel(String _yLabelUnits)
    {
        yLabel = _yLabelUnits;
        return (T) this;
    }

    public T setHighlightLastBar(boolean _highlightLastBar)
    {
        highlightLastBar = _highlightLastBar;
        return (T) this;
    }

    public T setHasUnconfirmedValues(boolean _hasUnconfirmedValues)
    {
        hasUnconfirmedValues = _hasUnconfirmedValues;
        return (T) this;
    }

    public T setLegend(LinkedHashMap<String, Integer> _legend)
    {
        legend = _legend;
        return (T) this;
    }

    public T setAutoscale(boolean autoScale, int precision)
    {
        this.autoScale = autoScale;
        autoScalePrecision = precision;

        return (T) this;
    }

    public T setGraphDelegate(GraphDelegate delegate)
    {
        graphDelegate = delegate;
        return (T) this;
    }

    /**
     * Callback that lets fadeOut tell its caller when the fade has finished, or at once when there
     * is no chart.
     */
    public abstract static class FirebaseChartBuilderFadeListener
    {
        public abstract void doneFading();
    }

    public T setHighlightListener(OnChartValueSelectedListener _highlightListener)
    {
        highlightListener = _highlightListener;
        return (T) this;
    }

    /**
     * Requires viewHolder to be set, since its barChart is passed to fadeOut. The buttons are
     * switched off here and only switched on again by the delegate's onFinishedLoading.
     */
    public T buildWithAnimation()
    {
        if (refHolder == null)
        {
            refHolder = new ActiveReferenceHolder();
        }

        if (buttonStatusListener != null)
        {
            buttonStatusListener.onButtonStatusChange(false);
        }

        fadeOut(viewHolder.barChart, new FirebaseChartBuilderFadeListener()
        {
            @Override
            public void doneFading() {
                build();
            }
        });

        return (T) this;
    }


    /**
     * Can be called again for a new URL or period: clearing the holder first stops the earlier
     * listener from stacking with the new one.
     */
    public void build()
    {
        if (refHolder == null)
        {
            refHolder = new ActiveReferenceHolder();
        }

        refHolder.clear();

        // Runs on the first load and again on every change of the main node, because the listener
        // is added with addValueEventListener.
        refHolder.setListener(new CustomValueEventListener()
        {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot)
            {
                FB.setLastSynced();
                if (firebaseUrlProjected != null)
                {
                    // Projected data is read once per main change and not watched. The optional
                    // 2016 projection is fetched inside it, so all three snapshots are parsed
                    // together.
                    FB.get(firebaseUrlProjected).addListenerForSingleValueEvent(new CustomValueEventListener() {
                        @Override
                        public void onDataChange(final DataSnapshot projectedDataSnapshot) {
                            if(firebaseUrlProjected2016 != null) {
                                FB.get(firebaseUrlProjected2016).addListenerForSingleValueEvent(new CustomValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot projected2016DataSnapshot)
                                    {
                                        buildWithProjectedData(new HistoryData()
                                                .parse(dataSnapshot,
                                                        projectedDataSnapshot, projected2016DataSnapshot), firstTimeLoaded);
                                        firstTimeLoaded = false;
                                    }
                                });
                            } else {
                                // When there is no 2016 URL, projected data is only merged if the
                                // main snapshot has a value. Otherwise the main snapshot is parsed
                                // on its own and the projection is not shown.
                                if(dataSnapshot != null && dataSnapshot.getValue() != null) {
                                    buildWithProjectedData(new HistoryData()
                                            .parse(dataSnapshot,
                                                    projectedDataSnapshot), firstTimeLoaded);
                                } else {
                                    buildWithData(dataSnapshot, firstTimeLoaded);
                                }


                                firstTimeLoaded = false;
                            }
                        }
                    });

                } else {
                    buildWithData(dataSnapshot, firstTimeLoaded);
                    firstTimeLoaded = false;
                }
            }
        });

        // The listener is set before the reference is attached, so getListener returns it when
        // registering. The chart keeps updating until removeListener clears the holder.
        refHolder.setRef(FB.get(firebaseUrl));
        refHolder.getRef().addValueEventListener(refHolder.getListener());
    }

    protected void buildWithData(DataSnapshot dataSnapshot, boolean initAxis)
    {

        buildWithProjectedData(HistoryData.parse(dataSnapshot), initAxis);
    }

    /**
     * Requires viewHolder and its yLabel and noDataAvailable views; the two title views are
     * optional. The cast means this builder must be a FirebaseChartBuilder. The delegate is called
     * even for null data, and afterwards the no-data view is set from the production series alone.
     */
    void buildWithProjectedData(HistoryData historyData, boolean initAxis)
    {
        if (viewHolder.chartTitle != null)
        {
            viewHolder.chartTitle.setText(chartTitle);
        }

        if (viewHolder.pageTitle != null)
        {
            viewHolder.pageTitle.setText(pageTitle);
        }

        if (divideFactor > 1)
        {
            viewHolder.yLabel.setText(yLabel + " (x" + NumberFormat.getInstance().format(divideFactor) + ")");
        }
        else
        {
            viewHolder.yLabel.setText(yLabel);
        }

        graphDelegate.build(historyData, initAxis, (FirebaseChartBuilder) this, new GraphDelegate.GraphDelegateListener() {
            @Override
            public void onFinishedLoading() {
                if (buttonStatusListener != null)
                {
                    buttonStatusListener.onButtonStatusChange(true);
                }
            }
        });

        // The no-data view depends only on the production data; the delegate has already been
        // called even with null data.
        if (historyData == null || historyData.getData(TYPE_PRODUCTION) == null)
        {
            viewHolder.noDataAvailable.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.noDataAvailable.setVisibility(View.GONE);
        }

    }

    /**
     * Accepts a numeric String, which is parsed, or a boxed Long, which is unboxed. Any other
     * boxed type throws ClassCastException, and null throws NullPointerException from getClass.
     */
    protected long getLong(Object o)
    {
        if (o.getClass() == String.class)
        {
            return Long.parseLong((String) o);
        }
        else
        {
            return (long) o;
        }
    }

    /**
     * LinkedHashMap keeps insertion order, so legend entries always appear as unconfirmed,
     * production, projection, current. The values are colour resource ids, not resolved colours.
     * The unconfirmed entry is shown only in the private version.
     */
    public static LinkedHashMap<String, Integer> buildLegend(Context context, boolean hasProduction, boolean hasProjection,
                                                             boolean hasUnconfirmed, boolean hasCurrent)
    {

        LinkedHashMap<String, Integer> legend = new LinkedHashMap<>();

        if (hasUnconfirmed && Application.isPrivateVersion())
        {
            legend.put(context.getString(R.string.legendUnconfirmed), R.color.barUnconfirmed);
        }

        if (hasProduction)
        {
            legend.put(context.getString(R.string.legendProduction), R.color.barDefault);
        }

        if (hasProjection)
        {
            legend.put(context.getString(R.string.legendProjection), R.color.barProjected);
        }

        if (hasCurrent)
        {
            legend.put(context.getString(R.string.legendCurrent), R.color.barCurrent);
        }

        return legend;
    }


    /**
     * Maps a 1-based month index to an English short month name with dots removed, e.g. 3 gives
     * "Mar". Indexes below 1 give an empty label. 13 hits the empty thirteenth entry of
     * getShortMonths, and anything larger throws.
     */
    public static class YearNamesFormatter extends NamesFormatter
    {
        @Override
        public String getName(int index)
        {
            if (index < 1)
            {
                return "";
            }

            DateFormatSymbols dfs = new DateFormatSymbols(new CalendarBuilder().getLocale());

            String[] months = dfs.getShortMonths();

            String month = months[index - 1];
            return month.replace(".", "");
        }
    }

    public abstract static class NamesFormatter
    {
        abstract String getName(int index);
    }

    /**
     * Labels a bar with its plain index, e.g. 7 gives "7".
     */
    public static class DefaultNamesFormatter extends NamesFormatter
    {
        @Override
        String getName(int index)
        {
            return ""+index;
        }
    }

    /**
     * Labels a bar as an hour, e.g. 13 gives "13:00".
     */
    public static class DayNamesFormatter extends NamesFormatter
    {
        @Override
        String getName(int index)
        {
            return index+":00";
        }
    }

    /**
     * True only when the snapshot is non-null and the child exists with a non-null value, so a
     * null snapshot simply reads as having no child.
     */
    public boolean firebaseHasChild(DataSnapshot dataSnapshot, int index)
    {
        return firebaseHasChild(dataSnapshot, ""+index);
    }

    public boolean firebaseHasChild(DataSnapshot dataSnapshot, String index)
    {
        return (dataSnapshot != null && dataSnapshot.hasChild(index) && dataSnapshot.child(index).getValue() != null);
    }

    public interface ButtonStatusListener
    {
        void onButtonStatusChange(boolean enabled);
    }

    /**
     * With no chart, the listener is called synchronously, so the build runs at once. Otherwise a
     * 100 ms Y animation runs, and its easing callback reports the end.
     */
    public static void fadeOut(BarLineChartBase chart, final FirebaseChartBuilderFadeListener listener)
    {
        if (chart == null)
        {
            listener.doneFading();
        }
        else {
            chart.animateY(100, new EasingFunction() {
                @Override
                public float getInterpolation(float input) {
                    // doneFading is called from inside the easing callback when the animator
                    // reaches an input of exactly 1.0, so the next build starts from that frame.
                    if (input == 1.0f) {
                        listener.doneFading();
                    }

                    // reversed cubic ease-in-out, so the bars shrink away
                    input = (1f - input) / 0.5f;
                    if (input < 1f) {
                        return 0.5f * input * input * input;
                    }
                    // Traced: input 0 gives 2, then 0 after subtracting 2, so 1.0 (full height).
                    // Input 0.5 gives 1, then -1, so 0.5. Input 1 gives 0, and the first branch
                    // returns 0.
                    input = input - 2f;
                    return 0.5f * (input * input * input + 2f);
                }
            });
        }
    }

    /**
     * Detaches the live listener so the chart stops receiving updates; refHolder must already
     * exist.
     */
    public void removeListener()
    {
        refHolder.clear();
    }

    /**
     * Builds "historical-data/<year>/<month>/<day>/data" for today plus dayDelta in Amsterdam
     * time. Calendar.add carries across month and year ends, and the month is shifted from 0-based
     * to 1-based. The private version adds "-private".
     */
    public static String getFirebaseUrlDay(int dayDelta)
    {
        Calendar c = getCalendar();
        c.add(Calendar.DATE, dayDelta);

        String privateSuffix = Application.isPrivateVersion() ? "-private" : "";
        return "historical-data/" + c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DATE) + "/data" + privateSuffix;
    }

    /**
     * Same layout without the day segment; monthDelta -1 in January moves back to December of the
     * previous year.
     */
    public static String getFirebaseUrlMonth(int monthDelta)
    {
        Calendar c = getCalendar();
        c.add(Calendar.MONTH, monthDelta);

        String privateSuffix = Application.isPrivateVersion() ? "-private" : "";
        return "historical-data/" + c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1) + "/data" + privateSuffix;
    }


    /**
     * Year-level path; the private suffix is chosen as in the day and month versions.
     */
    public static String getFirebaseUrlYear(int yearDelta)
    {
        Calendar c = getCalendar();
        c.add(Calendar.YEAR, yearDelta);

        String privateSuffix = Application.isPrivateVersion() ? "-private" : "";
        return "historical-data/" + c.get(Calendar.YEAR) + "/data" + privateSuffix;
    }

    /**
     * Goes through CalendarBuilder, so every path and title here uses Amsterdam time with English
     * month names.
     */
    public static Calendar getCalendar()
    {
        return new CalendarBuilder().get();
    }

    /**
     * Returns fixed Dutch titles per period; Other and any future constant fall through to an
     * empty string.
     */
    public static String getPageTitle(Context context, Type type)
    {
        switch(type)
        {
            case Day:
                return "PRODUCTIE VANDAAG";
            case Month:
                return "PRODUCTIE DEZE MAAND";
            case Year:
                return "PRODUCTIE DIT JAAR";
            case Total:
                return "PRODUCTIE TOTAAL";
            default:
                return "";
        }
    }

    /**
     * Shifts the current Amsterdam year by yearDelta and appends it to the upper-cased "production
     * of" string.
     */
    public static String getChartTitleYear(Context context, int yearDelta)
    {
        Calendar c = getCalendar();
        c.add(Calendar.YEAR, yearDelta);

        return context.getString(R.string.productionOf).toUpperCase()
                + " " + c.get(Calendar.YEAR);
    }

    /**
     * The month name comes from CalendarBuilder's English locale, so it is English whatever the
     * device language.
     */
    public static String getChartTitleMonth(Context context, int monthDelta)
    {
        Calendar c = getCalendar();
        c.add(Calendar.MONTH, monthDelta);

        return context.getString(R.string.productionOf).toUpperCase()
                + " " + c.getDisplayName(Calendar.MONTH, Calendar.LONG, new CalendarBuilder().getLocale()).toUpperCase() +
                " " + c.get(Calendar.YEAR);
    }

    /**
     * Unlike the month title, the weekday and month names here use the device's default locale.
     */
    public static String getChartTitleDay(Context context, int dayDelta)
    {
        Calendar c = getCalendar();
        c.add(Calendar.DATE, dayDelta);

        return context.getString(R.string.productionOf).toUpperCase() + " " + c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()).toUpperCase()
                + " " + c.get(Calendar.DATE) + " " + c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()).toUpperCase()
                + " " + c.get(Calendar.YEAR);
    }

    /**
     * The total node has no period segments and no private suffix.
     */
    public static String getFirebaseUrlTotal()
    {
        return "historical-data/total";
    }

    /**
     * Production, interest and any unknown code all fall through to "kWh".
     */
    public static String getYLabel(int type)
    {
        switch(type)
        {
            case TYPE_WINDSPEED: return "m/s";
            case TYPE_AVAILABILITY: return "%";
        }

        return "kWh";
    }
}
