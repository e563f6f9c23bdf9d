package com.jallazo.android.spo2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.jallazo.android.spo2.common.CommonLib;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Test helper: starts the app from MainActivity and follows the screens it opens, as Android would.
 */
public final class AppFlow {

    private AppFlow() {
    }

    public static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts the app with setup done and follows it to the Dashboard. */
    public static ActivityController<DashboardActivity> dashboard() {
        MainActivity main = start();
        CommonLib.fetchSharedPreferenceObject(main).edit().putBoolean(Constants.KEY_BASIC_SETUP_DONE, true).commit();
        shadowOf(main).getNextStartedActivity();
        return nextController(start(), DashboardActivity.class);
    }

    /** The screen that activity started last, checked to be of type cls, brought up to resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        return nextController(from, cls).get();
    }

    public static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> cls) {
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller;
    }

    /** Opens Settings from the Dashboard's third menu item. */
    public static SettingsActivity settings(DashboardActivity dashboard) {
        menu(dashboard, 3);
        return next(dashboard, SettingsActivity.class);
    }

    public static SQLiteDatabase db() {
        return ExternalDbOpenHelper.getInstance(RuntimeEnvironment.getApplication(), Constants.DATABASE_NAME).database;
    }

    /** The first column of the query's first row, or null when it has none. */
    public static String value(String sql, String... args) {
        Cursor c = db().rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void menu(Activity activity, int itemID) {
        shadowOf(activity).clickMenuItem(itemID);
        idle();
    }

    public static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    public static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
