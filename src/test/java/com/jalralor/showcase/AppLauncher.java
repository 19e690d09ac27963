/*
 * Runs the real launch and then a show switch against a show service reached over plain HTTP, with
 * the service address and all keys configured by system properties. It prints what the screen
 * showed and, after the switch, the stored sync number and installed version.
 */
package com.jalralor.showcase;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalralor.showcase.constant.Defines;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app in Robolectric against the show-service stand-in in stubs/ (see README).
 * Its name keeps it out of plain `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = context.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE);
        String address = System.getProperty("show.host", "127.0.0.1") + ":" + System.getProperty("show.port", "8800");
        preferences.edit().putString("web_services", Defines.INITIAL_WEB_SERVICES.replaceFirst("^https://[^/]+", "http://" + address)).commit();
        String showKey = System.getProperty("show.key", "DEMO");
        String clientKey = System.getProperty("client.key", Defines.CLIENT_KEY_VALUE);

        System.out.println("MainActivity shows: " + TestShows.launch(showKey, clientKey, System.getProperty("user.key", "DEMO_USER")));
        TestShows.switchShow(showKey, clientKey);
        // -1 here marks a value that was never stored.
        System.out.println("After DOSwitchService: db_sync_number " + preferences.getInt("db_sync_number", -1)
                + ", installed_version " + preferences.getInt("installed_version", -1));
    }
}
