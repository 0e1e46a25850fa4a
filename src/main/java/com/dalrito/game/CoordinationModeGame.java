/*
 * Runs a coordination round on devices numbered 1 to 16. setLevel loads a pattern table,
 * setProblem turns it into a queue of topics (groups of device numbers to hit together) and lights
 * the head topic on screen and on the hardware. CheckAsk consumes comma-separated hit reports and
 * removes each matched device until the topic is cleared. A cleared topic is popped; when the
 * queue empties, a fresh one is built after a delay. DualCoTipRunnable draws a swinging hand over
 * each pending device, and its slots stay index-aligned with the head topic. setLevel must run
 * before setProblem, because setProblem reads randDevice.
 */
package com.dalrito.game;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import com.dalrito.library.ModuleClass;
import com.dalrito.library.Variable;
import com.dalrito.sodahome.GameActivity;
import com.soda.health.R;

import java.util.ArrayList;

public class CoordinationModeGame extends Game {
    /**
     * Indexed [pattern][row][column] and holding device numbers 1-16, where 0 marks an empty slot
     * that setProblem skips; setLevel replaces the whole table.
     */
    public int[][][] randDevice;
    /**
     * onProblemNum counts topics not yet cleared in the round, and setProblem only builds a new
     * queue when it is zero or less. ProblemSum keeps the starting count so WaitPat can tell
     * whether any topic has been cleared yet.
     */
    private int onProblemNum = 0, ProblemSum = 0;
    /**
     * Holds the last hit report that matched a device; setProblem clears it for each topic it
     * shows.
     */
    private String lastPat = "";
    /**
     * Queue of topics where index 0 is the one being played; CheckAsk removes matched devices from
     * it and pops it once it is empty.
     */
    private ArrayList<ArrayList<Integer>> nowTopics;
    /**
     * Column picked last in the random-pick modes. The do-while conditions read this field,
     * because the local declared in the loop body is out of scope in the condition.
     */
    private int rand;
    /**
     * Last matched device, stored here when the topic still had two devices and in oldanswer2
     * otherwise; both return to -1 when a round ends.
     */
    private int oldanswer = -1;
    private int oldanswer2 = -1;
    /**
     * Last columns picked for even rows (rand2) and odd rows (rand3); starting both at 1 makes the
     * first picks avoid column 1.
     */
    private int rand2 = 1;
    private int rand3 = 1;

    public CoordinationModeGame(Context context) {
        super(context);
        nowGame = GameMode.CoordinationModeGame;
        nowTopics = new ArrayList<>();
        // CheckAsk and its helpers cast tipRunnable to DualCoTipRunnable, so this must stay the
        // dual-hand type.
        tipRunnable = new DualCoTipRunnable();
    }

    @Override
    public void onStart() {
        // Zeroing the counter and emptying nowTopics lets the next setProblem build a fresh set.
        onProblemNum = 0;
        nowTopics.clear();
        super.onStart();
    }

