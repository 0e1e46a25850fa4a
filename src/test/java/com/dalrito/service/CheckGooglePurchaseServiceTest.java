/*
 * Checks that asking BillingActivity for the last contract starts CheckGooglePurchaseService. It
 * then checks that the service binds to the Play billing service when a sign-in token is stored
 * and that service is present on the device. setUp clears the shared static state and any open
 * billing client before each test, and tearDown closes billing again, because Variable.NowSystem
 * and CommonBilling are static and outlive a single test.
 */
package com.dalrito.service;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.dalrito.library.CommonBilling;
import com.dalrito.library.Config;
import com.dalrito.library.CoreTestState;
import com.dalrito.library.Variable;
import com.dalrito.sodahome.BillingActivity;
import com.dalrito.sql.SystemDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckGooglePurchaseServiceTest {

    private Application app;

    @Before
    public void setUp() {
        CoreTestState.reset();
        CommonBilling.setCloseBilling();
        app = RuntimeEnvironment.getApplication();
        Variable.NowSystem = new SystemDB(app);
        Variable.NowSystem.account = "amy@example.com";
    }

    @After
    public void tearDown() {
        CommonBilling.setCloseBilling();
    }

    @Test
    public void lastContractLookupStartsThePurchaseCheckWhichAsksPlay() {
        // The screen waits for the accounts permission, so nothing else of it runs.
        BillingActivity screen = Robolectric.buildActivity(BillingActivity.class).setup().get();
        // Drains every service the screen started while it was set up, so the next
        // getNextStartedService call returns only what getLastBilling_Contract starts.
        while (shadowOf(app).getNextStartedService() != null) { }

        screen.getLastBilling_Contract();
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(CheckGooglePurchaseService.class.getName(), check.getComponent().getClassName());

        // A Google sign-in is stored, and Play's billing service is on the device (it never answers here).
        Config.getInstance(app).setRefresh_token(System.currentTimeMillis() + 3_600_000L, "refresh-1");
        ComponentName play = new ComponentName("com.android.vending", "com.google.android.finsky.billing.iab.InAppBillingService");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addServiceIfNotPresent(play);
        pm.addIntentFilterForService(play, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        // Counted before the service runs, so the assertion below checks for exactly one new
        // binding rather than a total.
        int bound = shadowOf(app).getBoundServiceConnections().size();

        CheckGooglePurchaseService service = Robolectric.buildService(CheckGooglePurchaseService.class, check).create().get();
        // onHandleIntent is called directly on the test thread, so the bind has happened before
        // the next line reads the connections.
        service.onHandleIntent(check);
        assertEquals(bound + 1, shadowOf(app).getBoundServiceConnections().size());
    }
}
