/*
 * Builds and posts push notifications on one fixed channel, in either plain or picture form. The
 * picture form fetches the image through Utils.getLogoImage and, when it gets no bitmap, falls
 * back to the plain form. Both forms use the shared newBuilder settings and a PendingIntent made
 * from the caller's intent, and both go through post, which creates the channel where needed. Each
 * form has its own fixed id, so a new notification replaces the last one of the same form.
 */
package com.app.saysoapp.Firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.app.saysoapp.Common.Utils;
import com.app.saysoapp.R;

/**
 * Posts the push notifications. Tapping one starts the given intent's activity.
 */
public class NotificationUtils {
    /**
     * Notifications are tied to this id; a different id would register a separate channel with its
     * own user settings.
     */
    private static final String CHANNEL_ID = "voice_reminders";
    private static final String CHANNEL_NAME = "Voice reminders";

    private Context mContext;

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Shows a plain notification. timeStamp is not read: the callers pass a label there, and the
     * notification carries the time it was posted.
     */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent, so
        // only the newest notification's tap carries the new extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder mBuilder = newBuilder(title, message, resultPendingIntent);
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        // The fixed id means each plain notification replaces the one before it.
        post(FirebaseConfig.NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Shows the notification with the picture at imageUrl. When the picture can't be loaded the
     * plain form is shown instead.
     */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent, String imageUrl) {
        Bitmap bitmap = null;
        // Both an empty URL and bytes that don't decode leave bitmap null and lead to the plain
        // form.
        if (!TextUtils.isEmpty(imageUrl)) {
            byte[] imageBytes = Utils.getLogoImage(imageUrl);
            if (imageBytes != null) {
                bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            }
        }
        if (bitmap == null) {
            showNotificationMessage(title, message, timeStamp, intent);
            return;
        }
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder mBuilder = newBuilder(title, message, resultPendingIntent);
        mBuilder.setLargeIcon(bitmap);
        mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                .setBigContentTitle(title)
                .setSummaryText(message)
                .bigPicture(bitmap));
        // A separate id keeps a picture notification from replacing a plain one and the other way
        // round.
        post(FirebaseConfig.NOTIFICATION_ID_BIG_IMAGE, mBuilder.build());
    }

    /**
     * Shared settings: setWhen stamps the time of posting, and auto-cancel removes the
     * notification once it is tapped.
     */
    private NotificationCompat.Builder newBuilder(String title, String message, PendingIntent pendingIntent) {
        return new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setTicker(title)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
    }

    private void post(int id, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android 8.0 (API 26). Creating an existing channel again only
        // updates its name, so calling this on every post is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(id, notification);
    }
}
