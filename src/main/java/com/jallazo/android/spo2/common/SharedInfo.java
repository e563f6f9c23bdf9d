/*
 * Process-wide singleton holding shared date formatters and a cache of the settings table. The
 * instance is created eagerly when the class loads. Its formatters are built once with the default
 * locale of that moment, so later locale changes do not reach them. updateSettings fills
 * settingsDictionary, which other code reads directly, for example for the temperature unit.
 */
package com.jallazo.android.spo2.common;

import android.app.Activity;
import android.database.Cursor;

import com.jallazo.android.spo2.Constants;
import com.jallazo.android.spo2.ExternalDbOpenHelper;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

public class SharedInfo
{
    private static SharedInfo sharedInstance = new SharedInfo();
    public HashMap<String,String> settingsDictionary = new HashMap<String, String>();

    public SimpleDateFormat databaseDateFormatter;
    public SimpleDateFormat databaseDateAndTimeFormatter;
    public SimpleDateFormat displayDateFormatter;
    public SimpleDateFormat displayDateWithDayFormatter;
    public SimpleDateFormat timeFormatter12Hour;
    public SimpleDateFormat timeFormatter24Hour;

    public static SharedInfo getInstance()
    {
        if(sharedInstance == null)
        {
            sharedInstance = new SharedInfo();
        }

        return sharedInstance;
    }

    private SharedInfo()
    {
        //date formatters
        Locale loc = Locale.getDefault();
        // Patterns come from Constants. The two database formatters write and parse stored values,
        // and the display ones format text shown to the user.
        databaseDateFormatter = new SimpleDateFormat(Constants.DATABASE_DATE_FORMAT,loc);
        databaseDateAndTimeFormatter = new SimpleDateFormat(Constants.DATABASE_DATE_AND_TIME_FORMAT,loc);
        displayDateFormatter = new SimpleDateFormat(Constants.DISPLAY_DATE_FORMAT,loc);
        displayDateWithDayFormatter = new SimpleDateFormat(Constants.DISPLAY_DATE_WITH_DAY_FORMAT,loc);
        timeFormatter12Hour = new SimpleDateFormat(Constants.TIME_FORMAT_12_HOUR,loc);
        timeFormatter24Hour = new SimpleDateFormat(Constants.TIME_FORMAT_24_HOUR,loc);
    }

    public void updateSettings(Activity activity)
    {
        String tempUnit = "";
        String reminderSetting = "";

        ExternalDbOpenHelper rdb = ExternalDbOpenHelper.getInstance(activity,Constants.DATABASE_NAME);

        String query1 = "SELECT * FROM spo2_settings";
        Cursor c = rdb.database.rawQuery(query1,new String[]{});

        if(c!=null)
        {
            try
            {
                // Each row overwrites both keys, so with several rows the last one wins. An empty
                // table leaves earlier values in place.
                while(c.moveToNext())
                {
                    tempUnit = c.getString(c.getColumnIndex("set_TempUnit"));
                    reminderSetting = c.getString(c.getColumnIndex("set_RemindersOn"));

                    settingsDictionary.put("set_TempUnit",tempUnit);
                    settingsDictionary.put("set_RemindersOn",reminderSetting);
                }
            }
            finally {
                c.close();
            }
        }
    }

    /**
     * Returns the live map, not a copy, so later updateSettings calls show through and any edits
     * by callers change the shared cache.
     */
    public HashMap<String,String> fetchSettings(Activity activity)
    {
        return settingsDictionary;
    }
}
