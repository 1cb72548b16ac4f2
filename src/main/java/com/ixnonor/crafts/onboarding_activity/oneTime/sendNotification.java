/*
 * Broadcast receiver that builds and posts the one-time offer notification each time its broadcast
 * arrives, and wires a tap on it back to MainActivity.
 */
package com.ixnonor.crafts.onboarding_activity.oneTime;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.ixnonor.crafts.activity.MainActivity;

import kitty.funny.cat.videos.R;

/**
 * The daily alarm of the one-time offer: posts the offer notification, whose tap opens MainActivity
 * with "fromOneTimeNotifiacation".
 */
public class sendNotification extends BroadcastReceiver {
    /**
     * Used as both the PendingIntent request code and the notification id, so a repeated broadcast
     * replaces the same notification and updates the same pending intent instead of adding new
     * ones.
     */
    public static final int NOTIFICATION_ID = 106;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent main = new Intent(context, MainActivity.class);
        main.putExtra("fromOneTimeNotifiacation", true);
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent tap = PendingIntent.getActivity(context, NOTIFICATION_ID, main, PendingIntent.FLAG_UPDATE_CURRENT);
        // Posted on the "Others" channel; on Android 8 and later it shows only if a channel with
        // that id already exists.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Others")
                .setSmallIcon(R.drawable.notifications_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.premium_discount))
                .setAutoCancel(true)
                .setContentIntent(tap);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
