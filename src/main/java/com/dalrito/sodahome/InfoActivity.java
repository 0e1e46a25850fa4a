/*
 * Shows a paged set of introduction texts, each with a title in two languages, and lets the user
 * step through them with previous and next tap areas. onCreate loads the strings and views, fills
 * the first page, then wires the clicks. Each click moves the shared index nowTextNum and calls
 * setText, which slides the new text in on one of two alternating TextViews while the other slides
 * out. The back view and the back key both return to the menu screen.
 */
package com.dalrito.sodahome;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;

public class InfoActivity extends MRAActivity {
    private String TAG = "InfoActivity";

    /**
     * The two views take turns: one holds the page on screen while the other receives the next
     * page, so both can animate at the same time.
     */
    private TextView IntroductionText, IntroductionText2;

    private TextView NameText,NameText_en;

    /**
     * Body texts, one per page; its length sets the page bounds used for all three arrays.
     */
    private String[] StrAry;

    /**
     * Tap areas for the previous and next page. At the first or last page the matching one is
     * faded to alpha 0 but still receives clicks, which the bounds checks in the listener then
     * ignore.
     */
    private FrameLayout lastFL, nextFL;
    //這是目前的text 如果點畫面左右 會增減
    private int nowTextNum = 0;

    /**
     * Which text view holds the visible page: 1 for IntroductionText, 2 for IntroductionText2.
     * setText flips it on every page change.
     */
    private int nowShowText = 1;

    /**
     * Titles and their English counterparts, read with the same index as StrAry.
     */
    private String[] titleAry;
    private String[] titleAry_en;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        // InitParmeter must run first, because the other two read the arrays and views it fills.
        InitParmeter();
        InitIntenerface();
        InitTouch();
    }

    @Override
    public void InitParmeter() {

        // Records this screen in the shared page tracking kept in Variable.
        Variable.NextPage = Variable.Page.InfoActivity;

        StrAry = new String[]{getString(R.string.Introduction_1), getString(R.string.Introduction_2),
                getString(R.string.Introduction_3), getString(R.string.Introduction_4), getString(R.string.Introduction_5),
                getString(R.string.Introduction_6), getString(R.string.Introduction_7), getString(R.string.Introduction_8),
                getString(R.string.Introduction_9), getString(R.string.Introduction_10)};

        titleAry = new String[]{getString(R.string.Introduction_title_1), getString(R.string.Introduction_title_2),
                getString(R.string.Introduction_title_3), getString(R.string.Introduction_title_4), getString(R.string.Introduction_title_5),
                getString(R.string.Introduction_title_6), getString(R.string.title_reaction), getString(R.string.title_attention),
                getString(R.string.title_coordination), getString(R.string.title_memory), getString(R.string.title_music)};

        titleAry_en = new String[]{getString(R.string.Introduction_title_1_en), getString(R.string.Introduction_title_2_en),
                getString(R.string.Introduction_title_3_en), getString(R.string.Introduction_title_4_en), getString(R.string.Introduction_title_5_en),
                getString(R.string.Introduction_title_6_en), getString(R.string.title_reaction_en), getString(R.string.title_attention_en),
                getString(R.string.title_coordination_en), getString(R.string.title_memory_en), getString(R.string.title_music_en)};

        IntroductionText = findViewById(R.id.IntroductionText);

        IntroductionText2 = findViewById(R.id.IntroductionText2);

        NameText = findViewById(R.id.NameText);

        NameText_en = findViewById(R.id.NameText_en);

        lastFL = findViewById(R.id.lastFL);
        nextFL = findViewById(R.id.nextFL);
    }

    @Override
    public void InitIntenerface() {

        // Fills page 0 directly, without animation, into IntroductionText, which matches
        // nowShowText starting at 1.
        IntroductionText.setText(StrAry[nowTextNum]);
        NameText.setText(titleAry[nowTextNum]);
        NameText_en.setText(titleAry_en[nowTextNum]);
    }

    @Override
    public void setBackKeyClick() {
        GoMenu();
    }

    @Override
    public void InitTouch() {
        findViewById(R.id.backView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GoMenu();
            }
        });

        // One listener serves both tap areas and tells them apart by view id.
        View.OnClickListener setLIsten = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.lastFL:
                        // Example: from page 1, a back tap moves to page 0, makes the next area
                        // visible again, hides the back area and slides the text in from the left.
                        if (nowTextNum > 0) {
                            nowTextNum--;
                            if (nextFL.getAlpha() == 0)
                                nextFL.setAlpha(1);
                            if (nowTextNum == 0) {
                                lastFL.setAlpha(0);
                            }

                            setText(1);
                        }
                        break;

                    case R.id.nextFL:
                        // The last index is StrAry.length - 1, which is 9 for the ten pages;
                        // reaching it hides the next area.
                        if (nowTextNum < (StrAry.length - 1)) {
                            nowTextNum++;
                            if (lastFL.getAlpha() == 0)
                                lastFL.setAlpha(1);
                            if (nowTextNum == (StrAry.length - 1)) {
                                nextFL.setAlpha(0);
                            }

                            setText(0);
                        }
                        break;
                }
            }
        };

        lastFL.setOnClickListener(setLIsten);

        nextFL.setOnClickListener(setLIsten);
    }

    // 0 = next / 1 = back
    public void setText(int type) {
        // Any type other than 0 is treated as back.
        TranslateAnimation show;
        TranslateAnimation hide;

        if (type == 0) {
            // Offsets are 800 units scaled by ScalingW, so with ScalingW 1.5 the text starts or
            // ends 1200 pixels off to the side. For next, the new text comes in from the right and
            // the old one leaves to the left; for back, the reverse.
            show = new TranslateAnimation(800 * ScalingW, 0, 0, 0);
            hide = new TranslateAnimation(0, -800 * ScalingW, 0, 0);
        } else {
            show = new TranslateAnimation(-800 * ScalingW, 0, 0, 0);
            hide = new TranslateAnimation(0, 800 * ScalingW, 0, 0);
        }

        show.setDuration(500);
        // Fill-after keeps each view at its end position, so the outgoing view stays off screen
        // until it is reused.
        show.setFillAfter(true);
        hide.setDuration(500);
        hide.setFillAfter(true);

        // The new page always goes into the view that is currently off screen, and then the two
        // views swap roles.
        if (nowShowText != 1) {
            IntroductionText.setText(StrAry[nowTextNum]);
            IntroductionText.startAnimation(show);
            IntroductionText2.startAnimation(hide);
            nowShowText = 1;
        } else {
            IntroductionText2.setText(StrAry[nowTextNum]);
            IntroductionText2.startAnimation(show);
            IntroductionText.startAnimation(hide);
            nowShowText = 2;
        }

        // Titles change at once, without animation.
        NameText.setText(titleAry[nowTextNum]);
        NameText_en.setText(titleAry_en[nowTextNum]);

    }

    /**
     * Marks the menu as the current page and remembers this one as the last. It then opens
     * MenuActivity with the back slide transition and finishes this screen so that it is not left
     * under the menu.
     */
    public void GoMenu() {
        Variable.LastPage = Variable.NowPage;
        Variable.NowPage = Variable.Page.MenuActivity;


        Intent myIntent = new Intent(InfoActivity.this, MenuActivity.class);
        InfoActivity.this.startActivity(myIntent);
        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);

        if (Variable.DEBUG_MODE)
            Log.d(TAG, "GoMenu = " + myIntent);

        InfoActivity.this.finish();
    }
}
