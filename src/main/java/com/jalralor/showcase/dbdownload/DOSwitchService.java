/*
 * Runs as a background IntentService that downloads a show database for a client and show key,
 * swaps it in for an existing show database file, records the server sync number, fetches sync
 * files and reattaches the show database. A static AtomicBoolean is shared across intents: an
 * intent does nothing when it is set or when MultiSync2AsyncTask reports a sync in progress. On
 * the worker thread the steps run in a fixed order: request, download into the show folder,
 * replace, read the sync number from SHOW_DB.cfg_detail, download sync files, reattach, then store
 * the installed version code.
 */
package com.jalralor.showcase.dbdownload;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.jalralor.showcase.BuildConfig;
import com.jalralor.showcase.NewSync;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.dbdownload.Sync.ShowDbSync;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.utils.Download;
import com.jalralor.showcase.utils.VersionUtilsKt;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Response;

import okio.BufferedSource;

/**
 * DOSwitchService
 * handle all the download and replace database task on background
 * update Database on target show
 *
 */
public class DOSwitchService extends IntentService {

    public static final String SHOW_KEY = "SHOW_KEY";
    public static final String CLIENT_KEY = "CLIENT_KEY";

    /**
     * Process-wide flag, set while onHandleIntent does its work; other code reads it through
     * isServiceRunning.
     */
    private static final AtomicBoolean serviceRunning = new AtomicBoolean(false);

    public static boolean isServiceRunning() {
        return serviceRunning.get();
    }

    public DOSwitchService() {
        super("DOSwitchService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Intents that arrive while this service or a multi-sync is busy are dropped, not queued
        // to run later.
        if (!isServiceRunning() && !MultiSync2AsyncTask.isSyncRunning())
        {
            serviceRunning.set(true);

            // The flag is cleared in finally, so an early return does not drop every later intent.
            try {
                Log.i("DOTest1", "DOSwitchService onHandleIntent() start");

                //download and update database
                String clientKey = intent.getStringExtra(CLIENT_KEY);
                // The show folder path is derived from showKey before any network call is made.
                String showKey = intent.getStringExtra(SHOW_KEY);
                File parentFolder = new File(DbDownloadUtils.getThisShowFolder(this, showKey));
                Cursor cursor = null;
                Response response = null;
                try {
                    Log.i("DOTest1", "DOSwitchService onHandleIntent() before getDbRequest");
                    // If an IOException is thrown, response stays null and the null check below
                    // returns without changing anything.
                    response =  NewSync.getDbRequest(this, clientKey, showKey, -1);
                    Log.i("DOTest1", "DOSwitchService onHandleIntent() after getDbRequest");
                } catch (IOException e) {
                    Log.i("DOTest1", "DOSwitchService onHandleIntent() getDbRequest qxception");
                    e.printStackTrace();
                }
                // A failed response has its body closed before returning; a null response or a
                // null body returns with no further work.
                if (response != null && !response.isSuccessful()) {
                    if (response.body() != null) response.body().close();
                    return;
                }
                if(null == response || null == response.body()){
                    return;
                }
                BufferedSource source = response.body().source();
                // An empty returned path means the download failed, so one more attempt is made
                // with the same source before going on.
                String dbPath = Download.downloadFile(source,parentFolder,"doSwitchDb.zip", "doSwitchDb.sqlite");
                if(TextUtils.isEmpty(dbPath))
                {
                    dbPath = Download.downloadFile(source,parentFolder,"doSwitchDb.zip", "doSwitchDb.sqlite");
                    if(TextUtils.isEmpty(dbPath))
                    {
                        Log.i("DOTest1", "DOSwitchService onHandleIntent() Error downloading database");
                    }
                }
                if(null != response.body()) response.body().close();
                String targetDbPath = DbDownloadUtils.getThisShowDbPath(this, showKey);
                File targetDb = new File(targetDbPath);
                // The new file replaces the target only when an old target existed and was deleted.
                // reAttachShowDB is then called so the show database is attached again. A failed
                // download leaves the old target in place.
                if (targetDb.exists())
                {
                    if (TextUtils.isEmpty(dbPath)) return;
                    boolean delete = targetDb.delete();
                    File newDB = new File(dbPath);
                    // If the delete fails or the new file is missing, the downloaded file stays in
                    // the show folder under its own name and no reattach happens here.
                    if (delete && newDB.exists())
                    {
                        newDB.renameTo(targetDb);
                        DatabaseHelper.getInstance(this).reAttachShowDB();
                    }
                }

                //get and set sync number
                String getCfgDetailData = "Select cast(cfg_detail.title as char(150)) title from SHOW_DB.cfg_detail Where cfg_detail.show_id = ? and cfg_detail.type = 308 and cfg_detail.active = 1 and cfg_detail.sub_type = 1 ";

                try {
                    // The query binds the show key from KeyKeeper, not the showKey extra, and
                    // reads the title of the active type 308, sub_type 1 row.
                    cursor = DatabaseHelper.getInstance(this).db.rawQuery(getCfgDetailData, new String[]{KeyKeeper.getInstance(this).getShowKey()});
                    if (cursor.moveToFirst()) {
                        String title = cursor.getString(cursor.getColumnIndex("title"));
                        if (!TextUtils.isEmpty(title) && title.contains("|"))
                        {
                            // The split is on a literal pipe, so 'a|42|b' gives [a, 42, b] and 42
                            // is parsed. 'a|' gives [a], so get(1) throws, and a non-number throws
                            // NumberFormatException; both are caught below and the later steps
                            // still run.
                            List<String> items = Arrays.asList(title.split("\\|"));
                            int syncNumber = Integer.parseInt(items.get(1));
                            SharedPreferences preferences = getSharedPreferences("GLOBAL", MODE_PRIVATE);
                            // The value is stored unchanged, while DownloadShowDbAsyncTask stores
                            // it minus one.
                            preferences.edit().putInt("db_sync_number", syncNumber).apply();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    if (cursor != null) cursor.close();
                }


                //get sync files
                try {
                    // Runs after the sync number is saved; an IOException is only logged, and the
                    // service carries on.
                    new ShowDbSync(this).downloadSyncFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Reattaches again after the sync files, whether or not the replacement above
                // already did.
                DatabaseHelper.getInstance(this).reAttachShowDB();

                // Reached even when no file was replaced, as long as a response body arrived and
                // the empty-path return did not fire.
                VersionUtilsKt.setInstalledVersion(this, BuildConfig.VERSION_CODE);

                Log.i("DOTest1", "DOSwitchService onHandleIntent() finish");
            } finally {
                serviceRunning.set(false);
            }
        }
    }

}
