/*
 * Runs ShowDbSync.downloadSyncFile() on AsyncTask's background executor and publishes, through a
 * flag shared by all instances, whether a sync is in progress. IOExceptions are printed and end
 * the run quietly.
 */
package com.jalralor.showcase.dbdownload;

import android.content.Context;
import android.os.AsyncTask;

import com.jalralor.showcase.dbdownload.Sync.ShowDbSync;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fetches the newer sync files in the background.
 */
public class MultiSync2AsyncTask extends AsyncTask<Void, Void, Void> {

    /**
     * Static, so isSyncRunning() answers for any instance; a task that is queued but not yet
     * started still reads false.
     */
    private static final AtomicBoolean syncRunning = new AtomicBoolean(false);

    public static boolean isSyncRunning() {
        return syncRunning.get();
    }

    private final WeakReference<Context> contextWeakReference;

    public MultiSync2AsyncTask(Context context) {
        // Only a weak reference is kept, so the pending task does not hold the Activity alive.
        this.contextWeakReference = new WeakReference<>(context);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        syncRunning.set(true);
        try {
            new ShowDbSync(contextWeakReference.get()).downloadSyncFile();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Cleared in finally, so the flag drops even when the sync throws.
            syncRunning.set(false);
        }
        return null;
    }
}
