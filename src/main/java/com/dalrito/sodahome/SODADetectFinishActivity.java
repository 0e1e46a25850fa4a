/*
 * Shows the result screen after a cognitive detection run, or replays a stored result when the
 * launching intent sets ShowRecord. InitParmeter loads the reaction and memory correct rates and
 * builds two report URLs. For a fresh run the rates come from the record tables; for a replay they
 * come from the saved sample. getAge and setMMSE then derive an MMSE score, a brain age and three
 * explanation texts held in fields, and InitIntenerface finally fills the views. A fresh run also
 * shows a modal dialog whose buttons either restart detection or save the result through
 * setUpload, while the buttons and back key open and close a WebView overlay tracked by InWebView
 * before leaving for MainActivity.
 */
package com.dalrito.sodahome;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalrito.base.MyAlert;
import com.dalrito.data.RecordDetectData;
import com.dalrito.data.RecordSampleInfoData;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Parameter;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;

public class SODADetectFinishActivity extends MRAActivity {

    @BindView(R.id.btnBack)
    Button btnBack;

    @BindView(R.id.btnLeft)
    Button btnLeft;

    @BindView(R.id.btnRight)
    Button btnRight;

    @BindView(R.id.btnCenter)
    Button btnCenter;

    @BindView(R.id.wExpertReport)
    WebView wExpertReport;

    @BindView(R.id.textCognitiveDeclineRisk)
    TextView textCognitiveDeclineRisk ;

    @BindView(R.id.textBrainAge)
    TextView textBrainAge ;

    @BindView(R.id.textCognitiveAbilityAnalysis)
    TextView textCognitiveAbilityAnalysis ;

    @BindView(R.id.textView35)
    TextView textCaption ;

    boolean canReDetect=false;

    /**
     * True while the report WebView is shown; btnBack and the back key close it first, and btnLeft
     * and btnRight do nothing while it is set.
     */
    boolean InWebView=false;

    private boolean ShowRecord;

    private ArrayList<RecordDetectData> list = new ArrayList<RecordDetectData>();

    /**
     * MMSE is computed by setMMSE on a fresh run or read from the stored sample on a replay; the
     * risk and brain-age texts all branch on it.
     */
    private int MMSE=0,
                GBIT=0;
    /**
     * Only index 1 is read, as a percentage string parsed to int; the defaults make that "0" until
     * InitParmeter replaces the arrays or their second element.
     */
    private String[] reactionString={"0","0"},
            memoryString={"0","0"};
    /**
     * gender is 1 only for the one User_Gender value tested in InitParmeter and 0 otherwise; it
     * feeds the MMSE formula.
     */
    private int RT_CN=0,
            ME_CN=0,
            realAge=0,
            brainAge=0,
            gender=0;

    /**
     * Set together by setCognitiveRiskStatement; mentalState is shown in textCognitiveDeclineRisk,
     * and both are substituted into the result dialog.
     */
    private String mentalState="";
    private String riskState="";
    private String detectHistoryRecordURL = "";
    private String detectReportURL = "";

