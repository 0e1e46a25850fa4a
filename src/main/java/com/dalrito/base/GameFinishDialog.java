/*
 * Shows a non-cancelable end-of-training dialog with today's date, a finish message and one button
 * whose label depends on a wifi flag. Clicking the button forwards the view and the flag to a
 * registered listener. The listener and the flag are static fields set through instance setters
 * but read by the static showDialog, so they must be set before showing. closeAlertDialog, also
 * run by the back key, cancels and releases the dialog.
 */
package com.dalrito.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.soda.health.R;

import java.util.Calendar;

//*--遊戲結束對話匡
public class GameFinishDialog {
    /**
     * Static, so the value from setHaveWifi applies to every later showDialog, both for the button
     * label and for the flag passed on click.
     */
    private static boolean isHaveWifi = true;
    private static OnDialogClickListener onDialogClickListener;
    public void setOnDialogClickListener(OnDialogClickListener onItemClick) {
        onDialogClickListener = onItemClick;
    }
    /**
     * Implemented by callers to handle the button; the boolean tells whether the query-result
     * label or the plain confirmation label was shown.
     */
    public interface OnDialogClickListener {
        public void onDialogClick(View v, boolean IsHaveWifi);
    }
    public void setHaveWifi(boolean haveWifi) {
        isHaveWifi = haveWifi;
    }
    private static AlertDialog myDialog;
    static public void showDialog(Context context) {

        String finishMessage = context.getResources().getString(R.string.FinishApp);
        LayoutInflater inflater = LayoutInflater.from(context);
        AlertDialog.Builder htmlDialog;
        View alert_view = inflater.inflate(R.layout.dialog_daily_finish, null);
        TextView dialogDate = (TextView) alert_view.findViewById(R.id.date);
        TextView dialogText = (TextView) alert_view.findViewById(butterknife.R.id.text);
        TextView dialogBtn = (TextView) alert_view.findViewById(R.id.daily_btn_1);

        Calendar c = Calendar.getInstance();
        // The date is formatted with dashes and then the dashes become slashes, giving
        // year/month/day.
        String date = DateFormat.format("yyyy-MM-dd", c.getTime()).toString().replaceAll("-","/");

        dialogDate.setText(date);
        dialogText.setText(finishMessage);

        if(isHaveWifi)
            dialogBtn.setText(R.string.QueryTrainingResult);
        else
            dialogBtn.setText(R.string.Daily_Next_OK);

        dialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does not close the dialog; without a listener it does nothing.
                if (onDialogClickListener != null) {
                    onDialogClickListener.onDialogClick(v, isHaveWifi);
                }
            }
        });
        //設定Dialog的各項屬性
        htmlDialog = new AlertDialog.Builder(context, R.style.FullWidthDialogStyle);
        htmlDialog.setView(alert_view).setCancelable(false);

        AlertDialog adb = htmlDialog.create();
//*--按下手機上返回鍵時關閉對話框
        adb.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    closeAlertDialog();
                }
                return false;
            }
        });

        adb.show();
        // Kept so closeAlertDialog can reach the dialog; a newer showDialog replaces it.
        myDialog = adb;
    }

    public static void closeAlertDialog()
    {
        if(myDialog!=null)
        {
            // The dialog is cancelled only while the unwrapped context's Activity is neither
            // finishing nor destroyed.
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
            }
            // The reference is dropped even when the dialog was not showing, so a second call does
            // nothing.
            myDialog = null;

        }
    }
}
