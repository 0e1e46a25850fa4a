/*
 * Two-player ghost-card game: one of the 16 cards, chosen at random on construction as gash
 * (1..16), is the ghost. Each press flips a face-down card, colouring it red or blue by
 * alternating turns and recording the colour in ghost; setProblem sends the whole table to the
 * devices through Send_3A. Flipping the ghost lights it green, sets Winner, and one second later
 * colours every device by Winner.
 */
package com.dalrito.game;

import android.content.Context;
import android.os.Handler;

import com.dalrito.library.ModuleClass;
import com.dalrito.library.Variable;

public class GhostCardGame extends Game {
    private int oldAnswer = -1;

    /**
     * One slot per card (device number − 1): 0 means face down, 1 means opened red and 2 means
     * opened blue.
     */
    private int[] ghost = new int[16];
    /**
     * Flips so far; its parity decides whose colour the next flip gets.
     */
    private int openCard = 0;

    private int gash;

    public GhostCardGame(Context context) {
        super(context);
        super.nowGame = GameMode.GhostCardGame;

        this.gash = (int) (Math.random() * 16) + 1;

        for(int i = 0;i < 16;i ++){
            ghost[i] = 0;
        }
    }

    @Override
    public void addScore(int index,int score) { }

    @Override
    public void setLevel(int index){ }

    @Override
    public void setProblem(){
        super.nowState = State.Wait;

        String command = "";

        // Pair i writes ghost[2i+1] then ghost[2i], giving the even device at char 0 and the odd
        // device at char 1, the same layout CheckAsk reads. With only ghost[0]=1 the command is
        // "01,00,00,00,00,00,00,00".
        for(int i = 0;i < 8;i ++){
            command += ghost[i * 2 + 1];
            command += ghost[i * 2] ;

            if(i < 7){
                command += ",";
            }
        }
        Variable.protocol_App.Send_3A(command);
    }

    @Override
    public void CheckAsk(String answer){
        Boolean result = false;
        Boolean GhostMark = false;
        String[] strAry = answer.split(",");
        int index = 0;

        // each pair holds the odd device at char 1 and the even device at char 0
        for (String str : strAry) {
            // index ends as the 1-based device of the first '1'; for "00,10" it stops at 4. With
            // no '1' it ends at twice the field count, and every field needs two characters. A
            // card that is already open is ignored by the check below.
            index++;
            if (str.charAt(1) == '1') {
                break;
            }
            index++;
            if (str.charAt(0) == '1') {
                break;
            }
        }

        //第幾張牌正反
        if(ghost[index - 1] != 0)
            return;

        // An even openCard gives red and sets result; an odd one gives blue, so the first flip is
        // red and the second is blue.
        String color;
        also:{
            //答案圖卡
            if( strAry[ ((int)(gash -1) / 2) ].charAt( gash % 2 ) == '1' ) {
                // Uses Game.CheckAsk's field and character rule on gash, so it tests the ghost's
                // own bit in this answer.
                GhostMark = true;
            }

            if(openCard % 2 == 1){
                color = Blue_Light;
            }
            else {
                color = Red_Light;
                result = true;
            }
            ghost[index - 1] = Integer.valueOf(color);

            openCard += 1;
        }

        //解開一個鬼牌
        if(GhostMark){
            // The ghost lights green; a red flip (result) gives Winner 1 and a blue flip gives
            // Winner 0.
            ModuleClass.setDeviceColor(index, Green_Light, Constant_Light);
            if (result) {
                Winner = 1;
            } else {
                Winner = 0;
            }
            super.gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Handler mHandler = new Handler();

                    // After 1000 ms, pulses Send_4A, then colours all devices: red for Winner 0,
                    // blue for Winner 1.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Variable.protocol_App.Send_4A(1);
                            Variable.protocol_App.Send_4A(0);

                            if (Winner == 0) {
                                ModuleClass.setDeviceColor(Red_Light);
                            } else if (Winner == 1) {
                                ModuleClass.setDeviceColor(Blue_Light);
                            } else {
                                ModuleClass.setDeviceColor(Green_Light);
                            }
                        }
                    }, 1000);

                    // Posted with 0 ms delay, so the answer message reaches the interface before
                    // the one-second light change.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Winner == 0) {
                                Variable.NowActivity.UpdatedInterface("Answer-2");
                            }
                            else if(Winner == 1){
                                Variable.NowActivity.UpdatedInterface("Answer-3");
                            }
                        }

                    }, 0);
                }
            });
        }
        else {
            // Not the ghost: only the flipped card lights, in this turn's colour.
            ModuleClass.setDeviceColor(index,color,Constant_Light);
        }
    }
}
