package com.dalrito.library;

import android.content.Context;
import android.text.TextUtils;

import net.openid.appauth.AuthState;

import org.json.JSONException;

/**
 * Holds the app's one AppAuth state. It is read from the preferences GoogleToken writes
 * ("AuthStatePreference" / "AUTH_STATE"). getCurrent() never returns null and returns the same
 * object on every call, so GoogleToken can update it and then persist it.
 */
public class AuthStateManager {
    private static final String SHARED_PREFERENCES_NAME = "AuthStatePreference";
    private static final String AUTH_STATE = "AUTH_STATE";
    private static AuthStateManager instance;
    private final Context mContext;
    private AuthState mCurrentAuthState;

    private AuthStateManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized AuthStateManager getInstance(Context context) {
        if (instance == null) {
            instance = new AuthStateManager(context);
        }
        return instance;
    }

    public synchronized AuthState getCurrent() {
        if (mCurrentAuthState == null) {
            mCurrentAuthState = readState();
        }
        return mCurrentAuthState;
    }

    /**
     * Nothing stored, or a stored state that does not parse, gives an empty (unauthorized) state.
     */
    private AuthState readState() {
        String jsonString = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getString(AUTH_STATE, null);
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                return AuthState.jsonDeserialize(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new AuthState();
    }
}
