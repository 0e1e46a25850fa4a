/*
 * Shows one of two web pages in a WebView, a health passport page or a one-day daily report, and
 * turns special links clicked in that page into training actions. onCreate reads the
 * "IsHealthPassport" extra into nowWebState, and that state picks the URL built in setWebView and
 * decides whether in-page navigation is allowed. Links starting with "com", clicked while the
 * current page is on the API host, are parsed by StringAnalysis into an AIExerciseObject. That
 * object can queue daily course data and finish, launch another installed app with JSON, write a
 * course table, or load the link. One static progress dialog covers page loads and downloads.
 * Global Variable and Parameter state is reset when the user leaves through back, home or the
 * start button.
 */
package com.dalrito.sodahome;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalrito.Helper.CustomWebView;
import com.dalrito.Helper.ProgressBarHelper;
import com.dalrito.LoginPreferences.GuidePreferences;
import com.dalrito.api.ApiConnection;
import com.dalrito.api.ApiConstant;
import com.dalrito.base.GetSystemTable;
import com.dalrito.base.MyAlert;
import com.dalrito.data.AIExerciseObject;
import com.dalrito.im.IM_Service;
import com.dalrito.library.Config;
import com.dalrito.library.DownloaderFile;
import com.dalrito.library.HomeWatcher;
import com.dalrito.library.Parameter;
import com.dalrito.library.StringAnalysis;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;
import com.dalrito.sql.UserDB;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthActivity extends Activity {
    /**
     * REQUEST_GUIDE pairs goResultPage with onActivityResult. The other two codes are only matched
     * in onActivityResult.
     */
    private static final int REQUEST_GUIDE = 1002,
            MY_PERMISSIONS_REQUEST_READ_WRITE = 1003,
            MY_PERMISSIONS_VIEW = 1004;
    @BindView(R.id.web)
    CustomWebView webView;
    @BindView(R.id.webTitle)
    TextView webTitle;

    private String url, contentDisposition, mimeType, account, password, name, community_id;
    /**
     * Static, so it is shared by every instance of this activity. showDialog and closeDialog keep
     * at most one progress dialog open by treating null as "none shown".
     */
    private static Dialog dialog;
    private HomeWatcher mHomeWatcher;
    /**
     * When true, onPageFinished returns early, leaving the dialog and the WebView visibility as
     * they were.
     */
    private boolean isCancelLoading;
    /**
     * Last URL that was loaded or finished and did not start with "com" or "com.dalrito".
     */
    private String nowURL_ = "";
    /**
     * Set only in onCreate. It controls both the URL in setWebView and whether
     * shouldOverrideUrlLoading allows navigation.
     */
    private WebState nowWebState = WebState.HealthPassport;
    private Config config;
    private UserDB db;
    private GetSystemTable getSystemTable;
    enum  WebState{
        HealthPassport,
        DailyReport
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_daily_task);
        ButterKnife.bind(this);
        config = com.dalrito.library.Config.getInstance(HealthActivity.this);
        getSystemTable = new GetSystemTable();
        // A missing extra defaults to true, so the health passport page is shown unless the caller
        // passes false.
        boolean isHealthPassport =  getIntent().getBooleanExtra("IsHealthPassport", true);
        if(!isHealthPassport){
            nowWebState = WebState.DailyReport;
            webTitle.setText(R.string.daily_report);
        }
        else{
            webTitle.setText(R.string.recommend_cloud);
        }
        // initParam ends in setWebView, so the page starts loading before the home watcher is
        // registered.
        initParam();
        InitHomeWatcher();
    }


    @Override
    public void onBackPressed() {
        // Back resets the page type and daily course to None and clears Parameter state. A home
        // press sets HomeClose instead.
        Variable.webPageType = Variable.WebPageType.NotWeb;
        Variable.setDailyTask(Variable.DailyCourse.None);
        finish();
        Parameter.clear();
    }

    /**
     * A home press marks the daily course HomeClose, tells the current activity through
     * setHomeKeyPassClose and finishes. The watcher is stopped and released in onDestroy.
     */
    private void InitHomeWatcher() {
        mHomeWatcher = new HomeWatcher(HealthActivity.this);
        mHomeWatcher
                .setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
                    @Override
                    public void onHomePressed() {
                        Variable.webPageType = Variable.WebPageType.NotWeb;
                        Variable.setDailyTask(Variable.DailyCourse.HomeClose);
                        Variable.NowActivity.setHomeKeyPassClose();
                        finish();
                    }

                    @Override
                    public void onHomeLongPressed() {

                    }
                });
        mHomeWatcher.startWatch();
    }

    @OnClick(R.id.start_bt)
    public void onViewClicked(View view) {
        // The start button first acts as in-page back. The progress dialog is shown because goBack
        // starts a load whose onPageFinished closes it.
        if (webView.canGoBack()) {
            webView.goBack();
            showDialog();
        }
        else
        {
            // The daily report finishes without touching global state. The health passport resets
            // it the same way onBackPressed does.
            if(nowWebState !=  WebState.HealthPassport)
                finish();
            else {
                Variable.webPageType = Variable.WebPageType.NotWeb;
                Variable.setDailyTask(Variable.DailyCourse.None);
                finish();
                Parameter.clear();
            }
        }
    }

    protected void initParam() {
        Variable.NextPage = Variable.Page.HealthActivity;

        // Storage permissions are requested at runtime only on API 23 to 28. Request code 0 has no
        // handler in onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Android 6.0 ~ 9 需在執行時申請外部儲存權限
            if ((ActivityCompat.checkSelfPermission(HealthActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        0);
            }
        }
        setWebView();
    }

    /**
     * Base64.DEFAULT inserts line breaks, so every "\n" is stripped to give a single line. For
     * example, "abc" becomes "YWJj". On an encoding error the result is the empty string.
     */
    private String getBase64(String text) {
        byte[] binary;
        String BASE64File = "";
        try {
            binary = text.getBytes("UTF-8");
            BASE64File = Base64.encodeToString(binary, Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        BASE64File = BASE64File.replace("\n", "");
        return BASE64File;
    }

    private void setWebView() {
        String webURL = "";
        switch(nowWebState){
            case DailyReport:
                // Both date tokens are replaced with the same day, so the report covers one day.
                // For example, ".../web/start_date/end_date/ID/lang" becomes ".../web/D/D/ID/lang"
                // when today is D.
                String today = Variable.GatDate();
                webURL = getString(R.string.api_url) + "/spoz/login/member_daily_report/web/start_date/end_date/" + Variable.UserDB.getArea_Member_Id()
                        + "/" + Variable.getSysLanguage();
                webURL = webURL.replace("start_date",today);
                webURL = webURL.replace("end_date", today);
                webView.loadUrl(webURL);
                break;
            case HealthPassport:
                // Community mode identifies the user by area member id. Otherwise the personal
                // member code is used.
                if(Global.IsCommunity)
                    webURL = getString(R.string.api_url) + ApiConstant.getHealthPostURL() + Variable.UserDB.getArea_Member_Id() + "/soda/"
                            + Variable.getSysLanguage();
                else
                    webURL = getString(R.string.api_url) + ApiConstant.getHealthPostURL() + Variable.UserDB.getPersonalMember_Code() + "/soda/"
                            + Variable.getSysLanguage();
                webView.loadUrl(webURL);
                break;

            default:
                break;
        }

        if(Variable.DEBUG_MODE) Log.d("health", "janet url=" + webURL);

        // Allows mixed HTTP/HTTPS content on API 21 and above.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Shown before the first load finishes. onPageFinished closes it unless the URL ends with
        // "#".
        showDialog();
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // On the daily report every link is blocked with a toast. Returning true stops the
                // WebView from navigating.
                if(nowWebState !=  WebState.HealthPassport) {
                    Toast.makeText(HealthActivity.this, getString(R.string.notSupportFeature), Toast.LENGTH_SHORT).show();
                    return true;
                }
                showDialog();
                // URLs beginning with "com" are app commands, not web pages.
                if (url.substring(0, 3).contentEquals("com")) {
                    // Commands are honoured only when the page currently shown is on the same host
                    // as api_url. Otherwise the link is ignored and the dialog closed.
                    if (!isApiPage(view.getUrl())) {
                        closeDialog();
                        return true;
                    }

                    String[] str = url.split("//");
                    if (str.length > 0) {
                        // str keeps the pieces split from the still-encoded URL, while url is
                        // decoded before both go to StringAnalysis.
                        url = Uri.decode(url);
                        AIExerciseObject object = StringAnalysis.getAnalysisText(str, url);
                        // With StartTraining, the JSON is applied to the global account and course
                        // state. The activity finishes with the course set to Play only if
                        // Parameter has next daily data.
                        if(object.StartTraining){
                            // goto special course
                            Variable.setDailyTask(Variable.DailyCourse.None);
                            boolean isEncodeJson = encodeJson(object.json);
                            if(isEncodeJson) {
                                if(Parameter.haveNextDailyData()){
                                    Variable.setDailyTask(Variable.DailyCourse.Play);
                                    finish();
                                }
                            }
                        }
                        else if (object.isTraining) {

                            // When getHaveReadWritePermissions returns false, the target app is
                            // launched directly. If no launch intent exists for the package, the
                            // other-machine dialog is shown with no error text.
                            if(!getHaveReadWritePermissions()){
                                Intent intent = getPackageManager().getLaunchIntentForPackage(object.packageName);
                                if(intent == null)
                                    gotoOtherMachineDoing(object, "");
                                else{
                                    // The fixed string in the JSON is replaced by the current
                                    // account before it is sent as the "data" extra.
                                    String json = object.json.replace("tW+BGVQzY9Mcj2YA0lUDgg==", Variable.NowSystem.account);
                                    intent.putExtra("time", System.currentTimeMillis());
                                    intent.putExtra("data", json);
                                    intent.putExtra("url", "");
                                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                    startActivity(intent);
                                }
                            }
                            else {
                                // The course table CSV is written first. In community mode a
                                // failed write shows the other-machine dialog with
                                // getSystemTable's error message. Outside community mode the app
                                // is launched whatever the write result.
                                boolean isSuccess = getSystemTable.writeGoToCourseTableCSV(HealthActivity.this, object, config);
                                if (!isSuccess && Global.IsCommunity) {
                                    gotoOtherMachineDoing(object, getSystemTable.getErrorMessage());
                                } else if(!Global.IsCommunity){
                                    Intent intent = getPackageManager().getLaunchIntentForPackage(object.packageName);
                                    if(intent == null)
                                        gotoOtherMachineDoing(object, "");
                                    else{
                                        String json = object.json.replace("tW+BGVQzY9Mcj2YA0lUDgg==", Variable.NowSystem.account);
                                        intent.putExtra("time", System.currentTimeMillis());
                                        intent.putExtra("data", json);
                                        intent.putExtra("url", "");
                                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                        startActivity(intent);
                                    }
                                }
                            }

                            // Training commands never navigate the WebView.
                            return true;
                        } else {
                            // Other "com" commands that StringAnalysis does not flag as training
                            // are loaded in the WebView as they are.
                            view.loadUrl(url);
                        }
                    }
                } else {
                    nowURL_ = url;
                    view.loadUrl(url);
                }
                // After loadUrl has already been called, the method returns false on API 26 and
                // above and true below it.
                return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? false : true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (isCancelLoading)
                    return;
                url = Uri.decode(url);
                // A URL ending in "#" keeps the progress dialog showing. Any other URL closes it.
                if (url.substring(url.length() - 1).contentEquals("#"))
                    showDialog();
                else
                    closeDialog();
                // "com.dalrito" URLs hide the WebView and leave nowURL_ unchanged. Other pages are
                // shown and recorded.
                if (url.startsWith("com.dalrito")) {
                    if(Variable.DEBUG_MODE) Log.d("healthActivity", "janet url=" + url);
                    webView.setVisibility(View.INVISIBLE);
                } else {
                    webView.setVisibility(View.VISIBLE);
                    nowURL_ = url;
                }
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                showDialog();
                int systemVersion = Build.VERSION.SDK_INT;
                // Below API 29 the file is fetched by the DownloaderFile task. From API 29 the
                // system DownloadManager saves it to the public Downloads folder and shows a
                // notification.
                if(systemVersion < Build.VERSION_CODES.Q){
                    closeDialog();
                    downloadBySystem(url, contentDisposition, mimeType);
                }
                else{
                    // The file name comes from the URL, the Content-Disposition header and the
                    // MIME type. It is used both as the download title and as the saved file name.
                    String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);

                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setTitle(fileName);
                    request.setMimeType(mimeType);
                    request.allowScanningByMediaScanner();
                    request.setAllowedOverMetered(true);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

                    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    dm.enqueue(request);
                    closeDialog();
                    // The success toast is shown as soon as the request is queued, not when the
                    // download completes, and it uses Variable.NowActivity as its context.
                    Toast.makeText(Variable.NowActivity, Variable.NowActivity.getString(R.string.fileDownloadSuccess) + fileName, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Compares hosts case-insensitively. It returns false for a null page URL or for an api_url
     * with no host.
     */
    private boolean isApiPage(String pageUrl) {
        if (pageUrl == null)
            return false;
        String apiHost = Uri.parse(getString(R.string.api_url)).getHost();
        String pageHost = Uri.parse(pageUrl).getHost();
        return apiHost != null && apiHost.equalsIgnoreCase(pageHost);
    }

    /**
     * Opens the given file with any app that handles the MIME type. If none exists, a toast is
     * shown instead of letting the exception escape.
     */
    private void TestDownload(File path, String mine){
        Uri uri = Uri.fromFile(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mine);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(HealthActivity.this, "No Application available to view PDF",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the per-app all-files access screen. If that throws, it falls back to the general
     * all-files access list. Both use the same request code.
     */
    private void showReadWritePermissions(){
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse(String.format("package:%s",new Object[]{getApplicationContext().getPackageName()})));
            startActivityForResult(intent, MY_PERMISSIONS_REQUEST_READ_WRITE);
        } catch (Exception e) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
            startActivityForResult(intent, MY_PERMISSIONS_REQUEST_READ_WRITE);
        }
    }

    /**
     * This activity finishes right after starting ResultsActivity. The REQUEST_GUIDE result is
     * therefore handled by onActivityResult only if this instance still receives it.
     */
    private void goResultPage() {
        Intent intent = new Intent(this, ResultsActivity.class);
        startActivityForResult(intent, REQUEST_GUIDE);
        finish();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // With RESULT_OK the guide is marked as read and a fresh health passport screen opens.
        // This instance finishes whether or not the result was OK.
        if (requestCode == REQUEST_GUIDE) {
            if (resultCode == RESULT_OK) {
                GuidePreferences.setReadGuide(HealthActivity.this);
                Intent intent = new Intent(this, HealthActivity.class);
                intent.putExtra("IsHealthPassport",true);
                startActivity(intent);
            }
            finish();
        }
        else if (requestCode == MY_PERMISSIONS_REQUEST_READ_WRITE) {
            int systemVersion = Build.VERSION.SDK_INT;
        }
        else if (requestCode == MY_PERMISSIONS_VIEW) {
            closeDialog();
        }
    }

    /**
     * A positive answer in the permissions dialog passes the stored url, contentDisposition and
     * mimeType fields to setDepositParam.
     */
    private void showAskDialog() {
        MyAlert.showAskPermissions(this);
        MyAlert.setOnDialogPermissionsClickListener(new MyAlert.OnDialogPermissionsClickListener() {
            @Override
            public void onDialogClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    setDepositParam(url, contentDisposition, mimeType);
                }
            }
        });
    }


    private void setDepositParam(String url, String contentDisposition, String mimeType) {
        this.url = url;
        this.contentDisposition = contentDisposition;
        this.mimeType = mimeType;
    }


    /**
     * Shows the start toast, closes the progress dialog and runs DownloaderFile with the URL,
     * disposition and MIME type, in that order.
     */
    private void downloadBySystem(String url, String contentDisposition, String mimeType) {
        Toast.makeText(HealthActivity.this, getString(R.string.downloadStart), Toast.LENGTH_SHORT).show();
        closeDialog();
        DownloaderFile task = new DownloaderFile();
        String[] params = {url, contentDisposition, mimeType};
        task.execute(params);
    }

    /**
     * True exactly when the package manager has a launch intent for the package.
     */
    public boolean IsHaveInstallApp(String packageName) {
        boolean isHave = false;
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if(intent != null)
            isHave = true;
        return isHave;
    }

    /**
     * Returns false when the package has no launch intent or no activity handles it. On success
     * the daily URL is cleared and sent as empty. Message 1A is sent only when the IM service
     * status is 1, and then this activity finishes.
     */
    public boolean openApp(Context context, String packageName, String json) {
        PackageManager manager = context.getPackageManager();
        try {
            Intent i = manager.getLaunchIntentForPackage(packageName);
            if (i == null) {
                return false;
            }
            Parameter.setUrlDaily("");
            if (Variable.DEBUG_MODE) Log.w("LuLu", "send json:" + json);
            i.putExtra("data", json);
            i.putExtra("url", Parameter.getUrlDaily());
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(i);
            if(IM_Service.connectStatus == 1)
                Variable.protocol_App.Send_1A();
            finish();
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }


    /**
     * The JSON must contain string fields "account" and "memberCode". If either is missing or the
     * text is not JSON, the method returns false and changes no global state. If the member code
     * differs from the logged-in member, the user record is switched. Training days are fetched
     * only when Parameter.encodingJson succeeds, but the method returns true either way.
     */
    private boolean encodeJson (String json){
        try {
            JSONObject obj = new JSONObject(json);
            String account = obj.getString("account");
            String memberCode = obj.getString("memberCode");
            Global.setAccount(account);
            Global.setMemberCode(memberCode);
            Variable.NowSystem.account = account;
            if(!Variable.UserDB.Member_Code.contentEquals(memberCode)){
                // 使用不同的會員登入
                Variable.UserDB.SelectByMember(memberCode);
            }
            // 紀錄 memberCode
            Parameter.setCourseMemCode(memberCode);
            if(Parameter.encodingJson(json))
                ApiConnection.getAiTrainingDay("all",true,null);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The device name is chosen from object.KIND and stays empty for any other kind. It is
     * inserted by replacing the literal "%1$d" in the string resource. When errorMessage is empty,
     * the message starts with a line break.
     */
    public void gotoOtherMachineDoing(final AIExerciseObject object, String errorMessage){
        String nameKind = "";
        if(object.KIND == Parameter.dalriTo.brainrich_community || object.KIND == Parameter.dalriTo.brainrich)
            nameKind = getResources().getString(R.string.BrainRichMachine);
        else if(object.KIND == Parameter.dalriTo.spoz_community || object.KIND == Parameter.dalriTo.spoz)
            nameKind = getString(R.string.SPOZMachine);
        else if(object.KIND == Parameter.dalriTo.kada)
            nameKind = getResources().getString(R.string.KADAMachine);
        String message = errorMessage + "\n" + getResources().getString(R.string.gotoOtherMachine).replace("%1$d", nameKind);
        final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(HealthActivity.this).create();
        // 載入外框
        View viewAlert = LayoutInflater.from(HealthActivity.this).inflate(R.layout.dialog_daily, null);
        // 訊息
        TextView textMessage = (TextView) viewAlert.findViewById(R.id.dialog_message);
        textMessage.setText(message);
        // 下一項
        TextView textGoNext = (TextView) viewAlert.findViewById(R.id.dialog_goNext);
        textGoNext.setText(R.string.Daily_Next_OK);
        textGoNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                closeDialog();
            }
        });
        alertDialog.setView(viewAlert);
        // The dialog cannot be cancelled by touch. Back and the OK text both cancel it and also
        // close the progress dialog. The key listener returns false, so the back key is not
        // consumed.
        alertDialog.setCancelable(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alertDialog.cancel();
                    closeDialog();
                }
                return false;
            }
        });
        alertDialog.show();
    }


    /**
     * If a dialog is already showing, this does nothing. Backing out of the progress dialog
     * dismisses it and then runs onBackPressed, which resets state and finishes.
     */
    private void showDialog(){
        if(dialog != null)
            return;
        dialog = ProgressBarHelper.showProgressDialog(this, new ProgressBarHelper.OnBackPressedListener() {
            @Override
            public void onBackPressedCancel(Dialog dialog) {
                ProgressBarHelper.dismissProgressDialog(dialog);
                onBackPressed();
            }
        });
    }

    /**
     * Resetting the field to null lets the next showDialog create a new dialog.
     */
    private  void closeDialog(){
        if(dialog != null) {
            ProgressBarHelper.dismissProgressDialog(dialog);
            dialog = null;
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Closing the static dialog here keeps a progress dialog from outliving this activity.
        closeDialog();
        mHomeWatcher.stopWatch();
        mHomeWatcher = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(getHaveReadWritePermissions() && getSystemTable != null && Variable.im_Service != null) {
            // Checked only in community mode, with no daily task open and an IM connection status
            // other than 0 or 2. If the course table was taken and offline daily data exists, the
            // course is set to Play and the activity finishes.
            if (!Parameter.IsOpenDailyTask() && Global.IsCommunity && Variable.im_Service.connectStatus != 0 && Variable.im_Service.connectStatus != 2) {
                boolean isTakeData = getSystemTable.getIsTakeCourse(this, config, false);
                if (isTakeData) {
                    // 有收到table, 再檢查有無離線資訊
                    Variable.setDailyTask(Variable.DailyCourse.None);
                    if (Parameter.getDailyDataSize() > 0) {
                        Variable.setDailyTask(Variable.DailyCourse.Play);
                        finish();
                    }
                }
            }
        }
    }

    /**
     * On API 30 and above the result is whether the app has all-files access, and it is also
     * stored in Global.havePermissions. Below API 30 it returns true and leaves that flag
     * unchanged.
     */
    public boolean getHaveReadWritePermissions() {
        int systemVersion = Build.VERSION.SDK_INT;
        if (systemVersion >= Build.VERSION_CODES.R) {
            boolean isExternalStorageManager = Environment.isExternalStorageManager();
            if(!isExternalStorageManager){
                Global.havePermissions = false;
                return  false;
            }
            else
                Global.havePermissions = true;
        }
        return true;
    }

}
