package com.dalrito.game;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalrito.data.DailyData;
import com.dalrito.host.AppHost;
import com.dalrito.host.BoardStandIn;
import com.dalrito.library.Parameter;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;
import com.dalrito.protocol.Protocol_App;
import com.dalrito.sodahome.GameActivity;
import com.dalrito.sodahome.GameResultsActivity;
import com.dalrito.sodahome.InfoActivity;
import com.dalrito.sodahome.MainActivity;
import com.dalrito.sodahome.MenuActivity;
import com.dalrito.sodahome.PrescriptionActivity;
import com.soda.health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import static com.dalrito.host.BoardStandIn.RED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The pages around a game: pause, practice, the intro pages, the prescription, a run outside it. */
@RunWith(RobolectricTestRunner.class)
public class GamePagesTest {
    private BoardStandIn board;

    @Before
    public void setUp() {
        board = GameTestState.setUp();
    }

    @After
    public void tearDown() {
        GameTestState.tearDown();
    }

    private static void tap(View v) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Pause stops the round; continue brings a new pad that scores; home leaves for Main with nothing saved. */
    @Test
    public void pauseContinueAndHome() {
        GameActivity game = GameTestState.startFromMenu(GameTestState.openMenu(), 0);
        assertTrue(BoardStandIn.runUntil(40000, () -> !board.litPads(RED).isEmpty()));
        game.findViewById(R.id.pauseView).performClick();
        Dialog pause = ShadowDialog.getLatestDialog();
        assertTrue(pause.isShowing());
        assertTrue(BoardStandIn.runUntil(5000, () -> board.litPads().isEmpty()));

        tap(pause.findViewById(R.id.continueView));
        board.player().setAutoPlay(true);
        assertTrue(BoardStandIn.runUntil(10000, () -> text(game.getWindow().getDecorView(), R.id.answerText).equals("1/1")));
        board.player().setAutoPlay(false);

        // paused straight after the right press: the next round it queued does not start
        game.findViewById(R.id.pauseView).performClick();
        BoardStandIn.run(1500);
        assertTrue(board.litPads().isEmpty());
        assertEquals("1/1", text(game.getWindow().getDecorView(), R.id.answerText));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.homeView));
        GameTestState.runUntilOnScreen(MainActivity.class, 10000, null);
        assertNull(GameTestState.lastRecord());
        BoardStandIn.run(1000);
        assertTrue(board.litPads().isEmpty());
    }

    /** Back during the preparation countdown leaves for Main, and no game starts behind it. */
    @Test
    public void backDuringPreparationStartsNoGame() {
        GameActivity game = GameTestState.startFromMenu(GameTestState.openMenu(), 0);
        game.setBackKeyClick();
        GameTestState.runUntilOnScreen(MainActivity.class, 10000, null);
        BoardStandIn.run(5000);
        assertNull(GameTestState.game(game));
        assertTrue(board.litPads().isEmpty());
    }

    /**
     * The memory practice of a detection run saves nothing and opens the next GameActivity, which
     * reaches the board (the closing practice page must not shut the protocol loop under it).
     */
    @Test
    public void practiceRunRelaunchesAndReachesBoard() {
        MenuActivity menu = GameTestState.openMenu();
        // the board has answered every frame, as it has long before a result page moves on
        assertTrue(BoardStandIn.runUntil(10000, () -> Protocol_App.SendMessagArray.isEmpty()));
        // as the new detection leaves it after its first three items (GameResultsActivity.GoNextDaily)
        Parameter.setDetectionNewInit();
        for (int i = 0; i < 3; i++) Parameter.getDetectionData().get(i).setFinished(1);
        Parameter.IsDetectionMode = true;
        Parameter.IsNewDetectionMode = true;
        Global.nowDetectPageType = Global.DetectPageType.CYUTDetect;
        Variable.protocol_App.InitReseateTableNumber();
        android.content.Intent intent = new android.content.Intent(menu, GameActivity.class);
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putInt("Type", 0);
        bundle.putBoolean("Practice", true);
        bundle.putInt("Time", 1);
        bundle.putInt("Level", 1);
        intent.putExtra("Bundle", bundle);
        Variable.nowItem = 3;
        menu.startActivity(intent);
        menu.finish();
        GameActivity practice = GameTestState.runUntilOnScreen(GameActivity.class, 10000, null);
        GameTestState.setSecondsLeft(practice, 2);

        assertTrue(BoardStandIn.runUntil(60000, () -> AppHost.current() instanceof GameActivity && AppHost.current() != practice));
        GameActivity next = (GameActivity) AppHost.current();
        assertNotSame(practice, next);
        assertNull(GameTestState.lastRecord());
        int lightFrames = board.count("3A");
        assertTrue(BoardStandIn.runUntil(40000, () -> board.count("3A") >= lightFrames + 2));
        DailyData memory = Parameter.getDetectionData().get(3);
        assertEquals(Variable.getTimerString(memory.getTrainingTime() * 60), text(next.getWindow().getDecorView(), R.id.timeText));
    }

    /** Menu's info pages page through to the game pages and back. */
    @Test
    public void infoPages() {
        GameTestState.openMenu().findViewById(R.id.infoView).performClick();
        InfoActivity info = GameTestState.runUntilOnScreen(InfoActivity.class, 10000, null);
        for (int i = 0; i < 6; i++) info.findViewById(R.id.nextFL).performClick();
        assertEquals(info.getString(R.string.title_reaction), text(info.getWindow().getDecorView(), R.id.NameText));
        for (int i = 0; i < 5; i++) info.findViewById(R.id.nextFL).performClick();
        assertEquals(info.getString(R.string.title_memory), text(info.getWindow().getDecorView(), R.id.NameText));
        info.findViewById(R.id.lastFL).performClick();
        assertEquals(info.getString(R.string.title_coordination), text(info.getWindow().getDecorView(), R.id.NameText));
        info.findViewById(R.id.backView).performClick();
        GameTestState.runUntilOnScreen(MenuActivity.class, 10000, null);
    }

    /** A game's time and level set on the prescription page are what the next run of it starts with. */
    @Test
    public void prescriptionSetsTimeAndLevel() {
        GameTestState.linkAndOpenMain().findViewById(R.id.prescriptionText).performClick();
        PrescriptionActivity page = GameTestState.runUntilOnScreen(PrescriptionActivity.class, 10000, null);
        FancyCoverFlow gallery = page.findViewById(R.id.itemGallery);
        int position = GameTestState.galleryPosition(1);
        gallery.setSelection(position);
        BoardStandIn.runUntil(2000, () -> Variable.nowItem == 1);
        tap(page.findViewById(R.id.plusImgTM));
        tap(page.findViewById(R.id.plusImgFL));
        tap(page.findViewById(R.id.plusImgFL));
        page.findViewById(R.id.backView).performClick();

        MainActivity main = GameTestState.runUntilOnScreen(MainActivity.class, 10000, null);
        main.findViewById(R.id.startText).performClick();
        MenuActivity menu = GameTestState.runUntilOnScreen(MenuActivity.class, 10000, null);
        GameActivity game = GameTestState.startFromMenu(menu, 1);
        assertEquals("02:00", text(game.getWindow().getDecorView(), R.id.timeText));
        assertTrue(BoardStandIn.runUntil(10000, () -> GameTestState.game(game) != null));
        assertEquals(3, game.nowLevel);
    }

    /** A run outside the prescription (Type 1) is saved but does not count as a prescription run. */
    @Test
    public void runOutsidePrescriptionLeavesItAlone() {
        GameActivity game = GameTestState.startAsMenuDoes(GameTestState.openMenu(), 0, 1, 1, 1);
        GameTestState.setSecondsLeft(game, 3);
        GameTestState.runUntilOnScreen(GameResultsActivity.class, 60000, null);
        assertEquals("0", String.valueOf(GameTestState.lastRecord().get("Training_Item")));
        Variable.PrescriptionDB.Select(0);
        assertEquals(0, Variable.PrescriptionDB.Training_Count);
    }
}
