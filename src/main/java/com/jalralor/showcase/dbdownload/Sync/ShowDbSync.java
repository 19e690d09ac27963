/*
 * Brings the show database up to date by asking for sync files numbered one past the stored
 * db_sync_number until the service answers with a failure status. Each file's statements run on
 * DatabaseHelper's connection, and the stored number advances only after a whole file has run.
 */
package com.jalralor.showcase.dbdownload.Sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalralor.showcase.NewSync;
import com.jalralor.showcase.constant.Defines;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;

import java.io.IOException;

import okhttp3.Response;

/**
 * Fetches the sync files after db_sync_number, one by one, and runs each line of them as SQL.
 */
public class ShowDbSync {

    private final Context context;

    public ShowDbSync(Context context) {
        this.context = context;
    }

    public void downloadSyncFile() throws IOException {
        KeyKeeper keyKeeper = KeyKeeper.getInstance(context);
        // A non-empty client key from the build wins over the key stored from the intent.
        String clientKey = TextUtils.isEmpty(Defines.CLIENT_KEY_VALUE) ? keyKeeper.getClientKey() : Defines.CLIENT_KEY_VALUE;
        SharedPreferences preferences = context.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE);
        while (true) {
            // Read fresh each round: a stored 41 asks for 42; once 42 has run it is stored and 43
            // is asked for, and a 404 there ends the loop.
            int syncNumber = preferences.getInt("db_sync_number", 0) + 1;
            try (Response response = NewSync.getDbRequest(context, clientKey, keyKeeper.getShowKey(), syncNumber)) {
                if (!response.isSuccessful()) return;
                for (String line : response.body().string().split("\n")) {
                    // One statement per line, with blank lines skipped; a failing statement throws
                    // before the number is stored, so that file is fetched again next time.
                    if (!line.trim().isEmpty()) DatabaseHelper.getInstance(context).db.execSQL(line);
                }
            }
            // apply() updates the in-memory value at once, so the next round's getInt already sees
            // it.
            preferences.edit().putInt("db_sync_number", syncNumber).apply();
        }
    }
}
