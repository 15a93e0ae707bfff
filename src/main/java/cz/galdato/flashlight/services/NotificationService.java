/*
 * Shows and updates one silent status-bar notification for the app; tapping it opens
 * NotificationActivity. The constructor resolves the app label, registers a sound-free channel on
 * Android O and later, and prepares one shared builder with title, icons and tap intent.
 * notifyFlashOn rewrites the builder's text and ticker and posts it under id 0, the same id
 * removeNotification cancels. If the notification service is unavailable, both calls do nothing.
 */
package cz.galdato.flashlight.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import cz.galdato.flashlight.NotificationActivity;
import cz.galdato.flashlight.R;

public class NotificationService {
    private static final String CHANNEL = "my_channel_no_sound";
    private final Context context;
    private final NotificationManager notificationManager;
    private final String appName;
    /**
     * Reused on every post, so the title, icons and intent set once in the constructor persist,
     * while notifyFlashOn overwrites the text and ticker each time.
     */
    private final NotificationCompat.Builder builder;
    public NotificationService(Context context) {
        this.context = context;
        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0 /* request code */,
                new Intent(context, NotificationActivity.class),
                Build.VERSION.SDK_INT>=Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the label has no string resource, so the raw nonLocalizedLabel is
        // used instead.
        appName = (stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL, appName, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.enableLights(true);
            // A null sound makes the channel silent.
            mChannel.setSound(null, null);
            mChannel.setLightColor(Color.CYAN);
            notificationManager.createNotificationChannel(mChannel);
        }
        builder = new NotificationCompat.Builder(context, CHANNEL);
        builder.setContentTitle(appName);
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(R.drawable.ic_light_on);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
    }
    public void notifyFlashOn(boolean newStatus, String countdown) {
        if(notificationManager == null)
            return;
        StringBuilder contentText = new StringBuilder();
        if(newStatus)
            contentText.append(context.getString(R.string.flash_on));
        // For example, with newStatus false and countdown "5", the text is the app_close string
        // followed directly by "5".
        if(countdown !=null) {
            contentText.append(context.getString(R.string.app_close));
            contentText.append(countdown);
        }
        builder.setContentText(contentText.toString());
        builder.setTicker(newStatus ? context.getString(R.string.flash_on) : appName);
        // The timestamp is reset only when no notification with id 0 is active, so later updates
        // keep the time of the first post.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
            boolean alreadyShown = false;
            for (StatusBarNotification notification : notifications) {
                if (notification.getId() == 0)
                    alreadyShown = true;
            }
            if (!alreadyShown)
                builder.setWhen(System.currentTimeMillis());
        }
        notificationManager.notify(0, builder.build());
    }
    public void removeNotification() {
        if(notificationManager != null)
            notificationManager.cancel(0);
    }
}
