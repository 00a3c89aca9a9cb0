// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): a received message read from its bundle.
package com.google.firebase.messaging;

import android.os.Bundle;

/**
 * Reads the sender and notification body from a bundle; without the body key, getNotification
 * gives null.
 */
public class RemoteMessage {
    private static final String KEY_FROM = "from";
    private static final String KEY_NOTIFICATION_BODY = "gcm.notification.body";

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle != null ? bundle : new Bundle();
    }

    public String getFrom() {
        return bundle.getString(KEY_FROM);
    }

    public Notification getNotification() {
        if (!bundle.containsKey(KEY_NOTIFICATION_BODY)) {
            return null;
        }
        return new Notification(bundle.getString(KEY_NOTIFICATION_BODY));
    }

    public static class Notification {
        private final String body;

        private Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
