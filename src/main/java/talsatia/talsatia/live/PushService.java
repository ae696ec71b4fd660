/*
 * Puts the service in the foreground with an ongoing, low-importance notification on each start
 * command, and on Android 8.0 and later first creates the notification channel that notification
 * needs.
 */
package talsatia.talsatia.live;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.tx.video.R;

/**
 * Foreground service kept running while the screen is captured for a push; it shows its
 * notification and runs until it is stopped.
 */
public class PushService extends Service {

    private static final String CHANNEL_ID = "push";
    private static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder;
        // Channels exist only from API 26 on; creating one again with the same id adds no second
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.push_channel), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder
                .setSmallIcon(android.R.drawable.presence_video_online)
                .setContentTitle(getString(R.string.push_notification))
                .setOngoing(true)
                .build();
        // Each start uses the same id, so it replaces the one notification instead of adding
        // another.
        startForeground(NOTIFICATION_ID, notification);
        // After the process is killed, the system may start the service again with a null intent;
        // the intent is never read, so that changes nothing.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
