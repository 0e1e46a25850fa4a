/*
 * Runs a background service that receives local broadcasts and plays SoundObject instances through
 * four SoundPoolPlay2 players, one per sound layer. onHandleIntent registers the receiver for the
 * "soundPlay", "stopPlay" and "initialize" actions: "initialize" builds the players and preloads
 * their sound sets, "stopPlay" stops them and clears the shared sound objects, and "soundPlay"
 * reads a SoundObject from the "playBundle" extra and routes it 150 ms later. startPlayerSoundPool
 * picks a layer by the object's priority level, and each layer method checks the closeSoundPlay
 * flag and Global.nowSoundPlayType to play the sound or skip it. A skipped or unpreloaded object
 * is reported to Variable.NowActivity.onCompletionPlay at once; a played one is reported through a
 * completion listener on its player.
 */
package com.dalrito.service;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrito.data.SoundObject;
import com.dalrito.library.SoundPoolPlay2;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;

/**
 * IntentService passes each start Intent to onHandleIntent on its worker thread; here that call
 * only registers the receiver, so all playback work runs in the receiver's callbacks.
 */
public class SoundPlayService extends IntentService {

    private String TAG = "SoundPlayService";

    /**
     * Set in onHandleIntent and cleared to null by setCloseSoundService; setCloseSoundService only
     * unregisters the receiver while this is non-null, so its value decides whether a close
     * detaches the receiver.
     */
    public static LocalBroadcastManager mLocalBroadcastManager;
    private IntentFilter intentFilterNew;

    /**
     * Static handle to the running instance, set in onCreate and cleared in setCloseSoundService,
     * through which code outside the service can reach the public setCloseSoundService.
     */
    public static SoundPlayService myIntentService;

    /**
     * Each of the four players stays null until setBuildSoundPool or the first request on its
     * layer creates it, which is why every use below checks for null first.
     */
    private SoundPoolPlay2 soundPoolPlayer;//正確音效
    private SoundPoolPlay2 soundPoolPlayer_illustrate1;//ST3語音、遊戲語音－題目解說語音
    private SoundPoolPlay2 soundPoolPlayer_effect1;//特效、錯誤語音
    private SoundPoolPlay2 soundPoolPlayer_light1;//亮燈語音

