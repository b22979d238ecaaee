package com.dravetec.mbitvideomaker.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences.
 */
public class AccountProvider {
    private static final String CHECK_APP_VERSION_TIME = "check_app_version_time";
    private final SharedPreferences preferences;

    public AccountProvider(Context context) {
        preferences = context.getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    /**
     * When the server was last asked for the latest release, or "" when it never was.
     */
    public String getCheckAppVersionTime() {
        return preferences.getString(CHECK_APP_VERSION_TIME, "");
    }

    public void setCheckAppVersionTime(String time) {
        preferences.edit().putString(CHECK_APP_VERSION_TIME, time).apply();
    }
}
