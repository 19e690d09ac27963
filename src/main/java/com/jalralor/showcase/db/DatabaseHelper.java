/*
 * Holds one SQLiteDatabase on showcase.db per application context and attaches the show database
 * named by Database.getCurrentShowDatabase() under the alias SHOW_DB. Every query and sync line
 * then reaches show tables as SHOW_DB.table through the public db field.
 */
package com.jalralor.showcase.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.jalralor.showcase.persistent.Database;

import java.io.File;

/**
 * The app's own database, with the current show database attached to it as SHOW_DB.
 */
public class DatabaseHelper {

    private static DatabaseHelper instance;

    private final Context context;

    public SQLiteDatabase db;

    private DatabaseHelper(Context context) {
        this.context = context;
        db = context.openOrCreateDatabase("showcase.db", Context.MODE_PRIVATE, null);
        reAttachShowDB();
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        // A different application context, such as a new application in another test, replaces the
        // instance and opens the database again.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void reAttachShowDB() {
        for (Pair<String, String> attached : db.getAttachedDbs()) {
            // SQLite refuses a second attach under an alias already in use, so the old SHOW_DB is
            // detached first.
            if ("SHOW_DB".equals(attached.first)) db.execSQL("DETACH DATABASE SHOW_DB");
        }
        String path = Database.getInstance(context).getCurrentShowDatabase();
        // When the file is absent SHOW_DB stays detached, and SHOW_DB queries fail until a later
        // re-attach.
        if (new File(path).exists()) {
            db.execSQL("ATTACH DATABASE ? AS SHOW_DB", new Object[]{path});
        }
    }
}
