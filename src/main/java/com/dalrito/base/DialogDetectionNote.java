/*
 * Drives a note dialog whose title, HTML message and seconds counter are set on one inflated view,
 * which can be shown before or after it is filled. Two java.util.Timer countdowns tick once per
 * second on the timer thread and post Messages to Handlers that redraw the view. setDialogParam
 * runs a preparation countdown: at 30 seconds it switches to the reaction text, and at zero it
 * starts detection with the data from setNowTraining and closes. setScreenTest with stage 1 runs a
 * 40-second sequence that changes the stage text every 10 seconds. The dialog, data and flags are
 * static, and closeDialog stops a timer by setting closeTimer, which the next tick reads.
 */
package com.dalrito.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalrito.data.DailyData;
import com.dalrito.library.Parameter;
import com.dalrito.library.Variable;
import com.soda.health.R;

import java.util.Timer;
import java.util.TimerTask;

public class DialogDetectionNote {
    private static AlertDialog myDialog;
    //*--定時器
    private String countSec = "";
    /**
     * Remaining seconds; lowered on the timer thread and read by both Handlers.
     */
    private int countdownSec = 0;
    private Timer mTimer;
    private static DailyData nowDailyData = new DailyData();
    /**
     * Stop request read and cleared by the next timer tick; it is static, so it reaches whichever
     * timer ticks next.
     */
    private static boolean closeTimer = false;
    /**
     * Set once game parameters are applied, so the back key cannot close the dialog; only
     * closeDialog clears it.
     */
    private static boolean canNotCancelDetect = false;
    /**
     * Marks the preparation mode, in which the handler switches text at 30 and setDialogGameParam
     * must not start a second timer.
     */
    private boolean IsPreparation = false;

    class ViewHolder {
        TextView detectTitle;
        TextView detectMessage;
        TextView detectSec;
    }
    private ViewHolder vh;
    private Context context;
    private View alert_view;

    public DialogDetectionNote(Context c)
    {
        this.context = c;

        LayoutInflater inflater = LayoutInflater.from(context);
        vh = new ViewHolder();
        alert_view = inflater.inflate(R.layout.dialog_detection_note, null);
        vh.detectTitle = (TextView) alert_view.findViewById(R.id.detectTitle);
        vh.detectMessage = (TextView) alert_view.findViewById(R.id.detectMessage);
        vh.detectSec = (TextView) alert_view.findViewById(R.id.detectSec);
        alert_view.setTag(vh);

        // Template whose "%ds" is replaced by the seconds value; with sec 60 the label shows the
        // template with "60" in its place.
        countSec = context.getString(R.string.dialogSec);
    }

