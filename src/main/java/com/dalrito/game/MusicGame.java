/*
 * Runs a game that lights one random pad of sixteen in red on each problem, on both its screen
 * tile and the physical device. setLevel ignores the level and always uses all sixteen pads with a
 * 350 ms DelayedProblem.
 */
package com.dalrito.game;

import android.content.Context;

import com.dalrito.library.ModuleClass;

public class MusicGame extends Game {
    public MusicGame(Context ctx) {
        super(ctx);
        nowGame = GameMode.MusicGame_;
    }

    @Override
    public void setProblem() {
        super.setProblem();
        nowTopics.clear();
        nowTopics.add(randDevice[(int) (Math.random() * randDevice.length)]);
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The list may have been cleared by GameEnd before this runs on the UI thread.
                if (nowTopics.size() <= 0) return;
                int targetNum = nowTopics.get(0) - 1;
                // Device numbers are 1-based, so the tile index is one less.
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

    @Override
    public void addScore(int nowScore, int nowLevel) {
        // Score is the raw count capped at 100; nowLevel is not used.
        if (nowScore > 100) {
            Score = 100;
        } else {
            Score = nowScore;
        }
    }
}
