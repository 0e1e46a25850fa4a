/*
 * Runs a reaction game that lights one random pad out of sixteen per problem in red, on both the
 * screen tile and the device. It draws a new pad if the list was emptied before the UI task ran,
 * and its score grows faster over a middle band of hits.
 */
package com.dalrito.game;

import android.content.Context;

import com.dalrito.library.ModuleClass;

/**
 * 反應遊戲
 * 點了就換
 *
 */
public class ReactionGame extends Game {
    public ReactionGame(Context ctx) {
        super(ctx);
        nowGame = GameMode.ReactionGame_;
    }

    /**
     * 反應速度
     */
    @Override
    public void setProblem() {
        super.setProblem();
        nowTopics.clear();
        nowTopics.add(randDevice[(int) (Math.random() * randDevice.length)]);
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the list was emptied before this UI task ran, a new pad is drawn.
                if (nowTopics.size() <= 0) {
                    setProblem();
                    return;
                }
                int targetNum = nowTopics.get(0) - 1;
                gameActivity.deviceView[targetNum].setBackgroundResource(redViewId[targetNum]);
            }
        });
        if (nowTopics.size() > 0) {
            ModuleClass.setDeviceColor(nowTopics.get(0),Red_Light,No_Light);
        }
    }

    @Override
    public void setLevel(int nowLevel){
        DelayedProblem = 350;
        randDevice = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16,};
    }

    /**
     * 反應遊戲計算
     */
    @Override
    public void addScore(int nowScore, int nowLevel) {
        int TempScore = 0;
        // For each hit index i, 0-20 add 1, 21-52 add 2 and later ones add 1, plus 2 more if there
        // are over 50 hits; 60 hits give 21+64+7+2 = 94, capped at 100. levelSum is reused as the
        // increment and left at its last value.
        for (int i = 0; i < nowScore; i++) {
            if (i <= 20) {
                levelSum = 1;
            } else if (i <= 52) {
                levelSum = 2;
            } else {
                levelSum = 1;
            }
            TempScore += levelSum;
        }
        if (nowScore > 50) TempScore += 2;
        Score = TempScore;
        if (Score > 100) Score = 100;
    }
}
