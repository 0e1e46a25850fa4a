/*
 * Runs a game that lights one randomly chosen pad out of sixteen per problem, on both its screen
 * tile and the physical device. The pad is red until the countdown reaches 30 seconds and blue
 * after that, and setChangeHand can also set the colour directly.
 */
package com.dalrito.game;

import android.content.Context;

import com.dalrito.library.ModuleClass;
import com.dalrito.library.Variable;

public class LeftRightDetectGame extends Game {
    /**
     * Chooses red or blue for each new target and is switched by setTimeReciprocal and
     * setChangeHand.
     */
    private boolean IsRedLight = true;

    public LeftRightDetectGame(Context ctx) {
        super(ctx);
        nowGame = GameMode.LeftRightDetectGame;
        DelayedProblem = 450;
        randDevice = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16,};
    }

    @Override
    public void setProblem() {
        nowState = State.setProblem;
        nowTopics.clear();
        nowTopics.add(randDevice[(int) (Math.random() * randDevice.length)]);
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the list was emptied before this UI task ran, a new target is drawn instead.
                if (nowTopics.size() <= 0) {
                    setProblem();
                    return;
                }
                int targetNum = nowTopics.get(0) - 1;
                if(IsRedLight){
                    gameActivity.deviceView[targetNum].setBackgroundResource(redViewId[targetNum]);
                }else{
                    gameActivity.deviceView[targetNum].setBackgroundResource(blueViewId[targetNum]);
                }
            }
        });
        if (nowTopics.size() > 0) {
            if(IsRedLight){
                ModuleClass.setDeviceColor(nowTopics.get(0),Red_Light,No_Light);
            }else{
                ModuleClass.setDeviceColor(nowTopics.get(0),Blue_Light,No_Light);
            }

        }
    }

    @Override
    public void setTimeReciprocal(int seconds) {
        // The IsRedLight check makes the switch to blue and the ChangeHands-1 notice happen once,
        // so counting 30 then 29 triggers only at 30.
        if (seconds <= 30 && IsRedLight) {
            IsRedLight = false;
            Variable.NowActivity.UpdatedInterface("ChangeHands-1");
        }
    }

    @Override
    public void setChangeHand(int seconds) {
        // 0 selects red; any other value, positive or negative, selects blue.
        if (seconds == 0) {
            IsRedLight = true;
        } else {
            IsRedLight = false;
        }
    }

}
