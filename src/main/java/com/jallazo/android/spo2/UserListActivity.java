/*
 * Lists active family members from spo2_users and lets the user edit, add or delete them. The same
 * userArray list is handed to UserListAdapter. createUserArray clears and refills it in place, and
 * notifyDataSetChanged then shows the new rows. Each row is a HashMap keyed by column name.
 * Editing opens AddUserActivity with a user_ID extra, while adding requires an active
 * subscription. Deletion also removes the member's logs and reminders, then calls
 * NotificationLib.addAllNotifications.
 */
package com.jallazo.android.spo2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallazo.android.spo2.adapters.UserListAdapter;
import com.jallazo.android.spo2.common.CommonLib;
import com.jallazo.android.spo2.common.NotificationLib;

import java.util.ArrayList;
import java.util.HashMap;

public class UserListActivity extends AppCompatActivity {

    /**
     * Shared with the adapter, so it must be changed in place rather than replaced, or the adapter
     * would keep showing the old list.
     */
    private ArrayList<HashMap<String, String>> userArray;
    public UserListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);

        // Change the title of the screen
        setTitle(R.string.settings_family_members_title);

        userArray = new ArrayList<>();

        RecyclerView userListRecycleView = findViewById(R.id.user_list_recycle_view);
        userListRecycleView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        UserListAdapter.OnItemClickListener listener = new UserListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes userArray directly, so the list must match what the adapter
                // is showing.
                HashMap<String, String> thisUsersMap = userArray.get(position);

                String userID = thisUsersMap.get("user_ID");

                Intent intent = new Intent(UserListActivity.this, AddUserActivity.class);
                // The user_ID extra marks this as an edit. The add path starts AddUserActivity
                // without it.
                intent.putExtra("user_ID", userID);
                startActivity(intent);
            }

            @Override
            public void deleteUser(String userID, String userName) {

                // Ask before deleting the user
                new AlertDialog.Builder(UserListActivity.this)
                        .setTitle("Delete " + userName + "?")
                        .setMessage("All the logs associated with this member will also be deleted. Are you sure you want to delete?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Each statement binds userID as a parameter, and the three
                                // deletes run one after another.
                                ExternalDbOpenHelper sq = ExternalDbOpenHelper.getInstance(UserListActivity.this, Constants.DATABASE_NAME);
                                // Delete from Users table
                                sq.database.execSQL("DELETE FROM spo2_users WHERE user_ID=?", new String[]{userID});

                                // Delete logs from logs table
                                sq.database.execSQL("DELETE FROM spo2_logs WHERE log_UserID=?", new String[]{userID});

                                // Delete the member's reminders and set the remaining alarms again
                                sq.database.execSQL("DELETE FROM spo2_reminders WHERE rem_UserID=?", new String[]{userID});
                                // Runs after the reminder delete so the deleted member's reminders
                                // are no longer in the table when it is called.
                                NotificationLib.addAllNotifications(UserListActivity.this);

                                // Reload the list
                                createUserArray();

                                // Update the list on the UI thread
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();
            }
        };

        adapter = new UserListAdapter(userArray, UserListActivity.this, listener);
        userListRecycleView.setAdapter(adapter);

        // set layoutManger here
        userListRecycleView.setLayoutManager(new LinearLayoutManager(this));

    }

    // This function creates the add menu button for add user activity
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.add_menu, menu);
        return true;
    }

    // This function takes user to add new user
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuID = item.getItemId();

        // Adding a member is a premium feature. A missing preference defaults to
        // SUBSCRIPTION_NOT_ACTIVE, so it counts as not subscribed and opens the subscription
        // screen.
        if (menuID == R.id.menu_add_button) {
            // Add User button has been clicked.

            SharedPreferences subPref = CommonLib.fetchSharedPreferenceObject(getApplicationContext());
            if (subPref.getInt(Constants.KEY_SUB_PREF, Constants.SUBSCRIPTION_NOT_ACTIVE) != Constants.SUBSCRIPTION_ACTIVE) {
                Toast.makeText(UserListActivity.this, R.string.subscribe_to_use_premium, Toast.LENGTH_LONG).show();
                Intent subscriptionActivityIntent = new Intent(UserListActivity.this, SubscriptionActivity.class);
                startActivity(subscriptionActivityIntent);
                // Returns true to consume the event once the subscription screen has started,
                // skipping the add screen.
                return true;
            }

            Intent intent = new Intent(UserListActivity.this, AddUserActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so the first load happens here. It runs again after
        // AddUserActivity closes, so edits and additions show up.
        createUserArray();
        adapter.notifyDataSetChanged();
    }

    // Load active users from database to a list
    private void createUserArray() {
        // Clearing first keeps repeated calls from onResume and the delete dialog from adding
        // duplicate rows.
        userArray.clear();
        ExternalDbOpenHelper sq = ExternalDbOpenHelper.getInstance(UserListActivity.this, Constants.DATABASE_NAME);
        SQLiteDatabase db = sq.database;
        // Only users whose user_Status equals STATUS_ACTIVE are listed, in ascending user_ID
        // order. The status is bound as a string parameter.
        Cursor cursor = db.rawQuery("SELECT * FROM spo2_users WHERE user_Status=? ORDER BY user_ID ASC", new String[]{String.valueOf(Constants.STATUS_ACTIVE)});
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // All four columns are read as strings, so keys such as user_Primary hold text
                    // values in the map.
                    String thisUserID = cursor.getString(cursor.getColumnIndex("user_ID"));
                    String thisUserName = cursor.getString(cursor.getColumnIndex("user_Name"));
                    String thisUserPhoto = cursor.getString(cursor.getColumnIndex("user_Photo"));
                    String thisUserPrimary = cursor.getString(cursor.getColumnIndex("user_Primary"));

                    HashMap<String, String> hash = new HashMap<>();

                    hash.put("user_ID", thisUserID);
                    hash.put("user_Name", thisUserName);
                    hash.put("user_Photo", thisUserPhoto);
                    hash.put("user_Primary", thisUserPrimary);

                    userArray.add(hash);
                }
            } finally {
                // The finally block closes the cursor even if reading a row throws.
                cursor.close();
            }
        }
    }
}
