/*
 * Feeds a ListView of reminders grouped under user-name headings, each row a string map whose type
 * key says whether it is a heading or a reminder. The constructor loads the frequency names once
 * from a string array, and each row's duration number is looked up in it. getView inflates a
 * layout per kind when no recycled view is given, caches its children in a ViewHolder, then fills
 * them. A reminder's delete button calls back into ReminderListActivity with the row's reminder
 * id.
 */
package com.jallazo.android.spo2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jallazo.android.spo2.Constants;
import com.jallazo.android.spo2.R;
import com.jallazo.android.spo2.ReminderListActivity;
import com.jallazo.android.spo2.common.SharedInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ReminderListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HashMap<String,String>> reminderArray;
    private LayoutInflater mInflater;
    /**
     * Display names of reminder frequencies, indexed by a stored duration minus one.
     */
    private String[] reminderDurationValues;

    public ReminderListAdapter(Context context, ArrayList<HashMap<String,String>> mreminderArray){
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.reminderArray = mreminderArray;
        reminderDurationValues = context.getResources().getStringArray(R.array.reminder_frequency_array);
    }

    public void resetAdapter(ArrayList<HashMap<String,String>> mreminderArray) {
        reminderArray = mreminderArray;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // There is no fallback here: every row must hold an integer string under the type key, or
        // parseInt throws, and the value must be below getViewTypeCount.
        return Integer.parseInt(reminderArray.get(position).get(Constants.KEY_TYPE));
    }

    @Override
    public int getCount() {
        return reminderArray.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return reminderArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {

        TextView  reminderTimeLabel, frequencyLabel;
        Button  reminderDeleteButton;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final HashMap<String, String> dataMap = reminderArray.get(position);
        int type = getItemViewType(position);

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case Constants.TYPE_SECTION:
                    convertView = mInflater.inflate(R.layout.reminder_list_section_item, null);
                    holder.reminderTimeLabel = convertView.findViewById(R.id.reminder_list_section_label);
                    break;
                case Constants.TYPE_ITEM_DATA:
                    convertView = mInflater.inflate(R.layout.reminder_list_data_item, null);
                    holder.reminderTimeLabel = convertView.findViewById(R.id.reminder_list_time_label);
                    holder.frequencyLabel = convertView.findViewById(R.id.reminder_list_frequency_label);
                    holder.reminderDeleteButton = convertView.findViewById(R.id.reminder_list_delete_button);
                    break;
                default:
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        switch (type) {
            case Constants.TYPE_SECTION:
                // Heading rows show the user's name, not a time, although they reuse the holder's
                // time label field.
                String thisUserName = dataMap.get("user_Name");
                holder.reminderTimeLabel.setText(thisUserName);
                break;

            case Constants.TYPE_ITEM_DATA:
                final String reminderID = dataMap.get("rem_ID");
                String timeStr = dataMap.get("rem_Time");
                // The stored value is a time only, so a fixed calendar date is prepended to fit
                // the date-and-time parser; the date is dropped again when formatting to 12-hour
                // time. If parsing fails, the label is set to an empty string.
                timeStr = "2021-01-01 " + timeStr;
                String formattedTime="";
                try {
                    Date date = SharedInfo.getInstance().databaseDateAndTimeFormatter.parse(timeStr);
                    formattedTime =  SharedInfo.getInstance().timeFormatter12Hour.format(date);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder.reminderTimeLabel.setText(formattedTime);

                String durationStr = dataMap.get("rem_Duration");
                int durationInt = Integer.parseInt(durationStr);
                // Durations are 1-based: a stored "1" shows the first array entry, while "0" or a
                // number past the array length throws ArrayIndexOutOfBoundsException.
                durationStr = reminderDurationValues[durationInt-1];
                holder.frequencyLabel.setText(durationStr);

                // The listener is set on every bind so a recycled button deletes the reminder of
                // its current row; the click does nothing unless the adapter was built with a
                // ReminderListActivity as its context.
                holder.reminderDeleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (context instanceof  ReminderListActivity)
                            ((ReminderListActivity) context).deleteReminderButtonClick(reminderID);
                    }
                });
                break;
        }
        return convertView;
    }
}
