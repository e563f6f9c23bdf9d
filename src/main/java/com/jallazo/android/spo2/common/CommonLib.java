/*
 * Static helpers used across the app: date formatting and arithmetic, null-safe string trimming,
 * screen-width scaling, keyboard hiding, dumping the app database to JSON, runtime permission
 * requests, preference access, dialogs and toasts, bitmap resizing and encoding, and colour
 * blending. Preferences all go through fetchSharedPreferenceObject, so the migration, version and
 * subscription methods read and write one store. databaseToJSON lists the tables and hands each
 * table's cursor to cursorToJson, which reads and closes it. askForPermissions reports its outcome
 * to the caller's Handler.Callback as a Message.
 */
package com.jallazo.android.spo2.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.jallazo.android.spo2.Constants;
import com.jallazo.android.spo2.ExternalDbOpenHelper;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import net.grandcentrix.tray.AppPreferences;
import net.grandcentrix.tray.core.TrayItem;

import org.json.JSONObject;

public class CommonLib {
    /**
     * Returns true only when both bundles hold the same keys with equal values. An extra key in
     * one is missing from two, so they differ. Array values compare by identity.
     */
    public static boolean equalsBundles(Bundle one, Bundle two) {
        Set<String> setOne = one.keySet();
        Object valueOne;
        Object valueTwo;

        if (!setOne.containsAll(two.keySet())) {
            return false;
        }

        for (String key : setOne) {
            valueOne = one.get(key);
            valueTwo = two.get(key);
            // Objects.equals treats two nulls as equal, so containsKey is also needed: a key
            // holding null in one and absent from two would otherwise pass.
            if (!Objects.equals(valueOne, valueTwo) || !two.containsKey(key)){
                return false;
            }
        }

        return true;
    }

    public static String getDisplayStringFromDate(Date date){
        // A new SimpleDateFormat is built on every call, so no formatter instance is shared
        // between threads.
        return new SimpleDateFormat(Constants.DISPLAY_DATE_FORMAT, Locale.getDefault()).format(date);
    }

    public static Date addDaysToDate(Date original_date, int days_to_add){
        Calendar c = Calendar.getInstance();
        c.setTime(original_date);
        // Adding to DAY_OF_YEAR carries into the year, so the last day of a year plus 1 is the
        // first day of the next; negative counts go back.
        c.add(Calendar.DAY_OF_YEAR, days_to_add);

        return c.getTime();
    }

    public static String fetchFilteredString(Object obj){
        // Null gives an empty string; anything else is its toString, trimmed.
        return obj != null ? CommonLib.filterInputString(obj.toString()) : "";
    }

    public static String filterInputString(String string_to_filter){
        // Null is treated as empty, so callers can test the length of the result without a null
        // check.
        string_to_filter = string_to_filter == null ? "" : string_to_filter;

        return string_to_filter.trim();
    }

    public static int getScale(Context context){
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(size);

        // The screen width is taken as a percentage of 842 pixels; e.g. 1080 gives 128.27,
        // truncated by the cast to 128.
        double scaleRatio = (size.x/842.0)*100;

        return (int) scaleRatio;
    }

    /**
     * Same ratio against the caller's width. A width of 0 gives Infinity, and the int cast of that
     * is Integer.MAX_VALUE.
     */
    public static int getScale(Context context, double width){
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(size);

        // E.g. a display 1080 pixels wide against a width of 540 gives 200.
        return (int) ((size.x/width) * 100);
    }

