/*
 * Robolectric tests that drive the app's settings screens end to end on a local database reached
 * through AppFlow. They cover opening each settings entry, switching the temperature unit and
 * seeing the dashboard and entry form follow it, and the two-way converter. They also cover
 * adding, editing and deleting family members along with their readings, reminders and alarms.
 * Later tests check the unit conversion, decimal input filtering and bitmap resizing helpers.
 * Private helpers open the member list with its rows laid out, write a picked image to the cache,
 * read a view's text and read a column of the settings row.
 */
package com.jallazo.android.spo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.CroppingLib.SVGCropper.CropImageActivity;
import com.google.android.material.tabs.TabLayout;
import com.jallazo.android.spo2.common.AppLib;
import com.jallazo.android.spo2.common.CommonLib;
import com.jallazo.android.spo2.common.DecimalDigitsInputFilter;
import com.jallazo.android.spo2.common.NotificationLib;
import com.jallazo.android.spo2.common.SharedInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsOpenFromDashboardAndLeadToEachEntry() {
        DashboardActivity dashboard = AppFlow.dashboard().get();
        SettingsActivity settings = AppFlow.settings(dashboard);
        assertEquals(settings.getString(R.string.dash_menu_settings_title), settings.getTitle().toString());
        // The entry buttons and expected screens are parallel arrays: the button at index i must
        // start the activity at index i, so both must keep the same order and length.
        int[] entries = {R.id.settings_family_members_button, R.id.settings_reminders_button,
                R.id.settings_converter_button, R.id.settings_subscription_button};
        Class<?>[] screens = {UserListActivity.class, ReminderListActivity.class, ConversionActivity.class, SubscriptionActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // Every click is made on the same settings activity, and AppFlow.next is then given
            // the class that click should have started.
            settings.findViewById(entries[i]).performClick();
            AppFlow.next(settings, screens[i].asSubclass(Activity.class));
        }
    }

    @Test
    public void chosenTemperatureUnitIsStoredAndFollowedByEntryAndList() {
        DashboardActivity dashboard = AppFlow.dashboard().get();
        // A reading stored as 37.0 Celsius and 98.60 Fahrenheit gives the dashboard a row whose
        // shown value reveals which unit column is read.
        AppFlow.db().execSQL("INSERT INTO spo2_logs (log_UserID, log_Date, log_SPO2, log_HeartRate, log_TempCelcius, log_TempFahren) VALUES (1, '2026-12-17 08:00:00', '97', '70', '37.0', '98.60')");
        SettingsActivity settings = AppFlow.settings(dashboard);
        // Celsius is checked before any choice is made.
        assertTrue(((RadioButton) settings.findViewById(R.id.settings_celcius_radio)).isChecked());

        ((RadioButton) settings.findViewById(R.id.settings_fahrenheit_radio)).performClick();
        // The choice is written as "2" both to the settings table and to the in-memory settings
        // map, so screens reading either source see Fahrenheit.
        assertEquals("2", setting("set_TempUnit"));
        assertEquals("2", SharedInfo.getInstance().settingsDictionary.get("set_TempUnit"));

        // A fresh dashboard is built so the list is filled with the new unit in effect.
        dashboard = AppFlow.dashboard().get();
        ListView list = dashboard.findViewById(R.id.log_list_view);
        // Position 2 is the reading, because position 0 is a row that cannot be tapped and
        // position 1 is the day's header.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals(dashboard.getString(R.string.farh_unit_title), label(row, R.id.log_list_temperature_heading_label));
        assertEquals("98.60", label(row, R.id.log_list_temperature_value_label));

        dashboard.findViewById(R.id.add_record_button_common_header).performClick();
        AddRecordActivity add = AppFlow.next(dashboard, AddRecordActivity.class);
        // Index 2 of getCompoundDrawables is the right-hand drawable, and it must have been
        // created from the Fahrenheit icon.
        Drawable icon = ((EditText) add.findViewById(R.id.add_record_temperature_input_field)).getCompoundDrawables()[2];
        assertEquals(R.drawable.ic_farenheit, shadowOf(icon).getCreatedFromResId());
    }

    @Test
    public void converterFillsTheOtherFieldAsYouType() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversionActivity.class);
        ConversionActivity converter = Robolectric.buildActivity(ConversionActivity.class, intent).setup().get();
        EditText fahrenheit = converter.findViewById(R.id.convert_farh_edit_text);
        EditText celsius = converter.findViewById(R.id.convert_celc_edit_text);
        // Focus decides the direction: text typed in the focused field is converted into the other
        // one. For example, 98.6 F gives (98.6 - 32) × 5 / 9 = 37.00 C.
        fahrenheit.requestFocus();
        fahrenheit.setText("98.6");
        assertEquals("37.00", celsius.getText().toString());
        celsius.requestFocus();
        celsius.setText("37");
        assertEquals("98.60", fahrenheit.getText().toString());
        // A lone "." is read as zero, so Celsius "." gives 32.00 F and Fahrenheit "." gives -17.78
        // C.
        celsius.setText(".");
        assertEquals("32.00", fahrenheit.getText().toString());
        fahrenheit.requestFocus();
        fahrenheit.setText(".");
        assertEquals("-17.78", celsius.getText().toString());
    }

    @Test
    public void premiumMemberIsAddedWithACroppedPhotoAndGetsATab() throws Exception {
        UserListActivity users = userList(AppFlow.dashboard().get());
        // Without a subscription, the add button leads to the subscription screen rather than the
        // member form.
        AppFlow.menu(users, R.id.menu_add_button);
        AppFlow.next(users, SubscriptionActivity.class);

        CommonLib.shouldActivateSubscription(users, true);
        AppFlow.menu(users, R.id.menu_add_button);
        AddUserActivity add = AppFlow.next(users, AddUserActivity.class);
        AppFlow.menu(add, R.id.menu_done_button);
        // Saving with an empty name is refused with this alert.
        assertEquals("Please enter member's name", AppFlow.alertMessage());

        add.findViewById(R.id.member_photo_button).performClick();
        // The photo button starts an image picker for result, and answering it with a 300 × 200
        // image makes the screen start the cropper with request code 203.
        ShadowActivity.IntentForResult picker = shadowOf(add).getNextStartedActivityForResult();
        shadowOf(add).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo(300, 200)));
        ShadowActivity.IntentForResult crop = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        // The cropper is built from the intent the screen sent, and its result code and intent are
        // handed back to the screen as the crop result.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadowOf(add).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Bitmap shown = ((BitmapDrawable) ((ImageButton) add.findViewById(R.id.member_photo_button)).getDrawable()).getBitmap();
        // The crop shown on the button is square even though the picked image was 300 × 200.
        assertEquals(shown.getWidth(), shown.getHeight());

        ((EditText) add.findViewById(R.id.input_member_name)).setText("Ana");
        AppFlow.menu(add, R.id.menu_done_button);
        assertTrue(add.isFinishing());
        // The primary member holds ID 1, so Ana becomes member 2 and her photo is stored in the
        // app's files directory as user2.jpg.
        assertEquals("user2.jpg", AppFlow.value("SELECT user_Photo FROM spo2_users WHERE user_Name='Ana'"));
        assertTrue(new File(add.getFilesDir(), "user2.jpg").exists());

        // Each member gets a dashboard tab, and the second tab carries Ana's name.
        TabLayout tabs = AppFlow.dashboard().get().findViewById(R.id.dashboard_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Ana", label(tabs.getTabAt(1).getCustomView(), R.id.pager_user_name));
    }

    @Test
    public void membersAreEditedByTapAndOnlyOthersThanThePrimaryDeleted() {
        // Ana becomes member 2 with one reading. Both members get a reminder with duration 4,
        // which schedules one repeating alarm each.
        AppFlow.db().execSQL("INSERT INTO spo2_users (user_Name) VALUES ('Ana')");
        AppFlow.db().execSQL("INSERT INTO spo2_logs (log_UserID, log_Date, log_SPO2, log_HeartRate, log_TempCelcius, log_TempFahren) VALUES (2, '2026-12-17 08:00:00', '97', '70', '0', '0')");
        AppFlow.db().execSQL("INSERT INTO spo2_reminders (rem_UserID, rem_Time, rem_AddDate, rem_Duration) VALUES (1, '09:00', '2026-12-17', 4), (2, '10:00', '2026-12-17', 4)");
        // Alarms are scheduled now so the test can check which ones survive the delete.
        NotificationLib.addAllNotifications(RuntimeEnvironment.getApplication());
        UserListActivity users = userList(AppFlow.dashboard().get());
        RecyclerView list = users.findViewById(R.id.user_list_recycle_view);
        // The primary member in row 0 has no delete button, while other members have one.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.user_list_delete_button).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.user_list_delete_button).getVisibility());

        // Tapping a row opens the member form in edit mode for that member.
        list.getChildAt(0).performClick();
        AddUserActivity edit = AppFlow.next(users, AddUserActivity.class);
        assertEquals(edit.getString(R.string.edit_family_member_title), edit.getTitle().toString());
        ((EditText) edit.findViewById(R.id.input_member_name)).setText("Mum");
        AppFlow.menu(edit, R.id.menu_done_button);
        assertEquals("Mum", AppFlow.value("SELECT user_Name FROM spo2_users WHERE user_ID=1"));

        // After confirmation, deleting member 2 removes the member, their readings, their
        // reminders and their alarm.
        list.getChildAt(1).findViewById(R.id.user_list_delete_button).performClick();
        AppFlow.confirm();
        assertNull(AppFlow.value("SELECT user_Name FROM spo2_users WHERE user_ID=2"));
        assertNull(AppFlow.value("SELECT log_ID FROM spo2_logs WHERE log_UserID=2"));
        assertNull(AppFlow.value("SELECT rem_ID FROM spo2_reminders WHERE rem_UserID=2"));
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) users.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        // The remaining alarm's description carries the edited name "Mum", so the rename reached
        // the scheduled alarm.
        assertEquals("Its time to log data for Mum", shadowOf(alarms.get(0).operation).getSavedIntent().getStringExtra("desc"));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void conversionsRoundToTwoDecimalsOfFourSignificantDigits() {
        // Fahrenheit to Celsius is (F - 32) × 5 / 9, and Celsius to Fahrenheit is C × 9 / 5 + 32.
        // For example, 555.55 C gives 1031.99 F, which is 1032 at four significant digits and is
        // printed with two decimals as "1032.00".
        assertEquals("37.00", AppLib.convertFarToCelc(98.6));
        assertEquals("0.00", AppLib.convertFarToCelc(32));
        assertEquals("-17.78", AppLib.convertFarToCelc(0));
        assertEquals("98.60", AppLib.convertCelcToFar(37));
        assertEquals("1032.00", AppLib.convertCelcToFar(555.55));
    }

    @Test
    public void decimalFilterAcceptsOnlyBoundedNumbers() {
        // The filter allows at most 3 digits before the separator and 2 after it. A null return
        // keeps the typed text, and an empty string rejects it.
        DecimalDigitsInputFilter filter = new DecimalDigitsInputFilter(3, 2);
        // A leading sign, a lone separator and a comma separator are accepted. A fourth integer
        // digit, a third decimal, a zero before another digit, letters and a trailing sign are
        // refused.
        String[] accepted = {"", "0", "100", "-5", "+12.5", "99.99", ".", "3,5"};
        String[] refused = {"1000", "1.234", "01", "abc", "1-"};
        for (String text : accepted) {
            assertNull(text, filter.filter(text, 0, text.length(), new SpannableStringBuilder(), 0, 0));
        }
        for (String text : refused) {
            assertEquals(text, "", filter.filter(text, 0, text.length(), new SpannableStringBuilder(), 0, 0));
        }
    }

    @Test
    public void resizedBitmapKeepsRatioWithLongerSideAtMax() {
        // The longer side is scaled to the maximum and the other side keeps the ratio, so 400 ×
        // 200 with max 100 gives 100 × 50. A 30 × 30 image is scaled up to 500 × 500, so smaller
        // images grow too.
        assertSize(100, 50, CommonLib.getResizedBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), 100));
        assertSize(50, 100, CommonLib.getResizedBitmap(Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888), 100));
        assertSize(500, 500, CommonLib.getResizedBitmap(Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888), 500));
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        // Width and height are compared as one "WxH" string so a failure shows both sides.
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    private static UserListActivity userList(DashboardActivity dashboard) {
        SettingsActivity settings = AppFlow.settings(dashboard);
        settings.findViewById(R.id.settings_family_members_button).performClick();
        UserListActivity users = AppFlow.next(settings, UserListActivity.class);
        RecyclerView list = users.findViewById(R.id.user_list_recycle_view);
        // A RecyclerView creates its row views only when laid out, so measuring and laying it out
        // lets tests reach rows through getChildAt.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return users;
    }

    private static Uri photo(int width, int height) throws Exception {
        // The image is written as a PNG to the cache directory and returned as a file URI, the
        // form a picker result carries.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static String label(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String setting(String column) {
        // The settings table is read as a single row, and the column name is put straight into the
        // query text.
        return AppFlow.value("SELECT " + column + " FROM spo2_settings");
    }
}