    /**
     * Texts shown by the three info dialogs in onViewClicked, built once during setMMSE.
     */
    private String textCognitiveRiskStatement = "";
    private String textBrainAgeDescription = "";
    private String textCognitiveAnalysisExplained = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_soda_detect_finish);

        // Views must be bound before InitParmeter, because that chain ends in InitIntenerface,
        // which writes to the bound views.
        ButterKnife.bind(this);
        InitParmeter();
    }

    @Override
    public void InitParmeter() {

        // LastPage takes the old NowPage before NowPage is overwritten; swapping the two lines
        // would make both equal this page.
        Variable.LastPage = Variable.NowPage;
        Variable.NowPage = Variable.Page.SODADetectFinishActivity;

        ShowRecord=getIntent().getBooleanExtra("ShowRecord",false);

        // Fresh run: marks the detection finished, hides the report view, loads the current user
        // (by member code in community mode) and reads both rates by the timestamps stored on
        // RecordDetectDB.
        if (!ShowRecord){
            Variable.RecordDetectDB.setUpdateFinishDetect();
            wExpertReport.setVisibility(View.GONE);
            if (Global.IsCommunity)
                Variable.UserDB.SelectFromData("Member_Code",getConfig().getLastUserMemCode());
            else
                Variable.UserDB.Select();
            reactionString=Variable.RecordDB.getRecordByTrainingCode(String.valueOf(Variable.RecordDetectDB.reaction_timestamp));
            memoryString=Variable.RecordDB.getRecordByTrainingCode(String.valueOf(Variable.RecordDetectDB.memory_timestamp));

        } else {
            // Replay: reads the member's stored sample with mode 1 and writes its rates into index
            // 1 of the default arrays; the brain age read here is recomputed later in
            // setBrainAgeDescription from MMSE and realAge.
            RecordSampleInfoData sampleData = Variable.recordSampleInfoDB.getMemberRecordSampleInfo(Variable.UserDB.Member_Code, 1);
            reactionString[1] = sampleData.getReaction_correct_rate();
            memoryString[1] = sampleData.getMemory_correct_rate();
            brainAge = Integer.valueOf(sampleData.getDetect_brain_age());
            MMSE = sampleData.getDetect_mmse();
        }

        if (Global.IsCommunity){
            // replace is applied to the path literal before concatenation, so only the path is
            // rewritten, not the api_url base; here member_id becomes the area member id.
            detectHistoryRecordURL=getString(R.string.api_url)+ "/spoz/ai_app/member_inspection_record/member_id/tw"
                    .replace("member_id", String.valueOf(Variable.UserDB.Area_Member_Id));

            // Replacements run in order: member id, app_name to me-soda, dementia/ to
            // dementia_me_soda/, then language to sys_lang. The member_dementia_new_report segment
            // is untouched because it contains no dementia/.
            detectReportURL=getString(R.string.api_url)+"/spoz/ai_app/member_dementia_new_report/member_id/app_name/dementia/language"
                    .replace("member_id",Variable.UserDB.getArea_Member_Id())
                    .replace("app_name","me-soda")
                    .replace("dementia/","dementia_me_soda/")
                    .replace("language",getString(R.string.sys_lang));
        } else {
            detectHistoryRecordURL=getString(R.string.api_url)+ "/spoz/ai_app/member_inspection_record/member_id/tw"
                    .replace("member_id", String.valueOf(Variable.UserDB.User_ID));

            // Outside community mode the report URL carries the User_ID encoded by getBase64,
            // while the history URL above carries it unencoded.
            detectReportURL=getString(R.string.api_url)+"/spoz/ai_app/member_dementia_new_report/member_id/app_name/dementia/language"
                    .replace("member_id", getBase64(String.valueOf(Variable.UserDB.User_ID)))
                    .replace("app_name","me-soda")
                    .replace("dementia/","dementia_me_soda/")
                    .replace("language",getString(R.string.sys_lang));
        }

        // parseInt throws NumberFormatException if a stored rate is not a plain integer string,
        // such as an empty value.
        RT_CN=Integer.parseInt(reactionString[1]);
        ME_CN=Integer.parseInt(memoryString[1]);

        if(Variable.UserDB.User_Gender.equals("男"))
            gender=1;

        // getAge must run before setMMSE because setBrainAgeDescription uses realAge; setMMSE then
        // ends by calling InitIntenerface.
        getAge(Integer.valueOf(Variable.UserDB.User_Birth));
        setMMSE();
    }

    @Override
    public void InitIntenerface() {

        textCognitiveDeclineRisk.setText(mentalState);

        // %$d1 in the resource is a literal placeholder replaced by string substitution, not a
        // format specifier.
        textBrainAge.setText(getString(R.string.detect_result_brain_age).replace("%$d1",""+brainAge));

        if (getString(R.string.sys_lang).contentEquals("en")){
            textCognitiveAbilityAnalysis.setLines(3);
        }
        textCognitiveAbilityAnalysis.setText(getString(R.string.detect_result_cognitive_ability)
                .replace("%$d1",""+reactionString[1])
                .replace("%$d2",""+memoryString[1])
        );

        // A replay shows no result dialog, so it never offers restart or save.
        if (!ShowRecord)
            setShowDetectResultDialog();

        setInitWebView();
    }

    /**
     * Encodes the UTF-8 bytes with Base64.DEFAULT, then strips the padding and the line break
     * DEFAULT appends. For example "12" encodes to "MTI=" and is returned as "MTI". If the
     * encoding exception is caught, the result is empty.
     */
    private String getBase64(String tag){
        String urlEncode="";
        try {
            urlEncode= Base64.encodeToString(tag.getBytes("UTF-8"), Base64.DEFAULT).replace("=","");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return urlEncode.replace("\n","");
    }

    private void setInitWebView(){
        // Mixed-content settings exist only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= 21) {
            wExpertReport.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Scale 1 with a wide viewport and overview mode makes pages open zoomed out to fit the
        // width; gesture zoom stays available with the on-screen controls hidden.
        wExpertReport.setInitialScale(1);
        WebSettings webSettings = wExpertReport.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);

        wExpertReport.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String[] strings=url.split("/");
                url= Uri.decode(url);
                // only the inspection record pages may be followed
                boolean censor=true;
                if(strings.length>=6){
                    if(strings[5].contentEquals("member_inspection_record"))
                        censor=false;
                }
                // A blocked link shows a toast and returns true, so the WebView does not navigate.
                if (censor) {
                    Toast.makeText(SODADetectFinishActivity.this,R.string.notSupportFeature, Toast.LENGTH_SHORT).show();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        return true;
                    else
                        return true;
                }else{
                    // An allowed link is loaded explicitly with the decoded URL; the return value
                    // then differs by API level as written.
                    view.loadUrl(url);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        return false;
                    else
                        return true;
                }
            }
        });
    }

    public void setShowDetectResultDialog() {

        // The dialog is made non-cancelable below, so the user must pick one of its two buttons.
        final AlertDialog dialog = new AlertDialog.Builder(this,R.style.FullNoBackgroundDialogStyle).create();
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_orange_common, null);

        TextView dialog_title = (TextView) dialogView.findViewById(R.id.title_tv);
        TextView dialog_message = (TextView) dialogView.findViewById(R.id.dialog_message);

        TextView rdiolog_btn_save = (TextView) dialogView.findViewById(R.id.dialog_cancel);
        TextView dialog_btn_check = (TextView) dialogView.findViewById(R.id.dialog_agree);

        // Placeholders are replaced with the score, mentalState and riskState, and the result is
        // rendered as HTML, so the resource may carry markup.
        String message=getString(R.string.dialogFinishMessage)
                .replace("%$d1",String.valueOf(MMSE))
                .replace("%$d2",mentalState)
                .replace("%$d3",riskState);

        dialog_title.setText(R.string.detect_result);
        dialog_message.setGravity(Gravity.LEFT);
        dialog_message.setText(Html.fromHtml(message));
        dialog_message.setLines(6);
        rdiolog_btn_save.setText(R.string.detect_recheck);
        dialog_btn_check.setText(R.string.detect_save);

        // Restart: resets the page type to DetectHome, opens SODADetectActivity and finishes this
        // page without saving.
        rdiolog_btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                Global.nowDetectPageType= Global.DetectPageType.DetectHome;

                Intent intent = new Intent(SODADetectFinishActivity.this, SODADetectActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Save: closes the dialog and uploads, leaving the user on this page.
        dialog_btn_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                setUpload();
            }
        });

        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.show();
    }

    /////////////////看個人算出來年齡多少歲//////////////////
    public int getAge(int user_Birth){
        // Uses only the calendar year, so the result ignores whether the birthday has passed this
        // year; a birth year after the current year yields 1.
        Calendar cal = Calendar.getInstance();
        int yearNow = cal.get(Calendar.YEAR);

        realAge=yearNow-user_Birth;
        if(realAge<0)
            realAge=1;
        return realAge;
    }

    /*ME-SoDA*/
    /*MMSE*/
    public void setMMSE(){
        // On a replay the stored MMSE is kept and only the texts are rebuilt.
        if (!ShowRecord){
            double onedigitMMSE;
            // The two machine types differ only in the reaction weight. Example on the MeSODA
            // branch: RT_CN 90, ME_CN 10 and gender 0 give 15.39 - 4.432 + 12.63 = 23.588.
            if(Global.MachineType.contentEquals(Global.MachineMeSODA))
                onedigitMMSE=0.171*(double)RT_CN - 4.432 + 1.263*(double)ME_CN + 2.552*(double)gender;
            else
                onedigitMMSE=0.187*(double)RT_CN - 4.432 + 1.263*(double)ME_CN + 2.552*(double)gender;

            // Truncates, then rounds half up by testing the first decimal. For 23.588, MMSE
            // becomes 23, and 0.588*10 = 5.88 is at least 5, so it becomes 24. Only an upper cap
            // of 30 is applied, with no lower bound.
            MMSE=(int)onedigitMMSE;

            if((onedigitMMSE-MMSE)*10>=5)
                MMSE++;

            if(MMSE>30)
                MMSE=30;
        }
        // The three builders run before InitIntenerface because it reads the mentalState and
        // brainAge they set.
        setCognitiveRiskStatement();
        setBrainAgeDescription();
        setCognitiveAnalysisExplained();

        InitIntenerface();
    }

    /*GBIT*/
    public void setGBIT(){
        GBIT=(int)(0.163*(double)RT_CN - 4.432 + 0.388*(double)ME_CN + 0.197*(double)gender);
    }

    /*認知風險*/
    public void setCognitiveRiskStatement(){
        String text = getString(R.string.dialogCognitiveRiskStatement);

         // Bands are 23 and above, 20 to 22, 15 to 19, and below 15; only the top band sets the
         // no-risk message.
         if(MMSE>=23)
         {
             mentalState=getString(R.string.dialogIllustrate_CognitiveDeclineRisk_1);
             riskState=getString(R.string.dialogFinishMessage_not_risk);
             textCognitiveRiskStatement=text.replace("[衰弱風險]",mentalState);
        }
        else if(MMSE<23&&MMSE>=20)
        {
            mentalState=getString(R.string.dialogIllustrate_CognitiveDeclineRisk_2);
            riskState=getString(R.string.dialogFinishMessage_have_risk);
            textCognitiveRiskStatement=text.replace("[衰弱風險]",mentalState);
        }
         else if(MMSE<20&&MMSE>=15)
         {
             mentalState=getString(R.string.dialogIllustrate_CognitiveDeclineRisk_3);
             riskState=getString(R.string.dialogFinishMessage_have_risk);
             textCognitiveRiskStatement=text.replace("[衰弱風險]",mentalState);
        }
        else
        {
            mentalState=getString(R.string.dialogIllustrate_CognitiveDeclineRisk_4);
            riskState=getString(R.string.dialogFinishMessage_have_risk);
            textCognitiveRiskStatement=text.replace("[衰弱風險]",mentalState);
        }
    }

    /*腦年齡分析*/
    public void setBrainAgeDescription(){
        String text = getString(R.string.dialogBrainAgeDescription);

        // Each MMSE point below 29 adds two years: MMSE 24 gives realAge + 10, MMSE 29 gives
        // realAge, and MMSE 30 gives realAge - 2.
        brainAge=realAge+(56-(MMSE-1)*2);
        int diff = brainAge-realAge;
        String compare="";

        // A difference of zero counts as lower; the absolute difference is what gets printed.
        if(diff <= 0)
        {
            //低於
            compare = getString(R.string.lowerThan);
        }
        else
        {
            //高於
            compare = getString(R.string.higherThan);
        }
        text = text.replace("[腦年齡歲數]", String.valueOf(brainAge))
                .replace("［高或低於］", compare)
                .replace("［差異歲數］", ""+Math.abs(diff));

        // Uses the same MMSE bands as setCognitiveRiskStatement to pick the matching comment.
        if(MMSE>=23)
        {
            text = text.replace("［腦年齡評語］", getString(R.string.dialogIllustrate_BrainAge_1));
            textBrainAgeDescription=text;
        }
        else if(MMSE<23&&MMSE>=20)
        {
            text = text.replace("［腦年齡評語］", getString(R.string.dialogIllustrate_BrainAge_2));
            textBrainAgeDescription=text;
        }
        else if(MMSE<20&&MMSE>=15)
        {
            text = text.replace("［腦年齡評語］", getString(R.string.dialogIllustrate_BrainAge_3));
            textBrainAgeDescription=text;
        }
        else
        {
            text = text.replace("［腦年齡評語］", getString(R.string.dialogIllustrate_BrainAge_4));
            textBrainAgeDescription=text;
        }
    }

    /*認知能力分析*/
    public void setCognitiveAnalysisExplained(){
        String text = getString(R.string.dialogCognitiveAnalysisExplained);
        // Reads the same index 1 values that InitParmeter parsed into RT_CN and ME_CN.
        int RT=Integer.valueOf(reactionString[1]);
        int ME=Integer.valueOf(memoryString[1]);

        // Both values are inserted with a leading space.
        text = text.replace("［90%］", " "+RT).replace("［60%］", " "+ME);

        int firstCognitiveAbility = 0;
        int secondCognitiveAbility = 0;
        // Reaction tiers: 98 and up is 3, 96 or 97 is 2, lower is 1. Memory tiers: 80 and up is 3,
        // 70 to 79 is 2, lower is 1. Example: RT 97 and ME 85 give 2 and 3, so the second
        // comparison text is chosen.
        if(RT>=98)
        {
            firstCognitiveAbility = 3;
        }
        else if(RT<=97&&RT>=96)
        {
            firstCognitiveAbility = 2;
        }
        else
        {
            firstCognitiveAbility = 1;
        }


        if(ME>=80)
        {
            secondCognitiveAbility = 3;
        }
        else if(ME<=79&&ME>=70)
        {
            secondCognitiveAbility = 2;
        }
        else
        {
            secondCognitiveAbility = 1;
        }

        if(firstCognitiveAbility > secondCognitiveAbility)
        {
            text = text.replace("［認知能力比較］", getString(R.string.dialogIllustrate_CognitiveAbilityAnalysis_1));
            textCognitiveAnalysisExplained=text;
        }
        else if(firstCognitiveAbility < secondCognitiveAbility)
        {
            text = text.replace("［認知能力比較］", getString(R.string.dialogIllustrate_CognitiveAbilityAnalysis_2));
            textCognitiveAnalysisExplained=text;
        }
        else
        {
            text = text.replace("［認知能力比較］", getString(R.string.dialogIllustrate_CognitiveAbilityAnalysis_3));
            textCognitiveAnalysisExplained=text;
        }

    }

    @Override
    public void InitTouch() {

    }

    @OnClick({R.id.btnBack, R.id.imageBA, R.id.btnLeft, R.id.imageCAA, R.id.btnRight, R.id.btnCenter, R.id.imageCDR})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                // The first press only closes the report overlay; the next press uploads on a
                // fresh run and leaves.
                if(InWebView)
                {
                    textCaption.setText(R.string.home_text);
                    InWebView=false;
                    wExpertReport.setVisibility(View.GONE);
                }
                else
                {
                    // Upload here is skipped for a stored record, like the back key.
                    if (!ShowRecord)
                        setUpload();
                    setLeavePage();
                }
                break;
            // Loads the history page; ignored while the overlay is already open.
            case R.id.btnRight:
                if(InWebView)
                    break;

                textCaption.setText(R.string.main_back);
                InWebView=true;
                wExpertReport.setVisibility(View.VISIBLE);
                wExpertReport.loadUrl(detectHistoryRecordURL);
                break;
            case R.id.btnLeft:
                if(InWebView)
                    break;

                textCaption.setText(R.string.main_back);
                InWebView=true;
                wExpertReport.setVisibility(View.VISIBLE);
                wExpertReport.loadUrl(detectReportURL);
                break;

            // Sets up the course and leaves through setLeavePage.
            case R.id.btnCenter:
                setGoCourse();
                break;

            case R.id.imageCDR:
                // Shows the text prepared by setCognitiveRiskStatement; the listener is empty, so
                // the dialog only informs.
                MyAlert.showCommonOneButtonOrangeDialog(this, getString(R.string.dialogIllustrate_CognitiveDeclineRisk),
                        textCognitiveRiskStatement,
                        getString(R.string.msg_sure), 3, new MyAlert.OnDialogCommonClickListener() {
                            @Override
                            public void onDialogClick(View v, boolean isBtnPosClick) {

                            }
                        });
                break;
            case R.id.imageBA:
                MyAlert.showCommonOneButtonOrangeDialog(this, getString(R.string.dialogIllustrate_BrainAge),
                        textBrainAgeDescription,
                        getString(R.string.msg_sure), 3, new MyAlert.OnDialogCommonClickListener() {
                            @Override
                            public void onDialogClick(View v, boolean isBtnPosClick) {

                            }
                        });
                break;
            case R.id.imageCAA:
                MyAlert.showCommonOneButtonOrangeDialog(this, getString(R.string.dialogIllustrate_CognitiveAbilityAnalysis),
                        textCognitiveAnalysisExplained,
                        getString(R.string.msg_sure), 3, new MyAlert.OnDialogCommonClickListener() {
                            @Override
                            public void onDialogClick(View v, boolean isBtnPosClick) {

                            }
                        });
                break;
        }
    }

    /**
     * Mirrors btnBack, so the hardware back key and the on-screen button behave the same.
     */
    @Override
    public void setBackKeyClick() {
        if(InWebView) {
            textCaption.setText(R.string.home_text);
            InWebView=false;
            wExpertReport.setVisibility(View.GONE);
        } else {
            if (!ShowRecord)
                setUpload();
            setLeavePage();
        }
    }

    public void setUpload(){

        String Member_Code = "";
        // The member code comes from the user record in community mode and from the system account
        // otherwise.
        if(Global.IsCommunity)
            Member_Code = Variable.UserDB.Member_Code;
        else
            Member_Code = Variable.NowSystem.account;

        Variable.DetectStatusDB.setUpdateNext_Detect_Date(Member_Code);

        // Runs on replays too; only the local sample insert below is limited to fresh runs.
        callDetectStatesService(DetectStates.UploadRecord);

        if (!ShowRecord){
            RecordSampleInfoData sampleData=new RecordSampleInfoData();
            sampleData.setDetect_mmse(MMSE);
            sampleData.setDetect_mode(1);
            sampleData.setMember_Code(Member_Code);
            sampleData.setReaction_correct_rate(String.valueOf(RT_CN));
            sampleData.setMemory_correct_rate(String.valueOf(ME_CN));
            // Training_Code is treated as milliseconds and stored as seconds, with 0 falling back
            // to the current time in seconds. Example: 5000 becomes 5.
            long code = Variable.RecordDetectDB.Training_Code;
            if(code == 0){
                code = System.currentTimeMillis()/1000;
            }
            else{
                code = code / 1000;
            }
            sampleData.setTraining_code(code);
            sampleData.setDetect_brain_age(String.valueOf(brainAge));
            Variable.recordSampleInfoDB.InsertData(sampleData);
        }
    }

    private void setLeavePage(){
        // Resets the detection counter and page type before returning to MainActivity and
        // finishing this activity.
        Global.DetectFrequency=0;
        Global.nowDetectPageType= Global.DetectPageType.NotDetect;
        Intent intent = new Intent(SODADetectFinishActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void setGoCourse(){
        // These run before setLeavePage so the course setup is in place when MainActivity starts.
        Variable.protocol_App.InitTranslationTableNum();
        Variable.setDailyTask(Variable.DailyCourse.Play);
        Parameter.setPresetCourse();
        setLeavePage();
    }
}
