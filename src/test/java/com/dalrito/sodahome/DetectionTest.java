/*
 * Walks the detection screens: the reminder on Main leading through SODADetectActivity,
 * GameActivity and the results page, a look at a stored result, and the menu's detection items
 * with their notes and countdowns. Long timers are cut by reflection: step shortens a running
 * game's clock, cutNote a note's countdown and the last test the static countdown of
 * DetectionDialog, so each chain finishes within the polling limits. pick selects a training item
 * in the menu's gallery by its Training_Item value.
 */
package com.dalrito.sodahome;

import android.content.Intent;

import com.dalrito.data.RecordSampleInfoData;
import com.dalrito.host.AppHost;
import com.dalrito.host.CompanyServer;
import com.dalrito.library.Config;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static com.dalrito.sodahome.ScreensTestState.ACCOUNT;
import static com.dalrito.sodahome.ScreensTestState.tap;
import static com.dalrito.sodahome.ScreensTestState.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The detection reminder, SODADetectActivity's chain and its results. */
@RunWith(RobolectricTestRunner.class)
public class DetectionTest {
    @Before
    public void setUp() {
        ScreensTestState.setUp();
        ScreensTestState.signIn();
    }

    @After
    public void tearDown() {
        ScreensTestState.tearDown();
    }

    /** The detection step GameActivity shows, played until its clock (cut to two seconds) runs out. */
    private static void step(int item) throws Exception {
        assertTrue(AppHost.runUntil(3000, () -> AppHost.current() instanceof GameActivity));
        assertEquals(item, Variable.nowItem);
        GameActivity game = (GameActivity) AppHost.current();
        java.lang.reflect.Field timer = GameActivity.class.getDeclaredField("timer");
        java.lang.reflect.Field time = GameActivity.class.getDeclaredField("time");
        timer.setAccessible(true);
        time.setAccessible(true);
        assertTrue(AppHost.runUntil(15000, () -> field(timer, game) != null));   // its 3-2-1 start is over
        // Setting time only after timer exists means the game is already counting; with 2 left it
        // ends within the 10 s wait below.
        time.setInt(game, 2);
        assertTrue(AppHost.runUntil(10000, () -> AppHost.current() != game));
    }

