/*
 * Exposes build-time project, client key and title values, plus the version-tagged query used for
 * the first server lookup; isClientApps reports whether a client key was built in.
 */
package com.jalralor.showcase.constant;

import android.text.TextUtils;

import com.jalralor.showcase.BuildConfig;

public class Defines
{
    public static boolean isClientApps()
    {
        // Null or empty both count as no built-in key; DownloadShowDbAsyncTask then falls back to
        // the key stored in KeyKeeper.
        return !TextUtils.isEmpty(CLIENT_KEY_VALUE);
    }

    public static final String PROJECT_ID = BuildConfig.PROJECT_ID;

    public static final String CLIENT_KEY_VALUE = BuildConfig.CLIENT_KEY;

    public static final String CODE_VERSION_VALUE = "1.0";

    public static final String DB_VERSION_VALUE = "1.1";

    public static final String APP_TITLE = BuildConfig.TITLE;

    /**
     * Both version values are fixed at compile time, and the query ends with an empty client_key
     * parameter to which a key can be appended.
     */
    public static final String INITIAL_WEB_SERVICES = "https://s2.showservice.example/webservices/eshow/mobile_services_ios7.cfc"
            + "?method=client_server"
            + "&CODE_VERSION="+CODE_VERSION_VALUE
            + "&DB_VERSION="+DB_VERSION_VALUE
            + "&client_key=";
}
