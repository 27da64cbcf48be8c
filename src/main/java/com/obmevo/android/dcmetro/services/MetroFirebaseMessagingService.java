package com.obmevo.android.dcmetro.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

import com.obmevo.android.dcmetro.MainActivity;
import com.obmevo.android.dcmetro.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.concurrent.ThreadLocalRandom;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns data messages into system notifications that open MainActivity. Bodies of notification
 * payloads are shown as toasts.
 */
public class MetroFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MessagingService";
    private static final String CHANNEL_ID = "messages";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Only data payloads build a notification. A message carrying both a data and a
        // notification part gets both a notification and a toast.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            // A missing key leaves that field empty instead of dropping the notification.
            JSONObject dataPayload = new JSONObject(remoteMessage.getData());

            //Send this data as a notification
            String title = "";

            try {
                title = dataPayload.getString("messageTitleKey");
                // The local receive time in short format is appended only when the title key is
                // present, separated by four spaces.
                title = title + "    " + new DateTime().toString(DateTimeFormat.shortDateTime());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String message = "";
            try {
                message = dataPayload.getString("messageBodyKey");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Intent resultIntent = new Intent(this, MainActivity.class);

            // This ensures that navigating backward from the Activity leads out your application to the Home screen.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

            // Adds the back stack for the Intent (but not the Intent itself)
            stackBuilder.addParentStack(MainActivity.class);

            // Adds the Intent that starts the Activity to the top of the stack
            stackBuilder.addNextIntent(resultIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent, updated in place.
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    );

            // Android 8 and later show a notification only in a channel; creating an existing channel changes nothing.
            NotificationManagerCompat.from(this).createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL_ID,
                    NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(getString(R.string.notification_channel_messages)).build());
            // Auto-cancel removes the notification once tapped; BigTextStyle shows the full body
            // when expanded.
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(R.drawable.ic_app_icon)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentIntent(resultPendingIntent)
                    .setAutoCancel(true)
                    .build();

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The id is drawn from 1 to 29998 inclusive, so notifications usually stack. Two that
            // draw the same id replace each other.
            notificationManager.notify(ThreadLocalRandom.current().nextInt(1, 29999), notification);

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            // Notification payloads arrive here while the app is in the foreground, so their body
            // is surfaced as a toast.
            showToast(remoteMessage.getNotification().getBody());
        }
    }


    /**
     * This will show a toast that can be used to notify the user
     */
    public void showToast(final String text) {

        final Context context = this;

        // onMessageReceived runs off the main thread. Posting to the main looper lets the toast be
        // created and shown there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }
}
