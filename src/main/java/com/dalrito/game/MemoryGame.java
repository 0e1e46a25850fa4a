/*
 * Runs a memory game in which each problem draws a set of distinct pads and flashes them one at a
 * time in red, on the devices and the screen tiles, from a background thread. It then turns the
 * lights green and queues the answer prompt. setLevel must run before setProblem, because it fills
 * the pad pool, the pad count and how long each pad stays lit. CheckAsk consumes the drawn list
 * from its head on each device report and lights each correct pad blue. addScore turns the level
 * reached into a score.
 */
package com.dalrito.game;

import android.content.Context;
import android.util.Log;

import com.dalrito.library.ModuleClass;
import com.dalrito.library.Variable;
import com.soda.health.R;

/**
 * 大腦記憶的遊戲
 */
public class MemoryGame extends Game {
    /**
     * Extra milliseconds a pad stays red after its fixed 300 ms, set per level by setLevel.
     */
    private int stayTime;
    /**
     * How many distinct pads one problem draws; it stays zero until setLevel runs, which leaves
     * the problem empty.
     */
    private int redNum;
    private int stop4a = 0;
    /**
     * Device number of the last correct pick, or -1 when there is none; CheckAsk returns early
     * while that pad still reads '1'.
     */
    private int oldAnswer = -1;
    /**
     * Shows the current pad's tile; its close() nulls it after the last pad, and setProblem
     * creates a new one.
     */
    private ProblemRunnable problemRunnable;
    /**
     * 判斷是不是第一次
     */
    private boolean IsFirstSetProblem = true;
    /**
     * 是否播過提示音了
     */
    private boolean IsPlayWaitPrompt = false;

    /**
     * 建構式
     *
     * @param ctx MainGameActivity
     */
    public MemoryGame(final Context ctx) {
        super(ctx);
        nowGame = GameMode.MemoryGame;
        // 5000 ms, used as the delay before tipRunnable runs after each correct pick.
        TipSeconds = 5000;
    }

    @Override
    public void onPauseGame() {
        // Stops the flashing thread if it is running; interrupts during the per-pad sleeps are
        // caught inside the loop, so only the final green pause ends the thread on interrupt.
        if (thread != null) {
            if (thread.isAlive()) {
                thread.interrupt();
            }
        }
    }

    @Override
    public void setRe_issue() {
        // Re-issuing draws a whole new sequence rather than replaying the old one.
        setProblem();
    }

    @Override
    public void setProblem() {
        IsPlayWaitPrompt = false;
        nowTopics.clear();
        // Sets the devices to blue before the new sequence is drawn.
        ModuleClass.setDeviceColor(Blue_Light);
        for (int j = 0; j < redNum; j++) {
            // Uses rejection sampling: a duplicate draw repeats this index via j--, so randDevice
            // must hold at least redNum distinct values or the loop never ends; level 7 draws 7
            // from a pool of 9.
            int s = (int) (Math.random() * (randDevice.length));
            boolean t = false;
            for (int k = 0; k < nowTopics.size(); k++) {
                if (randDevice[s] == nowTopics.get(k)) {
                    t = true;
                }
            }
            if (t == false) {
                nowTopics.add(randDevice[s]);
                if (Variable.DEBUG_MODE) Log.d("MEMGame", "題目" + j + "：" + randDevice[s]);
            } else {
                j--;
            }
        }
        // A fresh ProblemRunnable is needed because close() nulled the previous one.
        problemRunnable = new ProblemRunnable();
        setQuestion();
    }

    private void setQuestion() {
        // Each call starts a new thread and overwrites the field, so onPauseGame can only
        // interrupt the latest one.
        thread = new Thread(memoryQuestion);
        thread.start();
    }

