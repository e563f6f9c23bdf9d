/*
 * Builds a report as an HTML string for one user's spo2_logs rows in a date range. It fills
 * placeholder comments in the index.html asset and inlines style.css. The row template between the
 * block start and end tags is copied once per log row with its placeholders filled, and the joined
 * copies replace that template in the page. Readings of zero appear as "-", and the temperature
 * column follows the unit cached in SharedInfo's settings. The two helpers cut out or replace the
 * text between two tags.
 */
package com.jallazo.android.spo2.common;

import android.content.Context;
import android.database.Cursor;

import com.jallazo.android.spo2.Constants;
import com.jallazo.android.spo2.ExternalDbOpenHelper;

import java.io.IOException;
import java.util.Date;

public class PDFGenerationLib
{
    /**
     * Placeholder comments in index.html. The report-range, export-date and member-name tags are
     * filled once per page, and the list tags once per row.
     */
    public static String reportDateValueTag = "<!--<ROW_REPORT_RANGE_VALUE>-->";
    public static String exportDateValueTag = "<!--<ROW_EXPORT_DATE_VALUE>-->";
    public static String memberNameValueTag = "<!--<ROW_MEMBER_NAME_VALUE>-->";
    public static String listNumberValueTag = "<!--<ROW_LIST_NUMBER_VALUE>-->";
    public static String listDateValueTag = "<!--<ROW_LIST_DATE_VALUE>-->";
    public static String listTimeValueTag = "<!--<ROW_LIST_TIME_VALUE>-->";
    public static String listSPO2ValueTag = "<!--<ROW_LIST_SPO2_VALUE>-->";
    public static String listPulseValueTag = "<!--<ROW_LIST_PULSE_VALUE>-->";
    public static String listTemperatureValueTag = "<!--<ROW_LIST_TEMPERATURE_VALUE>-->";
    public static String listSymptomsValueTag = "<!--<ROW_LIST_SYMPTOM_VALUE>-->";

    /**
     * Markers around the row template. Only the trimmed text between them is replaced, so the
     * markers themselves stay in the returned HTML.
     */
    public static String dataTemplateBlockStartTag = "<BLOCK_DATA_TEMPLATE_START>";
    public static String dataTemplateBlockEndTag = "<BLOCK_DATA_TEMPLATE_END>";


