/*
 * Makes calendars use the Amsterdam zone with US locale rules and gives English for name
 * formatting, whatever the device locale.
 */
package nl.talnotec.privateapp.history.core;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarBuilder extends BaseCalendarBuilder
{
    @Override
    public Calendar get()
    {
        return Calendar.getInstance(TimeZone.getTimeZone("Europe/Amsterdam"), Locale.US);
    }

    @Override
    public Locale getLocale()
    {
        return Locale.ENGLISH;
    }
}
