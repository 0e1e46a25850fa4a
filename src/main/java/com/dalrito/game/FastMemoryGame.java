/*
 * Runs a memory round on a 16-position light board. setLevel sets how many positions light red,
 * how long the pattern stays lit and how many green decoys appear. setProblem draws distinct red
 * targets into nowTopics and decoys into greenLight, then starts a background thread that flashes
 * blue, shows the pattern through setDeviceColor, blanks it, flashes green and starts the answer
 * timer. CheckAsk turns each button report into a position number and crosses found targets off
 * nowTopics until a miss or an empty list ends the round. onPauseGame interrupts the display
 * thread, and addScore turns elapsed milliseconds into a level-weighted score.
 */
package com.dalrito.game;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.dalrito.library.ModuleClass;
import com.dalrito.library.Variable;

public class FastMemoryGame extends Game {

    private int[] greenLight; // 诱敌灯泡位置
    /**
     * Display thread for the current question; setProblemRunnable replaces it each round and
     * onPauseGame interrupts it.
     */
    private Thread thread;
    private int redLightNum = 0; // 红灯数量
    private int deceiveLight = 0; // 诱敌灯泡数量
    private int stayTime = 0; // 灯泡点灭时间
    private int oldAnswer = -1;
    /**
     * Indexed by position minus one. A 1 marks a position already answered correctly this round,
     * so CheckAsk ignores later presses of it until setProblem replaces the array.
     */
    private int screenButton[] = new int[16]; // 檢查該按鈕是否有按過
    /**
     * Milliseconds the red/green pattern stays lit before it is blanked; setLevel lowers it from
     * 2000 at level 1 to 500 from level 8 on.
     */
    private int gameDelayTime = 500;
    private long TipSeconds = 3000L;

    public FastMemoryGame(Context context) {
        super(context);
        nowGame = GameMode.FastMemoryGame;
    }

    @Override
    public void onPauseGame() {
        if (thread != null) {
            if (thread.isAlive()) {
                thread.interrupt();
            }
        }
    }

    @Override
    public void setRe_issue() {
        setProblem();
    }

    @Override
    public void setProblem() {
        int i = 0;
        nowState = State.setProblem;
        nowTopics.clear();
        // A fresh array each round lets positions found in the previous round be pressed again.
        screenButton = new int[16];
        oldAnswer = -1;
        // Rejection sampling keeps a random randDevice value only if it is not yet in nowTopics,
        // so the loop ends with redLightNum distinct targets. It can only finish when randDevice
        // holds at least that many distinct values: setLevel gives 16 for at most 11 targets.
        do {
            int ds = (int) (Math.random() * randDevice.length);
            boolean isPush = false;
            for (int j = 0; j < nowTopics.size(); j++) {
                if (randDevice[ds] == nowTopics.get(j).intValue()) {
                    isPush = true;
                    break;
                }
            }
            if (!isPush) {
                nowTopics.add(randDevice[ds]);
            }
        } while (nowTopics.size() < redLightNum);

        // Decoys are drawn only when setLevel sized greenLight to match deceiveLight. Each pick
        // must differ from every red target and from the decoys already in slots 0..i-1, so red
        // and green never share a position. At levels 1–7 greenLight is empty and this block is
        // skipped.
        if (deceiveLight > 1 && greenLight.length == deceiveLight) {
            i = 0;
            do {
                int ds = (int) (Math.random() * randDevice.length);
                boolean isPush = false;
                for (int j = 0; j < nowTopics.size(); j++) {
                    if (randDevice[ds] == nowTopics.get(j).intValue()) {
                        isPush = true;
                        break;
                    }
                }
                if (!isPush) {
                    for (int j = 0; j < i; j++) {
                        if (randDevice[ds] == greenLight[j]) {
                            isPush = true;
                            break;
                        }
                    }
                }
                if (!isPush) {
                    greenLight[i] = randDevice[ds];
                    i++;
                }
            } while (i < greenLight.length);
        }

        String aa = "";
        for (Integer i1 : nowTopics) {
            aa = i1 + "," + aa;
        }
        Log.d("topic", "setProblem: " + aa);

        nowState = State.Wait;
        tipRunnable.Cancel();
        setProblemRunnable();
    }