    /**
     * Wraps the checked IllegalAccessException in an AssertionError so the lookup can be used
     * inside the lambdas passed to runUntil; callers make the field accessible first.
     */
    private static Object field(java.lang.reflect.Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void reminderLeadsThroughTheChainToItsResults() throws Exception {
        // Mei Lin has never had a detection
        Config.getInstance(AppHost.app()).setLastUserMemCode(CompanyServer.encrypt(ACCOUNT + "01"));
        MainActivity main = ScreensTestState.openMain();
        // Polls until the latest dialog is the one with the agree button.
        assertTrue(AppHost.runUntil(5000, () -> ScreensTestState.alert() != null
                && ScreensTestState.alert().findViewById(R.id.dialog_agree) != null));
        assertEquals(main.getString(R.string.detect_remind), text(ScreensTestState.alert(), R.id.title_tv));
        tap(ScreensTestState.alert().findViewById(R.id.dialog_agree));
        assertTrue(AppHost.runUntil(3000, () -> AppHost.current() instanceof SODADetectActivity));

        tap(AppHost.current().findViewById(R.id.txtStart));        // home -> reaction
        // The second tap on the same control starts the reaction item from its intro page.
        tap(AppHost.current().findViewById(R.id.txtStart));
        step(0);                                                   // reaction, nothing pressed
        assertTrue(AppHost.runUntil(3000, () -> AppHost.current() instanceof SODADetectActivity));
        // After the reaction game the chain returns to SODADetectActivity on the memory practice
        // page.
        assertEquals(main.getString(R.string.detect_memory_practise), text(AppHost.current(), R.id.txtDetectName));
        tap(AppHost.current().findViewById(R.id.txtStart));
        assertTrue(AppHost.runUntil(3000, () -> AppHost.current() instanceof GameActivity));
        assertEquals(3, Variable.nowItem);                         // memory practice
        // The memory item is started as practice, flagged in the Bundle extra GameActivity
        // receives.
        assertTrue(AppHost.current().getIntent().getBundleExtra("Bundle").getBoolean("Practice"));

        // the memory steps end on the results (their games are the games' tests)
        Global.nowDetectPageType = Global.DetectPageType.DetectFinish;
        // The finish page is launched directly with the page type set first, so it shows the
        // results of the steps played above.
        AppHost.launch(SODADetectFinishActivity.class, null);
        String risk = main.getString(R.string.dialogIllustrate_CognitiveDeclineRisk_4);   // no correct answer at all
        assertTrue(text(AppHost.current(), R.id.textCognitiveDeclineRisk).contains(risk));
        // Only checks that a brain age number is shown, not its value.
        assertTrue(text(AppHost.current(), R.id.textBrainAge).matches(".*\\d+.*"));
    }

    /** A stored result that is only looked at: its back button leaves the next detection date as it was. */
    @Test
    public void lookingAtAStoredResultKeepsTheNextDetectionDate() {
        ScreensTestState.openMain();
        String member = Variable.UserDB.Member_Code;
        RecordSampleInfoData sample = new RecordSampleInfoData();
        sample.setMember_Code(member);
        sample.setDetect_mode(1);
        sample.setDetect_brain_age("70");
        sample.setReaction_correct_rate("50");
        sample.setMemory_correct_rate("50");
        Variable.recordSampleInfoDB.InsertData(sample);
        AppHost.run(2000);                                         // Main's detection status has come
        // Read after Main's status has come, so any change found below comes from the finish page.
        long next = Variable.DetectStatusDB.getMemberDetectionStatus(member).getNext_Detect_Date();

        // ShowRecord opens the finish page on the stored result instead of a new detection.
        AppHost.launch(SODADetectFinishActivity.class,
                new Intent(AppHost.app(), SODADetectFinishActivity.class).putExtra("ShowRecord", true));
        tap(AppHost.current().findViewById(R.id.btnBack));

        assertEquals(next, Variable.DetectStatusDB.getMemberDetectionStatus(member).getNext_Detect_Date());
    }

    private static void pick(int trainingItem) {
        // Scans the rows of PrescriptionDB.SelectAll for the one whose Training_Item equals the
        // item and uses that index as the gallery position; an item not in the list runs past the
        // end and get throws IndexOutOfBoundsException.
        java.util.ArrayList<java.util.HashMap<String, Object>> items = Variable.PrescriptionDB.SelectAll();
        int position = 0;
        while (!items.get(position).get("Training_Item").toString().equals(String.valueOf(trainingItem))) position++;
        at.technikum.mti.fancycoverflow.FancyCoverFlow gallery = AppHost.current().findViewById(R.id.itemGallery);
        // The gallery is first set to the position and given 500 ms, then clicked, and 200 ms more
        // lets the click's dialog or screen appear.
        gallery.setSelection(position);
        AppHost.run(500);
        gallery.performItemClick(null, position, 0);
        AppHost.run(200);
    }

    /** The detection note on screen with the title, its countdown cut to two seconds. */
    private static void cutNote(int title) {
        String name = AppHost.app().getString(title);
        assertTrue(AppHost.runUntil(5000, () -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.detectTitle) != null && name.equals(text(d, R.id.detectTitle));
        }));
        android.app.Dialog note = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The seconds text must hold one run of digits, with optional non-digits around it.
        assertTrue(text(note, R.id.detectSec).matches("\\D*\\d+\\D*"));   // counts its seconds
        // the note's view holder (the root view's tag) leads to the note
        android.view.View v = note.findViewById(R.id.detectTitle);
        while (v.getTag() == null) v = (android.view.View) v.getParent();
        // The object in the tag's this$0 field holds countdownSec; setting it to 2 lets the note
        // start its item within the waits that follow.
        ReflectionHelpers.setField(ReflectionHelpers.getField(v.getTag(), "this$0"), "countdownSec", 2);
    }

    /** Item 10, the new detection: each note counts down and starts its item, the next note after each game. */
    @Test
    public void newDetectionNotesCountDownToEachItem() throws Exception {
        ScreensTestState.openMain();
        tap(AppHost.current().findViewById(R.id.startText));
        assertTrue(AppHost.runUntil(3000, () -> AppHost.current() instanceof MenuActivity));
        pick(10);
        // The first note, before reaction; once it counts down the reaction game starts.
        cutNote(R.string.title_detection);
        step(0);                                                   // reaction
        assertTrue(AppHost.runUntil(5000, () -> AppHost.current() instanceof GameResultsActivity));
        // After the reaction results the attention note comes, and its countdown starts item 1.
        cutNote(R.string.title_attention);
        assertTrue(AppHost.runUntil(10000, () -> AppHost.current() instanceof GameActivity));
        assertEquals(1, Variable.nowItem);
    }

    /** Detection items 9 and 10 of the training menu: their countdown dialogs, then the detection game. */
    @Test
    public void menuDetectionItemsCountDownToTheirGame() throws Exception {
        ScreensTestState.openMain();
        tap(AppHost.current().findViewById(R.id.startText));
        assertTrue(AppHost.runUntil(3000, () -> AppHost.current() instanceof MenuActivity));

        pick(10);                                                  // the note before the new detection
        android.app.Dialog note = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(AppHost.app().getString(R.string.title_detection), text(note, R.id.detectTitle));
        // Back on the note closes it without starting anything, leaving Menu current.
        note.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        AppHost.run(200);
        assertTrue(!note.isShowing() && AppHost.current() instanceof MenuActivity);

        pick(9);                                                   // the countdown before the detection
        android.app.Dialog countdown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(countdown.isShowing() && countdown.findViewById(R.id.textCountdown) != null);
        // reciprocal is static, so it is set below with a null target.
        java.lang.reflect.Field sec = com.dalrito.base.DetectionDialog.class.getDeclaredField("reciprocal");
        sec.setAccessible(true);
        sec.setInt(null, 2);                                       // its 57 s cut to 2
        assertTrue(AppHost.runUntil(6000, () -> AppHost.current() instanceof GameActivity));
        assertTrue(com.dalrito.library.Parameter.IsDetectionMode);
        assertTrue(!countdown.isShowing());
    }
}
