/*
 * Builds a flat list for ReminderListAdapter from string maps. Each active member with at least
 * one active reminder gets a section-header row with the member's name, followed by one row per
 * reminder. onCreate sets up an empty adapter. onResume and each confirmed deletion rebuild the
 * list from the shared database through reloadReminders.
 */
package com.jallazo.android.spo2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.jallazo.android.spo2.adapters.ReminderListAdapter;
import com.jallazo.android.spo2.common.NotificationLib;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Active reminders under a header row per active member. Every change, and every return to this
 * screen, rebuilds the alarms through NotificationLib.
 */
public class ReminderListActivity extends AppCompatActivity {

    /**
     * Created once in onCreate and refilled on every reload.
     */
    private ReminderListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_list);
        setTitle(R.string.settings_reminders_title);

        // Starts empty, because onResume runs after onCreate and fills the list.
        adapter = new ReminderListAdapter(this, new ArrayList<HashMap<String, String>>());
        ListView reminderListView = findViewById(R.id.reminder_list_view);
        reminderListView.setAdapter(adapter);

        // The permission is requested once per creation. The list is shown whether or not it is
        // granted.
        NotificationLib.askForNotificationPermission(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here makes reminders added in AddReminderActivity appear when the user comes
        // back.
        reloadReminders();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The new reminder does not appear until onResume runs on return. The super result is
        // returned, so the item is not reported as consumed here.
        if (item.getItemId() == R.id.menu_add_button) {
            startActivity(new Intent(this, AddReminderActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * reminderID is the rem_ID value from a row map. Only the positive button deletes; the
     * negative button has no listener and only dismisses the dialog.
     */
    public void deleteReminderButtonClick(final String reminderID) {
        new AlertDialog.Builder(this)
                .setTitle("Delete reminder?")
                .setMessage("Are you sure you want to delete this reminder?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The row is removed outright, not given a different status, and the id is
                        // bound as an argument.
                        ExternalDbOpenHelper.getInstance(ReminderListActivity.this, Constants.DATABASE_NAME).database
                                .execSQL("DELETE FROM spo2_reminders WHERE rem_ID=?", new String[]{reminderID});
                        reloadReminders();
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * Runs one outer query for active users in user_ID order, then one inner query per user. For
     * example, if user 1 has two active reminders and user 2 has none, the list becomes header,
     * row, row, and user 2 gets no empty section.
     */
    private void reloadReminders() {
        ArrayList<HashMap<String, String>> reminderArray = new ArrayList<>();
        SQLiteDatabase db = ExternalDbOpenHelper.getInstance(this, Constants.DATABASE_NAME).database;
        // The same status value filters both users and reminders.
        String active = String.valueOf(Constants.STATUS_ACTIVE);
        Cursor users = db.rawQuery("SELECT user_ID, user_Name FROM spo2_users WHERE user_Status=? ORDER BY user_ID ASC", new String[]{active});
        try {
            while (users.moveToNext()) {
                Cursor reminders = db.rawQuery("SELECT rem_ID, rem_Time, rem_Duration FROM spo2_reminders WHERE rem_UserID=? AND rem_Status=? ORDER BY rem_Time ASC",
                        new String[]{users.getString(0), active});
                try {
                    // getCount is checked before iterating, so a header is added only when rows
                    // follow it.
                    if (reminders.getCount() > 0) {
                        HashMap<String, String> header = new HashMap<>();
                        header.put(Constants.KEY_TYPE, String.valueOf(Constants.TYPE_SECTION));
                        header.put("user_Name", users.getString(1));
                        reminderArray.add(header);
                    }
                    while (reminders.moveToNext()) {
                        HashMap<String, String> row = new HashMap<>();
                        row.put(Constants.KEY_TYPE, String.valueOf(Constants.TYPE_ITEM_DATA));
                        row.put("rem_ID", reminders.getString(0));
                        row.put("rem_Time", reminders.getString(1));
                        row.put("rem_Duration", reminders.getString(2));
                        reminderArray.add(row);
                    }
                } finally {
                    // Each inner cursor is closed before the next user, even if reading a row
                    // throws.
                    reminders.close();
                }
            }
        } finally {
            users.close();
        }
        // The adapter receives the whole new list. The alarms are then rebuilt from the database,
        // not from this list.
        adapter.resetAdapter(reminderArray);
        NotificationLib.addAllNotifications(this);
    }
}
