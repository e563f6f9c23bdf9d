/*
 * Stand-in for the Tray preferences library, which no registry serves. The app only reads its
 * legacy values once, in CommonLib.migrateAllPrefToDefault. This one keeps them as strings in a
 * private SharedPreferences file of its own, "tray_app_preferences".
 */
package net.grandcentrix.tray;

import android.content.Context;

import net.grandcentrix.tray.core.TrayItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class AppPreferences {

    public static final String STORE_NAME = "tray_app_preferences";

    private final Context context;

    public AppPreferences(Context context) {
        this.context = context.getApplicationContext();
    }

    public Collection<TrayItem> getAll() {
        Map<String, ?> stored = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE).getAll();
        Collection<TrayItem> items = new ArrayList<>();
        for (Map.Entry<String, ?> entry : stored.entrySet()) {
            items.add(new TrayItem(entry.getKey(), String.valueOf(entry.getValue())));
        }
        return items;
    }
}
