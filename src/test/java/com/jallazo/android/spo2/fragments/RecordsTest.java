/*
 * Robolectric tests of readings on the dashboard: the first-run setup path, the day-grouped list,
 * and adding, editing and deleting readings. They also cover attaching symptoms, range checks,
 * empty values and storing temperature in both units. Readings are inserted and read back with SQL
 * through AppFlow, while save drives the entry form and returns the alert it raised. The rows
 * helper renders each adapter item as its key_type and a value, with headers showing their date
 * and readings their oxygen value, so a whole list compares as one string.
 */
package com.jallazo.android.spo2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.jallazo.android.spo2.AddRecordActivity;
import com.jallazo.android.spo2.AddSymptomsActivity;
import com.jallazo.android.spo2.AppFlow;
import com.jallazo.android.spo2.BasicSetupActivity;
import com.jallazo.android.spo2.Constants;
import com.jallazo.android.spo2.DashboardActivity;
import com.jallazo.android.spo2.FeaturesActivity;
import com.jallazo.android.spo2.R;
import com.jallazo.android.spo2.SubscriptionActivity;
import com.jallazo.android.spo2.common.CommonLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    @Test
    public void firstRunSetupLeadsThroughFeaturesAndSubscriptionToDashboard() {
        // Each setup step starts the next screen without finishing itself, so the welcome screen
        // is still alive after moving on.
        BasicSetupActivity welcome = AppFlow.next(AppFlow.start(), BasicSetupActivity.class);
        welcome.findViewById(R.id.setup_step_1_next_button).performClick();
        FeaturesActivity features = AppFlow.next(welcome, FeaturesActivity.class);
        assertFalse(welcome.isFinishing());
        features.findViewById(R.id.features_next_button).performClick();
        SubscriptionActivity subscription = AppFlow.next(features, SubscriptionActivity.class);

        // Closing the subscription screen marks setup as done in shared preferences and opens the
        // dashboard.
        AppFlow.menu(subscription, R.id.subscription_close_button);
        assertTrue(CommonLib.fetchSharedPreferenceObject(subscription).getBoolean(Constants.KEY_BASIC_SETUP_DONE, false));
        AppFlow.next(subscription, DashboardActivity.class);
    }

    @Test
    public void dashboardListsReadingsNewestFirstUnderOneHeaderPerDay() {
        DashboardActivity dashboard = AppFlow.dashboard().get();
        // With no readings, the empty view and its own add button are shown.
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.add_record_button_empty_view).getVisibility());

        insertReading("2026-12-16 09:00:00", "95");
        insertReading("2026-12-17 08:00:00", "97");
        insertReading("2026-12-17 20:00:00", "98");
        // The dashboard is built again so it loads the inserted rows.
        dashboard = AppFlow.dashboard().get();
        ListView list = dashboard.findViewById(R.id.log_list_view);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.add_record_button_common_header).getVisibility());
        // Readings run newest first under one header per day. The 17 December header holds 98
        // (20:00) then 97 (08:00), followed by the 16 December header and 95.
        assertEquals("0:2026-12-17 1:98 1:97 0:2026-12-16 1:95", rows(list));
    }

    @Test
    public void addedReadingShowsOnDashboardWithDashForEmptyValue() {
        ActivityController<DashboardActivity> dashboard = AppFlow.dashboard();
        dashboard.get().findViewById(R.id.add_record_button_empty_view).performClick();
        AddRecordActivity add = AppFlow.next(dashboard.get(), AddRecordActivity.class);
        assertEquals("Me", ((TextView) add.findViewById(R.id.add_record_user_name)).getText().toString());

        // With all three fields empty the form refuses to save and stays open.
        assertEquals("Please enter at-least one reading.", save(add, "", "", ""));
        assertFalse(add.isFinishing());
        // A saved reading closes the form. The missing pulse is then shown as "-" and 37 Celsius
        // as "37.0".
        assertNull(save(add, "97", "", "37"));
        assertTrue(add.isFinishing());

        // Pausing and resuming the dashboard, then running pending main-thread work, reloads the
        // list.
        dashboard.pause().resume();
        AppFlow.idle();
        ListView list = dashboard.get().findViewById(R.id.log_list_view);
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("97", label(row, R.id.log_list_spo2_value_label));
        assertEquals("-", label(row, R.id.log_list_pulse_value_label));
        assertEquals("37.0", label(row, R.id.log_list_temperature_value_label));
    }

    @Test
    public void tappedReadingIsEditedAndLongPressedOneDeletedWithItsHeader() {
        insertReading("2026-12-16 09:00:00", "95");
        insertReading("2026-12-17 08:00:00", "97");
        ActivityController<DashboardActivity> dashboard = AppFlow.dashboard();
        ListView list = dashboard.get().findViewById(R.id.log_list_view);
        // Position 0 is not a reading and cannot be tapped.
        assertFalse(list.getAdapter().isEnabled(0));

        // Position 1 is the 17 December header, 2 its 97 reading, 3 the 16 December header and 4
        // the 95 reading, which is the one opened for edit.
        list.performItemClick(null, 4, list.getAdapter().getItemId(4));
        AddRecordActivity edit = AppFlow.next(dashboard.get(), AddRecordActivity.class);
        assertEquals("95", field(edit, R.id.add_record_oxygen_input_field));
        assertNull(save(edit, "96", "", ""));
        // Editing updates the existing row rather than adding one.
        assertEquals("96", readingValue("log_SPO2", "2026-12-16 09:00:00"));

        dashboard.pause().resume();
        AppFlow.idle();
        list = dashboard.get().findViewById(R.id.log_list_view);
        // The first fragment is the member's records fragment, whose action mode holds the delete
        // action started by the long press.
        UserRecordsFragment fragment = (UserRecordsFragment) dashboard.get().getSupportFragmentManager().getFragments().get(0);
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 4, list.getAdapter().getItemId(4)));
        fragment.mActionMode.getMenu().performIdentifierAction(R.id.context_delete_item, 0);
        AppFlow.confirm();
        // Deleting the only 16 December reading also drops that day's header.
        assertEquals("0:2026-12-17 1:97", rows(list));
    }

    @Test
    public void checkedSymptomsComeBackToTheReadingAndAreStored() {
        // The subscription is switched on before the symptoms screen is used.
        CommonLib.shouldActivateSubscription(RuntimeEnvironment.getApplication(), true);
        DashboardActivity dashboard = AppFlow.dashboard().get();
        dashboard.findViewById(R.id.add_record_button_empty_view).performClick();
        AddRecordActivity add = AppFlow.next(dashboard, AddRecordActivity.class);

        add.findViewById(R.id.add_record_add_symptom_button).performClick();
        AppFlow.idle();
        // The symptoms screen is built from the very intent the form sent, so its result can be
        // fed back to the form.
        Intent request = shadowOf(add).getNextStartedActivityForResult().intent;
        AddSymptomsActivity symptoms = Robolectric.buildActivity(AddSymptomsActivity.class, request).setup().get();
        ChipGroup chips = symptoms.findViewById(R.id.add_symptom_symptom_chip_cloud);
        // There are five preset chips, and the one checked at index 1 comes back as "Fever".
        assertEquals(5, chips.getChildCount());
        ((Chip) chips.getChildAt(1)).setChecked(true);

        // A title of only spaces counts as empty and is refused.
        addCustomSymptom(symptoms, "  ");
        assertEquals("Please enter symptom title", AppFlow.alertMessage());
        addCustomSymptom(symptoms, "Tingling");
        // The new chip is added at index 5 and is checked once the main looper has run 500 ms
        // ahead.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(((Chip) chips.getChildAt(5)).isChecked());

        AppFlow.menu(symptoms, R.id.menu_done_button);
        shadowOf(add).receiveResult(request, shadowOf(symptoms).getResultCode(), shadowOf(symptoms).getResultIntent());
        // The form shows the symptoms joined with ", ", while the stored value joins them with
        // Constants.SYMPTOM_SEPERATOR.
        assertEquals("Fever, Tingling", label(add.getWindow().getDecorView(), R.id.add_record_symptom_text_view));
        assertNull(save(add, "97", "", ""));
        assertEquals("Fever" + Constants.SYMPTOM_SEPERATOR + "Tingling", readingValue("log_Symptoms", null));
    }

    @Test
    public void outOfRangeValuesAreRefusedAndBoundsAccepted() {
        DashboardActivity dashboard = AppFlow.dashboard().get();
        dashboard.findViewById(R.id.add_record_button_empty_view).performClick();
        AddRecordActivity add = AppFlow.next(dashboard, AddRecordActivity.class);
        // Oxygen must lie between 40 and 100 and pulse between 35 and 150, both ends included, so
        // 100.5 is refused though only 0.5 above the bound.
        assertEquals("Please enter valid oxygen saturation (Between 40 to 100).", save(add, "39", "", ""));
        assertEquals("Please enter valid oxygen saturation (Between 40 to 100).", save(add, "100.5", "", ""));
        assertEquals("Please enter valid pulse (Between 35 to 150).", save(add, "", "34", ""));
        assertEquals("Please enter valid pulse (Between 35 to 150).", save(add, "", "151", ""));
        // Celsius temperature must lie between 34 and 44, and the exact bounds 40, 150 and 34 save
        // without an alert.
        assertEquals("Please enter valid temperature (Between 34 to 44).", save(add, "", "", "44.1"));
        assertNull(save(add, "40", "150", "34"));
    }

    @Test
    public void emptyValuesRoundTripAsZeroAndComeBackEmpty() {
        DashboardActivity dashboard = AppFlow.dashboard().get();
        dashboard.findViewById(R.id.add_record_button_empty_view).performClick();
        assertNull(save(AppFlow.next(dashboard, AddRecordActivity.class), "", "72", ""));
        // An empty oxygen field is stored as "0.0" and an empty temperature as "0".
        assertEquals("0.0", readingValue("log_SPO2", null));
        assertEquals("0", readingValue("log_TempCelcius", null));

        // The edit screen is opened directly with the member ID and reading ID as string extras.
        Intent edit = new Intent(dashboard, AddRecordActivity.class)
                .putExtra("log_UserID", "1").putExtra("log_ID", readingValue("log_ID", null));
        AddRecordActivity editScreen = Robolectric.buildActivity(AddRecordActivity.class, edit).setup().get();
        // Stored zeros come back as empty fields, while the real pulse 72 is shown as is.
        assertEquals("", field(editScreen, R.id.add_record_oxygen_input_field));
        assertEquals("72", field(editScreen, R.id.add_record_pulse_input_field));
        assertEquals("", field(editScreen, R.id.add_record_temperature_input_field));
    }

    @Test
    public void temperatureIsStoredInBothUnitsFromTheChosenOne() {
        DashboardActivity dashboard = AppFlow.dashboard().get();
        dashboard.findViewById(R.id.add_record_button_empty_view).performClick();
        assertNull(save(AppFlow.next(dashboard, AddRecordActivity.class), "", "", "37"));
        // Celsius input 37 is stored as "37.0" and converted for the Fahrenheit column as 37 × 9 /
        // 5 + 32 = 98.60.
        assertEquals("37.0", readingValue("log_TempCelcius", null));
        assertEquals("98.60", readingValue("log_TempFahren", null));

        AppFlow.db().execSQL("DELETE FROM spo2_logs");
        // Switching the stored unit to Fahrenheit changes the form's range to 93.2 to 111.2, which
        // are 34 and 44 Celsius converted.
        AppFlow.db().execSQL("UPDATE spo2_settings SET set_TempUnit=?", new Object[]{Constants.TEMPERATURE_FAHRENHEIT});
        dashboard = AppFlow.dashboard().get();
        dashboard.findViewById(R.id.add_record_button_empty_view).performClick();
        AddRecordActivity add = AppFlow.next(dashboard, AddRecordActivity.class);
        assertEquals("Please enter valid temperature (Between 93.2 to 111.2).", save(add, "", "", "37"));
        assertNull(save(add, "", "", "98.6"));
        // In Fahrenheit mode the roles swap: 98.6 is stored as typed, and the Celsius column gets
        // (98.6 - 32) × 5 / 9 = 37.00.
        assertEquals("98.6", readingValue("log_TempFahren", null));
        assertEquals("37.00", readingValue("log_TempCelcius", null));
    }

    private static void addCustomSymptom(AddSymptomsActivity symptoms, String title) {
        // The custom-symptom button opens a dialog whose text field is then found by walking the
        // dialog's view tree.
        symptoms.findViewById(R.id.add_symptom_custom_add_button).performClick();
        AppFlow.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = findEditText(dialog.getWindow().getDecorView());
        input.setText(title);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the OK button lets the dialog's work, and any alert it raises, finish
        // before the test reads it.
        AppFlow.idle();
    }

    private static EditText findEditText(View view) {
        // The search is depth-first: it returns the view itself if it is an EditText, otherwise
        // the first EditText among its descendants in child order, or null when there is none.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Fills the three fields and taps done; the alert's message, or null when the reading was saved. */
    static String save(Activity add, String spo2, String pulse, String temperature) {
        ((EditText) add.findViewById(R.id.add_record_oxygen_input_field)).setText(spo2);
        ((EditText) add.findViewById(R.id.add_record_pulse_input_field)).setText(pulse);
        ((EditText) add.findViewById(R.id.add_record_temperature_input_field)).setText(temperature);
        // Clearing earlier alerts makes the returned message, or null, belong to this tap alone.
        ShadowAlertDialog.reset();
        AppFlow.menu(add, R.id.menu_done_button);
        return AppFlow.alertMessage();
    }

    private static String rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // The loop starts at 1 to skip the top item at position 0, which is neither a reading nor
        // a header.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> row = (HashMap<String, Object>) list.getAdapter().getItem(i);
            // Headers have key_type "0" and show their date, and every other row shows its oxygen
            // value.
            rows.add(row.get("key_type") + ":" + ("0".equals(row.get("key_type")) ? row.get("log_Date") : row.get("log_SPO2")));
        }
        return String.join(" ", rows);
    }

    private static String label(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String field(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    static void insertReading(String date, String spo2) {
        // Pulse '0.0' and temperatures '0' are the stored forms of empty values, so only the date
        // and oxygen value matter.
        AppFlow.db().execSQL("INSERT INTO spo2_logs (log_UserID, log_Date, log_SPO2, log_HeartRate, log_TempCelcius, log_TempFahren) VALUES (1, ?, ?, '0.0', '0', '0')",
                new Object[]{date, spo2});
    }

    /** A column of the newest reading, or of the one taken at date. */
    static String readingValue(String column, String date) {
        // The column name is put into the SQL text, and only the date is bound as an argument.
        return date == null
                ? AppFlow.value("SELECT " + column + " FROM spo2_logs ORDER BY log_ID DESC LIMIT 1")
                : AppFlow.value("SELECT " + column + " FROM spo2_logs WHERE log_Date=?", date);
    }
}
