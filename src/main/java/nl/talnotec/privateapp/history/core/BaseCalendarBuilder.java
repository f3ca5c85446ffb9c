/*
 * Supplies calendars in the Europe/Amsterdam time zone and uses the device's default locale for
 * names.
 */
package nl.talnotec.privateapp.history.core;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class BaseCalendarBuilder
{
    public Calendar get()
    {
        return Calendar.getInstance(TimeZone.getTimeZone("Europe/Amsterdam"));
    }

    public Locale getLocale()
    {
        return Locale.getDefault();
    }
}
