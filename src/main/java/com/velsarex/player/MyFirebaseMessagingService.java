package com.velsarex.player;

import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velsarex.player.notifications.BigTextIntentService;
import com.velsarex.player.notifications.BigTextMainActivity;
import com.velsarex.player.notifications.GlobalNotificationBuilder;

/**
 * Turns incoming FCM messages that carry a notification payload into big-text-style notifications.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private NotificationManagerCompat mNotificationManagerCompat;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        sendRegistrationToServer(token);
        // TODO: Implement this method to send token to your app server.
    }

    private void sendRegistrationToServer(String token) {
        // Add custom implementation, as needed.
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        mNotificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
        // TODO(developer): Handle FCM messages here.
        remoteMessage.getData().size();


        // Data-only messages have no notification payload and produce nothing here.
        if (remoteMessage.getNotification() != null) {

            // An empty summary is passed, so the collapsed view shows no summary line.
            generateBigTextStyleNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), "");

        }

    }

    /**
     * This example shows just the basic way to create an expandable notification using the
     * BigTextStyle. It's used when all of the text does not fit into the normal space of a
     * standard notification.
     *
     * @param bigContentTitle The title when the notification is expanded
     * @param bigTextBody     The long-form text of the notification
     * @param summary         The third line of text, used in the collapsed view of the
     *                        notification
     */
    private void generateBigTextStyleNotification(String bigContentTitle, String bigTextBody,
                                                  String summary) {

        // Main notification's content
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(bigTextBody);
        bigTextStyle.setBigContentTitle(bigContentTitle);
        bigTextStyle.setSummaryText(summary);

        // Opening the app through launcher
        Intent fullScreenIntent = new Intent(this, BigTextMainActivity.class);

        // Tapping notification that opens the main app.
        fullScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // With request code 0 and FLAG_UPDATE_CURRENT, every call reuses the same PendingIntent
        // and replaces its extras rather than creating a new one.
        PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(this, 0,
                fullScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Snooze intent (not attached to the notification)
        Intent snoozeIntent = new Intent(this, BigTextIntentService.class);
        snoozeIntent.setAction(
                BigTextIntentService.ACTION_SNOOZE);

        //Creating notification
        NotificationCompat.Builder notificationCompatBuilder =
                new NotificationCompat.Builder(getApplicationContext(), "channel_reminder_1");

        //Store the notification instance for later
        GlobalNotificationBuilder.setNotificationCompatBuilderInstance(notificationCompatBuilder);

        // The BigTextStyle body shows when the notification is expanded, and setContentText gives
        // the collapsed one-line body.
        notificationCompatBuilder
                .setStyle(bigTextStyle)
                .setContentTitle(bigContentTitle)
                .setContentText(bigTextBody)
                .setSmallIcon(R.drawable.icon)
                .setContentIntent(fullScreenPendingIntent)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.blue_btn_bg_pressed_color))
                .setCategory(NotificationCompat.CATEGORY_REMINDER)
                .setPriority(22);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            getSystemService(android.app.NotificationManager.class).createNotificationChannel(new android.app.NotificationChannel(
                    "channel_reminder_1", getString(R.string.app_name), android.app.NotificationManager.IMPORTANCE_DEFAULT));
        }
        mNotificationManagerCompat.notify(MainActivity.NOTIFICATION_ID, notificationCompatBuilder.build());

    }
}
