/*
 * Posts a reminder notification on the JobIntentService background thread, built from the title,
 * desc and id extras of each intent NotificationReceiver hands over. After posting it calls
 * NotificationLib.addAllNotifications, so each shown reminder cancels and rebuilds every scheduled
 * alarm from the database, measured from the current time.
 */
package com.jallazo.android.spo2.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.jallazo.android.spo2.MainActivity;
import com.jallazo.android.spo2.R;

public class NotificationService extends JobIntentService
{
    private int currentNotificationId = 1;
    /**
     * Fixed job id shared by all work enqueued for this service through enqueueWork.
     */
    private static final int JOB_ID = 1000;

    public static void enqueueWork(Context context, Intent work)
    {
        enqueueWork(context, NotificationService.class, JOB_ID, work);
    }

    public static int REQUEST_CODE = 100;
    String CHANNEL_ID = "my_channel_id_01";

    @Override
    protected void onHandleWork(Intent intent)
    {
        // Do work here, on the background thread.
        setNotification(intent);
    }

    private void setNotification(Intent intent)
    {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android O specific : Create channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // On API 26 and above a notification must belong to a channel. This creates the
            // channel under CHANNEL_ID on every call, and the builder below refers to the same id.
            NotificationChannel androidChannel = new NotificationChannel(CHANNEL_ID,
                    "Timetable", NotificationManager.IMPORTANCE_HIGH);

            androidChannel.setDescription("Timetable");
            androidChannel.enableLights(true);
            androidChannel.setLightColor(Color.RED);
            androidChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            androidChannel.enableVibration(true);
            notificationManager.createNotificationChannel(androidChannel);
        }

        // notification intent
        String title = intent.getExtras().getString("title");
        String desc = intent.getExtras().getString("desc");
        int id =intent.getExtras().getInt("id");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_baseline_more_time_24)
                .setTicker(this.getString(R.string.app_name))
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentTitle(title)
                .setContentText(desc)
                .setContentInfo(desc);

        Intent iNotificationIntent = new Intent(this, MainActivity.class);

        // Using the id extra as the request code keeps each notification's tap intent to
        // MainActivity a separate PendingIntent.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                this,
                id,
                iNotificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.setContentIntent(resultPendingIntent);

        // Posted under currentNotificationId, which this class sets to 1 and does not change, so a
        // new reminder replaces one still on screen.
        notificationManager.notify(currentNotificationId, builder.build());

        // Rebuilding here clears the stored alarm ids and restarts the counter at 1 before the
        // alarms are set again.
        NotificationLib.addAllNotifications(this.getApplicationContext());
    }

}
