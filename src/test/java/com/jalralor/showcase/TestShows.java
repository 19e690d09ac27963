/*
 * Test support shared by the launcher and the service tests: a MockWebServer wired into the app's
 * web_services setting, show databases built locally and served zipped, and helpers that run
 * MainActivity or DOSwitchService to completion. settle() makes the asynchronous launch
 * deterministic by waiting on the AsyncTask serial executor and then draining the main looper.
 */
package com.jalralor.showcase;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.dbdownload.DOSwitchService;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okio.Buffer;

/** Test helpers: a show web service on MockWebServer and show databases made here. */
public class TestShows {

    /** A server that answers 404 once its queue is empty; the app's "web_services" points at it. */
    public static MockWebServer server(Context context) {
        MockWebServer server = new MockWebServer();
        QueueDispatcher dispatcher = new QueueDispatcher();
        // Fail-fast makes an empty queue answer at once instead of waiting, so the sync loop
        // always meets a final 404.
        dispatcher.setFailFast(new MockResponse().setResponseCode(404));
        server.setDispatcher(dispatcher);
        context.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE).edit()
                .putString("web_services", server.url("/?client_key=").toString()).commit();
        return server;
    }

    /** Writes a show database with the given cfg_detail title and public URL. */
    public static File showDb(File file, String showKey, String title, String publicUrl) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("create table cfg_detail(show_id, type, sub_type, active, title)");
        // Each table gets a single row, so showTitle and getPublicUrl read exactly these values.
        db.execSQL("insert into cfg_detail values(?, 308, 1, 1, ?)", new Object[]{showKey, title});
        db.execSQL("create table show(show_id, public_url)");
        db.execSQL("insert into show values(?, ?)", new Object[]{showKey, publicUrl});
        db.close();
        return file;
    }

    /** The show database as the service sends it: zipped. */
    public static MockResponse zippedShowDb(Context context, String showKey, String title, String publicUrl) throws IOException {
        // The file goes to the cache directory, not to the show's path, so the app has to install
        // the database itself.
        File file = showDb(new File(context.getCacheDir(), "new.sqlite"), showKey, title, publicUrl);
        Buffer zip = new Buffer();
        try (ZipOutputStream out = new ZipOutputStream(zip.outputStream())) {
            out.putNextEntry(new ZipEntry(file.getName()));
            Files.copy(file.toPath(), out);
        }
        return new MockResponse().setBody(zip);
    }

    public static String showTitle(Context context) {
        try (Cursor cursor = DatabaseHelper.getInstance(context).db.rawQuery("select title from SHOW_DB.cfg_detail", null)) {
            // Reads through the app's connection, so it sees whichever file SHOW_DB was last
            // attached to; no row gives null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** Waits for the AsyncTasks queued so far, then runs what they posted to the main thread. */
    private static void settle() throws Exception {
        FutureTask<Void> barrier = new FutureTask<>(() -> null);
        // SERIAL_EXECUTOR runs one task at a time in order, so the barrier finishes only after
        // every AsyncTask queued before it; get() fails after 30 seconds.
        AsyncTask.SERIAL_EXECUTOR.execute(barrier);
        barrier.get(30, TimeUnit.SECONDS);
        // Runs the onPostExecute callbacks those tasks posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches MainActivity with the keys, waits for its download and sync; returns what it shows. */
    public static String launch(String showKey, String clientKey, String userKey) throws Exception {
        Intent intent = new Intent().putExtra("SHOW_KEY", showKey).putExtra("CLIENT_KEY", clientKey).putExtra("USER_KEY", userKey);
        // setup() runs onCreate, which stores the keys and queues the download task.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Two rounds: the first waits for the download and runs its callback, which queues
        // MultiSync2AsyncTask; the second waits for that sync.
        settle();
        settle();
        // setContentView made the TextView the only child of the content frame.
        return ((TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    /** Starts DOSwitchService as the host does. */
    public static void switchShow(String showKey, String clientKey) {
        Intent intent = new Intent().putExtra(DOSwitchService.SHOW_KEY, showKey).putExtra(DOSwitchService.CLIENT_KEY, clientKey);
        // handleIntent() calls onHandleIntent on the test thread, so the switch has finished when
        // this returns.
        Robolectric.buildIntentService(DOSwitchService.class, intent).create().handleIntent();
    }
}
