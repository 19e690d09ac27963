/*
 * Stores the show, client and user keys in the same GLOBAL preferences file as the other settings,
 * behind one instance per application context. MainActivity fills them from intent extras, and
 * ShowDbSync reads the show and client keys on every sync round.
 */
package com.jalralor.showcase.persistent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the show, client and user keys in GLOBAL; an unset key reads as "".
 */
public class KeyKeeper {

    private static KeyKeeper instance;

    private final Context context;

    private final SharedPreferences preferences;

    private KeyKeeper(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("GLOBAL", Context.MODE_PRIVATE);
    }

    public static synchronized KeyKeeper getInstance(Context context) {
        // Rebuilt when a different application context comes in, so an instance never keeps the
        // preferences of an earlier application.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new KeyKeeper(context.getApplicationContext());
        }
        return instance;
    }

    public String getShowKey() {
        return preferences.getString("show_key", "");
    }

    public void setShowKey(String showKey) {
        // apply() makes the value readable at once and writes it to disk later; putString with
        // null removes the key, which then reads back as "".
        preferences.edit().putString("show_key", showKey).apply();
    }

    public String getClientKey() {
        return preferences.getString("client_key", "");
    }

    public void setClientKey(String clientKey) {
        preferences.edit().putString("client_key", clientKey).apply();
    }

    public String getUserKey() {
        return preferences.getString("user_key", "");
    }

    public void setUserKey(String userKey) {
        preferences.edit().putString("user_key", userKey).apply();
    }
}
