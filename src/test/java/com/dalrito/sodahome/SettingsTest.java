/*
 * Drives SettingsActivity on a signed-in phone with the board linked, starting each test from
 * MainActivity's settings entry through ScreensTestState. The first test steps the picker arrows
 * and checks which values Config holds at once and which only after back. The second unlocks the
 * simplify style with the admin password, picks a style, and follows SimplifyActivity to its lock
 * and its second game. Config is the singleton the activity writes to, so the assertions read what
 * the screen saved.
 */
package com.dalrito.sodahome;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dalrito.host.AppHost;
import com.dalrito.library.Config;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.dalrito.sodahome.ScreensTestState.tap;
import static com.dalrito.sodahome.ScreensTestState.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** SettingsActivity's items, and the simplify (kiosk) style behind the admin password. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Config config;

    @Before
    public void setUp() {
        ScreensTestState.setUp();
        ScreensTestState.signIn();
        ScreensTestState.openMain();
        tap(AppHost.current().findViewById(R.id.settingsText));
        // runUntil returns false when the time runs out, so asserting it turns a screen that never
        // opens into a failure here.
        assertTrue(AppHost.runUntil(3000, () -> AppHost.current() instanceof SettingsActivity));
        config = Config.getInstance(AppHost.app());
    }

    @After
    public void tearDown() {
        // Closes the protocol task and Bluetooth service the app opened, so they do not run into
        // the next test.
        ScreensTestState.tearDown();
    }

    /** A press on one of the picker arrows (they act on touch up). */
    private static void press(View v) {
        // Both events share the down time t, and the up event is stamped 50 ms later at the same
        // point (1,1); because the arrows act on ACTION_UP, a down event alone would change
        // nothing.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static View view(int id) {
        return AppHost.current().findViewById(id);
    }

    @Test
    public void itemsAreKeptAndAppliedOnBack() {
        press(view(R.id.rightImgFL2));                                   // Metric -> Imperial
        press(view(R.id.rightImgFL3));
        press(view(R.id.rightImgFL3));
        press(view(R.id.rightImgFL3));                                   // auto course 30 s
        press(view(R.id.rightImgFL4));                                   // voice style 1, kept at once
        press(view(R.id.rightImgFL));                                    // voice language (English has one)
        // Voice style is already saved before back, while unit, auto course and language are
        // checked only after the screen closes.
        assertEquals(1, config.getVoiceStyle());
        assertEquals(AppHost.app().getString(R.string.Imperial), text(AppHost.current(), R.id.unitTextFL));

        tap(view(R.id.backView));

        assertTrue(AppHost.runUntil(3000, () -> AppHost.current() instanceof MainActivity));
        // The Imperial choice shown above is stored as unit 0. The single language press stays at
        // 0, because English has one voice.
        assertEquals(0, config.getUnit());
        assertTrue(config.getIsAutoCourse());
        assertEquals(30, config.getAutoCourseSecond());
        assertEquals(0, config.getLanguageItem());
        // Leaving settings with voice style 1 sets the global sound mode to JUST_ENCOURAGE.
        assertEquals(Global.SoundPlayType.JUST_ENCOURAGE, Global.nowSoundPlayType);
    }

    @Test
    public void simplifyStyleBehindAdminPasswordOpensTheKiosk() {
        // Six taps on this item bring up the admin password dialog.
        for (int i = 0; i < 6; i++) tap(view(R.id.btnNMNS));
        android.app.AlertDialog admin = ScreensTestState.alert();
        // The password field is found by walking the dialog's decor view, since the lookup here
        // has no id for it.
        findEdit(admin.getWindow().getDecorView()).setText("ADMIN_PASSWORD_PLACEHOLDER");   // the tree's placeholder (M20)
        tap(admin.getButton(DialogInterface.BUTTON_POSITIVE));
        android.app.Dialog style = ShadowDialog.getLatestDialog();
        press(style.findViewById(R.id.rightNMNSImg));
        press(style.findViewById(R.id.rightNMNSImg));                  // Reaction PK and Attention PK
        // Two presses on the right arrow move the style from 0 to 2.
        assertEquals(2, config.getSimplifyStyle());
        style.dismiss();
        tap(view(R.id.backView));
        assertTrue(AppHost.runUntil(3000, () -> AppHost.current() instanceof SimplifyActivity));
        assertEquals(AppHost.app().getString(R.string.title_reactionPK), text(AppHost.current(), R.id.icon_name1));

        // its settings stay locked to a wrong password
        tap(view(R.id.btnSetting));
        android.app.AlertDialog lock = ScreensTestState.alert();
        ((EditText) lock.findViewById(R.id.et_password)).setText("1234");
        tap(lock.getButton(DialogInterface.BUTTON_POSITIVE));
        // A wrong password leaves SimplifyActivity as the current screen, so its settings do not
        // open.
        assertTrue(AppHost.current() instanceof SimplifyActivity);

        // its second game
        tap(view(R.id.imageIcon2));
        assertTrue(AppHost.runUntil(3000, () -> AppHost.current() instanceof GameActivity));
        // The second icon starts GameActivity with item 6 selected.
        assertEquals(6, Variable.nowItem);
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the tree has
     * none.
     */
    private static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = findEdit(g.getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
