/*
 * Runs an OAuth authorization-code sign-in with Google through AppAuth as soon as it is created,
 * then uses the tokens to query the Play subscription of the purchase held by CommonBilling.
 * InitTouch starts the browser flow, and onActivityResult exchanges the returned code for tokens.
 * The token callback calls getUserAccount and getRefreshToken. getRefreshToken posts the refresh
 * token to the token endpoint and, on success, passes the new access token with the stored
 * productId and purchaseToken to getGooglePlayData, which shows the reply in a toast. The
 * GoogleToken helper follows this activity's lifecycle, and setGiveUpGoogleLogin returns to
 * MainActivity.
 */
package com.dalrito.sodahome;

import android.accounts.Account;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrito.library.CommonBilling;
import com.dalrito.library.Config;
import com.dalrito.library.GoogleToken;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;

import java.io.IOException;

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

import org.json.JSONException;
import org.json.JSONObject;

public class TokenKitActivity extends MRAActivity {

    /**
     * Created in setBuildAuthorizationService, which disposes any previous one first, and disposed
     * again in onDestroy.
     */
    private AuthorizationService authorizationService;
    private Config config;
    private GoogleToken googleToken;
    private String TAG = "TokenKitActivity";

    private Account myAccount;
    private String myAccessToken;
    /**
     * Makes the first setGiveUpGoogleLogin call after creation a no-op.
     */
    boolean createLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myAccount = null;
        myAccessToken = "";

        TextView bg_msg;
        setContentView(R.layout.activity_logo);
        bg_msg = findViewById(R.id.bg_msg);
        bg_msg.setVisibility(View.VISIBLE);

