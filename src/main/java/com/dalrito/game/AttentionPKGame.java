package com.dalrito.game;

import android.content.Context;

import com.dalrito.library.ModuleClass;
import com.dalrito.library.Variable;

import java.util.ArrayList;

/**
 * 注意力PK
 * Two players play AttentionGame side by side. Red owns pad columns 1-2 and blue owns columns 3-4.
 * Each half lights targets in its owner's colour among decoys in the other colour. A hit on an own
 * target turns it off; when a side has hit all its targets it scores one point and its half gets
 * a new layout. A hit on a decoy in one's own half gives that half a new layout with no point.
 * A pad already down in the last report is held and not read again, unless the report holds no
 * new pad: the board reports presses only, so then the same pad was pressed again.
 * There are no hints and no levels. GameActivity ends the match at one second left and reads
 * PK_Red, PK_Blue and Winner.
 */
public class AttentionPKGame extends Game {
    private final int targetNum = 2;     //每邊要按的燈數
    private final int deceiveNum = 2;    //每邊的干擾燈數

    private PKSide redSide, blueSide;
    /**
     * The last report, to tell held pads from pressed ones.
     */
    private String lastPat = "";

    public AttentionPKGame(Context context) {
        super(context);
        nowGame = GameMode.AttentionPKGame_;
        redSide = new PKSide(new int[]{1, 2, 5, 6, 9, 10, 13, 14}, Red_Light, Blue_Light);
        blueSide = new PKSide(new int[]{3, 4, 7, 8, 11, 12, 15, 16}, Blue_Light, Red_Light);
    }

    /**
     * New layouts on both halves; hits are taken at once, with no 3D needed.
     */
    @Override
    public void setProblem() {
        super.setProblem();
        lastPat = "";
        redSide.setProblem();
        blueSide.setProblem();
        nowState = State.Wait;
        setDeviceColor();
    }

    @Override
    public void CheckAsk(String answer) {
        String[] strAry = answer.split(",");
        String[] lastAry = lastPat.equals("") ? null : lastPat.split(",");
        lastPat = answer;
        boolean anyNew = false;
        for (int pad = 1; pad <= 16; pad++)
            if (isPressed(strAry, pad) && !isPressed(lastAry, pad)) anyNew = true;
        if (!anyNew) lastAry = null;

        boolean redScore = redSide.CheckAsk(strAry, lastAry);
        boolean blueScore = blueSide.CheckAsk(strAry, lastAry);
        if (redScore) PK_Red++;
        if (blueScore) PK_Blue++;
        if (PK_Red > PK_Blue) Winner = PLAYER1;
        else if (PK_Blue > PK_Red) Winner = PLAYER2;
        else Winner = PLAYER3;
        setDeviceColor();

        final int hits = (redScore ? 1 : 0) + (blueScore ? 1 : 0);
        if (hits > 0) {
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < hits; i++)
                        Variable.NowActivity.UpdatedInterface("Answer-0");
                }
            });
        }
    }

    private static boolean isPressed(String[] strAry, int pad) {
        return strAry != null && strAry[(pad - 1) / 2].charAt(pad % 2) == '1';
    }

    /**
     * Both halves' colours, on the screen and on the device.
     */
    private void setDeviceColor() {
        final String[] color = new String[16];
        for (int i = 0; i < 16; i++) {
            int pad = i + 1;
            if (redSide.topics.contains(pad)) color[i] = redSide.topicLight;
            else if (redSide.decoys.contains(pad)) color[i] = redSide.decoyLight;
            else if (blueSide.topics.contains(pad)) color[i] = blueSide.topicLight;
            else if (blueSide.decoys.contains(pad)) color[i] = blueSide.decoyLight;
            else color[i] = No_Light;
            ModuleClass.deviceColor[i] = color[i];
        }
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < gameActivity.deviceView.length; i++) {
                    if (color[i].equals(Red_Light))
                        gameActivity.deviceView[i].setBackgroundResource(redViewId[i]);
                    else if (color[i].equals(Blue_Light))
                        gameActivity.deviceView[i].setBackgroundResource(blueViewId[i]);
                    else
                        gameActivity.deviceView[i].setBackgroundDrawable(null);
                }
            }
        });

        String sendString = "";
        for (int i = 0; i < 8; i++) {
            sendString += color[2 * i + 1];
            sendString += color[2 * i];
            if (i < 7) sendString += ",";
        }
        Variable.protocol_App.Send_3APK(sendString);
    }

    /**
     * One player's half: its pads, the targets still to hit and the decoys.
     */
    private class PKSide {
        private final int[] device;
        private final String topicLight, decoyLight;
        private final ArrayList<Integer> topics = new ArrayList<>();
        private final ArrayList<Integer> decoys = new ArrayList<>();

        PKSide(int[] device, String topicLight, String decoyLight) {
            this.device = device;
            this.topicLight = topicLight;
            this.decoyLight = decoyLight;
        }

        void setProblem() {
            topics.clear();
            decoys.clear();
            while (topics.size() < targetNum) {
                int pad = device[(int) (Math.random() * device.length)];
                if (!topics.contains(pad)) topics.add(pad);
            }
            while (decoys.size() < deceiveNum) {
                int pad = device[(int) (Math.random() * device.length)];
                if (!topics.contains(pad) && !decoys.contains(pad)) decoys.add(pad);
            }
        }

        /**
         * Reads the pads of this half pressed in this report and not held from lastAry. Returns
         * true when the last target was hit, after the half has its new layout.
         */
        boolean CheckAsk(String[] strAry, String[] lastAry) {
            for (int pad : device) {
                if (!isPressed(strAry, pad) || isPressed(lastAry, pad)) continue;
                if (decoys.contains(pad)) {
                    setProblem();
                    return false;
                }
                if (topics.remove(Integer.valueOf(pad)) && topics.isEmpty()) {
                    setProblem();
                    return true;
                }
            }
            return false;
        }
    }
}