    public static void hideSoftKeyboard (Activity activity) {
        // hideSoftInputFromWindow needs the focused view's window token, so nothing happens when
        // there is no activity or no focused view.
        if(activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            View currentFocus = activity.getCurrentFocus();
            if (currentFocus != null) {
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
        }
    }

    /**
     * Writes every column of every row under its column name, reading each value with getString.
     * The cursor is rewound first, so its earlier position doesn't matter, and it is closed here,
     * so callers must not use it afterwards. A column that fails to store is printed and skipped;
     * a null cursor gives an empty object.
     */
    static JSONObject cursorToJson(Cursor cursor) {
        JSONObject jsonObject = new JSONObject();

        if (cursor != null) {
            cursor.moveToPosition(-1);

            while(cursor.moveToNext()) {
                for ( int i=0 ; i< cursor.getColumnCount() ; i++) {
                    String columnName = cursor.getColumnName(i);
                    try{
                        jsonObject.put(columnName, cursor.getString(i));
                    }catch(Exception e) { e.printStackTrace();}
                }
            }

            cursor.close();
        }

        return jsonObject;
    }

    /**
     * Table names come from sqlite_master, leaving out android_metadata, the locale table Android
     * adds to its databases. Each table's cursorToJson object is returned under its name.
     */
    public static JSONObject databaseToJSON(Context context){
        ArrayList<String> tableList = new ArrayList<>();
        ExternalDbOpenHelper dbHelper = ExternalDbOpenHelper.getInstance(context, Constants.DATABASE_NAME);
        Cursor cursor = dbHelper.database.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);

        if (cursor != null) {
            cursor.moveToPosition(-1);

            while(cursor.moveToNext()) {
                String tableName = cursor.getString(0);
                if(!tableName.equals("android_metadata")){
                    tableList.add(tableName);
                }
            }

            cursor.close();
        }

        JSONObject databaseJson = new JSONObject();
        for(int i = 0; i < tableList.size(); i++) {
            // Each table cursor is closed inside cursorToJson; a table whose put fails is printed
            // and left out of the result.
            Cursor tableCursor = dbHelper.database.rawQuery("SELECT * FROM " + tableList.get(i), null);
            try{
                databaseJson.put(tableList.get(i), cursorToJson(tableCursor));
            }catch(Exception e) { e.printStackTrace();}
        }
        return databaseJson;
    }

    public static void askForPermissions(String[] permissions, Handler.Callback callback, Context context){

        // On success the callback gets a Message whose bundle holds a true status; on denial it
        // holds false plus the denied names as one List.toString string, such as
        // "[android.permission.CAMERA]". The callback's return value is not used.
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putBoolean(Constants.KEY_PERMISSION_STATUS,true);

                msg.setData(bundle);

                //run the handleMessage implementation in the caller
                callback.handleMessage(msg);
            }
            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putBoolean(Constants.KEY_PERMISSION_STATUS,false);
                bundle.putString(Constants.KEY_PERMISSION_NAME,deniedPermissions.toString());

