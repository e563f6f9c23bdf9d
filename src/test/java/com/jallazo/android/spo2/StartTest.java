/*
 * Robolectric tests of what the launch activity does. A first run opens the welcome setup screen,
 * and a finished setup leads to a dashboard with a single tab for the primary member. Values left
 * in the older Tray preference store are moved into the app's shared preferences. The migration
 * test writes the Tray store directly as plain shared preferences under its store name.
 */
package com.jallazo.android.spo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.material.tabs.TabLayout;
import com.jallazo.android.spo2.common.CommonLib;

import net.grandcentrix.tray.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunOpensWelcomeScreen() {
        MainActivity main = AppFlow.start();
        AppFlow.next(main, BasicSetupActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void finishedSetupOpensDashboardWithPrimaryMemberTab() {
        DashboardActivity dashboard = AppFlow.dashboard().get();
        TabLayout tabs = dashboard.findViewById(R.id.dashboard_tabs);
        assertEquals(1, tabs.getTabCount());
        TextView name = tabs.getTabAt(0).getCustomView().findViewById(R.id.pager_user_name);
        assertEquals("Me", name.getText().toString());
    }

    @Test
    public void legacyTrayPreferencesAreCopiedOnceAndNeverOverNewerValues() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences tray = context.getSharedPreferences(AppPreferences.STORE_NAME, Context.MODE_PRIVATE);
        // Setup marked done only in the old store is enough for the launch to reach the dashboard,
        // which shows the value was copied before routing.
        tray.edit().putString(Constants.KEY_BASIC_SETUP_DONE, "true").putString(Constants.KEY_ALARM_IDS, "1,2").commit();

        AppFlow.next(AppFlow.start(), DashboardActivity.class);
        SharedPreferences prefs = CommonLib.fetchSharedPreferenceObject(context);
        assertEquals("1,2", prefs.getString(Constants.KEY_ALARM_IDS, null));

        // A newer value in the app's preferences plus a changed one in the old store check that a
        // second launch does not overwrite it.
        prefs.edit().putString(Constants.KEY_ALARM_IDS, "7").commit();
        tray.edit().putString(Constants.KEY_ALARM_IDS, "3").commit();
        shadowOf(AppFlow.start()).getNextStartedActivity();
        assertEquals("7", prefs.getString(Constants.KEY_ALARM_IDS, null));
    }
}
