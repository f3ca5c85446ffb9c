/*
 * Converts between date strings and Date objects: parses one fixed English timestamp format and
 * formats dates for display in the device's style.
 */
package nl.talnotec.privateapp.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils
{
    public static Date getFromString( String input )
    {
        if ( input == null )
        {
            return null;
        }
        // The English locale keeps day and month names parseable whatever the device language, and
        // a new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH );

        // Fri, 20 Apr 2018 18:27:00 +0000

        Date date;
        try
        {
            date = simpleDateFormat.parse( input );

        } catch ( ParseException e )
        {
            // Malformed input yields null just like null input, so callers must check the result.
            return null;
        }
        return date;
    }

    public static String format( Date date )
    {
        // The date must be non-null; both date and time are shown, in the device's locale format.
        return android.text.format.DateUtils.formatDateTime(
                Application.context,
                date.getTime(),
                android.text.format.DateUtils.FORMAT_SHOW_TIME | android.text.format.DateUtils.FORMAT_SHOW_DATE
        );
    }
}