        // Armed before the Init calls so that the first give-up callback after creation is
        // swallowed.
        createLock = true;
        InitParmeter();
        InitIntenerface();
        InitTouch();
    }

    @Override
    public void InitParmeter() {
        config = Config.getInstance(this);
        googleToken = new GoogleToken(this);
    }

    @Override
    public void InitTouch() {
        setBuildAuthorizationService();
    }

    @Override
    public void InitIntenerface() {
        LayoutScanner(findViewById(R.id.BillingFLayout));
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (Variable.DEBUG_MODE) {
            Log.d("TOKEN_TEST", "onStart");
        }
        // Forward each lifecycle step to GoogleToken; the null checks cover a helper that was
        // never created.
        if (googleToken != null) googleToken.setOnStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (Variable.DEBUG_MODE) {
            Log.d("TOKEN_TEST", "onStop");
        }
        if (googleToken != null) googleToken.setOnStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Variable.DEBUG_MODE) {
            Log.d("TOKEN_TEST", "onResume");
        }
        if (googleToken != null) googleToken.setOnResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Variable.DEBUG_MODE) {
            Log.d("TOKEN_TEST", "onDestroy");
        }
        // onDestroy reuses setOnStop for GoogleToken, then releases the AppAuth service's browser
        // connection.
        if (googleToken != null) googleToken.setOnStop();
        if (authorizationService != null) authorizationService.dispose();
    }


    @Override
    public void setUpdateAccount(final Account account) {
        // A null account restarts the OAuth flow with a new AuthorizationService; a non-null one
        // is only logged.
        if (account != null) {
            Log.d(TAG, "有佢得account");
        } else {
            setBuildAuthorizationService();

        }
    }

    @Override
    public void setGiveUpGoogleLogin() {
        // Example: the first call after onCreate flips createLock to false and returns; the second
        // closes billing, clears the new-token flag and opens MainActivity.
        if (createLock) {
            createLock = false;
            return;
        }
        googleToken.setCloseBilling();
        if (Variable.IS_NEED_NEW_GOOGLE_TOKEN) Variable.IS_NEED_NEW_GOOGLE_TOKEN = false;
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }


    //region 換購
    private int RC_AUTH = 2301;

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Results with other request codes pass through unhandled.
        if (requestCode == RC_AUTH) {
            // Both are read from the result intent; when authorization fails, resp is null and ex
            // carries the error.
            AuthorizationResponse resp = AuthorizationResponse.fromIntent(data);
            AuthorizationException ex = AuthorizationException.fromIntent(data);

            if (Variable.DEBUG_MODE && resp != null) {
                Log.d("LuLu_", "isAuthorized " + resp.jsonSerializeString());
                Log.d("LuLu_", "idToken: " + resp.idToken);
                Log.d("LuLu_", "tokenType: " + resp.tokenType);
                Log.d("LuLu_", "authorizationCode: " + resp.authorizationCode);
            }
            //如果返回值不為 null 即授權成功
            if (resp != null) {
                // A fresh AuthState records the authorization response here and the token response
                // later in the callback.
                final AuthState authState = new AuthState();
                authState.update(resp, ex);

                // createTokenExchangeRequest turns the authorization code into a request to the
                // configured token endpoint.
                authorizationService.performTokenRequest(resp.createTokenExchangeRequest(),
                        new AuthorizationService.TokenResponseCallback() {
                            @Override
                            public void onTokenRequestCompleted(TokenResponse tokenResponse, AuthorizationException e) {
                                // A null tokenResponse means the exchange failed; e then holds the
                                // error and the chain stops.
                                if (tokenResponse != null) {
                                    authState.update(tokenResponse, e);
                                    final String accessToken = tokenResponse.accessToken;
                                    final String refreshToken = tokenResponse.refreshToken;
                                    String idToken = tokenResponse.idToken;
                                    // Logs only whether each token is present, not its value.
                                    Log.d(TAG, "TokenResponse accessToken：" + (accessToken != null));
                                    Log.d(TAG, "TokenResponse refreshToken：" + (refreshToken != null));
                                    // Reading productId and purchaseToken here means a purchase
                                    // object without those keys throws JSONException and skips
                                    // both follow-up calls.
                                    JSONObject result = CommonBilling.getPurchaseJSONObject();

                                    try {
                                        String productId = result.getString("productId");
                                        String purchaseToken = result.getString("purchaseToken");
                                        // The two calls are independent; only getRefreshToken
                                        // leads on to the subscription query.
                                        getUserAccount(idToken, authState);
                                        getRefreshToken(refreshToken, accessToken);
                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        });
            }
        }
    }
    //endregion 換購

    //region 獲取用戶信箱
    public void getUserAccount(String idToken, AuthState authState) {
        // Builds the tokeninfo lookup from the ID token; the task below captures this URL.
        String url = "https://oauth2.googleapis.com/tokeninfo?id_token=" + idToken;

        // The task is only created here, never executed
        AsyncTask<String, Void, JSONObject> getRequest = new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... strings) {
                // Any failure, whether network, body or JSON parsing, is logged in debug mode and
                // yields null.
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(url).build();
                try {
                    okhttp3.Response response = client.newCall(request).execute();
                    String jsonBody = response.body().string();
                    if (Variable.DEBUG_MODE) Log.i(TAG, String.format("User Info Response %s", jsonBody));
                    return new JSONObject(jsonBody);
                } catch (Exception exception) {
                    if (Variable.DEBUG_MODE) Log.w(TAG, exception);
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                Log.d(TAG, "UserAccount：" + jsonObject.toString());
                try {
                    if (jsonObject != null) {
                        // Reads the email field without keeping it; a missing field is caught and
                        // printed.
                        jsonObject.getString("email");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }
    //endregion 獲取用戶信箱


    //region 取得 refresh Token
    private void getRefreshToken(final String refreshToken, final String accessToken) {
        // Starts at once; the URL passed to execute is not read, since doInBackground uses its own
        // fixed endpoint.
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... strings) {
                OkHttpClient client = new OkHttpClient();
                // Form fields of an OAuth refresh_token grant; the access token is also sent as a
                // bearer header.
                MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("client_id", "YOUR_CLIENT_ID.apps.googleusercontent.com")
                        .addFormDataPart("redirect_uri", "urn:ietf:wg:oauth:2.0:oob")
                        .addFormDataPart("grant_type", "refresh_token")
                        .addFormDataPart("refresh_token", refreshToken)//----------refresh token
                        .build();

                Request request = new Request.Builder()
                        .header("Authorization", "Bearer " + accessToken)//-----------access token
                        .post(body)
                        .url("https://www.googleapis.com/oauth2/v4/token")
                        .build();

                // An IOException or a body that is not JSON returns null.
                try {
                    okhttp3.Response response = client.newCall(request).execute();
                    String jsonBody = response.body().string();
                    return new JSONObject(jsonBody);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }


            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                // A null result ends the chain without any message.
                if (jsonObject == null) {
                    return;
                }
                Log.d(TAG, "取得Token結果：" + jsonObject.has("access_token"));
                try {
                    // A reply without access_token, such as an error reply, throws here, so
                    // getGooglePlayData is not called.
                    String newAccessToken = jsonObject.getString("access_token");
                    JSONObject result = CommonBilling.getPurchaseJSONObject();
                    String productId = result.getString("productId");
                    String purchaseToken = result.getString("purchaseToken");
                    getGooglePlayData(productId, purchaseToken, newAccessToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute("https://www.googleapis.com/oauth2/v4/token");
    }
    //endregion 取得 refresh Token


    private void setBuildAuthorizationService() {
        // Authorization and token endpoints are given directly rather than fetched by discovery.
        AuthorizationServiceConfiguration serviceConfig = new AuthorizationServiceConfiguration(
                Uri.parse("https://accounts.google.com/o/oauth2/v2/auth"),
                Uri.parse("https://www.googleapis.com/oauth2/v4/token"));

        // Dispose the previous service first, since setUpdateAccount can call this method again.
        if (authorizationService != null) authorizationService.dispose();
        authorizationService = new AuthorizationService(this);
        // This redirect scheme must match the one registered for AppAuth's redirect receiver, or
        // the result never reaches onActivityResult.
        Uri redirectUri = Uri.parse("com.dalrito.mesoda:/oauth2callback");
        AuthorizationRequest.Builder authRequestBuilder =
                new AuthorizationRequest.Builder(serviceConfig,
                        "YOUR_CLIENT_ID.apps.googleusercontent.com",
                        ResponseTypeValues.CODE,
                        redirectUri);
        // Requests OpenID identity, email and profile, plus the androidpublisher scope that the
        // subscription query needs.
        authRequestBuilder.setScope("openid email profile https://www.googleapis.com/auth/androidpublisher");
        AuthorizationRequest authRequest = authRequestBuilder.build();
        // Launches the browser-based flow; the result comes back under RC_AUTH.
        startActivityForResult(authorizationService.getAuthorizationRequestIntent(authRequest), RC_AUTH);
    }


    private void getGooglePlayData(String productId, String purchaseToken, final String accessToken) {
        Log.d(TAG, "productId：" + productId);
        Log.d(TAG, "purchaseToken：" + purchaseToken);

        final String packageName = "com.dalrito.mesoda";
        String subscriptionID = productId;
        String subscriptionASYN = "subscriptionId";

        // The path keeps the literal words packageName, subscriptionId and token, while the real
        // package, subscription id and purchase token go in as query parameters.
        String URL = "https://www.googleapis.com/androidpublisher/v3/applications/packageName/purchases/subscriptions/subscriptionId/tokens/token?packageName=" + packageName + "&" + subscriptionASYN + "=" + subscriptionID + "&" + "token=" + purchaseToken;


        AsyncTask<String, Void, JSONObject> asyncTask = new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... strings) {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .header("Authorization", "Bearer " + accessToken)//-----------access token
                        .url(URL)
                        .get()
                        .build();
                // Any exception yields null, which onPostExecute ignores.
                try {
                    okhttp3.Response response = client.newCall(request).execute();
                    String jsonBody = response.body().string();
                    return new JSONObject(jsonBody);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return;
                }
                Log.d(TAG, "上傳結果：" + jsonObject.toString());
                // Shows the raw JSON reply to the user, whether it is a success or an error body.
                Toast.makeText(TokenKitActivity.this, jsonObject.toString(), Toast.LENGTH_SHORT).show();

            }
        };
        // The argument is not read by doInBackground, which uses the captured URL.
        asyncTask.execute(URL);
    }
}
