/*
 * Drives HealthActivity in its two modes and checks which server page its web view loads. With the
 * IsHealthPassport extra set to false it opens the member's daily report for today. Launched with
 * no intent it opens the health profile. Both URLs end in the member's area id, which setUp works
 * out once after sign-in so each test can build the addresses it expects.
 */
package com.dalrito.sodahome;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.dalrito.host.AppHost;
import com.dalrito.host.CompanyServer;
import com.dalrito.library.Variable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.dalrito.sodahome.ScreensTestState.loadedUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HealthActivity's daily report and health profile pages for the member on the phone. */
@RunWith(RobolectricTestRunner.class)
public class HealthTest {
    /**
     * The member's Area_Member_Id in Base64 with no line wraps and its '=' padding removed, as it
     * appears in the page URLs; for example "ab" encodes to "YWI=" and becomes "YWI".
     */
    private String areaId;

    @Before
    public void setUp() {
        // Sign-in and openMain must both run before the area id is read, because Variable.UserDB
        // holds the member only after them.
        ScreensTestState.setUp();
        ScreensTestState.signIn();
        ScreensTestState.openMain();
        areaId = Base64.encodeToString(Variable.UserDB.Area_Member_Id.getBytes(), Base64.NO_WRAP).replace("=", "");
    }

    @After
    public void tearDown() {
        ScreensTestState.tearDown();
    }

    @Test
    public void dailyReportShowsTodayAndKeepsItsLinks() {
        HealthActivity report = AppHost.launch(HealthActivity.class,
                new Intent(AppHost.app(), HealthActivity.class).putExtra("IsHealthPassport", false));
        String today = Variable.GatDate();
        String url = CompanyServer.BASE + "/spoz/login/member_daily_report/web/" + today + "/" + today + "/" + areaId + "/en";
        assertEquals(url, loadedUrl(report));
        assertTrue(ScreensTestState.page(url).contains("Daily report " + today));

        ScreensTestState.followLink(report, CompanyServer.BASE + "/spoz/login/member_profile/" + areaId + "/soda/en");
        // A link from the report to the profile page is refused with the not-supported toast, and
        // the report stays loaded.
        assertEquals(report.getString(R.string.notSupportFeature), ShadowToast.getTextOfLatestToast());
        assertEquals(url, loadedUrl(report));

        ScreensTestState.tap(report.findViewById(R.id.start_bt));
        assertTrue(report.isFinishing());
    }

    @Test
    public void healthProfileDownloadsItsReport() throws Exception {
        HealthActivity profile = AppHost.launch(HealthActivity.class, null);
        String url = CompanyServer.BASE + "/spoz/login/member_profile/" + areaId + "/soda/en";
        assertEquals(url, loadedUrl(profile));

        // the page's report link: the web view loads it, the server answers with a file
        String report = CompanyServer.BASE + ScreensTestState.link(ScreensTestState.page(url), "report");
        ScreensTestState.followLink(profile, report);
        assertEquals(report, loadedUrl(profile));
        // The test asks the server for the report's headers itself, then passes them to the web
        // view's download listener, as the web view would on a file response.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(report).openConnection();
        shadowOf((android.webkit.WebView) profile.findViewById(R.id.web)).getDownloadListener()
                .onDownloadStart(report, "", c.getHeaderField("Content-Disposition"), c.getContentType(), c.getContentLengthLong());

        DownloadManager dm = (DownloadManager) AppHost.app().getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one DownloadManager request, for the report's own URL, shows that the listener
        // enqueued the download.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(report, shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
    }
}
