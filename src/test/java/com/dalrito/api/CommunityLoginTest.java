/*
 * Runs the community login through LoginActivity without rendering a page. The test checks that
 * the page the web view loaded points at the area login form, then hands the web view client the
 * result address the server builds for the account. It then waits for the member and record pulls,
 * checks the stored record, and runs the main looper until BluetoothActivity is started with the
 * CommunityFirstLogin flag.
 */
package com.dalrito.api;

import android.content.Intent;
import android.webkit.WebView;

import com.dalrito.host.CompanyServer;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Protocol_App;
import com.dalrito.sodahome.BluetoothActivity;
import com.dalrito.sodahome.LoginActivity;
import com.soda.health.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;

import android.os.Looper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The community login page, then the members and their records, then the Bluetooth page. */
@RunWith(RobolectricTestRunner.class)
public class CommunityLoginTest {

    @Before
    public void setUp() {
        ServerTestState.setUp();
        // Logs out first, so the activity starts with no account set.
        Variable.NowSystem.setLogout();
        // A Protocol_App is created only when none exists yet.
        if (Variable.protocol_App == null) Variable.protocol_App = new Protocol_App();
    }

    @Test
    public void loginStoresTheMembersAndTheirRecordsThenOpensBluetooth() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.web);

        // The web view's part: the page it loaded, its form sent with the account's credentials.
        String pageUrl = shadowOf(web).getLastLoadedUrl();
        // The page is fetched over HTTP directly because Robolectric's web view loads nothing.
        try (InputStream in = new URL(pageUrl).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("/spoz/app/area_login_web"));
        }
        String dataAddress = CompanyServer.loginResultAddress("1", ServerTestState.ACCOUNT, ServerTestState.PASSWORD);
        // Calling onPageFinished with the result address lets the client read the login result as
        // if the web view had arrived there.
        shadowOf(web).getWebViewClient().onPageFinished(web, dataAddress);

        // The account is kept in its encrypted form.
        assertEquals(CompanyServer.encrypt(ServerTestState.ACCOUNT), Variable.NowSystem.account);
        assertTrue(ServerTestState.await(() -> Variable.UserDBAPI.SelectAllUser().size() == 2
                && Variable.RecordDBAPI.SelectAllRecord().size() == 1));
        HashMap<String, Object> record = Variable.RecordDBAPI.SelectAllRecord().get(0);
        assertEquals(CompanyServer.encrypt("sunny0101"), record.get("Member_Code"));
        assertEquals("3", record.get("Training_Item"));

        // Idling three seconds lets delayed navigation posted to the main looper run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Skips any other activities started before BluetoothActivity; the loop stops at a match
        // or at null.
        while (next != null && next.getComponent() != null
                && !next.getComponent().getClassName().equals(BluetoothActivity.class.getName())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(next);
        assertTrue(next.getBooleanExtra("CommunityFirstLogin", false));
    }
}
