/*
 * Runs TokenKitActivity under Robolectric with a browser package installed and an empty
 * managed-restrictions bundle, so AppAuth can hand its sign-in request to a browser that never
 * answers. The first test follows that request, then the activity's give-up path to MainActivity
 * after repeated returns without a result. The second writes what an earlier sign-in leaves, in
 * the AuthStatePreference file and in Config. It then checks that GoogleToken reuses the kept
 * access token before its expiry.
 */
package com.dalrito.sodahome;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionsManager;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;

import com.dalrito.library.Config;
import com.dalrito.library.CoreTestState;
import com.dalrito.library.GoogleToken;
import com.dalrito.library.Variable;


import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.RedirectUriReceiverActivity;
import net.openid.appauth.ResponseTypeValues;
import net.openid.appauth.TokenResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TokenKitActivityTest {

    @Before
    public void setUp() {
        CoreTestState.reset();
        // The browser is installed before any activity is built, since the sign-in request goes to
        // whatever handles browsable http or https VIEW intents.
        installBrowser();
        // A device without managed restrictions answers with an empty set.
        RestrictionsManager restrictions = (RestrictionsManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.RESTRICTIONS_SERVICE);
        shadowOf(restrictions).setApplicationRestrictions(new Bundle());
    }

    /** The system's browser, which takes the sign-in request (and here never answers it). */
    private static void installBrowser() {
        // A package with a signature and one activity whose filter takes browsable, default VIEW
        // intents for http and https.
        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.example.browser";
        browser.signatures = new Signature[]{new Signature("0102")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(browser);
        ComponentName activity = new ComponentName(browser.packageName, browser.packageName + ".Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The activity has to be registered before an intent filter can be attached to it.
        pm.addActivityIfNotPresent(activity);
        pm.addIntentFilterForActivity(activity, filter);
    }

    @Test
    public void opensSignInAndGivesUpToMainWhenNothingAnswers() {
        ActivityController<TokenKitActivity> c = Robolectric.buildActivity(TokenKitActivity.class).setup();
        ShadowActivity screen = shadowOf(c.get());

        // The activity starts the sign-in for result with code 2301, and it goes to AppAuth's
        // management activity, not straight to the browser.
        ShadowActivity.IntentForResult request = screen.getNextStartedActivityForResult();
        assertEquals(2301, request.requestCode);
        assertEquals(AuthorizationManagementActivity.class.getName(), request.intent.getComponent().getClassName());
        // the browser's answer to the redirect comes back to AppAuth
        Intent answer = new Intent(Intent.ACTION_VIEW, Uri.parse("com.dalrito.mesoda:/oauth2callback?code=c"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The redirect scheme must resolve to AppAuth's receiver activity, or the browser's answer
        // could not reach the app.
        assertEquals(RedirectUriReceiverActivity.class.getName(),
                c.get().getPackageManager().resolveActivity(answer, 0).activityInfo.name);

        // Taking the request off the started-activity queue leaves the queue empty, so the null
        // check after the first return proves nothing new was started.
        assertEquals(request.intent, screen.getNextStartedActivity());

        // The sign-in screen comes back without an answer; after a few such returns the screen
        // gives up and goes on to the main page.
        c.pause().stop().restart().resume();
        // One return without an answer is not enough to give up.
        assertNull(screen.getNextStartedActivity());
        // Up to three more returns, stopping as soon as the activity is finishing, so at most four
        // returns in all.
        for (int i = 0; i < 3 && !c.get().isFinishing(); i++) c.pause().stop().restart().resume();
        assertEquals(MainActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void googleTokenReusesTheTokenItKeptUntilItExpires() {
        // Built only to have a context. The sign-in request its own start pushes is not looked at
        // here.
        TokenKitActivity screen = Robolectric.buildActivity(TokenKitActivity.class).setup().get();
        // What an earlier sign-in left: the AppAuth state and the token with its expiry.
        AuthorizationRequest request = new AuthorizationRequest.Builder(
                new AuthorizationServiceConfiguration(Uri.parse("https://accounts.google.com/o/oauth2/v2/auth"),
                        Uri.parse("https://www.googleapis.com/oauth2/v4/token")),
                "client", ResponseTypeValues.CODE, Uri.parse("com.dalrito.mesoda:/oauth2callback")).build();
        AuthorizationResponse response = new AuthorizationResponse.Builder(request).setAuthorizationCode("code").build();
        AuthState state = new AuthState(response, null);
        // The token response puts "access-1" into the AuthState; the null argument marks the
        // exchange as successful.
        state.update(new TokenResponse.Builder(response.createTokenExchangeRequest())
                .setTokenType("Bearer").setAccessToken("access-1").build(), null);
        // commit writes synchronously, so the state is stored before GoogleToken reads it.
        screen.getSharedPreferences("AuthStatePreference", Context.MODE_PRIVATE).edit()
                .putString("AUTH_STATE", state.jsonSerializeString()).commit();
        Config config = Config.getInstance(screen);
        config.setAccessToken("access-1");
        config.setAccountName("amy@example.com");
        // The expiry is one hour (3,600,000 ms) after now, so the kept token still counts as
        // valid.
        config.setRefresh_token(System.currentTimeMillis() + 3_600_000L, "refresh-1");

        // enablePostAuthorizationFlows returns true when it can reuse the kept state. After that,
        // the static getters give the kept token and account.
        assertTrue(new GoogleToken(screen).enablePostAuthorizationFlows());
        assertEquals("access-1", GoogleToken.getMyAccessToken());
        assertEquals("amy@example.com", GoogleToken.getMyAccount().name);
    }
}
