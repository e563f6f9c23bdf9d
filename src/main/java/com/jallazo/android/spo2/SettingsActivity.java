/*
 * Wires four buttons that each open one screen, and a radio group that shows and changes the
 * temperature unit. The current unit is read from SharedInfo's cached settings. A change is
 * written to spo2_settings, and the cache is then reloaded so other screens read the new unit.
 */
package com.jallazo.android.spo2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.jallazo.android.spo2.common.SharedInfo;

/**
 * Settings: family members, reminders, the temperature unit, the converter and the subscription.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.dash_menu_settings_title);

        openOnClick(R.id.settings_family_members_button, UserListActivity.class);
        openOnClick(R.id.settings_reminders_button, ReminderListActivity.class);
        openOnClick(R.id.settings_converter_button, ConversionActivity.class);
        openOnClick(R.id.settings_subscription_button, SubscriptionActivity.class);

        // Any stored value other than the Fahrenheit code, including a missing one, selects
        // Celsius. check runs before the listener is attached, so setting the initial selection
        // writes nothing.
        RadioGroup unitGroup = findViewById(R.id.settings_temperature_unit_group);
        String tempUnit = SharedInfo.getInstance().settingsDictionary.get("set_TempUnit");
        unitGroup.check(String.valueOf(Constants.TEMPERATURE_FAHRENHEIT).equals(tempUnit)
                ? R.id.settings_fahrenheit_radio : R.id.settings_celcius_radio);
        unitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int unit = checkedId == R.id.settings_fahrenheit_radio ? Constants.TEMPERATURE_FAHRENHEIT : Constants.TEMPERATURE_CELCIUS;
                // The UPDATE has no WHERE clause, so every row of spo2_settings gets the new unit.
                ExternalDbOpenHelper.getInstance(SettingsActivity.this, Constants.DATABASE_NAME).database
                        .execSQL("UPDATE spo2_settings SET set_TempUnit=?", new Object[]{unit});
                // Without this reload, settingsDictionary would keep the old unit until the next
                // updateSettings call.
                SharedInfo.getInstance().updateSettings(SettingsActivity.this);
            }
        });
    }

    /**
     * activityClass is final so the anonymous listener can capture it. Each click starts a new
     * instance of that screen.
     */
    private void openOnClick(int viewID, final Class<?> activityClass) {
        findViewById(viewID).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingsActivity.this, activityClass));
            }
        });
    }
}
