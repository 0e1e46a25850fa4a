/*
 * Builds and shows the app's modal dialogs and reports each user choice back through one of four
 * small callback interfaces. Each show method inflates a layout or uses a plain AlertDialog, fills
 * in its text, attaches click handlers, marks the dialog non-cancelable and shows it. Because the
 * dialogs are non-cancelable, each one handles the back key in its own key listener, which cancels
 * the dialog and reports a fixed result. Some methods take their listener as a parameter. Others
 * read a static field that the matching setter must fill before the user presses anything; that
 * field is shared by every dialog that reads it.
 */
package com.dalrito.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrito.library.Variable;
import com.soda.health.R;

public class MyAlert {
    /**
     * Shared callback for showErrorMessage, showAccountSynchronizeFinish,
     * showAccountNeedSynchronize and showWhetherToSwitchUser, set through
     * setOnDialogClickListener. Inside showInputPasswordDialog and showNMNS_QRCode_dialog, a
     * parameter with the same name hides this field, so those two methods call their argument
     * instead.
     */
    private static OnDialogClickListener onDialogClickListener;
    /**
     * Written by the setOnDialogPermissionsClickListener overload that takes an
     * OnDialogCommonClickListener. The show*Common* methods each declare a parameter with this
     * same name, so inside them the argument is called, not this field.
     */
    public static OnDialogCommonClickListener onDialogCommonClickListener;
    /**
     * Read only by the button handlers of showAskPermissions, which call it without a null check,
     * so it must be set before any of those buttons is pressed.
     */
    public static OnDialogPermissionsClickListener onDialogPermissionsClickListener;

    /**
     * Used only by the password dialog, which reports just whether the typed text matched.
     */
    public interface OnEditDialogClickListener {
        void onDialogClick(boolean result);
    }

    public interface OnDialogClickListener {
        /**
         * v is the clicked button view, or null when the result comes from a hardware key rather
         * than a click.
         */
        void onDialogClick(View v, boolean isAgree);
    }

    public interface OnDialogCommonClickListener {
        /**
         * Same shape as OnDialogClickListener. v is null when the back, enter or d-pad center key
         * produced the result.
         */
        void onDialogClick(View v, boolean isAgree);
    }

    public interface OnDialogPermissionsClickListener {
        /**
         * Receives the raw dialog and the AlertDialog button constant (BUTTON_POSITIVE,
         * BUTTON_NEGATIVE or BUTTON_NEUTRAL), so one handler can tell the three buttons apart by
         * which.
         */
        void onDialogClick(DialogInterface dialog, int which);
    }


