package com.dalrito.base;

import android.app.Application;

import com.dalrito.LoginPreferences.LoginPreferences;

/**
 * The application (manifest android:name). Keeps the community login setting that LoginActivity
 * builds its login page from; it is loaded from LoginPreferences when the process starts, so it
 * exists before any screen opens.
 */
public class BaseApplication extends Application {

    public static CommunityLogin currentCommunityLogin = new CommunityLogin("");

    @Override
    public void onCreate() {
        super.onCreate();
        LoginPreferences.getLoginData(this);
    }

    /**
     * The community (area) whose login page is shown.
     */
    public static class CommunityLogin {
        private final String communityId;

        public CommunityLogin(String communityId) {
            this.communityId = communityId;
        }

        public String getCommunityId() {
            return communityId;
        }
    }
}
