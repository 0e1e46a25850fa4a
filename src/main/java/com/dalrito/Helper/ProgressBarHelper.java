package com.dalrito.Helper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Full-screen waiting circle shown while a web page (daily task, health passport) loads or a
 * file downloads. It cannot be cancelled by touch; the back key hands the dialog to the caller's
 * listener, which decides whether to dismiss it.
 */
public class ProgressBarHelper {

    public interface OnBackPressedListener {
        void onBackPressedCancel(Dialog dialog);
    }

    public static Dialog showProgressDialog(Context context, final OnBackPressedListener listener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        Window window = dialog.getWindow();
        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (listener != null)
                        listener.onBackPressedCancel(dialog);
                    return true;
                }
                return false;
            }
        });
        dialog.show();
        return dialog;
    }

    public static void dismissProgressDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the window of an activity that has already gone
                e.printStackTrace();
            }
        }
    }
}
