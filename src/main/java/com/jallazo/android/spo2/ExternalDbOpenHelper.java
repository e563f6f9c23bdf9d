package com.jallazo.android.spo2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jallazo.android.spo2.common.AppLib;

import java.io.IOException;

/**
 * One shared helper whose database field is the open, writable app database. On first open the
 * tables named in DatabaseFields, with their defaults and first rows, come from the schema.sql
 * asset, one statement per line.
 */
public class ExternalDbOpenHelper extends SQLiteOpenHelper {

    private static ExternalDbOpenHelper sharedInstance;
    private final Context context;
    public SQLiteDatabase database;

    private ExternalDbOpenHelper(Context context, String databaseName) {
        super(context, databaseName, null, 1);
        this.context = context;
        database = getWritableDatabase();
    }

    /**
     * The instance belongs to the running application; a new one (as each Robolectric test
     * starts) opens its own database.
     */
    public static synchronized ExternalDbOpenHelper getInstance(Context context, String databaseName) {
        if (sharedInstance == null || sharedInstance.context != context.getApplicationContext()) {
            if (sharedInstance != null) {
                sharedInstance.close();
            }
            sharedInstance = new ExternalDbOpenHelper(context.getApplicationContext(), databaseName);
        }
        return sharedInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String schema;
        try {
            schema = AppLib.readFromAssets(context, "schema.sql");
        } catch (IOException e) {
            throw new IllegalStateException("schema.sql asset missing", e);
        }
        // readFromAssets joins the lines with no separator, so each statement ends with ";".
        for (String statement : schema.split(";")) {
            if (statement.trim().length() > 0) {
                db.execSQL(statement);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
