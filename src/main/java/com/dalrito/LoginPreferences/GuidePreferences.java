package com.dalrito.LoginPreferences;

import android.content.Context;

/**
 * Whether the user has gone through the guide pages shown before the login and health pages.
 */
public class GuidePreferences {

    private static final String PREFS_NAME = "GuidePreferences";
    private static final String READ_GUIDE = "read_guide";

    public static void setReadGuide(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(READ_GUIDE, true).apply();
    }
}
