/*
 * Builds and runs the one blocking HTTP request the show service takes, sharing a single
 * OkHttpClient so every call reuses its connection pool; the caller owns the returned Response and
 * must close it.
 */
package com.jalralor.showcase;

import android.content.Context;

import com.jalralor.showcase.constant.Defines;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NewSync {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Asks the show web service for the whole show database as a zip (syncNumber -1) or for sync
     * file syncNumber. The service URL is the "web_services" setting in GLOBAL.
     */
    public static Response getDbRequest(Context context, String clientKey, String showKey, int syncNumber) throws IOException {
        String webServices = context.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE).getString("web_services", Defines.INITIAL_WEB_SERVICES);
        Request request = new Request.Builder()
                .url(webServices + clientKey + "&show_key=" + showKey + "&sync_number=" + syncNumber)
                .build();
        // A non-2xx status still comes back as a Response; only failures to reach the service
        // throw.
        return client.newCall(request).execute();
    }
}
