/*
 * Handles Google sign-in, access-token upkeep and Google Play subscription lookups for the app.
 * AppAuth runs the authorization-code exchange, OkHttp makes the direct token refresh, token-info
 * and subscription calls, and the Play Billing client reads purchase history. setInit either
 * restores a saved AuthState and refreshes the token, or launches browser authorization; the
 * response comes back through checkIntent or handleResultAuthorization, which store tokens in
 * Config, save the AuthState and, two seconds later, resolve the account email. The token,
 * account, billing client, purchase service and latest instance are static and shared. Once
 * getRefreshTokenInBackground sets the background flag, results go to the service that
 * InAppBillingData stored instead of the current activity.
 */
package com.dalrito.library;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionsManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.dalrito.service.CheckGooglePurchaseService;
import com.soda.health.R;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ResponseTypeValues;
import net.openid.appauth.TokenResponse;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PurchasesUpdatedListener only so it can be passed to the billing client builder;
 * purchase updates are ignored and only purchase history is read.
 */
public class GoogleToken implements PurchasesUpdatedListener {

    //Google Login
    public static final String LOG_TAG = "AppAuthSample";
    /**
     * Shared-preferences file and key under which persistAuthState writes the serialized AuthState
     * and restoreAuthState reads it back.
     */
    private static final String SHARED_PREFERENCES_NAME = "AuthStatePreference";
    private static final String AUTH_STATE = "AUTH_STATE";
    /**
     * Key read from the managed app restrictions bundle into mLoginHint.
     */
    private static final String LOGIN_HINT = "login_hint";
    /**
     * Extra put on an authorization-response intent once it is handled, so a re-delivered intent,
     * for example on a later onStart, is not exchanged a second time.
     */
    private static final String USED_INTENT = "USED_INTENT";
    AuthState mAuthState;
    protected String mLoginHint;
    /**
     * Set when setInit starts a browser authorization so later setInit calls on this instance
     * don't start another; nothing in this class resets it.
     */
    private boolean IsLockBuildAuthorization = false;
    private final AtomicReference<AuthorizationRequest> mAuthRequest = new AtomicReference<>();
    private final AtomicReference<CustomTabsIntent> mAuthIntent = new AtomicReference<>();
    /**
     * Static, so one receiver is shared by all instances; the null check in
     * registerRestrictionsReceiver and the reset in setOnStop keep it from being registered twice.
     */
    private static BroadcastReceiver mRestrictionsReceiver;
    private Context mContext;
    /**
     * Request code passed to startActivityForResult; the activity receives the authorization
     * result under this code.
     */
    private int RC_AUTH = 1005;
    /**
     * When true, token and order results go to checkGooglePurchaseService instead of updating the
     * current activity; only setCloseBilling clears it.
     */
    private boolean IsServiceInBackground = false;
    /**
     * Retry counters: refreshFailCount for failed refresh responses, failCount for token-info
     * errors, actionNullCount for intents without an action.
     */
    private int refreshFailCount = 0;
    private int failCount = 0;
    private int actionNullCount = 0;
    private static Account myAccount;
    /**
     * Empty until a token is exchanged or refreshed; getGooglePlayOrderState treats empty as unset
     * and falls back to the token in Config.
     */
    private static String myAccessToken = "";

    //Google In-app Billing
    private static BillingClient billingClient;
    private String TAG = "InAppBilling";
    /**
     * Set by every constructor call and cleared by setCloseBilling, so getTokenFunction returns
     * the latest live instance or null.
     */
    private static GoogleToken tokenFunction;
    private Config config;
    /**
     * Set only by InAppBillingData, so it must be called before any background refresh or order
     * query, because those paths call this service.
     */
    private static CheckGooglePurchaseService checkGooglePurchaseService;

    public static String getMyAccessToken() {
        return myAccessToken;
    }

