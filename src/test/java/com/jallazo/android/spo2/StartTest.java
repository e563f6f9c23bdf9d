package com.jallazo.android.spo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.jallazo.android.spo2.common.CommonLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunOpensWelcomeScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BasicSetupActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void finishedSetupOpensDashboardWithPrimaryMemberTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CommonLib.fetchSharedPreferenceObject(main).edit().putBoolean(Constants.KEY_BASIC_SETUP_DONE, true).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        TabLayout tabs = dashboard.findViewById(R.id.dashboard_tabs);
        assertEquals(1, tabs.getTabCount());
        TextView name = tabs.getTabAt(0).getCustomView().findViewById(R.id.pager_user_name);
        assertEquals("Me", name.getText().toString());
    }
}
