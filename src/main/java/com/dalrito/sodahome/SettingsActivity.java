/*
 * Runs a settings screen with four left/right arrow selectors: voice language, unit, auto-course
 * interval and voice style. InitParmeter reads Config to seed the indices Isort, Isort2, Isort3
 * and Isort4 and shows their labels. The touch listeners step those indices with wrap-around. The
 * voice style is saved on every tap. Language, unit and course are written to Config only when
 * backView is clicked. A burst of taps on btnNMNS opens a password dialog that leads to a
 * simplify-style selector, and GoMain uses that style to choose which activity comes next.
 */
package com.dalrito.sodahome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalrito.library.Config;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;

import java.util.Calendar;

public class SettingsActivity extends MRAActivity {
    /**
     * Shared Config instance; it is read during setup and written as selections are saved.
     */
    private Config config;

    /**
     * String resource ids for the selectable voice languages, one array per system language; Isort
     * indexes whichever array voiceLanguage holds.
     */
    private int[] langCh = {
            R.string.lang_tw, R.string.lang_Taiwanese, R.string.lang_Cantonese
    };
    private int[] langJa = {
            R.string.lang_jw
    };
    private int[] langEn = {
            R.string.lang_en
    };

    /**
     * Index 0 is Imperial and 1 is Metric; Isort2 indexes this array, and the same index is what
     * Config stores as the unit.
     */
    private int[] unit = {
            R.string.Imperial, R.string.Metric
    };

    /**
     * Array that langTouch cycles through, set in InitParmeter from getLanguageArray's result.
     */
    private int[] voiceLanguage;

    @BindView(R.id.langFL)
    FrameLayout langFL;
    @BindView(R.id.langTextFL)
    TextView langTextFL;
    @BindView(R.id.leftImgFL)
    ImageView langLeftImg;
    @BindView(R.id.rightImgFL)
    ImageView langRightImg;

    private FrameLayout unitFL;
    private TextView unitTextFL;
    @BindView(R.id.leftImgFL2)
    ImageView unitLeftImg;
    @BindView(R.id.rightImgFL2)
    ImageView unitRightImg;
    /**
     * Pending unit index; it reaches Config only through backView.
     */
    private int Isort2 = 0;

    private FrameLayout courseAutoFL;
    private TextView courseAutoTextFL;
    @BindView(R.id.leftImgFL3)
    ImageView courseLeftImg;
    @BindView(R.id.rightImgFL3)
    ImageView courseRightImg;
    /**
     * Pending index into courseAutoItem, where 0 means auto-course is off.
     */
    private int Isort3 = 0;
    /**
     * Step between auto-course choices: index i stands for i * 10 seconds.
     */
    private int CumulativeSeconds = 10;
    private String[] courseAutoItem;

    private FrameLayout simplifyFL;
    private TextView simplifyTextFL;
    @BindView(R.id.leftImgFL4)
    ImageView simplifyLeftImg;
    @BindView(R.id.rightImgFL4)
    ImageView simplifyRightImg;
    /**
     * Index into textVoiceStyle; it is saved to Config on every change, not deferred.
     */
    private int Isort4 = 0;
    private String[] textVoiceStyle;

    /**
     * Pending language index into voiceLanguage.
     */
    private int Isort = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Binding must come before InitParmeter, which dereferences the bound views such as
        // langTextFL.
        ButterKnife.bind(this);

        /*-已宣告-*/
        config = Config.getInstance(this);