    /**
     * Shows the dialog_logout layout with the user's mail and a password field, then reports true
     * or false through onDialogClickListener. That listener is called without a null check on
     * every path, so callers must pass a non-null one.
     */
    public static void showInputPasswordDialog(Activity context, String title, String userMail, OnEditDialogClickListener onDialogClickListener) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_logout, null);
        LinearLayout logoutMail = v.findViewById(R.id.logoutMail);
        TextView txtMail = v.findViewById(R.id.txtMail);
        LinearLayout inputPwd = v.findViewById(R.id.inputPwd);
        EditText et_password = v.findViewById(R.id.et_password);
        // The logoutMail row is made visible here, which shows the mail text set on the next line.
        logoutMail.setVisibility(View.VISIBLE);
        txtMail.setText(userMail);
        Variable.closeLockEditCopy(et_password);
        et_password.setHint("請輸入密碼");
        ImageView iv_eye = v.findViewById(R.id.iv_eye);
        // A one-element array holds the eye state, because a local captured by the anonymous
        // listener must be effectively final while its contents may still change.
        boolean[] isOpenEye = {false};
        iv_eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the state. The first tap selects the icon and shows the password
                // as plain text; the next tap deselects it and masks the text again.
                if (!isOpenEye[0]) {
                    iv_eye.setSelected(true);
                    isOpenEye[0] = true;
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    iv_eye.setSelected(false);
                    isOpenEye[0] = false;
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        alertDialog.setTitle(title);
        alertDialog.setView(v);
        alertDialog.setCancelable(false);
        // Buttons are added before show(), as AlertDialog requires. The positive button checks the
        // password, while the neutral button always reports false.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.msg_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed text is compared with a fixed literal using exact,
                        // case-sensitive equals. An empty field or any other text reports false.
                        String str = et_password.getText().toString();
                        if (str.equals("YOUR_PASSWORD"))
                            onDialogClickListener.onDialogClick(true);// 使用回調
                        else
                            onDialogClickListener.onDialogClick(false);
                        // AlertDialog also dismisses after a button click, so this cancel only
                        // makes the close explicit; it runs after the callback.
                        alertDialog.cancel();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.msg_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDialogClickListener.onDialogClick(false);// 使用回調
                        alertDialog.cancel();
                    }
                });


        // setCancelable(false) keeps the back key from closing the dialog by itself, so this
        // listener reports false and cancels it manually.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    onDialogClickListener.onDialogClick(false);// 使用回調
                    alertDialog.cancel();
                }
                // Returning false leaves the event unconsumed, and the default handling then does
                // nothing because the dialog is not cancelable.
                return false;
            }
        });
        alertDialog.show();
    }

    /**
     * Shows a message with a single OK control from dialog_daily. Both that control and the back
     * key report true through the shared static onDialogClickListener, if one is set.
     */
    public static void showErrorMessage(final Activity context, String tittle, String message) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_daily, null);
        TextView title_tv = v.findViewById(R.id.title_tv);
        title_tv.setText(tittle);
        TextView message_tv = v.findViewById(R.id.dialog_message);
        message_tv.setText(message);
        TextView goNext = v.findViewById(R.id.dialog_goNext);
        goNext.setText(R.string.Daily_Next_OK);
        goNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled before the listener runs, so the listener sees it
                // already closing and may open another dialog.
                alertDialog.cancel();
                if (onDialogClickListener != null)
                    onDialogClickListener.onDialogClick(v, true);
            }
        });

        alertDialog.setView(v);
        // Touching outside and the default back handling cannot close the dialog; only the OK
        // control and the key listener below do.
        alertDialog.setCancelable(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alertDialog.cancel();
                    if (onDialogClickListener != null)
                        onDialogClickListener.onDialogClick(null, true);
                }
                return false;
            }
        });
        alertDialog.show();


    }

    /**
     * Despite its name, this overload stores an OnDialogCommonClickListener into
     * onDialogCommonClickListener; the other overload, further down, sets the permissions
     * listener.
     */
    public static void setOnDialogPermissionsClickListener(OnDialogCommonClickListener _onDialogCommonClickListener) {
        MyAlert.onDialogCommonClickListener = _onDialogCommonClickListener;
    }

    /**
     * One-button version of dialog_common, with the caller supplying the texts, message gravity
     * and listener. The button and the back key both report true, and a null listener is skipped.
     */
    public static void showCommonOneButtonDialog(final Activity context, String tittle, String message, String agreeButton,
                                         int xmlDialogTextAlignment, final OnDialogCommonClickListener onDialogCommonClickListener) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.FullNoBackgroundDialogStyle).create();
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
        TextView title_tv = v.findViewById(R.id.title_tv);
        title_tv.setText(tittle);
        TextView message_tv = v.findViewById(R.id.dialog_message);
        message_tv.setText(message);
        // The int goes straight to TextView.setGravity, so it takes android.view.Gravity flags
        // such as Gravity.CENTER or Gravity.START.
        message_tv.setGravity(xmlDialogTextAlignment);

        TextView cancel = v.findViewById(R.id.dialog_cancel);
        // INVISIBLE, rather than GONE, keeps the cancel view's space in the layout so the agree
        // button stays in place. No click handler is attached to it.
        cancel.setVisibility(View.INVISIBLE);

        TextView agree = v.findViewById(R.id.dialog_agree);
        agree.setText(agreeButton);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                if (onDialogCommonClickListener != null)
                    onDialogCommonClickListener.onDialogClick(v, true);
            }
        });

        alertDialog.setView(v);
        alertDialog.setCancelable(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back reports true here, the same as the only button.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alertDialog.cancel();
                    if (onDialogCommonClickListener != null)
                        onDialogCommonClickListener.onDialogClick(null, true);
                }
                return false;
            }
        });
        alertDialog.show();
    }

    /**
     * Two-button version of dialog_common. Agree reports true and cancel reports false; back
     * reports false, and enter or d-pad center report true.
     */
    public static void showCommonTwoButtonDialog(final Activity context, String tittle, String message, String agreeButton, String cancelButton,
                                                 int xmlDialogTextAlignment, final OnDialogCommonClickListener onDialogCommonClickListener) {
        // Not declared final, but it is effectively final, which is enough for the anonymous
        // listeners below to capture it.
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.FullNoBackgroundDialogStyle).create();
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
        TextView title_tv = v.findViewById(R.id.title_tv);
        title_tv.setText(tittle);
        TextView message_tv = v.findViewById(R.id.dialog_message);
        message_tv.setText(message);
        message_tv.setGravity(xmlDialogTextAlignment);

        TextView cancel = v.findViewById(R.id.dialog_cancel);
        cancel.setText(cancelButton);

        TextView agree = v.findViewById(R.id.dialog_agree);
        agree.setText(agreeButton);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                if (onDialogCommonClickListener != null)
                    onDialogCommonClickListener.onDialogClick(v, true);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                if (onDialogCommonClickListener != null)
                    onDialogCommonClickListener.onDialogClick(v, false);
            }
        });

        alertDialog.setView(v);
        alertDialog.setCancelable(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The key codes map to results: back means false, while enter and d-pad center act
                // like pressing agree and mean true.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alertDialog.cancel();
                    if (onDialogCommonClickListener != null)
                        onDialogCommonClickListener.onDialogClick(null, false);
                } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    alertDialog.cancel();
                    if (onDialogCommonClickListener != null)
                        onDialogCommonClickListener.onDialogClick(null, true);
                }
                return false;
            }
        });
        alertDialog.show();
    }

    /**
     * Orange variant of the one-button dialog, using dialog_orange_common. Unlike
     * showCommonOneButtonDialog, the back key reports false here, not true.
     */
    public static void showCommonOneButtonOrangeDialog(final Activity context, String tittle, String message, String agreeButton,
                                         int xmlDialogTextAlignment, final OnDialogCommonClickListener onDialogCommonClickListener) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.FullNoBackgroundDialogStyle).create();
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_orange_common, null);
        TextView title_tv = v.findViewById(R.id.title_tv);
        title_tv.setText(tittle);
        TextView message_tv = v.findViewById(R.id.dialog_message);
        // The message is parsed as HTML, so markup such as "<b>Done</b>" shows as bold "Done"
        // instead of literal tags.
        message_tv.setText(Html.fromHtml(message));
        message_tv.setGravity(xmlDialogTextAlignment);

        TextView cancel = v.findViewById(R.id.dialog_cancel);
        cancel.setVisibility(View.INVISIBLE);

        TextView agree = v.findViewById(R.id.dialog_agree);
        agree.setText(agreeButton);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                if (onDialogCommonClickListener != null)
                    onDialogCommonClickListener.onDialogClick(v, true);
            }
        });

        alertDialog.setView(v);
        alertDialog.setCancelable(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back reports false even though the only visible button reports true, so
                // listeners can tell the two exits apart.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alertDialog.cancel();
                    if (onDialogCommonClickListener != null)
                        onDialogCommonClickListener.onDialogClick(null, false);
                }
                return false;
            }
        });
        alertDialog.show();
    }

    /**
     * Orange variant of showCommonTwoButtonDialog, with the same results for the buttons and keys.
     */
    public static void showCommonTwoButtonOrangeDialog(final Activity context, String tittle, String message, String agreeButton, String cancelButton,
                                                 int xmlDialogTextAlignment, final OnDialogCommonClickListener onDialogCommonClickListener) {
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.FullNoBackgroundDialogStyle).create();
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_orange_common, null);
        TextView title_tv = v.findViewById(R.id.title_tv);
        title_tv.setText(tittle);
        TextView message_tv = v.findViewById(R.id.dialog_message);
        // Unlike the one-button orange dialog, the message here is set as plain text, so any HTML
        // tags appear literally.
        message_tv.setText(message);
        message_tv.setGravity(xmlDialogTextAlignment);

        TextView cancel = v.findViewById(R.id.dialog_cancel);
        cancel.setText(cancelButton);

        TextView agree = v.findViewById(R.id.dialog_agree);
        agree.setText(agreeButton);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                if (onDialogCommonClickListener != null)
                    onDialogCommonClickListener.onDialogClick(v, true);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                if (onDialogCommonClickListener != null)
                    onDialogCommonClickListener.onDialogClick(v, false);
            }
        });

        alertDialog.setView(v);
        alertDialog.setCancelable(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alertDialog.cancel();
                    if (onDialogCommonClickListener != null)
                        onDialogCommonClickListener.onDialogClick(null, false);
                } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    alertDialog.cancel();
                    if (onDialogCommonClickListener != null)
                        onDialogCommonClickListener.onDialogClick(null, true);
                }
                return false;
            }
        });
        alertDialog.show();
    }


    /**
     * Stores the listener that every button of showAskPermissions forwards to. Overload resolution
     * picks this setter or the one above by the argument's interface type.
     */
    public static void setOnDialogPermissionsClickListener(OnDialogPermissionsClickListener _onDialogPermissionsClickListener) {
        MyAlert.onDialogPermissionsClickListener = _onDialogPermissionsClickListener;
    }

    /**
     * Plain AlertDialog with three buttons (refuse, skip and go to authorization), each handing
     * the dialog and its button constant to the static permissions listener. The dialog holds no
     * logic of its own; the listener decides what each button does.
     */
    public static void showAskPermissions(Activity activity) {
        AlertDialog builder = new AlertDialog.Builder(activity).create();
        LayoutInflater.from(activity);
        builder.setTitle("需要存取權限");
        builder.setMessage("SODA需要存取權限，方便日後您可以下載個人資料與訓練資料的報表");
        // which arrives as AlertDialog.BUTTON_NEGATIVE here, BUTTON_NEUTRAL for the skip button
        // and BUTTON_POSITIVE for the authorize button.
        builder.setButton(AlertDialog.BUTTON_NEGATIVE, "拒絕", new DialogInterface.OnClickListener() {
            @Override
            // 拒絕
            public void onClick(DialogInterface dialogInterface, int which) {
                onDialogPermissionsClickListener.onDialogClick(dialogInterface, which);
            }
        });

        builder.setButton(AlertDialog.BUTTON_NEUTRAL, "略過", new DialogInterface.OnClickListener() {
            @Override
            // 忽略
            public void onClick(DialogInterface dialogInterface, int which) {
                onDialogPermissionsClickListener.onDialogClick(dialogInterface, which);
            }
        });

        builder.setButton(AlertDialog.BUTTON_POSITIVE, "前往授權", new DialogInterface.OnClickListener() {
            @Override
            // 前往授權
            public void onClick(DialogInterface dialogInterface, int which) {
                onDialogPermissionsClickListener.onDialogClick(dialogInterface, which);
            }
        });
        // With cancelable false and no key listener, the back key does not close this dialog, so
        // one of the three buttons must be pressed.
        builder.setCancelable(false);
        builder.show();

    }

    /**
     * Sets the shared callback read by the dialog_daily dialogs and the sync and switch-user
     * dialogs. A later call replaces the earlier listener for all of them.
     */
    public static void setOnDialogClickListener(OnDialogClickListener _onDialogClickListener) {
        MyAlert.onDialogClickListener = _onDialogClickListener;
    }

    /**
     * Same layout and results as showErrorMessage: the OK control and the back key both report
     * true through the shared static listener.
     */
    public static void showAccountSynchronizeFinish(Activity context, String title, String message) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_daily, null);
        TextView title_tv = v.findViewById(R.id.title_tv);
        title_tv.setText(title);
        TextView message_tv = v.findViewById(R.id.dialog_message);
        message_tv.setText(message);
        TextView goNext = v.findViewById(R.id.dialog_goNext);
        goNext.setText(R.string.Daily_Next_OK);
        goNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                if (onDialogClickListener != null)
                    onDialogClickListener.onDialogClick(v, true);
            }
        });

        alertDialog.setView(v);
        alertDialog.setCancelable(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alertDialog.cancel();
                    if (onDialogClickListener != null)
                        onDialogClickListener.onDialogClick(null, true);
                }
                return false;
            }
        });
        alertDialog.show();
    }

    /**
     * Yes/no prompt on dialog_common using the shared static listener. Agree reports true, while
     * cancel and back report false; enter keys are not handled here.
     */
    public static void showAccountNeedSynchronize(Activity context, String title, String message) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.FullNoBackgroundDialogStyle).create();
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
        TextView title_tv = v.findViewById(R.id.title_tv);
        title_tv.setText(title);
        TextView message_tv = v.findViewById(R.id.dialog_message);
        message_tv.setText(message);

        TextView cancel = v.findViewById(R.id.dialog_cancel);
        // Both button labels come from string resources, not from parameters as in the common
        // dialogs.
        cancel.setText(R.string.Daily_Next_No);
        TextView agree = v.findViewById(R.id.dialog_agree);
        agree.setText(R.string.Daily_Next_OK);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                if (onDialogClickListener != null)
                    onDialogClickListener.onDialogClick(v, true);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                if (onDialogClickListener != null)
                    onDialogClickListener.onDialogClick(v, false);
            }
        });


        alertDialog.setView(v);
        alertDialog.setCancelable(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alertDialog.cancel();
                    if (onDialogClickListener != null)
                        onDialogClickListener.onDialogClick(null, false);
                }
                return false;
            }
        });
        alertDialog.show();
    }

    /**
     * The title comes from a resource, and the title parameter is only placed into the message.
     * Agree, enter and d-pad center report true; cancel and back report false, through the shared
     * static listener.
     */
    public static void showWhetherToSwitchUser(Activity context, String title) {
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.FullNoBackgroundDialogStyle).create();

        View v = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
        TextView title_tv = v.findViewById(R.id.title_tv);
        title_tv.setText(context.getString(R.string.textSwitchUserTitle));
        TextView message_tv = v.findViewById(R.id.dialog_message);
        // The literal text "$%d" in the resource message is replaced with the given title. For
        // example, with a title of "Amy", "Switch to $%d?" becomes "Switch to Amy?". If the
        // placeholder is absent, the message is shown unchanged.
        message_tv.setText(context.getString(R.string.textSwitchUserMsg).replace("$%d", title));

        TextView cancel = v.findViewById(R.id.dialog_cancel);
        cancel.setText(R.string.Daily_Next_No);
        TextView agree = v.findViewById(R.id.dialog_agree);
        agree.setText(R.string.Daily_Next_OK);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                if (onDialogClickListener != null)
                    onDialogClickListener.onDialogClick(v, true);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                if (onDialogClickListener != null)
                    onDialogClickListener.onDialogClick(v, false);
            }
        });

        alertDialog.setView(v);
        alertDialog.setCancelable(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alertDialog.cancel();
                    if (onDialogClickListener != null)
                        onDialogClickListener.onDialogClick(null, false);
                } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    alertDialog.cancel();
                    if (onDialogClickListener != null)
                        onDialogClickListener.onDialogClick(null, true);
                }
                return false;
            }
        });
        alertDialog.show();
    }

    /**
     * Full-width dialog showing HTML-formatted text from R.string.nmns_grcode and one button. Both
     * the button and the back key report true through the passed-in listener.
     */
    public static void showNMNS_QRCode_dialog(Activity context, OnDialogClickListener onDialogClickListener) {
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.FullWidthDialogStyle).create();
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_nmns_qrcode, null);
        TextView
                nmns_msg = v.findViewById(R.id.nmns_msg),
                nmns_btn = v.findViewById(R.id.nmns_btn);

        nmns_msg.setText(Html.fromHtml(context.getString(R.string.nmns_grcode)));
        nmns_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled only inside this null check, so with a null listener the
                // button leaves the dialog open. The back key below behaves the same way.
                if (onDialogClickListener != null) {
                    alertDialog.cancel();
                    onDialogClickListener.onDialogClick(v, true);
                }
            }
        });

        alertDialog.setView(v);
        alertDialog.setCancelable(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (onDialogClickListener != null) {
                        alertDialog.cancel();
                        onDialogClickListener.onDialogClick(null, true);
                    }
                }
                return false;
            }
        });
        alertDialog.show();
    }

    /**
     * Two-button dialog with fixed Chinese texts and a passed-in listener. "使用預設" on the agree
     * view reports true, while "wifi設定" on the cancel view and the back key report false.
     */
    public static void showCanNotGet14Course(Activity context, final OnDialogClickListener _onDialogClickListener) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.FullNoBackgroundDialogStyle).create();
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
        TextView title_tv = v.findViewById(R.id.title_tv);
        title_tv.setText("取不到14天課程");
        TextView message_tv = v.findViewById(R.id.dialog_message);
        message_tv.setText("是否要起網路取得新的課程資訊?");

        TextView cancel = v.findViewById(R.id.dialog_cancel);
        // The cancel view is relabelled as the wifi settings choice, so a false result here means
        // that choice, not a plain dismissal.
        cancel.setText("wifi設定");
        TextView agree = v.findViewById(R.id.dialog_agree);
        agree.setText("使用預設");
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                if (_onDialogClickListener != null)
                    _onDialogClickListener.onDialogClick(v, true);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                if (_onDialogClickListener != null)
                    _onDialogClickListener.onDialogClick(v, false);
            }
        });

        alertDialog.setView(v);
        alertDialog.setCancelable(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alertDialog.cancel();
                    if (_onDialogClickListener != null)
                        _onDialogClickListener.onDialogClick(null, false);
                }
                return false;
            }
        });
        alertDialog.show();
    }

    /**
     * Shows the same title, message, button labels and results as showCanNotGet14Course, with a
     * listener passed in the same way.
     */
    public static void showOver14DayCourse(Activity context, final OnDialogClickListener _onDialogClickListener) {
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.FullNoBackgroundDialogStyle).create();
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
        TextView title_tv = v.findViewById(R.id.title_tv);
        title_tv.setText("取不到14天課程");
        TextView message_tv = v.findViewById(R.id.dialog_message);
        message_tv.setText("是否要起網路取得新的課程資訊?");

        TextView cancel = v.findViewById(R.id.dialog_cancel);
        cancel.setText("wifi設定");
        TextView agree = v.findViewById(R.id.dialog_agree);
        agree.setText("使用預設");
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                if (_onDialogClickListener != null)
                    _onDialogClickListener.onDialogClick(v, true);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                if (_onDialogClickListener != null)
                    _onDialogClickListener.onDialogClick(v, false);
            }
        });

        alertDialog.setView(v);
        alertDialog.setCancelable(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // As in the other yes/no dialogs, back reports false with a null view, and a null
                // listener is skipped.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alertDialog.cancel();
                    if (_onDialogClickListener != null)
                        _onDialogClickListener.onDialogClick(null, false);
                }
                return false;
            }
        });
        alertDialog.show();

    }

}
