package com.dalrito.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.dalrito.host.AppHost;
import com.dalrito.library.ModuleClass;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Protocol_App;
import com.dalrito.sodahome.GameActivity;
import com.soda.health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules that scoring rests on, with the hits handed to the game as the board's reports. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
    private static final int[] RED_SIDE = {1, 2, 5, 6, 9, 10, 13, 14};
    private static final int[] BLUE_SIDE = {3, 4, 7, 8, 11, 12, 15, 16};

    @Before
    public void setUp() {
        GameTestState.setUp();
        Variable.protocol_App = new Protocol_App();
    }

    @After
    public void tearDown() {
        GameTestState.tearDown();
    }

    private static GameActivity open(int item, int level) {
        Variable.nowItem = item;
        Intent intent = new Intent(AppHost.app(), GameActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("Type", 0);
        bundle.putInt("Time", 1);
        bundle.putInt("Level", level);
        intent.putExtra("Bundle", bundle);
        return AppHost.launch(GameActivity.class, intent);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String report(int... pads) {
        return GameTestState.pat(pads).substring("Pat-".length());
    }

    /** Pads 1..16 of the given side that the game last lit in the colour. */
    private static List<Integer> lit(int[] side, String colour) {
        List<Integer> pads = new ArrayList<>();
        for (int pad : side) if (colour.equals(ModuleClass.deviceColor[pad - 1])) pads.add(pad);
        return pads;
    }

    /** Reaction: a hit on the lit pad counts, another pad is wrong, and the third right answer raises the level. */
    @Test
    public void reactionRightWrongAndLevelUp() {
        GameActivity activity = open(0, 1);
        idle(3600); // voice s10 and the intro, then setGameType; the countdown has not started
        Game game = GameTestState.game(activity);
        TextView answers = activity.findViewById(R.id.answerText);
        game.onStart();

        int[] wrongOrRight = {1, 0, 1, 1};
        for (int right : wrongOrRight) {
            activity.UpdatedInterface("Lights");
            int pad = game.nowTopics.get(0);
            activity.UpdatedInterface(GameTestState.pat(right == 1 ? pad : pad % 16 + 1));
            idle(400);
        }
        assertEquals("3/4", answers.getText().toString());
        assertEquals(2, activity.nowLevel);
    }

    /** FastMemory: the last right press ends the round, so one more press is neither right nor wrong. */
    @Test
    public void fastMemoryRoundEndsOnItsLastRightPress() {
        GameActivity activity = open(12, 1);
        idle(3600);
        Game game = GameTestState.game(activity);
        TextView answers = activity.findViewById(R.id.answerText);
        game.onStart();
        List<Integer> topics = new ArrayList<>(game.nowTopics);
        for (int pad : topics) activity.UpdatedInterface(GameTestState.pat(pad));
        int other = 1;
        while (topics.contains(other)) other++;
        activity.UpdatedInterface(GameTestState.pat(other));
        idle(400);
        assertEquals("1/1", answers.getText().toString());
    }

    /** ReactionPK: each side scores on its own lit pad only; Winner follows the lead, 2 on a draw. */
    @Test
    public void reactionPKWinnerAndDraw() {
        GameActivity activity = open(5, 1);
        ReactionPKGame pk = new ReactionPKGame(activity);
        pk.setProblem();
        assertEquals(Game.State.Wait, pk.nowState);
        assertEquals(2, pk.Winner);

        pk.CheckAsk(report(lit(RED_SIDE, pk.Red_Light).get(0)));
        assertEquals(1, pk.PK_Red);
        assertEquals(0, pk.Winner);

        int unlit = lit(BLUE_SIDE, pk.No_Light).get(0);
        pk.CheckAsk(report(unlit));
        pk.CheckAsk(report(lit(BLUE_SIDE, pk.Blue_Light).get(0)));
        pk.CheckAsk(report(lit(BLUE_SIDE, pk.Blue_Light).get(0)));
        assertEquals(2, pk.PK_Blue);
        assertEquals(1, pk.Winner);

        pk.CheckAsk(report(lit(RED_SIDE, pk.Red_Light).get(0)));
        assertEquals(2, pk.PK_Red);
        assertEquals(2, pk.Winner);
    }

    /** AttentionPK: a side scores once it has hit all its targets; a decoy in its half gives no point. */
    @Test
    public void attentionPKWinnerAndDraw() {
        GameActivity activity = open(6, 1);
        AttentionPKGame pk = new AttentionPKGame(activity);
        pk.setProblem();
        assertEquals(2, lit(RED_SIDE, pk.Red_Light).size());
        assertEquals(2, lit(RED_SIDE, pk.Blue_Light).size());

        pk.CheckAsk(report(lit(RED_SIDE, pk.Blue_Light).get(0)));
        assertEquals(0, pk.PK_Red);
        pk.CheckAsk(report(lit(RED_SIDE, pk.Red_Light).get(0)));
        assertEquals(0, pk.PK_Red);
        pk.CheckAsk(report(lit(RED_SIDE, pk.Red_Light).get(0)));
        assertEquals(1, pk.PK_Red);
        assertEquals(0, pk.Winner);
        assertEquals(2, lit(RED_SIDE, pk.Red_Light).size());

        pk.CheckAsk(report(lit(BLUE_SIDE, pk.Blue_Light).get(0)));
        pk.CheckAsk(report(lit(BLUE_SIDE, pk.Blue_Light).get(0)));
        assertEquals(1, pk.PK_Blue);
        assertEquals(2, pk.Winner);
    }

    /** StepOnMine at level 7 hides two bombs on the edge, and opening every pad finds both. */
    @Test
    public void stepOnMineLevel7HasBombs() {
        GameActivity activity = open(14, 7);
        StepOnMineGame mine = new StepOnMineGame(activity);
        mine.setLevel(7); // as GameActivity.setLevel hands the level on
        mine.setProblem();
        int bombs = 0;
        for (int pad = 2; pad <= 16; pad++) {
            mine.CheckAsk(report(pad));
            if (mine.Red_Light.equals(ModuleClass.deviceColor[pad - 1])) bombs++;
        }
        assertEquals(2, bombs);
    }

    /** Step on mine: a safe pad pressed again in the same round counts once, so no early win. */
    @Test
    public void stepOnMineRepeatPressCountsOnce() {
        GameActivity activity = open(14, 1);
        idle(3600);                                                // the page counts answers from here
        StepOnMineGame mine = new StepOnMineGame(activity);
        mine.setLevel(1);
        mine.setProblem();
        TextView answers = activity.findViewById(R.id.answerText);
        String before = answers.getText().toString();
        for (int i = 0; i < 14; i++) mine.CheckAsk(report(1));   // pad 1 never holds the bomb
        idle(100);
        assertEquals(before, answers.getText().toString());
    }
}
