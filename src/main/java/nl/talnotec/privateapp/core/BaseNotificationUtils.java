/*
 * Builds and posts a notification with a title, a message, an optional big picture and a tap
 * action, which defaults to opening LaunchActivity. withActionAndSend lets the subclass set the
 * action, then reads "newsitems/<value>" once. It replaces the message and image with the news
 * item's text and image URL where the item has them, and then calls send. Every notification is
 * posted with id 0, so a new one replaces any earlier one still shown.
 */
package nl.talnotec.privateapp.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.database.DataSnapshot;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.activities.LaunchActivity;
import nl.talnotec.privateapp.firebase.FB;
import nl.talnotec.privateapp.info.core.NewsItemWrapper;

public abstract class BaseNotificationUtils {
    Context context;
    String title;
    String message;
    PendingIntent pendingIntent;
    PendingIntent defaultPendingIntent;
    String image;

    public BaseNotificationUtils(Context context, String title, String message) {
        this.context = context;
        this.title = title;
        this.message = message;
        // Used when no subclass has set pendingIntent. Request code 0 with FLAG_UPDATE_CURRENT
        // reuses any matching existing PendingIntent and updates its extras.
        this.defaultPendingIntent = PendingIntent.getActivities(context, 0, new Intent[]{new Intent(context, LaunchActivity.class)}, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public BaseNotificationUtils withImage(String image) {
        this.image = image;
        return this;
    }

    public void withActionAndSend(String key, String value){
        withAction(key, value);
        // Inside the anonymous listener, this refers to the listener, so the outer object is
        // captured here to update its fields and call send.
        final BaseNotificationUtils _this = this;

        FB.get("newsitems/" + value).addListenerForSingleValueEvent(new CustomValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                NewsItemWrapper newsItemWrapper = new NewsItemWrapper(dataSnapshot);
                if (newsItemWrapper.hasText()) {
                    _this.message = newsItemWrapper.getText();
                }

                if (newsItemWrapper.hasImage()) {
                    _this.image = newsItemWrapper.getImageUrl();
                }

                _this.send();
            }
        });
    }

    public void send() {
        final NotificationCompat.Builder notification = new nl.talnotec.privateapp.notifications.NotificationUtils(context).getNotificationBuilder();

        notification.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setContentText(message);

        if (pendingIntent != null) {
            notification.setContentIntent(pendingIntent);
        } else {
            notification.setContentIntent(defaultPendingIntent);
        }

        // With an image, posting waits for ImageLoader to finish. If loading fails or is
        // cancelled, the empty callbacks post nothing.
        if (image != null) {
            ImageLoader.getInstance().loadImage(image, new ImageLoadingListener() {
                @Override public void onLoadingStarted(String imageUri, View view) {}
                @Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
                @Override public void onLoadingCancelled(String imageUri, View view) {}

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The summary reads message when loading completes, so it shows any text set
                    // before that point.
                    notification.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(loadedImage).setSummaryText(message));
                    show(notification.build());
                }
            });
        } else {
            show(notification.build());

        }
    }

    protected void show(Notification notification) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0
                /* ID of notification */, notification);
    }

    /**
     * Subclass hook for the tap action. send uses pendingIntent when it is non-null and the
     * LaunchActivity default otherwise.
     */
    abstract NotificationUtils withAction(String key, String value);
}
