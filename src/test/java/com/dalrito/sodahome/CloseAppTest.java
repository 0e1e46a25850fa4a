package com.dalrito.sodahome;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.dalrito.host.AppHost;
import com.dalrito.host.BoardStandIn;
import com.dalrito.host.CompanyServer;
import com.dalrito.library.Variable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;

/** Leaving the app by its close dialog or by the Home key. */
@RunWith(RobolectricTestRunner.class)
public class CloseAppTest {
    private BoardStandIn board;
    private MainActivity main;

    @Before
    public void setUp() {
        board = ScreensTestState.setUp();
        ScreensTestState.signIn();
        main = ScreensTestState.openMain();
        // the detection check BluetoothActivity started for the member is done
        assertTrue(AppHost.runUntil(5000, () -> CompanyServer.requests.stream().anyMatch(r -> r.contains("detection_status"))));
        AppHost.run(500);
    }

    @After
    public void tearDown() {
        ScreensTestState.tearDown();
    }

    private void assertAppEnded() {
        // Polls up to 2 s for the link to drop, then runs 1 s more so the shutdown steps after it
        // finish before they are checked.
        assertTrue(AppHost.runUntil(2000, () -> !board.isLinked()));
        AppHost.run(1000);
        assertTrue(board.count("1A") >= 1);
        assertEquals(0, Variable.FirstOpenApp);                 // databases closed
        // A query on the closed user database is expected to throw IllegalStateException; any
        // result means it is still open.
        try {
            Variable.UserDB.Select();
            fail("USER still open");
        } catch (IllegalStateException expected) {
        }
        assertTrue(main.isFinishing() || main.isDestroyed());
    }

    @Test
    public void closeDialogEndsTheApp() {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        android.app.AlertDialog dialog = ScreensTestState.alert();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.run(1000);
        assertTrue(main == AppHost.current() && board.isLinked());       // "no" keeps the app

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ScreensTestState.alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertAppEnded();
    }

    @Test
    public void homeKeyEndsTheApp() {
        // The system sends this broadcast with the reason homekey when Home is pressed, so sending
        // it here makes the app react as it would to the key.
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertAppEnded();
    }
}
