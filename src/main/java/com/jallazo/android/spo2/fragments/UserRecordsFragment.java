/*
 * Shows one user's SpO2 log entries as a list grouped under date headers, and lets the user add,
 * open or delete entries. newInstance stores the user ID in the fragment arguments and onCreate
 * reads it back. onCreateView then calls fetchLogs to fill logsArray from the spo2_logs table
 * before wrapping that same list in a LogListAdapter. A tap on a data row starts AddRecordActivity
 * with that row's log ID. A long press marks the row in selectedIndexForDelete and in the adapter,
 * then opens a contextual action bar whose delete item asks for confirmation. On confirmation the
 * row is deleted, fetchLogs refills logsArray, and the adapter is reset with it.
 */
package com.jallazo.android.spo2.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.jallazo.android.spo2.AddRecordActivity;
import com.jallazo.android.spo2.Constants;
import com.jallazo.android.spo2.ExternalDbOpenHelper;
import com.jallazo.android.spo2.R;
import com.jallazo.android.spo2.adapters.LogListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class UserRecordsFragment extends Fragment {

    /**
     * Flat list of row maps shared with the adapter. Every map holds KEY_TYPE as the string form
     * of TYPE_SECTION or TYPE_ITEM_DATA. Section maps add only log_Date, while data maps add the
     * log columns as strings.
     */
    private ArrayList<HashMap<String, Object>> logsArray = new ArrayList<HashMap<String, Object>>();
    private LogListAdapter mAdapter;
    public String userID;

    /**
     * Index into logsArray of the row chosen for deletion, or -1 when no row is chosen. It is
     * copied into mAdapter.selectedIndex so the adapter can mark that row.
     */
    private int selectedIndexForDelete;

    /**
     * Puts the user ID in the arguments bundle so onCreate can read it, including when the
     * fragment is recreated from its saved arguments.
     */
    public static UserRecordsFragment newInstance (String uID){
        UserRecordsFragment fragment = new UserRecordsFragment();
        Bundle args = new Bundle();
        args.putString(Constants.KEY_USER_ID, uID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            userID = getArguments().getString(Constants.KEY_USER_ID);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the selection when the fragment leaves the foreground, so a row stays marked only
        // while its action bar is open.
        selectedIndexForDelete = -1;
        mAdapter.selectedIndex = selectedIndexForDelete;
        mAdapter.notifyDataSetChanged();
        if (mActionMode != null) {
            // Ending the action mode drops the delete prompt, and nulling mActionMode lets later
            // taps and long presses through again.
            mActionMode.finish();
            mActionMode = null;
        }
    }

    /**
     * Creates a list of Spo2 logs for the loggedInUser
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(Constants.LOG_TAG, "On Create Called");
        View rootView = inflater.inflate(R.layout.fragment_user_records_list, container, false);
        ListView logListView = rootView.findViewById(R.id.log_list_view);
        logListView.setDivider(null);
        LinearLayout recordsEmptyView = rootView.findViewById(R.id.empty_records_view);
        // Fills logsArray before the adapter is built below, so the header button visibility check
        // further down sees the fetched count.
        fetchLogs();
        //Live with no data, if data fetched, will show the list.
        Button addRecordsEmptyViewButton = recordsEmptyView.findViewById(R.id.add_record_button_empty_view);
        addRecordsEmptyViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AddRecordActivity.class);
                // Only the user ID is passed, with no log_ID extra, unlike a tap on a data row.
                intent.putExtra("log_UserID", userID);
                startActivity(intent);
            }
        });

        // ListView shows recordsEmptyView in place of the list while the adapter has no items.
        logListView.setEmptyView(recordsEmptyView);

        final Activity activity = getActivity();

        if (null != activity) {
            mAdapter = new LogListAdapter(activity, logsArray);
            logListView.setAdapter(mAdapter);
        }

        // Show "Records" title as list header
        @SuppressLint("InflateParams")
        View listHeaderView = getLayoutInflater().inflate(R.layout.log_list_common_header, null, false);
        // The header takes list position 0, so item positions are one ahead of logsArray indexes.
        // It is not selectable: its item ID is -1, which indexes no log.
        logListView.addHeaderView(listHeaderView, null, false);
        Button addRecordsHeaderButton = listHeaderView.findViewById(R.id.add_record_button_common_header);
        addRecordsHeaderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AddRecordActivity.class);
                intent.putExtra("log_UserID", userID);
                startActivity(intent);
            }
        });

        // Checked once per view creation. With no logs, the empty view's own add button is
        // visible, so the header's button is hidden.
        if(logsArray.size() > 0){
            addRecordsHeaderButton.setVisibility(View.VISIBLE);
        } else {
            addRecordsHeaderButton.setVisibility(View.GONE);
        }

        logListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Context Action Bar is visible
                if(mActionMode != null) {
                    return;
                }
                // The item ID is cast and used directly as the logsArray index, the same lookup
                // the long-press listener makes.
                int selectedID = (int) id;
                String logKeyType = (String) logsArray.get(selectedID).get(Constants.KEY_TYPE);
                // fetchLogs stores KEY_TYPE as a string, so it is parsed back to compare with the
                // int constants.
                int logKeyTypeInt = Integer.parseInt(logKeyType);

                // Only log rows (type 1) open the editor
                if(logKeyTypeInt == Constants.TYPE_ITEM_DATA) {
                    String logID = (String) logsArray.get(selectedID).get("log_ID");
                    Intent intent = new Intent(getActivity(), AddRecordActivity.class);
                    intent.putExtra("log_UserID", userID);
                    intent.putExtra("log_ID", logID);
                    startActivity(intent);
                }
            }

        });

        logListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Context Action Bar is visible
                if(mActionMode != null) {
                    return false;
                }
                int selectedID = (int) id;
                String logKeyType = (String) logsArray.get(selectedID).get(Constants.KEY_TYPE);
                int logKeyTypeInt = Integer.parseInt(logKeyType);

                // Date header rows (type 0) cannot be deleted
                if(logKeyTypeInt == Constants.TYPE_SECTION)
                    return false;

                // Remembered for deleteRecord, which reads the row's log ID from this index.
                selectedIndexForDelete = selectedID;

                if (null != activity) {
                    mAdapter.selectedIndex = selectedIndexForDelete;
                    mAdapter.notifyDataSetChanged();
                    mActionMode = activity.startActionMode(mActionModeCallback);
                }
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });

        return rootView;
    }

    /**
     * Non-null only while the delete action bar is open; both list listeners ignore input while it
     * is set.
     */
    protected ActionMode mActionMode;
    private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            //Inflate a menu resource providing context menu items
            mode.setTitle("Delete record?");

            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.context_delete_menu, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.context_delete_item:
                    deleteRecord();
                    mode.finish(); // Action picked, so close the CAB
                    return true;
                default:
                    return false;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mActionMode = null;
            selectedIndexForDelete = -1;
            // Clears the row highlight whether the mode ended by a delete, by the user backing
            // out, or from onPause.
            mAdapter.selectedIndex = selectedIndexForDelete;
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // mAdapter is null if onCreateView had no activity. Otherwise any leftover selection is
        // cleared on return, for example from AddRecordActivity.
        if (mAdapter != null){
            selectedIndexForDelete = -1;
            mAdapter.selectedIndex = selectedIndexForDelete;
            mAdapter.notifyDataSetChanged();
        }
        Log.d(Constants.LOG_TAG, "On Resume");
    }

    private void fetchLogs() {
        // Cleared first so a refetch after a delete replaces the rows instead of appending to
        // them.
        logsArray.clear();
        SQLiteDatabase db = ExternalDbOpenHelper.getInstance(getActivity(),
                Constants.DATABASE_NAME).database;

        //Date,log_UserID, SpO2, HeartRate, TempCelcius, TempFahren
        String selectQuery = "SELECT log_ID, DATE (log_Date) as onlyLogDate, log_Date, log_UserID, log_SPO2, log_HeartRate, log_TempCelcius, log_TempFahren FROM spo2_logs WHERE log_UserID=? ORDER BY log_Date DESC";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{this.userID});

        if (cursor != null) {
            try {
                String currentDate = "";
                while (cursor.moveToNext()) {
                    String date = cursor.getString(cursor.getColumnIndex("onlyLogDate"));
                    // A section row is added whenever the day differs from the previous row's, and
                    // the empty starting value makes the first row open one. Example: two logs on
                    // day B and one on day A, newest first, give five entries: section B, B log, B
                    // log, section A, A log.
                    if( !currentDate.equalsIgnoreCase(date)) {
                        currentDate = date;
                        HashMap<String,Object> map = new HashMap<String, Object>();
                        map.put(Constants.KEY_TYPE, String.valueOf(Constants.TYPE_SECTION));
                        map.put("log_Date", date);
                        logsArray.add(map);
                    }

                    HashMap<String,Object> map = new HashMap<String, Object>();
                    String dateTime = cursor.getString(cursor.getColumnIndex("log_Date"));
                    String log_ID = cursor.getString(cursor.getColumnIndex("log_ID"));
                    String log_SpO2 = cursor.getString(cursor.getColumnIndex("log_SPO2"));
                    String log_HeartRate = cursor.getString(cursor.getColumnIndex("log_HeartRate"));
                    String log_TempCelcius = cursor.getString(cursor.getColumnIndex("log_TempCelcius"));
                    String log_TempFahren = cursor.getString(cursor.getColumnIndex("log_TempFahren"));


                    map.put(Constants.KEY_TYPE, String.valueOf(Constants.TYPE_ITEM_DATA)); //type of rows
                    map.put("log_ID", log_ID);
                    map.put("log_Date", dateTime);
                    map.put("log_SPO2", log_SpO2);
                    map.put("log_HeartRate", log_HeartRate);
                    map.put("log_TempCelcius", log_TempCelcius);
                    map.put("log_TempFahren", log_TempFahren);
                    logsArray.add(map);
                }
            } finally {
                // Closed in finally so the cursor is released even if reading a column throws.
                cursor.close();
            }
        }
    }

    private void deleteRecord(){

        // The log ID is read now, before the dialog shows. The caller finishes the action mode
        // right after this returns, and onDestroyActionMode sets selectedIndexForDelete to -1
        // before the user answers.
        String logID = (String) logsArray.get(selectedIndexForDelete).get("log_ID");
        final Activity activity = getActivity();
        if (null == activity) {
            return;
        }

        new AlertDialog.Builder(activity)
                .setTitle("Delete?")
                .setMessage("Are you sure you want to delete?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        SQLiteDatabase db = ExternalDbOpenHelper.getInstance(activity,
                                Constants.DATABASE_NAME).database;

                        String deleteQuery = "DELETE FROM spo2_logs WHERE log_ID=?";

                        // The ID is bound as a parameter rather than joined into the SQL text.
                        db.execSQL(deleteQuery, new String[]{logID});
                        // Rebuilds logsArray from the table, so a date header whose day has no
                        // logs left also disappears.
                        fetchLogs();

                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // resetAdapter receives the same list object the adapter was built
                                // with, now refilled.
                                mAdapter.resetAdapter(logsArray);
                            }
                        });
                    }})
                .setNegativeButton(android.R.string.no, null).show();
    }

}
