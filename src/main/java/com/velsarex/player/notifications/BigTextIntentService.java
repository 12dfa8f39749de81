/*
 * Reposts the notification with id MainActivity.NOTIFICATION_ID after a delay. On the snooze
 * action, it cancels that notification at once. If GlobalNotificationBuilder still holds a
 * builder, it waits five seconds and posts a fresh build under the same id. Intents with any other
 * action are ignored.
 */
package com.velsarex.player.notifications;

import android.app.IntentService;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.velsarex.player.MainActivity;

import java.util.concurrent.TimeUnit;

/**
 * Handles the snooze action of the big-text notification: removes it, waits, then posts it again
 * from the stored builder.
 */
public class BigTextIntentService extends IntentService {

    public static final String ACTION_SNOOZE =
            "com.example.android.wearable.wear.wearnotifications.handlers.action.SNOOZE";

    private static final long SNOOZE_TIME = TimeUnit.SECONDS.toMillis(5);

    public BigTextIntentService() {
        super("BigTextIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && ACTION_SNOOZE.equals(intent.getAction())) {
            handleActionSnooze();
        }
    }

    private void handleActionSnooze() {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
        notificationManagerCompat.cancel(MainActivity.NOTIFICATION_ID);

        NotificationCompat.Builder builder = GlobalNotificationBuilder.getNotificationCompatBuilderInstance();
        // With no stored builder the notification stays cancelled and nothing is reposted.
        if (builder == null) {
            return;
        }

        try {
            // IntentService runs this on its worker thread, so the sleep blocks only that thread,
            // and later intents queue behind it. An interrupt ends the wait early and the
            // notification is posted at once.
            Thread.sleep(SNOOZE_TIME);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        notificationManagerCompat.notify(MainActivity.NOTIFICATION_ID, builder.build());
    }
}
