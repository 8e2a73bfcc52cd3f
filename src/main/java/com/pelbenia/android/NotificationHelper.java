/*
 * Builds and posts status-bar notifications that open SunmonitorViewActivity when tapped.
 * buildNotification returns the Notification and postNotification hands it to the system under an
 * id.
 */
package com.pelbenia.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class NotificationHelper {

    private Context context;

    public NotificationHelper(Context c) {
        this.context = c;
    }

    public Notification buildNotification(String contentTitle,
            String contentText, int icon) {
        NotificationCompat.Builder notificationBuilder;
        // Auto-cancel removes the notification once it is tapped.
        notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(icon).setContentTitle(contentTitle)
                .setContentText(contentText).setAutoCancel(true);
        // Create notification to launch this application

        Intent notificationIntent = new Intent(context,
                SunmonitorViewActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification built here shares one
        // PendingIntent, updated in place.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Set the intent that will fire when the user taps the notification.
        notificationBuilder.setContentIntent(contentIntent);

        return notificationBuilder.build();
    }

    /**
     * Posting again with the same id replaces the existing notification rather than adding
     * another.
     */
    public void postNotification(int notificationId, Notification n) {
        final NotificationManager mgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mgr.notify(notificationId, n);
    }

}
