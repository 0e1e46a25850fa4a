/*
 * Shows a non-cancelable countdown dialog that names the next training type and counts down from
 * 57 seconds. Once the count reaches zero, it starts detection on Variable.NowActivity with the
 * stored DailyData. setNowTraining must run before showDialog so the name and the data are set. A
 * background thread sleeps one second per tick, lowers the shared counter and posts to a Handler
 * that redraws the seconds text. closeAlertDialog, also run by the back key, clears the loop flag
 * and interrupts the thread. The dialog, thread and counter are static, so a newer showDialog
 * replaces what the previous one tracked.
 */
package com.dalrito.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalrito.data.DailyData;
import com.dalrito.library.Parameter;
import com.dalrito.library.Variable;
import com.soda.health.R;

public class DetectionDialog {
    private static String trainingType = "";
    private static DailyData nowDailyData = new DailyData();
    /**
     * Stores both the data handed to startDetection at zero and the training type whose name
     * showDialog displays.
     */
    public static void setNowTraining(DailyData data){
        nowDailyData = data;
        trainingType = data.getTrainingType();
    }

    private static AlertDialog myDialog;
    private static Thread myThread;
    private TextView textCountdownSec;
    /**
     * Seconds left, shared between the counting thread and the Handler; showDialog resets it along
     * with the loop flag before each run.
     */
    private static int reciprocal = 57;
    private static boolean InReciprocal = true;
    public void showDialog(Context context) {
        InReciprocal = true;
        reciprocal = 57;
        LayoutInflater inflater = LayoutInflater.from(context);

        View alert_view = inflater.inflate(R.layout.dialog_detection_countdown, null);
        TextView textNextDetection = (TextView) alert_view.findViewById(R.id.textNextDetection);
        textCountdownSec = (TextView) alert_view.findViewById(R.id.textCountdown);
        // The label is the base message with the training type's display name appended.
        textNextDetection.setText(context.getString(R.string.msg_cyut_detect3)+ Parameter.getTrainingTypeName(context, trainingType));

        //設定Dialog的各項屬性
        AlertDialog.Builder htmlDialog = new AlertDialog.Builder(context, R.style.FullWidthDialogStyle);
        htmlDialog.setView(alert_view).setCancelable(false);

        AlertDialog adb = htmlDialog.create();
//*--按下手機上返回鍵時關閉對話框並停止倒數
        adb.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false below lets the back key's default handling continue after the
                // countdown is stopped.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    closeAlertDialog();
                }
                return false;
            }
        });

        adb.show();
        myDialog = adb;
        reciprocalThread myReciprocalThread = new reciprocalThread();
        // myThread is assigned before start so the loop's identity check matches this thread from
        // its first tick.
        myThread = new Thread(myReciprocalThread);
        myThread.start();
    }

    public static void closeAlertDialog()
    {
        if(myDialog!=null)
        {
            InReciprocal = false;
            // Interrupting cuts the current one-second sleep short; the loop then sees the cleared
            // flag and exits with the counter still above zero, so no detection starts.
            myThread.interrupt();
            if(myDialog.isShowing()) {
                Context context = ((ContextWrapper) myDialog.getContext()).getBaseContext();
                if (context instanceof Activity) {
                    if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed())
                    {
                        myDialog.cancel();
                    }
                }
                else
                    myDialog.cancel();
                // The reference is cleared only when the dialog was showing; otherwise the old
                // dialog and thread stay referenced.
                myDialog = null;
            }
        }
    }

    private class reciprocalThread implements Runnable {
        @Override
        public void run() {

            while(InReciprocal)
            {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A thread left over from an earlier showDialog stops here, so two threads never
                // lower the shared counter together.
                if (Thread.currentThread() != myThread)
                    break;

                reciprocal= reciprocal-1;

                // At zero the flag ends the loop after this tick's message, so the display shows 0
                // before detection starts.
                if(reciprocal==0)
                    InReciprocal = false;
                Message msg = new Message();
                myHandler.sendMessage(msg);
            }
            // Detection requires both a full countdown and that this thread is still the current
            // one.
            if(reciprocal<=0 && Thread.currentThread() == myThread)
            {
                Variable.NowActivity.startDetection(DetectionDialog.nowDailyData);

            }
        }

        /**
         * The no-argument Handler binds to the thread that built this Runnable inside showDialog,
         * so setText runs there rather than on the counting thread.
         */
        private Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {
                textCountdownSec.setText(String.valueOf(reciprocal));
            }
        };
    }
}
