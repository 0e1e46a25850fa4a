/*
 * Drives the main menu and the member screens it opens, checking the UI and also the member
 * records on the server and in the local UserDB. setUp prepares the shared test state, keeps the
 * board object it returns, and signs in; each test then opens MainActivity and moves on by tapping
 * views and waiting with runUntil. Member forms and list rows are reached through the latest
 * dialog and through row views the list adapter builds. Tests that change the unit setting, such
 * as Imperial, relaunch MainActivity so the next form is built with that setting.
 */
package com.dalrito.sodahome;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Spinner;

import com.dalrito.api.ApiEncrypt;
import com.dalrito.host.AppHost;
import com.dalrito.host.CompanyServer;
import com.dalrito.library.Config;
import com.dalrito.library.Variable;
import com.dalrito.sql.SerialDB;
import com.dalrito.sql.UserDB;
import com.google.gson.JsonObject;
import com.dalrito.host.BoardStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.dalrito.sodahome.ScreensTestState.ACCOUNT;
import static com.dalrito.sodahome.ScreensTestState.tap;
import static com.dalrito.sodahome.ScreensTestState.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The main menu and the screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    private BoardStandIn board;

    @Before
    public void setUp() {
        // The board is kept only for the logout test, which counts what the app sent to it.
        board = ScreensTestState.setUp();
        ScreensTestState.signIn();
    }

    @After
    public void tearDown() {
        ScreensTestState.tearDown();
    }

    @Test
    public void showsVersionAndUserAndOpensItsPages() {
        MainActivity main = ScreensTestState.openMain();
        // The version label is the app name with "6.1" appended.
        assertEquals(main.getString(R.string.app_name) + "6.1", text(main, R.id.VersionText));
        assertTrue(text(main, R.id.UserText), text(main, R.id.UserText).endsWith("Chen Wei"));

        int[] buttons = {R.id.prescriptionText, R.id.resultsText, R.id.startText, R.id.settingsText, R.id.selectuserText};
        Class<?>[] pages = {PrescriptionActivity.class, ResultsActivity.class, MenuActivity.class, SettingsActivity.class, ApSearchActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // A tap that opened a page leaves MainActivity behind, so it is launched again and
            // each button is tapped from the menu.
            if (!(AppHost.current() instanceof MainActivity)) AppHost.launch(MainActivity.class, null);
            tap(AppHost.current().findViewById(buttons[i]));
            Class<?> page = pages[i];
            assertTrue(page.getSimpleName(), AppHost.runUntil(3000, () -> page.isInstance(AppHost.current())));
        }
    }

    /** Fills the new-member form that is showing and confirms it. */
    private static void addMember(String name, boolean man, int heightPos, Integer inchPos, int weightPos) {
        // Works on the most recent dialog, so the caller must have opened the new-member form just
        // before.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.nameEdit)).setText(name);
        // performClick on the radio button rather than setChecked, so the form's click listener
        // records the sex.
        d.findViewById(man ? R.id.manRadio : R.id.womanRadio).performClick();
        ((Spinner) d.findViewById(R.id.heightEdit)).setSelection(heightPos);
        // A null inchPos means the metric form, where the second height spinner is left untouched;
        // the imperial form also needs the inches.
        if (inchPos != null) ((Spinner) d.findViewById(R.id.heightEdit2)).setSelection(inchPos);
        ((Spinner) d.findViewById(R.id.weightEdit)).setSelection(weightPos);
        // Lets the spinner selection listeners run before Enter reads the form.
        AppHost.run(200);
        tap(d.findViewById(R.id.btnEnter));
        // Gives the save time to reach the server before the caller checks it.
        AppHost.run(1000);
    }

    @Test
    public void newMemberInMetricAndImperialForms() {
        ScreensTestState.openMain();
        tap(AppHost.current().findViewById(R.id.newuserText));
        // Spinner positions count from the first entry, so 160 - 60 = 100 selects 160 cm and 55 -
        // 13 = 42 selects 55 kg.
        addMember("Lily Wu", false, 160 - 60, null, 55 - 13);            // 160 cm, 55 kg

        // Unit 0 switches to Imperial, and the relaunch on the next line rebuilds the form with
        // feet and inches.
        Config.getInstance(AppHost.app()).setUnit(0);            // Imperial
        AppHost.launch(MainActivity.class, null);
        tap(AppHost.current().findViewById(R.id.newuserText));
        // Position 4 gives 5 ft and position 9 gives 9 in; 69 in is 175.26 cm, which the server
        // stores as "175".
        addMember("Tom Wu", true, 5 - 1, 9, 80 - 13);                  // 5 ft 9 in, 80 kg (176 lb)

        // The two new members take the numbers 3 and 4 under the account.
        JsonObject lily = CompanyServer.member(ACCOUNT + "3");
        assertEquals(ApiEncrypt.encryptData("Lily Wu"), lily.get("name").getAsString());
        assertEquals("160", lily.get("height").getAsString());
        assertEquals("55", lily.get("weight").getAsString());
        assertEquals(0, lily.get("sex").getAsInt());
        JsonObject tom = CompanyServer.member(ACCOUNT + "4");
        assertEquals("175", tom.get("height").getAsString());
        assertEquals("80", tom.get("weight").getAsString());
        assertEquals(1, tom.get("sex").getAsInt());
        // The lookup loads the matching row into Variable.UserDB itself, so Member_Code is then
        // that row's.
        assertTrue(Variable.UserDB.SelectFromData("User_Name", ApiEncrypt.encryptData("Tom Wu")));
        assertEquals(ApiEncrypt.encryptData(ACCOUNT + "4"), Variable.UserDB.Member_Code);
        assertTrue(text(AppHost.current(), R.id.UserText).endsWith("Tom Wu"));

        // the member just added is the one selected, once the server has given it its ids
        com.dalrito.sql.UserDB rows = new com.dalrito.sql.UserDB(AppHost.app());
        // Waits until the local row carries the area id the server gave the member, using a
        // separate UserDB so the row loaded in Variable.UserDB stays in place.
        String lilyArea = lily.get("area_member_id").getAsString();
        assertTrue(AppHost.runUntil(5000, () -> rows.SelectFromData("Area_Member_Id", lilyArea)));
        // The extra database handle is closed once the wait ends.
        rows.close();
        tap(AppHost.current().findViewById(R.id.selectuserText));
        assertTrue(AppHost.runUntil(3000, () -> AppHost.current() instanceof ApSearchActivity));
        ((ListView) AppHost.current().findViewById(R.id.lv)).performItemClick(row(rowOf("Lily Wu")), rowOf("Lily Wu"), 0);
        // Selecting a row asks for confirmation, and only "agree" makes the member current.
        tap(ScreensTestState.alert().findViewById(R.id.dialog_agree));
        assertTrue(AppHost.runUntil(3000, () -> AppHost.current() instanceof MainActivity));
        assertTrue(text(AppHost.current(), R.id.UserText).endsWith("Lily Wu"));
    }

    /**
     * Builds a fresh row view from the adapter instead of finding one on screen; its child 1 opens
     * the edit form and child 2 starts the delete, through listeners that getView sets.
     */
    private static View row(int position) {
        ListView list = AppHost.current().findViewById(R.id.lv);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Rows are matched by the start of their first text, so a name followed by more text still
     * matches; no match throws AssertionError.
     */
    private static int rowOf(String name) {
        ListView list = AppHost.current().findViewById(R.id.lv);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((TextView) ((ViewGroup) row(i)).getChildAt(0)).getText().toString().startsWith(name)) return i;
        }
        throw new AssertionError(name + " not listed");
    }

    /** ApSearchActivity: select a member, edit one, delete one with the password, sync with the server. */
    @Test
    public void selectEditDeleteAndSyncMembers() {
        ScreensTestState.openMain();
        tap(AppHost.current().findViewById(R.id.selectuserText));
        assertTrue(AppHost.runUntil(3000, () -> AppHost.current() instanceof ApSearchActivity));

        // select
        ListView list = AppHost.current().findViewById(R.id.lv);
        // The click passes the built row view, its position and an id of 0.
        list.performItemClick(row(rowOf("Mei Lin")), rowOf("Mei Lin"), 0);
        assertTrue(text(ScreensTestState.alert(), R.id.dialog_message).contains("Mei Lin"));
        tap(ScreensTestState.alert().findViewById(R.id.dialog_agree));
        assertTrue(AppHost.runUntil(3000, () -> AppHost.current() instanceof MainActivity));
        assertTrue(text(AppHost.current(), R.id.UserText).endsWith("Mei Lin"));

        // edit, in the imperial form: Chen Wei (not the member on the phone) grows to 5 ft 7 in, and
        // keeps the barcode an older version stored for him
        Config.getInstance(AppHost.app()).setUnit(0);
        // A second UserDB writes a barcode into the member's row before the form opens, to check
        // that the edit keeps it.
        UserDB chen = new UserDB(AppHost.app());
        chen.SelectFromData("User_Name", ApiEncrypt.encryptData("Chen Wei"));
        chen.User_Barcode = "B1002";
        chen.InsertData();
        tap(AppHost.current().findViewById(R.id.selectuserText));
        assertTrue(AppHost.runUntil(3000, () -> AppHost.current() instanceof ApSearchActivity));
        // Child 1 of the row is its edit control.
        tap(((ViewGroup) row(rowOf("Chen Wei"))).getChildAt(1));
        android.app.Dialog form = ShadowDialog.getLatestDialog();
        assertEquals("B1002", ((EditText) form.findViewById(R.id.barcoceEdit)).getText().toString());
        // The form takes sex from the stored member, 1 checking the man radio.
        assertTrue(((android.widget.RadioButton) form.findViewById(R.id.manRadio)).isChecked());   // sex 1 on the server
        ((Spinner) form.findViewById(R.id.heightEdit)).setSelection(5 - 1);
        ((Spinner) form.findViewById(R.id.heightEdit2)).setSelection(7);
        tap(form.findViewById(R.id.btnEnter));
        // 5 ft 7 in is 67 in, or 170.18 cm, which the server stores as "170"; the wait ends once
        // it does.
        assertTrue(AppHost.runUntil(3000, () -> "170".equals(CompanyServer.member(ACCOUNT + "02").get("height").getAsString())));
        // The weight was not touched and keeps its stored 64.
        assertEquals("64", CompanyServer.member(ACCOUNT + "02").get("weight").getAsString());
        assertEquals(1, CompanyServer.member(ACCOUNT + "02").get("sex").getAsInt());
        chen.SelectFromData("User_Name", ApiEncrypt.encryptData("Chen Wei"));
        assertEquals("B1002", chen.User_Barcode);

        // opened again, the form shows the 170 cm it saved as 5 ft 7 in
        AppHost.run(500);
        tap(((ViewGroup) row(rowOf("Chen Wei"))).getChildAt(1));
        // Reopened, the form converts 170 cm back and selects the "7" inches entry.
        assertEquals("7", ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.heightEdit2)).getSelectedItem());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel));

        // delete Chen Wei: a wrong password deletes nothing, the account's password does
        AppHost.run(500);
        tap(((ViewGroup) row(rowOf("Chen Wei"))).getChildAt(2));
        android.app.AlertDialog del = ScreensTestState.alert();
        ((EditText) del.findViewById(R.id.et_password)).setText("wrong");
        tap(del.getButton(DialogInterface.BUTTON_POSITIVE));
        // Still two rows, so the wrong password deleted nothing.
        assertEquals(2, ((ListView) AppHost.current().findViewById(R.id.lv)).getAdapter().getCount());
        tap(((ViewGroup) row(rowOf("Chen Wei"))).getChildAt(2));
        del = ScreensTestState.alert();
        ((EditText) del.findViewById(R.id.et_password)).setText(ScreensTestState.PASSWORD);
        tap(del.getButton(DialogInterface.BUTTON_POSITIVE));
        // With the account's password the server marks the member deleted, and the list then
        // shrinks to one row.
        assertTrue(AppHost.runUntil(3000, () -> CompanyServer.member(ACCOUNT + "02").get("deleted").getAsBoolean()));
        assertTrue(AppHost.runUntil(3000, () -> ((ListView) AppHost.current().findViewById(R.id.lv)).getAdapter().getCount() == 1));

        // sync: a member added on the server elsewhere comes down, and the next member number follows it
        ScreensTestState.post("edit_member", "account", CompanyServer.encrypt(ACCOUNT), "member_code", CompanyServer.encrypt(ACCOUNT + "07"),
                "name", CompanyServer.encrypt("Ann Lee"), "sex", "0", "birthday", "1950-1-2", "height", "150", "weight", "50", "edit_type", "insert");
        // The sync brings down the member the server received through the direct post above.
        tap(AppHost.current().findViewById(R.id.item_synchronize));
        assertTrue(AppHost.runUntil(5000, () -> AppHost.current() instanceof ApSearchActivity
                && ((ListView) AppHost.current().findViewById(R.id.lv)).getAdapter().getCount() == 2));
        // The account's serial ID moves up to 7, taken from that member's code ending in 07.
        assertEquals(7, new SerialDB(AppHost.app()).getSerialID(Variable.NowSystem.account));
    }

    /** Logout asks the account's password, tells the board, clears the account and goes back through LogoActivity. */
    @Test
    public void logoutNeedsPasswordTellsBoardAndReturnsToLogin() throws Exception {
        // a first start that went through the all-files access page left LogoActivity locked
        java.lang.reflect.Field lock = LogoActivity.class.getDeclaredField("LockPage");
        // LockPage is static, so it is set through reflection on a null receiver before any screen
        // opens.
        lock.setAccessible(true);
        lock.setBoolean(null, true);
        ScreensTestState.openMain();

        // The dialog comes only after the pending rows are sent, hence the wait.
        tap(AppHost.current().findViewById(R.id.LogoutText));
        // pending rows are sent first; the dialog follows
        assertTrue(AppHost.runUntil(5000, () -> ScreensTestState.alert() != null));
        android.app.AlertDialog dialog = ScreensTestState.alert();
        ((EditText) dialog.findViewById(R.id.et_password)).setText("wrong");
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // A wrong password keeps MainActivity open and the account unchanged.
        assertTrue(AppHost.current() instanceof MainActivity);
        assertEquals(CompanyServer.encrypt(ACCOUNT), Variable.NowSystem.account);

        tap(AppHost.current().findViewById(R.id.LogoutText));
        dialog = ScreensTestState.alert();
        ((EditText) dialog.findViewById(R.id.et_password)).setText(ScreensTestState.PASSWORD);
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(AppHost.runUntil(1000, () -> AppHost.current() instanceof LogoActivity));
        // The board must have counted at least one "1A" before the account is cleared.
        assertTrue(board.count("1A") >= 1);
        // The account becomes the empty string, not null.
        assertEquals("", Variable.NowSystem.account);
        // LogoActivity then goes on to LoginActivity, waited for up to 8 s.
        assertTrue(AppHost.runUntil(8000, () -> AppHost.current() instanceof LoginActivity));
    }

    /** The hidden button copies the database to external storage, behind its password. */
    @Test
    public void hiddenExportNeedsItsPassword() {
        ScreensTestState.openMain();
        // The export target sits at the top of external storage.
        java.io.File export = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "SODACommuityDB");

        tap(AppHost.current().findViewById(R.id.button));
        android.app.AlertDialog dialog = ScreensTestState.alert();
        ((EditText) dialog.findViewById(R.id.et_password)).setText("guess");
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // A wrong password copies nothing, so the file does not exist.
        assertFalse(export.exists());

        tap(AppHost.current().findViewById(R.id.button));
        dialog = ScreensTestState.alert();
        ((EditText) dialog.findViewById(R.id.et_password)).setText("YOUR_PASSWORD");   // the tree's placeholder (M20)
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // The right password writes a non-empty copy.
        assertTrue(export.length() > 0);
    }
}
