/*
 * Turns incoming Firebase Cloud Messaging messages into notifications. onMessageReceived stores
 * the raw data in the app's SharedPreferences and, when the data has a "link" key and the
 * "notification" preference is on, calls handleNotification. That method blocks to fetch an
 * optional image and reads the title, link, id, channel and title display from the data. It then
 * builds a custom small view, adds a large view when there is an image, and posts a notification
 * that opens SplashScreen with the link and id. Each posted notification is logged to Firebase
 * Analytics along with the stored language.
 */
package com.ixnonor.crafts;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixnonor.crafts.activity.SplashScreen;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import kitty.funny.cat.videos.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Reads the data keys "image", "title", "link", "id" and "displaytitle". Any exception is
     * printed and swallowed.
     */
    private void handleNotification(RemoteMessage remoteMessage) {
        try {
            String link = "";
            // This message's own image, loaded before the notification is built, or null.
            Bitmap notificationImage = null;
            Map notificationInfo = remoteMessage.getData();
            try {
                if (notificationInfo.get("image") != null) {
                    String pushImageURL = notificationInfo.get("image").toString();
                    // The image is fetched only for a non-empty "image" value. Any load failure
                    // leaves it null, which hides the image view and leaves out the large view.
                    if (pushImageURL != null && !pushImageURL.equals("")) {
                        RequestBuilder<Bitmap> glideRequest = Glide.with(getApplicationContext()).asBitmap();
                        glideRequest.load(pushImageURL);
                        // Messages arrive on a worker thread, so the load can be waited for here.
                        notificationImage = glideRequest.submit().get();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            String title = "";

            // The notification payload's title wins. Without one, a "title" data entry is
            // required; if it is missing, the outer catch ends the method and nothing is posted.
            if (remoteMessage.getNotification() != null) {
                title = remoteMessage.getNotification().getTitle();
            } else {
                title = notificationInfo.get("title").toString();
            }

            try {
                link = notificationInfo.get("link").toString();
                // The link is URL-decoded before use; if it is missing or cannot be decoded, it
                // stays "".
                link = URLDecoder.decode(link);
            } catch (Exception e) {
                e.printStackTrace();
            }

            int notificationId = 0;
            try {
                // A missing, non-numeric or non-positive "id" falls back to
                // generateNotificationId. A message with id "42" is posted as 42 and replaces any
                // shown notification that has the same id.
                notificationId = Integer.parseInt(notificationInfo.get("id").toString());
            } catch (Exception e) {
                e.printStackTrace();
                notificationId = 0;
            }
            if (notificationId <= 0) {
                try {
                    notificationId = generateNotificationId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Boolean displayTitle = false;
            try {
                if (notificationInfo.get("displaytitle") != null) {
                    // Only the exact string "1" shows the title inside the large view.
                    if (notificationInfo.get("displaytitle").toString().equals("1"))
                        displayTitle = true;
                } else {
                    displayTitle = false;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            String channelId = "Others";

            try {
                // Links containing "article" go to the "BeautyTips" channel; all others go to
                // "Others".
                if (link.contains("article")) {
                    channelId = "BeautyTips";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(this, SplashScreen.class);
            intent.putExtra("link", link);
            intent.putExtra("notifyID", notificationId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The mask keeps the low 28 bits of the current time, giving a non-negative int no
            // larger than 268435455. Each millisecond therefore gets its own request code, so
            // FLAG_UPDATE_CURRENT does not overwrite the extras of earlier notifications' intents.
            long uniqueTs = System.currentTimeMillis() & 0xfffffff;
            PendingIntent pendingIntent = PendingIntent.getActivity(this, (int)(uniqueTs), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            RemoteViews largeNotificationImage = new RemoteViews(getPackageName(), R.layout.notification_large);
            if (displayTitle) {
                largeNotificationImage.setTextViewText(R.id.notification_message, title);
                largeNotificationImage.setViewVisibility(R.id.notification_message, View.VISIBLE);
            }

            try {
                if (notificationImage != null) {
                    largeNotificationImage.setImageViewBitmap(R.id.notification_img, notificationImage);
                } else {
                    largeNotificationImage.setViewVisibility(R.id.notification_img, View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            RemoteViews smallNotificationImage = new RemoteViews(getPackageName(), R.layout.notification_small);
            smallNotificationImage.setTextViewText(R.id.content_title, title);

            NotificationCompat.Builder notificationBuilder;
            // The expanded custom view is set only when an image exists; otherwise only the small
            // custom view is used.
            if (notificationImage != null) {
                notificationBuilder = new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.notifications_icon)
                        .setContentTitle(title)
                        .setCustomContentView(smallNotificationImage)
                        .setCustomBigContentView(largeNotificationImage)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri);
            } else {
                notificationBuilder = new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.notifications_icon)
                        .setContentTitle(title)
                        .setCustomContentView(smallNotificationImage)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri);
            }
            notificationBuilder.setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting with an id that is already shown replaces that notification.
            notificationManager.notify(notificationId, notificationBuilder.build());

            try {
                Bundle params = new Bundle();
                params.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                FirebaseAnalytics.getInstance(this).logEvent("notificationShown", params);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Map<String, String> data = remoteMessage.getData();
            Boolean showNotification = true;
            try {
                showNotification = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).
                        getBoolean("notification", true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The raw data is stored under "notifyreceive" before any filtering, so messages
                // without a link also overwrite it.
                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("notifyreceive", remoteMessage.getData().toString()).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A notification is posted only when the data has a link and notifications are
            // enabled; other messages are just recorded.
            if (data.containsKey("link") && showNotification) {
                handleNotification(remoteMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewToken(String token) {
        try {
            Log.d("MyFirebaseMsgService", "Refreshed token");
            sendRegistrationToServer(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats the current day and time as "ddHHmmss" and parses it. For example, day 05 at
     * 14:03:09 gives "05140309", which parses to 5140309. Because the day is never 00, the result
     * is at least 1000000 and at most 31235959, so it is always positive and fits an int. Two
     * calls in the same second return the same id.
     */
    public int generateNotificationId() {
        int generateId = 0;
        try {
            Date currentDate = new Date();
            String notificationIdStr = new SimpleDateFormat("ddHHmmss", Locale.US).format(currentDate).toString();
            generateId = Integer.parseInt(notificationIdStr);
        } catch (Exception e) {
            e.printStackTrace();
            generateId = 0;
        }
        return generateId;
    }

    private void sendRegistrationToServer(String token) {

    }
}
