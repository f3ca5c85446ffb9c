/*
 * Posts a single notification with fixed sample text. It is built from the notifications package's
 * builder and given the app icon, the primary color and the app name as its title.
 */
package nl.talnotec.privateapp.core;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import nl.talnotec.privateapp.R;

public class NotificationUtility
{
    public static void build( Context context )
    {
        // The builder comes from the NotificationUtils class in the notifications package, not
        // from the class of that name in this package.
        NotificationCompat.Builder mBuilder = new nl.talnotec.privateapp.notifications.NotificationUtils( context ).getNotificationBuilder()
                .setSmallIcon( R.drawable.ic_notification )
                        .setColor( ContextCompat.getColor( context, R.color.colorPrimary ) )
                        .setContentTitle( context.getString( R.string.app_name ) )
                        .setContentText( "Hallo! Dit is de tekst en het moet ook echt heel veel tekst zijn, anders past het makkelijk op één regel." )
                ;

        // The text is long enough to wrap past one line when the notification is expanded.
        mBuilder.setStyle( new NotificationCompat.BigTextStyle()
                .bigText( "Hallo! Dit is de tekst en het moet ook echt heel veel tekst zijn, anders past het makkelijk op één regel." )
        );

        Notification builtNotification = mBuilder.build();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from( context );

        // Id 0 is reused on every call, so a new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify( 0, builtNotification );
    }

}
