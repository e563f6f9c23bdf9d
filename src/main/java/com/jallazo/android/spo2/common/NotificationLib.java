/*
 * Schedules reminder alarms from the active rows of spo2_reminders and clears the ones set
 * earlier. addAllNotifications first cancels every alarm whose request code is stored in shared
 * preferences as a comma-separated list. It then reads active users and reminders from the
 * database and calls setNotification for each alarm time. setNotification takes its request code
 * from the static notificationCount, records it with addAlarmIDToken and advances the counter, so
 * the stored list and the counter must stay in step. The permission helper is separate from this
 * and acts only on API 33 and above.
 */
package com.jallazo.android.spo2.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;

import com.jallazo.android.spo2.Constants;
import com.jallazo.android.spo2.ExternalDbOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

public class NotificationLib
{
    /**
     * Next request code and notification id handed out by setNotification. cancelAlarm resets it
     * to 1, so after each full reschedule the codes run 1, 2, 3 and so on.
     */
    private static int notificationCount = 1;

    /**
     * Cancelling first empties the stored id list and resets the counter. The new alarms then
     * start again at code 1 instead of adding to the codes left from an earlier run.
     */
    public static void addAllNotifications(Context context)
    {
        //cancel all previous alarms that was already set
        cancelAlarm(context);

        //then add the notifications
        addNotifications(context);
    }

    private static void cancelAlarm(Context context)
    {
        SharedPreferences sp = CommonLib.fetchSharedPreferenceObject(context);
        //fetch already saved alarm ids if any
        String savedTokens = sp.getString(Constants.KEY_ALARM_IDS,"");

        if (!savedTokens.isEmpty())
        {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, NotificationReceiver.class);
            PendingIntent alarmIntent;
            // Example: a saved value of "1,2,3" yields the ids 1, 2 and 3 in turn.
            StringTokenizer st = new StringTokenizer(savedTokens, ","); //token with comma as delimiter
            while (st.hasMoreElements())
            {
                int id = Integer.parseInt(st.nextToken());
                // A PendingIntent matches an earlier one by component and request code, not by
                // extras. A bare intent with the same id therefore rebuilds the handle needed to
                // cancel the alarm that setNotification armed.
                alarmIntent = PendingIntent.getBroadcast(context,id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                if(alarmManager!= null && alarmIntent!=null)
                {
                    //cancel all previous notification
                    alarmManager.cancel(alarmIntent);
                }
            }
        }

        // The key is removed even when it was empty. commit writes synchronously, so the adds that
        // follow start from an empty list.
        SharedPreferences.Editor spe = sp.edit();
        spe.remove(Constants.KEY_ALARM_IDS);
        spe.commit();

        //reset notification count
        notificationCount = 1;
    }

