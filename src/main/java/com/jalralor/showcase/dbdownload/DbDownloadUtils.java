/*
 * Small helpers for where a show's files live and for reading or keeping per-show values. The
 * database path is derived from the show key, the public URL is read from the attached SHOW_DB,
 * and the application key goes into GLOBAL.
 */
package com.jalralor.showcase.dbdownload;

import android.content.Context;
import android.database.Cursor;

import com.jalralor.showcase.db.DatabaseHelper;

import java.io.File;

public class DbDownloadUtils {

    public static String getThisShowFolder(Context context, String showKey) {
        File folder = new File(context.getFilesDir(), showKey);
        // mkdirs() changes nothing when the folder already exists, so every path lookup also makes
        // sure the folder is there; its result is not checked.
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    public static String getThisShowDbPath(Context context, String showKey) {
        // For show key S1 this is filesDir/S1/eshowMainDBiOS7.sqlite, the path the tests expect a
        // successful launch to show.
        return new File(getThisShowFolder(context, showKey), "eshowMainDBiOS7.sqlite").getAbsolutePath();
    }

    /**
     * The show's public URL from SHOW_DB.show, or "" when there is none.
     */
    public static String getPublicUrl(Context context, String showKey) {
        // Needs SHOW_DB attached by DatabaseHelper; only the first matching row is read.
        Cursor cursor = DatabaseHelper.getInstance(context).db.rawQuery("Select public_url from SHOW_DB.show Where show_id = ?", new String[]{showKey});
        try {
            return cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }

    /**
     * Keeps userKey as the show's application key; returns whether it was written.
     */
    public static boolean resetApplicationKey(Context context, String showKey, String userKey) {
        // commit() writes synchronously and returns its result; for show S1 the preference key is
        // application_key_S1.
        return context.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE).edit().putString("application_key_" + showKey, userKey).commit();
    }
}
