/*
 * Notification helper that passes title and message to its base class; withAction ignores its
 * arguments and returns itself unchanged.
 */
package nl.talnotec.privateapp.core;

import android.content.Context;

public class NotificationUtils extends BaseNotificationUtils
{
    public NotificationUtils( Context context, String title, String message )
    {
        super( context, title, message );
    }

    @Override
    NotificationUtils withAction( String action, String link )
    {
        return this;
    }
}
