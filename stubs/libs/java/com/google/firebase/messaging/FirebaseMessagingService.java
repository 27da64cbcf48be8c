// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging, not served here): a started
// service that turns a com.google.firebase.MESSAGING_EVENT intent (see FirebaseMessaging.deliver) into a RemoteMessage
// and passes it to onMessageReceived on the main thread.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && FirebaseMessaging.ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            onMessageReceived(RemoteMessage.readFrom(intent));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
