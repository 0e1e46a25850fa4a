/*
 * Runs the login step: it checks Wi-Fi, loads a community login page in a web view, and waits for
 * the page to finish on an app-scheme URL carrying JSON. saveLoginData stores the account fields,
 * then requests the member list, writes each member into the local user table and asks for
 * training records for every stored user. Each outcome of that request, success or failure, and a
 * parse failure as well, ends in goMenuPage. goMenuPage closes the progress run started before the
 * request and moves on to the Bluetooth or main screen. onRestart repeats the whole setup.
 */
package com.dalrito.sodahome;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalrito.Helper.CustomWebView;
import com.dalrito.LoginPreferences.GuidePreferences;
import com.dalrito.LoginPreferences.LoginPreferences;
import com.dalrito.api.ApiConnection;
import com.dalrito.api.ApiConstant;
import com.dalrito.api.ApiEncrypt;
import com.dalrito.base.BaseApplication;
import com.dalrito.data.MemberData;
import com.dalrito.library.CSVFile;
import com.dalrito.library.Config;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;
import com.dalrito.protocol.Protocol_App;
import com.dalrito.sql.SerialDB;
import com.dalrito.sql.UserDB;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Loads the community login web page. When it finishes on a URL that starts with "com.dalrito",
 * the JSON after "?data=" is stored in Variable.NowSystem, and the member list is fetched into the
 * local user table before moving on.
 */
public class LoginActivity extends MRAActivity{
    @BindView(R.id.proBar)
    ProgressBar proBar;
    @BindView(R.id.web)
    CustomWebView webView;
    private RelativeLayout titleBar;
    /**
     * When true, onPageFinished ignores finished pages, so no login data is read.
     */
    private boolean isCancelLoading;
    private Config config;
    /**
     * Request code for the guide screen; onActivityResult handles its result.
     */
    private static final int REQUEST_GUIDE = 1002;

