package com.dalrito.sodahome;

import android.content.Intent;
import android.view.View;

import com.dalrito.host.AppHost;
import com.dalrito.host.CompanyServer;
import com.dalrito.library.Variable;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dalrito.sodahome.ScreensTestState.ACCOUNT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 2: a launch from another Dalrito app with its hand-off extras, and the shared course table. */
@RunWith(RobolectricTestRunner.class)
public class HandOffTest {

    @Before
    public void setUp() {
        ScreensTestState.setUp();
        ScreensTestState.signIn();
        ScreensTestState.rememberBoard();
    }

    @After
    public void tearDown() {
        ScreensTestState.tearDown();
    }

    /** What another app puts in the launch intent: who trains and today's items. */
    private static Intent handOff(String plainAccount, String plainMemberCode) {
        JsonObject item = new JsonObject();
        item.addProperty("trainingType", "attention");
        item.addProperty("trainingTime", 1);
        item.addProperty("difficulty", 2);
        item.addProperty("isFinished", 0);
        JsonArray items = new JsonArray();
        items.add(item);
        JsonObject data = new JsonObject();
        data.addProperty("account", CompanyServer.encrypt(plainAccount));
        data.addProperty("memberCode", CompanyServer.encrypt(plainMemberCode));
        data.add("data", items);
        return new Intent(Intent.ACTION_MAIN).setClassName(AppHost.app(), LogoActivity.class.getName())
                .putExtra("time", System.currentTimeMillis()).putExtra("data", data.toString()).putExtra("url", "");
    }

    @Test
    public void sameAccountStartsTheHandedCourseForItsMember() {
        AppHost.screenListener = System.out::println;
        AppHost.launch(LogoActivity.class, handOff(ACCOUNT, ACCOUNT + "02"));

        assertTrue(AppHost.runUntil(30000, () -> AppHost.current() instanceof GameActivity));
        assertEquals(CompanyServer.encrypt(ACCOUNT + "02"), Variable.UserDB.Member_Code.trim());
        assertEquals(1, Variable.nowItem);
    }
}