    @Override
    public void setProblem() {
        super.setProblem();
        lastPat = "";
        // Topics are only built at the start of a round. While onProblemNum is positive, the queue
        // built earlier is reused and only its head topic is shown.
        if (onProblemNum <= 0) {

            // 1-20、31-50 關
            if (gameActivity.nowLevel <= 20 || (gameActivity.nowLevel > 30 && gameActivity.nowLevel <= 50)) {
                // Each column of one randomly chosen pattern becomes a topic, and that column's
                // rows are the devices lit together, with zeros dropped. Level 1 gives [1,4],
                // [5,8], [9,12] and so on as two-device topics. Level 5 gives single devices ([4],
                // [2], [8] and so on) because each of its columns holds one zero.
                if (nowTopics.size() <= 0) {
                    // With the ten patterns of levels 11-20 this picks 0-9; tables with one
                    // pattern always give 0.
                    double radom = (Math.random() * randDevice.length);
                    int rand = (int) radom;
                    // Uses the first pattern's column count for every pattern, so all patterns in
                    // a table need the same width.
                    for (int i = 0; i < randDevice[0][0].length; i++) {
                        ArrayList<Integer> list = new ArrayList<>();
                        for (int j = 0; j < randDevice[rand].length; j++) {
                            if (randDevice[rand][j][i] != 0) {
                                list.add(randDevice[rand][j][i]);
                            }
                        }
                        nowTopics.add(list);
                    }
                    // Both counters start at the topic count, which is eight for each table this
                    // branch uses.
                    onProblemNum = ProblemSum = nowTopics.size();
                }//if
            }
            //21-30關 每次要記不一樣的
            else if (gameActivity.nowLevel > 20 && gameActivity.nowLevel <= 30) {
                if (nowTopics.size() <= 0) {
                    // Builds eight topics, each pairing one device from row 0 with one from row 1
                    // of the single pattern. A column is redrawn until it differs from both
                    // remembered columns, so a row needs at least three entries for the retry to
                    // end.
                    for (int j = 0; j < 8; j++) {
                        ArrayList<Integer> list = new ArrayList<>();
                        for (int i = 0; i < randDevice[0].length; i++) {
                            // Row 0 pick: it avoids the columns of the two previous picks, then
                            // becomes rand2.
                            if (i == 0) {
                                //亂數選取
                                do {
                                    int rand = (int) (Math.random() * randDevice[0][i].length);
                                    this.rand = rand;
                                } while (rand == (int) rand2 || rand == (int) rand3);
                                rand2 = rand;
                            }
                            // Row 1 pick: it avoids the column just taken for row 0 and the
                            // previous row-1 column, so the two devices of a topic never share a
                            // column index.
                            if (i == 1) {
                                int rand;
                                do {
                                    rand = (int) (Math.random() * randDevice[0][i].length);
                                    this.rand = rand;
                                } while (rand == (int) rand3 || rand == (int) rand2);
                                rand3 = rand;
                            }
                            if (Variable.DEBUG_MODE) {
                                Log.d("TAG", "rand++" + randDevice[0][i][this.rand]);
                            }
                            // Outside both if-blocks, rand refers to the field, so this reads the
                            // column chosen just above for this row.
                            list.add(randDevice[0][i][rand]);
                        }

                        nowTopics.add(list);
                    }

                    onProblemNum = ProblemSum = nowTopics.size();
                }//if
            } //51關後
            else if (gameActivity.nowLevel > 50) {
                if (nowTopics.size() <= 0) {
                    // Same scheme over four rows: rows 0 and 2 update rand2 and rows 1 and 3
                    // update rand3, so each pick differs in column from the two picks before it.
                    // With four columns, each draw has two or three allowed values.
                    for (int j = 0; j < 8; j++) {
                        ArrayList<Integer> list = new ArrayList<>();
                        for (int i = 0; i < randDevice[0].length; i++) {
                            if (i == 0 || i == 2) {
                                //亂數選取
                                do {
                                    int rand = (int) (Math.random() * randDevice[0][i].length);
                                    this.rand = rand;
                                } while (rand == (int) rand2 || rand == (int) rand3);
                                rand2 = rand;
                            }
                            if (i == 1 || i == 3) {
                                int rand;
                                do {
                                    rand = (int) (Math.random() * randDevice[0][i].length);
                                    this.rand = rand;
                                } while (rand == (int) rand3 || rand == (int) rand2);
                                rand3 = rand;
                            }
                            if (Variable.DEBUG_MODE) {
                                Log.d("TAG", "rand++" + randDevice[0][i][this.rand]);
                            }
                            list.add(randDevice[0][i][rand]);
                        }

                        nowTopics.add(list);
                    }

                    onProblemNum = ProblemSum = nowTopics.size();
                }//if
            }
        }
        // Retries the build when the branch above left the queue empty.
        if (nowTopics.size() <= 0) {
            setProblem();
            return;
        }
        // Lights the head topic: red backgrounds first, then setDeviceColor sets the final red or
        // blue per device and sends the frame to the hardware.
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < nowTopics.get(0).size(); i++) {
                    int num = nowTopics.get(0).get(i) - 1;
                    if (num >= 0) {
                        gameActivity.deviceView[num].setBackgroundResource(redViewId[num]);
                    }
                }
                setDeviceColor();
            }
        });
    }

    /**
     * Colours devices 1-16 from the head topic. Listed devices in rows 1-2, 5-6, 9-10 and 13-14 of
     * the sketch in setLevel go red, those in 3-4, 7-8, 11-12 and 15-16 go blue, and the rest go
     * off, both in ModuleClass.deviceColor and on screen.
     */
    public void setDeviceColor() {
        for (int i = 0; i < ModuleClass.deviceColor.length; i++) {
            boolean red = false, blue = false;
            for (int j = 0; j < nowTopics.get(0).size(); j++) {

                // Once device i+1 is found, the rest of the topic need not be scanned.
                if (nowTopics.get(0).get(j) - 1 == i) {
                    switch (nowTopics.get(0).get(j)) {
                        case 1:
                        case 2:
                        case 5:
                        case 6:
                        case 9:
                        case 10:
                        case 13:
                        case 14: {
                            red = true;
                            break;
                        }
                        case 3:
                        case 4:
                        case 7:
                        case 8:
                        case 11:
                        case 12:
                        case 15:
                        case 16: {
                            blue = true;
                            break;
                        }
                    }
                    break;
                }
            }
            if (red) {
                ModuleClass.deviceColor[i] = Red_Light;
                gameActivity.deviceView[i].setBackgroundResource(redViewId[i]);
            } else if (blue) {
                ModuleClass.deviceColor[i] = Blue_Light;
                gameActivity.deviceView[i].setBackgroundResource(blueViewId[i]);
            } else {
                ModuleClass.deviceColor[i] = No_Light;
                gameActivity.deviceView[i].setBackgroundDrawable(null);
            }

        }
        // Packs 16 states into eight comma-separated pairs, so deviceColor needs at least 16
        // entries. Pair k holds device 2k+2 first, then device 2k+1. CheckAsk reads reports in
        // this same swapped layout, so the two must change together.
        String str = "";
        for (int i = 0; i < 8; i++) {
            str += ModuleClass.deviceColor[i * 2 + 1];
            str += ModuleClass.deviceColor[i * 2];

            if (i < 7)
                str += ",";


        }
        Variable.protocol_App.Send_3A(str);

    }

    @Override
    public void CheckAsk(String Pat) {
        Variable.sound.setStop();
        Log.d("20211108", "CheckAsk：" + Pat);
        for (int i = 0; i < Pat.length(); i++) {
            Pat.charAt(i);
        }
        // Group (tmp-1)/2 of Pat holds device tmp at character tmp%2. Device 1 is group 0,
        // character 1; device 2 is group 0, character 0; device 4 is group 1, character 0. So in
        // "01,10" devices 1 and 4 are hit. A report with too few groups throws
        // ArrayIndexOutOfBoundsException.
        String[] str = Pat.split(",");

        // The size bound is re-read on each pass, so once the last device is removed the loop ends
        // by itself.
        for (int i = 0; i < nowTopics.get(0).size(); i++) {
            final int tmp = nowTopics.get(0).get(i);
            if (str[(tmp - 1) / 2].charAt((tmp) % 2) == '1') {
                if (Variable.DEBUG_MODE) {
                    Log.d("oldanswer2", "1209 nowTopics.get(0).size()= " + nowTopics.get(0).size());
                    Log.d("oldanswer2", "1209 i= " + i);
                    Log.d("oldanswer2", "1209 tmp=" + tmp);
                }
                if (nowTopics.get(0).size() == 2) {
                    oldanswer = tmp;
                    if (Variable.DEBUG_MODE) {
                        Log.d("oldanswer", "1209 oldswer set = " + oldanswer);
                    }
                } else {
                    oldanswer2 = tmp;
                    if (Variable.DEBUG_MODE) {
                        Log.d("oldanswer", "1209 oldswer2 set = " + oldanswer2);
                    }
                }
                lastPat = Pat;
                // Removing shifts the later entries down. Cancel(int) shifts the handView slots
                // the same way, so they stay lined up.
                nowTopics.get(0).remove(i);

                gameActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // tmp is final and captured, because this runnable may run after the loop
                        // has moved on.
                        gameActivity.deviceView[tmp - 1].setBackgroundDrawable(null);
                    }
                });
                ((DualCoTipRunnable) tipRunnable).Cancel(i);

                // While devices remain, only the matched device is switched off and the method
                // returns, so one report clears at most one device of a still-open topic; state,
                // hint and queue stay as they were.
                if (nowTopics.get(0).size() > 0) {
                    Log.d("20211108", "tmp:" + tmp);
                    ModuleClass.setDeviceColor(tmp, No_Light, Constant_Light);
                    return;
                } else {
                    ModuleClass.setDeviceColor(No_Light);
                }

                // onProblemNum drops once per cleared topic; reaching 0 marks the round's final
                // topic and skips the sound.
                if (--onProblemNum > 0) {
                    Variable.sound.play(1);
                }
            }
        }

        ((DualCoTipRunnable) tipRunnable).Cancel();
        // Reached both by a report with no match and by a cleared topic, after every hint hand has
        // been removed.
        nowState = State.Init;
        // Cleared topic: pop it, and if more remain, show the next at once and reschedule its
        // hint. onProblemNum is still positive, so setProblem reuses the queue rather than
        // building a new one.
        if (nowTopics.get(0).size() == 0) {
            Variable.NowActivity.UpdatedInterface("Send2D");
            nowTopics.remove(0);

            if (nowTopics.size() > 0) {
                tipHandler.postDelayed(tipRunnable, TipSeconds);
                setProblem();
                return;
            }


            // Round finished: reset the recorded answers, add levelSum to sum, and show the result
            // image.
            oldanswer = -1;
            oldanswer2 = -1;
            sum += levelSum;
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    game_efImg.setImageResource(R.drawable.game_ef_a_o);
                    Variable.NowActivity.UpdatedInterface("Answer-0");
                }
            });
            if (nowTopics.size() > 0) {

                gameActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < nowTopics.get(0).size(); i++) {
                            gameActivity.deviceView[nowTopics.get(0).get(i) - 1].setBackgroundDrawable(null);
                        }
                    }
                });
            }
            ModuleClass.setDeviceColor(No_Light);


            // After DelayedProblem the image is cleared and a new round starts only if nowState is
            // still Init. setProblem then builds a fresh queue because onProblemNum is 0 and the
            // queue is empty.
            tipHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    game_efImg.setImageDrawable(null);
                    if (nowState == State.Init) {
                        tipHandler.postDelayed(tipRunnable, TipSeconds);
                        setProblem();
                    }

                }
            }, DelayedProblem);

        } else {
            // Miss: wait for the next report. The hint was cancelled above and is not reposted on
            // this path.
            nowState = State.Wait;
        }


    }

    @Override
    public void WaitPat() {
        nowState = State.Wait;
        //只在第一題時開始計時
        if (onProblemNum == ProblemSum) {
            startTimer();
        }
    }

    @Override
    public void setLevel(int effectG) {

        // 1-10 關
        switch (effectG) {
            case 1: {
                int[][][] tmp = {{{1, 5, 9, 13, 14, 10, 6, 2}, {4, 8, 12, 16, 15, 11, 7, 3}}};
                randDevice = tmp;
                break;
            }
            case 2: {
                int[][][] tmp = {{{14, 10, 6, 2, 13, 9, 5, 1}, {15, 11, 7, 3, 16, 12, 8, 4}}};
                randDevice = tmp;
                break;
            }
            case 3: {
                int[][][] tmp = {{{1, 2, 5, 6, 9, 10, 13, 14}, {4, 3, 8, 7, 12, 11, 16, 15}}};
                randDevice = tmp;
                break;
            }
            case 4: {
                int[][][] tmp = {{{2, 1, 6, 5, 10, 9, 14, 13}, {3, 4, 7, 8, 11, 12, 15, 16}}};
                randDevice = tmp;
                break;
            }
            case 5: {
                // Zeros make each column a single device, alternating between the two rows.
                int[][][] tmp = {{{0, 2, 0, 6, 0, 10, 0, 14}, {4, 0, 8, 0, 12, 0, 16, 0}}};
                randDevice = tmp;
                break;
            }
            case 6: {
                int[][][] tmp = {{{0, 1, 0, 5, 0, 9, 0, 13}, {3, 0, 7, 0, 11, 0, 15, 0}}};
                randDevice = tmp;
                break;
            }
            case 7: {
                int[][][] tmp = {{{13, 10, 5, 2, 1, 6, 9, 14}, {16, 11, 8, 3, 4, 7, 12, 15}}};
                randDevice = tmp;
                break;
            }
            case 8: {
                int[][][] tmp = {{{1, 9, 5, 13, 2, 10, 6, 14}, {4, 12, 8, 16, 3, 11, 7, 15}}};
                randDevice = tmp;
                break;
            }
            case 9: {
                int[][][] tmp = {{{1, 2, 6, 5, 9, 10, 14, 13}, {4, 3, 7, 8, 12, 11, 15, 16}}};
                randDevice = tmp;
                break;
            }
            case 10: {
                int[][][] tmp = {{{1, 13, 5, 9, 2, 14, 6, 10}, {4, 16, 8, 12, 3, 15, 7, 11}}};
                randDevice = tmp;
                break;

            }
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20: {
                // Every pattern here is 2x8, as setProblem requires for a shared column count.
                int[][][] tmp = {{{1, 14, 5, 10, 9, 6, 13, 2}, {4, 15, 8, 11, 12, 7, 16, 3}}, {{14, 1, 10, 5, 6, 9, 2, 13}, {15, 4, 11, 8, 7, 12, 3, 16}},
                        {{1, 13, 6, 10, 5, 9, 3, 14}, {4, 16, 7, 11, 8, 12, 2, 15}}, {{2, 5, 10, 13, 14, 9, 6, 1}, {3, 8, 11, 16, 15, 12, 7, 4}},
                        {{2, 6, 9, 13, 14, 10, 5, 1}, {3, 7, 12, 16, 15, 11, 8, 4}}, {{14, 5, 10, 1, 2, 9, 6, 13}, {15, 8, 11, 4, 3, 12, 7, 16}},
                        {{1, 6, 9, 14, 13, 10, 5, 2}, {4, 7, 12, 15, 16, 11, 8, 3}}, {{2, 5, 10, 13, 14, 9, 6, 1}, {4, 7, 12, 15, 16, 11, 8, 3}},
                        {{13, 10, 6, 2, 3, 5, 9, 14}, {15, 12, 7, 4, 1, 8, 11, 16}}, {{1, 5, 9, 13, 2, 6, 10, 14}, {3, 7, 11, 15, 4, 8, 12, 16}}};
                randDevice = tmp;
                break;
            }
            case 21: {

                // Used as two pools by the 21-30 branch of setProblem: row 0 holds devices that
                // light red and row 1 devices that light blue, so each topic is one red and one
                // blue.
                int[][][] tmp = {{{1, 2, 5, 6, 9, 10, 13, 14}, {3, 4, 7, 8, 11, 12, 15, 16}}};
                randDevice = tmp;
                break;
            }
            case 31: {
                // Four rows give four-device topics; columns 4-7 repeat columns 0-3, so the eight
                // topics cycle through the same four groups twice.
                int[][][] tmp = {{{1, 5, 9, 13, 1, 5, 9, 13}, {4, 8, 12, 16, 4, 8, 12, 16}, {2, 6, 10, 14, 2, 6, 10, 14}, {3, 7, 11, 15, 3, 7, 11, 15}}};
                randDevice = tmp;
                break;
            }
            case 32: {
                int[][][] tmp = {{{1, 2, 9, 10, 1, 2, 9, 10}, {4, 3, 12, 11, 4, 3, 12, 11}, {5, 6, 13, 14, 5, 6, 13, 14}, {8, 7, 16, 15, 8, 7, 16, 15}}};
                randDevice = tmp;
                break;
            }
            case 33: {
                int[][][] tmp = {{{13, 5, 14, 6, 13, 5, 14, 6}, {16, 8, 15, 7, 16, 8, 15, 7}, {9, 1, 10, 2, 9, 1, 10, 2}, {12, 4, 11, 3, 12, 4, 11, 3}}};
                randDevice = tmp;
                break;
            }
            case 34: {
                int[][][] tmp = {{{13, 9, 14, 10, 9, 13, 10, 14}, {16, 12, 3, 7, 12, 16, 7, 3}, {1, 5, 2, 6, 5, 1, 6, 2}, {4, 8, 15, 11, 8, 4, 11, 15}}};
                randDevice = tmp;
                break;
            }
            case 35: {
                int[][][] tmp = {{{0, 13, 0, 14, 0, 5, 0, 6}, {16, 0, 15, 0, 8, 0, 7, 0}, {0, 9, 0, 10, 0, 1, 0, 2}, {12, 0, 11, 0, 4, 0, 3, 0}}};
                randDevice = tmp;
                break;
            }
            case 36: {
                int[][][] tmp = {{{13, 0, 14, 0, 9, 0, 10, 0}, {0, 16, 0, 15, 0, 12, 0, 11}, {1, 0, 2, 0, 5, 0, 6, 0}, {0, 4, 0, 3, 0, 8, 0, 7}}};
                randDevice = tmp;
                break;
            }
            case 37: {
                int[][][] tmp = {{{5, 6, 14, 13, 14, 5, 9, 1}, {16, 15, 7, 8, 4, 12, 8, 16}, {1, 2, 10, 9, 13, 6, 10, 2}, {12, 11, 3, 4, 3, 11, 7, 15}}};
                randDevice = tmp;
                break;
            }
            case 38: {
                int[][][] tmp = {{{9, 13, 10, 14, 10, 9, 13, 14}, {15, 11, 16, 12, 16, 15, 11, 12}, {1, 5, 2, 6, 6, 5, 1, 2}, {7, 3, 8, 4, 4, 3, 7, 8}}};
                randDevice = tmp;
                break;
            }
            case 39: {
                int[][][] tmp = {{{1, 5, 6, 2, 10, 13, 14, 10}, {16, 16, 12, 15, 7, 8, 4, 3}, {2, 1, 5, 6, 9, 9, 13, 14}, {15, 12, 11, 11, 8, 4, 3, 7}}};
                randDevice = tmp;

                break;
            }
            case 40: {
                int[][][] tmp = {{{5, 9, 1, 13, 1, 5, 13, 9}, {11, 7, 15, 3, 11, 7, 7, 11}, {10, 6, 14, 2, 6, 10, 10, 6}, {8, 12, 4, 16, 16, 12, 4, 8}}};
                randDevice = tmp;
                break;

            }
            case 41: {
                int[][][] tmp = {{{1, 5, 9, 13, 1, 5, 9, 13}, {3, 7, 11, 15, 3, 7, 11, 15}, {2, 6, 10, 14, 2, 6, 10, 14}, {4, 8, 12, 16, 4, 8, 12, 16}}};
                randDevice = tmp;
                break;
            }
            case 42: {
                int[][][] tmp = {{{1, 2, 9, 10, 1, 2, 9, 10}, {4, 3, 12, 11, 4, 3, 12, 11}, {5, 6, 13, 14, 5, 6, 13, 14}, {8, 7, 16, 15, 8, 7, 16, 15}}};
                randDevice = tmp;
                break;
            }
            case 43: {
                int[][][] tmp = {{{9, 1, 10, 2, 9, 1, 10, 2}, {12, 4, 11, 3, 12, 4, 11, 3}, {13, 5, 14, 6, 13, 5, 14, 6}, {16, 8, 15, 7, 16, 8, 15, 7}}};
                randDevice = tmp;
                break;
            }
            case 44: {
                int[][][] tmp = {{{1, 5, 2, 6, 5, 1, 6, 2}, {4, 8, 3, 7, 8, 4, 7, 3}, {13, 9, 14, 10, 9, 13, 10, 14}, {16, 12, 15, 11, 12, 16, 11, 15}}};
                randDevice = tmp;
                break;
            }
            case 45: {
                int[][][] tmp = {{{0, 13, 0, 14, 0, 13, 0, 14}, {16, 0, 15, 0, 16, 0, 15, 0}, {0, 9, 0, 10, 0, 9, 0, 10}, {12, 0, 11, 0, 12, 0, 11, 0}}};
                randDevice = tmp;
                break;
            }
            case 46: {
                int[][][] tmp = {{{1, 0, 14, 0, 5, 0, 10, 0}, {0, 16, 0, 15, 0, 12, 0, 11}, {13, 0, 2, 0, 9, 0, 6, 0}, {0, 4, 0, 3, 0, 8, 0, 7}}};
                randDevice = tmp;
                break;
            }
            case 47: {
                int[][][] tmp = {{{1, 2, 10, 13, 13, 5, 9, 1}, {12, 11, 3, 4, 3, 11, 7, 15}, {5, 6, 14, 9, 14, 6, 10, 2}, {16, 15, 7, 8, 4, 12, 8, 16}}};
                randDevice = tmp;

                break;
            }
            case 48: {
                int[][][] tmp = {{{1, 5, 2, 6, 6, 5, 1, 2}, {7, 3, 8, 4, 4, 3, 7, 8}, {9, 13, 10, 14, 10, 9, 13, 14}, {15, 11, 16, 12, 16, 15, 11, 12}}};
                randDevice = tmp;
                break;
            }
            case 49: {
                int[][][] tmp = {{{1, 1, 5, 2, 9, 9, 13, 14}, {15, 12, 11, 11, 7, 4, 3, 3}, {2, 5, 6, 6, 10, 13, 14, 10}, {16, 16, 12, 15, 8, 8, 4, 7}}};
                randDevice = tmp;

                break;
            }
            case 50: {
                int[][][] tmp = {{{5, 9, 1, 13, 1, 5, 13, 9}, {8, 7, 15, 3, 16, 7, 7, 11}, {10, 6, 14, 2, 2, 10, 10, 6}, {11, 12, 4, 16, 11, 12, 4, 8}}};
                randDevice = tmp;
                break;
            }

            case 51: {
                // Used as four pools by the branch for levels above 50: rows 0 and 2 are red
                // devices and rows 1 and 3 blue, so each topic lights two red and two blue.
                int[][][] tmp = {{{1, 2, 5, 6}, {3, 4, 7, 8}, {9, 10, 13, 14}, {11, 12, 15, 16}}};
                randDevice = tmp;
                break;
            }
            case 52: {
                int[][][] tmp = {{{1, 2, 5, 6}, {3, 4, 7, 8}, {9, 10, 13, 14}, {11, 12, 15, 16}}};
                randDevice = tmp;
                break;
            }
            case 53: {
                int[][][] tmp = {{{1, 2, 5, 6}, {3, 4, 7, 8}, {9, 10, 13, 14}, {11, 12, 15, 16}}};
                randDevice = tmp;
                break;
            }
            case 54: {
                int[][][] tmp = {{{1, 2, 5, 6}, {3, 4, 7, 8}, {9, 10, 13, 14}, {11, 12, 15, 16}}};
                randDevice = tmp;
                break;
            }
            case 55: {
                int[][][] tmp = {{{1, 2, 5, 6}, {3, 4, 7, 8}, {9, 10, 13, 14}, {11, 12, 15, 16}}};
                randDevice = tmp;
                break;
            }
            case 56: {
                int[][][] tmp = {{{1, 2, 5, 6}, {3, 4, 7, 8}, {9, 10, 13, 14}, {11, 12, 15, 16}}};
                randDevice = tmp;
                break;
            }
            case 57: {
                int[][][] tmp = {{{1, 2, 5, 6}, {3, 4, 7, 8}, {9, 10, 13, 14}, {11, 12, 15, 16}}};
                randDevice = tmp;
                break;
            }
            case 58: {
                int[][][] tmp = {{{1, 2, 5, 6}, {3, 4, 7, 8}, {9, 10, 13, 14}, {11, 12, 15, 16}}};
                randDevice = tmp;
                break;
            }
            case 59: {
                int[][][] tmp = {{{1, 2, 5, 6}, {3, 4, 7, 8}, {9, 10, 13, 14}, {11, 12, 15, 16}}};
                randDevice = tmp;
                break;
            }
            case 60:
//    1		  2
//        3		    4
//    5		  6
//        7		    8
//    9		  10
//        11	    12
//    13	  14
//        15	    16
            {
                int[][][] tmp = {{{1, 2, 5, 6}, {3, 4, 7, 8}, {9, 10, 13, 14}, {11, 12, 15, 16}}};
                randDevice = tmp;
                break;
            }

        }
    }

    @Override
    public void addScore(int AnsNum, int ProNum) {
        // An AnsNum of 60 scores 100 outright; otherwise each answer is worth 12.5 points, divided
        // by ProNum and truncated. With ProNum 1, 5 answers give 62 and 8 give 100.
        if (AnsNum == 60) {
            Score = 100;
        } else {
            // This overwrites sum, the same field CheckAsk adds levelSum to at the end of a round.
            sum = (int) (AnsNum * 12.5);
            // A ProNum of 0 throws ArithmeticException here, since this is integer division.
            Score = sum / ProNum;
        }
        // Caps the result: 9 answers with ProNum 1 give 112, which becomes 100.
        if (Score > 100) {
            Score = 100;
        }
    }

    /**
     * Hint animation for the head topic: one hand view per pending device, in the order of
     * nowTopics.get(0), each swinging while its device's red background blinks.
     */
    public class DualCoTipRunnable extends TipRunnable {

        /**
         * Slot i belongs to the i-th device of the head topic; Cancel(int) keeps that order when a
         * device is removed.
         */
        private View[] handView;

        @Override
        public void run() {
            isRun = true;

            // Sized from the head topic when the hint runs; an empty topic draws nothing.
            handView = new View[nowTopics.get(0).size()];
            if (handView.length == 0) {
                return;
            }
            // handPoint is built on first use. Each row gives x, y, width and height, scaled to
            // the screen by ScalingW and ScalingH.
            if (handPoint == null) {
                setHandPoint();
            }

            for (int i = 0; i < handView.length; i++) {

                // If the topic shrank while hands were being built, the loop stops and the
                // remaining slots stay null; Cancel() treats the first null slot as the end.
                try {
                    num = nowTopics.get(0).get(i) - 1;
                } catch (IndexOutOfBoundsException e) {
                    return;
                }
                num = nowTopics.get(0).get(i) - 1;
                handView[i] = new View(gameActivity);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (handPoint[num][2] * GameActivity.ScalingW), (int) (handPoint[num][3] * GameActivity.ScalingH));
                lp.leftMargin = (int) (handPoint[num][0] * GameActivity.ScalingW);
                lp.topMargin = (int) (handPoint[num][1] * GameActivity.ScalingH);
                handView[i].setLayoutParams(lp);

                boolean isL = true;

                // Devices listed (1-based) in isRight get the right-hand image and a swing
                // pivoting on the bottom-right corner; all others get the left hand pivoting
                // bottom-left.
                for (int j = 0; j < isRight.length; j++) {
                    if (num == isRight[j] - 1) {
                        isL = false;
                        break;
                    }
                }
                if (isL) {
                    handView[i].setBackgroundResource(R.drawable.game_ef_b_hand_l);
                    rotate = new RotateAnimation(-30f, 0f, RotateAnimation.RELATIVE_TO_SELF, 0f, RotateAnimation.RELATIVE_TO_SELF, 1f);
                } else {
                    handView[i].setBackgroundResource(R.drawable.game_ef_b_hand_r);
                    rotate = new RotateAnimation(30f, 0f, RotateAnimation.RELATIVE_TO_SELF, 1f, RotateAnimation.RELATIVE_TO_SELF, 1f);
                }
                // Each swing lasts 300 ms and reverses, repeating until a Cancel clears the
                // animation.
                rotate.setDuration(300);
                rotate.setRepeatMode(Animation.REVERSE);
                rotate.setRepeatCount(Animation.INFINITE);
                rotate.setInterpolator(AnimationUtils.loadInterpolator(gameActivity, android.R.anim.accelerate_interpolator));
                rotate.setAnimationListener(new Animation.AnimationListener() {
                    private boolean onShow = false;
                    // Copies num when the listener is created, because num is reassigned on every
                    // pass of the loop.
                    private int aniNum = num;

                    @Override
                    public void onAnimationStart(Animation animation) {

                        gameActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gameActivity.deviceView[aniNum].setBackgroundResource(redViewId[aniNum]);
                                onShow = true;
                            }
                        });
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        gameActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!onShow) {
                                    gameActivity.deviceView[aniNum].setBackgroundResource(redViewId[aniNum]);
                                    onShow = true;
                                } else {
                                    gameActivity.deviceView[aniNum].setBackgroundDrawable(null);
                                    onShow = false;
                                }
                            }
                        });
                    }
                });
                GameFLayout.addView(handView[i]);
                handView[i].startAnimation(rotate);
            }
        }

        @Override
        public void Cancel() {//執行提示手圖被釋放的動作
            // Tears down only after run() has drawn hands. Views are removed on the UI thread,
            // stopping at the first null slot, and the device lights are set to Constant_Light.
            if (isRun) {

                gameActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < handView.length; i++) {
                            if (handView[i] == null) {
                                handView = null;
                                return;
                            }
                            handView[i].clearAnimation();
                            GameFLayout.removeView(handView[i]);
                        }
                        handView = null;
                    }
                });

                ModuleClass.setDeviceColor(Constant_Light);
            }

            // Always clears isRun and drops any pending post of this runnable, so a hint scheduled
            // with postDelayed will not fire.
            isRun = false;
            tipHandler.removeCallbacks(this);
        }//cancel

        public void Cancel(int num) {//執行提示手圖被釋放的動作
            // Removes the hand at slot num and shifts later slots down by one: for [A,B,C],
            // Cancel(1) leaves [A,C]. An out-of-range or null slot is left alone.
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (handView == null) {
                        return;
                    } else if (handView.length <= num) {
                        return;
                    }
                    if (handView[num] == null) {
                        return;
                    }
                    handView[num].clearAnimation();
                    GameFLayout.removeView(handView[num]);
                    View[] rest = new View[handView.length - 1];
                    System.arraycopy(handView, 0, rest, 0, num);
                    System.arraycopy(handView, num + 1, rest, num, handView.length - num - 1);
                    handView = rest;
                }
            });
        }//cancel
    }
}