    public static String exportDataToPDF(String userID, Date fromDate, Date toDate, Context context)
    {
        //read template to variable
        String htmlTemplate = "";
        // If reading the asset throws IOException, the exception is ignored and the template stays
        // an empty string.
        try
        {
            //read template html
            htmlTemplate = AppLib.readFromAssets(context,"index.html");
        }
        catch (IOException e)
        {

        }

        // The CSS goes in later by replacing an empty <style></style> element in the template;
        // without that element the CSS is not added.
        String cssTemplate = "";
        try
        {
            //read template css
            cssTemplate = AppLib.readFromAssets(context,"style.css");
        }
        catch (IOException e)
        {

        }

        //html file builder
        String finalHTML = htmlTemplate;
        // Collects the filled row blocks in query order, newest log_Date first.
        StringBuilder htmlBuilder = new StringBuilder();

        // Bounds are formatted with the database date-and-time formatter so they compare against
        // the log_Date text, and both ends of the range are inclusive.
        String[] whereArgs = new String[] {userID,SharedInfo.getInstance().databaseDateAndTimeFormatter.format(fromDate),SharedInfo.getInstance().databaseDateAndTimeFormatter.format(toDate)};

        //data holders
        String exportDateDisplay = SharedInfo.getInstance().displayDateFormatter.format(new Date());
        String fromDateDisplay = SharedInfo.getInstance().displayDateFormatter.format(fromDate);
        String toDateDisplay = SharedInfo.getInstance().displayDateFormatter.format(toDate);
        String dateDisplayStr = fromDateDisplay.concat(" - ").concat(toDateDisplay);

        ExternalDbOpenHelper rdb = ExternalDbOpenHelper.getInstance(context,Constants.DATABASE_NAME);

        String querySql = "SELECT * FROM spo2_logs WHERE log_UserID=? AND log_Date>=? AND log_Date<=? ORDER BY log_Date DESC";
        Cursor c = rdb.database.rawQuery(querySql,whereArgs);
        // With no cursor, finalHTML stays the unfilled template without the CSS.
        if(c!=null)
        {
            int tempUnit = Constants.TEMPERATURE_CELCIUS;
            // Filled by SharedInfo.updateSettings; when that has not run, the key is absent and
            // Celsius is used. The stored value must be an integer string.
            String tempPrefStr = SharedInfo.getInstance().settingsDictionary.get("set_TempUnit");
            if(tempPrefStr != null)
            {
                tempUnit = Integer.parseInt(tempPrefStr);
            }

            htmlTemplate = htmlTemplate.replace(reportDateValueTag,dateDisplayStr);
            htmlTemplate = htmlTemplate.replace(exportDateValueTag,exportDateDisplay);

            //fetch name of this user
            String userQuery = "SELECT user_Name FROM spo2_users WHERE user_ID=?";
            Cursor userCursor = rdb.database.rawQuery(userQuery, new String[]{userID});
            // Each row replaces the member-name tag. After the first replacement the tag is gone,
            // so later rows change nothing, and with no matching user the tag stays in the page.
            if (userCursor != null) {
                try {
                    while (userCursor.moveToNext()) {
                        String nameStr = userCursor.getString(userCursor.getColumnIndex("user_Name"));
                        htmlTemplate = htmlTemplate.replace(memberNameValueTag,nameStr);
                    }
                }
                finally {
                    userCursor.close();
                }
            }

            try
            {
                // Example: for "<BLOCK_DATA_TEMPLATE_START> <tr>...</tr>
                // <BLOCK_DATA_TEMPLATE_END>" the block is "<tr>...</tr>".
                String dataBlock = fetchContentBetweenTags(dataTemplateBlockStartTag,dataTemplateBlockEndTag,htmlTemplate);
                int counter = 1;

                while(c.moveToNext())
                {
                    //fetch spo 2
                    String spo2 = CommonLib.fetchFilteredString(c.getString(c.getColumnIndex("log_SPO2")));
                    // A value that does not parse as a number is thrown out of this method, while
                    // the finally block still closes the cursor. For example, "97" becomes "97%"
                    // and "0" becomes "-".
                    double spo2Val = Double.parseDouble(spo2);
                    if(spo2Val == 0){spo2 = "-";}
                    else{spo2=spo2+"%";}

                    //fetch pulse
                    String pulseStr = CommonLib.fetchFilteredString(c.getString(c.getColumnIndex("log_HeartRate")));
                    double pulseVal = Double.parseDouble(pulseStr);
                    if(pulseVal == 0){pulseStr = "-";}

                    //fetch temperature
                    String tempStr = "";
                    if(tempUnit == Constants.TEMPERATURE_CELCIUS){
                        tempStr = CommonLib.fetchFilteredString(c.getString(c.getColumnIndex("log_TempCelcius")));
                    }
                    else{
                        tempStr = CommonLib.fetchFilteredString(c.getString(c.getColumnIndex("log_TempFahren")));
                    }

                    // Uses the Celsius or Fahrenheit column that matches tempUnit. For example,
                    // "37.2" becomes "37.2°C", and 0 becomes "-".
                    double tempVal = Double.parseDouble(tempStr);
                    if(tempVal == 0){tempStr = "-";}
                    else{
                        String suffix = tempUnit == Constants.TEMPERATURE_CELCIUS?"\u00B0C":"\u00B0F";
                        tempStr = tempStr.concat(suffix);
                    }

                    String logDateAndTime = CommonLib.fetchFilteredString(c.getString(c.getColumnIndex("log_Date")));

                    try
                    {
                        // A row whose log_Date fails to parse is dropped without advancing
                        // counter, so the row numbers stay consecutive.
                        Date logDateAndTimeDate = SharedInfo.getInstance().databaseDateAndTimeFormatter.parse(logDateAndTime);
                        String logTimeDisplay = SharedInfo.getInstance().timeFormatter12Hour.format(logDateAndTimeDate);
                        String logDateDisplay = SharedInfo.getInstance().displayDateFormatter.format(logDateAndTimeDate);

                        //fetch symptoms
                        String symptoms = CommonLib.fetchFilteredString(c.getString(c.getColumnIndex("log_Symptoms")));
                        // Stored symptoms are joined by the separator constant and are shown as a
                        // comma-separated list.
                        symptoms = symptoms.replace(Constants.SYMPTOM_SEPERATOR,", ");

                        // Each row starts from a fresh copy of dataBlock. After the loop the
                        // joined rows replace the single dataBlock in the page, and an empty
                        // result removes it.
                        String rowBlock = dataBlock.replace(listNumberValueTag,String.valueOf(counter));
                        rowBlock = rowBlock.replace(listDateValueTag,logDateDisplay);
                        rowBlock = rowBlock.replace(listTimeValueTag,logTimeDisplay);
                        rowBlock = rowBlock.replace(listSPO2ValueTag,spo2);
                        rowBlock = rowBlock.replace(listPulseValueTag,pulseStr);
                        rowBlock = rowBlock.replace(listTemperatureValueTag,tempStr);
                        rowBlock = rowBlock.replace(listSymptomsValueTag,symptoms);

                        //append information to html
                        htmlBuilder.append(rowBlock);
                        counter++;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                //finalize the html file here
                String parsedData = htmlBuilder.toString();

                //replace block with filled data
                finalHTML = htmlTemplate.replace(dataBlock,parsedData);

                //finally write css to finalhtml
                finalHTML = finalHTML.replace("<style></style>","<style>".concat(cssTemplate).concat("</style>"));
            }
            finally
            {
                c.close();
            }
        }

        //return final html
        return finalHTML;
    }

    /**
     * Returns the trimmed text after the first t1 and before the next t2. For example, t1 "<A>"
     * and t2 "<B>" on "x<A> row <B>" give "row". If no t2 follows t1, indexOf gives -1 and
     * substring throws StringIndexOutOfBoundsException.
     */
    public static String fetchContentBetweenTags(String t1, String t2, String fullStr)
    {
        String result = "";
        int t1Pos = fullStr.indexOf(t1);
        String truncatedStr = fullStr.substring(t1Pos + t1.length());
        int t2Pos = truncatedStr.indexOf(t2);
        result = truncatedStr.substring(0,t2Pos);

        return result.trim();
    }

    /**
     * Uses a regex to replace every t1...t2 span, tags included, with replacementStr. The tags go
     * into the pattern unescaped, and ".*?" stops at the nearest t2 without matching across line
     * breaks.
     */
    public static String replaceContentBetweenTags(String t1, String t2, String fullStr, String replacementStr)
    {
        // Escaping $ keeps it literal, because replaceAll treats $ as a group reference.
        replacementStr = replacementStr.replace("$","\\$");
        return fullStr.replaceAll(t1+".*?"+t2,replacementStr);
    }
}
