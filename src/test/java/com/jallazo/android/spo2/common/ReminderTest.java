/*
 * Robolectric tests of reminders: adding one through the list and form screens, how many alarms
 * each period schedules, and how a fired alarm becomes a notification. They also check the date
 * helpers used in alarm planning. Alarms are read from the shadow AlarmManager, so each assertion
 * sees exactly what the app has scheduled. The addReminder helper drives the time picker, period
 * spinner and done button, then returns the alert text or an empty string.
 */
package com.jallazo.android.spo2.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jallazo.android.spo2.AddReminderActivity;
import com.jallazo.android.spo2.AppFlow;
import com.jallazo.android.spo2.Constants;
import com.jallazo.android.spo2.DashboardActivity;
import com.jallazo.android.spo2.MainActivity;
import com.jallazo.android.spo2.R;
import com.jallazo.android.spo2.ReminderListActivity;
import com.jallazo.android.spo2.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    @Test
    public void reminderAddedForAMemberIsListedScheduledAndDeleted() {
        DashboardActivity dashboard = AppFlow.dashboard().get();
        SettingsActivity settings = AppFlow.settings(dashboard);
        settings.findViewById(R.id.settings_reminders_button).performClick();
        ActivityController<ReminderListActivity> list = AppFlow.nextController(settings, ReminderListActivity.class);
        // Opening the reminder list asks for the notification permission.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(list.get()).getLastRequestedPermission().requestedPermissions[0]);

        AppFlow.menu(list.get(), R.id.menu_add_button);
        AddReminderActivity add = AppFlow.next(list.get(), AddReminderActivity.class);
        // Period 4 is the last spinner entry, listed as "Always", and saving it raises no alert.
        assertEquals("", addReminder(add, 4));
        // Pausing and resuming the list reloads its rows from the database.
        list.pause().resume();
        ListView rows = list.get().findViewById(R.id.reminder_list_view);
        // The list has two rows: the member header "Me" at position 0 and the reminder at position
        // 1.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Me", ((TextView) rows.getAdapter().getView(0, null, rows)).getText().toString());
        assertEquals("Always", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.reminder_list_frequency_label)).getText().toString());
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms();
        assertEquals(1, alarms.size());
        // An "Always" reminder is a single alarm that repeats every day.
        assertEquals(DateUtils.DAY_IN_MILLIS, alarms.get(0).getIntervalMs());

        AppFlow.menu(list.get(), R.id.menu_add_button);
        add = AppFlow.next(list.get(), AddReminderActivity.class);
        // A second reminder at the same time for the same member is refused even with another
        // period, and the table still holds one row.
        assertEquals("Reminder with the same time already exist for this member.", addReminder(add, 1));
        assertEquals("1", AppFlow.value("SELECT COUNT(*) FROM spo2_reminders"));

        // Deleting the only reminder removes its header row too and cancels its alarm.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.reminder_list_delete_button).performClick();
        AppFlow.confirm();
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(0, alarms().size());
    }

    @Test
    public void alarmBroadcastPostsANotificationThatOpensTheApp() {
        AppFlow.dashboard();
        Application app = RuntimeEnvironment.getApplication();
        // A reminder for member 1 with duration 4 yields one alarm, and its saved broadcast intent
        // is fired by hand below.
        AppFlow.db().execSQL("INSERT INTO spo2_reminders (rem_UserID, rem_Time, rem_AddDate, rem_Duration) VALUES (1, '09:00:00', '2026-01-01', 4)");
        NotificationLib.addAllNotifications(app);
        Intent alarm = shadowOf(alarms().get(0).operation).getSavedIntent();

        // The receiver queues a job with ID 1000. The service's onHandleWork is then run directly
        // to post the notification.
        new NotificationReceiver().onReceive(app, alarm);
        assertNotNull(((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1000));
        Robolectric.buildService(NotificationService.class).create().get().onHandleWork(alarm);

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Its time to log data for Me", shadowOf(posted.get(0)).getContentText().toString());
        // Tapping the notification opens MainActivity, and the repeating alarm stays scheduled
        // after it fires.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(1, alarms().size());
    }

    @Test
    public void alarmsAreOnePerRemainingDayOfThePeriodAndReplaceThePreviousOnes() {
        AppFlow.dashboard();
        Application app = RuntimeEnvironment.getApplication();
        String today = SharedInfo.getInstance().databaseDateFormatter.format(new Date());
        String longAgo = "2020-01-01";
        // Durations 1, 2 and 3 added today yield 7, 14 and 30 alarms, one for each day of the
        // period.
        int[] expected = {7, 14, 30, 0};
        String[] added = {today, today, today, longAgo};
        for (int period = 1; period <= 3; period++) {
            // Each pass replaces the reminder and reschedules. The count matches the current
            // period alone, so the previous pass's alarms were cancelled.
            AppFlow.db().execSQL("DELETE FROM spo2_reminders");
            AppFlow.db().execSQL("INSERT INTO spo2_reminders (rem_UserID, rem_Time, rem_AddDate, rem_Duration) VALUES (1, '09:00:00', ?, ?)", new Object[]{added[period - 1], period});
            NotificationLib.addAllNotifications(app);
            assertEquals(expected[period - 1], alarms().size());
        }
        // With the add date years in the past every period has ended, so no alarm remains and the
        // stored list of alarm IDs is emptied.
        AppFlow.db().execSQL("UPDATE spo2_reminders SET rem_AddDate=?", new Object[]{longAgo});
        NotificationLib.addAllNotifications(app);
        assertEquals(0, alarms().size());
        assertEquals("", CommonLib.fetchSharedPreferenceObject(app).getString(Constants.KEY_ALARM_IDS, ""));
    }

    @Test
    public void dateArithmeticCrossesYearsAndTruncatesDays() throws Exception {
        SimpleDateFormat f = SharedInfo.getInstance().databaseDateAndTimeFormatter;
        // Adding days crosses month and year ends: 31 December plus 1 is 1 January, and 1 March
        // minus 1 is 28 February in a non-leap year.
        assertEquals("2027-01-01 09:00:00", f.format(DateLib.addDaysToDate(f.parse("2026-12-31 09:00:00"), 1)));
        assertEquals("2026-02-28 09:00:00", f.format(DateLib.addDaysToDate(f.parse("2026-03-01 09:00:00"), -1)));
        // Whole days are truncated, not rounded. 24 December 00:00 is 6 days 16 hours after 17
        // December 08:00, giving 6. 16 December 00:00 is 1.5 days before 17 December 12:00, giving
        // -1, or 1 when the last argument is true.
        assertEquals(6, DateLib.daysInBetweenDate(f.parse("2026-12-24 00:00:00"), f.parse("2026-12-17 08:00:00"), false));
        assertEquals(-1, DateLib.daysInBetweenDate(f.parse("2026-12-16 00:00:00"), f.parse("2026-12-17 12:00:00"), false));
        assertEquals(1, DateLib.daysInBetweenDate(f.parse("2026-12-16 00:00:00"), f.parse("2026-12-17 12:00:00"), true));
        // previousDate with 1 and true moves 20 December back to 14 December. nextDate with 1 and
        // false moves 14 December on to 21 December. Both keep the time of day.
        assertEquals("2026-12-14 09:00:00", f.format(DateLib.previousDate(f.parse("2026-12-20 09:00:00"), 1, true)));
        assertEquals("2026-12-21 09:00:00", f.format(DateLib.nextDate(f.parse("2026-12-14 09:00:00"), 1, false)));
        // Asking for day 31 from a December date gives a date on the 31st.
        assertEquals(31, DateLib.fetchDateFromDayToSave(31, f.parse("2026-12-17 09:00:00")).getDate());
    }

    /** Picks 9:00, the given period (1 to 4) and the first member, then taps done; the alert's message or "". */
    private static String addReminder(AddReminderActivity add, int period) {
        add.findViewById(R.id.reminder_time_picker_layout).performClick();
        // The time picker is the latest dialog after tapping the time row, and setting 9:00 then
        // pressing OK fills the form.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(9, 0);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ((Spinner) add.findViewById(R.id.add_reminder_how_long_spinner)).setSelection(period - 1);
        // Clearing earlier alerts means the message read after done belongs to this tap only.
        ShadowAlertDialog.reset();
        AppFlow.menu(add, R.id.menu_done_button);
        String message = AppFlow.alertMessage();
        return message == null ? "" : message;
    }

    private static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        // Reads every alarm the app has scheduled with the system alarm service.
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

}
