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

/** A launch from another Dalrito app with its hand-off extras, and the shared course table. */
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

    /** A course of one item not yet done, as the apps hand it to each other. */
    private static JsonArray course(String trainingType, int trainingTime, int difficulty) {
        JsonObject item = new JsonObject();
        item.addProperty("trainingType", trainingType);
        item.addProperty("trainingTime", trainingTime);
        item.addProperty("difficulty", difficulty);
        item.addProperty("isFinished", 0);
        JsonArray items = new JsonArray();
        items.add(item);
        return items;
    }

    /** What another app puts in the launch intent: who trains and today's items. */
    private static Intent handOff(String plainAccount, String plainMemberCode) {
        JsonArray items = course("attention", 1, 2);
        JsonObject data = new JsonObject();
        data.addProperty("account", CompanyServer.encrypt(plainAccount));
        data.addProperty("memberCode", CompanyServer.encrypt(plainMemberCode));
        data.add("data", items);
        return new Intent(Intent.ACTION_MAIN).setClassName(AppHost.app(), LogoActivity.class.getName())
                .putExtra("time", System.currentTimeMillis()).putExtra("data", data.toString()).putExtra("url", "");
    }

    @Test
    public void sameAccountStartsTheHandedCourseForItsMember() {
        AppHost.launch(LogoActivity.class, handOff(ACCOUNT, ACCOUNT + "01"));

        assertTrue(AppHost.runUntil(30000, () -> AppHost.current() instanceof GameActivity));
        assertEquals(CompanyServer.encrypt(ACCOUNT + "01"), Variable.UserDB.Member_Code.trim());   // not the last user (02)
        assertEquals(1, Variable.nowItem);
    }

    /** "No" to the account change keeps the phone's account and goes on to the board. */
    @Test
    public void otherAccountDeclinedKeepsThePhonesAccount() {
        AppHost.launch(LogoActivity.class, handOff("other01", "other0101"));
        assertTrue(AppHost.runUntil(2000, () -> ScreensTestState.alert() != null));
        android.app.AlertDialog ask = ScreensTestState.alert();
        ask.findViewById(R.id.dialog_cancel).performClick();

        assertTrue(AppHost.runUntil(30000, () -> AppHost.current() instanceof MainActivity));
        assertEquals(CompanyServer.encrypt(ACCOUNT), Variable.NowSystem.account);
        assertEquals(2, Variable.UserDB.SelectAllUser().size());
    }

    /** A course another app opened for this app in the shared table starts when the app comes to the front. */
    @Test
    public void sharedCourseTableStartsTheCourseOnReturn() throws Exception {
        ScreensTestState.openMain();
        JsonArray today = course("memory", 2, 1);
        JsonArray apps = new JsonArray();
        apps.add("com.soda.health");
        JsonObject table = new JsonObject();
        table.add("Table", apps);
        table.addProperty("OpenCourse", 1);
        table.add("TodayCourse", today);
        table.addProperty("account", CompanyServer.encrypt(ACCOUNT));
        table.addProperty("memberCode", CompanyServer.encrypt(ACCOUNT + "01"));
        table.addProperty("moreSPOZ", 0);
        table.addProperty("presetSPOZ", 0);
        table.addProperty("TrainingAPP", "com.soda.health");
        java.io.File dir = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DalritoTable");
        dir.mkdirs();
        java.io.File file = new java.io.File(dir, "dalritoTable.csv");
        java.nio.file.Files.write(file.toPath(), table.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));

        // away to Settings and back: MainActivity starts again
        ScreensTestState.tap(AppHost.current().findViewById(R.id.settingsText));
        ScreensTestState.tap(AppHost.current().findViewById(R.id.backView));

        assertTrue(AppHost.runUntil(10000, () -> AppHost.current() instanceof GameActivity));
        assertEquals(CompanyServer.encrypt(ACCOUNT + "01"), Variable.UserDB.Member_Code.trim());
        String left = new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(left, left.contains("\"OpenCourse\":0"));
    }
}
