/*
 * Drives BillingActivity in the personal edition against the test company server. One test grants
 * the accounts permission, submits a scanned contract code through ScanActivity, and checks the
 * refusal toast, the set_contract request and the way back to Main. The other feeds a 12-month
 * Play purchase to CommonBilling and checks the stored expiry and the report to the server. setUp
 * resets the static host, billing and server state and signs the account in on both SystemDB and
 * UserDB before each test.
 */
package com.dalrito.sodahome;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.dalrito.data.SODABillingData;
import com.dalrito.host.AppHost;
import com.dalrito.host.CompanyServer;
import com.dalrito.library.CommonBilling;
import com.dalrito.library.CoreTestState;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;
import com.dalrito.sql.SODABillingDB;
import com.dalrito.sql.SystemDB;
import com.dalrito.sql.UserDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

    private static final String ACCOUNT = "amy@example.com";
    private Application app;

    @Before
    public void setUp() {
        CoreTestState.reset();
        AppHost.reset();
        CommonBilling.setCloseBilling();
        CommonBilling.skuDetailsList.clear();
        CompanyServer.start();
        CompanyServer.reset();
        app = RuntimeEnvironment.getApplication();
        // The personal edition, signed in.
        Global.IsCommunity = false;
        Variable.NowSystem = new SystemDB(app);
        Variable.NowSystem.account = ACCOUNT;
        Variable.UserDB = new UserDB(app);
        Variable.UserDB.User_Account = ACCOUNT;
    }

    @After
    public void tearDown() {
        CommonBilling.setCloseBilling();
    }

    /**
     * Sends a down and an up event at the same point, 50 ms apart, so a view that reacts to touch
     * events rather than to performClick sees a whole tap.
     */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void asksForAccountsThenSendsAScannedCodeAndShowsTheRefusal() {
        BillingActivity screen = AppHost.launch(BillingActivity.class, null);
        assertEquals(Manifest.permission.GET_ACCOUNTS,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // The permission is granted on the application shadow before the result reaches the
        // screen, so a later permission check inside the screen also sees it granted.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.GET_ACCOUNTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        AppHost.run(500);
        // No store answers here, so no plan is offered.
        assertEquals(View.GONE, screen.findViewById(R.id.buyTwelve).getVisibility());

        tap(screen.findViewById(R.id.QRCode));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the host 100 ms to start ScanActivity after the dialog's positive button.
        AppHost.run(100);
        ScanActivity scan = (ScanActivity) AppHost.current();
        EditText code = scan.findViewById(R.id.scanCode);
        code.setText("QR-2024-0001");
        // The done action on the code field submits the typed code as a scan would, and that
        // submission is what reaches the server.
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertTrue(AppHost.runUntil(5000, () -> "contract_refused".equals(ShadowToast.getTextOfLatestToast())));
        assertSame(screen, AppHost.current());
        String sent = CompanyServer.requests.get(CompanyServer.requests.size() - 1);
        // paykind=2 marks the scanned-code path; the purchase test below expects paykind=1 for a
        // Play purchase.
        assertTrue(sent, sent.startsWith("/spoz/api/set_contract") && sent.contains("qrcode=QR-2024-0001")
                && sent.contains("paykind=2"));

        // the back control leaves for Main (which opened this screen over the board's link)
        Variable.protocol_App = new com.dalrito.protocol.Protocol_App();
        screen.findViewById(R.id.backView).performClick();
        assertTrue(AppHost.runUntil(5000, () -> AppHost.current() instanceof MainActivity));
    }

    @Test
    public void aTwelveMonthPurchaseIsKeptFor372DaysAndSentAsTwelveMonths() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        AppHost.launch(BillingActivity.class, null);
        // Taken just before the purchase is built and used as its purchaseTime, so the expected
        // expiry below can be derived from it.
        long bought = System.currentTimeMillis();
        // Play's answer for a bought 12-month plan, as the billing client hands it on.
        Purchase paid = new Purchase("{\"orderId\":\"GPA.1234\",\"packageName\":\"com.soda.health\","
                + "\"productId\":\"com.dalrito.mesoda.course.c\",\"purchaseTime\":" + bought
                + ",\"purchaseState\":0,\"purchaseToken\":\"token-1\",\"autoRenewing\":true}", "signature-1");
        // Called directly with an OK result, as the billing client would call its listener, so no
        // store connection is needed.
        new CommonBilling().onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(paid));

        SODABillingData row = new SODABillingDB(app).getLastItem(ACCOUNT);
        assertNotNull(row);
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(bought);
        // The expected end is the purchase time plus 372 days added on a calendar in the default
        // zone; a purchase at time T must store T plus 372 calendar days as its expiry.
        end.add(Calendar.DATE, 372);
        assertEquals(end.getTimeInMillis(), row.getExpiryTimeMillis());
        assertEquals("12", row.getContract_time());
        // The report arrives asynchronously, so the test polls the server's whole request log for
        // up to 5 s instead of reading its last entry.
        assertTrue(AppHost.runUntil(5000, () -> CompanyServer.requests.stream().anyMatch(
                r -> r.startsWith("/spoz/api/set_contract") && r.contains("contract_time=12") && r.contains("paykind=1"))));
    }
}
