/*
 * Runs one timed training session: it reads the item, minutes, start level and practice flag from
 * the intent, queues spoken instructions, then creates the matching Game object and starts it
 * after delays posted on myHandler. Device events arrive as "Kind-argument" strings in
 * UpdatedInterface, which moves the game state on, counts answers, plays praise or error voices
 * and raises the level through setLevel, which also redraws the star row. Once startTimer runs, it
 * counts the remaining seconds down. At zero, GameOver scores and saves the session and opens a
 * results page; PK rounds end through PKGameOver instead.
 */
package com.dalrito.sodahome;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrito.data.AnswerStatusData;
import com.dalrito.data.DailyData;
import com.dalrito.data.SoundObject;
import com.dalrito.game.AttentionGame;
import com.dalrito.game.AttentionPKGame;
import com.dalrito.game.CoordinationGame;
import com.dalrito.game.CoordinationModeGame;
import com.dalrito.game.FastMemoryGame;
import com.dalrito.game.Game;
import com.dalrito.game.GhostCardGame;
import com.dalrito.game.LeftRightDetectGame;
import com.dalrito.game.MemoryGame;
import com.dalrito.game.MusicGame;
import com.dalrito.game.ReactionGame;
import com.dalrito.game.ReactionPKGame;
import com.dalrito.game.StepOnMineGame;
import com.dalrito.library.CSVFile;
import com.dalrito.library.Config;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Parameter;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;
import com.dalrito.protocol.Protocol_App;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class GameActivity extends MRAActivity {

    public static final String TAG = "GameActivity";
    public Timer timer;
    private Game game;
    private LinearLayout pauseLinear;
    private TextView pauseText;
    /**
     * Sixteen view slots filled in InitParmeter in layout order, so index i holds deviceView(i+1);
     * getDeviceView hands out this same array rather than a copy.
     */
    public View[] deviceView = new View[16];
    /**
     * Remaining session seconds: starts at timeM * 60, drops by one on each startTimer tick, and
     * in the non-detection memory game is raised back to 120 after a level-up below level 12.
     */
    private int time;
    /**
     * Session length in minutes from the intent's "Time" key; AddScore divides by it, and items 7
     * and CoordinationModeGame pass it as the second score argument.
     */
    private int timeM;
    public int nowLevel;
    /**
     * Session totals: training counts every "Answer" message, correct only code 0. Both feed
     * answerText as "correct/training", the saved record and the correct rate.
     */
    private int training = 0;
    private int correct = 0;
    private Dialog pauseDailog;
    /**
     * Comma-joined history strings. askTime holds response milliseconds and correctlevel levels of
     * correct answers, joined only between entries. allasklevel gets a trailing comma after every
     * answer, so one correct and one wrong answer at level 2 give "2,2," and "2".
     */
    private String askTime = "";
    private String correctlevel = "";
    private String allasklevel = "";
    private Configuration configuration;
    private View pauseView;
    private boolean homeShowPause = true;
    /**
     * correctnum counts correct answers since the last wrong one and picks the praise tier in
     * PlayCorrectSound; a wrong answer resets it to 0. wrongnum only counts up between correct
     * answers.
     */
    private int wrongnum = 0;
    private int correctnum = 0;
    private int type;
    /**
     * Per-level summary built as "level-L,question-Q,correct-C;" segments, one each time the level
     * changes, with the final segment appended without the semicolon when the timer reaches zero.
     */
    private String Integration = "";
    /**
     * Counts for the level segment now open, zeroed each time a segment is flushed into
     * Integration; level_this is the level that segment belongs to.
     */
    private int correct_this = 0;
    private int training_this = 0;
    private int level_this;
    private int level_start;
    /**
     * Level at which the latest answer was asked, captured before that answer can change nowLevel;
     * training == 1 uses it to seed level_this.
     */
    private int level_now;
    private int asktimetotal = 0;
    /**
     * Sequence picked on the first correct answer in PlayMusicSound; entry number correct chooses
     * the sound for each following correct answer.
     */
    public int[] M;
    /**
     * Set to 1 only for item 4, which makes correct answers go through PlayMusicSound except in
     * items 2 and 3.
     */
    public int MU = 0;
    private boolean IsMemoryPractice = false;
    /**
     * Seconds elapsed since startTimer began, counted alongside time and passed to the results
     * page as "totalSec".
     */
    private int totalSec = 0;
    /**
     * Level held just before the last unprompted level-up in the non-detection memory game;
     * setGameType resets it to 0 and it is sent to the results page.
     */
    private int MemoryGameLastLevel = 1;

    // 新檢測保存記錄
    private double correct_rate_test;
    /**
     * One record per answered question (status 1 for correct, 0 for wrong, response milliseconds,
     * level), written to the detection CSV by SaveGame when detection mode is on.
     */
    private ArrayList<AnswerStatusData> answerStatusDataArrayList = new ArrayList<>();
    private AnswerStatusData answerStatusData = new AnswerStatusData();
    private String correct_rate;
    /**
     * Number the game's ContinuousNum must reach before a correct answer raises the level;
     * setGameType overwrites it per item, using the fields below in detection mode.
     */
    private int raise_A_Difficulty = 3; // 答對幾次提高遊戲難度
    private int ReactionContinuousNum = 2; // 答對幾次提高遊戲難度
    private int AttentionContinuousNum = 2; // 答對幾次提高遊戲難度
    private int CoordinationContinuousNum = 1; // 答對幾次提高遊戲難度
    private int MemoryContinuousNum = 2; // 答對幾次提高遊戲難度

    /**
     * IsLockStop stays true until setGameType calls setUnLockStop, and while it is true
     * setPauseState hides the pause button. IsLockBack makes the back key leave through GoMain
     * until the game has been started with InitStart; after that back only shows the pause
     * controls.
     */
    private boolean IsLockStop = true;
    private boolean IsLockBack = true;
    public void setUnLockStop() { IsLockStop = false; }

    // 準備遊戲倒數時間，依照播放音速適應
    private int preparationDelayMills = 1500;
    private int gameTypeDelayMills = 2000;

    /**
     * onCompletionPlay posts a message here, and this Handler shows the toast on the thread that
     * created it. The preparation steps are posted here too, so GoMain can drop them.
     */
    private final int SHOW_Re_Question = 0;//要重複題目
    /**
     * Used for every preparation step, so one removeCallbacksAndMessages call in GoMain clears
     * them all.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_Re_Question:
                    Toast.makeText(GameActivity.this, getString(R.string.text_re_issus), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Sleeps three seconds off the UI thread and then sends a message to its own Handler, which
     * was built with the activity on the main thread, so setPauseState runs there.
     * onCompletionPlay starts it when a particular sound finishes.
     */
    private Thread runnableShowPause = new Thread(){
        private Handler handler = new Handler(){
            public void handleMessage(Message msg) {
                setPauseState();
            }
        };
        public void run() {
            try {
                Thread.sleep(3 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Message message = new Message();
            message.what = 0;
            handler.sendMessage(message);
        }
    };

    /**
     * Set by setFinishVoicePlay when the start voice ends before setGameType has created the game,
     * so the next setGameType call starts the game itself.
     */
    private boolean reStartGame = false;
    /**
     * Milliseconds setStartGame waits before calling setGameType, giving the instruction voice
     * time to begin.
     */
    private int DelaySec = 2000;

    /**
     * InitParmeter schedules the preparation steps before InitIntenerface reads level_start; the
     * scheduled setGameType runs at least 500 ms later, so level_start is already set when
     * setLevel uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        InitParmeter();
        InitIntenerface();
        InitTouch();
    }

    /**
     * Before the game has started, back leaves the page; afterwards it only reveals the pause
     * controls, and the pause dialog offers the way out.
     */
    @Override
    public void setBackKeyClick(){
        if (IsLockBack) {
            GoMain();
        } else {
            setPauseState();
        }
    }

    public View[] getDeviceView() {
        return deviceView;
    }

    /**
     * Reports the orientation captured in InitParmeter, which is also the orientation the activity
     * was locked to.
     */
    public int getOrientation() {
        return configuration.orientation;
    }

    /**
     * Locks the screen to the orientation in use at start, then reads the intent's "Bundle" extra,
     * which this method expects to be present: "Type" decides whether SaveGame updates the
     * prescription, "Time" sets the minutes and "Practice" marks a memory practice run. The answer
     * counters are made visible here, and setGameType may hide them again for some items.
     */
    @Override
    public void InitParmeter() {
        configuration = getResources().getConfiguration();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Variable.sound.setLockPrompt(false);
        Variable.NextPage = Variable.Page.GameActivity;

        Bundle bundle = this.getIntent().getBundleExtra("Bundle");
        type = bundle.getInt("Type");
        timeM = bundle.getInt("Time");
        IsMemoryPractice = bundle.getBoolean("Practice", false);
        time = timeM * 60;
        // The order of these ids fixes which layout view lands in each deviceView slot.
        Integer id[] = {R.id.deviceView1, R.id.deviceView2, R.id.deviceView3, R.id.deviceView4, R.id.deviceView5,
                R.id.deviceView6, R.id.deviceView7, R.id.deviceView8, R.id.deviceView9, R.id.deviceView10,
                R.id.deviceView11, R.id.deviceView12, R.id.deviceView13, R.id.deviceView14, R.id.deviceView15,
                R.id.deviceView16, };
        for (int i = 0; i < deviceView.length; i++)
            deviceView[i] = findViewById(id[i]);


        findViewById(R.id.answerText).setVisibility(View.VISIBLE);
        findViewById(R.id.answerText2).setVisibility(View.VISIBLE);

        setPreparationGame();
    }

    /**
     * The title array is indexed directly by Variable.nowItem and covers items 0 to 14.
     */
    @Override
    public void InitIntenerface() {
        int item_name[] = new int[] {  R.string.title_reaction , R.string.title_attention ,R.string.title_coordination,R.string.title_memory,
                R.string.title_music,R.string.title_reactionPK,R.string.title_attentionPK,
                R.string.title_DualCo_op,R.string.title_ghost_card,R.string.title_detection,R.string.title_detection_new,R.string.title_detection_dalrito
                        ,R.string.title_fast_memory,R.string.title_detect_left_right,R.string.title_dig_bomb};
        {
            ((TextView) findViewById(R.id.NameText)).setText(getString(item_name[Variable.nowItem]));
        }

        Bundle bundle = this.getIntent().getBundleExtra("Bundle");
        // Start level used by setGameType, and by AddScore for items 4 and 12.
        level_start = bundle.getInt("Level");
        ((TextView) findViewById(R.id.timeText)).setText(Variable.getTimerString(time));
        ((TextView) findViewById(R.id.answerText)).setText(String.format("%d/%d", correct, training));

        pauseText = (TextView) findViewById(R.id.pauseText);
        pauseLinear = (LinearLayout) findViewById(R.id.pauseLinear);

        LayoutScanner(findViewById(R.id.GameFLayout));
    }

    @Override
    public void InitTouch() {
        pauseView = findViewById(R.id.pauseView);
        pauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Show_PauseDailog();
            }
        });
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /**
     * Dismisses a pause dialog left open so it does not outlive the page, and releases the voice
     * prompt lock set during preparation.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The next page has already been created by now; the shared loop is closed only if none
        // has taken over.
        if (Variable.NowActivity == this)
            Variable.protocol_App.setCloseAsyncTask();
        if(pauseDailog != null){
            if (pauseDailog.isShowing())
                pauseDailog.dismiss();
        }
        Variable.sound.setLockPrompt(false);
    }

    /**
     * While locked, only the pause button is hidden; once unlocked, the button, the pause row and
     * its text are all shown.
     */
    public void setPauseState(){
        if (IsLockStop){
            pauseView.setVisibility(View.GONE);
        } else {
            pauseLinear.setVisibility(View.VISIBLE);
            pauseText.setVisibility(View.VISIBLE);
            pauseView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With default voices and item 0, game_s10 is queued, and 1500 ms later finishStartGameSound
     * queues game_s11 and plans setFinishVoicePlay 4000 ms on. setStartGame then runs setGameType
     * at 3500 ms, creating the game, and InitStart follows at 5500 ms. Items 5 and above skip the
     * extra wait, and setGameType starts them at once.
     */
    public void setPreparationGame() {
        switch (Global.nowSoundPlayType) {
            case ALL_CLOSE:
            case JUST_ENCOURAGE:
                gameTypeDelayMills = 500;
                preparationDelayMills = 500;
                break;
        }
        addWaitPlayVoice(Variable.sound.game_s10);
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishStartGameSound();
                if (Variable.nowItem < 5)
                    setStartGame();
                else {
                    setGameType();
                    Variable.sound.setLockPrompt(false);
                }
            }
        }, preparationDelayMills);
    }

    /**
     * The voice prompt lock set in finishStartGameSound is released only after the game object
     * exists.
     */
    public void setStartGame(){
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setGameType();
                Variable.sound.setLockPrompt(false);
            }
        }, DelaySec);

    }

    /**
     * If the start voice ends before setGameType has run, the game cannot start yet. reStartGame
     * is set instead, and another setGameType is scheduled; whichever setGameType call sees the
     * flag starts the game, and only if getIsGameStart reports it has not started.
     */
    public void setFinishVoicePlay(){
        Variable.sound.setLockPrompt(false);
        if (game != null) {
            IsLockBack = false;
            game.InitStart();
        } else {
            reStartGame = true;
            setStartGame();
        }
    }

    /**
     * Branches on the position of the finished sound's codename within its enum. One sound starts
     * the delayed pause reveal. Another makes items 3, 12 and 14 re-issue the question, or
     * restarts item 13. A group of sounds, in item 3 only, queues game_s29 and shows the
     * repeat-question toast through myHandler.
     */
    @Override
    public void onCompletionPlay(SoundObject soundObject){
        if (Variable.DEBUG_MODE)
            Log.d("20210426", "CompletionPlay:" + soundObject.getSoundCodename().toString());

        switch (soundObject.getSoundCodename().ordinal()) {
            case 15:
                new Thread(runnableShowPause).start();
                break;
            case 36:
                if(Variable.nowItem == 3 || Variable.nowItem == 12 || Variable.nowItem == 14){
                    if (game != null)
                        game.setRe_issue();
                }
                if(Variable.nowItem == 13){
                    game.onStart();
                }
                break;
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
                if(Variable.nowItem == 3){
                    Variable.NowActivity.addWaitPlayVoice(Variable.sound.game_s29);
                    Message msg = new Message();
                    msg.what = SHOW_Re_Question;
                    myHandler.sendMessage(msg);
                }
                break;
        }
    }

    /**
     * The game object is built only when game is null, so repeated calls reuse it but still set
     * the protocol mode, zero the score and reset to level_start. In the memory game, the custom
     * threshold applies in detection mode or on a detect page, and a practice run there swaps the
     * answer counters for the practice label. Items 5 to 8 and 12 to 14 set IsStartGame and begin
     * immediately, while items 0 to 4 wait for setFinishVoicePlay or reStartGame.
     */
    public void setGameType() {
        boolean IsStartGame = false;
        switch (Variable.nowItem) {
            case 0: //反應
                Variable.protocol_App.setGeneralMode();
                if (game == null) game = new ReactionGame(this);
                if (Parameter.IsDetectionMode) raise_A_Difficulty = ReactionContinuousNum;//自行設定
                else raise_A_Difficulty = 3;
                break;
            case 1: //注意
                Variable.protocol_App.setGeneralMode();
                if (game == null) game = new AttentionGame(this);
                if (Parameter.IsDetectionMode) raise_A_Difficulty = AttentionContinuousNum;//自行設定
                else raise_A_Difficulty = 2;
                break;
            case 2: //配合
                Variable.protocol_App.setGeneralMode();
                if (game == null) game = new CoordinationGame(this);
                if (Parameter.IsDetectionMode) raise_A_Difficulty = CoordinationContinuousNum;//自行設定
                else raise_A_Difficulty = 2;
                break;
            case 3: //記憶
                Variable.protocol_App.setGeneralMode();
                if (game == null) game = new MemoryGame(this);
                if (Parameter.IsDetectionMode) {
                    raise_A_Difficulty = MemoryContinuousNum;//自行設定
                    if (IsMemoryPractice) {
                        if (Parameter.IsNewDetectionMode) {
                            findViewById(R.id.answerText).setVisibility(View.INVISIBLE);
                            findViewById(R.id.answerText2).setVisibility(View.INVISIBLE);
                            findViewById(R.id.practiceText).setVisibility(View.VISIBLE);
                        }
                    }
                }
                else if (Global.nowDetectPageType != Global.DetectPageType.NotDetect) {
                    raise_A_Difficulty = MemoryContinuousNum;//自行設定
                    if (IsMemoryPractice) {
                        findViewById(R.id.answerText).setVisibility(View.INVISIBLE);
                        findViewById(R.id.answerText2).setVisibility(View.INVISIBLE);
                        findViewById(R.id.practiceText).setVisibility(View.VISIBLE);
                    }
                }
                else raise_A_Difficulty = 1;
                break;
            case 4: //音樂
                Variable.protocol_App.setGeneralMode();
                if (game == null) game = new MusicGame(this);
                MU = 1;
                break;
            case 5: //反應PK
                Variable.protocol_App.setPKMode();
                if (game == null) game = new ReactionPKGame(this);
                findViewById(R.id.answerText).setVisibility(View.INVISIBLE);
                findViewById(R.id.answerText2).setVisibility(View.INVISIBLE);
                IsStartGame = true;
                break;
            case 6: //注意力PK
                Variable.protocol_App.setPKMode();
                if (game == null) game = new AttentionPKGame(this);
                findViewById(R.id.answerText).setVisibility(View.INVISIBLE);
                findViewById(R.id.answerText2).setVisibility(View.INVISIBLE);
                IsStartGame = true;
                break;
            case 7: //雙人配合
                Variable.protocol_App.setGeneralMode();
                if (game == null) game = new CoordinationModeGame(this);
                findViewById(R.id.answerText2).setVisibility(View.INVISIBLE);
                IsStartGame = true;
                break;
            case 8: //鬼算牌
                Variable.protocol_App.setGeneralMode();
                if (game == null) game = new GhostCardGame(this);
                findViewById(R.id.answerText).setVisibility(View.INVISIBLE);
                findViewById(R.id.answerText2).setVisibility(View.INVISIBLE);
                IsStartGame = true;
                break;
            case 12: //迅速記憶
                Variable.protocol_App.setGeneralMode();
                if (game == null) game = new FastMemoryGame(this);
                IsStartGame = true;
                break;
            case 13: //左右檢測
                Variable.protocol_App.setGeneralMode();
                if (game == null) game = new LeftRightDetectGame(this);
                IsStartGame = true;
                break;
            case 14: //踩地雷
                Variable.protocol_App.setGeneralMode();
                if (game == null) game = new StepOnMineGame(this);
                IsStartGame = true;
                break;
        }

        // Unlocks pause before setPauseState can run, and setLevel(level_start) also draws the
        // first star row, starting from nowLevel 0.
        setUnLockStop();
        game.Score = 0;
        MemoryGameLastLevel = 0;
        setLevel(level_start);

        if (IsStartGame) {
            IsLockBack = false;
            game.InitStart();
            setPauseState();
        } else if (reStartGame){
            IsLockBack = false;
            reStartGame = false;
            if (!game.getIsGameStart())
                game.InitStart();
        }
    }

    /**
     * 開始遊戲倒數時間
     */
    public void finishStartGameSound() {
        // Queues the item's instruction voice and calls setFinishVoicePlay after a wait sized to
        // it: 4000 ms for items 0 and 2, 6000 ms for item 3, 5000 ms for items 1 and 4. Any other
        // item releases the prompt lock and returns without scheduling a start, because
        // setGameType starts those items itself. With voices off or encouragement only, the wait
        // becomes 100 ms.
        Variable.sound.setLockPrompt(true);
        int delayMills = 5000;
        switch (Variable.nowItem) {
            case 0://反應
                addWaitPlayVoice(Variable.sound.game_s11);
                delayMills = 4000;
                break;
            case 1://注意
                addWaitPlayVoice(Variable.sound.game_s14);
                break;
            case 2://配合
                addWaitPlayVoice(Variable.sound.game_s16);
                delayMills = 4000;
                break;
            case 3://記憶
                addWaitPlayVoice(Variable.sound.game_s18);
                delayMills = 6000;
                break;
            case 4:
                addWaitPlayVoice(Variable.sound.game_s20);
                break;
            default:
                Variable.sound.setLockPrompt(false);
                return;
        }
        if (Global.nowSoundPlayType == Global.SoundPlayType.JUST_ENCOURAGE
                || Global.nowSoundPlayType == Global.SoundPlayType.ALL_CLOSE) {
            delayMills = 100;
        }
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setFinishVoicePlay();
            }
        }, delayMills);
    }

    /**
     * Messages are split on "-", so "Answer-0" gives the kind "Answer" and the argument "0".
     * Messages that arrive before setGameType has created the game are dropped.
     */
    @Override
    public void UpdatedInterface(String msg) {
        super.UpdatedInterface(msg);

        if(game == null) return;

        final String array[];
        array = msg.split("-");
        // A hand change raises the level by one and stops the timer and the game through TimeOut.
        // It closes the current level segment, passes the hand number to the game and queues
        // game_s29 two seconds later.
        if (array[0].equals("ChangeHands")) {
            setLevel(nowLevel + 1);
            TimeOut();
           Toast.makeText(GameActivity.this, "換手", Toast.LENGTH_SHORT).show();
            if (level_this != nowLevel) {
                Integration = Integration + "level-" + level_this +",question-"+training_this+",correct-"+correct_this+";";
                level_this = nowLevel;
                correct_this = 0;
                training_this = 0;
            }
            game.setChangeHand(Integer.parseInt(array[1]));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    addWaitPlayVoice(Variable.sound.game_s29);
                }
            }, 2000);
        } else if (array[0].equals("Lights")) {
            // Each device step is accepted only in the matching game state, so a light event moves
            // setProblem to WaitPat, a pat is checked only while waiting, and events out of order
            // are ignored.
            if(game.nowState == Game.State.setProblem) game.WaitPat();
        } else if (array[0].equals("Pat")) {
            if(game.nowState == Game.State.Wait) game.CheckAsk(array[1]);
        } else if (array[0].equals("Answer")) {
            // After GameOver, late answers are ignored so the saved counts and the results page
            // cannot drift apart.
            if(IsGameOver) return;

            int random = (int) (Math.random() * 10);
            random = random & 1;
            if (Variable.DEBUG_MODE)
                Log.d("gameacti", "janet-1 random=" + random);

            // Codes in the argument: 0 is a correct answer, 1 a wrong one, and 2, 3 and 4 end a PK
            // round. startTimer sends 2, 3 and 4 for Winner values 0, 1 and 2, and each opens its
            // own result page.
            level_now = nowLevel;
            training++;
            switch (Integer.parseInt(array[1])) {

                case 0:
                    // The praise sound is chosen before correct and correctnum are incremented, so
                    // PlayMusicSound sees the number of earlier correct answers. Pat praise in
                    // items 5 and 6 is throttled by PlayPatSound.
                    if (MU == 1) {
                        if (Variable.nowItem == 2 || Variable.nowItem == 3) {
                            PlayCorrectSoundMemory();
                        } else {
                            PlayMusicSound();
                        }
                    } else {
                        if (Variable.nowItem == 2 || Variable.nowItem == 3) {
                            PlayCorrectSoundMemory();
                        } else if (Variable.nowItem == 6 || Variable.nowItem == 5) {
                            PlayPatSound();
                        } else {
                            PlayCorrectSound();
                        }
                    }
                    wrongnum = 0;
                    //答對了

                    correct_this += 1;
                    training_this += 1;
                    correctnum++;
                    correct++;

                    if(!correctlevel.equals("")) correctlevel += ",";
                    correctlevel += nowLevel;
                    if (Variable.DEBUG_MODE)
                        Log.d("asklevel", "asklevel++++++++" + correctlevel);

                    // ContinuousNum counts toward raise_A_Difficulty, and setLevel zeroes it.
                    // asktimetotal adds cNum as it is, while askTime and the status record store
                    // it times 1000 truncated to int, so a cNum of 1.25 is stored as 1250.
                    game.ContinuousNum++;
                    allasklevel += nowLevel + ",";
                    asktimetotal += game.cNum;

                    if (!askTime.equals("")) askTime += ",";
                    askTime += (int) (game.cNum * 1000);
                    answerStatusData = new AnswerStatusData();
                    answerStatusData.setAnswerStatusData(1, (int) (game.cNum * 1000), nowLevel);
                    answerStatusDataArrayList.add(answerStatusData);
                    if (Variable.DEBUG_MODE)
                        Log.d("asktime", "asktime++++++++" + askTime);

                    // In the non-detection memory game, an answer given without the prompt raises
                    // the level at once. Answers given with the prompt only add to promptUgly, and
                    // the fifth such answer records a score for the previous level and raises the
                    // level.
                    if (game.nowGame ==  Game.GameMode.MemoryGame && !Parameter.IsDetectionMode && Global.nowDetectPageType == Global.DetectPageType.NotDetect) {
                        if (!game.usePrompt) {//不需要提示
                            game.promptUgly = 0;
                            game.Score = 0;
                            MemoryGameLastLevel = nowLevel;
                            setLevel(nowLevel + 1);
                            if(nowLevel < 12){
                                if(time < 120) time = 120;
                            }
                        } else {
                            //要提示，答對但聽提示不記入level
                            game.promptUgly++;
                            game.usePrompt = false;
                            if(game.promptUgly >= 5){
                                game.addScore(0,nowLevel-1);
                                game.promptUgly = 0;
                                setLevel(nowLevel + 1);
                            }
                        }
                    } else if (game.nowGame ==  Game.GameMode.CoordinationGame) {

                        // Coordination levels 1 to 3 rise on every correct answer; from level 4
                        // on, ContinuousNum must reach raise_A_Difficulty first.
                        if (nowLevel < 4) {
                            setLevel(nowLevel + 1);
                        } else if (game.ContinuousNum >= raise_A_Difficulty) {
                            setLevel(nowLevel + 1);
                        }
                    } else if (game.nowGame ==  Game.GameMode.AttentionGame) {
                        if (game.ContinuousNum >= raise_A_Difficulty) {
                            setLevel(nowLevel + 1);
                        }
                    } else if (game.nowGame ==  Game.GameMode.CoordinationModeGame) {
                        if (game.ContinuousNum >= 1) {
                            setLevel(nowLevel + 1);
                        }
                    } else if (game.nowGame ==  Game.GameMode.LeftRightDetectGame) {
                        // 不提升難度
                    } else if (game.ContinuousNum >= raise_A_Difficulty) {
                        // The reaction, music, fast memory, mine and PK games fall through to the
                        // plain threshold rule here.
                        setLevel(nowLevel + 1);
                    }

                    break;

                case 1:
                    // A wrong answer breaks the praise streak and adds to the level segment's
                    // question count, but leaves the level as it is.
                    correctnum = 0;

                    allasklevel += nowLevel + ",";
                    answerStatusData = new AnswerStatusData();
                    answerStatusData.setAnswerStatusData(0, (int) (game.cNum * 1000), nowLevel);
                    answerStatusDataArrayList.add(answerStatusData);
                    if (Variable.DEBUG_MODE)
                        Log.d("allasklevel", "allasklevel" + allasklevel);

                    PlayWrongSound();

                    training_this += 1;
                    wrongnum++;

                    break;

                // The three PK endings differ only in the result page opened; each stops the
                // voices, finishes this page and passes both PK scores.
                case 2:
                    PlayCorrectSoundMemory();
                    PKGameOver();
                    Intent GameOver_blue = new Intent();
                    GameOver_blue.setClass(this, PkResult.class);
                    GameOver_blue.putExtra("RED", game.PK_Red);
                    GameOver_blue.putExtra("BLUE", game.PK_Blue);
                    startActivity(GameOver_blue);
                    break;

                case 3:
                    PlayCorrectSoundMemory();
                    PKGameOver();
                    Intent GameOver_red = new Intent();
                    GameOver_red.setClass(this, PkResultblue.class);
                    GameOver_red.putExtra("RED", game.PK_Red);
                    GameOver_red.putExtra("BLUE", game.PK_Blue);
                    startActivity(GameOver_red);
                    break;
                case 4:
                    PlayCorrectSoundMemory();
                    PKGameOver();
                    Intent GameOver_draw = new Intent();
                    GameOver_draw.setClass(this, PkResultruler.class);
                    GameOver_draw.putExtra("RED", game.PK_Red);
                    GameOver_draw.putExtra("BLUE", game.PK_Blue);
                    startActivity(GameOver_draw);
                    break;
            }

            if(Variable.DEBUG_MODE) Log.d("cttest","correct+++"+correct);
            if(Variable.DEBUG_MODE) Log.d("cttest","training+++"+training);
            // Rate over the whole session: 3 correct out of 4 answers gives 0.75, saved as the
            // string "0.75".
            correct_rate_test = ((double)correct/(double)training);
            // On the first answer, level_this starts at the level it was asked at. The check below
            // then flushes the counts only if this answer changed the level.
            if(training==1){
                level_this = level_now;
            }
            // Whenever this answer moved nowLevel, the counts gathered at the old level are
            // flushed as one segment and counting restarts at the new level.
            if(level_this!=nowLevel){
                Integration = Integration + "level-" + level_this +",question-"+training_this+",correct-"+correct_this+";";
                level_this = nowLevel;
                correct_this = 0;
                training_this = 0;
            }
            if(Variable.DEBUG_MODE) Log.d("","Integration++++="+Integration);
            if(Variable.DEBUG_MODE)  Log.d("cttest","rate+++"+correct_rate_test);

            correct_rate = Double.toString(correct_rate_test);

            // Stops the question's response clock and zeroes cNum so the next question's time
            // starts from zero.
            if (game.timer != null) game.timer.cancel();
            game.cNum = 0;

            // The PK and ghost card games hide answerText in setGameType, so it is not updated for
            // them.
            if (game.nowGame != Game.GameMode.ReactionPKGame && game.nowGame != Game.GameMode.AttentionPKGame_ && game.nowGame != Game.GameMode.GhostCardGame)
                ((TextView) findViewById(R.id.answerText)).setText(String.format("%d/%d", correct, training));
        } else if (array[0].equals("TimeOut")) {
            TimeOut();
        } else if (array[0].equals("ConnectionEND")) {
            TimeOut();
        } else if (array[0].equals("Send2D")) {
            // The protocol's send2D task is put ahead of anything already waiting on the
            // protocol's Timer handler.
            Protocol_App.Timer.postAtFrontOfQueue(Variable.protocol_App.send2D);
        } else if (array[0].equals("DeBug")) {
            // Debug text is set on the UI thread because this message may arrive from another
            // thread; text containing "App" gets a trailing line break.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView Text = (TextView) findViewById(R.id.DeBugText);
                    if (array[1].contains("App"))
                        Text.setText(array[1] + "\n");
                    else
                        Text.setText(array[1]);
                }
            });
        }

    }

    //計算本次訓練的分數
    private void AddScore(){
        // Memory scores 2 per correct answer per minute, truncated: 7 correct in 3 minutes gives
        // 14 / 3 = 4, scored at the level below the current one. The default rounds correct per
        // minute up, so 7 in 3 minutes gives 2 with remainder 1, hence 3.
        int c = 0;
        if(Variable.nowItem == 3){//記憶
            c = correct * 2 / timeM;
            game.addScore(c,nowLevel - 1);
        }else if(Variable.nowItem == 4){//音樂
            // Music scores on elapsed seconds: 9 correct after 50 seconds gives 10 / 55 * 100 =
            // 18.18, cast to 18.
            int usetime = (timeM * 60 - time);
            c = (int) (((float) (correct + 1) / ((float) usetime * 1.1f)) * 100f);
            game.addScore(c, level_start);
        }else if(Variable.nowItem == 7){
            game.addScore(correct, timeM);
        }else if(Variable.nowItem == 12){//迅速記憶
            game.addScore(correct, level_start);
        }else {
            c = correct / timeM;
            if (correct % timeM != 0) c++;
            if(Variable.DEBUG_MODE) Log.d("LuLu","correcttime:" + c + " correct:" + correct);
            game.addScore(c, nowLevel);
        }

    }

    /**
     * Set for about half a second after a pat sound starts, so pats arriving inside that window in
     * the PK games get no extra praise voice.
     */
    private boolean IsLockPatSound = false;
    private Thread runnablePatSound = new Thread(){
        private Handler myHandler = new Handler(){
            public void handleMessage(Message msg) {
                IsLockPatSound = false;
            }
        };
        public void run() {
            IsLockPatSound = true;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Message message = new Message();
            message.what = 0;
            myHandler.sendMessage(message);
        }
    };

    private void PlayPatSound() {
        if (!IsLockPatSound) {
            new Thread(runnablePatSound).start();
            PlayCorrectSound();
        }
    }

    /**
     * The tier follows the streak in correctnum. random is 0 to 9, so parity splits the first two
     * tiers evenly. In the middle tiers, % 3 gives the first choice 4 times in 10 and each of the
     * other two 3 times in 10. Streaks above 50 use PlayCorrectSoundMemory.
     */
    private void PlayCorrectSound() {
        int random = (int) (Math.random() * 10);
        if (Variable.DEBUG_MODE) Log.d("gameacti", "janet-1 random=" + random);

        if (correctnum <= 5) {
            if ((random & 1) == 0)
                Variable.sound.playSound(14);//yeah
            else
                addWaitPlayVoice(Variable.sound.correct_01);
        } else if (correctnum <= 10) {
            if ((random & 1) == 0)
                Variable.sound.playSound(14);//yeah
            else
                addWaitPlayVoice(Variable.sound.correct_02);
        } else if (correctnum <= 20) {
            random = random % 3;
            if (random == 0)
                Variable.sound.playSound(14);//yeah
            else if (random == 1)
                addWaitPlayVoice(Variable.sound.correct_03);
            else
                addWaitPlayVoice(Variable.sound.correct_02);
        } else if (correctnum <= 30) {
            random = random % 3;
            if (random == 0) Variable.sound.playSound(14);//yeah
            else if (random == 1) addWaitPlayVoice(Variable.sound.correct_04);
            else addWaitPlayVoice(Variable.sound.correct_03);
        } else if (correctnum <= 40) {
            random = random % 3;
            if (random == 0) Variable.sound.playSound(14);//yeah
            else if (random == 1) addWaitPlayVoice(Variable.sound.correct_04);
            else addWaitPlayVoice(Variable.sound.correct_05);
        } else if (correctnum <= 50) {
            random = random%3;
            if (random == 0) Variable.sound.playSound(14);//yeah
            else if (random == 1) addWaitPlayVoice(Variable.sound.correct_05);
            else addWaitPlayVoice(Variable.sound.correct_06);
        } else {
            PlayCorrectSoundMemory();
        }
    }

    private void PlayMusicSound() {
        if (correct == 0) {
            // A new sequence is picked only when correct is 0, from twelve tables chosen evenly by
            // random 0 to 11; the same table then serves the rest of the session.
            int random = (int) (Math.random() * 12);
            if (Variable.DEBUG_MODE)
                Log.d("gameacti", "janet-1 random=" + random);
            if (random == 0) {
                int[] m = {1, 1, 5, 5, 6, 6, 5, 4, 4, 3, 3, 2, 2, 1, 5, 5, 4, 4, 3, 3, 2, 1, 1, 5, 5, 6, 6, 5, 4, 4, 3, 3, 2, 2,
                        1, 1, 1, 5, 5, 6, 6, 5, 4, 4, 3, 3, 2, 2, 1, 5, 5, 4, 4, 3, 3, 2, 1, 1, 5, 5, 6, 6, 5, 4, 4, 3, 3, 2, 2, 1
                };
                M = m;
            } else if (random == 1) {
                int[] m = {-5, 3, 2, 1, -5, -5, 3, 2, 1, -6, -6, 4, 3, 2, -7, 5, 5, 4, 2, 3,
                        -5, 3, 2, 1, -5, -5, 3, 2, 1, -6, -6, 4, 3, 2, 5,
                        5, 5, 5, 6, 5, 4, 2, 1, 5, 3, 3, 3, 3, 3, 3, 3, 5, 1, 2, 3, 4, 4, 4, 4, 4, 3, 3, 3, 2, 2, 3, 2, 5, 3, 3, 3, 3, 3, 3, 3, 5, 1, 2, 3, 4, 4, 4, 4, 4, 3, 3, 5, 5, 4, 2, 1
                };
                M = m;
            } else if (random == 2) {
                int[] m = {5, 3, 3, 4, 2, 2, 1, 2, 3, 4, 5, 5, 5, 5,
                        3, 3, 4, 2, 2, 1, 3, 5, 5, 3, 2, 2, 2, 2, 2, 3, 4,
                        3, 3, 3, 3, 3, 4, 5, 5, 3, 3, 4, 2, 2, 1, 3, 5, 5, 1
                };
                M = m;
            } else if (random == 3) {
                int[] m = {1, 1, 1, 3, 5, 5, 5, 5, 6, 6, 6, 11, 5, 4, 4, 4, 6, 3, 3, 3,
                        3, 2, 2, 2, 2, 5, 5, 1, 1, 1, 3, 5, 5, 5, 5, 6, 6, 6, 11, 5, 4, 4,
                        4, 6, 3, 3, 3, 3, 3, 3, 2, 2, 2, 3, 1
                };
                M = m;
            } else if (random == 4) {
                int[] m = {1, 1, 2, 3, 3, 2, 1, 2, 3, 1, 3, 3, 4, 5, 5,
                        4, 3, 4, 5, 3, 11, 7, 6, 5, 3, 11, 7, 6, 5, 6, 7, 11, 5, 3, 5, 4, 2, 1,
                        1, 1, 2, 3, 3, 2, 1, 2, 3, 1, 3, 3, 4, 5, 5, 4, 3, 4, 5,
                        3, 11, 7, 6, 5, 3, 11, 7, 6, 5, 6, 7, 11, 5, 3, 5, 4, 2, 1
                };
                M = m;
            } else if (random == 5) {
                int[] m = {3, 2, 3, 3, -6, 1, 2, 3, 3, 1, -6, 1, 2, 3, 2, -5, -6, -5, -3, -5, 1, -5,
                        -6, -6, -6, 1, 2, 3, 2, 2, 2, 1, -6, 1, -6, 2, -5, -7, -6, -6,
                        6, 5, 6, 6, 2, 3, 5, 6, 6, 3, 2, 3, 5, 6, 5, 2, 3,
                        3, 1, -6, 1, 3, -5,
                        -6, -6, -6, 1, 2, 3, 2, 2, 2, 1, -6, 1, -6, 2, -5, -7, -6, -6,
                        2, 3, 3, 3, 3, 1, 2, 3, 2, 3, 3, 2, -6, -6,
                        1, 2, 2, 1, 3, 3, 2, 1, -6, 2, -5, -6, -6, -6, -6, -6, -6, -6, -6
                };
                M = m;
            } else if (random == 6){
                int[] m = {-5,-5, -6, 1, 2, 1, 2, 3, 5, 3, 3, 2, 1,
                        2, 3, 5, 5, 3, 5, 1, 2, 2, -5,
                        3, 3, 2, 1, 2, 1, 2, 2, 3,
                        2, 1, -6, -5, -6, 1, -6, 1,
                        2, 3, 5, 5, 5, 6, 5, 3,
                        3, 2, 1, -6, -5,
                        3, 3, 2, 1, 2, 1
                };
                M = m;
            } else if (random == 7){
                int[] m = {3, 2, 1, 2, 3, 3, 3,
                        2, 2, 2, 3, 5, 5,
                        3, 2, 1, 2, 3,
                        3, 3, 3, 2, 2, 3, 2, 1,
                        3, 2, 1, 2, 3, 3, 3,
                        2, 2, 2, 3, 5, 5,
                        3, 2, 1, 2, 3, 3, 3,
                        3, 2, 2, 3, 2, 1
                };
                M = m;
            } else if (random == 8){
                int[] m = {12, 13, 12, 13, 12, 11, 12, 13, 12, 11, 12,
                           11, 6, 5, 6, 11, 5, 6, 12,
                           6, 11, 11, 6, 12, 12, 6, 11,
                           11, 6, 5, 5, 5, 5, 6,
                           11, 6, 5, 2, 6, 5, 12, 13,
                           12, 13, 12, 11, 12, 13, 12, 11,
                           12, 11, 6, 5, 6, 11, 5, 6,
                           12, 6, 11, 11, 6, 12, 12, 6,
                           11, 11, 6, 5, 5, 5, 5, 6,
                           11, 6, 5, 2, 6, 5
                };
                M = m;
            } else if (random == 9){
                int[] m = {-5, -6, 1, -5, -6, 1, 1, 2, 1, 3, -6, 1, 2, -5,
                        4, 3, 2, -6, 1, 2, 2, -5,
                        -6, 1, -5, -6, 1, 1, 1, 2, 1, 3, -6, 1, 2, -5,
                        4, 3, 2, -6, -7, 1, 1, 3, 5, 3, 5, 3, 5, 6, 5,
                        1, 2, 3, 3, 2, 2, 3, 5, 5, 3, 3, 2,
                        3, 5, 3, 5, 3, 5, 6, 5,
                        1, 2, 3, 3, 1, 2, 3, 1,
                        1, 2, 3, 3, 1, 2, 3, -5,
                        -5, 4, 3, 2, -6, -7, 1,
                        1, 1, 1, 2, 3, 1, 1,
                        1, 2, 3, 3, 1, 2, 3, -5,
                        -5, 4, 3, 2, -6, -7, 1, 1
                };
                M = m;
            } else if (random == 10){
                int[] m = {
                        11, 11, 5, 5, 6, 6, 5, 3, 3, 5, 11, 6, 5, 6, 5, 3, 6, 5, 3, 5, 3, 2, 1,
                        3, 3, 5, 5, 6, 6, 5, 5, 12, 11, 6, 5,
                        6, 11, 5, 6, 6, 5, 6, 11, 5, 6, 6, 5, 6, 12, 11};
                M = m;
            } else if (random == 11){
                int[] m = {
                        6,5,3,5,11,6,5,6,3,5,6,5,3,1,-6,5,3,2,2,
                        3,5,5,6,3,2,1,5,3,2,1,6,1,-5,6,5,3,5,11,6,5,6,3,5,6,5,3,1,-6,5,3,2,2,
                        3,5,5,6,3,2,1,5,3,2,1,6,1,-5
                };
                M = m;
            }
        }

        // Each table value maps to a fixed sound index: 1 to 8 give 15 to 22, -5 to -7 give 25 to
        // 27, and 11, 12 and 13 give 22, 23 and 24. Values not listed play nothing.
        if (correct >= 0 && correct < M.length) {
            switch (M[correct]) {
                case 1:
                    Variable.sound.playSound(15);
                    break;
                case 2:
                    Variable.sound.playSound(16);
                    break;
                case 3:
                    Variable.sound.playSound(17);
                    break;
                case 4:
                    Variable.sound.playSound(18);
                    break;
                case 5:
                    Variable.sound.playSound(19);
                    break;
                case 6:
                    Variable.sound.playSound(20);
                    break;
                case 7:
                    Variable.sound.playSound(21);
                    break;
                case 8:
                    Variable.sound.playSound(22);
                    break;
                case -5:
                    Variable.sound.playSound(25);
                    break;
                case -6:
                    Variable.sound.playSound(26);
                    break;
                case -7:
                    Variable.sound.playSound(27);
                    break;
                case 11:
                    Variable.sound.playSound(22);
                    break;
                case 12:
                    Variable.sound.playSound(23);
                    break;
                case 13:
                    Variable.sound.playSound(24);
                    break;
            }
        }
        // The session ends on the answer that plays the table's last entry: with a 49-entry table,
        // that is the answer made when correct is 48.
        if (correct == M.length - 1)
            GameOver();
    }

    /**
     * random % 5 + 1 maps digits 0 to 9 onto 1 to 5, two digits each, so the five praise voices
     * are equally likely.
     */
    private void PlayCorrectSoundMemory() {
        int random = (int) (Math.random() * 10);
        if (Variable.DEBUG_MODE)
            Log.d("gameacti", "janet-1 random=" + random);

            random = random%5 + 1;

            switch (random){
                case 1:
                    addWaitPlayVoice(Variable.sound.correct_01);
                    break;
                case 2:
                    addWaitPlayVoice(Variable.sound.correct_02);
                    break;
                case 3:
                    addWaitPlayVoice(Variable.sound.correct_03);
                    break;
                case 4:
                    addWaitPlayVoice(Variable.sound.correct_04);
                    break;
                case 5:
                    addWaitPlayVoice(Variable.sound.correct_05);
                    break;
            }
    }

    /**
     * Same even one-in-five choice as PlayCorrectSoundMemory, over the five wrong-answer voices.
     */
    private void PlayWrongSound() {
        int random = (int) (Math.random() * 10);
        if (Variable.DEBUG_MODE)
            Log.d("gameacti", "janet-1 random=" + random);
        random = random%5 + 1;

        switch (random){
            case 1:
                addWaitPlayVoice(Variable.sound.wrong_01);
                break;
            case 2:
                addWaitPlayVoice(Variable.sound.wrong_02);
                break;
            case 3:
                addWaitPlayVoice(Variable.sound.wrong_03);
                break;
            case 4:
                addWaitPlayVoice(Variable.sound.wrong_04);
                break;
            case 5:
                addWaitPlayVoice(Variable.sound.wrong_05);
                break;
        }
    }

    /**
     * PK and ghost card games keep their level unchanged here. CoordinationModeGame goes up to 60
     * and ends the session once 60 is exceeded. Memory already at level 10 or above takes the
     * level without clamping or star updates. Every other case clamps to 1 to 10 and redraws the
     * stars at two levels per star.
     */
    public void setLevel(int level) {

        if (game.nowGame != Game.GameMode.ReactionPKGame && game.nowGame != Game.GameMode.AttentionPKGame_ && game.nowGame != Game.GameMode.GhostCardGame) {
            if (game.nowGame == Game.GameMode.CoordinationModeGame) {
                if (level > 60) {
                    game.addScore(correct, timeM);
                    GameOver();
                }
                if (level < 1)
                    level = 1;
                else if (level > 60)
                    level = 60;

                nowLevel = level;
                game.ContinuousNum = 0;
                game.setLevel(nowLevel);
                game.addScore(correct,timeM);
                Toast.makeText(this, "level:" + nowLevel, Toast.LENGTH_SHORT);
            } else if (game.nowGame ==  Game.GameMode.MemoryGame && nowLevel >= 10) {
                nowLevel = level;
                game.ContinuousNum = 0;
                game.setLevel(nowLevel);
            } else {
                if (level < 1) level = 1;
                else if (level > 10) level = 10;

                // Star views are sized from the same base of 45 by 37 scaled to the screen, so
                // added stars match existing ones.
                LinearLayout levelLL = (LinearLayout) findViewById(R.id.levelLL);
                int W_Item = (int) (45 * ScalingW);
                int H_Item = (int) (37 * ScalingH);
                int l = nowLevel - level;
                // Going from 3 to 6 gives l = 3 and add = 2. Since 3 is odd, one is taken back,
                // and the half star is made full instead of getting a new view. Adding one full
                // star then shows 3 full stars, which is level 6.
                if (l < 0) {// 新增星級
                    l = Math.abs(l);
                    int add = l / 2;// 補整數星
                    if (Math.abs(l) % 2 == 1)// 補半星
                        add++;

                    if (nowLevel % 2 == 1){
                        if (Math.abs(l) % 2 == 1)// 補半星
                            add--;
                        View V1_View = levelLL.getChildAt(levelLL.getChildCount() - 1);
                        V1_View.setBackgroundResource(R.drawable.all_a_star1);
                    }

                    for (int i = 0; i < add; i++) {
                        View view = new View(this);
                        view.setLayoutParams(new ViewGroup.LayoutParams(W_Item, H_Item));
                        if (i == add - 1 && level % 2 == 1)
                            view.setBackgroundResource(R.drawable.all_a_star1_half);
                        else
                            view.setBackgroundResource(R.drawable.all_a_star1);
                        levelLL.addView(view);
                    }
                } else if (l > 0) {// 移除星級
                    // Going from 6 to 3 removes 3 / 2 = 1 view, leaving 2 full stars; the odd
                    // target then turns the last one into a half star, so level 3 shows one full
                    // and one half star.
                    int add = l / 2;// 移除整數星
                    if (nowLevel % 2 == 1 && l % 2 == 1)// 移除半星
                        add += 1;

                    for (int i = 0; i < add; i++)
                        levelLL.removeViewAt(levelLL.getChildCount() - 1);

                    if (level % 2 == 1){
                        View V1_View = levelLL.getChildAt(levelLL.getChildCount() - 1);
                        V1_View.setBackgroundResource(R.drawable.all_a_star1_half);
                    }
                }
                nowLevel = level;
                game.ContinuousNum = 0;
                game.setLevel(nowLevel);
            }
        }
    }

    /**
     * TimeOut runs first, so the countdown and the game are stopped the whole time the dialog is
     * up; the dialog cannot be dismissed with back.
     */
    public void Show_PauseDailog() {
        TimeOut();

        pauseDailog = new Dialog(this, R.style.MyDialog);
        pauseDailog.setContentView(R.layout.dialog_pause);
        pauseDailog.setCancelable(false);
        LayoutScanner(pauseDailog.findViewById(R.id.dailog_pauseFL));
        View homeView = pauseDailog.findViewById(R.id.homeView);
        View continueView = pauseDailog.findViewById(R.id.continueView);
        View.OnTouchListener TouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press shows the button's pressed image, and release acts. Home leaves through
                // GoMain, while continue resumes 500 ms later: the preparation restarts if no game
                // exists yet, otherwise the game's onStart runs. Returning true claims every
                // touch.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (v.getId() == R.id.homeView) {
                            homeView.setBackgroundResource(R.drawable.game_btn_a_home_2);
                        } else {
                            continueView.setBackgroundResource(R.drawable.game_btn_a_resume_1);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        if (v.getId() == R.id.homeView) {
                            homeView.setBackgroundResource(R.drawable.game_btn_a_home_1);
                            pauseDailog.dismiss();
                            pauseDailog = null;
                            GoMain();
                        } else {
                            continueView.setBackgroundResource(R.drawable.game_btn_a_resume_2);
                            pauseDailog.dismiss();
                            pauseDailog = null;
                            Variable.TimerLoop.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (game == null)
                                        setPreparationGame();
                                    else
                                        game.onStart();
                                }
                            }, 500);
                            homeShowPause = true;
                        }
                        break;
                }
                return true;
            }
        };
        homeView.setOnTouchListener(TouchListener);
        continueView.setOnTouchListener(TouchListener);
        pauseDailog.show();
    }


    /**
     * Each call makes a new Timer whose task runs on a background thread every second, starting
     * one second after the call. The counters change on that thread, while the screen and the
     * game's countdown are updated through runOnUiThread.
     */
    public void startTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                time--;
                totalSec++;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((TextView) findViewById(R.id.timeText)).setText(Variable.getTimerString(time));
                        if (game != null)
                            game.setTimeReciprocal(time);
                    }
                });
                // With one second left in a PK or ghost card round, the result matching
                // game.Winner goes through UpdatedInterface. A 4A command with 1 is sent and
                // followed by 0 a second later, and a 3A pattern is sent to the device.
                if (time == 1 && game.nowGame ==  Game.GameMode.ReactionPKGame || time == 1 && game.nowGame ==  Game.GameMode.AttentionPKGame_ || time == 1 && game.nowGame ==  Game.GameMode.GhostCardGame) {
                    if (game.Winner == 0) {
                        Variable.NowActivity.UpdatedInterface("Answer-2");
                        Variable.protocol_App.Send_4A(1);
                        Variable.TimerLoop.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Variable.protocol_App.Send_4A(0);
                            }
                        }, 1000);
                        Variable.protocol_App.Send_3A("11,11,11,11,11,11,11,11");
                    }
                    if (game.Winner == 1) {
                        Variable.NowActivity.UpdatedInterface("Answer-3");
                        Variable.protocol_App.Send_4A(1);
                        Variable.TimerLoop.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Variable.protocol_App.Send_4A(0);
                            }
                        }, 1000);
                        Variable.protocol_App.Send_3A("22,22,22,22,22,22,22,22");
                    }
                    if (game.Winner == 2) {
                        Variable.NowActivity.UpdatedInterface("Answer-4");
                        Variable.protocol_App.Send_4A(1);
                        Variable.TimerLoop.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Variable.protocol_App.Send_4A(0);
                            }
                        }, 1000);
                        Variable.protocol_App.Send_3A("33,33,33,33,33,33,33,33");
                    }
                } else if (time == 0 && game.nowGame !=  Game.GameMode.ReactionPKGame || time == 0 && game.nowGame !=  Game.GameMode.AttentionPKGame_ || time == 0 && game.nowGame !=  Game.GameMode.GhostCardGame) {
                    // When the last answer's level is still the open segment, it is closed without
                    // a trailing semicolon before the session ends.
                    if (level_now == level_this) {
                        Integration = Integration + "level-" + level_this + ",question-" + training_this + ",correct-" + correct_this;
                    }
                    if (Variable.DEBUG_MODE)Log.d("", "Integration++++" + Integration);

                    // A memory practice run does not save or score. After the device command
                    // pulse, it goes to the detect page, or else relaunches this activity as a
                    // real run with Type 0 and the current detection data's time and difficulty,
                    // leaving Practice unset.
                    if (IsMemoryPractice) {
                        addStopPlayVoice();

                        Variable.protocol_App.Send_4A(1);
                        Variable.TimerLoop.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Variable.protocol_App.Send_4A(0);
                                if (Global.nowDetectPageType != Global.DetectPageType.NotDetect && Global.nowDetectPageType != Global.DetectPageType.CYUTDetect) {
                                    Intent intent = new Intent(GameActivity.this, SODADetectActivity.class);
                                    startActivity(intent);
                                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                    finish();
                                } else {
                                    DailyData dailyData = Parameter.getNowDetectionData();
                                    Intent intent = new Intent(GameActivity.this, GameActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("Type", 0);
                                    bundle.putInt("Time", dailyData.getTrainingTime());
                                    bundle.putInt("Level", dailyData.getDifficulty());
                                    intent.putExtra("Bundle", bundle);
                                    startActivity(intent);

                                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                                    finish();
                                }

                            }
                        }, 1000);
                        TimeOut();
                    } else
                        GameOver();
                }
            }
        }, 1000, 1000);
    }

    /**
     * Set once the session is over so UpdatedInterface ignores later answers.
     */
    private boolean IsGameOver = false;
    /**
     * AddScore runs before SaveGame so the stored score includes this session, and GoGameResults
     * reads the same game.Score a second later on Variable.TimerLoop. Sessions played without
     * login are scored but not saved.
     */
    private void GameOver() {
        IsGameOver = true;
        addStopPlayVoice();

        Variable.protocol_App.Send_4A(1);
        Variable.TimerLoop.postDelayed(new Runnable() {
            @Override
            public void run() {
                Variable.protocol_App.Send_4A(0);
                GoGameResults();
            }
        }, 1000);
        TimeOut();
        AddScore();
        if (!Variable.IsNoLogin) SaveGame();
    }

    public void PKGameOver() {
        addStopPlayVoice();
        // Lets the sensor choose the orientation again for the result page, which replaces this
        // one.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        finish();
        TimeOut();
    }

    /**
     * Can be called repeatedly: the timer is cancelled and cleared once, but game.GameEnd runs on
     * every call while a game exists.
     */
    public void TimeOut() {
        homeShowPause = false;
        if (timer != null) timer.cancel();
        timer = null;

        if (game != null) game.GameEnd();
    }

    /**
     * One timestamp serves as both the record's Training_Code and the key for the detection item
     * update. Training_Time is the planned length, not elapsed time. The record is marked for
     * upload on detect pages and for fast memory, and it is sent to the cloud only on Wi-Fi
     * outside detect pages.
     */
    public void SaveGame() {
        boolean DetectMode = false;
        if (game.nowGame == Game.GameMode.CoordinationModeGame) {
            return;
        }
        long code = System.currentTimeMillis();
        Variable.RecordDB.Training_Date = Variable.GatDate() + " " + Variable.GetTime();
        Variable.RecordDB.Training_Item = Variable.nowItem;
        Variable.RecordDB.Training_Level = nowLevel;
        Variable.RecordDB.Training_Time = timeM * 60;
        Variable.RecordDB.Training_Number = training;
        Variable.RecordDB.Correct_Number = correct;
        Variable.RecordDB.Ask_Level = allasklevel;
        Variable.RecordDB.Correct_Level = correctlevel;
        Variable.RecordDB.Integration = Integration;
        Variable.RecordDB.Correct_Rate = correct_rate;
        Variable.RecordDB.Correct_Time = askTime;
        Variable.RecordDB.Score = game.Score;
        if (Global.nowDetectPageType == Global.DetectPageType.NotDetect) {
            Variable.RecordDB.UpLoad = "false";
        } else {
            Variable.RecordDB.UpLoad = "true";
            DetectMode = true;
            Variable.RecordDetectDB.setUpdateTrainItem(Variable.nowItem,code);
        }

        if (game.nowGame == Game.GameMode.FastMemoryGame) {
            Variable.RecordDB.UpLoad = "true";
        }

        Variable.RecordDB.Training_Code = code;
        Variable.RecordDB.Reaction_Time = asktimetotal;

        if (Variable.DEBUG_MODE) {
            Log.d("LuLu", "Training_Date:" + Variable.RecordDB.Training_Date);
            Log.d("LuLu", "Training_Item:" + Variable.RecordDB.Training_Item);
            Log.d("LuLu", "Training_Level:" + Variable.RecordDB.Training_Level);
            Log.d("LuLu", "Training_Time:" + Variable.RecordDB.Training_Time);
            Log.d("LuLu", "Training_Number:" + Variable.RecordDB.Training_Number);
            Log.d("LuLu", "Correct_Number:" + Variable.RecordDB.Correct_Number);
            Log.d("LuLu", "Ask_Level:" + Variable.RecordDB.Ask_Level);
            Log.d("LuLu", "Correct_Level:" + Variable.RecordDB.Correct_Number);
            Log.d("LuLu", "Ask_Level:" + Variable.RecordDB.Ask_Level);
            Log.d("LuLu", "Correct_Level:" + Variable.RecordDB.Correct_Level);
            Log.d("LuLu", "Integration:" + Variable.RecordDB.Integration);
            Log.d("LuLu", "Correct_Rate:" + Variable.RecordDB.Correct_Rate);
            Log.d("LuLu", "Correct_Time:" + Variable.RecordDB.Correct_Time);
            Log.d("LuLu", "Score:" + Variable.RecordDB.Score);
            Log.d("LuLu", "UpLoad:" + Variable.RecordDB.UpLoad);
            Log.d("LuLu", "Training_Code:" + Variable.RecordDB.Training_Code);
            Log.d("LuLu", "Reaction_Time:" + Variable.RecordDB.Reaction_Time);
        }

        // Community accounts are keyed by member code, other accounts by user account.
        if (!Global.IsCommunity) {
            Variable.RecordDB.Member_Code = Variable.UserDB.User_Account;
        } else {
            Variable.RecordDB.Member_Code = Variable.UserDB.Member_Code;
        }
        Variable.RecordDB.InsertData();
        if (Variable.getWifiState(getApplicationContext()) && !DetectMode) {
            Variable.SendTraingDataToCloud(Variable.RecordDB);
        }

        // CSV output needs both the global permission flag and the runtime check. If the user's
        // file is missing, it is built first and then read with this record; in detection mode the
        // per-answer records are also written.
        if (Global.havePermissions && getHaveReadWritePermissions()) {
            CSVFile csvFile = new CSVFile();
            csvFile.setContext(this);
            Config config = Config.getInstance(this);
            String username = Variable.UserDB.getUser_Community() + Variable.UserDB.getUserName();
            String lang = getString(R.string.sys_lang);
            // The stored language for this user is compared with the current one.
            String historyName = config.getNowUser(username);
            // 切換語系時，刪除舊記錄檔
            if (historyName.contentEquals("") || !historyName.contentEquals(lang)) {
                config.setNowUser(username, lang);
                csvFile.deleteItem(Variable.UserDB.User_ID, Variable.UserDB.getUserName(),
                        Variable.UserDB.getUser_Community());
            }
            if (!csvFile.lookForFile(Variable.UserDB.User_ID, Variable.UserDB.getUserName(),
                    Variable.UserDB.getUser_Community())) {
                if (csvFile.buildFile(Variable.UserDB.User_ID, Variable.UserDB.getUserName(),
                        null, Variable.UserDB)) {
                    csvFile.readFile(Variable.UserDB.User_ID, Variable.UserDB.getUserName(),
                            Variable.UserDB.getUser_Community(), Variable.RecordDB);
                }
            } else
                csvFile.readFile(Variable.UserDB.User_ID, Variable.UserDB.getUserName(),
                        Variable.UserDB.getUser_Community(), Variable.RecordDB);

            if (Variable.DEBUG_MODE) Log.d("DetectMode","Detection Mode:" +  Parameter.IsDetectionMode);
            if (Parameter.IsDetectionMode) {
                csvFile.setUpdateDetectFile(Variable.UserDB.User_ID, Variable.UserDB.getUserName(),
                        Variable.UserDB.getUser_Community(), Variable.UserDB, Variable.RecordDB, answerStatusDataArrayList);
            }
        }

        // Type 0 sessions mark the item's prescription as trained and add one to its count.
        if (type == 0) {
            Variable.PrescriptionDB.Select(Variable.nowItem);
            Variable.PrescriptionDB.Training_State = 1;
            Variable.PrescriptionDB.Training_Count = Variable.PrescriptionDB.Training_Count + 1;
            Variable.PrescriptionDB.Save();
        }
    }

    public void setDisconnectedLeaveGame() {
        addStopPlayVoice();
    }

    /**
     * A daily task still in play is marked paused. Then the target page is chosen: the results
     * page for the health web page, otherwise the simplified main page, the detect page with
     * previousPage set, or the main page.
     */
    public void GoMain() {
        // The preparation steps still waiting here must not start a game behind the next page.
        myHandler.removeCallbacksAndMessages(null);
        addStopPlayVoice();
        Intent intent;
        if (Variable.getDailyTask() ==  Variable.DailyCourse.Play) {
            Variable.setDailyTask(Variable.DailyCourse.PauseGame);
            if(Variable.webPageType == Variable.WebPageType.HealthPage){
                Variable.LastPage = Variable.NowPage;
                Variable.NowPage = Variable.Page.ResultsActivity;
                intent = new Intent(GameActivity.this, ResultsActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                if (Variable.DEBUG_MODE) Log.d(TAG, "GoMenu = " + intent);
                finish();
            }else{
            Variable.LastPage = Variable.NowPage;
            Variable.NowPage = Variable.Page.MainActivity;
                if (getConfig().getSimplifyStyle() != 0)
                    intent = new Intent(this, SimplifyActivity.class);
                else if (Global.nowDetectPageType != Global.DetectPageType.NotDetect && Global.nowDetectPageType != Global.DetectPageType.CYUTDetect) {
                    intent = new Intent(this, SODADetectActivity.class);
                    intent.putExtra("previousPage",true);
                } else
                    intent = new Intent(this, MainActivity.class);
                startActivity(intent);

                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        } else {
            Variable.LastPage = Variable.NowPage;
            Variable.NowPage = Variable.Page.MainActivity;

            if (getConfig().getSimplifyStyle() != 0)
                intent = new Intent(this, SimplifyActivity.class);
            else if (Global.nowDetectPageType != Global.DetectPageType.NotDetect 
                    && Global.nowDetectPageType != Global.DetectPageType.CYUTDetect) {
                intent = new Intent(this, SODADetectActivity.class);
                intent.putExtra("previousPage",true);
            } else
                intent = new Intent(this, MainActivity.class);
            startActivity(intent);

            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    }

    /**
     * Finishing counts toward the daily task when daily tasks or the shortcut are open. Detect
     * page sessions go to the detect or detect-finish page without the session bundle. Otherwise
     * the bundle goes to the results page, or the detect results page for item 13, after the score
     * is added to the user's total and, for items 0 to 4, to that item's average.
     */
    public void GoGameResults() {
        if (Parameter.IsOpenDailyTask()
        ||  Parameter.getOpenShortcut() )
        Parameter.setFinishOneDaily();

        Intent intent;
        if (Global.nowDetectPageType != Global.DetectPageType.NotDetect && Global.nowDetectPageType != Global.DetectPageType.CYUTDetect) {
            if (Global.nowDetectPageType == Global.DetectPageType.DetectFinish)
                intent = new Intent(this, SODADetectFinishActivity.class);
            else intent = new Intent(this, SODADetectActivity.class);

            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        } else {
            Variable.LastPage = Variable.NowPage;
            Variable.NowPage = Variable.Page.GameResultsActivity;

            if (Variable.DEBUG_MODE)
                Log.d("training", "training++++++++++++++++++++++" + training);
            if(Variable.nowItem == 13)
                intent = new Intent(this, GameDetectResultsActivity.class);
            else intent = new Intent(this, GameResultsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("Training_Level", nowLevel);
            bundle.putInt("Training_Number", training);
            bundle.putInt("Correct_Number", correct);
            bundle.putString("Correct_Time", askTime);
            bundle.putInt("Game_Score",game.Score);
            bundle.putString("Ask_Level", allasklevel);
            bundle.putString("Correct_Level", correctlevel);
            bundle.putString("Integration", Integration);
            bundle.putString("Correct_Rate", correct_rate);
            bundle.putInt("totalSec", totalSec);
            bundle.putInt("MemoryGameLastLevel", MemoryGameLastLevel);
            if (Variable.DEBUG_MODE) Log.d("GameActivity", "1209 game.Winner=" + game.Winner);
            bundle.putInt("Game_Winner", game.Winner);

            Variable.UserDB.User_Score += game.Score;
            if (Variable.nowItem < 5) Variable.setAverScore(Variable.nowItem, game.Score);
            Variable.UserDB.Save();

            intent.putExtra("Bundle", bundle);

            startActivity(intent);

            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    }
}
