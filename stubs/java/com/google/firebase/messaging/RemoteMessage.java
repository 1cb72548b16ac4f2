// Stand-in for Firebase Messaging's RemoteMessage: built from a data map and an optional title.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    /**
     * Real messages come from a Bundle or RemoteMessage.Builder, not from a map and title.
     */
    public RemoteMessage(Map<String, String> data, String title) {
        this.data = new HashMap<>(data);
        this.notification = title == null ? null : new Notification(title);
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;

        Notification(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }
}
