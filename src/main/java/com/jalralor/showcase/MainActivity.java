/*
 * Starts the app: keys passed as intent extras are stored through KeyKeeper, then a show database
 * download runs and, only when it reports no error, a MultiSync2AsyncTask applies the later sync
 * files. A single TextView is the whole screen. It shows progress, then the installed path or the
 * error text, and the tests read that text back as the result of a launch.
 */
package com.jalralor.showcase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.jalralor.showcase.dbdownload.DownloadShowDbAsyncTask;
import com.jalralor.showcase.dbdownload.MultiSync2AsyncTask;
import com.jalralor.showcase.events.Event;
import com.jalralor.showcase.persistent.KeyKeeper;

/**
 * The launcher: takes the keys it is given, installs the show's database when it is missing and
 * then fetches the newer sync files.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        setContentView(textView);

        KeyKeeper keyKeeper = KeyKeeper.getInstance(this);
        Intent intent = getIntent();
        // Each key is written only when its extra is present, so a launch without it keeps the
        // value stored earlier; apply() updates the in-memory preferences at once, so getShowKey()
        // below already sees the new show key.
        if (intent.hasExtra("SHOW_KEY")) keyKeeper.setShowKey(intent.getStringExtra("SHOW_KEY"));
        if (intent.hasExtra("CLIENT_KEY")) keyKeeper.setClientKey(intent.getStringExtra("CLIENT_KEY"));
        if (intent.hasExtra("USER_KEY")) keyKeeper.setUserKey(intent.getStringExtra("USER_KEY"));

        new DownloadShowDbAsyncTask(this, new Event(keyKeeper.getShowKey()), false,
                () -> textView.setText("Downloading show database"),
                result -> {
                    // TextUtils.isEmpty treats both null and "" as success; on an error the sync
                    // is never started, which is why a failed launch makes just one request.
                    if (TextUtils.isEmpty(result.getErrorMessage())) {
                        textView.setText(result.getShowDbPath());
                        new MultiSync2AsyncTask(this).execute();
                    } else {
                        textView.setText(result.getErrorMessage());
                    }
                }).execute();
    }
}
