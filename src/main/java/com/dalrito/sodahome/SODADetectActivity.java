/*
 * Runs a multi-step detection flow on one screen whose content depends on the shared
 * `Global.nowDetectPageType`. Presses on `txtStart` move that state from DetectHome to
 * DetectReaction, DetectMemoryTraining, DetectMemory and DetectFinish. For the last three moves
 * the activity advances the state first, then starts `GameActivity` with a Bundle and finishes
 * itself, so a later start of this activity draws the following step. On creation, `InitParmeter`
 * records page history and may rewind the state; `InitIntenerface` then redraws the views. Leaving
 * resets the shared state and opens `MainActivity`; outside home, leaving first asks for
 * confirmation and marks the detection as given up.
 */
package com.dalrito.sodahome;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalrito.base.MyAlert;
import com.dalrito.data.RecordSampleInfoData;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;

public class SODADetectActivity extends MRAActivity {
    @BindView(R.id.btnBack)
    Button btnBack;
    @BindView(R.id.btnDetectResult)
    Button btnDetectResult;
    @BindView(R.id.imgDetectIcon)
    ImageView imgDetectIcon;
    @BindView(R.id.txtDetectName)
    TextView txtDetectName;
    @BindView(R.id.txtDetectInfo)
    TextView txtDetectInfo;
    @BindView(R.id.txtStart)
    TextView txtStart;
    @BindView(R.id.detectProject)
    LinearLayout detectProject;
    @BindView(R.id.step_ll)
    LinearLayout step_ll;
    @BindView(R.id.step01)
    TextView step01;
    @BindView(R.id.step02)
    TextView step02;
    @BindView(R.id.step03)
    TextView step03;
    /**
     * Copied from the "FirstOpen" extra and passed back unchanged to `MainActivity` by
     * `setLeavePage`.
     */
    private boolean TodayFirstOpen;
    /**
     * Set from the "previousPage" extra in `InitParmeter`; no other code in this class reads it.
     */
    private boolean previousPage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soda_detect);
        // Binding has to precede `InitParmeter`, which may already change `btnDetectResult`
        // visibility.
        ButterKnife.bind(this);
        InitParmeter();
        InitIntenerface();
    }

    @Override
    public void InitParmeter() {
        Variable.LastPage = Variable.NowPage;
        Variable.NowPage = Variable.Page.SODADetectActivity;
        Intent intent = getIntent();
        TodayFirstOpen = intent.getBooleanExtra("FirstOpen", false);
        // The assignment both stores the extra and tests it. When it is true, the state steps back
        // so the interrupted step is offered again. For example, DetectMemoryTraining (set just
        // before the reaction game launched) becomes DetectReaction, and DetectMemory (set before
        // the practice launched) becomes DetectMemoryTraining.
        if (previousPage = intent.getBooleanExtra("previousPage", false)) {
            switch (Global.nowDetectPageType) {
                case DetectReaction:
                case DetectMemoryTraining:
                    Global.nowDetectPageType = Global.DetectPageType.DetectReaction;
                    btnDetectResult.setVisibility(View.GONE);
                    break;
                case DetectMemory:
                    Global.nowDetectPageType = Global.DetectPageType.DetectMemoryTraining;
                    btnDetectResult.setVisibility(View.GONE);
                    break;
                // DetectHome, DetectFinish and NotDetect land here. Only DetectFinish and
                // NotDetect keep this visibility, because `InitIntenerface` has no branch for
                // them.
                default:
                    btnDetectResult.setVisibility(View.VISIBLE);
            }
        }
        // Runs on every creation, whether or not the state was rewound.
        Variable.protocol_App.Send_3A_Close();
        Variable.protocol_App.InitTranslationTableNum();
    }

    @Override
    public void InitTouch() {

    }

    @Override
    public void InitIntenerface() {
        // Each branch sets the icon, texts, step indicator and `btnDetectResult` together. With
        // any other state the views keep their layout values.
        switch (Global.nowDetectPageType) {
            case DetectHome:
                showTextDetectHome();
                break;
            case DetectReaction:
                showTextDetectReaction();
                break;
            case DetectMemoryTraining:
                showTextDetectMemoryTraining();
                break;
            case DetectMemory:
                showTextDetectMemory();
                break;
        }
    }

    /**
     * The hardware back key takes a different path from `btnBack` in one case. From DetectReaction
     * it returns to home without a dialog, because no game has started in this run.
     */
    @Override
    public void setBackKeyClick() {
        switch (Global.nowDetectPageType) {
            case DetectHome:
                setLeavePage();
                break;
            case DetectReaction:
                Global.nowDetectPageType = Global.DetectPageType.DetectHome;
                InitIntenerface();
                break;
            // Covers DetectMemoryTraining, DetectMemory and any other state. Confirming records
            // the give-up before leaving; cancelling leaves the state untouched.
            default:
                MyAlert.showCommonTwoButtonDialog(this, getString(R.string.detect_leave_dialog_title), getString(R.string.detect_leave_dialog_message),
                        getString(R.string.detect_next_time), getString(R.string.msg_cancel), Gravity.CENTER, new MyAlert.OnDialogCommonClickListener() {
                            @Override
                            public void onDialogClick(View view, boolean YorN) {
                                if (YorN) {
                                    Variable.RecordDetectDB.setGiveUpDetect();
                                    setLeavePage();
                                }
                            }
                        });
        }
    }

    @OnClick({R.id.btnBack, R.id.btnDetectResult, R.id.txtStart})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                // Unlike the back key, this asks for confirmation in every non-home state,
                // DetectReaction included.
                if (Global.nowDetectPageType != Global.DetectPageType.DetectHome) {
                    MyAlert.showCommonTwoButtonDialog(this, getString(R.string.detect_leave_dialog_title), getString(R.string.detect_leave_dialog_message),
                            getString(R.string.detect_next_time), getString(R.string.msg_cancel), Gravity.CENTER, new MyAlert.OnDialogCommonClickListener() {
                                @Override
                                public void onDialogClick(View view, boolean YorN) {
                                    if (YorN) {
                                        Variable.RecordDetectDB.setGiveUpDetect();
                                        setLeavePage();
                                    }
                                }
                            });
                } else
                    setLeavePage();
                break;
            case R.id.btnDetectResult:
                // Without a logged-in account the click does nothing.
                if (Variable.NowSystem.account.contentEquals(""))
                    break;
                RecordSampleInfoData recordSampleInfoData = Variable.recordSampleInfoDB.getMemberRecordSampleInfo(Variable.UserDB.Member_Code, 1);
                // This call is made even when no record exists; only the move to
                // `SODADetectFinishActivity` depends on a record being found.
                callDetectStatesService(DetectStates.CouldRecord);
                if (recordSampleInfoData != null) {
                    Intent intent1 = new Intent(this, SODADetectFinishActivity.class);
                    intent1.putExtra("ShowRecord", true);
                    startActivity(intent1);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                }
                break;
            case R.id.txtStart:
                switch (Global.nowDetectPageType) {
                    case DetectReaction:
                        Global.nowDetectPageType = Global.DetectPageType.DetectMemoryTraining;
                        gotoReaction();
                        break;
                    case DetectMemoryTraining:
                        Global.nowDetectPageType = Global.DetectPageType.DetectMemory;
                        gotoMemoryPractise();
                        break;
                    case DetectMemory:
                        Global.nowDetectPageType = Global.DetectPageType.DetectFinish;
                        gotoMemory();
                        break;
                    case DetectHome:
                        // Starting requires a login. Confirming the warning leaves the flow
                        // instead of staying on home.
                        if (Variable.NowSystem.account.contentEquals("")) {
                            MyAlert.showCommonOneButtonOrangeDialog(this, getString(R.string.textWarn), getString(R.string.textNoLogin),
                                    getString(R.string.msg_sure), Gravity.CENTER, new MyAlert.OnDialogCommonClickListener() {
                                        @Override
                                        public void onDialogClick(View view, boolean YorN) {
                                            setLeavePage();
                                        }
                                    });
                            break;
                        }
                        // Counts starts since the last `setLeavePage`, which resets it to 0. The
                        // first start goes 0 to 1; a second start after returning home through the
                        // back key goes 1 to 2.
                        if (Global.DetectFrequency == 0)
                            Global.DetectFrequency = 1;
                        else
                            Global.DetectFrequency++;
                        Global.nowDetectPageType = Global.DetectPageType.DetectReaction;
                        InitIntenerface();
                        // Resets the detection record after the state change; `showTextDetectHome`
                        // also resets it on every visit to home.
                        Variable.RecordDetectDB.setInitialize();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Only this launch stores the member code and mode on `RecordDetectDB`. The ID is
     * `UserDB.Member_Code` when `Global.IsCommunity` is set, else the logged-in account. The
     * memory launches leave these fields as this step set them.
     */
    private void gotoReaction() {
        String ID;
        if (Global.IsCommunity)
            ID = Variable.UserDB.Member_Code;
        else
            ID = Variable.NowSystem.account;
        Variable.RecordDetectDB.Member_Code = ID;
        Variable.RecordDetectDB.Detect_mode = 1;
        Variable.protocol_App.InitReseateTableNumber();
        Intent intent1 = new Intent(this, GameActivity.class);
        Bundle bundle = new Bundle();
        int type = 1;
        // The reaction game uses `nowItem` 0 and Time 2; the memory launches use `nowItem` 3.
        Variable.nowItem = 0;
        int time = 2;
        int level = 1;
        bundle.putInt("Type", type);
        bundle.putInt("Time", time);
        bundle.putInt("Level", level);
        intent1.putExtra("Bundle", bundle);
        startActivity(intent1);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * Identical to `gotoMemory` except for Time 1 instead of 3 and the extra "Practice" flag set
     * to true.
     */
    private void gotoMemoryPractise() {
        Variable.protocol_App.InitReseateTableNumber();
        Intent intent1 = new Intent(this, GameActivity.class);
        Bundle bundle = new Bundle();
        int type = 1;
        int value = 3 ;
        Variable.nowItem = value;
        int time = 1;
        int level = 1;
        bundle.putInt("Type", type);
        bundle.putInt("Time", time);
        bundle.putInt("Level", level);
        bundle.putBoolean("Practice", true);
        intent1.putExtra("Bundle", bundle);
        startActivity(intent1);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * Last game of the flow; the state is already DetectFinish when this runs.
     */
    private void gotoMemory() {
        Variable.protocol_App.InitReseateTableNumber();
        Intent intent1 = new Intent(this, GameActivity.class);
        Bundle bundle = new Bundle();
        int type = 1;
        int value = 3 ;
        Variable.nowItem = value;
        int time = 3;
        int level = 1;
        bundle.putInt("Type", type);
        bundle.putInt("Time", time);
        bundle.putInt("Level", level);
        intent1.putExtra("Bundle", bundle);
        startActivity(intent1);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * Clears step highlighting by hiding `step_ll`, and shows `detectProject` and
     * `btnDetectResult`, which the three step screens hide.
     */
    private void showTextDetectHome() {
        Variable.RecordDetectDB.setInitialize();
        imgDetectIcon.setImageResource(R.mipmap.detect_img_brain_0);
        imgDetectIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        txtDetectName.setText(R.string.detect_describe_title);
        txtDetectInfo.setText(Html.fromHtml(getString(R.string.dialogDetectHome)));
        txtDetectInfo.setGravity(Gravity.TOP | Gravity.LEFT);
        step_ll.setVisibility(View.INVISIBLE);
        detectProject.setVisibility(View.VISIBLE);
        txtStart.setText(R.string.detect_enter_pre);
        btnDetectResult.setVisibility(View.VISIBLE);
    }

    /**
     * Each step screen highlights exactly one of `step01`, `step02`, `step03`; here the first.
     */
    private void showTextDetectReaction() {
        imgDetectIcon.setImageResource(R.mipmap.detect_icon_reaction_0);
        imgDetectIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        detectProject.setVisibility(View.GONE);
        txtDetectName.setText(R.string.detect_reaction_title);
        txtDetectInfo.setText(Html.fromHtml(getString(R.string.dialogDetectReaction)));
        step_ll.setVisibility(View.VISIBLE);
        setStepNumberState(step01, true);
        setStepNumberState(step02, false);
        setStepNumberState(step03, false);
        btnDetectResult.setVisibility(View.GONE);
    }

    private void showTextDetectMemoryTraining() {
        imgDetectIcon.setImageResource(R.mipmap.detect_icon_memory_0);
        imgDetectIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        detectProject.setVisibility(View.GONE);
        txtDetectName.setText(R.string.detect_memory_practise);
        txtDetectInfo.setText(Html.fromHtml(getString(R.string.dialogDetectMemoryPractise)));
        step_ll.setVisibility(View.VISIBLE);
        setStepNumberState(step01, false);
        setStepNumberState(step02, true);
        setStepNumberState(step03, false);
        btnDetectResult.setVisibility(View.GONE);
    }

    private void showTextDetectMemory() {
        imgDetectIcon.setImageResource(R.mipmap.detect_icon_memory_0);
        imgDetectIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        detectProject.setVisibility(View.GONE);
        txtDetectName.setText(R.string.detect_memory_title);
        txtDetectInfo.setText(Html.fromHtml(getString(R.string.dialogDetectMemory)));
        step_ll.setVisibility(View.VISIBLE);
        setStepNumberState(step01, false);
        setStepNumberState(step02, false);
        setStepNumberState(step03, true);
        btnDetectResult.setVisibility(View.GONE);
    }

    /**
     * The current step is enabled and drawn white; the others are disabled and drawn orange.
     */
    private void setStepNumberState(TextView temp, boolean state) {
        temp.setEnabled(state);
        if (state)
            temp.setTextColor(getResources().getColor(R.color.white));
        else
            temp.setTextColor(getResources().getColor(R.color.orange));
    }

    /**
     * Clearing `DetectFrequency` and setting NotDetect ensure a later visit starts from a fresh
     * state, not mid-flow.
     */
    private void setLeavePage() {
        Global.DetectFrequency = 0;
        Global.nowDetectPageType = Global.DetectPageType.NotDetect;
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("FirstOpen", TodayFirstOpen);
        startActivity(intent);
        finish();
    }
}
