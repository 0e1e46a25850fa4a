/*
 * Runs an attention round on a 16-device board. setLevel chooses how many red targets and blue
 * decoys to use, and setProblem draws distinct random devices for both. setProblem can flash one
 * decoy first; ProblemRunnable then lights the reds and blues, starts the timer and schedules the
 * hand hint. CheckAsk reads the press pattern, removes a red target each time one is newly
 * pressed, and hands the other cases to the parent Game. Both setDeviceColor variants write the
 * shared ModuleClass colour array and pack it into the comma-separated string sent by Send_3A, so
 * setLevel must run before setProblem, which needs blueLight allocated.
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
import com.soda.health.R;

import java.util.Arrays;

public class AttentionGame extends Game {

    private int redLightNum = 0;        //控制要亮幾盞燈
    private int[] blueLight;            //控制亮哪幾盞燈 deceiveLight <= blueLight.length
    private int deceiveLight;           //控制會亮幾盞藍燈
    /**
     * Press string last accepted as a correct hit; an identical later report is ignored so one
     * press is not counted twice.
     */
    private String lastPat = "";
    private String lastPat2="a";
    private String lastPat3="b";
    private String lastPat4="c";
    /**
     * Last four devices answered correctly, newest in oldAnswer, with -1 meaning empty; CheckAsk
     * ignores any report while one of them still reads pressed.
     */
    private int oldAnswer = -1;
    private int oldAnswer2 = -1;
    private int oldAnswer3 = -1;
    private int oldAnswer4 = -1;
    /**
     * Delay in milliseconds between lighting the board and showing the hand hint.
     */
    private long TipSeconds = 3000;
    /**
     * Posted on Variable.TimerLoop, either at once or after DelayedProblem when a decoy was
     * flashed first.
     */
    private Runnable ProblemRunnable = new Runnable() {
        @Override
        public void run() {
            // The colours are sent before the hint delay and the timer start, so both begin only
            // once the board is lit.
            setDeviceColor();

            //計算閃跳提示
            if (nowTopics.size() > 0)
                tipHandler.postDelayed(tipRunnable, TipSeconds);

            //開始計時
            startTimer();
        }
    };

    /**
     * Replaces the parent's tip runnable with AttenTipRunnable, which setProblem and CheckAsk cast
     * to; blueLight stays null until setLevel runs.
     */
    public AttentionGame(Context context){
        super(context);
        nowGame = GameMode.AttentionGame;
        tipRunnable = new AttenTipRunnable();
    }

    @Override
    public void setProblem(){
        int tmp;
        boolean flag;

        //清空
        super.setProblem();
        // Drops a ProblemRunnable still pending from a previous round so the old board cannot be
        // lit over the new one.
        Variable.TimerLoop.removeCallbacks(ProblemRunnable);
        nowTopics.clear();
        // Resets the press history so the first press of the new round is not taken for a repeat
        // of the last round.
        lastPat = "";
        lastPat2="a";
        lastPat3="b";
        lastPat4="c";
        oldAnswer = -1;
        oldAnswer2 = -1;
        oldAnswer3 = -1;
        oldAnswer4 = -1;

        //找出要亮的紅燈
        do{
            // Rejection sampling: draws a random index into randDevice and keeps the device only
            // if it is not already a target; because this is a do-while, at least one target is
            // added even when redLightNum is 0.
            tmp = (int)(Math.random()*(double)randDevice.length);

            //檢查tmp的值是否已存在
            flag = false;
            for(int j = 0;j < nowTopics.size();j++)
                if(randDevice[tmp] == nowTopics.get(j))
                    flag = true;

            if(!flag)
                nowTopics.add(randDevice[tmp]);
        }while (nowTopics.size() < redLightNum);

        //找出要亮的藍燈
        int i = 0;
        int k;
        // Fills every blueLight slot with a device that is neither a red target nor an earlier
        // blue; this ends because setLevel asks at most 4 reds and 5 blues from 16 devices.
        do{
            tmp = (int)(Math.random()*(double)randDevice.length);

            //檢查tmp的值是否已存在
            flag = false;
            for(k = 0;k < nowTopics.size();k++)
                if(randDevice[tmp] == nowTopics.get(k))
                    flag = true;

            if(!flag)
                for(k = 0;k < i;k++)
                    if(randDevice[tmp] == blueLight[k])
                        flag = true;

            if(!flag){
                blueLight[i] = randDevice[tmp];
                i++;
            }
        }while (i < blueLight.length);

        // Cancel also removes pending ProblemRunnable callbacks, so it has to run before the new
        // ProblemRunnable is posted below.
        nowState = State.Wait;
        ((AttenTipRunnable)tipRunnable).Cancel();

        //亮藍燈,亮完再開始
        if (deceiveLight > 0) {
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //先暗燈
                    Arrays.fill(ModuleClass.deviceColor,No_Light);

                    //亮要亮的藍燈
                    int num;
                    int i = 0;
                    int j = -1;
                    // j holds the previous pick and only a different pick is counted; with
                    // deceiveLight at 1, as setLevel sets it, the first pick always ends the loop
                    // and exactly one decoy is shown.
                    do {
                        num = (int) (Math.random() * (double) blueLight.length);
                        if (j != blueLight[num]) {
                            j = blueLight[num];
                            gameActivity.deviceView[j - 1].setBackgroundResource(blueViewId[j - 1]);
                            ModuleClass.deviceColor[j - 1] = Green_Light;
                            i++;
                        }
                    } while (i < deceiveLight);

                    ModuleClass.sendInstruction();
                }
            });

            // Leaves the decoy visible for DelayedProblem milliseconds (940 after setLevel) before
            // ProblemRunnable replaces it with the full board.
            Variable.TimerLoop.postDelayed(ProblemRunnable, DelayedProblem);
        }
        else {
            Variable.TimerLoop.post(ProblemRunnable);
        }
    }

    /**
     * <b>CheckAsk</b><br>
     * 判斷使用者選的buton是否有再nowTopics<br>
     *  <p>將字串轉為字元陣列</p>
     *  <p>判斷nowTopics裡是否有與使用者選擇相同</p>
     *  <p>有->表示選對,移除該題目並保留使用者選的button</p>
     *  <p>無->表示選錯,呼叫父函數</p>
     * @param   str     使用者選到的按鈕字串
     * @return          none
     */
    @Override
    public void CheckAsk(String str){
        Variable.sound.setStop();
        if (Variable.DEBUG_MODE) Log.d("atten", "1209 str=" + str);
        int tmp;
        // Each comma-separated group covers two devices, even-numbered first: device n is char n%2
        // of group (n-1)/2, so device 5 is group 2 char 1 and device 6 is group 2 char 0.
        String chars[] = str.split(",");//將字串轉為字元陣列

        if(lastPat.equals(str)){
            return;
        }
        else{
            if (Variable.DEBUG_MODE) Log.d("atten", "1209---- str=" + str);
            int k=1;
            // While any of the last four correct devices still reads '1', the report is dropped
            // entirely, judged neither right nor wrong.
            if (oldAnswer!=-1){ //檢查是否按過原本的
                if (chars[(oldAnswer-1) /2].charAt(oldAnswer%2)=='1') {
                    return;
                }
            }
            if (oldAnswer2!=-1){//檢查是否按過之前的
                if (chars[(oldAnswer2-1) /2].charAt(oldAnswer2%2)=='1') {
                    return;
                }
            }
            if (oldAnswer3!=-1){//檢查是否按過之前的
                if (chars[(oldAnswer3-1) /2].charAt(oldAnswer3%2)=='1') {
                    return;
                }
            }
            if (oldAnswer4!=-1){//檢查是否按過之前的
                if (chars[(oldAnswer4-1) /2].charAt(oldAnswer4%2)=='1') {
                    return;
                }
            }
            // With k at 1, only rounds with two or more targets left are judged here; the last
            // target and any press matching no target fall through to the parent.
            if (nowTopics.size()>k) { //剩一個以上的題目時才判斷
                if (Variable.DEBUG_MODE) Log.d("Game", "CheckAsk");
                for (int i = 0; i < nowTopics.size(); i++) {
                    tmp = nowTopics.get(i);
                    if (chars[(tmp - 1) / 2].charAt(tmp % 2) == '1') {  //判斷選擇是否正確
                        final int topic = tmp;
                        // Shifts the history so the oldest of the four entries is dropped.
                        oldAnswer4 = oldAnswer3;
                        oldAnswer3 = oldAnswer2;
                        oldAnswer2 = oldAnswer;
                        oldAnswer = tmp;
                        lastPat = str;
                        if (Variable.DEBUG_MODE) {
                            Log.d("Game", "1209 press right----");
                            Log.d("Game", "1209 press oldAnswer=" + oldAnswer);
                            Log.d("Game", "1209 press oldAnswer2=" + oldAnswer2);
                            Log.d("Game", "1209 press oldAnswer3=" + oldAnswer3);
                            Log.d("Game", "1209 press oldAnswer4=" + oldAnswer4);
                        }
                        // Removing index i shifts later targets down; Cancel(i) below removes the
                        // matching hand so both lists keep the same order.
                        nowTopics.remove(i);
                        gameActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gameActivity.deviceView[topic - 1].setBackgroundDrawable(null);
                            }
                        });
                        ((AttenTipRunnable) tipRunnable).Cancel(i);
                        ModuleClass.setDeviceColor(topic, No_Light, Constant_Light);
                        return;
                    }
                    if (Variable.DEBUG_MODE) {
                        Log.d("Game", "1209 press error----");
                        Log.d("Game", "1209 tmp=" + tmp);
                    }
                }
            }
        }
        //答錯時清除畫面上的藍燈
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for(int i =0;i < blueLight.length;i++){
                    // Slots are zero when setLevel has allocated a new array that setProblem has
                    // not filled yet, so they are skipped.
                    if (blueLight[i]-1 >=0)
                        gameActivity.deviceView[blueLight[i]-1].setBackgroundDrawable(null);
                }
            }
        });
        super.CheckAsk(str);
    }

    /**
     * <b>setDeviceColor</b><br>
     * 設定紅藍燈<br>
     *<P>搜尋按鈕陣列</p>
     *<P>搜尋nowTopics陣列表示要亮的紅按鈕,再搜尋blueLight陣列表示要亮的藍按鈕</p>
     *<p>在用搜尋結果設定哪幾盒的燈要亮並送出</p>
     * @return          none
     */
    public void setDeviceColor(){
        boolean flag1,flag2;

        // Red takes precedence, since the blue search is skipped once i is a target.
        for(int i = 0;i < ModuleClass.deviceColor.length;i++){
            //檢查是否是要亮的紅燈
            flag1 = false;
            for(int j = 0;j < nowTopics.size();j++)
                if(i == nowTopics.get(j) - 1)
                    flag1 = true;

            //檢查是否是要亮的藍燈
            flag2 = false;
            for(int j = 0;j < blueLight.length && !flag1;j++)
                if(i == blueLight[j] - 1)
                    flag2 = true;

            if(flag1 == true){//如果是紅燈
                ModuleClass.deviceColor[i] = Red_Light;
                gameActivity.deviceView[i].setBackgroundResource(redViewId[i]);//設定背景顏色

                if (Variable.DEBUG_MODE) Log.d("RED", "red is push---------------------------------");

            } else if(flag2 == true){//如果是藍燈
                ModuleClass.deviceColor[i] = Blue_Light;
                gameActivity.deviceView[i].setBackgroundResource(blueViewId[i]);
            }
            else {
                ModuleClass.deviceColor[i] = No_Light;
                gameActivity.deviceView[i].setBackgroundDrawable(null);
            }


        }

        // Packs 16 colours into 8 comma-separated pairs in the same even-first order CheckAsk
        // reads, with no trailing comma; group 0 is deviceColor[1] followed by deviceColor[0].
        String sendString="";
        for(int i = 0;i < 8;i++){
            sendString =sendString+ ModuleClass.deviceColor[2*i+1];
            sendString += ModuleClass.deviceColor[2*i];
            if (i<=6) {
            sendString += ",";
            }
        }
        Variable.protocol_App.Send_3A(sendString);
    }

    public void setDeviceColor(String topic, String others){

        // Colours targets with topic and other devices with others; the break keeps a matched
        // target from being overwritten by later non-matching entries, and with nowTopics empty
        // the inner loop never runs so every colour keeps its old value.
        for(int i = 0;i < ModuleClass.deviceColor.length;i++){
            //檢查是否是要亮的紅燈
            for(int j = 0;j < nowTopics.size();j++)
                if(i == nowTopics.get(j) - 1){
                    ModuleClass.deviceColor[i] = topic;
                    break;
                }
                else
                    ModuleClass.deviceColor[i] = others;
        }

        // Same 8-pair packing as setDeviceColor().
        String sendString="";
        for(int i = 0;i < 8;i++){
            sendString =sendString+ ModuleClass.deviceColor[2*i+1];
            sendString += ModuleClass.deviceColor[2*i];
            if (i<=6) {
                sendString += ",";
            }
        }
        Variable.protocol_App.Send_3A(sendString);
    }

    /**
     * <b>setLevel</b><br>
     * 設定紅燈與藍燈亮燈的數量<br>
     * <p>由程度的大小來決定要亮幾盞</p>
     *<P>若程度超過10預設為10</p>
     * @param   level   輸入程度
     * @return          none
     */
    @Override
    public void setLevel(int level){
        // Delay used by setProblem between the decoy flash and the full board.
        DelayedProblem = 940;
        if (level > 10)
            level = 10;

        // Example: level 6 gives 3 red targets, one decoy flash and a blueLight of 3, so 6 devices
        // light; level 2 gives no flash but still 1 red and 2 blue devices.
        if (level < 3) {
            deceiveLight = 0;
            levelSum = 1.1f;
            redLightNum = 1;
        }
        else if (level < 5) {
            deceiveLight = 1;
            levelSum = 2f;
            redLightNum = 2;
        }
        else if (level < 7) {
            deceiveLight = 1;
            levelSum = 2.5f;
            redLightNum = 3;
        }
        else {
            deceiveLight = 1;
            levelSum = 3f;
            redLightNum = 4;
        }

        randDevice = new int[]{1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16};

        // Levels below 1 match no case and leave blueLight as it was, which is null before the
        // first call.
        switch(level){
            case (1):
                blueLight = new int[1];
                break;
            case (2):
            case (4):
            case (5):
            case (7):
                blueLight = new int[2];
                break;
            case (3):
            case (6):
            case (8):
                blueLight = new int[3];
                break;
            case (9):
                blueLight = new int[4];
                break;
            case (10):
                blueLight = new int[5];
                break;
        }
    }

    /**
     * <b>addScore</b><br>
     * 計算當次的分數<br>
     * <p>判斷目前已完成的題目數目</p>
     *<P>再判斷範圍加不同的分數</p>
     * @param successTime     目前已答對題數
     * @param lastLevel       尚未執行
     * @return          none
     */
    @Override
    public void addScore(int successTime, int lastLevel){
        // Each answer earns by tier: answers 1 to 10 earn 6, 11 to 17 earn 5 and later ones 1,
        // capped at 100; 12 correct gives 60+10=70, 22 correct gives 60+35+5=100, and levelSum
        // keeps the last tier's value.
        int sum = 0;
        for(int i = 0;i < successTime;i++){
            if(i < 10)
                levelSum = 6f;
            else if(i < 17)
                levelSum = 5f;
            else
                levelSum = 1f;
            sum += levelSum;
        }

        if(sum > 100)
            sum = 100;
        Score = sum;
    }

    /**
     * <b>AttenTipRunnable</b><br>
     * 由地圖上的紅燈,手,地圖上的燈光請繼承類別繼承<br>
     * <p>繼承類型:Game.TipRunnable</p>
     *<P>覆寫方法:run,Cancel</p>
     */
    public class AttenTipRunnable extends Game.TipRunnable{
        /**
         * One hand per remaining target in nowTopics order; Cancel(int) shifts entries down and
         * nulls the last slot.
         */
        private View handView[];   //地圖的手

        @Override
        public void run() {
            // Set before the early return, so Cancel still posts its cleanup even when no hand was
            // created.
            isRun = true;

                handView = new View[nowTopics.size()];
                if (Variable.DEBUG_MODE) Log.d("Game", "nowTopics size:" + nowTopics.size());

                if (handView.length == 0)
                    return;

                // handPoint is loaded once on first use; each row gives left, top, width and
                // height before scaling by ScalingW and ScalingH.
                if(handPoint == null)
                    setHandPoint();

                if (nowTopics.size() > 0) {
                    if (nowState != State.End)
                        Variable.NowActivity.addWaitPlayVoice(Variable.sound.game_s12);
                }
                else if (nowTopics.size()<=0)
                    return;

                // If nowTopics holds fewer entries than handView, get throws and the catch skips
                // that hand, leaving its slot null.
                for(int i = 0; i < handView.length; i++){
                    try {

                        num = nowTopics.get(i) - 1;
                        //初始化提示的手
                        handView[i] = new View(gameActivity);
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (handPoint[num][2] * gameActivity.ScalingW), (int) (handPoint[num][3] * gameActivity.ScalingH));
                        lp.leftMargin = (int) (handPoint[num][0] * gameActivity.ScalingW);
                        lp.topMargin = (int) (handPoint[num][1] * gameActivity.ScalingH);
                        handView[i].setLayoutParams(lp);

                        // Devices listed in isRight get a right hand swinging from 30 degrees
                        // about its bottom-right corner; others get a left hand swinging from -30
                        // degrees about its bottom-left corner.
                        boolean flag = false;
                        for (int k = 0; k < isRight.length && flag == false; k++)
                            if (num == isRight[k] - 1)
                                flag = true;

                        if (!flag) {
                            handView[i].setBackgroundResource(R.drawable.game_ef_b_hand_l);
                            rotate = new RotateAnimation(-30, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                        } else {
                            handView[i].setBackgroundResource(R.drawable.game_ef_b_hand_r);
                            rotate = new RotateAnimation(30, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 1);
                        }

                        // Swings back and forth every 300 ms with no end until Cancel clears the
                        // animation.
                        rotate.setDuration(300);
                        rotate.setRepeatMode(Animation.REVERSE);
                        rotate.setRepeatCount(Animation.INFINITE);
                        rotate.setInterpolator(AnimationUtils.loadInterpolator(gameActivity, android.R.anim.accelerate_interpolator));
                        rotate.setAnimationListener(new Animation.AnimationListener() {
                            private boolean onShow = false;
                            // Copies num because the shared num is overwritten on the next loop
                            // pass; each repeat then toggles that device's red background, so the
                            // target blinks in step with the hand.
                            private int aniNum = num;

                            @Override
                            public void onAnimationStart(Animation animation) {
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
                    catch (IndexOutOfBoundsException e){
                        if (Variable.DEBUG_MODE) Log.d("Game", "nowTopics Index Out Of Bounds");
                    }
                }
        }

        public void Cancel(){

            // Views are removed on the UI thread, stopping at the first null slot left by
            // Cancel(int) or by the catch in run.
            if (isRun == true) {
                gameActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            if (handView != null) {
                                for( int i=0; i<handView.length && handView[i] != null; i++){
                                    handView[i].clearAnimation();                                               // 清除動畫
                                    GameFLayout.removeView(handView[i]);                                        // 移除掉
                                }
                            }
                            handView = null;
                        }
                        catch (Exception e){
                            if (Variable.DEBUG_MODE) Log.e("20190709", "error msg:" + e.getMessage().toString());
                        }

                    }
                });
                ModuleClass.setDeviceColor(No_Light);
            }
            // Runs even when no hint was shown, removing pending ProblemRunnable and this hint
            // from their handlers.
            Variable.TimerLoop.removeCallbacks(ProblemRunnable);

            isRun = false;
            tipHandler.removeCallbacks(this);
        }

        /**
         * <b>Cancel(int num)</b><br>
         * 取消第num個提示的手<br>
         *<P>無回傳</p>
         * @param num     要在UI清除的手的索引
         * @return          none
         */
        public void Cancel(int num){
            if (handView != null) {
                final int n = num;

                gameActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread because Cancel() may have cleared
                        // handView between posting and running.
                        if (handView == null)
                            return;

                        if (handView.length <= n)
                            return;

                        if (handView[n] == null)
                            return;

                        handView[n].clearAnimation();
                        GameFLayout.removeView(handView[n]);
                        // Keeps hand indices in step with nowTopics after its removal.
                        for (int k = n; k < handView.length - 1; k++)
                            handView[k] = handView[k + 1];
                        handView[handView.length - 1] = null;
                    }
                });
            }

        }
    }
}
