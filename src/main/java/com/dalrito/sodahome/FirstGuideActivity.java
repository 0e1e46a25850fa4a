/*
 * Runs a four-screen voice guide on first launch, then hands off to BluetoothActivity. onCreate
 * calls InitParmeter, InitIntenerface and InitTouch in that order. One second after start, an
 * openSound message queues the step-one voice, and each finished voice reaches onCompletionPlay,
 * which messages soundHandler to show that step's Next button and arm a one-minute reminder. Next
 * clicks stop sound and the reminder, swap the visible guide view and queue the next voice, while
 * TipRunnable repeats a reminder voice every minute. waitClick records which step is waiting and
 * is shared by the handler, the reminder and onResume.
 */
package com.dalrito.sodahome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.dalrito.data.SoundObject;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;

public class FirstGuideActivity extends MRAActivity {

    /**
     * Each Next button is looked up inside its own guide container and is made visible by
     * soundHandler only after that step's voice has finished.
     */
    Button gNext1, gNext2, gNext3, gNext4;
    View guide1, guide2, guide3, guide4;

    /**
     * Milliseconds passed to postDelayed, so 60000 gives one minute between reminder voices.
     */
    private int delaySec = 60000;//一分鐘

    /**
     * Codes carried in Message.arg1 to soundHandler, each selecting one case of its switch.
     */
    private final int openSound = 0;
    private final int step1Sound = 1;
    private final int step1FinishSound = 2;
    private final int step2Sound = 3;
    private final int step3Sound = 4;
    private final int step4Sound = 5;

    /**
     * Null until the first step's voice finishes; TipRunnable switches on it, so every post of the
     * runnable happens only after it is set, and onResume checks it before re-arming.
     */
    private soundWaitClickNext waitClick;
    public enum soundWaitClickNext {
        step1_next, step2_next, step3_next, step4_next
    }