        // Parameters first, so that InitTouch attaches listeners to views whose labels and indices
        // are already set.
        InitParmeter();
        InitIntenerface();
        InitTouch();
    }

    @Override
    public void InitParmeter() {
        // Paired with setStopCheckBluetoothState in onDestroy.
        setStartCheckBluetoothState();  /*/啟動藍芽檢查機制*/

        /*-自動選擇-*/
        courseAutoItem = new String[13];
        courseAutoItem[0] = getString(R.string.closeText);  /*/關閉*/
        for (int i = 1; i < 13; i++) {
            // For example, i = 3 gives "30 " followed by the seconds text.
            courseAutoItem[i] = CumulativeSeconds * i + " " + getString(R.string.seconds_text);
        }

        Variable.NextPage = Variable.Page.SettingActivity;

        int langColor = getResources().getColor( R.color.orange);
        langTextFL.setTextColor(langColor);
        langLeftImg.setImageResource(R.drawable.all_btn_a_left);
        langRightImg.setImageResource(R.drawable.all_btn_a_right);

        unitFL = findViewById(R.id.unitFL);
        unitTextFL = findViewById(R.id.unitTextFL);
        unitTextFL.setTextColor(langColor);
        unitLeftImg.setImageResource(R.drawable.all_btn_a_left);
        unitRightImg.setImageResource(R.drawable.all_btn_a_right);

        courseAutoFL = findViewById(R.id.courseAutoFL);
        courseAutoTextFL = findViewById(R.id.courseAutoTextFL);
        courseAutoTextFL.setTextColor(langColor);
        courseLeftImg.setImageResource(R.drawable.all_btn_a_left);
        courseRightImg.setImageResource(R.drawable.all_btn_a_right);

        simplifyFL = findViewById(R.id.simplifyFL);
        simplifyTextFL = findViewById(R.id.simplifyTextFL);
        simplifyTextFL.setTextColor(langColor);
        simplifyLeftImg.setImageResource(R.drawable.all_btn_a_left);
        simplifyRightImg.setImageResource(R.drawable.all_btn_a_right);


        // A stored unit other than the default 0 is adopted and shown. Otherwise 0 is written back
        // and the label keeps the layout's own text.
        if (config.getUnit() != Isort2) {
            Isort2 = config.getUnit();
            unitTextFL.setText(unit[Isort2]);
        } else {
            config.setUnit(Isort2);
        }

        if (config.getIsAutoCourse()) {
            // Seconds become an index by integer division. Stored 45 gives 4 ("40 seconds"), and
            // 200 gives 20, which is clamped to 12 (120 seconds).
            Isort3 = config.getAutoCourseSecond() / CumulativeSeconds;
            if (Isort3 > 12) {
                Isort3 = 12;
            }
            courseAutoTextFL.setText(courseAutoItem[Isort3]);
        } else {
            courseAutoTextFL.setText(courseAutoItem[0]);
        }

        // Assumes the stored style index lies within text_voice_style.
        Isort4 = config.getVoiceStyle();
        textVoiceStyle = getResources().getStringArray(R.array.text_voice_style);
        simplifyTextFL.setText(textVoiceStyle[Isort4]);

        String sysLanguage = Variable.getSysLanguage();
        voiceLanguage = getLanguageArray(sysLanguage);
        // If the saved language matches the system language, the saved item is restored, falling
        // back to 0 when it exceeds the current array. Otherwise the language is replaced and the
        // item is reset to 0, and the label is not set here.
        if (config.getLanguage().contentEquals(sysLanguage)) {
            config.setLanguage(sysLanguage);
            Isort = config.getLanguageItem();
            if(Isort >= voiceLanguage.length) {
                Isort = 0;
            }
            config.setLanguageItem(Isort);
            langTextFL.setText(voiceLanguage[Isort]);
        } else {
            config.setLanguage(sysLanguage);
            config.setLanguageItem(0);
        }
    }

    @Override
    public void InitIntenerface() {  /*/介面初始化*/
        // Hands the root layout to the inherited LayoutScanner.
        LayoutScanner(findViewById(R.id.SettingsFLayout));
    }

    @Override
    public void InitTouch() {
        langLeftImg.setOnTouchListener(langTouch);
        langRightImg.setOnTouchListener(langTouch);

        unitLeftImg.setOnTouchListener(langTouch2);
        unitRightImg.setOnTouchListener(langTouch2);

        courseLeftImg.setOnTouchListener(langTouch3);
        // View.findViewById returns the view itself when its own id matches, so this attaches to
        // courseRightImg.
        courseRightImg.findViewById(R.id.rightImgFL3).setOnTouchListener(langTouch3);

        simplifyLeftImg.setOnTouchListener(langTouch4);
        simplifyRightImg.setOnTouchListener(langTouch4);

        // On-screen back commits the pending language, unit and course choices before leaving; the
        // voice style was already saved on each tap.
        findViewById(R.id.backView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sounds are reloaded only when the language index actually changed.
                if (config.getLanguageItem() != Isort) {
                    config.setLanguageItem(Isort);
                    Variable.sound.UpdateSound();
                }
                config.setUnit(Isort2);
                setUpdateCourseAuto();
                GoMain();
            }
        });
    }

    @Override
    public void setBackKeyClick() {  /*/按實體按鍵上一頁*/
        GoMain();
    }

    /**
     * "en" selects langEn, "jp" selects langJa, and every other value selects the three-entry
     * langCh.
     */
    private int[] getLanguageArray(String sysLanguage) {
        if(sysLanguage.contentEquals("en")) {
            voiceLanguage = new int[1];
            return langEn;
        } else if(sysLanguage.contentEquals("jp")) {
            voiceLanguage = new int[1];
            return langJa;
        } else {
            voiceLanguage = new int[3];
            return langCh;
        }
    }
    
    /**
     * Isort3 = 3 stores 30 seconds and turns auto-course on. Isort3 = 0 only turns it off and
     * leaves the stored seconds as they were.
     */
    private void setUpdateCourseAuto() {
        if (Isort3 != 0) {
            int course = Isort3 * CumulativeSeconds;
            config.setAutoCourseSecond(course);
            config.setIsAutoCourse(true);
        } else {
            config.setIsAutoCourse(false);
        }
    }

    /**
     * Shared by both language arrows. ACTION_DOWN shows the pressed image, and ACTION_UP restores
     * it and steps the index by the view id.
     */
    private View.OnTouchListener langTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (view.getId() == R.id.leftImgFL) {
                        ((ImageView) view).setImageResource(R.drawable.all_btn_a_left_click);
                    } else {
                        ((ImageView) view).setImageResource(R.drawable.all_btn_a_right_click);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    int SortY = Isort;
                    if (view.getId() == R.id.leftImgFL) {
                        ((ImageView) view).setImageResource(R.drawable.all_btn_a_left);
                        SortY -= 1;
                    } else if (view.getId() == R.id.rightImgFL) {
                        ((ImageView) view).setImageResource(R.drawable.all_btn_a_right);
                        SortY += 1;
                    }
                    // Wrap-around: with three languages, left from 0 gives -1, which becomes 2;
                    // right from 2 gives 0.
                    if (SortY < 0) {
                        SortY = voiceLanguage.length - 1;
                    } else if (SortY >= voiceLanguage.length) {
                        SortY = 0;
                    }

                    Isort = SortY;
                    langTextFL.setText(voiceLanguage[SortY]);
                    break;
            }
            // Consuming ACTION_DOWN is what makes the view receive the matching ACTION_UP.
            return true;
        }
    };

    /**
     * Same scheme for the unit; with two entries, either arrow toggles between them.
     */
    private View.OnTouchListener langTouch2 = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (view.getId() == R.id.leftImgFL2) {
                        ((ImageView) view).setImageResource(R.drawable.all_btn_a_left_click);
                    } else {
                        ((ImageView) view).setImageResource(R.drawable.all_btn_a_right_click);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    int SortY = Isort2;
                    if (view.getId() == R.id.leftImgFL2) {
                        ((ImageView) view).setImageResource(R.drawable.all_btn_a_left);
                        SortY -= 1;
                    } else if (view.getId() == R.id.rightImgFL2) {
                        ((ImageView) view).setImageResource(R.drawable.all_btn_a_right);
                        SortY += 1;
                    }
                    if (SortY < 0) {
                        SortY = unit.length - 1;
                    } else if (SortY >= unit.length) {
                        SortY = 0;
                    }

                    Isort2 = SortY;
                    unitTextFL.setText(unit[SortY]);
                    break;
            }
            return true;
        }
    };

    /**
     * Same scheme over the 13 course entries; right from 12 wraps to 0 (off), and left from 0 goes
     * to 12.
     */
    private View.OnTouchListener langTouch3 = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (view.getId() == R.id.leftImgFL3) {
                        ((ImageView) view).setImageResource(R.drawable.all_btn_a_left_click);
                    } else {
                        ((ImageView) view).setImageResource(R.drawable.all_btn_a_right_click);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    int SortY = Isort3;
                    if (view.getId() == R.id.leftImgFL3) {
                        ((ImageView) view).setImageResource(R.drawable.all_btn_a_left);
                        SortY -= 1;
                    } else if (view.getId() == R.id.rightImgFL3) {
                        ((ImageView) view).setImageResource(R.drawable.all_btn_a_right);
                        SortY += 1;
                    }
                    if (SortY < 0) {
                        SortY = courseAutoItem.length - 1;
                    } else if (SortY >= courseAutoItem.length) {
                        SortY = 0;
                    }

                    Isort3 = SortY;
                    courseAutoTextFL.setText(courseAutoItem[SortY]);
                    break;
            }
            return true;
        }
    };

    /**
     * Same scheme for voice style, but the new index is written to Config at once.
     */
    private View.OnTouchListener langTouch4 = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (view.getId() == R.id.leftImgFL4) {
                        ((ImageView) view).setImageResource(R.drawable.all_btn_a_left_click);
                    } else {
                        ((ImageView) view).setImageResource(R.drawable.all_btn_a_right_click);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    int SortY = Isort4;
                    if (view.getId() == R.id.leftImgFL4) {
                        ((ImageView) view).setImageResource(R.drawable.all_btn_a_left);
                        SortY -= 1;
                    } else if (view.getId() == R.id.rightImgFL4) {
                        ((ImageView) view).setImageResource(R.drawable.all_btn_a_right);
                        SortY += 1;
                    }
                    if (SortY < 0) {
                        SortY = textVoiceStyle.length - 1;
                    } else if (SortY >= textVoiceStyle.length) {
                        SortY = 0;
                    }

                    Isort4 = SortY;
                    simplifyTextFL.setText(textVoiceStyle[SortY]);
                    config.setVoiceStyle(Isort4);
                    break;
            }
            return true;
        }
    };


    /**
     * Time of the first tap in the current burst; the 3000 ms window is measured from it, not from
     * the previous tap.
     */
    private long nmns_lastClick = 0;
    private int nmns_clickTime = 0;
    public static final int MIN_CLICK_DELAY_TIME = 3000;

    @OnClick(R.id.btnNMNS)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnNMNS:
                long currentTime = Calendar.getInstance().getTimeInMillis();
                // Trace: tap 1 opens the window with count 0, and taps 2 to 6 raise it to 5. The
                // sixth tap within 3 s of the first therefore opens the dialog.
                if (currentTime - nmns_lastClick > MIN_CLICK_DELAY_TIME) {
                    nmns_lastClick = currentTime;
                    nmns_clickTime = 0;
                } else {
                    nmns_clickTime++;
                    if (nmns_clickTime >= 5) {
                        nmns_clickTime = 0;
                        // Clearing the timestamp makes the next tap start a fresh window.
                        nmns_lastClick = 0;
                        showAdminSettingDialog();
                    }
                }
                break;
        }
    }

    private void showAdminSettingDialog() {
        // Not cancelable, so the dialog closes only through its two buttons.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.enter_admin_password));
        final EditText input = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // The password variation masks the typed characters.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setLayoutParams(lp);
        input.setText("");
        builder.setView(input);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.msg_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String pwd = input.getText().toString();
                // The typed text is compared with a fixed string; a match opens showNMNSSetting
                // and anything else shows a toast.
                if (pwd.equals("ADMIN_PASSWORD_PLACEHOLDER")) {
                    showNMNSSetting();
                } else {
                    Toast.makeText(getApplicationContext(), "Wrong Password!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    private void showNMNSSetting() {
        // SortNMNS is a one-element array so the anonymous listeners below can update the captured
        // index.
        final String[] textNMSNStyle = getResources().getStringArray(R.array.text_simplify_style);
        final int[] SortNMNS = {config.getSimplifyStyle()};
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.FullNoBackgroundDialogStyle).create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_nmns, null);

        ImageView leftNMNSImg = view.findViewById(R.id.leftNMNSImg);
        ImageView rightNMNSImg = view.findViewById(R.id.rightNMNSImg);
        final TextView simplifyNMNSText = view.findViewById(R.id.simplifyNMNSText);
        // Assumes the stored simplify index lies within text_simplify_style.
        simplifyNMNSText.setText(textNMSNStyle[SortNMNS[0]]);

        leftNMNSImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((ImageView) v).setImageResource(R.drawable.all_btn_a_left_click);
                        break;

                    case MotionEvent.ACTION_UP:
                        int SortY = SortNMNS[0];
                        ((ImageView) v).setImageResource(R.drawable.all_btn_a_left);
                        SortY -= 1;

                        // Left from 0 wraps to the last entry.
                        if (SortY < 0) {
                            SortY = textNMSNStyle.length - 1;
                        } else if (SortY >= textNMSNStyle.length) {
                            SortY = 0;
                        }
                        SortNMNS[0] = SortY;
                        simplifyNMNSText.setText(textNMSNStyle[SortY]);
                        // Saved immediately, as each change is made.
                        config.setSimplifyStyle(SortNMNS[0]);
                        break;
                }
                return true;
            }
        });
        rightNMNSImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((ImageView) v).setImageResource(R.drawable.all_btn_a_right_click);
                        break;

                    case MotionEvent.ACTION_UP:
                        int SortY = SortNMNS[0];
                        ((ImageView) v).setImageResource(R.drawable.all_btn_a_right);
                        SortY += 1;

                        // Right from the last entry wraps to 0.
                        if (SortY < 0) {
                            SortY = textNMSNStyle.length - 1;
                        } else if (SortY >= textNMSNStyle.length) {
                            SortY = 0;
                        }
                        SortNMNS[0] = SortY;
                        simplifyNMNSText.setText(textNMSNStyle[SortY]);
                        config.setSimplifyStyle(SortNMNS[0]);
                        break;
                }
                return true;
            }
        });

        dialog.setView(view);
        dialog.show();
    }

    public void GoMain() {
        // Pushes the saved voice style into Global before leaving.
        Global.setSoundPlayType(config.getVoiceStyle());
        // A nonzero simplify style routes to SimplifyActivity and 0 routes to MainActivity. Both
        // branches record LastPage and finish this activity.
        if (config.getSimplifyStyle() != 0) {
            Variable.LastPage = Variable.NowPage;
            Variable.NowPage = Variable.Page.SimplifyActivity;
            Intent intent = new Intent();
            intent.setClass(SettingsActivity.this, SimplifyActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
            SettingsActivity.this.finish();
        } else {
            Variable.LastPage = Variable.NowPage;
            Variable.NowPage = Variable.Page.MainActivity;
            Intent intent = new Intent();
            intent.setClass(SettingsActivity.this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
            SettingsActivity.this.finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the check started in InitParmeter.
        setStopCheckBluetoothState();  /*/結束藍芽檢查機制*/
    }
}
