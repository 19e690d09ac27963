/*
 * Runs DOSwitchService synchronously through TestShows.switchShow on top of a show S1 already
 * installed and synced to 7. Each test checks what a switch leaves behind: the SHOW_DB title,
 * db_sync_number, installed_version and the database file. The MockWebServer answers the queued
 * responses in order, then 404 for everything else.
 */
package com.jalralor.showcase.dbdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalralor.showcase.BuildConfig;
import com.jalralor.showcase.TestShows;
import com.jalralor.showcase.persistent.Database;
import com.jalralor.showcase.persistent.KeyKeeper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class DOSwitchServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private final SharedPreferences preferences = context.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE);

    private final MockWebServer server = TestShows.server(context);

    /** The show's database installed as the launcher leaves it. */
    @Before
    public void setUp() throws Exception {
        String showDbPath = DbDownloadUtils.getThisShowDbPath(context, "S1");
        // Builds the database straight at the show's path, so nothing has to be downloaded before
        // the switch.
        TestShows.showDb(new File(showDbPath), "S1", "Expo|7", "https://s1.example");
        KeyKeeper.getInstance(context).setShowKey("S1");
        // Only the preference is set; SHOW_DB follows it once DatabaseHelper is created or
        // re-attaches.
        Database.getInstance(context).setCurrentShowDatabase(showDbPath);
        // commit(), so the value is stored before the test body starts.
        preferences.edit().putInt("db_sync_number", 7).commit();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void replacesTheDatabaseAndSyncs() throws Exception {
        server.enqueue(TestShows.zippedShowDb(context, "S1", "Expo|42", "https://s1.example"));
        server.enqueue(new MockResponse().setBody("UPDATE SHOW_DB.cfg_detail SET title = 'Synced|43'\n"));
        // The new database is fetched and its sync file applied; a 404 then ends the sync.
        TestShows.switchShow("S1", "C1");
        assertEquals("Synced|43", TestShows.showTitle(context));
        // The switch stores 43 after applying the one queued sync file.
        assertEquals(43, preferences.getInt("db_sync_number", 0));
        // installed_version is the key setInstalledVersion writes.
        assertEquals(BuildConfig.VERSION_CODE, preferences.getInt("installed_version", 0));
    }

    @Test
    public void intentAfterAFailedRequestIsHandled() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(TestShows.zippedShowDb(context, "S1", "Expo|42", "https://s1.example"));
        TestShows.switchShow("S1", "C1");
        // The 404 leaves the old database attached and its title untouched.
        assertEquals("Expo|7", TestShows.showTitle(context));
        TestShows.switchShow("S1", "C1");
        // A second intent to the same service is still handled and installs the new database.
        assertEquals("Expo|42", TestShows.showTitle(context));
    }

    @Test
    public void failedDownloadKeepsTheDatabase() throws Exception {
        server.enqueue(new MockResponse().setBody("not a zip"));
        TestShows.switchShow("S1", "C1");
        // A body that is not a zip leaves the installed file in place.
        assertTrue(new File(DbDownloadUtils.getThisShowDbPath(context, "S1")).exists());
    }
}
