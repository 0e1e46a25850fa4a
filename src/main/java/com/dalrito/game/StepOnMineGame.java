/*
 * Runs a 4x4 step-on-mine round. setProblem builds a board in bomb for the current level, sends
 * the state of cell 1 through Variable.protocol_App.Send_3A, and then waits. CheckAsk decodes each
 * press report into a cell number and reacts by the value stored for that cell. A bomb ends the
 * round with a red light and a delayed voice, while a safe cell lights blue, or green when it is
 * beside a bomb, and is cleared so it counts once. A level set by setLevel takes effect at the
 * next setProblem or setRe_issue, and both rebuild the board from scratch.
 */
package com.dalrito.game;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.dalrito.library.ModuleClass;
import com.dalrito.library.Variable;
import com.soda.health.R;

public class StepOnMineGame extends Game{
    private int bombCount = 1;
    /**
     * Per-cell state for the 16 cells, where the index is the cell number minus 1. A cell holds
     * lightRed for a bomb, lightGreen for a cell orthogonally next to one, lightBlue otherwise,
     * and 0 once a safe cell has been pressed.
     */
    private int [] bomb = new int[16];
    /**
     * Only preset[0] is ever written, copied from bomb[0] in setProblem. The other 15 entries stay
     * 0 and go out as 0 digits in the Send_3A string.
     */
    private int [] preset = new int[]{0,0,0,0 , 0,0,0,0 , 0,0,0,0 , 0,0,0,0};

    private final int lightRed = 1, lightBlue = 2, lightGreen = 3;
    /**
     * noBomb counts the safe cells not yet pressed, and setBombLocal resets it to 16 minus
     * bombCount.
     */
    private int gameLevel = 1,noBomb = 16;

    public StepOnMineGame(Context context) {
        super(context);
        nowGame = GameMode.DigBombGame;
    }

    @Override
    public void setRe_issue() {
        // Builds a fresh random board at the current level, so the bomb positions can change.
        setProblem();
    }

    @Override
    public void setProblem(){
        nowState = State.Wait;
        setBombLocal();
        preset[0] = bomb[0];
        String tmp = "";
        // Each pair is written odd index first, then even index, which is the order CheckAsk reads
        // the two characters of each answer token. For example, if cell 1 is blue, preset[0] is 2
        // and the string is "02,00,00,00,00,00,00,00".
        for(int i = 0;i < 8;i++){
            tmp += preset[i*2+1];
            tmp += preset[i*2];
            if(i < 7) tmp += ",";
        }
        Variable.protocol_App.Send_3A(tmp);
    }

    @Override
    public void setLevel(int level) {
        // The level is only stored here; setBombLocal reads it on the next setProblem, and a value
        // outside 1 to 10 places no bomb.
        gameLevel = level;
    }

