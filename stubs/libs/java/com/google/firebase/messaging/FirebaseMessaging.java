// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (firebase-messaging, not served here): topic subscriptions
// are recorded in memory for tests to read, and deliver() hands a message to the app's messaging service the way the
// push service would.
package com.google.firebase.messaging;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FirebaseMessaging {

    /** The action the app's messaging service declares in its manifest intent filter. */
    static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> subscribedTopics = Collections.synchronizedSet(new LinkedHashSet<String>());

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        subscribedTopics.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        subscribedTopics.remove(topic);
    }

    /** The topics subscribed to now, in the order first subscribed. */
    public List<String> getSubscribedTopics() {
        synchronized (subscribedTopics) {
            return new ArrayList<>(subscribedTopics);
        }
    }

    /**
     * Starts the app's service that answers com.google.firebase.MESSAGING_EVENT with the message in the intent's
     * extras; its FirebaseMessagingService.onStartCommand passes it to onMessageReceived. Returns the service started,
     * or null when the manifest declares none.
     */
    public static ComponentName deliver(Context context, RemoteMessage message) {
        Intent query = new Intent(ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(query, 0);
        if (services.isEmpty()) {
            return null;
        }
        ServiceInfo service = services.get(0).serviceInfo;
        Intent intent = new Intent(ACTION_MESSAGING_EVENT).setClassName(service.packageName, service.name);
        message.writeTo(intent);
        return context.startService(intent);
    }
}
