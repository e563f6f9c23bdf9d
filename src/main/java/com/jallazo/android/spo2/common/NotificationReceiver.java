package com.jallazo.android.spo2.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarm target. It copies title, desc and id into a work intent so NotificationService builds and
 * posts the notification.
 */
public class NotificationReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        //fetch intent data and pass it on to the notification service
        String title = intent.getExtras().getString("title");
        String desc = intent.getExtras().getString("desc");
        int id =intent.getExtras().getInt("id");

        //start our NotificationService here
        Intent i = new Intent(context,NotificationService.class);
        i.putExtra("title",title);
        i.putExtra("desc",desc);
        i.putExtra("id",id);

        // The work runs in NotificationService's background thread, not in this receiver.
        NotificationService.enqueueWork(context,i);
    }
}
