/*
 * Creates a reminder at a chosen time of day for one active member and inserts it into
 * spo2_reminders. onCreate loads the active users into userArray, whose order matches the spinner,
 * so a spinner position indexes straight into it. reminderDate starts as the current time and
 * changes only through the time picker dialog, which also refreshes the label. Saving refuses a
 * missing member or a time the same member already has, and inserts only when both checks pass.
 */
package com.jallazo.android.spo2;

import android.app.TimePickerDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jallazo.android.spo2.common.CommonLib;
import com.jallazo.android.spo2.common.SharedInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class AddReminderActivity extends AppCompatActivity {

    /**
     * One map per active user, keyed by column name and ordered by user_ID; entry i belongs to
     * spinner item i.
     */
    private ArrayList<HashMap<String, String>> userArray;
    /**
     * Only the part that timeFormatter24Hour writes out is saved, so the date portion does not
     * reach the database.
     */
    private Date reminderDate = new Date();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_reminder);
        setTitle(R.string.add_reminder_title);

        userArray = new ArrayList<>();
        createUserArray();

        Spinner userSpinner = findViewById(R.id.add_reminder_user_spinner);
        ArrayList<String> nameArray = new ArrayList<>();
        // Names are copied in userArray order so spinner positions line up with its entries.
        for(int i=0;i<userArray.size();i++) {
            String userName = userArray.get(i).get("user_Name");
            nameArray.add(userName);
        }
        ArrayAdapter<String> userNamesAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, nameArray);
        userSpinner.setAdapter(userNamesAdapter);

        // Setting current time as reminder time
        showTimeOnLabel();

        LinearLayout timePickerLayout = findViewById(R.id.reminder_time_picker_layout);
        timePickerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens on the time chosen so far rather than the clock; the final
                // false argument asks for a 12-hour picker.
                final Calendar c = Calendar.getInstance();
                c.setTime(reminderDate);
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);

                TimePickerDialog timePickerDialog = new TimePickerDialog(AddReminderActivity.this,
                        new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay,
                                                  int minute) {

                                // Updating the reminder time selected by user
                                c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                c.set(Calendar.MINUTE, minute);
                                // Seconds and milliseconds are cleared so the stored date is
                                // exactly the picked minute; the day stays the one the screen was
                                // opened on.
                                c.set(Calendar.SECOND,0);
                                c.set(Calendar.MILLISECOND,0);
                                reminderDate = c.getTime();
                                showTimeOnLabel();
                            }
                        }, hour, minute, false);
                timePickerDialog.show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int selId = item.getItemId();
        if (selId == R.id.menu_done_button) {
            // The screen closes only after a successful insert; after an alert the user stays to
            // change the selection.
            if(saveReminder()) {
                Toast.makeText(this, "Saved successfully", Toast.LENGTH_LONG).show();
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns false after an alert when no member can be chosen or the same user already has a
     * reminder at that time.
     * Otherwise it inserts the reminder and returns true.
     */
    private boolean saveReminder() {

        Spinner userSpinner = findViewById(R.id.add_reminder_user_spinner);
        int selectedUserIndex = userSpinner.getSelectedItemPosition();
        // The spinner has no selection when it is empty, which happens when there are no active
        // users.
        if (selectedUserIndex == Spinner.INVALID_POSITION) {
            CommonLib.showNativeAlert("Alert", "Add a member before adding a reminder.", this);
            return false;
        }
        String selectedUserID = userArray.get(selectedUserIndex).get("user_ID");

        String timeString = SharedInfo.getInstance().timeFormatter24Hour.format(reminderDate);

        Spinner durationSpinner = findViewById(R.id.add_reminder_how_long_spinner);
        int durationIndex = durationSpinner.getSelectedItemPosition();
        // The duration is stored as the spinner position plus one; for example, the third entry is
        // saved as "3". What each position means comes from the spinner's entries.
        String durationValueString = String.valueOf(durationIndex+1);

        SQLiteDatabase db=ExternalDbOpenHelper.getInstance(this, Constants.DATABASE_NAME).database;
        String[] queryParams = {timeString, selectedUserID};
        // The duplicate check compares the formatted time string, so a second reminder at the same
        // minute for the same member is refused.
        Cursor cursor = db.rawQuery("SELECT rem_ID FROM spo2_reminders WHERE rem_Time=? AND rem_UserID=?",queryParams);
        if(cursor!=null) {
            try {
                // Checking whether a reminder already exists with the same user ID and time
                while (cursor.moveToNext()) {
                    CommonLib.showNativeAlert("Alert","Reminder with the same time already exist for this member.", this);
                    return false;
                }
            }
            finally {
                cursor.close();
            }
        }

        // rem_AddDate uses databaseDateFormatter, not the date-and-time formatter used for log
        // rows.
        String currentTime = SharedInfo.getInstance().databaseDateFormatter.format(new Date());
        String queryString = "INSERT INTO spo2_reminders(rem_UserID,rem_Time,rem_Duration, rem_AddDate) values (?,?,?,?)";
        String[] argArray = new String[]{selectedUserID, timeString, durationValueString, currentTime};
        // Values are bound as arguments instead of being pasted into the SQL text.
        db.execSQL(queryString, argArray);

        return true;
    }

    private void showTimeOnLabel() {
        TextView timeTextView = findViewById(R.id.reminder_time_label);
        timeTextView.setText(SharedInfo.getInstance().timeFormatter12Hour.format(reminderDate));
    }

    /**
     * Lists only users whose user_Status equals STATUS_ACTIVE; the photo and primary flag are
     * stored in each map, but this class reads only the name and ID.
     */
    private void createUserArray() {

        userArray.clear();
        SQLiteDatabase db = ExternalDbOpenHelper.getInstance(this, Constants.DATABASE_NAME).database;
        String userID; String userName; String userPhoto; String isPrimary;
        Cursor cursor = db.rawQuery("SELECT * FROM spo2_users WHERE user_Status=? ORDER BY user_ID ASC", new String[]{String.valueOf(Constants.STATUS_ACTIVE)});
        if(cursor!=null) {
            try {
                while (cursor.moveToNext()) {
                    userID = cursor.getString(cursor.getColumnIndex("user_ID"));
                    userName = cursor.getString(cursor.getColumnIndex("user_Name"));
                    userPhoto = cursor.getString(cursor.getColumnIndex("user_Photo"));
                    isPrimary = cursor.getString(cursor.getColumnIndex("user_Primary"));

                    HashMap<String,String> usersMap = new HashMap<>();
                    usersMap.put("user_ID",userID);
                    usersMap.put("user_Name",userName);
                    usersMap.put("user_Photo",userPhoto);
                    usersMap.put("user_Primary",isPrimary);

                    userArray.add(usersMap);
                }
            }
            finally {
                cursor.close();
            }
        }
    }
}
