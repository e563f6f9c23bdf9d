/*
 * Robolectric tests of two CommonLib helpers. One exports the database as JSON, with each
 * single-row table stored as one object under its table name. The other compares Bundles whose
 * values may be null.
 */
package com.jallazo.android.spo2.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.jallazo.android.spo2.AppFlow;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonLibTest {

    @Test
    public void databaseToJsonHoldsTheRowOfEachOneRowTable() throws Exception {
        // Starting the app creates the database with the primary member "Me" and the Celsius
        // setting "1".
        AppFlow.start();
        JSONObject database = CommonLib.databaseToJSON(RuntimeEnvironment.getApplication());
        assertEquals("Me", database.getJSONObject("spo2_users").getString("user_Name"));
        assertEquals("1", database.getJSONObject("spo2_settings").getString("set_TempUnit"));
        // The android_metadata table is left out of the export.
        assertFalse(database.has("android_metadata"));
    }

    @Test
    public void bundlesWithANullValueCompareByKeyAndValue() {
        Bundle one = new Bundle();
        one.putString("a", null);
        Bundle same = new Bundle();
        same.putString("a", null);
        assertTrue(CommonLib.equalsBundles(one, same));
        // A key holding null differs from a missing key, and null differs from a string value.
        assertFalse(CommonLib.equalsBundles(one, new Bundle()));
        same.putString("a", "x");
        assertFalse(CommonLib.equalsBundles(one, same));
    }
}
