/*
 * Fills a chart's view holder with a title and a y-axis label, hands the data to a
 * GeminiGraphDelegate to draw, and then shows or hides a no-data notice. The delegate is created
 * only when a Context is given. buildWithProjectedData asserts it non-null with !!, so that call
 * throws while graphDelegate is still null. The companion builds titles from a calendar shifted by
 * a time delta in years, months or days.
 */
package nl.talnotec.privateapp.history.core

import android.content.Context
import android.view.View
import nl.talnotec.privateapp.core.HistoryData
import java.text.NumberFormat
import java.util.Calendar
import java.util.Locale

class FirebaseChartBuilder(context: Context?, type: BaseFirebaseChartBuilder.Type) :
    BaseFirebaseChartBuilder<FirebaseChartBuilder>(context, type) {

    init {
        graphDelegate = if (context != null) GeminiGraphDelegate(context) else null
    }

    override fun buildWithProjectedData(historyData: HistoryData?, animate: Boolean) {
        viewHolder.chartTitle?.text = chartTitle
        // With divideFactor 1000 and yLabel "kWh", an English locale gives "kWh (x1,000)".
        if (divideFactor > 1) {
            viewHolder.yLabel.text = "$yLabel (x${NumberFormat.getInstance().format(divideFactor)})"
        } else {
            viewHolder.yLabel.text = yLabel
        }

        graphDelegate!!
            .build(historyData, animate, this, null)
        buttonStatusListener?.onButtonStatusChange(true)
        // Shown as empty when historyData is null or has no production data.
        if (historyData?.getData(TYPE_PRODUCTION) == null) {
            viewHolder.noDataAvailable.visibility = View.VISIBLE
        } else {
            viewHolder.noDataAvailable.visibility = View.GONE
        }
    }

    companion object {

        val chartTitleTotal: String
            get() = "Total"

        /**
         * Returns the current calendar year shifted by timeDelta, so -1 gives the previous year.
         * The context argument is not read.
         */
        fun getChartTitleYear(
            context: Context,
            timeDelta: Int
        ): String {
            val cal = BaseFirebaseChartBuilder.getCalendar()
            cal.add(Calendar.YEAR, timeDelta)
            return "" + cal.get(Calendar.YEAR)
        }

        /**
         * Calendar.add rolls over the year, so a delta of -1 in January gives December of the
         * previous year. The month name uses the locale from CalendarBuilder.
         */
        fun getChartTitleMonth(
            context: Context,
            timeDelta: Int
        ): String {
            val cal = BaseFirebaseChartBuilder.getCalendar()
            cal.add(Calendar.MONTH, timeDelta)

            return "${cal.getDisplayName(
                Calendar.MONTH,
                Calendar.LONG,
                CalendarBuilder().getLocale()
            )} ${cal.get(Calendar.YEAR)}"
        }

        /**
         * Builds weekday, day number, month name and year. Unlike the month title, it uses the
         * default locale for both names.
         */
        fun getChartTitleDay(
            context: Context,
            timeDelta: Int
        ): String {
            val cal = BaseFirebaseChartBuilder.getCalendar()
            cal
                .add(Calendar.DATE, timeDelta)

            return "${cal.getDisplayName(
                Calendar.DAY_OF_WEEK,
                Calendar.LONG,
                Locale.getDefault()
            )} ${
            cal.get(Calendar.DATE)
            } ${
            cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())
            } ${cal.get(Calendar.YEAR)}"
        }

        /**
         * Returns an empty string whatever context and type are passed.
         */
        fun getPageTitle(
            context: Context,
            type: BaseFirebaseChartBuilder.Type
        ): String {

            return ""
        }

    }

}