    /**
     * Steps run and sleep on the display thread, not the UI thread: blue flash, pause, pattern
     * held for gameDelayTime, blank, green flash, then the answer cue, tip and timer. An interrupt
     * during the early sleeps reaches the outer catch, which only prints it, so the thread ends
     * without the cue or timer.
     */
    private Runnable fastMemoryQuestion = new Runnable() {

        @Override
        public void run() {
            try {
                ModuleClass.setDeviceColor(Blue_Light);
                Thread.sleep(500);
                ModuleClass.setDeviceColor(No_Light);
                Thread.sleep(500);
                // setDeviceColor returns true in every case, so this branch always runs.
                if (setDeviceColor()) {
                    Thread.sleep(gameDelayTime);
                    nowState = State.setProblem;
                    // An interrupt here ends the sequence; any other exception is swallowed, so
                    // the sequence still goes on to the prompt and timer.
                    try {
                        ModuleClass.setDeviceColor(No_Light);
                        Thread.sleep(500);
                        ModuleClass.setDeviceColor(Green_Light);
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {

                    }
                    Variable.protocol_App.Send_4A(1);
                    Variable.protocol_App.Send_4A(0);
                    Variable.NowActivity.addWaitPlayVoice(Variable.sound.answer01);
                    ModuleClass.setDeviceColor(No_Light);
                    // The tip is posted on tipHandler after TipSeconds (3000 ms), and only while
                    // targets remain.
                    if (nowTopics.size() > 0) {
                        tipHandler.postDelayed(tipRunnable, TipSeconds);
                    }
                    startTimer();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Each call wraps the same Runnable in a new Thread, so the field always holds the latest
     * round's thread, which is the one onPauseGame interrupts.
     */
    private void setProblemRunnable() {
        thread = new Thread(fastMemoryQuestion);
        thread.start();
    }

    @Override
    public void CheckAsk(String num) {
        // 每組兩個按鈕，第二碼為奇數號、第一碼為偶數號
        int answer = 0;
        // Group k (0-based) stands for position 2k+1 if its second character is '1', else 2k+2 if
        // its first character is '1'; scanning stops at the first '1'. Example "00,10": group 0
        // leaves answer at 2; group 1 sees '0' at index 1 (answer 3), then '1' at index 0, so
        // answer stops at 4.
        for (String s : num.split(",")) {
            answer++;
            if (s.charAt(1) == '1') {
                break;
            }
            answer++;
            if (s.charAt(0) == '1') {
                break;
            }
        }
        // answer is 1-based while screenButton is 0-based, hence the minus one.
        if (screenButton[answer - 1] == 1) {
            //按過不進行答題
            return;
        }
        boolean isAnswer = false;
        // A match is removed by index through List.remove(int), so each target is matched once;
        // screenButton then blocks later presses of that position.
        for (int i = 0; i < nowTopics.size(); i++) {
            Log.d("topic", "CheckAsk: " + nowTopics.get(i) + " : " + answer);
            if (answer == nowTopics.get(i).intValue()) {
                isAnswer = true;
                nowTopics.remove(i);
                screenButton[answer - 1] = 1;
                break;
            }
        }
        // A miss ends the round. State goes to Init, the first remaining target is dropped, and
        // the UI thread shows "Answer-1". A Handler made there uses the main looper: 500 ms later
        // it queues game_s29, and 500 ms after that it turns every light off.
        if (!isAnswer) {
            nowState = State.Init;
            nowTopics.remove(0);
            Log.d("test", "CheckAsk: " + nowTopics.size());
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Variable.NowActivity.UpdatedInterface("Answer-1");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Variable.NowActivity.addWaitPlayVoice(Variable.sound.game_s29);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ModuleClass.setDeviceColor(No_Light);
                                }
                            }, 500);
                        }
                    }, 500);
                }
            });
            Log.d("test", "CheckAsk: 答錯重新出題");
        } else {
            // When targets remain, the found position's on-screen view loses its background and
            // its device turns steady blue. setBackground needs API 16, so setBackgroundDrawable
            // serves older versions.
            if (nowTopics.size() > 0) {
                //答對進行下一個
                final int tmp_Answer = answer;
                gameActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= 16) {
                            gameActivity.deviceView[tmp_Answer - 1].setBackground(null);
                        } else {
                            gameActivity.deviceView[tmp_Answer - 1].setBackgroundDrawable(null);
                        }
                    }
                });
                ModuleClass.setDeviceColor(answer, Blue_Light, Constant_Light);

            } else {
                //答對進行下一局
                nowState = State.Init;
                ModuleClass.setDeviceColor(answer, Blue_Light, Constant_Light);
                gameActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Variable.NowActivity.UpdatedInterface("Answer-0");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Variable.NowActivity.addWaitPlayVoice(Variable.sound.game_s29);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ModuleClass.setDeviceColor(No_Light);
                                    }
                                }, 500);
                            }
                        }, 500);
                    }
                });
                Log.d("test", "CheckAsk: 答對重新出題");
            }
        }
    }

    /**
     * Index j stands for position j+1: red when it is a target, else green when it is a decoy,
     * else off. Red wins because the decoy loop breaks at once when isRed is set. The whole array
     * goes out through sendInstruction, and the method returns true in every case.
     */
    public boolean setDeviceColor() {
        for (int j = 0; j < ModuleClass.deviceColor.length; j++) {
            boolean isRed = false;
            for (int i = 0; i < nowTopics.size(); i++) {
                if (j == nowTopics.get(i).intValue() - 1) {
                    Log.d("RED_LIGHT", "位置：" + (j + 1));
                    isRed = true;
                    break;
                }
            }
            boolean isCyan = false;
            for (int i = 0; i < greenLight.length; i++) {
                if (isRed) {
                    break;
                }
                if (j == greenLight[i] - 1) {
                    isCyan = true;
                    break;
                }
            }

            if (isRed == true) {
                ModuleClass.deviceColor[j] = Red_Light;
                if (Variable.DEBUG_MODE) {
                    Log.d("RED", "red is push---------------------------------");
                }

            } else if (isCyan == true) {
                ModuleClass.deviceColor[j] = Green_Light;
            } else {
                ModuleClass.deviceColor[j] = No_Light;
            }
        }
        Log.d("RED_LIGHT", "===========================\n");

        String aa = "";
        // The log string lists eight pairs, each with the odd position (index 2i+1) before the
        // even one (2i). This reads indices 0–15, so deviceColor needs at least 16 entries.
        for (int i = 0; i < 8; i++) {
            aa = aa + ModuleClass.deviceColor[i * 2 + 1];
            aa = aa + ModuleClass.deviceColor[i * 2];
            if( i<7){
                aa = aa + ",";
            }
        }

        Log.d("test", "setDeviceColor: 這次的題目:"+aa);

        ModuleClass.sendInstruction();

        return true;
    }

    /**
     * super.setLevel gets the uncapped level; only the local copy is capped at 10. A level below 1
     * falls to default and keeps the previous counts, delay and greenLight. Levels 1–7 add one red
     * per level starting at 2 and cut the delay by 200 ms from 2000. Levels 8–10 use 500 ms with
     * 9–11 reds plus 2–4 decoys.
     */
    @Override
    public void setLevel(int level) {
        super.setLevel(level);
        if (level > 10) {
            level = 10;
        }
        randDevice = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12,
                13, 14, 15, 16};
        switch (level) {
            case 1:
                redLightNum = 2;
                gameDelayTime = 2000;
                greenLight = new int[]{};
                break;
            case 2:
                redLightNum = 3;
                gameDelayTime = 1800;
                greenLight = new int[]{};
                break;
            case 3:
                redLightNum = 4;
                gameDelayTime = 1600;
                greenLight = new int[]{};
                break;
            case 4:
                redLightNum = 5;
                gameDelayTime = 1400;
                greenLight = new int[]{};
                break;
            case 5:
                redLightNum = 6;
                gameDelayTime = 1200;
                greenLight = new int[]{};
                break;
            case 6:
                redLightNum = 7;
                gameDelayTime = 1000;
                greenLight = new int[]{};
                break;
            case 7:
                redLightNum = 8;
                gameDelayTime = 800;
                greenLight = new int[]{};
                break;
            case 8:
                redLightNum = 9;
                gameDelayTime = 500;
                greenLight = new int[2];
                deceiveLight = 2;
                break;
            case 9:
                redLightNum = 10;
                gameDelayTime = 500;
                greenLight = new int[3];
                deceiveLight = 3;
                break;
            case 10:
                redLightNum = 11;
                gameDelayTime = 500;
                greenLight = new int[4];
                deceiveLight = 4;
                break;
            default:
                break;
        }
    }

    /**
     * Levels 1–6 divide by 11, level 7 by 10 and levels 8–10 by 9; any other level keeps 12. The
     * integer result of mSeconds*100/rl is the score: 4500 ms at level 8 gives 450000/9 = 50000,
     * and at level 3 gives 450000/11 = 40909.
     */
    @Override
    public void addScore(int mSeconds, int level) {
        int rl = 12;
        switch (level) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                rl = 11;
                break;
            case 7:
                rl = 10;
                break;
            case 8:
            case 9:
            case 10:
                rl = 9;
                break;
            default:
                break;
        }
        Score = (int) ((mSeconds * 100) / rl);
    }

}
