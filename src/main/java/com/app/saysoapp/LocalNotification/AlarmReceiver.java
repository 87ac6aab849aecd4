/*
 * Turns each received broadcast into a status-bar notification whose tap opens
 * PlayReminderActivity above its declared parent activities, so Back walks up through them instead
 * of leaving the app.
 */
package com.app.saysoapp.LocalNotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.app.saysoapp.Activity.PlayReminderActivity;
import com.app.saysoapp.R;

public class AlarmReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {

        Intent myIntent = new Intent(context,PlayReminderActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the parent chain declared for PlayReminderActivity ahead of the activity itself,
        // giving the synthetic back stack.
        stackBuilder.addParentStack(PlayReminderActivity.class);

        stackBuilder.addNextIntent(myIntent);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across broadcasts,
        // refreshing its extras rather than creating another.
        PendingIntent pendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        Notification mNotification = new NotificationCompat.Builder(context)
                .setContentTitle("Demo App Notification")
                .setContentText("New Notification From Demo App..")
                .setTicker("New Message Alert!")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pendingIntent)
                .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes every alarm replace the previous notification instead of adding a
        // new one.
        notificationManager.notify(0, mNotification);
    }
}
