// Stand-in for firebase-messaging's RemoteMessage: a push as delivered to FirebaseMessagingService, built by
// the run from a sender id, the data map and the notification title (null title = data-only message).
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(String from, Map<String, String> data, String notificationTitle) {
        this.from = from;
        this.data = data == null ? new HashMap<>() : data;
        this.notification = notificationTitle == null ? null : new Notification(notificationTitle);
    }

    public String getFrom() {
        return from;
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
