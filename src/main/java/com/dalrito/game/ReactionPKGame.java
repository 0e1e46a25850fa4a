package com.dalrito.game;

import android.content.Context;

import com.dalrito.library.ModuleClass;
import com.dalrito.library.Variable;

/**
 * 反應PK
 * Two players play ReactionGame side by side. Red owns pad columns 1-2 and blue owns columns 3-4.
 * Each side has one lit pad in its own colour; a hit on it scores one point for that side and
 * lights a new pad on that side only. Other pads are ignored. There are no hints and no levels.
 * GameActivity ends the match at one second left and reads PK_Red, PK_Blue and Winner.
 */
public class ReactionPKGame extends Game {
    /**
     * Pads of each half, numbered 1 to 16 row by row.
     */
    private final int[] redDevice = {1, 2, 5, 6, 9, 10, 13, 14};
    private final int[] blueDevice = {3, 4, 7, 8, 11, 12, 15, 16};

    /**
     * The lit pad of each side, 1-based; 0 while none is lit.
     */
    private int redTopic = 0, blueTopic = 0;

    public ReactionPKGame(Context ctx) {
        super(ctx);
        nowGame = GameMode.ReactionPKGame;
        DelayedProblem = 300;
    }

    /**
     * Lights a new pad on both sides and waits for hits at once, with no 3D needed.
     */
    @Override
    public void setProblem() {
        super.setProblem();
        redTopic = getNewTopic(redDevice, redTopic);
        blueTopic = getNewTopic(blueDevice, blueTopic);
        nowState = State.Wait;
        setDeviceColor();
    }

    /**
     * A pad of the side other than the one just lit, so a pad still held cannot score twice.
     */
    private int getNewTopic(int[] device, int oldTopic) {
        int topic;
        do {
            topic = device[(int) (Math.random() * device.length)];
        } while (topic == oldTopic);
        return topic;
    }

    @Override
    public void CheckAsk(String answer) {
        String[] strAry = answer.split(",");
        boolean redHit = isPressed(strAry, redTopic);
        boolean blueHit = isPressed(strAry, blueTopic);

        if (!redHit && !blueHit) return;

        if (redHit) {
            PK_Red++;
            redTopic = getNewTopic(redDevice, redTopic);
        }
        if (blueHit) {
            PK_Blue++;
            blueTopic = getNewTopic(blueDevice, blueTopic);
        }
        setWinner();
        setDeviceColor();

        final int hits = (redHit ? 1 : 0) + (blueHit ? 1 : 0);
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < hits; i++)
                    Variable.NowActivity.UpdatedInterface("Answer-0");
            }
        });
    }

    /**
     * Pad n is read like Game.CheckAsk: pair (n-1)/2, char n%2.
     */
    protected boolean isPressed(String[] strAry, int topic) {
        return topic > 0 && strAry[(topic - 1) / 2].charAt(topic % 2) == '1';
    }

    /**
     * 0 red leads, 1 blue leads, 2 draw.
     */
    protected void setWinner() {
        if (PK_Red > PK_Blue) Winner = PLAYER1;
        else if (PK_Blue > PK_Red) Winner = PLAYER2;
        else Winner = PLAYER3;
    }

    /**
     * Red pad red, blue pad blue, all others off, on the screen and on the device.
     */
    private void setDeviceColor() {
        for (int i = 0; i < ModuleClass.deviceColor.length; i++) {
            if (i == redTopic - 1) ModuleClass.deviceColor[i] = Red_Light;
            else if (i == blueTopic - 1) ModuleClass.deviceColor[i] = Blue_Light;
            else ModuleClass.deviceColor[i] = No_Light;
        }
        final int red = redTopic, blue = blueTopic;
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < gameActivity.deviceView.length; i++) {
                    if (i == red - 1)
                        gameActivity.deviceView[i].setBackgroundResource(redViewId[i]);
                    else if (i == blue - 1)
                        gameActivity.deviceView[i].setBackgroundResource(blueViewId[i]);
                    else
                        gameActivity.deviceView[i].setBackgroundDrawable(null);
                }
            }
        });

        String sendString = "";
        for (int i = 0; i < 8; i++) {
            sendString += ModuleClass.deviceColor[2 * i + 1];
            sendString += ModuleClass.deviceColor[2 * i];
            if (i < 7) sendString += ",";
        }
        Variable.protocol_App.Send_3APK(sendString);
    }
}
