package com.dalrito.sodahome;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.dalrito.api.ApiEncrypt;
import com.dalrito.host.AppHost;
import com.dalrito.host.CompanyServer;
import com.dalrito.library.Config;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;
import com.dalrito.sql.DataBaseClass;
import com.dalrito.sql.SerialDB;
import com.dalrito.sql.SystemDB;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's start from the launcher, LogoActivity to LoginActivity or BluetoothActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        ScreensTestState.setUp();
    }

    @After
    public void tearDown() {
        ScreensTestState.tearDown();
    }

    private static void launch() {
        // Builds the same launcher intent a tap on the app icon sends, with the component set
        // explicitly to LogoActivity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(AppHost.app(), LogoActivity.class.getName());
        AppHost.launch(LogoActivity.class, launcher);
    }

    private static void sql(String statement, Object... args) {
        // Opens a new writable handle on the app's own database file for each call, so the app
        // sees the change at launch. The args are bound to the statement's ? marks in order.
        SQLiteDatabase db = new DataBaseClass(AppHost.app()).getWritableDatabase();
        db.execSQL(statement, args);
    }

    @Test
    public void firstStartPicksCommunityEditionAndOpensLogin() {
        launch();
        assertTrue(AppHost.runUntil(10000, () -> AppHost.current() instanceof LoginActivity));
        assertTrue(Global.IsCommunity);
        assertEquals(Global.MachineSODA, Global.MachineType);
        assertTrue(Variable.ProtectFlag);
    }

    /** With an account the start uploads a member changed offline (its own height and weight) and opens Bluetooth. */
    @Test
    public void signedInStartUploadsPendingMemberAndOpensBluetooth() {
        ScreensTestState.signIn();
        // Member 101 gets height 160 and weight 58 with Upd_Upload='false', which leaves an update
        // pending for the start to send.
        sql("UPDATE USER SET HEIGHT=?, WEIGHT=?, Upd_Upload='false' WHERE User_ID='101'", 160, 58);

        launch();

        assertTrue(AppHost.runUntil(10000, () -> AppHost.current() instanceof BluetoothActivity));
        JsonObject m = CompanyServer.member("sunny0101");
        assertEquals("160", m.get("height").getAsString());
        assertEquals("58", m.get("weight").getAsString());
    }

    /** An install from before the one-time migration: rows are rewritten once, then Bluetooth. */
    @Test
    public void oldInstallRunsTheMigrationOnce() {
        ScreensTestState.signIn();
        // A version check of 0 makes the start treat the install as one from before the migration.
        Config.getInstance(AppHost.app()).setVersionCheckSystemSQL(0);
        // the old form: plain name and member code, a member never uploaded
        sql("UPDATE USER SET User_Name=?, Member_Code=?, HEIGHT=?, WEIGHT=?, Ins_Upload='false' WHERE User_ID='101'",
                "Mei Lin", "sunny0101", 160, 58);
        // Emptying Serial leaves the migration to rebuild that table; after it runs, the account's
        // serial id is 2.
        sql("DELETE FROM Serial");

        launch();

        // DatabaseFieldUpdate must appear within 5 s, then BluetoothActivity within 10 s more.
        assertTrue(AppHost.runUntil(5000, () -> AppHost.current() instanceof DatabaseFieldUpdate));
        assertTrue(AppHost.runUntil(10000, () -> AppHost.current() instanceof BluetoothActivity));
        Variable.UserDB.SelectFromData("User_ID", "101");
        // The migration stores the plain member code and name encrypted with ApiEncrypt and keeps
        // height and weight unchanged.
        assertEquals(ApiEncrypt.encryptData("sunny0101"), Variable.UserDB.Member_Code.trim());
        assertEquals(ApiEncrypt.encryptData("Mei Lin"), Variable.UserDB.User_Name.trim());
        assertEquals("160", Variable.UserDB.HEIGHT);
        assertEquals("58", Variable.UserDB.WEIGHT);
        SerialDB serial = new SerialDB(AppHost.app());
        assertEquals(2, serial.getSerialID(Variable.NowSystem.account));
        assertEquals("160", CompanyServer.member("sunny0101").get("height").getAsString());
        // The check accepts 2 or more, because the migration may leave a higher version value.
        assertTrue(Config.getInstance(AppHost.app()).getVersionCheckSystemSQL() >= 2);
    }

    /** A database kept from version 3 opens upgraded, with the columns and tables the app reads. */
    @Test
    public void version3DatabaseOpensUpgraded() {
        // Builds a bare file under the app's database name that holds only a three-column USER
        // table and user_version 3.
        AppHost.app().deleteDatabase("SODACommuityDB");
        AppHost.app().getDatabasePath("SODACommuityDB").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(AppHost.app().getDatabasePath("SODACommuityDB"), null);
        old.execSQL("CREATE TABLE USER (_id INTEGER PRIMARY KEY, User_ID TEXT, member_status TEXT)");
        old.setVersion(3);
        old.close();

        // Opening through DataBaseClass must bring the file up to date; each rawQuery throws if a
        // named column or table is missing, and each cursor is closed at once.
        SQLiteDatabase db = new DataBaseClass(AppHost.app()).getReadableDatabase();
        db.rawQuery("SELECT HEIGHT, WEIGHT, Area_Member_Id, Is_Able FROM USER", null).close();
        db.rawQuery("SELECT * FROM RECORD_SAMPLE_INFO", null).close();
        db.rawQuery("SELECT * FROM coursePathCSV", null).close();
    }

    /** Settings saved over a SYSTEM row an older version left are read back. */
    @Test
    public void settingsSaveOverAnOlderSystemRow() {
        // VerID 8 makes the existing SYSTEM row look like one an older version wrote.
        sql("UPDATE SYSTEM SET VerID=8");
        SystemDB sys = new SystemDB(AppHost.app());
        sys.account = "someone";
        sys.Save();
        sys.account = "someone else";
        sys.Save();
        // A fresh SystemDB reads the stored row, so the second Save has to replace the first
        // account, not leave it.
        assertEquals("someone else", new SystemDB(AppHost.app()).account);
    }
}
