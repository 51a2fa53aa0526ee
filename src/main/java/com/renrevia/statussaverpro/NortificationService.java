/*
 * A started service that posts one notification each time it is started; tapping the notification
 * opens Main2Activity. onStartCommand calls showNotification and returns START_STICKY, so the
 * system may recreate the service after killing it and call onStartCommand again. Binding is not
 * supported.
 */
package com.renrevia.statussaverpro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;

public class NortificationService extends Service {

    private MediaPlayer player;
    private Notification notification;
    private Handler handler;
    private int delay;
    private CountDownTimer x;

@Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
    private void showNotification(){

        long when = System.currentTimeMillis();
        Context mContext = getApplicationContext();

        NotificationManager mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mContext.getString(R.string.app_name);
        String message="message";

        final Intent notificationIntent = new Intent(mContext,Main2Activity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing Main2Activity and clears screens above it
        // instead of stacking a new copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
                notificationIntent, 0);
        Notification.Builder builder = new Notification.Builder(mContext)
                .setContentText(message)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(when)
                .setContentIntent(contentIntent);
        notification = builder.build();
        // AUTO_CANCEL removes the notification when tapped; sound and vibration use the device
        // defaults.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        // With the fixed id 0, each post replaces the previous notification instead of adding
        // another.
        mNotificationManager.notify(0, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showNotification();
        // A sticky restart may pass a null intent; onStartCommand never reads the intent, so a
        // restart simply posts again.
        return START_STICKY;
    }


}
