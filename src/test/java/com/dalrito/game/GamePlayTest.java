package com.dalrito.game;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrito.host.BoardStandIn;
import com.dalrito.library.Variable;
import com.dalrito.sodahome.GameActivity;
import com.dalrito.sodahome.GameDetectResultsActivity;
import com.dalrito.sodahome.GameResultsActivity;
import com.dalrito.sodahome.MenuActivity;
import com.dalrito.sodahome.PkResult;
import com.dalrito.sodahome.PkResultblue;
import com.dalrito.host.AppHost;
import com.github.mikephil.charting.charts.LineChart;
import com.soda.health.R;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;

import static com.dalrito.host.BoardStandIn.BLUE;
import static com.dalrito.host.BoardStandIn.GREEN;
import static com.dalrito.host.BoardStandIn.OFF;
import static com.dalrito.host.BoardStandIn.RED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Each game started as the app starts it (Menu's gallery, or GameActivity's bundle for the items
 * the gallery does not hold), played with presses from the board stand-in, to its result screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {
    private BoardStandIn board;

    @Before
    public void setUp() {
        board = GameTestState.setUp();
    }

    @After
    public void tearDown() {
        GameTestState.tearDown();
    }

    /** A gallery game played by the board's player: the result screen, the record, the server, the prescription. */
    private GameResultsActivity playFromGallery(int item, int seconds, int... colours) {
        MenuActivity menu = GameTestState.openMenu();
        GameActivity game = GameTestState.startFromMenu(menu, item);
        GameTestState.setSecondsLeft(game, seconds);
        board.player().setColours(colours);
        board.player().setAutoPlay(true);
        GameResultsActivity results = GameTestState.runUntilOnScreen(GameResultsActivity.class, 60000, null);
        board.player().setAutoPlay(false);
        assertSaved(item, results);
        return results;
    }

    private void assertSaved(int item, Activity results) {
        Bundle shown = results.getIntent().getBundleExtra("Bundle");
        HashMap<String, Object> record = GameTestState.lastRecord();
        assertNotNull(record);
        assertEquals(String.valueOf(item), String.valueOf(record.get("Training_Item")));
        assertEquals(String.valueOf(shown.getInt("Correct_Number")), String.valueOf(record.get("Correct_Number")));
        assertEquals(String.valueOf(shown.getInt("Game_Score")), String.valueOf(record.get("Score")));
        assertTrue(GameTestState.sentToServer(record));
        Variable.PrescriptionDB.Select(item);
        if (Variable.PrescriptionDB.Training_Item == item && item != 13 && item != 14) {
            assertEquals(1, Variable.PrescriptionDB.Training_Count);
            assertEquals(1, Variable.PrescriptionDB.Training_State);
        }
    }

    private static int correct(Activity results) {
        return results.getIntent().getBundleExtra("Bundle").getInt("Correct_Number");
    }

    /** Presses the pad that pick chooses, one press at a time, once the board's lights have settled. */
    private Runnable presser(Function<BoardStandIn, Integer> pick) {
        return new Runnable() {
            long lastPress, lastChange;
            String last = "";

            @Override
            public void run() {
                long now = System.currentTimeMillis();
                String lights = lights();
                if (!lights.equals(last)) {
                    last = lights;
                    lastChange = now;
                    return;
                }
                if (now - lastChange < 250 || now - lastPress < 350) return;
                Integer pad = pick.apply(board);
                if (pad != null && board.press(pad)) lastPress = now;
            }
        };
    }

    private String lights() {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= 16; i++) sb.append(board.colour(i));
        return sb.toString();
    }

    /**
     * For the memory games: notes the red pads while they are shown, and after the green flash,
     * once the board is dark again, presses them in the order shown.
     */
    private Function<BoardStandIn, Integer> recall() {
        List<Integer> shown = new ArrayList<>();
        boolean[] answering = {false};
        return b -> {
            List<Integer> red = b.litPads(RED);
            if (b.litPads(GREEN).size() == 16) {
                answering[0] = true;
                return null;
            }
            if (!answering[0]) {
                for (int pad : red) if (!shown.contains(pad)) shown.add(pad);
                return null;
            }
            if (shown.isEmpty() || b.litPads(GREEN).size() > 0) return null;
            answering[0] = shown.size() > 1;
            return shown.remove(0);
        };
    }

    private static final int[] RED_SIDE = {1, 2, 5, 6, 9, 10, 13, 14};

    @Test
    public void reaction() {
        assertTrue(correct(playFromGallery(0, 8, RED)) > 0);
    }

    @Test
    public void attention() {
        assertTrue(correct(playFromGallery(1, 10, RED)) > 0);
    }

    /** Below level 4 each right answer raises the level; the first is counted at level 1, where it was asked. */
    @Test
    public void coordination() {
        assertTrue(correct(playFromGallery(2, 10, RED)) > 0);
        String integration = GameTestState.lastRecord().get("Integration").toString();
        assertTrue(integration, integration.startsWith("level-1,question-1,correct-1;"));
    }

    /** A right answer lifts the time left to two minutes, so the clock is cut again after it. */
    @Test
    public void memory() {
        GameActivity game = GameTestState.startFromMenu(GameTestState.openMenu(), 3);
        TextView answers = game.findViewById(R.id.answerText);
        Runnable recall = presser(recall());
        assertTrue(BoardStandIn.runUntil(60000, () -> {
            recall.run();
            return answers.getText().toString().equals("1/1");
        }));
        GameTestState.setSecondsLeft(game, 2);
        GameResultsActivity results = GameTestState.runUntilOnScreen(GameResultsActivity.class, 10000, null);
        assertSaved(3, results);
        assertEquals(1, correct(results));
        Bundle shown = results.getIntent().getBundleExtra("Bundle");
        String said = ((TextView) results.findViewById(R.id.textMemoryResult)).getText().toString();
        assertTrue(said, said.contains(Variable.getTimerString(shown.getInt("totalSec")))
                && said.contains(String.valueOf(shown.getInt("MemoryGameLastLevel"))));
    }

    @Test
    public void music() {
        assertTrue(correct(playFromGallery(4, 8, RED)) > 0);
    }

    /** Only the red side plays, so red wins and PkResult shows the score. */
    @Test
    public void reactionPK() {
        GameActivity game = GameTestState.startFromMenu(GameTestState.openMenu(), 5);
        GameTestState.setSecondsLeft(game, 8);
        board.player().setColours(RED);
        board.player().setAutoPlay(true);
        PkResult result = GameTestState.runUntilOnScreen(PkResult.class, 60000, null);
        int red = result.getIntent().getIntExtra("RED", -1);
        assertTrue(red > 0);
        assertEquals(0, result.getIntent().getIntExtra("BLUE", -1));
        assertEquals(String.valueOf(red), ((TextView) result.findViewById(R.id.pkR)).getText().toString());
        assertTrue(BoardStandIn.runUntil(5000, () -> board.litPads(RED).size() == 16));
    }

    /** The red player clears the red targets of the red side. */
    @Test
    public void attentionPK() {
        GameActivity game = GameTestState.startFromMenu(GameTestState.openMenu(), 6);
        GameTestState.setSecondsLeft(game, 10);
        PkResult result = GameTestState.runUntilOnScreen(PkResult.class, 60000, presser(b -> {
            for (int pad : RED_SIDE) if (b.colour(pad) == RED) return pad;
            return null;
        }));
        assertTrue(result.getIntent().getIntExtra("RED", -1) > 0);
        assertEquals(0, result.getIntent().getIntExtra("BLUE", -1));
    }

    /** The two-player co-op mode is never stored; it still ends on the result screen. */
    @Test
    public void coordinationMode() {
        MenuActivity menu = GameTestState.openMenu();
        GameActivity game = GameTestState.startFromMenu(menu, 7);
        GameTestState.setSecondsLeft(game, 15);
        board.player().setColours(RED, BLUE);
        board.player().setAutoPlay(true);
        GameResultsActivity results = GameTestState.runUntilOnScreen(GameResultsActivity.class, 60000, null);
        assertTrue(correct(results) > 0);
        assertEquals(null, GameTestState.lastRecord());
    }

    /** Pads are opened in turn until one is the ghost; its opener loses. */
    @Test
    public void ghostCard() {
        GameActivity game = GameTestState.startFromMenu(GameTestState.openMenu(), 8);
        GameTestState.setSecondsLeft(game, 30);
        Runnable open = presser(b -> {
            for (int pad = 1; pad <= 16; pad++) if (b.colour(pad) == OFF) return pad;
            return null;
        });
        assertTrue(BoardStandIn.runUntil(60000, () -> {
            open.run();
            return AppHost.current() instanceof PkResult || AppHost.current() instanceof PkResultblue;
        }));
        assertEquals(GameTestState.game(game).Winner == 0 ? PkResult.class : PkResultblue.class, AppHost.current().getClass());
    }

    @Test
    public void fastMemory() {
        GameActivity game = GameTestState.startFromMenu(GameTestState.openMenu(), 12);
        GameTestState.setSecondsLeft(game, 12);
        GameResultsActivity results = GameTestState.runUntilOnScreen(GameResultsActivity.class, 60000, presser(recall()));
        assertSaved(12, results);
        assertTrue(correct(results) > 0);
    }

    /** Red pads for the left hand, then blue for the right; the result page shows both in its table and chart. */
    @Test
    public void leftRightDetect() {
        MenuActivity menu = GameTestState.openMenu();
        GameActivity game = GameTestState.startAsMenuDoes(menu, 13, 0, 1, 1);
        GameTestState.setSecondsLeft(game, 34);
        board.player().setColours(RED, BLUE);
        board.player().setAutoPlay(true);
        assertTrue(BoardStandIn.runUntil(60000, () -> !board.litPads(BLUE).isEmpty()));
        GameTestState.setSecondsLeft(game, 8);
        GameDetectResultsActivity results = GameTestState.runUntilOnScreen(GameDetectResultsActivity.class, 60000, null);
        assertSaved(13, results);
        LineChart chart = results.findViewById(R.id.chartLeftRight);
        assertEquals(2, chart.getData().getDataSets().size());
        assertTrue(chart.getData().getDataSets().get(0).getEntries().size() > 0);
        assertTrue(chart.getData().getDataSets().get(1).getEntries().size() > 0);
        assertTrue(((RecyclerView) results.findViewById(R.id.recycler)).getAdapter().getItemCount() > 1);
    }

    /** A bomb ends the board; the next board comes and the game goes on to its result. */
    @Test
    public void stepOnMine() {
        MenuActivity menu = GameTestState.openMenu();
        GameActivity game = GameTestState.startAsMenuDoes(menu, 14, 0, 2, 1);
        GameTestState.setSecondsLeft(game, 16);
        int[] bombRange = {4, 13, 16}; // where level 1 hides its bomb
        GameResultsActivity results = GameTestState.runUntilOnScreen(GameResultsActivity.class, 60000, presser(b -> {
            for (int pad : bombRange) if (b.colour(pad) == OFF) return b.litPads(RED).isEmpty() ? pad : null;
            return null;
        }));
        assertSaved(14, results);
        assertTrue(results.getIntent().getBundleExtra("Bundle").getInt("Training_Number") >= 2);
    }
}
