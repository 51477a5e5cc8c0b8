/*
 * Shows one notification per instance and keeps the id of the last one shown in SharedPreferences,
 * so that a newer instance cancels the notification of the older one. The id comes from the
 * construction time. On API 26 and later, show creates a channel and promotes the given service to
 * the foreground with the notification. Older builds post it through NotificationManager with a
 * back-stack PendingIntent. dismiss cancels only this instance's id.
 */
package com.prilevex.battery.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.prilevex.battery.R;

public class NotificationHelper {

    Context context;
    private String channelId;
    private String channelName;
    private int notificationId;
    private Service service;
    private Class<?> targetClass;
    private String title;
    private String text;
    private String prefsName;
    private String prefsKey;
    private Intent intent;
    private NotificationManager notificationManager;
    /**
     * Marks "no stored id"; a real id is a non-negative remainder in 0..9999, so it can never
     * equal -1.
     */
    private static int defaultId = -1;

    public NotificationHelper(Context context,String channelId, String channelName, Service service, Class<?> targetClass, String title, String text, String prefsName) {
        this.context = context;
        this.channelId = channelId;
        this.channelName = channelName;
        // For example, 5012345 ms gives 5012345 % 10000 = 2345.
        notificationId = (int) (System.currentTimeMillis() % 10000);
        this.service = service;
        this.targetClass = targetClass;
        this.title = title;
        this.text = text;
        this.prefsName = prefsName;
        // The key is the prefs file name plus "NID" and is stored in that same file, e.g.
        // "Battery" gives "BatteryNID".
        this.prefsKey = prefsName + "NID";
        this.intent = new Intent(this.context, targetClass);
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Any exception from cancel is printed and swallowed, so show continues after a failed cancel.
     */
    private void cancelNotification(int notificationId)
    {
        try {
            if(notificationManager != null) notificationManager.cancel(notificationId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show()
    {
        SharedPreferences preferences=context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // A missing key returns -1, which skips the cancel on first use.
        int id = preferences.getInt(prefsKey, defaultId);

        if (id != defaultId) {
            cancelNotification(id);
        }

        // The new id is written before posting; commit writes synchronously, so the next instance
        // reads this id.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(prefsKey, notificationId);
        editor.commit();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            int importance = NotificationManager.IMPORTANCE_NONE;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(notificationChannel);

            Notification notification = new Notification.Builder(context, channelId)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(this.title)
                    .setContentText(this.text)
                    .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setAutoCancel(true)
                    .setOngoing(true)
                    .build();
            // The same id is used here as for notify on the older path, so dismiss and later
            // cancels target it.
            service.startForeground(notificationId, notification);
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentTitle(this.title);
            builder.setContentText(this.text);
            builder.setAutoCancel(false);
            // addParentStack puts targetClass's declared parent activities ahead of the intent, so
            // Back from the opened screen walks that chain.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(targetClass);
            stackBuilder.addNextIntent(intent);
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
            builder.setContentIntent(pendingIntent);
            notificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * The stored id in preferences is left in place; a later show will cancel this id again, which
     * has no effect once it is gone.
     */
    public void dismiss()
    {
        try {
            if(notificationManager != null) notificationManager.cancel(notificationId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