    /**
     * Creates the reminder handler and runnable before the delayed openSound message can reach
     * soundHandler, whose handleMessage dereferences tipRunnable, and queues the welcome voice
     * that matches the machine type.
     */
    @Override
    public void InitParmeter() {
        Variable.NowPage = Variable.Page.FirstGuideActivity;
        getConfig().setIsFirstLoadingPage(false);
        tipHandler = new Handler();
        tipRunnable = new TipRunnable();
        if (Global.MachineType == Global.MachineMeSODA) {
            addWaitPlayVoice(Variable.sound.guide_S01);
        } else {
            addWaitPlayVoice(Variable.sound.guide_S01_SODA);
        }
        // After the one-second delay, soundHandler queues the step-one voice behind the welcome
        // voice.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.arg1 = openSound;
                soundHandler.sendMessage(msg);
            }
        }, 1000);
    }

    @Override
    public void InitIntenerface() {
        guide1 = (View) findViewById(R.id.guide1_layout);
        guide2 = (View) findViewById(R.id.guide2);
        guide3 = (View) findViewById(R.id.guide3);
        guide4 = (View) findViewById(R.id.guide4);
        gNext1 = (Button) guide1.findViewById(R.id.btnNext1);
        gNext2 = (Button) guide2.findViewById(R.id.btnNext2);
        gNext3 = (Button) guide3.findViewById(R.id.btnNext3);
        gNext4 = (Button) guide4.findViewById(R.id.btnNext4);
    }

    @Override
    public void InitTouch() {
        // Each Next handler cancels the pending reminder and stops the current sound before
        // swapping views, so neither the reminder nor the old voice plays over the new step.
        gNext1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipRunnable.Cancel();
                Variable.sound.setStop();
                tipRunnable.Cancel();
                guide1.setVisibility(View.GONE);
                guide2.setVisibility(View.VISIBLE);
                setStartStep2();
            }
        });

        gNext2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipRunnable.Cancel();
                Variable.sound.setStop();
                guide2.setVisibility(View.GONE);
                guide3.setVisibility(View.VISIBLE);
                setStartStep3();
            }
        });

        gNext3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipRunnable.Cancel();
                Variable.sound.setStop();
                guide3.setVisibility(View.GONE);
                guide4.setVisibility(View.VISIBLE);
                setStartStep4();
            }
        });

        // The last step leaves the guide; the back key does the same through setBackKeyClick, so
        // the guide can be skipped at any screen.
        gNext4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipRunnable.Cancel();
                Variable.sound.setStop();
                gotoBluetooth();
            }
        });
    }

    @Override
    public void setBackKeyClick() {
        gotoBluetooth();
    }

    /**
     * The content view must be set before InitIntenerface looks up views, and InitIntenerface must
     * run before InitTouch attaches listeners to the buttons it found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        Variable.NowActivity = this;
        InitParmeter();
        InitIntenerface();
        InitTouch();
    }

    public void setStartStep1() {
        SoundObject voice = null;
        if (Global.MachineType == Global.MachineMeSODA) {
            voice = Variable.sound.guide_S02;
        } else {
            voice = Variable.sound.guide_S02_SODA;
        }
        addWaitPlayVoice(voice);
    }

    /**
     * Maps a finished voice to its step: S02 or S02_SODA readies step 1, S03 or S03_SODA step 2,
     * S04 step 3 and S05 step 4. Any other codename sends nothing, so the Message built above is
     * dropped.
     */
    @Override
    public void onCompletionPlay(SoundObject soundObject) {
        Message msg = new Message();
        switch (soundObject.getSoundCodename()) {
            case S02:
            case S02_SODA: {
                msg.arg1 = step1Sound;
                soundHandler.sendMessage(msg);
                break;
            }
            case S03:
            case S03_SODA: {
                msg.arg1 = step2Sound;
                soundHandler.sendMessage(msg);
                break;
            }
            case S04: {
                msg.arg1 = step3Sound;
                soundHandler.sendMessage(msg);
                break;
            }
            case S05: {
                msg.arg1 = step4Sound;
                soundHandler.sendMessage(msg);
                break;
            }
        }
    }

    public void setStartStep2() {
        SoundObject voice=null;
        if (Global.MachineType == Global.MachineMeSODA) {
            voice = Variable.sound.guide_S03;
        } else {
            voice = Variable.sound.guide_S03_SODA;
        }
        addWaitPlayVoice(voice);
    }

    public void setStartStep3() {
        addWaitPlayVoice(Variable.sound.guide_S04);
    }

    public void setStartStep4() {
        addWaitPlayVoice(Variable.sound.guide_S05);
    }

    /**
     * Stops voice playback before starting BluetoothActivity with a fade, and finishes this
     * activity so it leaves the back stack.
     */
    private void gotoBluetooth() {
        addStopPlayVoice();
        Intent list = new Intent(this, BluetoothActivity.class);
        startActivity(list);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    public Handler tipHandler;
    public TipRunnable tipRunnable;

    /**
     * While this page is still current, it replays a hint voice (one for step 1, another shared by
     * steps 2 to 4) and re-posts itself a minute later on the UI thread. It repeats until Cancel
     * removes it or another page becomes current.
     */
    public class TipRunnable implements Runnable {
        @Override
        public void run() {
            switch (waitClick) {
                case step1_next:
                    if (Variable.NowPage == Variable.Page.FirstGuideActivity) {
                        addWaitPlayVoice(Variable.sound.guide_S02_1);
                        runOnUiThread(new Runnable() {
                                          public void run() {
                                              tipHandler.postDelayed(tipRunnable, delaySec);
                                          }
                                      }
                        );
                    }
                    break;
                case step2_next:
                case step3_next:
                case step4_next:
                    if (Variable.NowPage == Variable.Page.FirstGuideActivity) {
                        addWaitPlayVoice(Variable.sound.guide_S03_1);
                        runOnUiThread(new Runnable() {
                                          public void run() {
                                              tipHandler.postDelayed(tipRunnable, delaySec);
                                          }
                                      }
                        );
                    }
                    break;
            }
        }

        public void Cancel() {
            tipHandler.removeCallbacks(this);
        }
    }

    private Handler soundHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Cancelling first keeps at most one reminder pending whenever a new step starts.
            tipRunnable.Cancel();
            switch (msg.arg1) {
                case openSound:
                    setStartStep1();
                    break;
                case step1Sound:
                    // Each step case records the waiting step, arms the first reminder one minute
                    // out and reveals that step's Next button.
                    waitClick = soundWaitClickNext.step1_next;
                    tipHandler.postDelayed(tipRunnable, delaySec);
                    gNext1.setVisibility(View.VISIBLE);
                    break;
                case step1FinishSound:
                    break;
                case step2Sound:
                    waitClick = soundWaitClickNext.step2_next;
                    tipHandler.postDelayed(tipRunnable, delaySec);
                    gNext2.setVisibility(View.VISIBLE);
                    break;
                case step3Sound:
                    waitClick = soundWaitClickNext.step3_next;
                    tipHandler.postDelayed(tipRunnable, delaySec);
                    gNext3.setVisibility(View.VISIBLE);
                    break;
                case step4Sound:
                    waitClick = soundWaitClickNext.step4_next;
                    tipHandler.postDelayed(tipRunnable, delaySec);
                    gNext4.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Stops reminders while the activity is paused.
        tipRunnable.Cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-arms a full minute from resume only if a step is already waiting; cancelling first
        // prevents two pending posts.
        if (waitClick != null) {
            tipRunnable.Cancel();
            tipHandler.postDelayed(tipRunnable, delaySec);
        }
    }
}
