package com.dalrito.sodahome;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.dalrito.host.AppHost;
import com.dalrito.host.BoardStandIn;
import com.dalrito.library.Variable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

/** Job 8: leaving the app by its close dialog or by the Home key. */
@RunWith(RobolectricTestRunner.class)
public class CloseAppTest {
    private BoardStandIn board;
    private MainActivity main;

    @Before
    public void setUp() {
        board = ScreensTestState.setUp();
        ScreensTestState.signIn();
        main = ScreensTestState.openMain();
    }

    @After
    public void tearDown() {
        ScreensTestState.tearDown();
    }

    private void assertAppEnded() {
        // the app's 500 ms for the link thread to send 1A, in real time (AppHost.run moves the
        // main looper's clock much faster than background threads run)
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        assertTrue(AppHost.runUntil(2000, () -> !board.isLinked()));
        AppHost.run(1000);
        assertTrue(board.count("1A") >= 1);
        assertEquals(0, Variable.FirstOpenApp);                 // databases closed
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
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertAppEnded();
    }
}
