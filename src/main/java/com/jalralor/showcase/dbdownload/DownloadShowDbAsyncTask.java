/*
 * Downloads a show's main database in the background when the local file is missing or a
 * re-download is asked for. It then makes that file the current show database, stores a sync
 * number and checks the public URL. Last, it resets the application key for the show. The caller's
 * AsyncPre runs in onPreExecute, and AsyncPost gets the ShowDbResponse in onPostExecute. The
 * response holds either the database path or an error message. When an existing file is reused,
 * only the key reset and setting the path happen.
 */
package com.jalralor.showcase.dbdownload;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.jalralor.showcase.NewSync;
import com.jalralor.showcase.constant.Defines;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.events.Event;
import com.jalralor.showcase.persistent.Database;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.utils.Download;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import okhttp3.Response;

import okio.BufferedSource;

public class DownloadShowDbAsyncTask extends AsyncTask<Void, Void, ShowDbResponse> {

    public interface AsyncPre {
        void processStart();
    }

    public interface AsyncPost {
        void processFinish(ShowDbResponse result);
    }

    private final Event event;

    /**
     * get() returns null once the caller's context has been garbage-collected.
     */
    private final WeakReference<Context> contextWeakReference;

    /**
     * When true, the database is fetched even if the show's database file already exists.
     */
    private final boolean reDownload;

    private final AsyncPre preDelegate;

    private final AsyncPost postDelegate;

    public DownloadShowDbAsyncTask(Context context, Event event, boolean reDownload, AsyncPre asyncPre, AsyncPost asyncPost) {
        this.event = event;
        this.reDownload = reDownload;
        this.contextWeakReference = new WeakReference<>(context);
        this.preDelegate = asyncPre;
        this.postDelegate = asyncPost;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before doInBackground; preDelegate is called without a null
        // check.
        preDelegate.processStart();
    }

    @Override
    protected ShowDbResponse doInBackground(Void... voids) {

        Log.i("DOTest1", "DownloadShowDbAsync doInBackground() start");

        ShowDbResponse response = new ShowDbResponse();
        Context context = contextWeakReference.get();
        try {

            String showDbPath = DbDownloadUtils.getThisShowDbPath(context, event.getShowKey());
            File showDb = new File(showDbPath);
            // A missing file becomes null, so one test below covers both the missing-file and
            // re-download cases.
            if (!showDb.exists()) showDbPath = null;

            if (showDbPath == null || reDownload)
            {

                File parentFolder = new File(DbDownloadUtils.getThisShowFolder(context, event.getShowKey()));

                // A built-in client key wins; otherwise the key saved in KeyKeeper is used.
                String clientKey = TextUtils.isEmpty(Defines.CLIENT_KEY_VALUE) ? KeyKeeper.getInstance(context).getClientKey() : Defines.CLIENT_KEY_VALUE;
                Response dbRequest = NewSync.getDbRequest(context, clientKey, event.getShowKey(), -1);
                // An IOException from getDbRequest is not caught here; the outer catch reports it
                // as a file download error.
                if (dbRequest == null || !dbRequest.isSuccessful() )
                {
                    response.setErrorMessage("Problem reaching server domain");
                    if (dbRequest != null && dbRequest.body() != null) dbRequest.body().close();
                    return response;
                }

                BufferedSource source = dbRequest.body().source();
                // An empty path leads to one retry on the same source, and a second empty path
                // produces the error response below.
                showDbPath = Download.downloadFile(source,parentFolder,"showDb.zip", "eshowMainDBiOS7.sqlite");
                if(TextUtils.isEmpty(showDbPath))
                {
                    showDbPath = Download.downloadFile(source,parentFolder,"showDb.zip", "eshowMainDBiOS7.sqlite");
                    if(TextUtils.isEmpty(showDbPath))
                    {
                        Log.i("DOTest1", "DownloadShowDbAsyncTask doInBackground() Error downloading database");
                    }
                }
                if(null != dbRequest.body()) dbRequest.body().close();

                if (TextUtils.isEmpty(showDbPath))
                {

                    response.setErrorMessage("There is a problem download show db ");

                    return response;
                }
                else
                {
                    // Replaces the returned file name with the main database name; for example,
                    // '/d/s/tmp.bin' becomes '/d/s/eshowMainDBiOS7.sqlite'.
                    String newDbPath = showDbPath.replace(showDbPath.substring(showDbPath.lastIndexOf("/")+1), "eshowMainDBiOS7.sqlite");

                    File zipDb = new File(showDbPath);
                    File fileDb = new File(newDbPath);
                    // If the rename fails, showDbPath keeps the returned path, and that file is
                    // set as the show database.
                    if(zipDb.renameTo(fileDb))
                    {
                        showDbPath = fileDb.getAbsolutePath();
                    }

                    //set new database
                    Database.getInstance(context.getApplicationContext()).setCurrentShowDatabase(showDbPath);
                    // The file is registered as the current show database and then reattached
                    // before the query below, which reads from SHOW_DB.
                    DatabaseHelper.getInstance(context.getApplicationContext()).reAttachShowDB();

                    //get and set sync number
                    String getCfgDetailData = "Select cast(cfg_detail.title as char(150)) title from SHOW_DB.cfg_detail Where cfg_detail.show_id = ? and cfg_detail.type = 308 and cfg_detail.active = 1 and cfg_detail.sub_type = 1 ";
                    Cursor cursor = null;
                    try {
                        cursor = DatabaseHelper.getInstance(context).db.rawQuery(getCfgDetailData, new String[]{KeyKeeper.getInstance(context).getShowKey()});
                        if (cursor.moveToFirst()) {
                            String title = cursor.getString(cursor.getColumnIndex("title"));
                            if (!TextUtils.isEmpty(title) && title.contains("|"))
                            {
                                List<String> items = Arrays.asList(title.split("\\|"));
                                int syncNumber = Integer.parseInt(items.get(1));
                                // Stores one less than the server value, so 'x|42' saves 41 where
                                // DOSwitchService saves 42; a malformed title is caught and only
                                // logged.
                                int targetNumber = syncNumber - 1;
                                SharedPreferences preferences = context.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE);
                                preferences.edit().putInt("db_sync_number", targetNumber).apply();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }finally {
                        if (cursor != null) cursor.close();
                    }

                    // An empty public URL fails the task even though the new database is already
                    // installed and attached.
                    String publicUrl = DbDownloadUtils.getPublicUrl(context, event.getShowKey());
                    if (TextUtils.isEmpty(publicUrl))
                    {
                        response.setErrorMessage("Problem reaching server domain");
                        return response;
                    }
                }
            }

            // Runs after a fresh download and also when an existing file is reused; a false result
            // is only logged, and the path is still returned.
            boolean success = DbDownloadUtils.resetApplicationKey(context, event.getShowKey(), KeyKeeper.getInstance(context).getUserKey());

            if (!success) {
                Log.e("potential Error", "reset application key, some bookmark may be lost");
            }

            response.setShowDbPath(showDbPath);

        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException from the request or the download ends up here, with no path set.
            response.setErrorMessage("There is an error from file download");
        }

        Log.i("DOTest1", "DownloadShowDbAsync doInBackground() start");

        return response;
    }

    @Override
    protected void onPostExecute(ShowDbResponse result) {
        // Runs on the main thread with the response from doInBackground; postDelegate is called
        // without a null check.
        postDelegate.processFinish(result);
    }
}
