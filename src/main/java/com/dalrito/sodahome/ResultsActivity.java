package com.dalrito.sodahome;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrito.library.Config;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 訓練成果: the current member's training history. The list holds the member's latest 90
 * trainings, newest first (item, date, level, minutes, correct answers of questions, score);
 * above it one line per training item (reaction, attention, coordination, memory, music) counts
 * the trainings in that list and gives the best score. Records are found by the key GameActivity
 * stores them under: the member code in the community edition, the account otherwise.
 * Back returns to the simplified menu or the main menu.
 */
public class ResultsActivity extends MRAActivity {
    private String TAG = "ResultsActivity";

    /** Item titles by Training_Item, in the order of GameResultsActivity. */
    private final int[] itemTitle = {R.string.title_reaction, R.string.title_attention, R.string.title_coordination,
            R.string.title_memory, R.string.title_music, R.string.title_reactionPK, R.string.title_attentionPK,
            R.string.title_DualCo_op, R.string.title_ghost_card, R.string.title_detection, R.string.title_detection_new,
            R.string.title_detection_dalrito, R.string.title_FastMemoryMode, R.string.title_detect_left_right,
            R.string.title_dig_bomb};

    private Config config;
    private String memberKey;
    private ArrayList<String> recordList = new ArrayList<>();
    private String summary = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);
        InitParmeter();
        InitIntenerface();
        InitTouch();
    }

    @Override
    public void InitParmeter() {
        Variable.NextPage = Variable.Page.ResultsActivity;
        config = Config.getInstance(this);

        if (Global.IsCommunity)
            memberKey = Variable.UserDB.Member_Code;
        else
            memberKey = Variable.UserDB.User_Account;

        // 最近90筆訓練的日期(新到舊)
        ArrayList<String> dates = Variable.RecordDB.SelectDateSize(memberKey);
        for (String date : dates) {
            HashMap<String, Object> record = Variable.RecordDB.SelectRecordFromDate(date);
            int item = (Integer) record.get("Training_Item");
            if (item == 99) // no row for the date
                continue;
            recordList.add(getString(R.string.results_record_row, getItemTitle(item), date,
                    record.get("Training_Level"), (Integer) record.get("Training_Time") / 60,   // stored in seconds
                    record.get("Correct_Number"), record.get("Training_Number"), record.get("Score")));
        }

        // 各項目次數與最高分; SelectDate leaves Correct_Rate out when the item has no row that date
        ArrayList<ArrayList<HashMap<String, Object>>> items = Variable.RecordDB.SelectRecord(dates, memberKey);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            int times = 0, best = 0;
            for (HashMap<String, Object> record : items.get(i)) {
                if (record.get("Correct_Rate") == null)
                    continue;
                times++;
                best = Math.max(best, (Integer) record.get("Score"));
            }
            if (text.length() > 0)
                text.append('\n');
            text.append(getString(R.string.results_item_summary, getItemTitle(i), times, best));
        }
        summary = text.toString();

        if (Variable.DEBUG_MODE)
            Log.d(TAG, "records=" + recordList.size() + " of " + dates.size());
    }

    @Override
    public void InitIntenerface() {
        ((TextView) findViewById(R.id.resultsUserText)).setText(getString(R.string.results_user, Variable.UserDB.getUserName()));
        ((TextView) findViewById(R.id.resultsSummaryText)).setText(summary);

        ListView listView = findViewById(R.id.resultsList);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, recordList));
        findViewById(R.id.resultsEmptyText).setVisibility(recordList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void InitTouch() {
        findViewById(R.id.backView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoMain();
            }
        });
    }

    @Override
    public void setBackKeyClick() {
        GoMain();
    }

    private String getItemTitle(int item) {
        if (item >= 0 && item < itemTitle.length)
            return getString(itemTitle[item]);
        return String.valueOf(item);
    }

    public void GoMain() {
        Variable.LastPage = Variable.NowPage;
        Variable.NowPage = Variable.Page.MainActivity;
        Intent intent;
        if (config.getSimplifyStyle() != 0)
            intent = new Intent(this, SimplifyActivity.class);
        else
            intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        if (Variable.DEBUG_MODE) Log.d(TAG, "GoMain = " + intent);
        finish();
    }
}
