/*
 * Shows the results of a left/right reaction test passed in the launching Intent's "Bundle" extra:
 * the counts, per-hand statistics in a RecyclerView and a two-line chart of reaction times.
 * onCreate binds views with ButterKnife, then InitParmeter loads the title arrays and creates the
 * adapter. InitIntenerface parses the extras: getIntegrationData fills each hand's counts, and
 * setCharLine splits the times between hands, computes max, min and average, draws the chart and
 * reloads the adapter. paramLeft and paramRight carry the row values across these steps. Back, by
 * key or by backView, returns to the main or the simplified screen.
 */
package com.dalrito.sodahome;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.dalrito.adapter.DetectResultAdapter;
import com.dalrito.library.Config;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;

import java.util.ArrayList;
import java.util.Comparator;

public class GameDetectResultsActivity extends MRAActivity {

    @BindView(R.id.backText)
    TextView backText;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    private DetectResultAdapter adapter;
    /**
     * Index 0 holds the column header, 1 the question count, 2 "question / correct", and 3 to 5
     * the max, min and average time in seconds, so paramTitle's array needs at least six entries.
     */
    String[] paramTitle, paramLeft, paramRight;
    /**
     * Indexed by Variable.nowItem - 13, so with a single entry this screen only works when nowItem
     * is 13.
     */
    int[] titleId = new int[]{R.string.title_detect_left_right,};
    int[] titleId_en = new int[]{R.string.title_detect_left_right_en,};
    private Bundle bundle;
    private Config config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_detect_results);
        ButterKnife.bind(this);
        InitParmeter();
        InitIntenerface();
    }

    @Override
    public void InitParmeter() {
        // The extras must hold Training_Number, Correct_Number, Correct_Time and Integration; the
        // two string values are split without null checks.
        bundle = getIntent().getBundleExtra("Bundle");
        config = Config.getInstance(this);
        String[] viewTitle = getResources().getStringArray(R.array.arr_soda_left_right_detect_title);
        paramTitle = getResources().getStringArray(R.array.arr_soda_left_right_detect_result);
        paramLeft = new String[paramTitle.length];
        paramRight = new String[paramTitle.length];
        // viewTitle supplies each hand's header from indices 1 and 2, so that array needs at least
        // three entries.
        paramLeft[0] = viewTitle[1];
        paramRight[0] = viewTitle[2];
        recycler = (RecyclerView) findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(layoutManager);
        adapter = new DetectResultAdapter(this);
        recycler.setAdapter(adapter);
        adapter.setItemTitle(paramTitle);
        adapter.setTitle(viewTitle);
    }

    @Override
    public void InitIntenerface() {
        TextView textNumber = (TextView) findViewById(R.id.numberText);
        TextView textCorrect = (TextView) findViewById(R.id.correctText);
        TextView textTitle = (TextView) findViewById(R.id.NameText);
        textTitle.setText(getString(titleId[Variable.nowItem - 13]));
        TextView textTitle_en = (TextView) findViewById(R.id.NameText_en);
        textTitle_en.setText(getString(titleId_en[Variable.nowItem - 13]));
        textNumber.setText("/" + Variable.SetIntegerPlace(bundle.getInt("Training_Number"), 2));
        textCorrect.setText(Variable.SetIntegerPlace(bundle.getInt("Correct_Number"), 2));
        int correct = bundle.getInt("Correct_Number");
        // Correct_Time is a comma-separated list of reaction times in milliseconds, with the
        // left-hand entries first and then the right-hand ones.
        String[] time = bundle.getString("Correct_Time").split(",");
        float[] correctTime = Variable.StringAryToFloatAry(time);
        // Integration holds one semicolon-separated record per hand, left first.
        String[] integration = bundle.getString("Integration").split(";");
        ArrayList<integrationData> datas = getIntegrationData(integration);
        setCharLine(datas, correctTime);
    }

    @OnClick(R.id.backView)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.backView:
                GoMain();
                break;
        }
    }

    public class integrationData {
        public int level = 1;//第幾組左右次
        public int question = 0;
        public int correct = 0;
    }

    /**
     * Each record is comma-separated fields of the form X-value, and only the text after the first
     * hyphen is parsed, by position: field 0 is level, field 1 is question, and every later field
     * overwrites correct. For example, "L-1,Q-10,C-8;L-2,Q-12,C-11" gives left "10 / 8" and right
     * "12 / 11". A field without a hyphen throws ArrayIndexOutOfBoundsException, and every record
     * after the first writes pright, so the last one wins.
     */
    private ArrayList<integrationData> getIntegrationData(String[] pre) {
        ArrayList<integrationData> datas = new ArrayList<>();
        String pleft = "";
        String pright = "";
        for (int i = 0; i < pre.length; i++) {
            String a = pre[i];
            String[] data = a.split(",");
            integrationData idata = new integrationData();
            for (int y = 0; y < data.length; y++) {
                String b = data[y];
                String[] parts = b.split("-");
                switch (y) {
                    case 0: {
                        idata.level = Integer.parseInt(parts[1]);
                        break;
                    }
                    case 1: {
                        idata.question = Integer.parseInt(parts[1]);
                        if (i == 0) {
                            pleft = idata.question + " / ";
                        } else {
                            pright = idata.question + " / ";
                        }
                        break;
                    }
                    default: {
                        idata.correct = Integer.parseInt(parts[1]);
                        if (i == 0) {
                            pleft = pleft + idata.correct;
                        } else {
                            pright = pright + idata.correct;
                        }
                        break;
                    }
                }
            }
            datas.add(idata);
        }
        paramLeft[2] = pleft;
        paramRight[2] = pright;

        return datas;
    }

    private void setCharLine(ArrayList<integrationData> datas, float[] correctTime) {
        ArrayList<Entry> left = new ArrayList<>();
        ArrayList<Entry> right = new ArrayList<>();
        // Needs at least two records; the first record's question count decides how many leading
        // times belong to the left hand.
        int leftquestion = datas.get(0).question;
        int rightquestion = datas.get(1).question;
        paramLeft[1] = String.valueOf(leftquestion);
        paramRight[1] = String.valueOf(rightquestion);

        float leftmax = 0;
        // Minimums start from each hand's first time, or 0 when there is none; maximums start at
        // 0.
        float leftmin = correctTime.length > 0 ? correctTime[0] : 0;
        float leftavg = 0;
        float rightmax = 0;
        float rightmin = correctTime.length > leftquestion ? correctTime[leftquestion] : 0;
        float rightavg = 0;
        //改單位為秒
        for (int i = 0; i < leftquestion; i++) {
            if (leftmax < correctTime[i]) {
                leftmax = correctTime[i];
            }
            if (leftmin > correctTime[i]) {
                leftmin = correctTime[i];
            }
            leftavg += correctTime[i];
            left.add(new Entry(i, (float) (correctTime[i] * 0.001)));
        }
        // For example, times 500,700,600,800,900 with leftquestion 3 give a left max of 0.70, min
        // 0.50 and average 0.60, and right-hand points at x 0 and 1.
        paramLeft[3] = getFloatToString(leftmax * 0.001);
        paramLeft[4] = getFloatToString(leftmin * 0.001);
        // The mean is truncated to whole milliseconds before scaling; with leftquestion 0 the
        // float division yields NaN, which the int cast turns into 0, so 0.00 is shown.
        paramLeft[5] = getFloatToString((int) (leftavg / leftquestion) * 0.001);
        // Subtracting leftquestion restarts the right-hand x values at 0, so both lines share one
        // axis.
        for (int i = leftquestion; i < correctTime.length; i++) {
            if (rightmax < correctTime[i]) {
                rightmax = correctTime[i];
            }
            if (rightmin > correctTime[i]) {
                rightmin = correctTime[i];
            }
            rightavg += correctTime[i];
//改單位為秒
            right.add(new Entry(i - leftquestion, (float) (correctTime[i] * 0.001)));
        }
        paramRight[3] = getFloatToString(rightmax * 0.001);
        paramRight[4] = getFloatToString(rightmin * 0.001);
        paramRight[5] = getFloatToString((int) (rightavg / rightquestion) * 0.001);

        Comparator<Entry> sort = new Comparator<Entry>() {
            @Override
            public int compare(Entry w1, Entry w2) {
                return Float.compare(w1.getX(), w2.getX());
            }
        };
        // List.sort only exists from API 24; entries are already added in ascending x, so skipping
        // the sort keeps the same order.
        if (Build.VERSION.SDK_INT >= 24) {
            left.sort(sort);
            right.sort(sort);
        }

        LineChart chart = (LineChart) findViewById(R.id.chartLeftRight);
        ArrayList<ILineDataSet> chartDatas = new ArrayList<>();

        Description desc = new Description();
        desc.setText("反應時間");
        chart.setDescription(desc);
        // The left hand is drawn red and the right hand blue, with circles and no value labels.
        LineDataSet dataSetleft = new LineDataSet(left, "左手");
        dataSetleft.setValueTextColor(Color.BLACK);
        dataSetleft.setValueTextSize(8f);
        dataSetleft.setDrawCircles(true);
        dataSetleft.setCircleRadius(4f);
        dataSetleft.setDrawValues(false);//不顯示標籤
        dataSetleft.setLineWidth(3f);
        dataSetleft.setColor(Color.RED);
        dataSetleft.setCircleColor(Color.RED);
        chartDatas.add(dataSetleft);

        LineDataSet dataSetright = new LineDataSet(right, "右手");
        dataSetright.setValueTextColor(Color.BLACK);
        dataSetright.setValueTextSize(8f);
        dataSetright.setDrawCircles(true);
        dataSetright.setCircleRadius(4f);
        dataSetright.setDrawValues(false);//不顯示標籤
        dataSetright.setLineWidth(3f);
        dataSetright.setColor(Color.BLUE);
        dataSetright.setCircleColor(Color.BLUE);
        chartDatas.add(dataSetright);

        LineData data = new LineData(chartDatas);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.BLACK);

        chart.setData(data);
        chart.invalidate();

        // The adapter receives the row arrays only here, after both parsing steps have filled
        // them, and then redraws.
        adapter.setLeftParam(paramLeft);
        adapter.setRightParam(paramRight);
        adapter.setReload();

    }

    private String getFloatToString(double data) {
        // Two decimals in the default locale, so the decimal separator follows the device
        // settings.
        return String.format("%.02f", data);
    }

    @Override
    public void InitTouch() {
    }

    @Override
    public void setBackKeyClick() {
        GoMain();
    }

    public void GoMain() {
        Variable.LastPage = Variable.NowPage;
        Variable.NowPage = Variable.Page.MainActivity;
        // A non-zero simplify style returns to SimplifyActivity instead of MainActivity.
        Intent intent = config.getSimplifyStyle() != 0 ? new Intent(this, SimplifyActivity.class) : new Intent(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
        finish();
    }

}
