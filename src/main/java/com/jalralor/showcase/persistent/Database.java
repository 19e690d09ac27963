/*
 * Keeps the path of the show database in use as a GLOBAL preference, behind one instance per
 * application context. DatabaseHelper reads it whenever it re-attaches SHOW_DB.
 */
package com.jalralor.showcase.persistent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the path of the current show database in GLOBAL.
 */
public class Database {

    private static Database instance;

    private final Context context;

    private final SharedPreferences preferences;

    private Database(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE);
    }

    public static synchronized Database getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new Database(context.getApplicationContext());
        }
        return instance;
    }

    public String getCurrentShowDatabase() {
        return preferences.getString("current_show_database", "");
    }

    public void setCurrentShowDatabase(String path) {
        // Only the preference changes; SHOW_DB keeps pointing at the old file until
        // DatabaseHelper.reAttachShowDB() runs.
        preferences.edit().putString("current_show_database", path).apply();
    }
}