    /**
     * account holds the decrypted community account, which saveLoginData removes from member
     * codes.
     */
    private String name, community_id, account, password;
    private ProgressDialog progress;
    private UserDB db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_web);
        ButterKnife.bind(this);
        // Registers this screen as the current activity in the shared Variable state before setup
        // starts.
        Variable.NowActivity = this;

        initParam();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key does not close this screen; it only shows a short
        // message.
        Toast.makeText(this, "Back to APP", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void InitParmeter() {
        Variable.NextPage = Variable.Page.LoginActivity;
    }

    @Override
    public void InitIntenerface() {
    }

    @Override
    public void InitTouch() {
    }

    @Override
    public void UpdateWebViewPage() {
        // Only once the web page history is empty is the close-app dialog shown.
        if (webView.canGoBack()) { // Monitoring web page back button click
            webView.goBack();
        } else {
            showDialogCloseApp();
        }
    }
    private void checkWifiState() {
        // The dialog cannot be cancelled; its button opens the system Wi-Fi settings.
        new AlertDialog.Builder(this).setCancelable(false).setTitle("請檢察網路連線狀態").setPositiveButton(getString(R.string.msg_sure), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        }).setOnKeyListener(new DialogInterface.OnKeyListener() {


            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Releasing the back key closes the dialog and also opens the settings. Returning
                // false leaves the key event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) { // 自動開啟Wifi連線畫面
                    dialog.dismiss();
                    startActivity(new Intent(
                            Settings.ACTION_WIFI_SETTINGS));
                }
                return false;
            }
        }).show();
    }
    protected void initParam() {
        config = Config.getInstance(this);
        // Loads the stored login data before the community id is read from BaseApplication.
        LoginPreferences.getLoginData(this);
        String communityId = BaseApplication.currentCommunityLogin.getCommunityId();
        // Without Wi-Fi nothing else is set up. onRestart calls this method again, so coming back
        // from the settings screen retries the setup.
        if (!Variable.getWifiState(getApplicationContext())) {
            checkWifiState();
        }else {
            setWebView(communityId);
            // Unless the stored update value is 1, the serial table is built and the value is set
            // to 2, the same value written before each move to the next screen.
            if (config.getDefault_SQL_Update_Val() != 1) {
                SerialDB db = new SerialDB(this);
                db.setBuild();
                config.setSQL_Update_Table_Val(2);
                db.close();
            }
        }
    }

    @Override
    public void setBackKeyClick() {
        showDialogCloseApp();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        initParam();
    }

    private void checkCommunityIsCourse() {
        getSystemTable.getIsTakeCourse(this, config, false);
    }

    private void setWebView(String communityId) {
        getInput_time();
        // Example: with community id 12 and a language value xx, the path ends in /soda/12/xx, or
        // /soda/12/xx2 in audit mode, since the 2 is appended to the language segment.
        String url = getString(R.string.api_url) + "/spoz/app/area_index/soda/" + communityId + "/" + Variable.getSysLanguage();
        if(Variable.IsAuditMode)
            url += "2";
        // Marks the session as community before the callbacks run. saveLoginData picks its JSON
        // keys by this flag, and the course check at the end of this method runs because of it.
        Global.IsCommunity = true;
        if (Variable.DEBUG_MODE)
            Log.d("LoginActivity", "dev url=" + url);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);

                if (isCancelLoading)
                    return;

                //判斷webview結束的url是否為App的protocol，判別是否取得回傳資料
                if (url.startsWith("com.dalrito")) {
                    if (Variable.DEBUG_MODE) {
                        Log.d("========", "dev url=" + url);
                    }
                    // The web view is hidden once the app-scheme URL arrives. The URL is
                    // percent-decoded so that the JSON after ?data= can be parsed.
                    webView.setVisibility(View.INVISIBLE);
                    String decodeData = Uri.decode(url);
                    saveLoginData(decodeData);
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 percent the bar is removed from the layout; below that it is shown and
                // set to the current value.
                if (newProgress >= 100) {
                    proBar.setVisibility(View.GONE);
                } else {
                    proBar.setVisibility(View.VISIBLE);
                    proBar.setProgress(newProgress);
                }
            }
        });
        if(Global.IsCommunity)
            checkCommunityIsCourse();
    }

    /**
     * Formats the current time with kk, an hour field that runs from 1 to 24.
     */
    private String getInput_time() {
        return DateFormat.format("yyyy-MM-dd kk:mm:ss", Calendar.getInstance().getTime()).toString();
    }

    private void saveLoginData(String value) {
        JSONObject jsonObject, dataObject;
        try {
            if (Variable.DEBUG_MODE)
                Log.d("========", "dev value = " + value);
            // indexOf gives the position of ?data=, and adding its 6 characters skips past it, so
            // for ...?data={"data":{...}} the substring starts at the opening brace. If the marker
            // is missing, indexOf returns -1, the substring starts at index 5, and the JSON parse
            // that follows throws.
            int startIdx = value.indexOf("?data=");
            String jsonStr = value.substring(startIdx + 6, value.length());
            if (Variable.DEBUG_MODE)
                Log.d("========", "dev jsonStr = " + jsonStr);
            jsonObject = new JSONObject(jsonStr);
            // The account fields sit under a nested data object.
            dataObject = jsonObject.getJSONObject("data");
            // Community logins carry account and community_id. Other logins carry email and
            // member_id, which are stored in the same NowSystem fields.
            if (Global.IsCommunity) {
                Variable.NowSystem.account = dataObject.getString("account");
                Variable.NowSystem.password = dataObject.getString("password");
                Variable.NowSystem.community_name = dataObject.getString("name");
                Variable.NowSystem.community_id = dataObject.getString("community_id");
                Variable.NowSystem.Save();
                // Only this branch sets account, the text later removed from member codes.
                account = ApiEncrypt.decryptData(Variable.NowSystem.account);
            } else {
                Variable.NowSystem.account = dataObject.getString("email");
                Variable.NowSystem.password = dataObject.getString("password");
                Variable.NowSystem.community_name = dataObject.getString("name");
                Variable.NowSystem.community_id = dataObject.getString("member_id");
                Variable.NowSystem.Save();
            }
        } catch (Exception e) {
            // Any parse or save failure marks the login as missing and as an error to report, then
            // leaves through goMenuPage without fetching members.
            Variable.IsNoLogin = true;
            Variable.IsPushError = true;
            goMenuPage();
            e.printStackTrace();
            return;
        }
        if (Variable.DEBUG_MODE) {
            Log.d("Loginact", "dev account = " + Variable.NowSystem.account);
            Log.d("Loginact", "dev password = ***");
            Log.d("Loginact", "dev community_name = " + Variable.NowSystem.community_name);
            Log.d("Loginact", "dev community_id = " + Variable.NowSystem.community_id);
        }
        Global.updateCourse = true;
        // Starts a progress run with the synchronization message. goMenuPage ends it with
        // setCompletingRun, and each of the four member-request callbacks reaches goMenuPage.
        Variable.setStartingRun(getString(R.string.synchronization), false, false, this);
        CSVFile.setActivity(this);

        Global.IsCommunity = true;
        ApiConnection.getMember(new ApiConnection.OnGetMemberListener() {
            @Override
            public void onRequestSuccess(ArrayList<MemberData> member) {
                // member_index keeps the largest numeric remainder found across all member codes,
                // and it is written to the serial table after the loop.
                int member_index = 0, lastIndex = 0;
                SerialDB sql = new SerialDB(LoginActivity.this);
                sql.account = Variable.NowSystem.account;
                sql.is_test_website = ApiConstant.getNowAPIType();
                // Each member is copied into the shared Variable.UserDB fields and inserted, so
                // one record object is overwritten for every member.
                for (MemberData tmp : member) {
                    Variable.UserDB.User_Name = tmp.getmember_name();
                    // Sex code 1 maps to the first gender label; any other value maps to the
                    // second.
                    if (tmp.getsex() == 1) {
                        Variable.UserDB.User_Gender = "男";
                    } else {
                        Variable.UserDB.User_Gender = "女";
                    }

                    // The birthday has dash-separated parts (year, month, day); a missing month or
                    // day is stored as empty text.
                    String[] birthday = tmp.getbirthday().split("\\-");
                    Variable.UserDB.setUser_Community(Variable.NowSystem.community_name);
                    Variable.UserDB.User_Barcode = "null";
                    Variable.UserDB.User_Score = tmp.getfraction();
                    Variable.UserDB.User_ID = tmp.getmember_id();
                    String strEncode = tmp.getmember_code();
                    String strDecode = "";
                    // Member_Code is always stored encrypted. An encrypted code is decrypted for
                    // parsing; a plain one is kept for parsing and encrypted for storage.
                    if (ApiEncrypt.getDataHaveEncode(strEncode)) {
                        strDecode = ApiEncrypt.decryptData(strEncode);
                    } else {
                        strDecode = strEncode;
                        strEncode = ApiEncrypt.encryptData(strEncode);

                    }
                    // Example: if the decrypted code is the account text followed by 15, removing
                    // the account leaves 15, which becomes the candidate index.
                    strDecode = strDecode.replace(account, "");
                    lastIndex = Variable.StringToInt(strDecode);
                    if (member_index < lastIndex)
                        member_index = lastIndex;
                    Variable.UserDB.Member_Code = strEncode;
                    // Example: 1950-3-7 gives 1950, 3 and 7.
                    Variable.UserDB.User_Birth = birthday[0];
                    Variable.UserDB.User_Birth_Month = birthday.length > 1 ? birthday[1] : "";
                    Variable.UserDB.User_Birth_Day = birthday.length > 2 ? birthday[2] : "";
                    Variable.UserDB.User_Account = tmp.getaccount();
                    Variable.UserDB.User_Password = "null";
                    Variable.UserDB.Upd_Upload = tmp.getupd_upload();
                    Variable.UserDB.Ins_Upload = tmp.getins_upload();
                    Variable.UserDB.Del_Upload = tmp.getdel_upload();
                    // Fixed starting values for the score averages and the sync time; they do not
                    // come from the server.
                    Variable.UserDB.Average_Score = "0-0;0-0;0-0;0-0";
                    Variable.UserDB.Sync_Date = "2018-01-01 09:00:00";
                    Variable.UserDB.member_status = tmp.getMember_status();
                    Variable.UserDB.WEIGHT = tmp.getweight();
                    Variable.UserDB.HEIGHT = tmp.getheight();
                    Variable.UserDB.Fraction = tmp.getfraction();
                    Variable.UserDB.Area_Member_Id = String.valueOf(tmp.getArea_member_id());
                    Variable.UserDB.InsertData();
                }
                // The serial row is written once, after all members, with the highest index found.
                sql.member_index = member_index;
                sql.InsertData();
                sql.close();
                if (Variable.DEBUG_MODE)
                    Log.d("Ins_Update", "saveLoginData:" + Variable.UserDB.Ins_Upload);
                ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>();
                arrayList = Variable.UserDBAPI.SelectAllUser();
                if (Variable.DEBUG_MODE)
                    Log.d("login", "dev arrayList.size =" + arrayList.size());
                if (arrayList.size() != 0) {
                    // getTraingRecordAPI takes no argument, so each stored user is selected into
                    // the shared Variable.UserDB right before its request.
                    for (int i = 0; i < arrayList.size(); i++) {
                        HashMap<String, Object> data = arrayList.get(i);
                        Variable.UserDB.SelectByMember(data.get("Member_Code").toString());
                        ApiConnection.getTraingRecordAPI();
                    }
                }
                // The fixed 3-second wait does not track whether the record requests have
                // finished.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        config.setSQL_Update_Table_Val(2);
                        goMenuPage();
                    }
                }, 3000);
            }

            @Override
            public void onRequestNoUser() {
                Variable.IsNoUser = true;
                config.setSQL_Update_Table_Val(2);
                goMenuPage();
            }

            @Override
            public void onRequestFail(String message) {
                config.setSQL_Update_Table_Val(2);
                goMenuPage();
            }

            @Override
            public void onNetworkOrServerFailed(String message) {
                config.setSQL_Update_Table_Val(2);
                goMenuPage();
            }
        });
    }

    /**
     * Closes the progress run, then routes by session type. Community logins go to
     * BluetoothActivity with CommunityFirstLogin set, after the page tracking and the disconnect
     * countdown are updated; the first-login state is reported unless today's task is a course.
     * Other logins go to MainActivity.
     */
    final void goMenuPage() {
        Variable.setCompletingRun();
        if (!Global.IsCommunity) {
            if (Variable.getDailyTask() == Variable.DailyCourse.PauseGame ||
                    Variable.getDailyTask() == Variable.DailyCourse.Finish ||
                    Variable.getDailyTask() == Variable.DailyCourse.Course){
            }else if(Global.IsCommunity){
                Variable.UserDB.SelectLastUser();
                callDetectStatesService(DetectStates.FirstLogin);
            }
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
        else {
            if (Variable.DEBUG_MODE)
                Log.d("login", "goMenuPage");
            Variable.LastPage = Variable.NowPage;
            Variable.NowPage = Variable.Page.BluetoothActivity;
            if(Variable.getDailyTask() != Variable.DailyCourse.Course)
                callDetectStatesService(DetectStates.FirstLogin);
            Variable.protocol_App.setDisConnectCountdown(Protocol_App.countdownInBluetooth);
            Intent myIntent = new Intent(LoginActivity.this, BluetoothActivity.class);
            myIntent.putExtra("CommunityFirstLogin", true);
            LoginActivity.this.startActivity(myIntent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            LoginActivity.this.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the guide request is handled. On OK the guide is marked read and a new
        // LoginActivity is started; for any result this instance finishes.
        if (requestCode == REQUEST_GUIDE) {
            if (resultCode == RESULT_OK) {
                GuidePreferences.setReadGuide(this);
                startActivity(new Intent(this, LoginActivity.class));
            }
            finish();
        }
    }

    @Override
    public void setLoginSuccess() {
        // Same ending as a successful member fetch, but after 500 milliseconds instead of 3
        // seconds.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                config.setSQL_Update_Table_Val(2);
                goMenuPage();
            }
        }, 500);
    }
}
