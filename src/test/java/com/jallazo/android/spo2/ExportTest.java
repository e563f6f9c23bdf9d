/*
 * Robolectric tests for the report export. The first drives the dashboard's export dialog through
 * to ReportPreviewActivity and reads the written report.html. Another checks the date range that
 * DashboardActivity.exportRange gives for each option. A third calls
 * PDFGenerationLib.exportDataToPDF directly to check empty values and the temperature unit, and
 * the last checks the share intent. Readings are inserted straight into spo2_logs for member 1,
 * using the app's stored date format.
 */
package com.jallazo.android.spo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.jallazo.android.spo2.common.CommonLib;
import com.jallazo.android.spo2.common.PDFGenerationLib;
import com.jallazo.android.spo2.common.SharedInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    /**
     * Formats and parses with the same pattern the app uses for stored dates, so inserted dates
     * and expected ranges match it.
     */
    private static final SimpleDateFormat STORED = new SimpleDateFormat(Constants.DATABASE_DATE_AND_TIME_FORMAT, Locale.getDefault());

    @Test
    public void exportedReportListsTheMembersReadingsInRangeNewestFirstAndOpensInPreview() throws Exception {
        Date now = new Date();
        // The two recent readings, one and two minutes old, fall in the current year. The 2001
        // reading lies outside it, so "85%" must not appear. The symptoms joined by the separator
        // are expected as "A, B".
        insertReading(STORED.format(new Date(now.getTime() - 60_000)), "97", "A" + Constants.SYMPTOM_SEPERATOR + "B");
        insertReading(STORED.format(new Date(now.getTime() - 120_000)), "91", "");
        insertReading("2001-01-01 10:00:00", "85", "");
        // Export is a premium item; without an active subscription, menu item 2 opens the
        // subscription screen instead.
        CommonLib.shouldActivateSubscription(RuntimeEnvironment.getApplication(), true);
        DashboardActivity dashboard = AppFlow.dashboard().get();

        // Menu item 2 opens the export options dialog. Choosing the current year writes the report
        // and starts the preview.
        AppFlow.menu(dashboard, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.export_option_current_year).performClick();
        ReportPreviewActivity preview = AppFlow.next(dashboard, ReportPreviewActivity.class);

        File report = new File(preview.getFilesDir(), "report.html");
        String html = new String(Files.readAllBytes(report.toPath()), "UTF-8");
        assertTrue(html.contains("Member: Me"));
        // Newest first: the 97 reading, one minute old, must come before the 91 reading, two
        // minutes old.
        assertTrue(html.indexOf("97%") < html.indexOf("91%"));
        assertTrue(html.contains("A, B"));
        assertFalse(html.contains("85%"));
        // The stylesheet must be embedded in the file.
        assertTrue(html.contains("table {"));
        WebView webView = preview.findViewById(R.id.report_preview_web_view);
        // The preview loads the file URL of the same report file.
        assertEquals(Uri.fromFile(report).toString(), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void rangesRunFromTheFirstToTheLastSecondOfTheirPeriod() throws Exception {
        // 2026-12-16 is a Wednesday, so the weeks run Monday to Sunday: the 14th to the 20th, and
        // the 7th to the 13th before it. Every range ends at 23:59:59 of its last day.
        Date today = STORED.parse("2026-12-16 10:30:00");
        String[] expected = {
                "2026-12-14 00:00:00 - 2026-12-20 23:59:59",
                "2026-12-07 00:00:00 - 2026-12-13 23:59:59",
                "2026-12-01 00:00:00 - 2026-12-31 23:59:59",
                "2026-11-01 00:00:00 - 2026-11-30 23:59:59",
                "2026-01-01 00:00:00 - 2026-12-31 23:59:59",
                "2025-01-01 00:00:00 - 2025-12-31 23:59:59"};
        int[] options = {Constants.EXPORT_CURRENT_WEEK, Constants.EXPORT_PREVIOUS_WEEK, Constants.EXPORT_CURRENT_MONTH,
                Constants.EXPORT_PREVIOUS_MONTH, Constants.EXPORT_CURRENT_YEAR, Constants.EXPORT_PREVIOUS_YEAR};
        for (int i = 0; i < options.length; i++) {
            Date[] range = DashboardActivity.exportRange(options[i], today);
            assertEquals(expected[i], STORED.format(range[0]) + " - " + STORED.format(range[1]));
        }
    }

    @Test
    public void reportShowsDashForEmptyValuesAndTheChosenUnit() throws Exception {
        // Starting the app first creates the database and loads the settings that the report
        // reads.
        AppFlow.start();
        // An SpO2 value of "0.0" must print as "-", while heart rate 72 and 37.0 °C print as
        // stored.
        insertReading("2026-12-16 10:30:00", "0.0", "");
        Date from = STORED.parse("2026-12-16 00:00:00");
        Date to = STORED.parse("2026-12-16 23:59:59");
        String html = PDFGenerationLib.exportDataToPDF("1", from, to, RuntimeEnvironment.getApplication());
        assertTrue(html.contains("<td>-</td><td>72</td><td>37.0\u00B0C</td>"));

        // Only the cached setting changes. The report follows it and prints the stored Fahrenheit
        // column, "98.60".
        SharedInfo.getInstance().settingsDictionary.put("set_TempUnit", String.valueOf(Constants.TEMPERATURE_FAHRENHEIT));
        html = PDFGenerationLib.exportDataToPDF("1", from, to, RuntimeEnvironment.getApplication());
        assertTrue(html.contains("<td>98.60\u00B0F</td>"));
    }

    @Test
    public void shareHandsTheReportOnAsAReadableContentUri() throws Exception {
        // Writes a placeholder report so the preview can start without going through the
        // dashboard.
        File report = new File(RuntimeEnvironment.getApplication().getFilesDir(), "report.html");
        try (FileWriter writer = new FileWriter(report)) {
            writer.write("<html></html>");
        }
        ReportPreviewActivity preview = Robolectric.buildActivity(ReportPreviewActivity.class).setup().get();
        AppFlow.menu(preview, R.id.menu_share_button);
        // The started activity is the chooser, and the actual send intent sits in its
        // EXTRA_INTENT.
        Intent send = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The files-dir report maps to files/report.html under the provider authority, with read
        // permission granted to the receiver.
        assertEquals("content://com.jallazo.android.spo2.fileprovider/files/report.html",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /**
     * Always user 1, with fixed heart rate and temperatures; only the date, SpO2 and symptoms
     * vary.
     */
    private static void insertReading(String date, String spo2, String symptoms) {
        AppFlow.db().execSQL(
                "INSERT INTO spo2_logs (log_UserID, log_Date, log_SPO2, log_HeartRate, log_TempCelcius, log_TempFahren, log_Symptoms) VALUES (1, ?, ?, '72', '37.0', '98.60', ?)",
                new Object[]{date, spo2, symptoms});
    }
}
