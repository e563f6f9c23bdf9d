/*
 * Names of the SQLite tables and columns, held in one place so that queries and row maps use the
 * same strings.
 */
package com.jallazo.android.spo2;

/**
 * Holds only constants; nothing here creates or checks the schema, so these strings must match the
 * tables in the database that ExternalDbOpenHelper opens.
 */
public class DatabaseFields {
    //User table
    public static final String TABLE_USERS = "spo2_users";
    /**
     * Column names also serve as keys in the user maps DashboardActivity builds from query rows,
     * so renaming one changes both the SQL and every lookup by that key.
     */
    public static final String USER_ID = "user_ID";
    public static final String USER_NAME = "user_Name";
    public static final String USER_BIRTH_DATE = "user_BirthDate";
    public static final String USER_GENDER = "user_Gender";
    /**
     * Its value is passed to AppLib.fetchUserImage to load each tab's picture.
     */
    public static final String USER_PHOTO = "user_Photo";
    public static final String USER_PRIMARY = "user_Primary";
    /**
     * Compared with Constants.STATUS_ACTIVE when users are loaded; only rows with that value get a
     * dashboard tab.
     */
    public static final String USER_STATUS = "user_Status";

    //Settings Table
    public static final String TABLE_SETTINGS = "spo2_settings";
    public static final String SETTINGS_ID = "set_ID";
    public static final String SETTINGS_REMINDERS_ON = "set_RemindersOn";
    public static final String SETTINGS_TEMP_UNIT = "set_TempUnit";

    //Logs Table
    public static final String TABLE_LOGS = "spo2_logs";
    public static final String LOG_ID = "log_ID";
    public static final String LOG_USER_ID = "log_UserID";
    public static final String LOG_DATE = "log_Date";
    public static final String LOG_SPO2 = "log_SPO2";
    public static final String LOG_SYMPTOMS = "log_Symptoms";
    public static final String LOG_STATUS = "log_Status";
    public static final String LOG_HEART_RATE = "log_HeartRate";
    public static final String LOG_TEMP_CELCIUS = "log_TempCelcius";
    public static final String LOG_TEMP_FAHRENHEIT = "log_TempFahren";

    //Reminders Table
    public static final String TABLE_REMINDERS = "spo2_reminders";
    public static final String REM_ID = "rem_ID";
    public static final String REM_USER_ID = "rem_UserID";
    public static final String REM_TIME = "rem_Time";
    public static final String REM_STATUS = "rem_Status";
    public static final String REM_ADD_DATE = "rem_AddDate";
    public static final String REM_DURATION = "rem_Duration";

    //Symptoms Table
    public static final String TABLE_SYMPTOMS = "spo2_symptoms";
    public static final String SYMPTOM_ID = "sym_ID";
    public static final String SYMPTOM_TITLE = "sym_Title";
    public static final String SYMPTOM_PREDEFINED = "sym_Predefined";
    public static final String SYMPTOM_STATUS = "sym_Status";

    //Subscriptions Table
    public static final String TABLE_SUBSCRIPTIONS = "subscriptions";
    /**
     * Lower-case user_id is a separate constant from USER_ID's user_ID, though SQLite compares
     * column names without regard to case; qualify them by table when both appear in one query.
     */
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_SKU = "sku";
    public static final String COLUMN_RECEIPT_ID = "receipt_id";
    public static final String COLUMN_DATE_FROM = "date_from";
    public static final String COLUMN_DATE_TO ="date_to";
}
