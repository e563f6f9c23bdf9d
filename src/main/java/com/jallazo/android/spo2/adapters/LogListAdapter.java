/*
 * Feeds a ListView of measurement log entries. Each row is a string-keyed map that is either a
 * date heading or a reading row with time, SpO2, pulse and temperature. The constructor fixes the
 * temperature unit from shared settings once, and resetAdapter swaps the backing list and asks the
 * list to redraw. getView picks the row kind through getItemViewType. It inflates views and caches
 * them in a LogViewHolder only when no recycled view is given, then fills them on every call and
 * highlights the row whose position equals selectedIndex.
 */
package com.jallazo.android.spo2.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.jallazo.android.spo2.Constants;
import com.jallazo.android.spo2.R;
import com.jallazo.android.spo2.common.SharedInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class LogListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Position of the highlighted reading row, compared against getItemId, which is the position
     * itself; -1 matches no row. It is read only while rows are bound, so a new value shows once
     * the list rebinds.
     */
    public int selectedIndex = -1;
    private ArrayList<HashMap<String,Object>> logsArray;
    private LayoutInflater mInflater;
    /**
     * Fixed at construction, so a unit change in settings affects only adapters built afterwards.
     */
    private int temperatureUnit;


    public LogListAdapter(Context context, ArrayList<HashMap<String,Object>> mlogsArray){
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.logsArray = mlogsArray;
        String temperaturestr = SharedInfo.getInstance().settingsDictionary.get("set_TempUnit");
        // A missing setting falls back to Celsius; a stored value must be an integer string or
        // parseInt throws.
        temperatureUnit = temperaturestr != null ? Integer.parseInt(temperaturestr) : Constants.TEMPERATURE_CELCIUS;
    }

    /**
     * Keeps the given list reference itself, so the adapter shows whatever that list holds at the
     * next redraw.
     */
    public void resetAdapter(ArrayList<HashMap<String,Object>> mlogsArray) {
        logsArray = mlogsArray;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts are used, heading and reading; ListView needs every value from
        // getItemViewType to be below this count so it can recycle views by kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Rows carry their kind as a numeric string under the type key; a row without it is
        // treated as a heading.
        String type = (String) logsArray.get(position).get(Constants.KEY_TYPE);
        if (type != null)
        {
            return Integer.parseInt(type);
        }
        else
        {
            return Constants.TYPE_SECTION;
        }
    }

    @Override
    public int getCount() {
        return logsArray.size();
    }

    @Override
    public HashMap<String, Object> getItem(int position) {
        return logsArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when rows are inserted or removed; the selectedIndex
        // check relies on this equality.
        return position;
    }

    /**
     * Caches the looked-up child views on the row's tag so a recycled row skips findViewById;
     * heading rows fill only logTimeLabel and leave the rest null.
     */
    public static class LogViewHolder {

        TextView  logTimeLabel, spo2ValueLabel, pulseValueLabel, temperatureValueLabel, temperatureHeadingLabel;
        LinearLayout  itemLinearLayout;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final HashMap<String, Object> dataMap = logsArray.get(position);
        int type = getItemViewType(position);

        LogViewHolder holder;
        // Views are inflated only for a fresh row; ListView hands back a recycled view of the same
        // kind, so its tagged holder matches the type.
        if (convertView == null) {
            holder = new LogViewHolder();
            switch (type) {
                case Constants.TYPE_SECTION:
                    convertView = mInflater.inflate(R.layout.log_list_section_item, null);
                    holder.logTimeLabel = convertView.findViewById(R.id.log_list_section_label);
                    break;
                case Constants.TYPE_ITEM_DATA:
                    convertView = mInflater.inflate(R.layout.log_list_data_item, null);
                    holder.itemLinearLayout = convertView.findViewById(R.id.log_item_curved_linear_layout);
                    holder.logTimeLabel = convertView.findViewById(R.id.list_item_time_label);
                    holder.spo2ValueLabel = convertView.findViewById(R.id.log_list_spo2_value_label);
                    holder.pulseValueLabel = convertView.findViewById(R.id.log_list_pulse_value_label);
                    holder.temperatureValueLabel = convertView.findViewById(R.id.log_list_temperature_value_label);
                    holder.temperatureHeadingLabel = convertView.findViewById(R.id.log_list_temperature_heading_label);
                    break;
                default:
            }
            convertView.setTag(holder);
        } else {
            holder = (LogViewHolder) convertView.getTag();
        }
        // Binding runs on every call, fresh or recycled, so each field must be set in every branch
        // or values from the previous row would linger.
        switch (type) {
            case Constants.TYPE_SECTION:
                String valueStr = (String) dataMap.get("log_Date");
                String formattedDate="";
                try {
                    // Heading rows parse log_Date with the date-only pattern and show it in
                    // display form; on a parse failure the trace is printed and the label is left
                    // unchanged.
                    Date date = SharedInfo.getInstance().databaseDateFormatter.parse(valueStr);
                    formattedDate =  SharedInfo.getInstance().displayDateFormatter.format(date);
                    holder.logTimeLabel.setText(formattedDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case Constants.TYPE_ITEM_DATA:
                valueStr = (String) dataMap.get("log_Date");
                try {
                    // Reading rows parse log_Date as date and time but show only the clock time in
                    // 12-hour form.
                    Date date = SharedInfo.getInstance().databaseDateAndTimeFormatter.parse(valueStr);
                    formattedDate =  SharedInfo.getInstance().timeFormatter12Hour.format(date);
                    holder.logTimeLabel.setText(formattedDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                valueStr = (String) dataMap.get("log_SPO2");
                // A zero reading prints as a dash: "0" or "0.0" parse to 0 and become "-", while
                // "97" is shown unchanged. Each reading must be a numeric string; null or text
                // makes parseDouble throw.
                if (Double.parseDouble(valueStr) == 0)
                    valueStr = "-";
                holder.spo2ValueLabel.setText(valueStr);
                valueStr = (String) dataMap.get("log_HeartRate");
                if (Double.parseDouble(valueStr) == 0)
                    valueStr = "-";
                holder.pulseValueLabel.setText(valueStr);
                // The unit chosen in the constructor picks both the value column and the heading
                // string, so the two always agree.
                if (temperatureUnit == Constants.TEMPERATURE_CELCIUS) {
                    valueStr = (String) dataMap.get("log_TempCelcius");
                    if (Double.parseDouble(valueStr) == 0)
                        valueStr = "-";
                    holder.temperatureValueLabel.setText(valueStr);
                    holder.temperatureHeadingLabel.setText(R.string.celc_unit_title);
                }
                else {
                    valueStr = (String) dataMap.get("log_TempFahren");
                    if (Double.parseDouble(valueStr) == 0)
                        valueStr = "-";
                    holder.temperatureValueLabel.setText(valueStr);
                    holder.temperatureHeadingLabel.setText(R.string.farh_unit_title);
                }
                // Both branches set the background because a recycled row may still carry the
                // selected drawable from another position.
                if (selectedIndex == getItemId(position))
                {
                    Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.log_list_item_background_selected, null);
                    holder.itemLinearLayout.setBackground(drawable);
                }
                else
                {
                    Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.log_list_item_background, null);
                    holder.itemLinearLayout.setBackground(drawable);
                }
                break;
            default:
        }
        return convertView;
    }
}