    @Override
    public void CheckAsk(String Answer){
        // botton ends as the 1-based number of the first pressed cell found.
        int botton = 0;
        int condition;
        String machineColor;
        String []Answers = Answer.split(",");

        // Token k covers two cells: character 1 is cell 2k+1 and character 0 is cell 2k+2,
        // counting k from 0. For example, "00,01" passes cells 1 and 2 in token 0, then finds '1'
        // at character 1 of token 1 and stops with botton = 3. If no '1' appears, botton ends at
        // twice the token count. A token shorter than two characters throws
        // StringIndexOutOfBoundsException.
        for(String ans:Answers){
            botton++;
            if(ans.charAt(1) == '1') break;
            botton++;
            if(ans.charAt(0) == '1') break;
        }
        condition = bomb[botton-1];
        switch(condition){
            // On a bomb, the cell lights red and bomb and noBomb are left as they are; the next
            // setProblem resets both.
            case lightRed:
                ModuleClass.setDeviceColor(botton, Red_Light ,Constant_Light);
                // Init ends the round. If the state is still Init when the delayed task runs, it
                // queues voice s29, whose end starts the next board.
                nowState = State.Init;
                gameActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        game_efImg.setImageResource(R.drawable.game_ef_a_x);
                        Variable.NowActivity.UpdatedInterface("Answer-1");
                    }
                });
                // The effect image is cleared after DelayedProblem ms in every case; only the
                // voice depends on the state still being Init.
                tipHandler.postDelayed(new Runnable() {
                    public void run() {
                        game_efImg.setImageDrawable(null);
                        if(nowState == State.Init) Variable.NowActivity.addWaitPlayVoice(Variable.sound.game_s29);
                    }
                },DelayedProblem );
                break;
            case lightBlue:
            case lightGreen:
                // noBomb starts at 16 minus bombCount. With one bomb it starts at 15 and reaches 1
                // on the 14th distinct safe press; with two bombs it starts at 14 and reaches 1 on
                // the 13th.
                noBomb--;
                // 0 marks a pressed safe cell, so a repeat press in the same round does nothing.
                bomb[botton-1] = 0;
                Variable.sound.play(1);
                machineColor = Blue_Light;
                if(condition == lightGreen) machineColor = Green_Light;
                // The press that brings noBomb to 1 gets no per-cell colour; instead
                // setDeviceColor(No_Light) is sent about a second later.
                if(noBomb == 1) {
                    gameActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            Variable.NowActivity.UpdatedInterface("Answer-0");
                            // This Handler is created inside the UI runnable, so it posts to the
                            // main looper. The voice is queued after 500 ms, and the lights go off
                            // about 500 ms later.
                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            Variable.NowActivity.addWaitPlayVoice(Variable.sound.game_s29);
                                            new android.os.Handler().postDelayed(new Runnable() {
                                                public void run() {
                                                    ModuleClass.setDeviceColor(No_Light);
                                                }
                                            }, 500);
                                        }
                                    }, 500);
                        }
                    });
                }
                else ModuleClass.setDeviceColor(botton, machineColor, Constant_Light);
                break;
        }

    }

    /**
     * Resets every cell to lightBlue, then picks bomb cells from a level-specific candidate list
     * and marks their neighbours green. Cell 1 is in no candidate list, so bomb[0] is always blue
     * or green. bombCount is written only inside the cases, so an unknown level keeps the previous
     * count while placing no bomb.
     */
    public void setBombLocal(){
        for(int i=0;i<bomb.length;i++) bomb[i] = lightBlue;
        // In the row-major 4x4 layout used by setAroundBomb, levels 1 to 4 draw from corners other
        // than cell 1, the top and bottom edge middles, the left and right edge middles, and the
        // centre four.
        switch (gameLevel) {
            case 1:
                bombCount = 1;
                int [] bombRangel = new int []{4, 13, 16};
                int buriedManner = getOneBombLocal(bombRangel);
                bomb[buriedManner-1] = lightRed;
                setAroundBomb(buriedManner);
                break;
            case 2:
                bombCount = 1;
                int [] bombRangel2 = new int[]{2,3,14,15};
                int buriedManner2 = getOneBombLocal(bombRangel2);
                bomb[buriedManner2-1] = lightRed;
                setAroundBomb(buriedManner2);
                break;
            case 3:
                bombCount = 1;
                int [] bombRangel3 = new int[]{5,8,9,12};
                int buriedManner3 = getOneBombLocal(bombRangel3);
                bomb[buriedManner3-1] = lightRed;
                setAroundBomb(buriedManner3);
                break;
            case 4:
                bombCount = 1;
                int [] bombRangel4 = new int[]{6,7,10,11};
                int buriedManner4 = getOneBombLocal(bombRangel4);
                bomb[buriedManner4-1] = lightRed;
                setAroundBomb(buriedManner4);
                break;
            case 5:
                bombCount = 1;
                int [] bombRangel5 = new int[]{2,3,4,5,6,7,8,9,10,11,12,13,14,15,16};
                int buriedManner5 = getOneBombLocal(bombRangel5);
                bomb[buriedManner5-1] = lightRed;
                setAroundBomb(buriedManner5);
                break;
            case 6:
                bombCount = 2;
                int [] bombRangel6 = new int[] {4, 13, 16};
                int buriedManner6_1 = getOneBombLocal(bombRangel6);
                int buriedManner6_2 = getOneBombLocal(bombRangel6);
                while (buriedManner6_1 == buriedManner6_2) buriedManner6_2 = getOneBombLocal(bombRangel6);
                bomb[buriedManner6_1-1] = lightRed;
                bomb[buriedManner6_2-1] = lightRed;
                setAroundBomb(buriedManner6_1);
                setAroundBomb(buriedManner6_2);
                break;
            case 7:
                bombCount = 2;
                int [] bombRangelA7 = new int[]{2, 3, 4, 8, 12, 5, 9, 13, 14, 15, 16};
                int buriedManner7_1 = getOneBombLocal(bombRangelA7);
                int buriedManner7_2 = getOneBombLocal(bombRangelA7);
                while (buriedManner7_1 == buriedManner7_2) buriedManner7_2 = getOneBombLocal(bombRangelA7);
                bomb[buriedManner7_1-1] = lightRed;
                bomb[buriedManner7_2-1] = lightRed;
                setAroundBomb(buriedManner7_1);
                setAroundBomb(buriedManner7_2);
                break;
            case 8:
                bombCount = 2;
                int [] bombRangel8_1 = new int[]{2,3,5,8,9,12,14,15};
                int [] bombRangel8_2 = new int[]{6,7,6,7,10,11,10,11};

                // One shared index picks a matched pair made of an edge cell and the inner cell
                // beside it, so the two bombs are always adjacent and never equal. For example,
                // index 0 gives cells 2 and 6.
                int buriedManner8 = (int) (Math.random() * bombRangel8_1.length);
                int buriedManner8_1 = bombRangel8_1[buriedManner8];
                int buriedManner8_2 = bombRangel8_2[buriedManner8];

                bomb[buriedManner8_1-1] = lightRed;
                bomb[buriedManner8_2-1] = lightRed;
                setAroundBomb(buriedManner8_1);
                setAroundBomb(buriedManner8_2);
                break;
            case 9:
                bombCount = 2;
                int [] bombRangel9_1 = new int[]{2,3,4,5,8,9,12,13,14,15,16};
                int buriedManner9_1 = getOneBombLocal(bombRangel9_1);

                // The inner list shares no cell with the outer list, so no redraw is needed here.
                int [] bombRangel9_2 = new int[]{6,7,10,11};
                int buriedManner9_2 = getOneBombLocal(bombRangel9_2);

                bomb[buriedManner9_1-1] = lightRed;
                bomb[buriedManner9_2-1] = lightRed;
                setAroundBomb(buriedManner9_1);
                setAroundBomb(buriedManner9_2);
                break;
            case 10:
                bombCount = 2;
                int [] bombRangel10 = new int[]{2,3,4,5,6,7,8,9,10,11,12,13,14,15,16};
                int buriedManner10_1 = getOneBombLocal(bombRangel10);
                int buriedManner10_2 = getOneBombLocal(bombRangel10);
                while (buriedManner10_1 == buriedManner10_2) buriedManner10_2 = getOneBombLocal(bombRangel10);
                bomb[buriedManner10_1-1] = lightRed;
                bomb[buriedManner10_2-1] = lightRed;
                setAroundBomb(buriedManner10_1);
                setAroundBomb(buriedManner10_2);
                break;
        }
        // Sets the number of safe cells for the new board, which is 14 at levels 6 to 10.
        noBomb = 16-bombCount;
    }

    private int getOneBombLocal(int [] bombRangel){
        // Math.random() lies in [0,1), so the index runs from 0 to length-1; an empty array would
        // throw.
        return bombRangel[(int) (Math.random() * bombRangel.length)];
    }

    /**
     * Marks the orthogonal neighbours of cell i in a 4x4 grid numbered 1 to 16 row by row; for
     * example, a bomb at 6 marks 2, 5, 7 and 10. Cell 1 and values outside 2 to 16 have no case
     * and mark nothing. setBuriedColor keeps bomb cells red, so two adjacent bombs don't overwrite
     * each other.
     */
    private void setAroundBomb(int i) { //標記炸彈周圍的格子
        switch (i) {
            case 2:
                setBuriedColor(new int[]{1,3,6},lightGreen);
                break;
            case 3:
                setBuriedColor(new int[]{2,4,7},lightGreen);
                break;
            case 4:
                setBuriedColor(new int[]{3,8},lightGreen);
                break;
            case 5:
                setBuriedColor(new int[]{1,6,9},lightGreen);
                break;
            case 6:
                setBuriedColor(new int[]{2,5,7,10},lightGreen);
                break;
            case 7:
                setBuriedColor(new int[]{3,6,8,11},lightGreen);
                break;
            case 8:
                setBuriedColor(new int[]{4,7,12},lightGreen);
                break;
            case 9:
                setBuriedColor(new int[]{5,10,13},lightGreen);
                break;
            case 10:
                setBuriedColor(new int[]{6,9,11,14},lightGreen);
                break;
            case 11:
                setBuriedColor(new int[]{7,10,12,15},lightGreen);
                break;
            case 12:
                setBuriedColor(new int[]{8,11,16},lightGreen);
                break;
            case 13:
                setBuriedColor(new int[]{9,14},lightGreen);
                break;
            case 14:
                setBuriedColor(new int[]{10,13,15},lightGreen);
                break;
            case 15:
                setBuriedColor(new int[]{11,14,16},lightGreen);
                break;
            case 16:
                setBuriedColor(new int[]{12,15},lightGreen);
                break;
        }
    }

    private void setBuriedColor(int [] bombRangel,int color){
        // Cell numbers are 1-based. A cell that holds a bomb keeps it.
        for(int i: bombRangel) if(bomb[i-1] != lightRed) bomb[i-1] = color;
    }

}
