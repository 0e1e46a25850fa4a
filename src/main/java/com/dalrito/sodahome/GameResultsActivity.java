/*
 * Shows the result screen after a training game: a pie of four average category scores, a star row
 * for the level, a chart of answer times, and the correct/total counts. onCreate runs
 * InitParmeter, InitIntenerface and InitTouch in that order, because the later steps read the
 * intent bundle, config and scores that the first one loads, and the views that the second one
 * finds. In daily-course (web) mode the screen marks the item done and uploads it or stores it
 * offline. It then runs a ten-second countdown on a Timer whose task posts to a main-thread
 * Handler, and that Handler opens the next game, another app, or a finish dialog. The four
 * category scores are also sorted to save per-category practice times and priorities, and in
 * detection mode the screen hands off to the next detection item.
 */
package com.dalrito.sodahome;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrito.api.ApiConnection;
import com.dalrito.base.DetectionDialog;
import com.dalrito.base.GameFinishDialog;
import com.dalrito.base.GameNextDialog;
import com.dalrito.base.GetSystemTable;
import com.dalrito.base.MyAlert;
import com.dalrito.data.AIExerciseObject;
import com.dalrito.data.CourseProjectObject;
import com.dalrito.data.DailyData;
import com.dalrito.im.IM_Service;
import com.dalrito.library.Config;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Parameter;
import com.dalrito.library.StringAnalysis;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class GameResultsActivity extends MRAActivity {
    TextView backText;
    FrameLayout courseFL;
    TextView txtPrompt;
    TextView textMemoryResult;
    /**
     * Average score per category: index 0 reaction, 1 attention, 2 coordination, 3 memory,
     * matching the pie quarters and the text views filled in setPic.
     */
    private int[] score = {0, 0, 0, 0};
    /**
     * The same four scores paired with their category index, so InitEnhance can sort them without
     * losing which category each score came from.
     */
    private ItemScore[] itemScore = new ItemScore[4];
    /**
     * Number of levels the star row currently shows; it starts at 0 so the first setLevel call
     * builds the whole row, and later calls only add or remove the difference.
     */
    private int nowLevel;
    private Bundle bundle;
    private String TAG = "GameResultsActivity";
    private GetSystemTable getSystemTable;
    private com.dalrito.library.Config config;
    private String textDailyNext = "";
    private String textDailyDialog = "";
    /**
     * Countdown timer started by startTimer; it is null when none runs, and removeTimer cancels
     * and clears it so that restarting or leaving the page never leaves two tasks ticking.
     */
    private Timer tenSecTimer;
    /**
     * Set in InitTouch when no daily item is left; the timer task reads it at zero to choose
     * opening another app over starting the next game.
     */
    private boolean SODA_FinishAll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any non-zero simplify style picks the reduced layout; InitTouch and GoMain branch on the
        // same value.
        int style = getConfig().getSimplifyStyle();
        if (style != 0)
            setContentView(R.layout.activity_game_nmsn_results);
        else
            setContentView(R.layout.activity_game_results);
        if (Variable.DEBUG_MODE) Log.d(TAG, "onCreate");
        InitParmeter();
        InitIntenerface();
        InitTouch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Orientation was locked in InitParmeter; resetting it to sensor here releases that lock
        // when the page goes away.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public void InitParmeter() {
        Variable.NextPage = Variable.Page.GameResultsActivity;
        // All game results arrive in the "Bundle" extra, and every later read of Training_Number,
        // Correct_Time and the other keys goes through this field.
        bundle = this.getIntent().getBundleExtra("Bundle");
        config = Config.getInstance(this);

        // getScore must run before InitEnhance, which sorts the itemScore entries that getScore
        // creates.
        getScore();
        InitEnhance();

        // Locks the screen to whatever orientation the page opened in, so turning the device does
        // not rotate the page while it is shown.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    @Override
    public void InitIntenerface() {
        setPic();
        setDayCurve();

        TextView numberView = findViewById(R.id.numberText);
        TextView correctView = findViewById(R.id.correctText);
        txtPrompt = findViewById(R.id.txtPrompt);
        courseFL = findViewById(R.id.courseFL);

        backText = findViewById(R.id.backText);
        textMemoryResult = findViewById(R.id.textMemoryResult);

        // Shown as the correct count followed by "/total", with each number formatted to two
        // places by Variable.SetIntegerPlace.
        numberView.setText("/" + Variable.SetIntegerPlace(bundle.getInt("Training_Number"), 2));
        correctView.setText(Variable.SetIntegerPlace(bundle.getInt("Correct_Number"), 2));

        // Both arrays are indexed by Variable.nowItem, so they must keep the same length and
        // order. Indexes 9 and 10 share one English title, and 14 has no English variant.
        int[] title = {R.string.title_reaction, R.string.title_attention, R.string.title_coordination, R.string.title_memory, R.string.title_music, R.string.title_reactionPK, R.string.title_attentionPK, R.string.title_DualCo_op, R.string.title_ghost_card,
                R.string.title_detection, R.string.title_detection_new,
                R.string.title_detection_dalrito, R.string.title_FastMemoryMode,
                R.string.title_detect_left_right, R.string.title_dig_bomb};
        int[] title_en = {R.string.title_reaction_en, R.string.title_attention_en, R.string.title_coordination_en, R.string.title_memory_en, R.string.title_music_en, R.string.title_reactionPK_en, R.string.title_attentionPK_en, R.string.title_DualCo_en, R.string.title_ghost_en,
                R.string.title_detection_en, R.string.title_detection_en,
                R.string.title_detection_dalrito_en, R.string.title_FastMemoryMode_en,
                R.string.title_detect_left_right_en, R.string.title_dig_bomb};
        // The memory game (item 3) outside CYUT detection also shows total time and last level
        // reached; the totalSec and MemoryGameLastLevel placeholders in the string resource are
        // swapped for the bundle values.
        if (Variable.nowItem == 3 && Global.nowDetectPageType != Global.DetectPageType.CYUTDetect) {
            textMemoryResult.setText(getString(R.string.memoryCostTimeMessage).replace("totalSec", Variable.getTimerString(bundle.getInt("totalSec"))).replace("MemoryGameLastLevel", String.valueOf(bundle.getInt("MemoryGameLastLevel"))));
        }
        ((TextView) findViewById(R.id.NameText)).setText(getString(title[Variable.nowItem]));
        ((TextView) findViewById(R.id.NameText_en)).setText(getString(title_en[Variable.nowItem]));

        // The star row starts empty because nowLevel is 0, so this single call adds every star for
        // the played level.
        setLevel(bundle.getInt("Training_Level"));

        // Marks the detection item done before asking for detection data. With data, a countdown
        // is shown, and new mode also receives the 1-based item number. With none, the page type
        // falls back to NotDetect.
        if (Parameter.IsDetectionMode) {
            Parameter.setDetectionFinish();
            DailyData data = Parameter.getNowDetectionData();
            if (data != null) {
                if (Parameter.IsNewDetectionMode) {
                    showNewDetectionCountDown(data, Variable.nowItem + 1);
                } else {
                    showDetectionCountDown(data);
                }
            } else {
                Global.nowDetectPageType = Global.DetectPageType.NotDetect;
            }
        } else if (Variable.webPageType != Variable.WebPageType.NotWeb) {//不是普通首頁中訓練資料上傳
            // Only daily-course pages upload a finished training; plain home-page runs skip this.
            sendTraining();
        }
    }

    @Override
    public void InitTouch() {
        // Back always leaves the page: into the daily-course flow in web mode, otherwise straight
        // home.
        findViewById(R.id.backView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Variable.webPageType != Variable.WebPageType.NotWeb) {//不是普通首頁中
                    GoBackDaily();
                } else {//課程或其他體驗頁
                    GoMain();
                }
            }
        });
        View reportView = findViewById(R.id.reportView);
        // The report button is live only with wifi, the full layout, an item other than 5 or 6, no
        // detection, and a subject present. With no subject it is hidden; in every other case it
        // only gets the all_title background and no listener.
        if (Variable.getWifiState(getApplicationContext()) && config.getSimplifyStyle() == 0) {
            boolean IsVisibile = Variable.nowItem != 5 && Variable.nowItem != 6 && !Parameter.IsDetectionMode;
            if (IsVisibile) {
                if (!Global.HaveSubject) {
                    reportView.setVisibility(View.GONE);
                } else {
                    reportView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent healthIntent = new Intent(GameResultsActivity.this, HealthActivity.class);
                            healthIntent.putExtra("IsHealthPassport", false);
                            startActivity(healthIntent);
                        }
                    });
                }

            } else {
                reportView.setBackgroundResource(R.drawable.all_title);
            }
        } else {
            reportView.setBackgroundResource(R.drawable.all_title);
        }
        if (Variable.webPageType != Variable.WebPageType.NotWeb) {//不是普通首頁中
            // A non-null getNowItem after the finish mark means course items remain, and the
            // countdown then leads to the next game.
            Parameter.setNowItemFinish();
            backText.setText(R.string.daily_text);
            if (Parameter.getNowItem() != null) {//還沒做完
                startTimer();
            } else {//做完
                // With nothing left, the countdown still runs unless both SPOZ and Brainrich are
                // done. Because this flag is set first, that countdown ends in the other-app
                // branch of tenSecTimerTask instead of the next game.
                SODA_FinishAll = true;
                if (Global.IsSpozFinish && Global.IsBrainrichFinish) {
                    courseFL.setVisibility(View.GONE);
                    showFinishSODADialog();
                } else {
                    startTimer();
                }
            }
        } else {//普通首頁
            backText.setText(R.string.home_text);
        }
        if (config.getSimplifyStyle() != 0) {
            // QR code dialog for the simplified style; its click handler does nothing, so
            // dismissing it has no side effect here.
            MyAlert.showNMNS_QRCode_dialog(this, new MyAlert.OnDialogClickListener() {
                @Override
                public void onDialogClick(View btn, boolean IsYes) {

                }
            });
        }
        Variable.protocol_App.Send_3A_Close();
    }

    @Override
    public void setBackKeyClick() {
        // The hardware back key follows the same route as the back view.
        if (Variable.webPageType != Variable.WebPageType.NotWeb) {//不是普通首頁中
            GoBackDaily();
        } else {
            GoMain();
        }
    }

    /**
     * Copies Variable.getAverScore for categories 0 to 3 into both score and itemScore; setPic and
     * InitEnhance read only these copies.
     */
    public void getScore() {
        String id = Variable.UserDB.User_ID;

        for (int i = 0; i < 4; i++) {
            score[i] = Variable.getAverScore(i);
            itemScore[i] = new ItemScore(i, score[i]);
        }
    }

    /**
     * Bubble sort ascending by score, with a strict comparison so equal scores keep category
     * order; the weakest category then gets the longest time and priority 0. Example: scores {80,
     * 50, 70, 90} sort to items 1, 2, 0, 3, which are saved with times 6, 5, 4, 3 and priorities 0
     * to 3.
     */
    public void InitEnhance() {
        for (int i = 1; i < itemScore.length; i++) {
            for (int j = 0; j < itemScore.length - i; j++) {
                if (itemScore[j].score > itemScore[j + 1].score) {
                    ItemScore tmp = itemScore[j];
                    itemScore[j] = itemScore[j + 1];
                    itemScore[j + 1] = tmp;
                }
            }
        }
        int[] Time = {6, 5, 4, 3};
        for (int i = 0; i < itemScore.length; ++i) {
            // The shared enhanceDB record is overwritten and saved once per category, so each Save
            // must come before the fields are reassigned for the next one.
            Variable.enhanceDB.Training_Item = itemScore[i].item;
            Variable.enhanceDB.Training_Time = Time[i];
            Variable.enhanceDB.Training_Level = 1;
            Variable.enhanceDB.Training_Priority = i;
            Variable.enhanceDB.Save();
        }
    }

    /**
     * The four wedge bitmaps from getPicBmp are layered onto one 400x400 bitmap; each is
     * transparent outside its own quarter, so drawing them all at 0,0 leaves no overlap.
     */
    public void setPic() {
        TextView[] text = new TextView[4];
        text[0] = findViewById(R.id.reactionText);
        text[1] = findViewById(R.id.attentionText);
        text[2] = findViewById(R.id.coordinationText);
        text[3] = findViewById(R.id.memoryext);

        TextView sumText = findViewById(R.id.sumText);
        ImageView pieImg = findViewById(R.id.pieImgView);

        Bitmap mBitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mBitmap);
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);

        for (int i = 0; i < 4; i++) {
            text[i].setText(String.valueOf(score[i]) + getString(R.string.topic_score));
            mCanvas.drawBitmap(getPicBmp(i, score[i]), 0, 0, mPaint);
        }
        // Items 5 and 6 show a rank instead of a score; Game_Winner is zero-based, so a winner
        // index of 0 displays 1.
        if (Variable.nowItem == 5 || Variable.nowItem == 6) {//音樂節奏 排名
            sumText.setText(String.valueOf(bundle.getInt("Game_Winner") + 1));
        } else {//分數
            sumText.setText(String.valueOf(bundle.getInt("Game_Score")));
        }
        pieImg.setImageDrawable(new BitmapDrawable(mBitmap));
    }

    /**
     * Each category owns one quarter of the circle. i*90-90 gives start angles -90, 0, 90 and 180,
     * running clockwise from 12 o'clock because Android measures angles from 3 o'clock. The sweep
     * is 90% of the score in degrees, so 100 fills the quarter and 50 gives 45 degrees. A score of
     * 0 or less draws the whole quarter in the light colour.
     */
    private Bitmap getPicBmp(int i, int score) {
        int scores = (int) (score * 0.9F);
        if (score <= 0) {
            scores = 90;
        }
        int[][] picColor = {
                {R.color.pie_reaction, R.color.pie_reaction_light},
                {R.color.pie_attention, R.color.pie_attention_light},
                {R.color.pie_coordination, R.color.pie_coordination_light},
                {R.color.pie_memory, R.color.pie_memory_light}
        };

        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        if (score > 0)
            mPaint.setColor(Color.parseColor(getString(picColor[i][0])));
        else
            mPaint.setColor(Color.parseColor(getString(picColor[i][1])));

        int start = (i * 90) - 90;
        Bitmap mBitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mBitmap);

        RectF rect = new RectF(0, 0, 400, 400);
        // useCenter true closes the arc through the centre, giving a pie wedge rather than a
        // curved stroke.
        mCanvas.drawArc(rect, start, scores, true, mPaint);
        mCanvas.save();
        return mBitmap;
    }

    /**
     * Draws one star per two levels plus a half star for an odd level, after clamping to 1 to 10.
     * It changes the existing row by the difference from nowLevel instead of rebuilding it. From 0
     * to level 7: n = 7 and add = 3 + 1 = 4, and the fourth star is a half star, giving 3.5 stars.
     */
    public void setLevel(int level) {
        if (level < 1) {
            level = 1;
        } else if (level > 10) {
            level = 10;
        }
        LinearLayout l = findViewById(R.id.levelLL);
        int n = nowLevel - level;
        if (n < 0) {
            n = Math.abs(n);
            int add = n / 2;
            if (Math.abs(n) % 2 == 1) {
                add = add + 1;
            }
            // If the row ends in a half star, that star becomes full; for an odd difference it
            // already covers one level, so one fewer star is added. Example from 3 to 6: n = 3 and
            // add = 2 - 1; the half star turned full makes 2, plus one full star gives 3.
            if (nowLevel % 2 == 1) {
                if (n % 2 == 1) {
                    add--;
                }
                l.getChildAt(l.getChildCount() - 1).setBackgroundResource(R.drawable.all_a_star1);
            }
            for (int i = 0; i < add; i++) {
                View star = new View(this);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        (int) (50 * ScalingW),
                        (int) (41 * ScalingH));
                star.setLayoutParams(params);
                if (i == add - 1 && level % 2 == 1) {
                    star.setBackgroundResource(R.drawable.all_a_star1_half);
                } else {
                    star.setBackgroundResource(R.drawable.all_a_star1);
                }
                l.addView(star);
            }
        } else if (n > 0) {
            // Removal example from 7 to 4: n = 3 and del = 1, plus one because the old half star
            // is an extra child, which leaves 2 full stars. An odd new level then turns the last
            // remaining star into a half star.
            int del = n / 2;
            if (nowLevel % 2 == 1 && n % 2 == 1) {
                del++;
            }
            for (int i = 0; i < del; i++) {
                l.removeViewAt(l.getChildCount() - 1);
            }
            if (level % 2 == 1) {
                l.getChildAt(l.getChildCount() - 1).setBackgroundResource(R.drawable.all_a_star1_half);
            }
        }
        nowLevel = level;
    }

    /**
     * Plots average answer time per group of questions. 0 answers give no points, 1 answer gives 2
     * points (a flat line), 2 to 12 answers give one point each, and 13 or more are always folded
     * into 13 groups.
     */
    public void setDayCurve() {      //曲線設定
        int trainingCount = bundle.getInt("Correct_Number");                                                        //實際輸入題
        int curveNumber = trainingCount < 13 ? (trainingCount < 1 ? 0 : (trainingCount < 2 ? 2 : trainingCount)) : 13;    //取畫圖用題目組距
        int height = 300, width = 800;

        float[][] curve = new float[curveNumber][2]; //經過X Y座標
        // Correct_Time is split even when curveNumber is 0, so the bundle must always carry it.
        String[] arr = bundle.getString("Correct_Time").split(",");    //經過時間點
        float[] tmpTime = Variable.StringAryToFloatAry(arr);             //暫存經過時間點(還沒處理前)
        float[] time = null;

        float maxTime = 0, minTime = 0;             //最大答題時間與最小答題時間
        // With curveNumber 0, time stays null and maxTime stays 0; both point loops then run zero
        // times, so time is never read.
        if (curveNumber != 0) {
            Bundle timeBundle = getCurveData(trainingCount, curveNumber, tmpTime);  //取得時間陣列、最大與最小答題時間
            maxTime = timeBundle.getFloat("maxTime");
            minTime = timeBundle.getFloat("minTime");
            time = timeBundle.getFloatArray("timeAry");
        }
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);

        mPaint.setColor(getResources().getColor(R.color.gray_dark));
        mPaint.setTextSize(25);
        Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mBitmap);

        String startMsg = "1 (" + getString(R.string.topic_text) + ")";
        mCanvas.drawText(startMsg, 45, height - 23, mPaint);                      //左下

        if (trainingCount > 1) {
            mCanvas.drawText(String.valueOf(trainingCount), width - 65, height - 23, mPaint);   //右下
            if (trainingCount > 2) {
                mCanvas.drawText(String.valueOf(Math.round(trainingCount / 2F)), width / 2 - 10, height - 23, mPaint);  //正中
            }
        }
        // Times are in milliseconds. The top label is maxTime in seconds plus 0.1 and the middle
        // label is half of maxTime; for example, maxTime 2400 gives "2.5" and "1.2".
        mCanvas.drawText(String.format("%.1f (%s)", (maxTime * 0.001 + 0.1F), getString(R.string.seconds_text)), 35, 25, mPaint);    //左上(第一列)
        mCanvas.drawText(String.format("%.1f", (maxTime * 0.001 / 2)), 35, 135, mPaint);        //左中(第三列)
        mCanvas.drawText("0", 35, height - 50, mPaint);                                //左下(第五列)

        mCanvas.drawLine(60, height - 55, width - 55, height - 55, mPaint);            //X軸
        mPaint.setStrokeWidth(5);
        mPaint.setColor(getResources().getColor(R.color.orange_line));
        mPaint.setStyle(Paint.Style.STROKE);
        Paint circlePaint = new Paint();
        circlePaint.setColor(Color.WHITE);
        // Points span x 85 to 750, with 665 pixels divided into curveNumber - 1 gaps; for example,
        // 5 points are 166.25 apart.
        float spaceX = (float) (width - 135) / (float) (curveNumber - 1);                        //X軸單位

        for (int i = 0; i < curve.length; i++) {
            // y = 45 + 185 * (1 - t / maxTime), so the slowest group sits at 45 near the top and a
            // time near zero lands at 230, just above the x-axis at 245.
            float rate = 1 - (time[i] / maxTime);                            //望上畫的比例

            curve[i][0] = 85 + (spaceX * i);                        //X座標
            curve[i][1] = 45 + ((height - 115) * rate);           //Y座標

            if (i > 0) {
                mCanvas.drawLine(curve[i][0], curve[i][1], curve[i - 1][0], curve[i - 1][1], mPaint);
            }
        }
        // Dots are drawn in a second pass so each white fill covers the ends of both lines meeting
        // at it, and the orange stroke then outlines the dot.
        for (int i = 0; i < curve.length; i++) {
            mCanvas.drawCircle(curve[i][0], curve[i][1], 5.5F, circlePaint);
            mCanvas.drawCircle(curve[i][0], curve[i][1], 5.5F, mPaint);
        }
        mCanvas.save();
        findViewById(R.id.DayCurveView).setBackgroundDrawable(new BitmapDrawable(mBitmap));
    }


    /**
     * Splits the answer times into curveNumber consecutive groups and returns each group's mean,
     * plus the largest and smallest mean, under "timeAry", "maxTime" and "minTime". Each group
     * takes length / curveNumber times, and the last group also takes whatever remains.
     */
    public Bundle getCurveData(int inputNumber, int curveNumber, float[] tmpTime) {
        ArrayList<Float>[] arr = new ArrayList[curveNumber];
        for (int i = 0; i < curveNumber; i++)
            arr[i] = new ArrayList<>();
        int averCount = tmpTime.length / curveNumber;    //每陣列要填入多少
        int resCount = tmpTime.length % curveNumber;
        if (Variable.DEBUG_MODE) {
            Log.w("LuLu0627", "AvgCount:" + averCount + "\nresCount:" + resCount + "\ntmpTime:" + tmpTime.length + "\n" + curveNumber);
        }
        //-- 將答題時間陣列填進arr陣列 arr儲存曲線X座標 ----------
        if (resCount != 0 && tmpTime.length - (curveNumber - 1) * averCount > curveNumber) {    //陣列數夠多且餘數不為0
            averCount += 1;
        }
        // tennaite is a 1-based position in tmpTime, which is why the loop reads tmpTime[j - 1].
        int tennaite = 1;
        int arry = 0;
        for (int i = arry; i < curveNumber; i++) {
            int arryIndex = 0;
            for (int j = tennaite; j < tennaite + averCount && j <= tmpTime.length; j++) {
                arr[i].add(tmpTime[j - 1]);
                arryIndex++;
            }
            tennaite += arryIndex;
            //---- 剩餘陣列數不夠多(為最後一個陣列) ------------

            if (i == curveNumber - 1) {
                tennaite -= 1;
                if (tennaite < tmpTime.length) {
                    for (int j = tennaite; j < tmpTime.length; j++) {
                        arr[i].add(tmpTime[j]);
                    }
                }
            }
        }
        // With one answer and two points, the loop leaves group 0 empty and puts the single time
        // in group 1. Sharing that list gives both points the same mean, drawing a flat line
        // instead of averaging an empty group.
        if (inputNumber < 2 && curveNumber == 2) {
            arr[0] = arr[1];
        }
        //---- 找出陣列內總和後平均 --------------------------------------
        float maxTime = 0, minTime = Float.MAX_VALUE;
        float[] time = new float[curveNumber];

        for (int i = 0; i < curveNumber; i++) {
            for (int j = 0; j < arr[i].size(); j++) {
                time[i] += arr[i].get(j);
            }
            // The mean divides by the group size, so every group needs at least one time.
            time[i] /= arr[i].size();
            if (Variable.DEBUG_MODE) {
                Log.i("LuLu0627", "timeAry[" + i + "]" + time[i]);
            }
            if (maxTime < time[i]) {        //最大時間
                maxTime = time[i];
            }
            if (minTime > time[i])          //最小時間
                minTime = time[i];
        }
        if (Variable.DEBUG_MODE) {
            Log.w("LuLu0627", "maxTime:" + maxTime + "\nminTime:" + minTime);
        }
        Bundle bundle = new Bundle();
        bundle.putFloat("maxTime", maxTime);
        bundle.putFloat("minTime", minTime);
        bundle.putFloatArray("timeAry", time);

        return bundle;
    }

    /**
     * 上傳完成訓練
     */
    private void sendTraining() {
        // Items 0 to 4 map to upload names; any other item keeps the "reaction" default.
        int type = Variable.nowItem;
        String trainingType = "reaction";
        switch (type) {
            case 0:
                trainingType = "reaction";
                break;
            case 1:
                trainingType = "attention";
                break;
            case 2:
                trainingType = "coordination";
                break;
            case 3:
                trainingType = "memory";
                break;
            case 4:
                trainingType = "rhythm";
                break;

        }

        if (Variable.DEBUG_MODE) Log.e("LuLu", "training_type:" + trainingType);
        String type_ = "soda";
        // ProtectMode 1 reports under "me-soda"; every other mode reports under "soda".
        if (Variable.ProtectMode == 1) {
            type_ = "me-soda";
        }
        // Online, success marks the course item finished, and both failure callbacks first store
        // an offline record and still mark it finished. Offline, only the record is stored and
        // setCourseFinishDaily is not called here.
        if (Variable.getWifiState(this)) {
            ApiConnection.setAiTrainingDay(type_, trainingType, new ApiConnection.OnSetAiTrainingDay() {
                @Override
                public void onRequestSuccess() {
                    if (Variable.DEBUG_MODE)
                        Log.d("測試", "sendTraining上傳成功");
                    Parameter.setCourseFinishDaily(type);
                }

                @Override
                public void onRequestFail(String message) {
                    if (Variable.DEBUG_MODE)
                        Log.d("測試", "sendTraining上傳失敗 原因：" + message);
                    setWriteOfflineCourse(false, type);
                    Parameter.setCourseFinishDaily(type);
                }

                @Override
                public void onNetworkOrServerFailed(String msg) {
                    setWriteOfflineCourse(false, type);
                    Parameter.setCourseFinishDaily(type);
                }
            });
        } else {
            setWriteOfflineCourse(false, type);
        }
    }

    /**
     * Fills the shared offlineCourseDB record and inserts it; isFinish false sets IsUpload to 0,
     * while true leaves IsUpload as the record already held it.
     */
    private void setWriteOfflineCourse(boolean isFinish, int type) {
        if (!isFinish) {
            Variable.offlineCourseDB.IsUpload = 0;
        }
        Variable.offlineCourseDB.MemberCode = Parameter.getMemCode();
        // The flags are cumulative: type n sets the flags of categories 0 to n to 1, so type 2
        // marks reaction, attention and coordination. Types outside 0 to 3, such as 4 (rhythm),
        // leave the four flags as they were in the shared record.
        switch (type) {
            case 0:
                Variable.offlineCourseDB.TrainingReaction = 1;
                Variable.offlineCourseDB.TrainingAttention = 0;
                Variable.offlineCourseDB.TrainingCoordination = 0;
                Variable.offlineCourseDB.TrainingMemory = 0;
                break;
            case 1:
                Variable.offlineCourseDB.TrainingReaction = 1;
                Variable.offlineCourseDB.TrainingAttention = 1;
                Variable.offlineCourseDB.TrainingCoordination = 0;
                Variable.offlineCourseDB.TrainingMemory = 0;
                break;
            case 2:
                Variable.offlineCourseDB.TrainingReaction = 1;
                Variable.offlineCourseDB.TrainingAttention = 1;
                Variable.offlineCourseDB.TrainingCoordination = 1;
                Variable.offlineCourseDB.TrainingMemory = 0;
                break;
            case 3:
                Variable.offlineCourseDB.TrainingReaction = 1;
                Variable.offlineCourseDB.TrainingAttention = 1;
                Variable.offlineCourseDB.TrainingCoordination = 1;
                Variable.offlineCourseDB.TrainingMemory = 1;
                break;
        }
        Variable.offlineCourseDB.TrainingDate = Variable.GatDate();
        Variable.offlineCourseDB.InsertData();
    }

    /**
     * 回主頁 或 結果頁
     */
    public void GoMain() {
        // Records the page change in Variable before starting the next activity; the simplified
        // style goes to SimplifyActivity instead of MainActivity.
        Variable.LastPage = Variable.NowPage;
        Variable.NowPage = Variable.Page.MainActivity;
        Intent intent;
        if (config.getSimplifyStyle() != 0)
            intent = new Intent(GameResultsActivity.this, SimplifyActivity.class);
        else
            intent = new Intent(GameResultsActivity.this, MainActivity.class);
        startActivity(intent);
        GameResultsActivity.this.overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);   //動畫
        if (Variable.DEBUG_MODE) Log.d(TAG, "GoMain = " + intent);
        // Finishing removes the results page from the back stack, so back from home does not
        // return here.
        GameResultsActivity.this.finish();
    }

    public void GoTrainResults() {
        Variable.LastPage = Variable.NowPage;
        Variable.NowPage = Variable.Page.ResultsActivity;
        Intent intent = new Intent(GameResultsActivity.this, ResultsActivity.class);
        startActivity(intent);    //開啟新頁
        GameResultsActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);   //動畫
        if (Variable.DEBUG_MODE) Log.d(TAG, "GoMenu = " + intent);
        GameResultsActivity.this.finish();
    }

    /**
     * Stops the countdown first so a pending tick cannot open a dialog after leaving. A remaining
     * daily item sets PauseGame and none sets Finish; both cases then navigate the same way, to
     * ResultsActivity on the health page and home otherwise.
     */
    public void GoBackDaily() {
        removeTimer();
        if (Parameter.getNextDailyData() != null) {//回課程選單
            Variable.setDailyTask(Variable.DailyCourse.PauseGame);
            if (Variable.webPageType == Variable.WebPageType.HealthPage) {//HealthPassport-中傳訓練資料
                GoTrainResults();
            } else {
                GoMain();
            }
        } else {
            Variable.setDailyTask(Variable.DailyCourse.Finish);
            if (Variable.webPageType == Variable.WebPageType.HealthPage) {//HealthPassport-中傳訓練資料
                GoTrainResults();
            } else {
                GoMain();
            }
        }
    }

    /**
     * Sets Variable.nowItem from the next item's training type before starting GameActivity, with
     * Type 0 plus Time and Level in the bundle. New-mode detection of memory (item 3) starts as a
     * practice round at time 1 and level 1 instead of the course values.
     */
    public void GoNextDaily(DailyData NextDailyData) {
        Variable.LastPage = Variable.NowPage;
        Variable.NowPage = Variable.Page.GameActivity;//設定下一頁

        Variable.protocol_App.InitReseateTableNumber();
        Variable.nowItem = Parameter.getTrainingType(NextDailyData.getTrainingType());//題型
        Intent intent = new Intent(GameResultsActivity.this, GameActivity.class);    //開啟新頁
        Bundle bundle = new Bundle();                                                //宣告參數
        bundle.putInt("Type", 0);
        if (Parameter.IsDetectionMode && Variable.nowItem == 3 && Parameter.IsNewDetectionMode) {
            bundle.putBoolean("Practice", true);
            bundle.putInt("Time", 1);
            bundle.putInt("Level", 1);
        } else {
            bundle.putInt("Time", NextDailyData.getTrainingTime());                                 //遊戲時間
            bundle.putInt("Level", NextDailyData.getDifficulty());                                  //遊戲難度
        }
        intent.putExtra("Bundle", bundle);                                           //將參數儲存進新頁
        startActivity(intent);                                                       //開啟新頁
        GameResultsActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        GameResultsActivity.this.finish();
    }

    /**
     * Disables the report view and shows the course frame with the prompt at 10 before the first
     * tick, and cancels any earlier timer so only one countdown runs. Zero delay with a 1000 ms
     * period makes the first tick immediate, so zero is reached after about ten seconds.
     */
    public void startTimer() {
        View reportView = findViewById(R.id.reportView);
        reportView.setBackgroundResource(R.drawable.all_title);
        reportView.setEnabled(false);
        courseFL.setVisibility(View.VISIBLE);
        textDailyNext = getResources().getString(R.string.Daily_Next);
        textDailyDialog = getResources().getString(R.string.Daily_Dialog);
        if (Variable.DEBUG_MODE) Log.e("LuLu", "DailyNext:" + textDailyNext);
        txtPrompt.setText(textDailyDialog.replace("%1$d", "10"));
        removeTimer();
        tenSecTimer = new Timer();
        tenSecTimer.schedule(new tenSecTimerTask(), 0, 1000);//第一個參數:run()所代表的動作，第二個：動作開始之前的延遲時間，第三個：執行間隔
    }

    /**
     * Clearing the field lets startTimer and GoBackDaily call this any number of times; purge
     * drops the cancelled task from the timer queue.
     */
    public void removeTimer() {
        if (tenSecTimer != null) {
            tenSecTimer.cancel();
            tenSecTimer.purge();
            tenSecTimer = null;
        }
    }


    /**
     * Captures the current daily item once. If there is none, today's training is fetched
     * immediately and again on click, and the click then does not navigate.
     */
    private void showDialog() {
        final DailyData dailyData = Parameter.getNowItem();
        if (dailyData == null) {
            Log.d("20220622", "沒有課程資料");
            getTodayTraining();
        }
        GameNextDialog gameNextDialog = new GameNextDialog();
        gameNextDialog.setOnDialogClickListener(new GameNextDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(View view) {
                GameNextDialog.closeAlertDialog();
                if (dailyData != null) {
                    GoNextDaily(dailyData);
                } else {
                    Log.d("20220622", "沒有課程資料");
                    getTodayTraining();
                }
            }
        });
        GameNextDialog.showDialog(GameResultsActivity.this, true, null);

    }


    /**
     * Queues the finish voice, then shows the finish dialog; only a yes answer opens the
     * HealthActivity report, and no just closes the dialog.
     */
    public void showFinishSODADialog() {
        Variable.NowActivity.addWaitPlayVoice(Variable.sound.course_s26);
        GameFinishDialog gameFinishDialog = new GameFinishDialog();
        gameFinishDialog.setHaveWifi(Variable.getWifiState(GameResultsActivity.this));
        gameFinishDialog.setOnDialogClickListener(new GameFinishDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(View btn, boolean IsYes) {
                GameFinishDialog.closeAlertDialog();
                if (!IsYes) {
                    return;
                } else {
                    Intent healthIntent = new Intent(GameResultsActivity.this, HealthActivity.class);
                    healthIntent.putExtra("IsHealthPassport", false);
                    startActivity(healthIntent);
                }
            }
        });
        GameFinishDialog.showDialog(GameResultsActivity.this);
    }

    private void getTodayTraining() {
        ApiConnection.getAiTrainingDay("all", false, new ApiConnection.OnGetAiTrainingDay() {
            @Override
            public void onRequestSuccess() {

            }

            @Override
            public void onRequestFail(String msg) {

            }

            @Override
            public void onNetworkOrServerFailed(String msg) {

            }
        });
    }


    /**
     * When the course still has unfinished parts, there are three routes. Community users with a
     * written table CSV use the changed course object from getSystemTable. Non-community users
     * launch the target app if it is installed, after writing a personal course CSV. Community
     * users without that CSV go through the table and install checks. A fully finished course
     * shows the finish dialog instead.
     */
    private void showOtherAppDialog(boolean IsSoda) {
        StringAnalysis stringAnalysis = new StringAnalysis();
        final CourseProjectObject fP = stringAnalysis.getAllCourseMessage(GameResultsActivity.this);
        if (fP.UnFinish) {
            // checkTableContract runs first in this condition, so for community users
            // getSystemTable is already assigned when the last branch reads its error message.
            if (checkTableContract(fP) && Global.IsCommunity) {
                CourseProjectObject SystemTableProp = getSystemTable.getChangeCourseProjectObject();
                gotoOtherMachine(SystemTableProp);
            } else if (!Global.IsCommunity) {//居服課程找不到會直接到其他APP
                boolean have = IsHaveInstallApp(fP.finalNextPageName);
                if (have) {
                    AIExerciseObject obj = new AIExerciseObject();
                    obj.json = fP.finalJson;
                    obj.packageName = fP.finalNextPageName;
                    obj.isTraining = true;
                    obj.StartTraining = false;
                    // The non-community route never passes through checkTableContract, so
                    // getSystemTable is created here when needed; gotoOtherMachine uses it later
                    // when offline.
                    if (getSystemTable == null)
                        getSystemTable = new GetSystemTable();
                    getSystemTable.writeGoToPersonalCourseTableCSV(GameResultsActivity.this, obj);
                    gotoOtherMachine(fP);
                } else {
                    MyAlert.showErrorMessage(GameResultsActivity.this, getString(R.string.errorMessage), "環境沒安裝這APP");
                }
            } else {

                if (checkHaveTable()) {
                    if (checkHaveInstallAPP(fP.finalNextPageName)) {
                        gotoOtherMachine(fP);
                    } else {
                        String errorMsg = getResources().getString(R.string.gotoOtherMachine).replace("%1$d", fP.finalNextPageName);
                        MyAlert.showErrorMessage(GameResultsActivity.this, getString(R.string.errorMessage), errorMsg);
                    }

                } else {//沒有週上課時間表
                    MyAlert.showErrorMessage(GameResultsActivity.this, getString(R.string.errorMessage), getSystemTable.getErrorMessage());
                }

            }
        } else {
            showFinishSODADialog();
        }

    }

    /**
     * On confirm, it first closes the course state through getSystemTable if there is no wifi,
     * then launches the target with the course JSON. If the target cannot be launched, it opens
     * the store page; otherwise it calls DailyTaskActivity.killMySelf.
     */
    private void gotoOtherMachine(CourseProjectObject fP) {
        GameNextDialog nextDialog = new GameNextDialog();
        nextDialog.setOnDialogClickListener(new GameNextDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(View view) {
                GameNextDialog.closeAlertDialog();
                if (!Variable.getWifiState(GameResultsActivity.this)) {//沒有連網就是寫離線模式記錄
                    getSystemTable.setCloseCourseState(GameResultsActivity.this);
                }

                if (!openApp(GameResultsActivity.this, fP.finalNextPageName, fP.finalJson)) {
                    goToGooglePlayStoreDownload(fP.finalNextPageName);
                } else {
                    DailyTaskActivity.killMySelf();
                }
            }
        });
        GameNextDialog.showDialog(GameResultsActivity.this, false, fP);
    }


    /**
     * 讀取是否有週課程表
     *
     * @return true:有週課表，false:無
     */
    private boolean checkTableContract(CourseProjectObject nextCourse) {
        if (!Global.IsCommunity) {
            return false;
        }
        getSystemTable = new GetSystemTable();
        if (getSystemTable.writeGoToCourseTableCSV(this, nextCourse, config)) { //需回到大廳
            return true;
        } else {//沒有需要回到大廳
            return false;
        }

    }


    /**
     * 是否已安裝指定APP
     *
     * @param targetPackageName 目標APP套件名稱
     * @return true:有安裝
     */
    public boolean IsHaveInstallApp(String targetPackageName) {
        // getLaunchIntentForPackage returns null unless the package is installed and has a
        // launchable main activity.
        PackageManager pm = getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(targetPackageName);
        if (intent != null) {//有安裝
            return true;
        }
        return false;
    }

    /**
     * Passes the launch time in milliseconds as "time", the course JSON as "data", and the daily
     * url (read back after it is reset) as "url". A connected IM service (status 1) is sent
     * Send_1A, then this activity finishes. Returns false when no launch intent exists or no
     * activity handles it.
     */
    public boolean openApp(Context context, String packagename, String launchMap) {
        PackageManager packageManager = context.getPackageManager();
        try {
            Intent intent = packageManager.getLaunchIntentForPackage(packagename);
            if (intent == null) {
                return false;
            }
            Parameter.setUrlDaily("");
            if (Variable.DEBUG_MODE) Log.w("LuLu", "send json:" + launchMap);
            intent.putExtra("time", System.currentTimeMillis());
            intent.putExtra("data", launchMap);
            intent.putExtra("url", Parameter.getUrlDaily());
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(intent);
            if (IM_Service.connectStatus == 1) {
                Variable.protocol_App.Send_1A();
            }
            finish();
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }


    private void goToGooglePlayStoreDownload(String packageName) {
        try {
            // 開啟Google Play Store
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            startActivity(intent);

        } catch (ActivityNotFoundException e) {//如果沒有安裝Google Play Store，只需利用普通生成Google Play Store的通用url
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            startActivity(webIntent);
        }
    }

    /**
     * Old detection mode closes its DetectionDialog first; both modes then start the next
     * detection item through GoNextDaily.
     */
    @Override
    public void startDetection(DailyData nowDailyData) {
        if (Parameter.IsDetectionMode && !Parameter.IsNewDetectionMode) {
            DetectionDialog.closeAlertDialog();
        }
        DailyData nextDailyData = Parameter.getNowDetectionData();
        GoNextDaily(nextDailyData);
    }

    /**
     * Counts sec_ from 10 down to 0 on the Timer thread, one tick per second, sending the second
     * count with every tick. Ticks 10 to 1 only update the prompt; at 0, SODA_FinishAll decides
     * between the other-app dialog and the next game.
     */
    class tenSecTimerTask extends TimerTask {
        private int inCountdown = 1;
        private int goNextItem = 2;
        private int goOtherApp = 3;
        private int sec_ = 10;
        /**
         * A Handler built without a looper binds to the creating thread; the task is constructed
         * in startTimer on the UI thread, so handleMessage may touch views while run() may not.
         */
        private Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Every message updates the prompt, including the last one, which shows 0.
                txtPrompt.setText(textDailyDialog.replace("%1$d", String.valueOf(msg.arg1)));
                if (msg.what == goNextItem) {
                    // Cancelling here stops any further ticks, so the zero branch runs only once.
                    removeTimer();
                    showDialog();
                    txtPrompt.setVisibility(View.VISIBLE);
                } else if (msg.what == goOtherApp) {
                    removeTimer();
                    if (Parameter.IsUseSODAOpen()) {
                        showOtherAppDialog(false);
                    } else {
                        showOtherAppDialog(true);
                    }
                    courseFL.setVisibility(View.GONE);
                }
            }
        };

        @Override
        public void run() {
            Message m = new Message();
            if (sec_ > 0) {
                m.what = inCountdown;
            } else if (SODA_FinishAll) {
                m.what = goOtherApp;
            } else {
                m.what = goNextItem;
            }
            m.arg1 = sec_;
            myHandler.sendMessage(m);
            sec_--;
        }
    }

    /**
     * 排序物件
     */
    private class ItemScore {
        private int item;
        private int score;

        public ItemScore(int item, int score) {
            this.item = item;
            this.score = score;
        }
    }
}
