/*
 * Launches MainActivity through TestShows.launch against a MockWebServer and checks the screen
 * text, the SHOW_DB contents, db_sync_number and the requests made. Responses are queued in
 * request order. Once the queue is empty every request gets a 404, and that 404 is what ends
 * ShowDbSync's loop.
 */
package com.jalralor.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalralor.showcase.dbdownload.DbDownloadUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private final MockWebServer server = TestShows.server(context);

    private final File showDbPath = new File(DbDownloadUtils.getThisShowDbPath(context, "S1"));

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String launch() throws Exception {
        return TestShows.launch("S1", "C1", "U1");
    }

    @Test
    public void launchInstallsAndSyncsTheShowDatabase() throws Exception {
        server.enqueue(TestShows.zippedShowDb(context, "S1", "Expo|42", "https://s1.example"));
        server.enqueue(new MockResponse().setBody("UPDATE SHOW_DB.cfg_detail SET title = 'Synced|42'\n"));

        assertEquals(showDbPath.getAbsolutePath(), launch());
        assertEquals("Synced|42", TestShows.showTitle(context));
        // The sync ran file 42, stored 42, then got a 404 for 43, as the requests below show.
        assertEquals(42, context.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE).getInt("db_sync_number", 0));
        // The client key in the first request comes from the build rather than the C1 passed in
        // the intent.
        assertTrue(server.takeRequest().getPath().endsWith("client_key=YOUR_CLIENT_KEY&show_key=S1&sync_number=-1"));
        assertTrue(server.takeRequest().getPath().endsWith("sync_number=42"));
        assertTrue(server.takeRequest().getPath().endsWith("sync_number=43"));
    }

    @Test
    public void serverErrorIsShown() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        // A 404 on the first request fails the launch, so no sync request follows.
        assertEquals("Problem reaching server domain", launch());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void bodyThatIsNoZipIsAFailedDownload() throws Exception {
        server.enqueue(new MockResponse().setBody("not a zip"));
        // The text shown for a body that is not a zip; nothing may be left at the database path.
        assertEquals("There is a problem download show db ", launch());
        assertFalse(showDbPath.exists());
    }

    @Test
    public void missingPublicUrlFailsWithTheDatabaseInstalled() throws Exception {
        server.enqueue(TestShows.zippedShowDb(context, "S1", "Expo|42", null));
        // A show row whose public_url is null fails the launch with the same text as a 404, yet
        // the received database is already attached and readable.
        assertEquals("Problem reaching server domain", launch());
        assertEquals("Expo|42", TestShows.showTitle(context));
    }

    @Test
    public void installedDatabaseIsNotDownloadedAgain() throws Exception {
        TestShows.showDb(showDbPath, "S1", "Expo|42", "https://s1.example");
        assertEquals(showDbPath.getAbsolutePath(), launch());
        // With the file already present no download is made; the only request is sync 1, since
        // db_sync_number starts unset, and its 404 ends the sync.
        assertTrue(server.takeRequest().getPath().endsWith("sync_number=1"));
        assertEquals(1, server.getRequestCount());
    }
}
