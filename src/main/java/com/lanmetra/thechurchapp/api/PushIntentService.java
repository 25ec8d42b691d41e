/*
 * Turns each intent handed to the service into one notification. A blank message is dropped. The
 * channel is created on API 26 and later. The title falls back to the app's label.
 */
package com.lanmetra.thechurchapp.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.CommonUtils;

/**
 * Shows the push message that it is handed (extras "title" and "message") as a notification.
 */
public class PushIntentService extends JobIntentService {
    private static final String CHANNEL_ID = "push";

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String message = intent.getStringExtra("message");
        // Nothing is posted for a message that CommonUtils.isBlank rejects.
        if (CommonUtils.isBlank(message)) return;
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // Notifications need a channel from API 26. Creating a channel whose id already exists
            // does not add a second one, so this can run for every message.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
        }
        String title = intent.getStringExtra("title");
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title != null ? title : getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText(message)
                .setAutoCancel(true)
                .build();
        // The id comes from AppUtil.nextUniqueId, narrowed to int. Posting with an id that is
        // already shown would replace that notification.
        manager.notify((int) AppUtil.nextUniqueId(), notification);
    }
}