    public void showDialog() {

        //設定Dialog的各項屬性
        AlertDialog.Builder htmlDialog = new AlertDialog.Builder(context, R.style.FullWidthDialogStyle);
        htmlDialog.setView(alert_view).setCancelable(false);

        final AlertDialog adb = htmlDialog.create();
//*--按下手機上返回鍵時，若允許取消則關閉對話框
        adb.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back closes the dialog only while canNotCancelDetect is clear.
                    if(!canNotCancelDetect)
                    {
                        closeDialog();
                    }
                }
                return false;
            }
        });

        adb.show();
        myDialog = adb;
    }

    public void setNowTraining(DailyData data){
        nowDailyData = data;
    }

    public void setDialogParam(String title, String msg, int sec)
    {
        // Setting this before the timer starts makes the 30-second switch below apply to this
        // countdown.
        IsPreparation = true;

        vh.detectTitle.setText(title);
        vh.detectMessage.setText(Html.fromHtml(msg));
        vh.detectSec.setText(countSec.replace("%ds",String.valueOf(sec)));

        countdownSec = sec;
        setTimerMode();
    }

    public void setDialogGameParam(String title, String msg, int sec)
    {
        canNotCancelDetect = true;
        vh.detectTitle.setText(title);
        vh.detectMessage.setText(Html.fromHtml(msg));
        vh.detectSec.setText(countSec.replace("%ds",String.valueOf(sec)));

        countdownSec = sec;
        // In preparation mode the timer from setDialogParam is already running; a second one would
        // lower countdownSec twice per second.
        if(!IsPreparation) {
            setTimerMode();
        }
    }

    private Handler myHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            vh.detectSec.setText(countSec.replace("%ds",String.valueOf(countdownSec)));

            // Example: setDialogParam with 60 seconds shows preparation text for 30 ticks,
            // switches to the reaction text at 30, and starts detection 30 ticks later at zero.
            if(countdownSec==30 && IsPreparation)
            {
                setDialogGameParam(context.getString(R.string.title_reaction),context.getString(R.string.dialogReaction),30);
            }
        };
    };

    private void setTimerMode()
    {
        // A stop request left by a note whose own timer had already ended is not this timer's.
        closeTimer = false;
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The count drops even on a tick that only honors a stop request; that tick posts
                // no message.
                countdownSec--;
                //*--關閉線程裡的Timer
                if(closeTimer)
                {
                    closeTimer = false;
                    mTimer.cancel();
                }
                else {
                    //*--當倒數結束
                    if (countdownSec == 0)
                    {
                        // At zero, detection starts with the stored data, this timer stops, and the
                        // dialog closes. The message below still shows 0.
                        Variable.NowActivity.startDetection(DialogDetectionNote.nowDailyData);
                        // closeDialog also sets closeTimer, which this cancelled timer never
                        // reads.
                        mTimer.cancel();
                        closeDialog();
                    }
                    Message msg = new Message();
                    myHandler.sendMessage(msg);
                }
            }
        }, 1000, 1000);     //?*?--一秒執行一次
    }

    /**
     * Redraws the seconds on each tick; arg1 values 2 to 4 move to the next stage using detection
     * entries 1 to 3, while the default 0 only refreshes the counter.
     */
    private Handler ScreenTestHandler = new Handler()
    {
        public void handleMessage(Message msg) {
            vh.detectSec.setText(countSec.replace("%ds", String.valueOf(countdownSec)));

            switch (msg.arg1) {
                case 2: {
                    setScreenTest((DailyData) Parameter.getDetectionData().get(1), 2);
                    break;
                }
                case 3: {
                    setScreenTest((DailyData) Parameter.getDetectionData().get(2), 3);
                    break;
                }
                case 4: {
                    setScreenTest((DailyData) Parameter.getDetectionData().get(3), 4);
                    break;
                }
            }
        }
    };

    /**
     * Stage 1 sets the reaction text, stores the data and starts the 40-second timer; stages 2 to
     * 4 only change the title and message, and any other stage leaves both empty.
     */
    public void setScreenTest(DailyData data, int stage)
    {
        String title = "";
        String msg = "";

        switch (stage)
        {
            case 1:
                title = context.getString(R.string.title_reaction);
                msg = context.getString(R.string.dialogReaction);
                break;
            case 2:
                title = context.getString(R.string.title_attention);
                msg = context.getString(R.string.dialogAttention);
                break;
            case 3:
                title =context.getString(R.string.title_coordination);
                msg = context.getString(R.string.dialogCoordination);
                break;
            case 4:
                title = context.getString(R.string.title_memory);
                msg = context.getString(R.string.dialogMemory);
                break;
        }

        vh.detectTitle.setText(title);
        vh.detectMessage.setText(Html.fromHtml(msg));
        if(stage == 1)
        {
            vh.detectSec.setText(countSec.replace("%ds",String.valueOf(40)));
            setNowTraining(data);
            countdownSec = 40;
            setScreenTestTimerMode();
        }
    }

    //*--設定定時器
    private void setScreenTestTimerMode()
    {
        closeTimer = false;
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                countdownSec--;
                if(closeTimer)
                {
                    closeTimer = false;
                    mTimer.cancel();
                    return;
                }

                Message msg = new Message();
                // From 40, the 10th tick reaches 30 (attention), the 20th reaches 20
                // (coordination) and the 30th reaches 10 (memory). At 0 the timer stops and the
                // dialog closes without starting detection.
                if(countdownSec==30)
                    msg.arg1 = 2;
                else if(countdownSec==20)
                    msg.arg1 = 3;
                else if (countdownSec==10)
                    msg.arg1 = 4;
                else if(countdownSec==0)
                {
                    mTimer.cancel();
                    closeDialog();
                }

                ScreenTestHandler.sendMessage(msg);
            }
        }, 1000, 1000);     //?*?--一秒執行一次
    }

    //*--關掉Dialog
    public static void closeDialog()
    {
        // Cleared first so a later dialog starts cancelable, even when no dialog is held.
        canNotCancelDetect = false;
        if(myDialog!=null)
        {
            // The running timer sees this on its next tick and cancels itself.
            closeTimer=true;
            if(myDialog.isShowing()) {
                // The dialog's context is unwrapped to the builder's context, and cancel is
                // skipped while that Activity is finishing or destroyed.
                Context context = ((ContextWrapper) myDialog.getContext()).getBaseContext();
                if (context instanceof Activity) {
                    if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed())
                    {
                        myDialog.cancel();
                    }
                }
                else
                    myDialog.cancel();
                myDialog = null;
            }
            else
            {
                // A dialog that is no longer showing is dismissed and released as well.
                myDialog.dismiss();
                myDialog = null;
            }
        }
    }
}
