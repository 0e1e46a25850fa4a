/*
 * Shows a two-button screen that launches one of two preset training games, or, after a password
 * prompt, the settings screen. onCreate binds the views, then InitParmeter reads the stored style
 * from Config into simplifyType, and InitIntenerface uses that type to pick the icons, labels and
 * the item, level and time preset for each button. A tap on either icon copies that button's
 * preset into the Training_* fields, and GoGame hands them to GameActivity. GoGame and GoSettings
 * both record the page change in Variable and finish this activity before the next screen shows.
 */
package com.dalrito.sodahome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalrito.library.Config;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Parameter;
import com.dalrito.library.Variable;

public class SimplifyActivity extends MRAActivity {

    /**
     * Chosen from stored style 1 or 2 in InitParmeter; Simplify2 switches both buttons to the PK
     * variants and tints their backgrounds blue.
     */
    public enum SimplifyType {
        Simplify1,//反應靈敏＆注意力
        Simplify2//反應靈敏＆注意力 PK
    }

    /**
     * Set only for stored style 1 or 2; InitIntenerface switches on it, so InitParmeter must run
     * before that call.
     */
    private SimplifyType simplifyType;

    @BindView(R.id.imageBg1)
    ImageView imageBg1;
    @BindView(R.id.imageIcon1)
    ImageView imageIcon1;
    @BindView(R.id.icon_name1)
    TextView icon_name1;
    @BindView(R.id.imageBg2)
    ImageView imageBg2;
    @BindView(R.id.imageIcon2)
    ImageView imageIcon2;
    @BindView(R.id.icon_name2)
    TextView icon_name2;
    @BindView(R.id.btnSetting)
    TextView btnSetting;

    /**
     * Per-button presets filled by InitIntenerface: item goes to Variable.nowItem, while level and
     * time go into the GameActivity bundle.
     */
    private int item1, item_level1, item_time1;
    private int item2, item_level2, item_time2;