                msg.setData(bundle);
                callback.handleMessage(msg);
            }
        };

        TedPermission.create()
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("If you reject permission,you can not use the services\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(permissions)
                .check();
    }

    private static void updateDBVersionInFile(Context context){
    }

    public static void upgradeDatabaseVersion(Context context){
        ExternalDbOpenHelper.getInstance(context, Constants.DATABASE_NAME);
        SharedPreferences mSharedPreferences = fetchSharedPreferenceObject(context);
        int databaseVersion = mSharedPreferences.getInt(Constants.KEY_DATABASE_VERSION_NUMBER, 0);

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(Constants.KEY_DATABASE_VERSION_NUMBER, 0);
        editor.apply();

        updateDBVersionInFile(context);
    }

    /**
     * Copies four known keys from the Tray store into the shared preference file: the setup flag
     * as a boolean, the version and subscription values as ints, and the alarm ids as text; other
     * keys are only logged. The migrated flag goes into the same commit, so a later call returns
     * early. A value that fails Integer.parseInt throws before the commit, leaving the flag unset.
     */
    public static void migrateAllPrefToDefault(Activity activity){
        AppPreferences appPreferences = new AppPreferences(activity);
        Collection<TrayItem> all = appPreferences.getAll();

        SharedPreferences mSharedPreferences = fetchSharedPreferenceObject(activity);
        boolean isMigrated = mSharedPreferences.getBoolean(Constants.KEY_MIGRATED_PREFS, false);

        if(isMigrated){
            Log.d(Constants.LOG_TAG, "Already migrated, returning");
            return;
        }

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        for(TrayItem items : all){
            Log.d(Constants.LOG_TAG, "Iterator: " + items);

            if(items.key().equals(Constants.KEY_BASIC_SETUP_DONE)){
                boolean basic_setup_done = Boolean.parseBoolean(items.value());
                editor.putBoolean(Constants.KEY_BASIC_SETUP_DONE, basic_setup_done);
            }

            if(items.key().equals(Constants.KEY_DATABASE_VERSION_NUMBER)){
                editor.putInt(Constants.KEY_DATABASE_VERSION_NUMBER, Integer.parseInt(items.value()));
            }

            if(items.key().equals(Constants.KEY_SUB_PREF)){
                editor.putInt(Constants.KEY_SUB_PREF, Integer.parseInt(items.value()));
            }

            if(items.key().equals(Constants.KEY_ALARM_IDS)){
                editor.putString(Constants.KEY_ALARM_IDS, items.value());
            }

            Log.d(Constants.LOG_TAG, "Migrated : " + items.key() + " with value: " + items.value());
        }

        editor.putBoolean(Constants.KEY_MIGRATED_PREFS, true);
        // commit writes synchronously, so the flag and the copied values are stored before the
        // method returns.
        editor.commit();
    }

    public static SharedPreferences fetchSharedPreferenceObject(Context context){
        // The file name is the package name plus "_preferences", the name Android's default shared
        // preferences use, so both reach the same store.
        return context.getSharedPreferences(
                context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE
        );
    }

    public static void showNativeAlert(String title, String message, Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(android.R.string.ok, null)
                .show();
    }

    public static void showGenericError(String error, Activity activity){
        Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
    }

    public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        // The longer side becomes maxSize and the other keeps the ratio: 4000x3000 with 1000 gives
        // ratio 1.333, width 1000 and height 750. A square takes the else branch and gets maxSize
        // both ways; smaller images are scaled up.
        float bitmapRatio = (float)width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    public static String getBase64StringFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

        byte[] imageInByte = outputStream.toByteArray();

        // Base64.DEFAULT wraps the output into lines, so the string contains newlines.
        return Base64.encodeToString(imageInByte, Base64.DEFAULT);
    }

    public static void shouldActivateSubscription(Context context, boolean shouldActivate){
        SharedPreferences mSharedPreferences = fetchSharedPreferenceObject(context);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();

        // Stored as an int under KEY_SUB_PREF, the same key migrateAllPrefToDefault copies from
        // the Tray store.
        if(shouldActivate){
            mEditor.putInt(Constants.KEY_SUB_PREF, Constants.SUBSCRIPTION_ACTIVE);
        }else{
            mEditor.putInt(Constants.KEY_SUB_PREF, Constants.SUBSCRIPTION_NOT_ACTIVE);
        }

        mEditor.apply();
    }

    public static int mixTwoColors( int color1, int color2, float amount )
        {
            final byte ALPHA_CHANNEL = 24;
            final byte RED_CHANNEL   = 16;
            final byte GREEN_CHANNEL =  8;
            final byte BLUE_CHANNEL  =  0;

            // amount weights color1 and 1 - amount weights color2, per channel: with amount 0.25,
            // channel values 200 and 100 give 50 + 75 = 125.
            final float inverseAmount = 1.0f - amount;

            // Each channel is shifted down and masked to 0-255 before weighting; the weighted sum
            // is truncated by the cast and masked again before being shifted back into place.
            int a = ((int)(((float)(color1 >> ALPHA_CHANNEL & 0xff )* amount) +
                    ((float)(color2 >> ALPHA_CHANNEL & 0xff )* inverseAmount))) & 0xff;
            int r = ((int)(((float)(color1 >> RED_CHANNEL & 0xff )* amount) +
                    ((float)(color2 >> RED_CHANNEL & 0xff )* inverseAmount))) & 0xff;
            int g = ((int)(((float)(color1 >> GREEN_CHANNEL & 0xff )* amount) +
                    ((float)(color2 >> GREEN_CHANNEL & 0xff )* inverseAmount))) & 0xff;
            int b = ((int)(((float)(color1 & 0xff )* amount) +
                    ((float)(color2 & 0xff )* inverseAmount))) & 0xff;

            return a << ALPHA_CHANNEL | r << RED_CHANNEL | g << GREEN_CHANNEL | b << BLUE_CHANNEL;
        }
}
