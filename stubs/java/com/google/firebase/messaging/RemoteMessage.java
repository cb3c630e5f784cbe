package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for firebase-messaging 17's RemoteMessage: the push as FCM delivers it in a Bundle. The
 * data are the string extras that are not FCM's own keys; the notification part is the
 * "gcm.notification.title" and "gcm.notification.body" extras.
 */
public final class RemoteMessage {
    private final Bundle bundle;
    private Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        if (data == null) {
            data = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !key.equals("from") && !key.equals("message_type")
                        && !key.equals("collapse_key") && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                    data.put(key, (String) value);
                }
            }
        }
        return data;
    }

    public Notification getNotification() {
        boolean has = bundle.containsKey("gcm.notification.title") || bundle.containsKey("gcm.notification.body");
        return has ? new Notification(bundle) : null;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(Bundle bundle) {
            title = bundle.getString("gcm.notification.title");
            body = bundle.getString("gcm.notification.body");
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