    public static Account getMyAccount() {
        return myAccount;
    }
    public static GoogleToken getTokenFunction() {
        return tokenFunction;
    }
    /**
     * Registers the new instance as the shared tokenFunction and loads the Config singleton that
     * holds every stored token and expiry.
     */
    public GoogleToken(Context context) {
        tokenFunction = this;
        this.mContext = context;
        config = Config.getInstance(context);
    }
    /**
     * Because of short-circuit evaluation, enablePostAuthorizationFlows always runs first; when a
     * saved authorized state exists it starts the token refresh itself and returns true, so the
     * browser flow is skipped.
     */
    public void setInit() {
        Variable.setStartingRun("取得資料中",false,false,Variable.NowActivity);
        if (!enablePostAuthorizationFlows() && !IsLockBuildAuthorization) {
            IsLockBuildAuthorization = true;
            setBuildAuthorizationService();
        }
        getAppRestrictions();
    }
    /**
     * Builds an authorization-code request and starts it through the current activity; the
     * androidpublisher scope gives the access token used later by getGooglePlayOrderState.
     */
    public void setBuildAuthorizationService() {
        Variable.setCompletingRun();
        AuthorizationServiceConfiguration config = new AuthorizationServiceConfiguration(
                Uri.parse("https://accounts.google.com/o/oauth2/v2/auth"), /* auth endpoint */
                Uri.parse("https://www.googleapis.com/oauth2/v4/token") /* token endpoint */
        );

        AuthorizationService service = new AuthorizationService(mContext);
        Uri redirectUri = Uri.parse("com.dalrito.mesoda:/oauth2callback");
        AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(
                config,
                "YOUR_CLIENT_ID.apps.googleusercontent.com",
                ResponseTypeValues.CODE,
                redirectUri);
        builder.setScope("openid email profile https://www.googleapis.com/auth/androidpublisher");

        AuthorizationRequest request = builder.build();
        Intent authIntent = service.getAuthorizationRequestIntent(request);
        Variable.NowActivity.startActivityForResult(authIntent, RC_AUTH);
    }
    /**
     * Returns false only when the stored expiry is exactly zero; any other value, even one already
     * in the past, returns true.
     */
    public static boolean canGetRefreshToken(Config config) {
        return !(config.getExpires_in() == 0);
    }
    /**
     * The flag is set before refreshing so the refresh result and any error go to the purchase
     * service and not to an activity.
     */
    public void getRefreshTokenInBackground() {
        IsServiceInBackground = true;
        setRefreshToken();
    }
    /**
     * Compares the current time in milliseconds with the stored expiry in milliseconds. With an
     * expiry of 4,600,000, a call at 4,000,000 reuses the stored access token and account, while a
     * call at 4,700,000 posts a refresh_token grant.
     */
    private void setRefreshToken() {
        long now = System.currentTimeMillis();
        if (now<config.getExpires_in()) {
            if (!IsServiceInBackground) {
                Variable.setCompletingRun();
                myAccessToken = config.getAccessToken();
                myAccount = new Account(config.getAccountName(), "com.google");
                Variable.NowActivity.setUpdateAccount(myAccount);
            } else {
                checkGooglePurchaseService.callGetRenewalDate();
            }
        } else {
            // Network I/O runs in doInBackground; Config and UI updates run in onPostExecute on
            // the main thread.
            new AsyncTask<String, Void, JSONObject>() {

                @Override
                protected JSONObject doInBackground(String... params) {
                    OkHttpClient client = new OkHttpClient();
                    RequestBody requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("client_id", "YOUR_CLIENT_ID.apps.googleusercontent.com")
                            .addFormDataPart("redirect_uri", "urn:ietf:wg:oauth:2.0:oob")
                            .addFormDataPart("grant_type", "refresh_token")
                            .addFormDataPart("refresh_token", config.getRefreshToken())
                            .build();
                    // Besides the form body, the request carries the access token kept from
                    // authorization time as a bearer header.
                    Request request = new Request.Builder()
                            .header("Authorization", "Bearer "+config.getAuthorization_AccessToken())
                            .post(requestBody)
                            .url("https://www.googleapis.com/oauth2/v4/token")
                            .build();
                    // An I/O or JSON-parse failure returns null; in background mode the service is
                    // told through wifiError, called from the worker thread.
                    try {
                        Response response = client.newCall(request).execute();
                        String jsonData = response.body().string();
                        return new JSONObject(jsonData);
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        if (IsServiceInBackground) {
                            checkGooglePurchaseService.wifiError();
                        }
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(JSONObject jsonObject) {
                    if (Variable.DEBUG_MODE) {
                        Log.d("LULU_SHOW", jsonObject.toString());
                    }

                    try {
                        // Read before parsing so the expiry starts from about when the response
                        // arrived; expires_in is in seconds, so 3599 becomes 3,599,000 ms added to
                        // it.
                        long expiresIn = System.currentTimeMillis();
                        myAccessToken = jsonObject.getString("access_token");
                        long expires = jsonObject.getLong("expires_in") * 1000;
                        // getString throws if scope or token_type is missing, which sends the
                        // whole response to the failure branch even when access_token was present.
                        String scope = jsonObject.getString("scope");
                        String token_type = jsonObject.getString("token_type");
                        // This stores now plus lifetime as the expiry, keeping the refresh token.
                        // The expiry is read back by the time check in setRefreshToken and by
                        // canGetRefreshToken, which then reuses the access token stored here.
                        config.setRefresh_token(expiresIn + expires, config.getRefreshToken());
                        config.setAccessToken(myAccessToken);

                        // Foreground updates the activity only when an account name is already
                        // stored; background asks the service to fetch the renewal date.
                        if (!IsServiceInBackground) {
                            Variable.setCompletingRun();
                            if (config.getAccountName() != null) {
                                myAccount = new Account(config.getAccountName(), "com.google");
                                Variable.NowActivity.setUpdateAccount(myAccount);
                            }
                        } else {
                            checkGooglePurchaseService.callGetRenewalDate();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (IsServiceInBackground) {
                            checkGooglePurchaseService.wifiError();
                        } else {
                            Variable.setCompletingRun();
                            getRefreshFail();
                        }
                    }
                }
            }.execute("https://www.googleapis.com/oauth2/v4/token");
        }
    }

    /**
     * Calls made while the count is 0, 1 or 2 increment it and retry after two seconds; the next
     * call finds 3, reports a null account to the activity and resets to 0, so there are at most
     * three retries per run of failures.
     */
    private void getRefreshFail() {
        if (refreshFailCount>=3) {
            Variable.NowActivity.setUpdateAccount(null);
            refreshFailCount=0;
        } else {
            refreshFailCount++;
            // A Handler built with no looper uses the current thread's looper; here that is the
            // main thread, because this runs from onPostExecute.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRefreshToken();
                }
            }, 2000);
        }
    }
    /**
     * Sends a GET with the bearer token and returns the parsed subscription JSON; only in
     * background mode is the result passed to the service, otherwise it is at most logged.
     */
    public void getGooglePlayOrderState(String subscriptionId, String purchaseToken) {
        String packageName = "com.dalrito.mesoda";

        String url = "https://www.googleapis.com/androidpublisher/v3/applications/packageName/purchases/subscriptions/subscriptionId/tokens/token?packageName="+packageName+"&subscriptionId="+subscriptionId+"&token="+purchaseToken;
        // Captured on the calling thread; if it is still empty, the worker uses the access token
        // saved in Config.
        String accessToken = getMyAccessToken();
        new AsyncTask<String, Void, JSONObject>() {

            @Override
            protected JSONObject doInBackground(String... params) {

                OkHttpClient client = new OkHttpClient();
                {
                    // Local variable that shadows the static token for this request only.
                    String myAccessToken;
                    myAccessToken = accessToken;
                    if (accessToken.contentEquals("")) {
                        myAccessToken = config.getAccessToken();
                    }
                    Request request = new Request.Builder().header("Authorization", "Bearer "+ myAccessToken).url(url).build();
                    try {
                        Response response = client.newCall(request).execute();
                        String jsonData = response.body().string();
                        JSONObject jsonObject = new JSONObject(jsonData);
                        return jsonObject;
                    } catch (Exception e) {
                        if (IsServiceInBackground) {
                            checkGooglePurchaseService.wifiError();
                        }
                        return null;
                    }
                }
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                if (Variable.DEBUG_MODE) {
                    Log.d("LULU_SHOW", jsonObject.toString());
                }
                if (IsServiceInBackground) checkGooglePurchaseService.UpdateOrder(jsonObject);
            }
        }.execute(url);
    }
    /**
     * Returns at once when an account is already known. Otherwise it asks the token-info endpoint
     * about the ID token; a reply with an email saves the account name and updates the activity,
     * while a reply without one goes to getRefreshTokenFail.
     */
    public void getUserAccount(String idToken, final AuthState finalReState) {
        if (myAccount!=null) return;
        final String url_ = "https://oauth2.googleapis.com/tokeninfo?id_token=" + idToken;

        if (Variable.DEBUG_MODE) {
            Log.i(LOG_TAG, String.format("UserAccount url: %s", url_));
        }
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... strings) {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(url_).build();
                try {
                    Response response = client.newCall(request).execute();
                    String jsonData = response.body().string();
                    if (Variable.DEBUG_MODE) {
                        Log.i(LOG_TAG, String.format("User Info Response %s", jsonData));
                    }
                    JSONObject jsonObject = new JSONObject(jsonData);
                    return jsonObject;
                } catch (Exception e) {
                    if (Variable.DEBUG_MODE) {
                        Log.w(LOG_TAG, e);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                // A null result from a network failure is dropped, with no retry and no UI change.
                if (jsonObject != null) {
                    String email = "";
                    try {
                        email = jsonObject.getString("email");
                        // The ID token was accepted, so the AuthState is marked as not needing a
                        // refresh.
                        finalReState.setNeedsTokenRefresh(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        getRefreshTokenFail(jsonObject, finalReState);
                        return;
                    }
                    Variable.setCompletingRun();

                    myAccount = new Account(email, "com.google");
                    config.setAccountName(myAccount.name);
                    Variable.NowActivity.setUpdateAccount(myAccount);
                }
            }
        }.execute(url_);
    }
    /**
     * Reads the error field; after three counted failures it restarts browser authorization and
     * resets the count. Before that, only invalid_token marks the state for refresh and refreshes;
     * other errors are counted only. A reply with no error field changes nothing.
     */
    private void getRefreshTokenFail(JSONObject jsonObject, final AuthState finalReState) {
        String errorInfo = "";
        try {
            errorInfo = jsonObject.getString("error");
            if (failCount >= 3) {
                setBuildAuthorizationService();
                failCount=0;
            } else {
                failCount++;
                if (errorInfo.contentEquals("invalid_token")) {
                    finalReState.setNeedsTokenRefresh(true);
                    setRefreshToken();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Processes the intent that started the current activity, which may carry an authorization
     * response.
     */
    public void setOnStart() {
        checkIntent(Variable.NowActivity.getIntent());
    }

    /**
     * Reloads restrictions and listens for changes while the activity is in the foreground;
     * setOnStop undoes the registration.
     */
    public void setOnResume() {
        getAppRestrictions();
        registerRestrictionsReceiver();
    }
    public void setOnStop() {
        if (mRestrictionsReceiver!=null) {
            mContext.unregisterReceiver(mRestrictionsReceiver);
            // Reset so the next setOnResume registers a fresh receiver.
            mRestrictionsReceiver = null;
        }
    }
    /**
     * Only the authorization-response action is handled, and only once per intent. Intents without
     * an action are counted; from the third one on (count 3 > 2) the activity is told to give up
     * Google login, and the count is never reset here.
     */
    public void checkIntent(Intent intent) {
        if (intent != null) {
            AuthStateManager mStateManager = AuthStateManager.getInstance(Variable.NowActivity);
            Log.d("LuLu_",""+"isAuthorized " +mStateManager.getCurrent().isAuthorized());
            Log.d("LuLu_",""+"Scope " +mStateManager.getCurrent().getScope());
            String action = intent.getAction();
            if (action == null) {
                actionNullCount += 1;
                if (actionNullCount > 2) Variable.NowActivity.setGiveUpGoogleLogin();
                return;
            }
            switch (action) {
                case "com.google.codelabs.appauth.HANDLE_AUTHORIZATION_RESPONSE":
                    if (!intent.hasExtra(USED_INTENT)) {
                        handleAuthorizationResponse(intent);
                        intent.putExtra(USED_INTENT, true);
                    }
                    break;
                default:
                    // do nothing
            }
        }
    }
    /**
     * Exchanges the code from an already parsed response and updates the AuthState held by
     * AuthStateManager rather than a new one; a null response does nothing, and exchange errors
     * are only logged.
     */
    public void handleResultAuthorization(@Nullable AuthorizationResponse resp) {
        final AuthStateManager mStateManager = AuthStateManager.getInstance(Variable.NowActivity);
        if (Variable.DEBUG_MODE) {
            Log.d("LULU_",""+"AuthState RefreshToken:" +mStateManager.getCurrent().getRefreshToken());
        }
        if (resp != null) {
            AuthorizationService service = new AuthorizationService(mContext);
            service.performTokenRequest(resp.createTokenExchangeRequest(),
                    new AuthorizationService.TokenResponseCallback() {
                        @Override
                        public void onTokenRequestCompleted(
                                @Nullable TokenResponse tokenResponse,
                                @Nullable AuthorizationException ex) {
                            if (ex != null) {
                                if (Variable.DEBUG_MODE) {
                                    Log.w(LOG_TAG, "Token Exchange failed", ex);
                                }
                            } else {
                                if (tokenResponse != null) {
                                    mStateManager.getCurrent().update(tokenResponse, ex);
                                    // persistAuthState also runs enablePostAuthorizationFlows, so
                                    // the refresh check in setRefreshToken happens here, before
                                    // the Config writes below.
                                    persistAuthState(mStateManager.getCurrent());
                                    if (Variable.DEBUG_MODE) {
                                        Log.d("LULU_",""+"refreshToken:" +tokenResponse.refreshToken);
                                        Log.d("LULU_",""+"scope:" +tokenResponse.scope);
                                        Log.d("LULU_",""+"tokenType:" +tokenResponse.tokenType);
                                        Log.d("LULU_",""+"accessTokenExpirationTime:" +tokenResponse.accessTokenExpirationTime);

                                        Log.i(LOG_TAG,
                                                String.format(
                                                        "Token Response [ Access Token: %s, ID Token: %s ]",
                                                        tokenResponse.accessToken,
                                                        tokenResponse.idToken));
                                    }
                                    // The new access token is stored both as the
                                    // authorization-time token, used as the bearer header when
                                    // refreshing, and as the current token.
                                    config.setAuthorization_AccessToken(tokenResponse.accessToken);
                                    config.setAccessToken(tokenResponse.accessToken);
                                    config.setIdToken(tokenResponse.idToken);
                                    config.setRefreshToken(tokenResponse.refreshToken);
                                    myAccessToken = tokenResponse.accessToken;

                                    // Waits two seconds on the main thread before asking for the
                                    // account email with the new ID token.
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            getUserAccount(tokenResponse.idToken, mStateManager.getCurrent());
                                        }
                                    }, 2000);
                                }
                            }
                        }
                    });
        }
    }
    /**
     * Builds a new AuthState from the response and error carried by the intent, then runs the same
     * exchange, storage and delayed account lookup as handleResultAuthorization.
     */
    private void handleAuthorizationResponse(@NonNull Intent intent) {
        final AuthorizationResponse resp = AuthorizationResponse.fromIntent(intent);
        if (Variable.DEBUG_MODE) {
            Log.d("LULU_",""+"accessToken:" +resp.accessToken);
            Log.d("LULU_",""+"authorizationCode:" +resp.authorizationCode);
            Log.d("LULU_",""+"idToken:" +resp.idToken);
            Log.d("LULU_",""+"scope:" +resp.scope);
            Log.d("LULU_",""+"state:" +resp.state);
            Log.d("LULU_",""+"tokenType:" +resp.tokenType);
            Log.d("LULU_",""+"accessTokenExpirationTime:" +resp.accessTokenExpirationTime);
        }
        AuthorizationException ex = AuthorizationException.fromIntent(intent);
        final AuthState authState = new AuthState(resp, ex);
        if (Variable.DEBUG_MODE) {
            Log.d("LULU_",""+"AuthState RefreshToken:" +authState.getRefreshToken());
        }
        if (resp != null) {
            AuthorizationService service = new AuthorizationService(mContext);
            service.performTokenRequest(resp.createTokenExchangeRequest(),
                    new AuthorizationService.TokenResponseCallback() {
                        @Override
                        public void onTokenRequestCompleted(
                                @Nullable TokenResponse tokenResponse,
                                @Nullable AuthorizationException ex) {
                            if (ex != null) {
                                if (Variable.DEBUG_MODE) {
                                    Log.w(LOG_TAG, "Token Exchange failed", ex);
                                }
                            } else {
                                if (tokenResponse != null) {
                                    authState.update(tokenResponse, ex);
                                    persistAuthState(authState);
                                    if (Variable.DEBUG_MODE) {
                                        Log.d("LULU_",""+"refreshToken:" +tokenResponse.refreshToken);
                                        Log.d("LULU_",""+"scope:" +tokenResponse.scope);
                                        Log.d("LULU_",""+"tokenType:" +tokenResponse.tokenType);
                                        Log.d("LULU_",""+"accessTokenExpirationTime:" +tokenResponse.accessTokenExpirationTime);

                                        Log.i(LOG_TAG,
                                                String.format(
                                                        "Token Response [ Access Token: %s, ID Token: %s ]",
                                                        tokenResponse.accessToken,
                                                        tokenResponse.idToken));
                                    }
                                    config.setAuthorization_AccessToken(tokenResponse.accessToken);
                                    config.setAccessToken(tokenResponse.accessToken);
                                    config.setIdToken(tokenResponse.idToken);
                                    config.setRefreshToken(tokenResponse.refreshToken);
                                    myAccessToken = tokenResponse.accessToken;

                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            getUserAccount(tokenResponse.idToken, authState);
                                        }
                                    }, 2000);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * commit writes synchronously, so the restoreAuthState call inside
     * enablePostAuthorizationFlows reads the state just saved.
     */
    private void persistAuthState(@NonNull AuthState authState) {
        mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(AUTH_STATE, authState.jsonSerialize().toString())
                .commit();
        enablePostAuthorizationFlows();
    }
    /**
     * Reloads the saved state; when it is authorized it starts setRefreshToken and returns true,
     * which tells setInit to skip browser authorization.
     */
    public boolean enablePostAuthorizationFlows() {
        mAuthState = restoreAuthState();
        if (mAuthState != null && mAuthState.isAuthorized()) {
            setRefreshToken();
            return true;
        }
        return false;
    }
    /**
     * Returns null when nothing is saved, the saved string is empty, or it can't be parsed.
     */
    private AuthState restoreAuthState() {
        String jsonString = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getString(AUTH_STATE, null);
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                return AuthState.jsonDeserialize(jsonString);
            } catch (JSONException jsonException) {
                return null;
            }
        }
        return null;
    }
    /**
     * An empty restrictions bundle leaves mLoginHint as it was; a pending flag shows a blocking
     * message instead of reading the hint.
     */
    public void getAppRestrictions() {
        RestrictionsManager restrictionsManager = (RestrictionsManager)
                mContext.getSystemService(Context.RESTRICTIONS_SERVICE);
        Bundle appRestrictions = restrictionsManager.getApplicationRestrictions();
        if (!appRestrictions.isEmpty()) {
            if (!appRestrictions.getBoolean("restrictions_pending")) {
                mLoginHint = appRestrictions.getString(LOGIN_HINT);
            } else {
                Toast.makeText(mContext, R.string.restrictions_pending_block_user,
                        Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * The receiver rereads restrictions whenever the system broadcasts that they changed.
     */
    private void registerRestrictionsReceiver() {
        if (mRestrictionsReceiver == null) {
            final IntentFilter filter = new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED);
            mRestrictionsReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    getAppRestrictions();
                }
            };
            mContext.registerReceiver(mRestrictionsReceiver, filter);
        }
    }

    public String getLoginHint() {
        return mLoginHint;
    }

    //----------------------------------Google Billing----------------------------------------------
    public void InAppBillingData(CheckGooglePurchaseService checkGooglePurchaseService) {
        GoogleToken.checkGooglePurchaseService = checkGooglePurchaseService;
        billingClient = BillingClient.newBuilder(checkGooglePurchaseService).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (Variable.DEBUG_MODE) {
                        Log.d("Billing", "Setup Billing Done");
                    }
                    getBeforeBuyPurchase();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                if (Variable.DEBUG_MODE) {
                    Log.d("Billing", "Failed");
                }
            }
        });
    }
    /**
     * Ends billing and drops the static client and instance, so getTokenFunction returns null
     * until a new GoogleToken is made; the stored service is kept.
     */
    public void setCloseBilling() {
        IsServiceInBackground = false;
        if (billingClient!=null) billingClient.endConnection();
        billingClient = null;
        tokenFunction = null;
    }
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        // Purchase updates are not handled here.
    }
    /**
     * Asks for subscription purchase history and forwards it only when the result is OK and the
     * list is non-null; any other result is dropped.
     */
    private void getBeforeBuyPurchase() {
        billingClient.queryPurchaseHistoryAsync(
                BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                            checkGooglePurchaseService.getPurchaseHistory(list);
                        }
                    }
                }
        );
    }
}
