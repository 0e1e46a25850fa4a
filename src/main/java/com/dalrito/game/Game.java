/*
 * Base class for games played on 16 light-up devices, each mirrored by an on-screen device view.
 * InitStart plays an intro light sequence on a background thread and then calls onStart, which
 * starts the activity timer and calls setProblem; subclasses override setProblem and other hooks
 * to pick targets into nowTopics. A press arrives in CheckAsk as a comma-separated answer string:
 * it judges the first pending topic, shows an O or X effect and, after DelayedProblem ms, normally
 * asks for the next problem. WaitPat schedules a TipRunnable hint that rocks a hand image over the
 * target after TipSeconds. GameEnd stops the thread, the timer, the hint and every pending
 * tipHandler post.
 */
package com.dalrito.game;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalrito.library.ModuleClass;
import com.dalrito.library.Variable;
import com.dalrito.sodahome.GameActivity;
import com.soda.health.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Game {
    public enum GameMode{ReactionGame_, AttentionGame, CoordinationGame, MemoryGame, MusicGame_, ReactionPKGame, AttentionPKGame_, CoordinationModeGame,GhostCardGame, FastMemoryGame, LeftRightDetectGame, DigBombGame}
    /**
     * nowState goes Open, then Init, then setProblem or Wait for each round, and End once GameEnd
     * runs; the intro thread and CheckAsk both test it.
     */
    public enum State{ Open, Init, setProblem, Wait, Pause, End }

    final int PLAYER1 = 0;
    final int PLAYER2 = 1;
    final int PLAYER3 = 2;
    /**
     * Starts at PLAYER3 (2); GhostCardGame sets it to 0 or 1, and its end display lights all
     * devices green for any other value.
     */
    public int Winner = PLAYER3;

    /**
     * Light codes passed to ModuleClass.setDeviceColor; Red_Light and Blue_Light must stay integer
     * strings because GhostCardGame parses them with Integer.valueOf.
     */
    public String Constant_Light = "F";
    public String No_Light = "0";
    public String Red_Light = "1";
    public String Blue_Light = "2";
    public String Green_Light = "3";

    public final String TAG = "Game";
    public State nowState;
    public GameMode nowGame;
    public GameActivity gameActivity;
    private boolean IsGameStart;

    public int ContinuousNum;
    /**
     * Milliseconds between WaitPat and the hint appearing.
     */
    public long TipSeconds = 3000;

    /**
     * Hand-hint rectangles for the 16 devices, where row = device number − 1 and each row is
     * {leftMargin, topMargin, width, height}, unscaled; TipRunnable multiplies them by
     * GameActivity.ScalingW/ScalingH, and setHandPoint picks lan, lan1 or por.
     */
    protected int[][] lan = {
            {360,495,97,115},{440,555,89,117},{480,645,107,126},{515,740,98,130},
            {315,535,97,115},{335,615,98,122},{410,700,107,126},{455,785,98,130},
            {250,580,97,115},{275,670,98,122},{300,750,107,126},{390,860,98,130},
            {185,620,97,115},{220,715,98,122},{230,820,107,126},{275,920,98,130}
    };

    protected int[][] lan1 = {
            {375,565,62,74},{430,620,58,75},{455,675,63,82},{480,750,64,84},
            {340,595,62,74},{360,655,64,79},{410,710,69,82},{440,785,64,84},
            {300,630,62,74},{315,690,64,79},{330,750,69,82},{390,820,64,84},
            {255,670,62,74},{280,725,64,79},{290,800,69,82},{325,880,64,84}
    };

    protected int[][] por = {
            {340,610,165,70},{475,655,176,74},{540,700,196,83},{620,760,206,87},
            {235,635,165,70},{280,680,186,79},{425,735,196,83},{495,795,206,87},
            {125,665,165,70},{165,715,186,79},{220,770,196,83},{365,835,206,87},
            {0,695,165,70},{35,750,186,79},{90,810,196,83},{150,880,206,87}
    };

    /**
     * Table chosen by setHandPoint; null until then, which is why TipRunnable.run calls
     * setHandPoint first.
     */
    protected int[][] handPoint;

    public Handler tipHandler;
    public TipRunnable tipRunnable;

    public Timer timer;
    private int orientation;
    /**
     * Pending target device numbers (1-based) in answer order; CheckAsk consumes index 0 and
     * TipRunnable hints index 0.
     */
    public ArrayList<Integer> nowTopics;
    public int[] randDevice;

    /**
     * usePrompt is set by the MemoryGame hint and cleared by the base setProblem; usePromptCount
     * counts those hints.
     */
    public boolean usePrompt = false;
    public int usePromptCount = 0;

    public int promptUgly = 0;

    public String toastString = "";

    /**
     * Highlight drawables indexed by device number − 1; TipRunnable blinks redViewId[num] on the
     * hinted device view.
     */
    public int[] redViewId = {R.drawable.game_ef_a_r_1, R.drawable.game_ef_a_r_2, R.drawable.game_ef_a_r_3, R.drawable.game_ef_a_r_4,
                              R.drawable.game_ef_a_r_5, R.drawable.game_ef_a_r_6, R.drawable.game_ef_a_r_7, R.drawable.game_ef_a_r_8,
                              R.drawable.game_ef_a_r_9, R.drawable.game_ef_a_r_10, R.drawable.game_ef_a_r_11,R.drawable.game_ef_a_r_12,
                              R.drawable.game_ef_a_r_13,R.drawable.game_ef_a_r_14,R.drawable.game_ef_a_r_15,R.drawable.game_ef_a_r_16,};

    public int[] blueViewId = {R.drawable.game_ef_a_b_1, R.drawable.game_ef_a_b_2, R.drawable.game_ef_a_b_3,R.drawable.game_ef_a_b_4,
                               R.drawable.game_ef_a_b_5, R.drawable.game_ef_a_b_6, R.drawable.game_ef_a_b_7,R.drawable.game_ef_a_b_8,
                               R.drawable.game_ef_a_b_9, R.drawable.game_ef_a_b_10,R.drawable.game_ef_a_b_11,R.drawable.game_ef_a_b_12,
                               R.drawable.game_ef_a_b_13,R.drawable.game_ef_a_b_14,R.drawable.game_ef_a_b_15,R.drawable.game_ef_a_b_16,};

    public int[] greenViewId = {R.drawable.game_ef_a_g_1, R.drawable.game_ef_a_g_2, R.drawable.game_ef_a_g_3,R.drawable.game_ef_a_g_4,
                                R.drawable.game_ef_a_g_5, R.drawable.game_ef_a_g_6, R.drawable.game_ef_a_g_7,R.drawable.game_ef_a_g_8,
                                R.drawable.game_ef_a_g_9, R.drawable.game_ef_a_g_10,R.drawable.game_ef_a_g_11,R.drawable.game_ef_a_g_12,
                                R.drawable.game_ef_a_g_13,R.drawable.game_ef_a_g_14,R.drawable.game_ef_a_g_15,R.drawable.game_ef_a_g_16,};

    public ImageView game_efImg;
    public Thread thread;

    public int sum = 0;
    /**
     * cNum holds roughly the seconds since startTimer in 0.1 steps, written from the Timer's own
     * thread.
     */
    public float levelSum = 0, cNum = 0;

    /**
     * Milliseconds the O/X effect stays before it is cleared and the next problem may start.
     */
    public int DelayedProblem = 300;

    public int Score = 0;

    public int PK_Red = 0,PK_Blue = 0;

    public int voice_delay_sec = 500;


    /**
     * The context must be a GameActivity or the cast throws. setLevel runs here with the
     * activity's nowLevel, so a subclass override executes before that subclass's own field
     * initialisers have run.
     */
    public Game(Context context) {
        gameActivity = (GameActivity)context;
        nowTopics = new ArrayList<>();
        tipHandler = new Handler();
        this.tipRunnable = new TipRunnable();
        this.game_efImg = (ImageView) ((GameActivity)context).findViewById(R.id.game_efImg);
        this.timer = new Timer();

        orientation = gameActivity.getOrientation();
        this.setLevel(((GameActivity)context).nowLevel);

        nowState = State.Open;
    }

    public boolean getIsGameStart(){
        return this.IsGameStart;
    }

    /**
     * Intro timing: a 500 ms wait, then three blinks of Send_4A(2), each 500 ms on and 500 ms off,
     * then one Send_4A(1) for 800 ms on and 500 ms off. onStart therefore runs about 4.8 s later,
     * on this background thread rather than the UI thread.
     */
    public void InitStart() {
        this.IsGameStart = true;
        this.nowState = State.Open;
        //初始化開場效果
        thread = new Thread(new Runnable() {
            private int time = 500;
            private int mode = 2;

            @Override
            public void run() {
                try {
                    Thread.sleep(time);
                    Variable.NowActivity.addWaitPlayVoice(Variable.sound.game_s10_1);
                } catch(Exception e) {}
                // GameEnd sets End before interrupting, so an interrupted sleep is swallowed and
                // this condition then ends the loop.
                for (int i = 0; i < 4 && nowState != State.End; i++) {
                    Variable.protocol_App.Send_4A(mode);
                    try {
                        Thread.sleep(time);
                    } catch (Exception e) {
                    }
                    Variable.protocol_App.Send_4A(0);

                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                    }
                    // After the third blink, switch to mode 1 with a longer on-time; after the
                    // fourth, start the game unless it was ended meanwhile.
                    if (i == 2) {
                        mode = 1;
                        time = 800;
                    } else if (i == 3 && nowState != State.End) {
                        onStart();
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Base version only clears the prompt flag and records the state; subclasses override it to
     * choose topics and light devices.
     */
    public void setProblem(){
        this.usePrompt = false;
        this.nowState = State.setProblem;
    }

    public void onStart(){
        nowState = State.Init;
        this.gameActivity.startTimer();
        this.setProblem();
    }

    public void onPauseGame(){
        Variable.NowActivity.addStopPlayVoice();
    }

    /**
     * Called once a problem is shown: cancels any running hint, schedules a fresh one TipSeconds
     * later if a topic is still pending, and restarts the reaction timer. The casts in the first
     * three branches require that the subclass installed its own TipRunnable subtype, or they
     * throw ClassCastException.
     */
    public void WaitPat(){
        this.nowState = State.Wait;
        if(this.nowGame == GameMode.AttentionGame) {
            ((AttentionGame.AttenTipRunnable)tipRunnable).Cancel();
        }
        else if(this.nowGame == GameMode.CoordinationGame)
        {
            ((CoordinationGame.CoordTipRunnable)tipRunnable).Cancel();
        }
        else if(this.nowGame == GameMode.CoordinationModeGame)
        {
            ((CoordinationModeGame.DualCoTipRunnable)tipRunnable).Cancel();
        }
        else if(this.nowGame == GameMode.GhostCardGame){
            this.tipRunnable.Cancel();
        }
        else if(this.nowGame == GameMode.FastMemoryGame){
            this.tipRunnable.Cancel();
        }
        else{
            this.tipRunnable.Cancel();
        }

        if(this.nowTopics.size() > 0)
            tipHandler.postDelayed(this.tipRunnable, TipSeconds);
        this.startTimer();
    }

    /**
     * Replaces any running Timer so only one counter ticks, then adds 0.1 every 100 ms after a 100
     * ms delay; after 2.5 s, 25 ticks give cNum ≈ 2.5.
     */
    public void startTimer(){
        if(this.timer != null){
            this.timer.cancel();
            this.timer = null;
        }
        this.cNum = 0;
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                cNum += 0.1f;
            }
        }, 100, 100);
    }

    /**
     * Requires at least one pending topic; nowTopics.get(0) throws on an empty list. The state is
     * set to Init first, so the check further down passes and the next round is queued.
     */
    public void CheckAsk(String answer){
        this.nowState = State.Init;
        if(this.nowGame == GameMode.AttentionGame) {
            ((AttentionGame.AttenTipRunnable)this.tipRunnable).Cancel();
        }
        else if(this.nowGame == GameMode.CoordinationGame)
        {
            ((CoordinationGame.CoordTipRunnable)this.tipRunnable).Cancel();
        }
        else if(this.nowGame == GameMode.CoordinationModeGame)
        {
            ((CoordinationModeGame.DualCoTipRunnable)this.tipRunnable).Cancel();
        }
        else if(this.nowGame == GameMode.GhostCardGame){
            this.tipRunnable.Cancel();
        }
        else if(this.nowGame == GameMode.FastMemoryGame){
            this.tipRunnable.Cancel();
        }
        else{
            this.tipRunnable.Cancel();
        }

        // Each comma-separated field covers two devices, so a 16-device answer has 8 fields.
        final String[] strAry = answer.split(",");
        final int tmp = nowTopics.get(0).intValue();
        nowTopics.remove(0);

        this.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameActivity.deviceView[tmp - 1].setBackgroundDrawable(null);

                int imgId;
                // Field (tmp−1)/2 holds the pair, and tmp%2 picks the character: odd devices use
                // char 1, even ones char 0. For tmp=3 it reads field 1 char 1, for tmp=4 field 1
                // char 0. '1' counts as correct.
                if(strAry[((int) (tmp - 1) / 2)].charAt( tmp % 2) == '1'){
                    imgId = R.drawable.game_ef_a_o;
                    Variable.NowActivity.UpdatedInterface("Answer-0");
                }
                else {
                    imgId = R.drawable.game_ef_a_x;
                    Variable.NowActivity.UpdatedInterface("Answer-1");
                }

                game_efImg.setImageResource(imgId);
            }
        });
        // All device lights go off while the O/X effect is showing.
        ModuleClass.setDeviceColor(No_Light);

        // MemoryGame, or Variable.nowItem equal to 12, only clears the effect and does not call
        // setProblem here; other modes clear it and call setProblem after DelayedProblem (300 ms).
        // GameEnd removes these posts.
        if(this.nowState == State.Init){
            if(this.nowGame == GameMode.MemoryGame || Variable.nowItem == 12){
                tipHandler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                game_efImg.setImageDrawable(null);
                            }
                        }, DelayedProblem);
            }
            else {
                tipHandler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                game_efImg.setImageDrawable(null);
                                setProblem();
                            }
                        }, DelayedProblem);
            }

        }
    }

    /**
     * Orientation 2 with a screen narrower than 1500 uses lan, orientation 1 uses por, and
     * anything else uses lan1. For example, orientation 2 at 1280 wide gives lan, and at 1920 wide
     * gives lan1.
     */
    public void setHandPoint(){
        if(2  == orientation && Variable.ScreenWidth < 1500){
            handPoint = lan;
        }
        else if(1  == orientation){
            handPoint = por;
        }
        else{
            handPoint = lan1;
        }
    }

    /**
     * Base-class hooks that do nothing; subclasses override the ones they use.
     */
    public void setChangeHand(int index){

    }

    public void setTimeReciprocal(int arg0) { }

    public void setRe_issue() { }

    public void addScore(int index, int score) { }

    public void setLevel(int index){ }

    /**
     * End is set first so the intro thread sees it before the interrupt wakes its sleep.
     * FastMemoryGame stops queued voices instead of cancelling the hint, since its hint never
     * runs.
     */
    public void GameEnd(){
        nowState = State.End;
        if(Variable.DEBUG_MODE)
            Log.d(TAG,"Game Over");
        this.nowTopics.clear();
        if(thread != null) {
            if (thread.isAlive()) {
                thread.interrupt();
            }
            thread = null;
        }

        if(this.timer != null){
            this.timer.cancel();
            this.timer = null;
        }

        if(nowGame == GameMode.AttentionGame) {
            ((AttentionGame.AttenTipRunnable)this.tipRunnable).Cancel();
        }
        else if(nowGame == GameMode.CoordinationGame)
        {
            ((CoordinationGame.CoordTipRunnable)this.tipRunnable).Cancel();
        }
        else if(nowGame == GameMode.CoordinationModeGame)
        {
            ((CoordinationModeGame.DualCoTipRunnable)this.tipRunnable).Cancel();
        }
        else if(nowGame == GameMode.GhostCardGame){
            this.tipRunnable.Cancel();
        }
        else if(nowGame == GameMode.FastMemoryGame){
            this.onPauseGame();
        }
        else{
            this.tipRunnable.Cancel();
        }
        // A next round that CheckAsk queued must not start after the end (or under a pause).
        tipHandler.removeCallbacksAndMessages(null);
        // Clears every device view on the UI thread, then turns all physical lights off.
        this.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for(int i = 0;i < gameActivity.deviceView.length;i ++){
                    gameActivity.deviceView[i].setBackgroundDrawable(null);
                }
            }
        });
        ModuleClass.setDeviceColor(No_Light);

        nowTopics.clear();
    }

    public void setPlayWaitPromptVoice(){

    }


    /**
     * Hint shown when the player waits too long: run places a rocking hand over the first topic's
     * device and blinks that device red, and Cancel removes both. num is the hinted device index
     * and is shared by both methods; isRun records whether run got past its early returns.
     */
    public class TipRunnable implements Runnable{
        protected RotateAnimation rotate;
        protected FrameLayout GameFLayout;
        protected int num;
        private View handView;
        protected boolean isRun = false;
        protected boolean onShow = false;

        /**
         * 1-based device numbers whose hint uses the right-hand image; every other device uses the
         * left hand.
         */
        protected int[] isRight = {2,3,4,7,8,12};

        public TipRunnable(){
            GameFLayout = (FrameLayout)gameActivity.findViewById(R.id.GameFLayout);
        }
        @Override
        public void run() {
            try{
                setHandPoint();

                // These modes get no hint, although setHandPoint has already run.
                if (nowGame == GameMode.AttentionPKGame_ || nowGame == GameMode.ReactionPKGame || nowGame == GameMode.FastMemoryGame || nowGame == GameMode.DigBombGame) {
                    return;
                }

                // MemoryGame plays its own prompt and counts its use; other modes play the general
                // prompt. Neither plays once the game has ended.
                if (nowTopics.size() > 0) {
                    if(nowGame == GameMode.MemoryGame){
                        if(nowState != State.End)
                            Variable.NowActivity.addWaitPlayVoice(Variable.sound.game_s19);

                        usePrompt = true;
                        usePromptCount ++;
                    }
                    else {
                        if(nowState != State.End)
                            Variable.NowActivity.addWaitPlayVoice(Variable.sound.game_s12);
                    }
                } else if(nowTopics.size() <= 0){
                    return;
                }

                isRun = true;
                // num is 0..15 for valid topics; a value outside that range makes handPoint[num]
                // throw IndexOutOfBoundsException, which is caught and logged below.
                num = nowTopics.get(0).intValue() - 1;

                handView = new View(gameActivity);

                // For example, device 1 with lan is {360,495,97,115}; with ScalingW = ScalingH =
                // 1.5 that gives a 145×172 view at left 540, top 742.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (handPoint[num][2] * GameActivity.ScalingW), (int) (handPoint[num][3] * GameActivity.ScalingH));

                params.leftMargin = (int) (handPoint[num][0] * GameActivity.ScalingW);
                params.topMargin = (int) (handPoint[num][1] * GameActivity.ScalingH);

                handView.setLayoutParams(params);

                boolean isL = true;

                for(int i = 0;i < isRight.length;i ++){
                    if(num == isRight[i] -1){
                        isL = false;
                        break;
                    }
                }
                if(isL){
                    handView.setBackgroundResource(R.drawable.game_ef_b_hand_l);

                    // Pivot type 1 is Animation.RELATIVE_TO_SELF: the left hand swings from −30°
                    // to 0° around its bottom-left corner (0,1), and the right hand from 30°
                    // around its bottom-right corner (1,1).
                    rotate = new RotateAnimation(-30, 0, 1, 0f, 1, 1);
                }
                else {
                    handView.setBackgroundResource(R.drawable.game_ef_b_hand_r);

                    rotate = new RotateAnimation(30, 0, 1, 1, 1, 1);
                }


                // The animation is 300 ms, reversed and endless, so the hand rocks until Cancel
                // calls clearAnimation, and each 300 ms repeat fires onAnimationRepeat.
                rotate.setDuration(300);
                rotate.setRepeatMode(Animation.REVERSE);
                rotate.setRepeatCount(Animation.INFINITE);
                rotate.setInterpolator(AnimationUtils.loadInterpolator(
                        gameActivity, android.R.anim.accelerate_interpolator));

                // The start highlights the view and lights the physical device red and steady;
                // each repeat toggles the on-screen highlight through onShow, so only the view
                // blinks.
                rotate.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        gameActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gameActivity.deviceView[num].setBackgroundResource(redViewId[num]);
                                onShow = true;

                                // Re-checked because CheckAsk may consume the topic before this UI
                                // runnable runs.
                                if(nowTopics.size() > 0)
                                    ModuleClass.setDeviceColor(nowTopics.get(0), Red_Light, Constant_Light);
                            }
                        });
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        gameActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(onShow == false) {
                                    gameActivity.deviceView[num].setBackgroundResource(redViewId[num]);
                                    onShow = true;
                                }
                                else {
                                    gameActivity.deviceView[num].setBackgroundDrawable(null);
                                    onShow = false;
                                }
                            }
                        });
                    }
                });

                GameFLayout.addView(handView);
                handView.startAnimation(rotate);
            }
            catch(IndexOutOfBoundsException e){
                Log.d(TAG,e.getMessage());
            }
        }

        /**
         * The view is removed and the lights turned off only if run got far enough to create the
         * hint. The flags are reset and pending posts removed every time, so a hint that WaitPat
         * scheduled but that has not yet run is dropped.
         */
        public void Cancel(){
            if(isRun) {
                gameActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (handView != null) {
                            handView.clearAnimation();
                            GameFLayout.removeView(handView);
                        }
                        handView = null;
                        gameActivity.deviceView[num].setBackgroundDrawable(null);
                    }
                });
                ModuleClass.setDeviceColor(No_Light);
            }
            isRun = false;
            onShow = false;
            tipHandler.removeCallbacks(this);
        }

    }
}