    /**
     * 問法
     */
    private Runnable memoryQuestion = new Runnable() {
        @Override
        public void run() {
            String debugString = "";
            // The loop also stops early once nowState becomes End.
            for (int i = 0; i < nowTopics.size() && nowState != State.End; i++) {
                // setNum returns the runnable itself, so the tile index is set here before the UI
                // thread runs it.
                gameActivity.runOnUiThread(problemRunnable.setNum(nowTopics.get(i)));
                try {
                    // For each pad the loop waits 500 ms, queues its number voice, turns the
                    // lights off for 1000 ms, then shows red for 300 ms plus stayTime; level 5
                    // gives 500+1000+300+300 = 2100 ms per pad.
                    Thread.sleep(500);
                    playSound(i);
                    ModuleClass.setDeviceColor(No_Light);
                    Thread.sleep(1000);
                    ModuleClass.setDeviceColor(nowTopics.get(i), Red_Light, Constant_Light);
                    Thread.sleep(300);
                    Thread.sleep(stayTime);
                    debugString += nowTopics.get(i) + ", ";
                } catch (Exception e) {
                }
                // After the last pad, the tiles are cleared, the state is set to setProblem, the
                // lights flash green and the answer prompt is queued.
                if (i == nowTopics.size() - 1) {
                    if (problemRunnable != null) {
                        try {
                            problemRunnable.close();
                        } catch (NullPointerException e) {
                        }
                    }
                    nowState = State.setProblem;
                    try {
                        ModuleClass.setDeviceColor(No_Light);
                        Thread.sleep(500);
                        ModuleClass.setDeviceColor(Green_Light);
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // An interrupt during the green pause ends the thread without sending the
                        // 4A commands or the prompt.
                        return;
                    } catch (Exception e) {
                    }
                    Variable.protocol_App.Send_4A(1);
                    Variable.protocol_App.Send_4A(0);
                    Variable.NowActivity.addWaitPlayVoice(Variable.sound.answer01);
                    ModuleClass.setDeviceColor(No_Light);
                }
            }
            // Leaves the drawn sequence, comma separated, in toastString, for example "5, 12, 3,
            // ".
            toastString = debugString;
        }
    };