    /**
     * Values of the last tapped button, read by GoGame; these defaults apply only if GoGame runs
     * before any icon tap.
     */
    private int Training_Time = 1;
    private int Training_Level = 1;
    private int Training_Item = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simplify);
        ButterKnife.bind(this);

        // Order matters: InitParmeter sets simplifyType, which InitIntenerface reads.
        InitParmeter();
        InitIntenerface();
    }

    @Override
    public void InitParmeter() {
        int simplifyStyle = Config.getInstance(this).getSimplifyStyle();

        // Style 1 maps to Simplify1 and 2 to Simplify2; any other value leaves simplifyType
        // unchanged.
        switch (simplifyStyle) {
            case 1:
                simplifyType = SimplifyType.Simplify1;
                break;
            case 2:
                simplifyType = SimplifyType.Simplify2;
                break;
            default:
                break;
        }
    }

    @Override
    public void InitTouch() {

    }

    @Override
    public void InitIntenerface() {
        // Example: with Simplify2, a tap on the first icon later sends item 5, level 1 and time 2.
        switch (simplifyType) {
            case Simplify1:
                imageBg1.setImageResource(R.drawable.all_btn_a_bg);
                imageIcon1.setImageResource(R.drawable.all_btn_a_icon1);
                icon_name1.setText(R.string.title_reaction);
                item1 = 0;
                item_level1 = 1;
                item_time1 = 1;
                imageBg2.setImageResource(R.drawable.all_btn_a_bg);
                imageIcon2.setImageResource(R.drawable.all_btn_a_icon2);
                icon_name2.setText(R.string.title_attention);
                item2 = 1;
                item_level2 = 1;
                item_time2 = 1;
                break;
            case Simplify2:
                imageBg1.setImageResource(R.drawable.all_btn_a_bg);
                // Tints the background blue; the Simplify1 branch sets no color filter.
                imageBg1.setColorFilter(getResources().getColor(R.color.color_blue));
                imageIcon1.setImageResource(R.drawable.all_btn_a_icon5);
                icon_name1.setText(R.string.title_reactionPK);
                item1 = 5;
                item_level1 = 1;
                item_time1 = 2;
                imageBg2.setImageResource(R.drawable.all_btn_a_bg);
                imageBg2.setColorFilter(getResources().getColor(R.color.color_blue));
                imageIcon2.setImageResource(R.drawable.all_btn_a_icon6);
                icon_name2.setText(R.string.title_attentionPK);
                item2 = 6;
                item_level2 = 1;
                item_time2 = 2;
                break;
        }
    }

    @OnClick({R.id.imageIcon1, R.id.imageIcon2, R.id.btnSetting})
    public void onClick(View view) {
        // The binding class wires only these three ids to this method.
        switch (view.getId()) {
            case R.id.imageIcon1:
                // Copy this button's preset into the shared fields, since GoGame takes no
                // arguments and reads them from there.
                Training_Time = item_time1;
                Training_Level = item_level1;
                Training_Item = item1;
                GoGame();
                break;
            case R.id.imageIcon2:
                Training_Time = item_time2;
                Training_Level = item_level2;
                Training_Item = item2;
                GoGame();
                break;
            case R.id.btnSetting:
                showGoSetting();
                break;
        }
    }

    public void GoGame() {
        // Clears the global detection flag before the game screen starts.
        Parameter.IsDetectionMode = false;
        // Record the page transition in the shared Variable state before leaving.
        Variable.LastPage = Variable.NowPage;
        Variable.NowPage = Variable.Page.GameActivity;
        Intent intent = new Intent(SimplifyActivity.this, GameActivity.class);
        Bundle bundle = new Bundle();
        // Type is always 0 from this screen; only Time and Level depend on the tapped button.
        bundle.putInt("Type", 0);
        bundle.putInt("Time", Training_Time);
        bundle.putInt("Level", Training_Level);

        // The item travels through the shared Variable.nowItem, not the bundle.
        Variable.nowItem = Training_Item;
        intent.putExtra("Bundle", bundle);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Finishing removes this screen from the back stack.
        finish();
    }


    public void GoSettings() {
        Variable.LastPage = Variable.NowPage;
        Variable.NowPage = Variable.Page.SettingActivity;
        startActivity(new Intent(SimplifyActivity.this, SettingsActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * Builds a dialog from the logout layout, reused here as a password prompt; the positive
     * button opens settings only when the typed text matches a fixed string.
     */
    private void showGoSetting() {
        final AlertDialog dialog = new AlertDialog.Builder(SimplifyActivity.this).create();
        final View view = LayoutInflater.from(SimplifyActivity.this).inflate(R.layout.dialog_logout, null, false);
        LinearLayout dialog_logoutMail = view.findViewById(R.id.logoutMail);
        dialog_logoutMail.setVisibility(View.VISIBLE);
        TextView txtMail = view.findViewById(R.id.txtMail);

        LinearLayout inputPwd = view.findViewById(R.id.inputPwd);
        final EditText et_password = view.findViewById(R.id.et_password);
        txtMail.setText(getString(R.string.msg_EnterPassword));
        Variable.closeLockEditCopy(et_password);
        et_password.setHint(getString(R.string.msg_PasswordRequired));

        final ImageView ivEye = view.findViewById(R.id.iv_eye);
        // A one-element array lets the anonymous listener change this flag, since captured locals
        // must be effectively final.
        final boolean[] isOpenEye = {false};
        ivEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isOpenEye[0]) {
                    ivEye.setSelected(true);
                    isOpenEye[0] = true;
                    // HideReturnsTransformationMethod shows the typed text plainly; the else
                    // branch masks it again.
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    ivEye.setSelected(false);
                    isOpenEye[0] = false;
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

            }
        });


        dialog.setTitle(getString(R.string.msg_SODA_setting_title));
        dialog.setView(view);
        // Not cancelable, so back presses and outside taps do not dismiss it; only the two buttons
        // close it.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.msg_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Exact, case-sensitive comparison; on a mismatch nothing else happens and the
                // dialog still closes.
                if (et_password.getText().toString().contentEquals("dalrito12345")) {
                    GoSettings();
                }
            }
        });
        // The empty handler is enough, because an AlertDialog button click dismisses the dialog by
        // default.
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        dialog.show();
    }

}
