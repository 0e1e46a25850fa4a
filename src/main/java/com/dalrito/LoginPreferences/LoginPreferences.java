package com.dalrito.LoginPreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrito.base.BaseApplication;
import com.dalrito.library.Variable;

/**
 * Login data kept between runs: the community whose login page LoginActivity opens. The
 * community id of the last login stays in the SYSTEM row (logout clears only account, password
 * and name); it is copied here so that it survives a rebuilt SYSTEM table too.
 */
public class LoginPreferences {

    private static final String PREFS_NAME = "LoginPreferences";
    private static final String COMMUNITY_ID = "community_id";

    /**
     * Fills BaseApplication.currentCommunityLogin: the SYSTEM row's community id when there is
     * one, otherwise the one saved here ("" before any login).
     */
    public static void getLoginData(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String communityId = preferences.getString(COMMUNITY_ID, "");
        if (Variable.NowSystem != null && Variable.NowSystem.community_id != null
                && !Variable.NowSystem.community_id.contentEquals("")) {
            communityId = Variable.NowSystem.community_id;
            preferences.edit().putString(COMMUNITY_ID, communityId).apply();
        }
        BaseApplication.currentCommunityLogin = new BaseApplication.CommunityLogin(communityId);
    }
}