    @Override
    public void CheckAsk(String Check) {
        // When more than one pad is left, the head of the list is checked here; the last pad goes
        // to the else branch.
        if (nowTopics.size() > 1) {
            tipRunnable.Cancel();
            // Check holds comma-separated two-character fields: device n is field (n-1)/2,
            // character n%2, so device 5 reads field 2 index 1 and device 6 reads field 2 index 0.
            String nowCheck[] = Check.split(",");
            int nowDevice = nowTopics.get(0);
            // While the previous correct pad still reads '1', the report is ignored, so the same
            // report is not taken as a new pick.
            if (oldAnswer != -1) {
                if (nowCheck[(oldAnswer - 1) / 2].charAt(oldAnswer % 2) == '1') {
                    // 已經為白色燈矩陣了，可以不用再送一次
                    return;
                }
            }
            if (nowCheck[(nowDevice - 1) / 2].charAt(nowDevice % 2) == '1') {
                // 正確
                oldAnswer = nowDevice;
                if (Variable.DEBUG_MODE) Log.d("TAG", "oldansewr" + oldAnswer);
                Variable.sound.play(1);
                if (nowTopics.size() > 0) {
                    // The tip task was cancelled at the top, so it is rescheduled to run 5000 ms
                    // after each correct pick.
                    tipHandler.postDelayed(tipRunnable, TipSeconds);
                    ModuleClass.setDeviceColor(nowDevice, Blue_Light, Constant_Light);
                    nowTopics.remove(0);
                }
            } else {
                // 錯誤
                nowTopics.remove(0);
                // On a wrong pick the head has already been dropped; oldAnswer is reset, the state
                // moves to Init, and the X image is cleared DelayedProblem ms later.
                oldAnswer = -1;
                nowState = State.Init;
                gameActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        game_efImg.setImageResource(R.drawable.game_ef_a_x);
                        Variable.NowActivity.UpdatedInterface("Answer-1");
                    }
                });
                tipHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        game_efImg.setImageDrawable(null);
                    }
                }, DelayedProblem);
            }
        } else {
            // For the last pad, it is lit blue and sound 1 is played without checking its slot
            // here; the outcome is decided by Game.CheckAsk.
            int nowDevice = nowTopics.get(0);
            String nowCheck[] = Check.split(",");

            // Same early exit as in the branch above, here also cancelling the tip task.
            if (oldAnswer != -1) {
                if (nowCheck[(oldAnswer - 1) / 2].charAt(oldAnswer % 2) == '1') {
                    // 已經為白色燈矩陣了，可以不用再送一次
                    tipRunnable.Cancel();// 取消警告問題
                    return;
                }
            }
            Variable.sound.play(1);
            ModuleClass.setDeviceColor(nowDevice, Blue_Light, Constant_Light);
            oldAnswer = -1;
            super.CheckAsk(Check);
        }

    }

    /**
     * 播放編號
     *
     * @param num 題目順序
     */
    private void playSound(int num) {
        // Indices 0 to 9 queue the matching number voice; higher indices, reached at levels 11 and
        // 12, queue nothing.
        switch (num) {
            case 0:
                Variable.NowActivity.addWaitPlayVoice(Variable.sound.game_Light01);
                break;
            case 1:
                Variable.NowActivity.addWaitPlayVoice(Variable.sound.game_Light02);
                break;
            case 2:
                Variable.NowActivity.addWaitPlayVoice(Variable.sound.game_Light03);
                break;
            case 3:
                Variable.NowActivity.addWaitPlayVoice(Variable.sound.game_Light04);
                break;
            case 4:
                Variable.NowActivity.addWaitPlayVoice(Variable.sound.game_Light05);
                break;
            case 5:
                Variable.NowActivity.addWaitPlayVoice(Variable.sound.game_Light06);
                break;
            case 6:
                Variable.NowActivity.addWaitPlayVoice(Variable.sound.game_Light07);
                break;
            case 7:
                Variable.NowActivity.addWaitPlayVoice(Variable.sound.game_Light08);
                break;
            case 8:
                Variable.NowActivity.addWaitPlayVoice(Variable.sound.game_Light09);
                break;
            case 9:
                Variable.NowActivity.addWaitPlayVoice(Variable.sound.game_Light10);
                break;
        }
    }

    private int lastLevel = 0;

    /**
     * 依據輸入的關卡設定背景燈號、燈亮時間、題目燈號數量
     */
    @Override
    public void setLevel(int nowLevel) {
        // lastLevel keeps the first level passed in, and later calls do not change it.
        if (lastLevel == 0) {
            lastLevel = nowLevel;
        }
        // Levels above 15 are clamped; levels 13 to 15 match no case below, so the pool, count and
        // stay time from the previous call stay in force.
        if (nowLevel > 15) {
            nowLevel = 15;
        }
        // levelSum by level: levels 1-2 give 10, 3-4 give 12, 5 gives 14, 6 gives 16, 7-9 give 18,
        // and 10 and up give 20.
        if(nowLevel <= 2){
            levelSum = 10f;
        }else if(nowLevel <= 4){
            levelSum = 12f;
        }else if(nowLevel <= 5){
            levelSum = 14f;
        }else if(nowLevel <= 6){
            levelSum = 16f;
        }else if(nowLevel <= 9){
            levelSum = 18f;
        }
        else{
            levelSum = 20f;
        }
        switch (nowLevel) {
            case 1:
                // The pool omits device 2 at every level; redNum equals the level, and stayTime
                // drops from 500 to 50 ms as levels rise.
                randDevice = new int[]{1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
                redNum = 1;
                stayTime = 500;
                break;
            case 2:
                randDevice = new int[]{1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
                redNum = 2;
                stayTime = 500;
                break;
            case 3:
                randDevice = new int[]{1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
                redNum = 3;
                stayTime = 500;
                break;
            case 4:
                randDevice = new int[]{1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
                redNum = 4;
                stayTime = 500;
                break;
            case 5:
                randDevice = new int[]{1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
                redNum = 5;
                stayTime = 300;
                break;
            case 6:
                randDevice = new int[]{1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
                redNum = 6;
                stayTime = 300;
                break;
            case 7:
                // Level 7 draws 7 pads from a smaller pool of 9.
                randDevice = new int[]{1, 3, 4, 6, 7, 8, 10, 11, 12};
                redNum = 7;
                stayTime = 100;
                break;
            case 8:
                randDevice = new int[]{1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
                redNum = 8;
                stayTime = 100;
                break;
            case 9:
                randDevice = new int[]{1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
                redNum = 9;
                stayTime = 50;
                break;
            case 10:
                randDevice = new int[]{1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
                redNum = 10;
                stayTime = 50;
                break;
            case 11:
                randDevice = new int[]{1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
                redNum = 11;
                stayTime = 50;
                break;
            case 12:
                randDevice = new int[]{1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
                redNum = 12;
                stayTime = 50;
                break;
        }
    }

    /**
     * 久候不點的提示
     * 還沒池提示過就播放提示語音
     */
    @Override
    public void setPlayWaitPromptVoice() {
        // Plays the wait prompt at most once per problem; setProblem clears the flag.
        if (IsPlayWaitPrompt) return;
        IsPlayWaitPrompt = true;
        Variable.NowActivity.addWaitPlayVoice(Variable.sound.game_s27);
    }

    @Override
    public void addScore(int nowScore, int nowLevel) {
        int NewScore = 0;
        // A zero score resets Score and skips the table.
        if (nowScore == 0) {
            Score = 0;
            return;
        }
        // Maps the level to points, so level 7 gives 80; level 1 and any level not listed fall to
        // 10.
        switch (nowLevel) {
            case 2:
                NewScore = 20;
                break;
            case 3:
                NewScore = 30;
                break;
            case 4:
                NewScore = 40;
                break;
            case 5:
                NewScore = 50;
                break;
            case 6:
                NewScore = 60;
                break;
            case 7:
                NewScore = 80;
                break;
            case 8:
                NewScore = 90;
                break;
            case 9:
                NewScore = 95;
                break;
            case 10:
                NewScore = 98;
                break;
            case 11:
                NewScore = 99;
                break;
            case 12:
                NewScore = 100;
                break;
            default:
                NewScore = 10;
                break;
        }
        // Once Score is non-zero it is kept; only a call with nowScore 0 clears it for a new
        // value.
        if(Score!=0){
            return;
        }
        // The table values run from 10 to 100, so these bounds leave them unchanged.
        if (NewScore > 100) {
            Score = 100;
        } else if (NewScore <= 0) {
            Score = 1;
        } else {
            Score = NewScore;
        }
    }

    /**
     * 讓MainGameActivity顯示題目題號
     */
    private class ProblemRunnable implements Runnable {
        /**
         * Zero-based tile index of the pad being shown; lastNum holds the one before it.
         */
        private int num = 0;
        private int lastNum = 0;

        /**
         * Converts the 1-based device number to a tile index and returns itself, so it can be
         * passed straight to runOnUiThread.
         */
        public ProblemRunnable setNum(int newNum) {
            lastNum = num;
            num = newNum - 1;
            return this;
        }

        @Override
        public void run() {
            // Shows the tile's blue image while the device itself is lit red.
            gameActivity.deviceView[num].setBackgroundResource(blueViewId[num]);
        }

        public void close() {
            gameActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // Clears all 16 tile backgrounds on the UI thread.
                    for (int i = 0; i < 16; i++)
                        gameActivity.deviceView[i].setBackgroundDrawable(null);
                }
            });
            // Nulls the outer field, so a new instance from setProblem is needed before more pads
            // are shown.
            problemRunnable = null;
        }
    }
}
