package com.jallazo.android.spo2;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jallazo.android.spo2.common.CommonLib;
import com.jallazo.android.spo2.common.SharedInfo;

/**
 * Launcher. Loads the settings, runs the start housekeeping, then opens the Dashboard once basic
 * setup is done and the Welcome screen before that.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedInfo.getInstance().updateSettings(this);
        // Migration runs first, since it may carry over KEY_BASIC_SETUP_DONE.
        CommonLib.migrateAllPrefToDefault(this);
        CommonLib.upgradeDatabaseVersion(this);

        boolean setupDone = CommonLib.fetchSharedPreferenceObject(this).getBoolean(Constants.KEY_BASIC_SETUP_DONE, false);
        startActivity(new Intent(this, setupDone ? DashboardActivity.class : BasicSetupActivity.class));
        finish();
    }
}
