/*
 * Holds app-wide values in one place: preference and intent keys, the database file name, date and
 * time patterns, status and export codes, reminder repeat options and the target store. Only
 * TYPE_SECTION, TYPE_ITEM_DATA and KEY_TYPE are final. Every other field is a plain public static
 * variable, so any code can reassign it while the app runs, and every reader then sees the new
 * value.
 */
package com.jallazo.android.spo2;

public class Constants {
    /**
     * Picks which store this build targets; it starts as the first BUILT_FOR value.
     */
    public static BUILT_FOR platformBuildFor = BUILT_FOR.GOOGLE_PLAY_STORE;

    // Debug string for Logcat
    public static String LOG_TAG                    = "OxyLog";
    public static String KEY_SUB_PREF               = "dksoiwen";
    public static String KEY_ALARM_IDS              = "tt_alarm_ids";
    public static String NOTIFICATION_CHANNEL_ID    = "10001";  // The id of the channel.
    public static String KEY_MIGRATED_PREFS         = "key_migrated_prefs";

    public static String SKU_MONTHLY_SUBSCRIPTION = "com.jallazo.android.spo2.monthly";
    public static String SKU_ANNUAL_SUBSCRIPTION = "com.jallazo.android.spo2.annual";
    public static int SUBSCRIPTION_NOT_ACTIVE= 362186;
    public static int SUBSCRIPTION_ACTIVE= 4251846;

    // Oxygen Reading List identity
    public static final int TYPE_SECTION    = 0;
    public static final int TYPE_ITEM_DATA  = 1;
    public static final String KEY_TYPE     = "key_type";

    public static String KEY_USER_ID        = "key_user_id";


    public static String KEY_PREF_SUIT              = "group.com.jallazo.spo2";
    public static String DATABASE_NAME              = "spo2.sqlite";
    public static String SUPPORT_EMAIL              = "support@oxyreader.example";

    /**
     * Year-first, zero-padded database strings sort as text in the same order as the dates they
     * hold; the display patterns below do not.
     */
    public static String DATABASE_DATE_FORMAT              = "yyyy-MM-dd";
    public static String DATABASE_DATE_AND_TIME_FORMAT     = "yyyy-MM-dd HH:mm:ss";
    public static String DISPLAY_DATE_FORMAT               = "d MMM yyyy";
    public static String DISPLAY_DATE_WITH_DAY_FORMAT      = "EEE, d MMM hh:mm a";
    /**
     * "hh" with "a" gives a 12-hour clock with an AM/PM marker, while the 24-hour pattern uses
     * "HH" and also includes seconds.
     */
    public static String TIME_FORMAT_12_HOUR                = "hh:mm a";
    public static String TIME_FORMAT_24_HOUR                = "HH:mm:ss";

    public static String FRAGMENT_TAG_NAME          = "fragment_tag";
    public static String KEY_BASIC_SETUP_DONE       = "tt_basic_setup_done";
    public static String KEY_DATABASE_VERSION_NUMBER= "key_database_version_number";
    public static String KEY_DROP_BOX_ACCESS_TOKEN_PREF= "key_drop_box_access_token";

    public static String KEY_PERMISSION_STATUS      = "key_permission_status";
    public static String KEY_PERMISSION_NAME        = "key_permission_name";

    public static int STATUS_ACTIVE = 1;
    public static int STATUS_INACTIVE = 2;
    public static int STATUS_DELETE = 9;
    public static int TEMPERATURE_CELCIUS       = 1;
    public static int TEMPERATURE_FAHRENHEIT    = 2;
    /**
     * Passed to DecimalDigitsInputFilter in ConversionActivity, so changing them changes how many
     * digits the temperature fields accept.
     */
    public static int MAX_ALLOWED_DIGITS        = 11;
    public static int MAX_ALLOWED_FLOATINGS     = 3;

    public static String SYMPTOM_SEPERATOR          = "##~~##";

    public static int EXPORT_CURRENT_WEEK        = 1;
    public static int EXPORT_PREVIOUS_WEEK       = 2;
    public static int EXPORT_CURRENT_MONTH       = 3;
    public static int EXPORT_PREVIOUS_MONTH      = 4;
    public static int EXPORT_CURRENT_YEAR        = 5;
    public static int EXPORT_PREVIOUS_YEAR       = 6;

    public static int REMINDER_REPEAT_ONE_WEEK      = 1;
    public static int REMINDER_REPEAT_TWO_WEEKS     = 2;
    public static int REMINDER_REPEAT_ONE_MONTH     = 3;
    public static int REMINDER_REPEAT_ALWAYS        = 4;

    /**
     * Code that relies on the position of these values, such as ordinal(), would change meaning if
     * they were reordered.
     */
    public enum BUILT_FOR {
        GOOGLE_PLAY_STORE,
        AMAZON_APP_STORE,
        SAMSUNG_APP_STORE,
        HUAWEI_APP_STORE
    }
}