    /**
     * The name passed to super names the IntentService worker thread.
     */
    public SoundPlayService() {

        //會有預設Class名字
        super("SoundPlayService");

        // All four players start empty; the "initialize" broadcast or the first request on a layer
        // fills them in.
        soundPoolPlayer = null;//正確音效
        soundPoolPlayer_illustrate1 = null;//ST3語音、遊戲語音－題目解說語音
        soundPoolPlayer_effect1 = null;//特效、錯誤語音
        soundPoolPlayer_light1 = null;//亮燈語音

    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Publishes this instance statically as soon as the service exists, before any intent is
        // handled.
        myIntentService = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "onStartCommand");
        }

        // The IntentService implementation queues the intent, so onHandleIntent later runs with it
        // on the worker thread.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "onStart");
        }
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "onDestroy");
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "onBind");
        }
        // IntentService returns null here, so the service cannot be bound and is only reached by
        // start intents and broadcasts.
        return super.onBind(intent);
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        super.setIntentRedelivery(enabled);
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "setIntentRedelivery");
        }
    }

    /**
     * Dispatches on the action string only; the three actions it can see are exactly those added
     * to the filter in onHandleIntent.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {

            String action = intent.getAction();

            if (action.contentEquals("initialize")) {

                if (Variable.DEBUG_MODE) {
                    Log.w(TAG, "初始化");
                }
                // Sets up players and their preloaded sets ahead of the first play request, so
                // later requests find their sounds already attached.
                setBuildSoundPool();//建立語音監聽

            } else if (action.contentEquals("stopPlay")) {

                // Stops playback and clears the sound objects but leaves closeSoundPlay false, so
                // later play requests still sound.
                setForcedEndPlayer();//停止所有播放

            } else {

                // Any action other than the two above arrives here, which with the registered
                // filter means "soundPlay"; the bundle must carry the SoundObject under
                // "playObject".
                Bundle bundle = intent.getBundleExtra("playBundle");
                final SoundObject waitObject = (SoundObject) bundle.get("playObject");

                // The Handler binds to the thread running onReceive, which for
                // LocalBroadcastManager's sendBroadcast is the main thread; the posted Runnable is
                // not kept, so nothing removes it once posted.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        startPlayerSoundPool(context, waitObject);//開始選擇語音
                    }
                }, 150);//延遲播放

            }

        }
    };

    /**
     * Set true only by setCloseService_RemoveAllPlay and never reset in this class; once true,
     * each layer method reports a request complete without playing it.
     */
    private boolean closeSoundPlay = false;//關閉語音
    /**
     * Unregisters the receiver before stopping the players, so no new broadcast can start a sound
     * during the shutdown; nulling receiver makes a second call skip the unregister step but still
     * stop players and the service.
     */
    public void setCloseSoundService() {

        if (receiver != null) {
            if (mLocalBroadcastManager != null) {

                mLocalBroadcastManager.unregisterReceiver(receiver);

                receiver = null;
                mLocalBroadcastManager = null;
                myIntentService = null;

            }
        }

        // Runs whether or not the receiver was still registered.
        setCloseService_RemoveAllPlay();

    }//setCloseSoundService

    /**
     * Ignores the intent's contents; every start intent reaches this method and registers the
     * receiver with a newly built filter.
     */
    @Override
    protected void onHandleIntent(Intent intent) {//建制監聽

        if (Variable.DEBUG_MODE) {
            Log.w(TAG, "建制監聽");
        }

        // The application context is used so the manager is not tied to a shorter-lived component.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

        intentFilterNew = new IntentFilter();
        intentFilterNew.addAction("soundPlay");
        intentFilterNew.addAction("stopPlay");
        intentFilterNew.addAction("initialize");
        mLocalBroadcastManager.registerReceiver(receiver, intentFilterNew);

    }//onHandleIntent

    /**
     * For each of the four players: a null player is created and its sound set preloaded, an
     * existing player that is playing is released and its set preloaded again, and an existing
     * idle player keeps what it already holds. Each player then gets a listener that forwards
     * completion to the current activity.
     */
    private void setBuildSoundPool() {

        if (soundPoolPlayer == null) {
            soundPoolPlayer = new SoundPoolPlay2();//正確音效
            setPreloadedOtherSound();
        } else {
            if (soundPoolPlayer.isPlaying()) {
                soundPoolPlayer.release();
                setPreloadedOtherSound();
            }
        }
        // This listener replaces any earlier one on the player, so repeated "initialize"
        // broadcasts leave one forwarding listener, not a chain.
        soundPoolPlayer.setOnPreloadedCompletionListener(new SoundPoolPlay2.OnPreloadedCompletionListener() {
            @Override
            public void onCompletion(SoundObject sound) {
                Variable.NowActivity.onCompletionPlay(sound);
            }
        });

        //語音分層(亮燈語音)
        if (soundPoolPlayer_light1 == null) {
            soundPoolPlayer_light1 = new SoundPoolPlay2(4);//亮燈語音
            setPreloadedLightSound();
        } else {
            if (soundPoolPlayer_light1.isPlaying()) {
                soundPoolPlayer_light1.release();
                setPreloadedLightSound();
            }
        }
        soundPoolPlayer_light1.setOnPreloadedCompletionListener(new SoundPoolPlay2.OnPreloadedCompletionListener() {
            @Override
            public void onCompletion(SoundObject sound) {
                Variable.NowActivity.onCompletionPlay(sound);

            }
        });

        if (soundPoolPlayer_effect1 == null) {
            soundPoolPlayer_effect1 = new SoundPoolPlay2(2);//特效、錯誤語音
            setPreloadedEffectSound();
        } else {
            if (soundPoolPlayer_effect1.isPlaying()) {
                soundPoolPlayer_effect1.release();
                setPreloadedEffectSound();
            }
        }
        soundPoolPlayer_effect1.setOnPreloadedCompletionListener(new SoundPoolPlay2.OnPreloadedCompletionListener() {
            @Override
            public void onCompletion(SoundObject sound) {
                Variable.NowActivity.onCompletionPlay(sound);

            }
        });

        if (soundPoolPlayer_illustrate1 == null) {
            soundPoolPlayer_illustrate1 = new SoundPoolPlay2(2);//ST3語音、遊戲語音－題目解說語音
            setPreloadedIllustrateSound();
        } else {
            if (soundPoolPlayer_illustrate1.isPlaying()) {
                soundPoolPlayer_illustrate1.release();
                setPreloadedIllustrateSound();
            }
        }
        soundPoolPlayer_illustrate1.setOnPreloadedCompletionListener(new SoundPoolPlay2.OnPreloadedCompletionListener() {
            @Override
            public void onCompletion(SoundObject sound) {
                Variable.NowActivity.onCompletionPlay(sound);

            }
        });

    }

    /**
     * Attaches the seven main-layer sound objects to soundPoolPlayer through each object's
     * setPreloadedSound; the priority-level default branch in startPlayerSoundPool plays from this
     * set.
     */
    private void setPreloadedOtherSound() {
        if (Variable.DEBUG_MODE) {
            Log.d("20220614", "soundPoolPlayer is null, so create");
        }

        //正確音效(包含正式環境與檢測環境)
        Variable.sound.guide_S05.setPreloadedSound(soundPoolPlayer);//檢測指令音效1-2
        Variable.sound.guide_S06.setPreloadedSound(soundPoolPlayer);//檢測指令音效1-3
        Variable.sound.course_s22.setPreloadedSound(soundPoolPlayer);//檢測指令音效2
        Variable.sound.course_s23.setPreloadedSound(soundPoolPlayer);//檢測指令音效3
        Variable.sound.course_s24.setPreloadedSound(soundPoolPlayer);//檢測指令音效4
        Variable.sound.course_s25.setPreloadedSound(soundPoolPlayer);//檢測指令音效5
        Variable.sound.course_s26.setPreloadedSound(soundPoolPlayer);//檢測指令音效6

    }
    /**
     * Attaches the ten light sound objects to soundPoolPlayer_light1, the player used for priority
     * level 7.
     */
    private void setPreloadedLightSound() {
        if (Variable.DEBUG_MODE) {
            Log.d("20220614", "soundPoolPlayer_light1 is null, so create");
        }

        //亮燈範例
        Variable.sound.game_Light01.setPreloadedSound(soundPoolPlayer_light1);//亮橘燈
        Variable.sound.game_Light02.setPreloadedSound(soundPoolPlayer_light1);//亮粉色燈
        Variable.sound.game_Light03.setPreloadedSound(soundPoolPlayer_light1);//亮綠燈
        Variable.sound.game_Light04.setPreloadedSound(soundPoolPlayer_light1);//亮紅燈
        Variable.sound.game_Light05.setPreloadedSound(soundPoolPlayer_light1);//亮紫燈
        Variable.sound.game_Light06.setPreloadedSound(soundPoolPlayer_light1);//亮黃燈
        Variable.sound.game_Light07.setPreloadedSound(soundPoolPlayer_light1);//亮藍燈
        Variable.sound.game_Light08.setPreloadedSound(soundPoolPlayer_light1);//亮橘+粉燈
        Variable.sound.game_Light09.setPreloadedSound(soundPoolPlayer_light1);//亮紅+黃燈
        Variable.sound.game_Light10.setPreloadedSound(soundPoolPlayer_light1);//亮黃+綠燈

    }
    /**
     * Attaches the wrong, correct and game feedback sounds to soundPoolPlayer_effect1, the player
     * used for priority levels 4 and 6.
     */
    private void setPreloadedEffectSound() {
        if (Variable.DEBUG_MODE) {
            Log.d("20220614", "soundPoolPlayer_effect1 is null, so create");
        }

        //特效
        Variable.sound.wrong_01.setPreloadedSound(soundPoolPlayer_effect1);//不對喔～
        Variable.sound.wrong_02.setPreloadedSound(soundPoolPlayer_effect1);//再試一次！
        Variable.sound.wrong_03.setPreloadedSound(soundPoolPlayer_effect1);//再想想看！
        Variable.sound.wrong_04.setPreloadedSound(soundPoolPlayer_effect1);//別氣餒喔，繼續加油！
        Variable.sound.wrong_05.setPreloadedSound(soundPoolPlayer_effect1);//我知道你可以做的更好！
        Variable.sound.correct_01.setPreloadedSound(soundPoolPlayer_effect1);//你好厲害喔！
        Variable.sound.correct_02.setPreloadedSound(soundPoolPlayer_effect1);//答對了！
        Variable.sound.correct_03.setPreloadedSound(soundPoolPlayer_effect1);//正確答案！
        Variable.sound.correct_04.setPreloadedSound(soundPoolPlayer_effect1);//太棒啦！
        Variable.sound.correct_05.setPreloadedSound(soundPoolPlayer_effect1);//好聰明喔！
        Variable.sound.correct_06.setPreloadedSound(soundPoolPlayer_effect1);//繼續加油！
        Variable.sound.game_s12.setPreloadedSound(soundPoolPlayer_effect1);//好可惜喔！答錯了！
        Variable.sound.game_s13.setPreloadedSound(soundPoolPlayer_effect1);//真不簡單！答對啦！
        Variable.sound.game_s15.setPreloadedSound(soundPoolPlayer_effect1);//咦～答錯了！
        Variable.sound.game_s16_1.setPreloadedSound(soundPoolPlayer_effect1);//答對囉！你最厲害了！
        Variable.sound.game_s19.setPreloadedSound(soundPoolPlayer_effect1);//你好棒喔！所有題目都答對了！
        Variable.sound.game_s27.setPreloadedSound(soundPoolPlayer_effect1);//好可惜喔！遊戲結束要休息囉！
        Variable.sound.game_s28.setPreloadedSound(soundPoolPlayer_effect1);//好可惜喔！警告已超過２次！
        Variable.sound.game_s29.setPreloadedSound(soundPoolPlayer_effect1);//加油！再等５秒，就可以玩囉！
        Variable.sound.ready.setPreloadedSound(soundPoolPlayer_effect1);//準備好了
        Variable.sound.answer01.setPreloadedSound(soundPoolPlayer_effect1);//你答對了

    }
    /**
     * Attaches the explanation and guide sounds to soundPoolPlayer_illustrate1, the player used
     * for priority levels 1 and 3.
     */
    private void setPreloadedIllustrateSound() {
        if (Variable.DEBUG_MODE) {
            Log.d("20220614", "soundPoolPlayer_illustrate1 is null, so create");
        }

        //ST3語音
        //遊戲語音－題目解說語音(除了答對和答錯)
        //檢測語音
        Variable.sound.game_s10.setPreloadedSound(soundPoolPlayer_illustrate1);//降低音量
        Variable.sound.game_s10_1.setPreloadedSound(soundPoolPlayer_illustrate1);//降低音量－例句０
        Variable.sound.game_s11.setPreloadedSound(soundPoolPlayer_illustrate1);//含蛋小花遊戲說明
        Variable.sound.game_s14.setPreloadedSound(soundPoolPlayer_illustrate1);//綠找綠遊戲說明
        Variable.sound.game_s16.setPreloadedSound(soundPoolPlayer_illustrate1);//大自然遊戲說明
        Variable.sound.game_s18.setPreloadedSound(soundPoolPlayer_illustrate1);//太陽黑子遊戲說明
        Variable.sound.game_s20.setPreloadedSound(soundPoolPlayer_illustrate1);// 玩遊戲時戴上耳機
        // The machine type picks which of two guide_S02 and guide_S03 variants is loaded; the _1
        // variants below are loaded for either type.
        if(Global.MachineType == Global.MachineMeSODA) {
            Variable.sound.guide_S02.setPreloadedSound(soundPoolPlayer_illustrate1);//檢測指令音效1-1
            Variable.sound.guide_S03.setPreloadedSound(soundPoolPlayer_illustrate1);//檢測指令音效1-2
        } else {
            Variable.sound.guide_S02_SODA.setPreloadedSound(soundPoolPlayer_illustrate1);////檢測指令音效1-1
            Variable.sound.guide_S03_SODA.setPreloadedSound(soundPoolPlayer_illustrate1);////檢測指令音效1-2
        }
        Variable.sound.guide_S02_1.setPreloadedSound(soundPoolPlayer_illustrate1);////檢測指令音效1-1
        Variable.sound.guide_S03_1.setPreloadedSound(soundPoolPlayer_illustrate1);////檢測指令音效1-2
        Variable.sound.guide_S04.setPreloadedSound(soundPoolPlayer_illustrate1);//檢測指令音效1-4
        Variable.sound.course_s07.setPreloadedSound(soundPoolPlayer_illustrate1);//檢測指令音效2-1
        Variable.sound.course_s08.setPreloadedSound(soundPoolPlayer_illustrate1);//檢測指令音效2-1
        Variable.sound.course_s09.setPreloadedSound(soundPoolPlayer_illustrate1);//檢測指令音效2-1

    }

    /**
     * Routes by priority level: 1 and 3 go to the illustrate layer, 4 and 6 to the effect layer, 7
     * to the light layer, and any other value plays on the main player. For example, priority 2
     * falls to default and plays only if nowSoundPlayType is none of JUST_ENCOURAGE,
     * JUST_INSTRUCTION and ALL_CLOSE.
     */
    private void startPlayerSoundPool(Context context, SoundObject waitObject) {//語音分層

        if (closeSoundPlay) {//是否要關閉語音
            //是否要關閉語音
            if (Variable.DEBUG_MODE) {
                Log.d("20220107", "receiver0：" + waitObject.getLang_name());
            }
            // Reports the object complete without sound so the waiting activity still moves on.
            Variable.NowActivity.onCompletionPlay(waitObject);
            return;
        }

        // Creates and preloads the light player whatever the priority level, so it exists before
        // any layer method runs.
        if (soundPoolPlayer_light1 == null) {//檢查播放器是否存在
            soundPoolPlayer_light1 = new SoundPoolPlay2();//亮燈語音
            setPreloadedLightSound();

        }

        switch (waitObject.getPriority_level()) {
            case 3://ST3
            case 1://一般語音（除正確、錯誤語音以外的語音）＋＋指令語音
                //圖解############################################
                startPlayerSoundPool_illustrate(context, waitObject);
                break;
            case 4://獎勵語音（鼓勵語音）
            case 6:
                //獎勵、指令語音############################################
                startPlayerSoundPool_effect(context, waitObject);
                break;
            case 7:
                startPlayerSoundPool_light(context, waitObject);
                break;
            default:

                // The main layer is silenced by any of the three restricted modes, so it plays
                // only when none of them is set.
                if (Global.nowSoundPlayType == Global.SoundPlayType.JUST_ENCOURAGE
                        || Global.nowSoundPlayType == Global.SoundPlayType.JUST_INSTRUCTION
                        || Global.nowSoundPlayType == Global.SoundPlayType.ALL_CLOSE) {//語音已經關閉

                    Variable.NowActivity.onCompletionPlay(waitObject);

                    return;
                }

                if (soundPoolPlayer == null) {//檢查播放器是否存在
                    soundPoolPlayer = new SoundPoolPlay2();//正確音效
                    setPreloadedOtherSound();

                }

                // When the object has no preloaded sound, it is attached to the main player for
                // later requests, reported complete at once and the player marked finished;
                // nothing plays on this request.
                if (!waitObject.havePreloaded()) {
                    waitObject.setPreloadedSound(soundPoolPlayer);

                    Variable.NowActivity.onCompletionPlay(waitObject);

                    soundPoolPlayer.setPlayFinish();
                    Log.w("20220519", "soundPoolPlayer 沒有預載語音");
                } else {
                    // Hands the preloaded sound and the object to the player, then installs the
                    // listener that reports the object to the activity when the player signals
                    // completion.
                    soundPoolPlayer.setReplayVoice(this, waitObject.getPreloadedSound(), waitObject);
                    soundPoolPlayer.setOnPreloadedCompletionListener(new SoundPoolPlay2.OnPreloadedCompletionListener() {
                        @Override
                        public void onCompletion(SoundObject sound) {
                            Variable.NowActivity.onCompletionPlay(sound);

                        }
                    });
                }
                break;

        }

    }

    /**
     * Plays on the illustrate layer unless closeSoundPlay is set or the mode is JUST_ENCOURAGE or
     * ALL_CLOSE; JUST_INSTRUCTION still lets these through, so a priority 1 object plays in that
     * mode.
     */
    private void startPlayerSoundPool_illustrate(Context context, SoundObject waitObject) {

        if (closeSoundPlay) {//是否要關閉語音

            if (Variable.DEBUG_MODE) {
                Log.d("20220107", "receiver3：" + waitObject.getLang_name());
            }
            Variable.NowActivity.onCompletionPlay(waitObject);
            return;
        }

        if (Global.nowSoundPlayType != Global.SoundPlayType.JUST_ENCOURAGE//只開鼓勵語音
                && Global.nowSoundPlayType != Global.SoundPlayType.ALL_CLOSE) {//語音已經關閉

            if (Variable.DEBUG_MODE) {
                Log.d("20220107", "receiver5：" + waitObject.getLang_name());
            }

            // Creates the player on demand when no "initialize" broadcast has run yet.
            if (soundPoolPlayer_illustrate1 == null) {//檢查播放器是否存在
                soundPoolPlayer_illustrate1 = new SoundPoolPlay2();//ST3語音、遊戲語音－題目解說語音
                setPreloadedIllustrateSound();

            }

            // Same handling as the main layer: attach, report complete at once, mark finished, and
            // play nothing this time.
            if (!waitObject.havePreloaded()) {
                Log.w("20220519", "soundPoolPlayer_illustrate1 沒有預載語音");
                waitObject.setPreloadedSound(soundPoolPlayer_illustrate1);

                Variable.NowActivity.onCompletionPlay(waitObject);

                soundPoolPlayer_illustrate1.setPlayFinish();
            } else {
                soundPoolPlayer_illustrate1.setReplayVoice(this, waitObject.getPreloadedSound(), waitObject);
                soundPoolPlayer_illustrate1.setOnPreloadedCompletionListener(new SoundPoolPlay2.OnPreloadedCompletionListener() {
                    @Override
                    public void onCompletion(SoundObject sound) {
                        Variable.NowActivity.onCompletionPlay(sound);

                    }
                });
            }
        } else {
            if (Variable.DEBUG_MODE) {
                Log.d("20220107", "receiver4：" + waitObject.getLang_name());
            }
            // Muted mode: report completion without sound so the caller is not left waiting.
            Variable.NowActivity.onCompletionPlay(waitObject);
        }

    }

    /**
     * Uses the same skip set as the illustrate layer in one condition: closeSoundPlay, ALL_CLOSE
     * or JUST_ENCOURAGE each report the object complete without sound.
     */
    private void startPlayerSoundPool_light(Context context, SoundObject waitObject) {

        if (closeSoundPlay//是否要關閉語音
                || Global.nowSoundPlayType == Global.SoundPlayType.ALL_CLOSE//語音已經關閉
                || Global.nowSoundPlayType == Global.SoundPlayType.JUST_ENCOURAGE) {//只開鼓勵語音


            if (Variable.DEBUG_MODE) {
                Log.d("20220107", "receiver6：" + waitObject.getLang_name());
            }
            Variable.NowActivity.onCompletionPlay(waitObject);
            return;
        }

        if (soundPoolPlayer_light1 == null) {//檢查播放器是否存在
            soundPoolPlayer_light1 = new SoundPoolPlay2();//亮燈語音
            setPreloadedLightSound();

        }

        // An unpreloaded object is attached to the light player and reported complete without
        // playing.
        if (!waitObject.havePreloaded()) {
            Log.w("20220519", "soundPoolPlayer_light1 沒有預載語音");
            waitObject.setPreloadedSound(soundPoolPlayer_light1);

            Variable.NowActivity.onCompletionPlay(waitObject);

            soundPoolPlayer_light1.setPlayFinish();
        } else {
            // Starts the preloaded sound on the light player and forwards its completion to the
            // current activity.
            soundPoolPlayer_light1.setReplayVoice(this, waitObject.getPreloadedSound(), waitObject);
            soundPoolPlayer_light1.setOnPreloadedCompletionListener(new SoundPoolPlay2.OnPreloadedCompletionListener() {
                @Override
                public void onCompletion(SoundObject sound) {
                    Variable.NowActivity.onCompletionPlay(sound);

                }
            });
        }

    }

    /**
     * Applies four gates in order before playing. In JUST_ENCOURAGE a priority 6 object stops at
     * the second mode check, while a priority 4 object passes both mode checks and plays; in
     * JUST_INSTRUCTION only priority 6 gets through.
     */
    private void startPlayerSoundPool_effect(Context context, SoundObject waitObject) {

        if (closeSoundPlay) {//是否要關閉語音

            if (Variable.DEBUG_MODE) {
                Log.d("20220107", "receiver6：" + waitObject.getLang_name());
            }
            Variable.NowActivity.onCompletionPlay(waitObject);
            return;
        }

        // ALL_CLOSE silences this layer whatever the object's priority.
        if (Global.nowSoundPlayType == Global.SoundPlayType.ALL_CLOSE) {//語音已經關閉

            Variable.NowActivity.onCompletionPlay(waitObject);
            return;
        }

        if (Global.nowSoundPlayType == Global.SoundPlayType.JUST_ENCOURAGE//只開鼓勵語音
                && waitObject.getPriority_level() != 4) {//獎勵語音（鼓勵語音）


            if (Variable.DEBUG_MODE) {
                Log.d("20220107", "receiver8：" + waitObject.getLang_name());
            }
            Variable.NowActivity.onCompletionPlay(waitObject);
            return;
        }

        if (Global.nowSoundPlayType == Global.SoundPlayType.JUST_INSTRUCTION//只開指令語音
                && waitObject.getPriority_level() != 6) {//獎勵、指令語音############################################


            if (Variable.DEBUG_MODE) {
                Log.d("20220107", "receiver9：" + waitObject.getLang_name());
            }
            Variable.NowActivity.onCompletionPlay(waitObject);
            return;
        }

        // Creates the effect player on demand when no "initialize" broadcast has run yet.
        if (soundPoolPlayer_effect1 == null) {//檢查播放器是否存在
            soundPoolPlayer_effect1 = new SoundPoolPlay2();//特效、錯誤語音
            setPreloadedEffectSound();

        }

        // An unpreloaded object is attached to the effect player, reported complete at once and
        // the player marked finished.
        if (!waitObject.havePreloaded()) {
            Log.w("20220519", "soundPoolPlayer_effect1 沒有預載語音");
            waitObject.setPreloadedSound(soundPoolPlayer_effect1);

            Variable.NowActivity.onCompletionPlay(waitObject);

            soundPoolPlayer_effect1.setPlayFinish();
        } else {
            // Starts the preloaded sound and installs the listener that forwards completion to the
            // current activity.
            soundPoolPlayer_effect1.setReplayVoice(this, waitObject.getPreloadedSound(), waitObject);
            soundPoolPlayer_effect1.setOnPreloadedCompletionListener(new SoundPoolPlay2.OnPreloadedCompletionListener() {
                @Override
                public void onCompletion(SoundObject sound) {
                    Variable.NowActivity.onCompletionPlay(sound);

                }
            });
        }

    }

    //全部停止播放
    private void setForcedEndPlayer() {
        // Stops each player that exists and is playing, then runs the same stop pass through
        // setCloseOtherSoundPlayer and finally clears the shared sound objects; the players
        // themselves stay allocated for later requests.
        if (soundPoolPlayer != null) {
            if (soundPoolPlayer.isPlaying()) {
                soundPoolPlayer.stop();
            }
        }
        if (soundPoolPlayer_light1 != null) {
            if (soundPoolPlayer_light1.isPlaying()) {
                soundPoolPlayer_light1.stop();
            }
        }
        if (soundPoolPlayer_effect1 != null) {
            if (soundPoolPlayer_effect1.isPlaying()) {
                soundPoolPlayer_effect1.stop();
            }
        }
        if (soundPoolPlayer_illustrate1 != null) {
            if (soundPoolPlayer_illustrate1.isPlaying()) {
                soundPoolPlayer_illustrate1.stop();
            }
        }

        setCloseOtherSoundPlayer();

        // Clears the sound objects held in Variable.sound, so later requests depend on how those
        // objects are set up again.
        Variable.sound.setClearAllSoundObject();

    }

    //關閉語音
    private void setCloseService_RemoveAllPlay() {

        // Set before stopping players so that any play Runnable still queued after this point
        // reports completion instead of starting a sound.
        closeSoundPlay = true;//關閉語音

        setCloseOtherSoundPlayer();

        // Asks the system to stop the service once the players are stopped; the static references
        // are cleared only when this runs through setCloseSoundService.
        stopSelf();

    }

    //停止所有正在播放的播放器
    private void setCloseOtherSoundPlayer() {
        // Stops only players that exist and are currently playing; none is released or set to
        // null, so each can be reused without being rebuilt.
        if (soundPoolPlayer != null) {
            if (soundPoolPlayer.isPlaying()) {
                soundPoolPlayer.stop();
            }
        }
        if (soundPoolPlayer_effect1 != null) {
            if (soundPoolPlayer_effect1.isPlaying()) {
                soundPoolPlayer_effect1.stop();
            }
        }
        if (soundPoolPlayer_light1 != null) {
            if (soundPoolPlayer_light1.isPlaying()) {
                soundPoolPlayer_light1.stop();
            }
        }
        if (soundPoolPlayer_illustrate1 != null) {
            if (soundPoolPlayer_illustrate1.isPlaying()) {
                soundPoolPlayer_illustrate1.stop();
            }
        }
    }

}
