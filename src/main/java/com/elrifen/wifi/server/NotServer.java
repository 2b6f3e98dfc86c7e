/*
 * Posts one ongoing notification with a custom layout each time the service is started.
 * onStartCommand creates the channel on Android O and later, and attaches one PendingIntent per
 * SHORTCUTS row to the layout. It then posts the notification under NOTIFY_ID, and onDestroy
 * cancels that id. START_STICKY asks the system to restart the service after it is killed; the
 * method reads nothing from the intent, so a restart without one still works.
 */
package com.elrifen.wifi.server;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.elrifen.wifi.MainActivity;
import com.elrifen.wifi.R;

/**
 * Keeps an ongoing notification whose shortcuts open MainActivity with the "type" extra that
 * MainActivity.onResume acts on; stopping the service removes it.
 */
public class NotServer extends Service {
    /**
     * notify and cancel use the same id. Each new start therefore replaces the earlier
     * notification instead of adding another.
     */
    private static final int NOTIFY_ID = 1;
    private static final String CHANNEL_ID = "tongzhi";
    // shortcut view -> "type": 1 open, 2 memory boost, 3 cooling, 4 speed test, 5 device scan
    private static final int[][] SHORTCUTS = {{R.id.not_open, 1}, {R.id.not_ncjs, 2}, {R.id.not_sjjw, 3}, {R.id.not_cesu, 4}, {R.id.not_fangceng, 5}};

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not make a second channel, so
            // repeated starts are harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "常驻通知", NotificationManager.IMPORTANCE_LOW));
        }
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.layout_notification);
        for (int[] shortcut : SHORTCUTS) {
            Intent open = new Intent(this, MainActivity.class);
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            open.putExtra("type", shortcut[1]);
            // The request code is the type, so each shortcut gets its own PendingIntent. Intents
            // that differ only in extras would otherwise match one another, and with
            // FLAG_UPDATE_CURRENT every button would then carry the last type, 5.
            views.setOnClickPendingIntent(shortcut[0], PendingIntent.getActivity(this, shortcut[1], open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.app_icon)
                .setCustomContentView(views)
                .setOngoing(true)
                .build();
        manager.notify(NOTIFY_ID, notification);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
    }
}