    private static void addNotifications(Context context)
    {
        //check if the setup was done otherwise no need to add notifications
        SharedPreferences sp = CommonLib.fetchSharedPreferenceObject(context);
        // Without basic setup no alarms are set, though the cancel that runs just before has
        // already emptied the list.
        if(!sp.getBoolean(Constants.KEY_BASIC_SETUP_DONE,false))
        {
            return;
        }

        // dateNow gives the base day for every reminder time and is the reference for the
        // past-time check and the day count below.
        Date dateNow = new Date();
        String dateNowStr = SharedInfo.getInstance().databaseDateFormatter.format(dateNow);
        ExternalDbOpenHelper rdb = ExternalDbOpenHelper.getInstance(context,Constants.DATABASE_NAME);

        //user id, name mapping
        HashMap<String,String> userIDNAMEMapping = new HashMap<>();

        //find all active users
        String userQuery = "SELECT * FROM spo2_users WHERE user_Status=? ORDER BY user_ID ASC";
        // Maps user_ID to user_Name for active users only. A reminder whose user is not in the map
        // gets the text "null" in its message through string concatenation.
        Cursor userCursor = rdb.database.rawQuery(userQuery,new String[]{String.valueOf(Constants.STATUS_ACTIVE)});
        if(userCursor!=null)
        {
            try {
                while (userCursor.moveToNext()) {
                    String id = userCursor.getString(userCursor.getColumnIndex("user_ID"));
                    String name = userCursor.getString(userCursor.getColumnIndex("user_Name"));
                    userIDNAMEMapping.put(id,name);
                }
            }
            finally {
                userCursor.close();
            }
        }

        String reminderQuery = "SELECT * FROM spo2_reminders WHERE rem_Status=?";
        Cursor c = rdb.database.rawQuery(reminderQuery,new String[]{String.valueOf(Constants.STATUS_ACTIVE)});
        if(c!=null)
        {
            try
            {
                while(c.moveToNext())
                {
                    String userID = c.getString(c.getColumnIndex("rem_UserID"));
                    String remAddDate = c.getString(c.getColumnIndex("rem_AddDate"));
                    String remTime = c.getString(c.getColumnIndex("rem_Time"));
                    int duration = c.getInt(c.getColumnIndex("rem_Duration"));
                    // Joins today's date, a space, the reminder time and ":00", so a rem_Time of
                    // 08:30 becomes "<today> 08:30:00" and parses with the date-and-time
                    // formatter.
                    String dateAndTime = dateNowStr.concat(" ").concat(remTime).concat(":00");

                    try
                    {
                        Date newDate = SharedInfo.getInstance().databaseDateAndTimeFormatter.parse(dateAndTime);

                        /// compare with time now. If newtime is less then time now, then add one day to it
                        if(newDate.compareTo(dateNow) < 0)
                        {
                            // A time that has already passed today moves to tomorrow. For example,
                            // 08:30 checked at 09:00 fires the next day at 08:30.
                            newDate = DateLib.addDaysToDate(newDate,1);
                        }

                        // An always-repeating reminder gets one alarm that repeats every
                        // DAY_IN_MILLIS, and continue skips the per-day loop below.
                        if(duration == Constants.REMINDER_REPEAT_ALWAYS)
                        {
                            //repeat this alarm for infinite time every 24 hours
                            //then we will not increment the date
                            setNotification(context, newDate,null, "Its time to log data for "+ userIDNAMEMapping.get(userID),DateUtils.DAY_IN_MILLIS); //24 hours
                            continue;
                        }

                        int toAdd = 0;
                        // Period length in days added to rem_AddDate: 14 for two weeks, 30 for one
                        // month and 7 for any other duration value.
                        if(duration == Constants.REMINDER_REPEAT_TWO_WEEKS) {
                            toAdd = 14;
                        }
                        else if(duration == Constants.REMINDER_REPEAT_ONE_MONTH) {
                            toAdd = 30;
                        }
                        else {
                            //add one week here
                            toAdd = 7;
                        }

                        //add these days to our from date
                        Date remAddDateAsDate = SharedInfo.getInstance().databaseDateFormatter.parse(remAddDate);
                        remAddDateAsDate = DateLib.addDaysToDate(remAddDateAsDate,toAdd);

                        //create one notification per remaining day of the reminder period
                        int totalDaystoAdd = DateLib.daysInBetweenDate(remAddDateAsDate, dateNow,false);

                        // Runs totalDaystoAdd + 1 times, one alarm per day, starting at newDate
                        // and moving one day forward on each pass after the first. A negative
                        // count runs no pass at all, and each of these alarms is given a repeat
                        // interval of 0.
                        for(int i = 0; i<=totalDaystoAdd; i++)
                        {
                            if(i>0)
                            {
                                //add a day to new date
                                newDate = DateLib.addDaysToDate(newDate,1);
                            }

                            //finally add this notification
                            setNotification(context, newDate,null, "Its time to log data for "+ userIDNAMEMapping.get(userID),0);
                        }
                    }
                    catch(Exception e) {
                        // A row whose date or time fails to parse is skipped after the stack trace
                        // is printed, and the remaining reminders are still scheduled.
                        e.printStackTrace();
                    }
                }
            }
            finally {
                c.close();
            }
        }
    }

    /**
     * Arms an RTC_WAKEUP alarm at the given time that broadcasts to NotificationReceiver with id,
     * title and desc as extras. The current notificationCount serves as both the request code and
     * the "id" extra, and is then recorded and advanced.
     */
    public static void setNotification(Context context, Date time, String title, String desc, long repeatInterval)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);

        Log.d(Constants.LOG_TAG,"Setting reminder for : " + time.toString());

        // intent to be fired on alarm trigger
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra("id",notificationCount);
        intent.putExtra("title",title);
        intent.putExtra("desc",desc);

        // A distinct request code per call keeps each alarm's PendingIntent separate. Reusing a
        // code with FLAG_UPDATE_CURRENT would replace that intent's extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationCount, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // getting reference to alarm manager object
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), repeatInterval, pendingIntent);

        // Recording the code here is what lets cancelAlarm find this alarm later.
        addAlarmIDToken(context, notificationCount);
        notificationCount++;
    }

    /**
     * Appends count to the comma-separated id list in preferences. For example, "" becomes "1" and
     * "1" becomes "1,2".
     */
    private static void addAlarmIDToken(Context context, int count)
    {
        SharedPreferences sp = CommonLib.fetchSharedPreferenceObject(context);
        String savedTokens = sp.getString(Constants.KEY_ALARM_IDS,"");
        String newString = "";

        if (savedTokens.isEmpty())
        {
            newString = Integer.toString(count);
        }
        else
        {
            newString = savedTokens.concat(",").concat(Integer.toString(count));
        }

        SharedPreferences.Editor spe = sp.edit();
        spe.putString(Constants.KEY_ALARM_IDS,newString);
        spe.commit();
    }

    public static void askForNotificationPermission(Activity a)
    {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so below that
        // nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            ArrayList<String> permToRequest = new ArrayList<>();
            int notificationPermission = a.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS);

            if (notificationPermission != PackageManager.PERMISSION_GRANTED)
            {
                //ask for permission
                permToRequest.add(Manifest.permission.POST_NOTIFICATIONS);
            }

            // Returns when the permission is already granted, since the list can hold at most this
            // one entry.
            if (permToRequest.isEmpty())
            {
                return;
            }

            String[] permissions = new String[permToRequest.size()];

            for (int i=0;i<permToRequest.size();i++)
            {
                permissions[i] = permToRequest.get(i);
            }

            // The outcome arrives in the activity's onRequestPermissionsResult with request code
            // 101.
            a.requestPermissions(permissions, 101);
        }
    }
}
