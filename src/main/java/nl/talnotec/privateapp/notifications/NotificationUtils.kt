/*
 * Wraps a context so it can register one default notification channel when constructed, on API 26
 * and up, and then build and post notifications on that channel. Callers take the preconfigured
 * builder from getNotificationBuilder, finish and build it, and pass the result to send. When no
 * ID is given, send derives one from the current time, so notifications sent at different moments
 * get separate IDs.
 */
package nl.talnotec.privateapp.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import nl.talnotec.privateapp.R

/**
 * Ondersteunende klasse voor notificaties
 */
class NotificationUtils(
    context: Context
) : ContextWrapper(context) {

    /**
     * Resolved on first use. On API 26 and up, that first use is the channel registration in init.
     */
    private val manager: NotificationManager by lazy {
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    init {
        // Registreer eigen kanalen vanaf API 26
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                DEFAULT_CHANNEL,
                getString(R.string.notification_channel_default_name),
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = getString(R.string.notification_channel_default_description)
            }
            // Registering an existing channel ID again updates its name and description rather
            // than adding a second channel, so each instance can run this.
            manager.createNotificationChannel(notificationChannel)
        }
    }

    /**
     * Stel basis notificatie in
     */
    fun getNotificationBuilder(): NotificationCompat.Builder {
        return NotificationCompat.Builder(this, DEFAULT_CHANNEL)
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
            .setContentTitle(getString(R.string.app_name))
    }

    /**
     * Verzend notificatie
     */
    fun send(notification: Notification) {
        // Day, hour, minute and second are read as one int. For example, the 7th at 14:05:09 gives
        // 7140509, and the largest value, 31235959, fits in Int. Two sends in the same second
        // share an ID, so the later one replaces the earlier.
        send(
            notification,
            Integer.parseInt(SimpleDateFormat("ddHHmmss", Locale.US).format(Date()))
        )
    }

    /**
     * Verzend notificatie met ID
     */
    fun send(notification: Notification, id: Int) = manager.notify(id, notification)

    companion object {
        // Standaard kanaal ID die bij notificaties gebruikt kan worden
        const val DEFAULT_CHANNEL = "DEFAULT_CHANNEL"
    }

}
