// Stand-in for Firebase Cloud Messaging's RemoteMessage (firebase-messaging, not served here): a push message with its
// sender, its data pairs and an optional notification part; built with RemoteMessage.Builder and carried to the
// messaging service in an intent's extras.
package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {

    private static final String EXTRA_FROM = "from";
    private static final String EXTRA_DATA = "data";
    private static final String EXTRA_NOTIFICATION_BODY = "notification_body";

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    private RemoteMessage(String from, Map<String, String> data, String notificationBody) {
        this.from = from;
        this.data = Collections.unmodifiableMap(new LinkedHashMap<>(data));
        this.notification = notificationBody == null ? null : new Notification(notificationBody);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }

    void writeTo(Intent intent) {
        Bundle dataExtras = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            dataExtras.putString(entry.getKey(), entry.getValue());
        }
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra(EXTRA_DATA, dataExtras);
        if (notification != null) {
            intent.putExtra(EXTRA_NOTIFICATION_BODY, notification.getBody());
        }
    }

    static RemoteMessage readFrom(Intent intent) {
        Map<String, String> data = new LinkedHashMap<>();
        Bundle dataExtras = intent.getBundleExtra(EXTRA_DATA);
        if (dataExtras != null) {
            for (String key : dataExtras.keySet()) {
                data.put(key, dataExtras.getString(key));
            }
        }
        return new RemoteMessage(intent.getStringExtra(EXTRA_FROM), data, intent.getStringExtra(EXTRA_NOTIFICATION_BODY));
    }

    public static class Notification {

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    public static class Builder {

        private final String from;
        private final Map<String, String> data = new LinkedHashMap<>();
        private String notificationBody;

        /** @param from the sender the message comes from, e.g. "/topics/" + a topic */
        public Builder(String from) {
            this.from = from;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        /** Gives the message a notification part with this body. */
        public Builder setNotificationBody(String body) {
            notificationBody = body;
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(from, data, notificationBody);
        }
    }
}
