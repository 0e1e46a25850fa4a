/*
 * Shows the daily-task web page in a WebView and turns its special links into course actions.
 * InitParmeter loads the URL from Parameter. The WebViewClient catches links that begin with "com"
 * and parses them with StringAnalysis into an AIExerciseObject. That object either stores course
 * JSON through encodeJson and finishes with the daily task set to Play, or launches another
 * installed app with the exercise JSON; any other such link is loaded as a hidden page. State is
 * shared through the static Variable, Parameter and Global holders, which the back, close and Home
 * handlers reset before finishing. One static progress dialog covers page loads, and downloads go
 * through DownloaderFile or the system DownloadManager depending on API level.
 */
package com.dalrito.sodahome;

import android.Manifest;
import android.app.Activity;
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
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalrito.Helper.CustomWebView;
import com.dalrito.Helper.ProgressBarHelper;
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

import org.json.JSONException;
import org.json.JSONObject;

public class DailyTaskActivity extends Activity {
    /**
     * Filled by ButterKnife.bind in onCreate, so it is null until then.
     */
    @BindView(R.id.web)
    CustomWebView webView;
    /**
     * Found in InitParmeter and driven by MyWebChromeClient from page load progress.
     */
    ProgressBar progressBar;
    /**
     * Last URL shown as a visible page; swipe-to-refresh reloads it.
     */
    private String nowURL_ = "";

    private Config config;
    private HomeWatcher mHomeWatcher;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Created in onCreate after InitParmeter, so onStart checks it for null before use.
     */
    private GetSystemTable getSystemTable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_daily_task);
        // Binding must come before InitParmeter, because setWebView and the refresh callbacks use
        // webView.
        ButterKnife.bind(this);

        InitParmeter();
        InitHomeWatcher();
        getSystemTable = new GetSystemTable();
    }


    /**
     * Wires pull-to-refresh, asks for storage permission where needed, and starts loading the
     * daily URL. If the daily task was in the Course state, it stores the pending course JSON and
     * may finish at once with the task set to Play.
     */
    public void InitParmeter()
    {
        config = Config.getInstance(this);

        Variable.NextPage = Variable.Page.DailyTaskActivity;

        progressBar = findViewById(R.id.progressBar);
        swipeRefresh = findViewById(R.id.swipe_contain);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.loadUrl(nowURL_);
            }
        });
        // Pull-to-refresh is allowed only when the WebView is scrolled to the top; any positive
        // scrollY lets the page scroll instead.
        swipeRefresh.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                return webView.getScrollY() > 0;
            }
        });

        // The runtime storage request applies from API 23 through API 28 and is skipped from API
        // 29; on API 30 and later getHaveReadWritePermissions checks all-files access instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            }
        }
        setWebView();

        if ( Variable.getDailyTask() == Variable.DailyCourse.Course )
        {
           // The state is reset to None first, so with no daily data the activity stays open with
           // the task cleared.
           Variable.setDailyTask(Variable.DailyCourse.None);

            // Whether or not encodeJson parses the JSON, a non-empty daily data list in Parameter
            // switches the task to Play and finishes.
            if (encodeJson(Parameter.getJson()) )
            {
                if( Parameter.getDailyDataSize() > 0 )
                {
                    Variable.protocol_App.InitTranslationTableNum();
                    Variable.setDailyTask(Variable.DailyCourse.Play);
                    finish();
                }
            }
            else
            {
                if( Parameter.getDailyDataSize() > 0 )
                {
                    Variable.protocol_App.InitTranslationTableNum();
                    Variable.setDailyTask(Variable.DailyCourse.Play);
                    finish();
                }
            }

        }
    }



    /**
     * Watches for the Home key until onDestroy stops the watcher. A long press does nothing.
     */
    private void InitHomeWatcher()
    {
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                Variable.webPageType = Variable.WebPageType.NotWeb;
                Variable.setDailyTask(Variable.DailyCourse.HomeClose);
                // Parameter is cleared before Variable.NowActivity is told about the Home close
                // and before finishing.
                Parameter.clear();
                Variable.NowActivity.setHomeKeyPassClose();
                finish();
            }

            @Override
            public void onHomeLongPressed() {

            }
        });
        mHomeWatcher.startWatch();

    }


    /**
     * Resets the shared page type and task state, then clears Parameter. finish only schedules the
     * close, so the clear after it still runs here.
     */
    public void onBackPressed() {
        Variable.webPageType = Variable.WebPageType.NotWeb;
        Variable.setDailyTask(Variable.DailyCourse.None);
        finish();
        Parameter.clear();
    }





    /**
     * The start button works as a back key for the WebView. With history it shows the progress
     * dialog, which stays until onPageFinished closes it; with no history it leaves the same way
     * onBackPressed does.
     */
    @OnClick(R.id.start_bt)
    public void onViewClicked(View view) {

        if (webView.canGoBack())  { // 若可以後退就執行goBack()
            webView.goBack();
            showDialog();
        }
        else
        {
            Variable.webPageType = Variable.WebPageType.NotWeb;
            Variable.setDailyTask(Variable.DailyCourse.None);
            finish();
            Parameter.clear();
        }
    }

    /**
     * Shows the progress dialog, loads Parameter.getUrlDaily, and installs the progress client,
     * the link router and the download handler.
     */
    private void setWebView()
    {
        String URL = Parameter.getUrlDaily();
        if (Variable.DEBUG_MODE) {
            Log.w("0409", "每日：" + URL);
        }
        showDialog();
        webView.loadUrl(URL);

        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                showDialog();
                if (Variable.DEBUG_MODE) {
                    Log.w("0409", url);
                }

                if(url.substring(0,3).contentEquals("com"))   // 代表有所指引
                {
                    // The split uses the raw URL, so the parts passed to StringAnalysis keep their
                    // percent-encoding while url itself is decoded just below.
                    String []dateStr = url.split("//");
                    if( dateStr.length > 0 )
                    {
                        url = Uri.decode(url);
                        AIExerciseObject aiExerciseObject = StringAnalysis.getAnalysisText(dateStr,url);

                        // A StartTraining link stores the course JSON and finishes with Play only
                        // if Parameter reports further daily data; otherwise the task stays None
                        // and the page stays open.
                        if( aiExerciseObject.StartTraining )
                        {
                            Variable.setDailyTask(Variable.DailyCourse.None);
                            if ( encodeJson(aiExerciseObject.json) )
                            {
                                if( Parameter.haveNextDailyData() )
                                {
                                    Variable.protocol_App.InitTranslationTableNum();
                                    Variable.setDailyTask(Variable.DailyCourse.Play);
                                    finish();
                                }
                            }
                        }
                        else if(aiExerciseObject.isTraining)
                        {
                            // With storage access, writeGoToCourseTableCSV runs first. In
                            // community mode a failed write shows the error from getSystemTable,
                            // and a successful write needs no launch. Outside community mode the
                            // target app is launched directly. Without storage access the app is
                            // launched without writing the table.
                            if (getHaveReadWritePermissions()){
                                if(!getSystemTable.writeGoToCourseTableCSV(DailyTaskActivity.this, aiExerciseObject, config) && Global.IsCommunity){
                                    gotoOtherMachineDoing(aiExerciseObject, getSystemTable.getErrorMessage());
                                }else if (!Global.IsCommunity) {
                                    // A null launch intent means the package has no launcher entry
                                    // on this device, so the user is pointed to another machine.
                                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(aiExerciseObject.packageName);

                                    if (launchIntent == null) {
                                        gotoOtherMachineDoing(aiExerciseObject, "");
                                    } else {
                                        // Each occurrence of the fixed token in the exercise JSON
                                        // is replaced by the current account before it is sent as
                                        // the "data" extra, along with the current time and an
                                        // empty "url".
                                        String act = aiExerciseObject.json.replace("tW+BGVQzY9Mcj2YA0lUDgg==", Variable.NowSystem.account);
                                        launchIntent.putExtra("time", System.currentTimeMillis());
                                        launchIntent.putExtra("data", act);
                                        launchIntent.putExtra("url", "");
                                        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                        startActivity(launchIntent);
                                    }
                                }
                            }else{
                                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(aiExerciseObject.packageName);

                                if (launchIntent == null) {
                                    gotoOtherMachineDoing(aiExerciseObject, "");
                                } else {
                                    String act = aiExerciseObject.json.replace("tW+BGVQzY9Mcj2YA0lUDgg==", Variable.NowSystem.account);
                                    launchIntent.putExtra("time", System.currentTimeMillis());
                                    launchIntent.putExtra("data", act);
                                    launchIntent.putExtra("url", "");
                                    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                    startActivity(launchIntent);
                                }
                            }

                            // Returning true tells the WebView this link is handled, so the
                            // training link itself is never loaded.
                            closeDialog();
                            return true;
                        }
                        else
                        {
                            // Other guide links are loaded in decoded form; onPageFinished hides
                            // the WebView for those starting with com.dalrito.
                            view.loadUrl(url);
                        }

                    }
                }
                else
                {
                    nowURL_ = url;
                    if (Variable.DEBUG_MODE) {
                        Log.v("show", nowURL_);
                    }
                    view.loadUrl(url);
                }
                // Below API 26, true marks the URL as handled by the loadUrl call above; from API
                // 26, false lets the WebView go on with the navigation as well.
                return Build.VERSION.SDK_INT < 26;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Any finished load ends the pull-to-refresh spinner.
                swipeRefresh.setRefreshing(false);

                url = Uri.decode(url);
                // A URL ending in "#" keeps the progress dialog up. Any other URL closes it and,
                // while Global.IsUnbuiltCourses is set, loads the course page. goToCourses clears
                // that flag, so the course page's own finish does not trigger it again.
                if (url.substring(url.length() - 1).contentEquals("#"))
                {
                    showDialog();
                }
                else
                {
                    closeDialog();

                    if(Global.IsUnbuiltCourses){
                        goToCourses();
                    }
                }

                if (url.startsWith("com.dalrito")) // 指引用的連結不顯示頁面
                {
                    if (Variable.DEBUG_MODE) {
                        Log.d("healthActivity", "janet url=" + url);
                    }
                    webView.setVisibility(View.INVISIBLE);
                } else {
                    webView.setVisibility(View.VISIBLE);
                    // nowURL_ changes here only for URLs not starting with com.dalrito, so a
                    // refresh never reloads a guide link.
                    nowURL_ = url;
                }
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                showDialog();

                // Below API 29 the file is fetched by DownloaderFile. From API 29 the system
                // DownloadManager saves it in the public Downloads folder, under a name guessed
                // from the URL, Content-Disposition and MIME type.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                    closeDialog();
                    downloadBySystem(url, contentDisposition, mimetype);
                }else{
                    String filename = URLUtil.guessFileName(url, contentDisposition, mimetype);

                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setTitle(filename);
                    request.setMimeType(mimetype);
                    request.allowScanningByMediaScanner();
                    request.setAllowedOverMetered(true);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

                    DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    downloadManager.enqueue(request);
                    closeDialog();
                    // The toast appears as soon as the request is queued and shows the guessed
                    // file name after the success text.
                    Toast.makeText(Variable.NowActivity, Variable.NowActivity.getString(R.string.fileDownloadSuccess)+filename,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds the URL as the api_url resource, then the daily-task path from ApiConstant, then the
     * member code, "/", and the system language.
     */
    private void goToCourses(){
        String courseUrl = getString(R.string.api_url) + ApiConstant.getDailyTackURL() + Variable.UserDB.getMemberCode()+"/"+Variable.getSysLanguage();

        showDialog();
        webView.loadUrl(courseUrl);

        // Clearing the flag makes onPageFinished call this only once each time the flag is set.
        Global.IsUnbuiltCourses = false;
    }

    /**
     * Mirrors load progress in progressBar and hides the bar once progress reaches 100.
     */
    public class MyWebChromeClient extends WebChromeClient
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            progressBar.setProgress(newProgress);
            progressBar.setVisibility((newProgress < 100) ? View.VISIBLE : View.GONE);
            super.onProgressChanged(view, newProgress);
        }
    }


    /**
     * Reads account and memberCode, stores them in Global and Variable, and hands the whole JSON
     * to Parameter. Any JSONException, including a missing key, returns false; both keys are read
     * before any state is written.
     */
    private boolean encodeJson(String json)
    {
        try {
            JSONObject JObject = new JSONObject(json);
            String account = JObject.getString("account");
            String memberCode = JObject.getString("memberCode");

            Global.setAccount(account);
            Global.setMemberCode(memberCode);

            Variable.NowSystem.account = account;
            // The member record is reloaded only when the code differs from the current member.
            if(!Variable.UserDB.Member_Code.contentEquals(memberCode))
                Variable.UserDB.SelectByMember(memberCode);

            Parameter.setCourseMemCode(memberCode);
            // When Parameter.encodingJson reports true, training days for "all" are also requested
            // through ApiConnection.
            boolean isTakeExt =  Parameter.encodingJson(json);
            if(isTakeExt)
                ApiConnection.getAiTrainingDay("all", true, null);

        }catch (JSONException e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Picks the machine name by KIND and falls back to the preset gotoPresetOtherMachine text. It
     * shows the error in an alert, then closes the progress dialog.
     */
    public void gotoOtherMachineDoing(AIExerciseObject aiExerciseObject, String errorStr){
        String move = getString(R.string.gotoPresetOtherMachine);
        if(aiExerciseObject.KIND == Parameter.dalriTo.brainrich_community|| aiExerciseObject.KIND == Parameter.dalriTo.brainrich){
            move = getResources().getString(R.string.BrainRichMachine);
        }else if(aiExerciseObject.KIND == Parameter.dalriTo.spoz_community|| aiExerciseObject.KIND == Parameter.dalriTo.spoz){
            move = getString(R.string.SPOZMachine);
        }else if(aiExerciseObject.KIND == Parameter.dalriTo.spoz_multiplayer){
            move = getString(R.string.SPOZMultiplayerMachine);
        }else if(aiExerciseObject.KIND == Parameter.dalriTo.kada){
            move = getResources().getString(R.string.KADAMachine);
        }

        // The machine name replaces the "%1$d" marker in the gotoOtherMachine text, and the result
        // is appended on a new line after errorStr.
        errorStr = errorStr +"\n"+getResources().getString(R.string.gotoOtherMachine).replace("%1$d",move);
        MyAlert.showErrorMessage(this, getString(R.string.errorMessage), errorStr);
        closeDialog();
    }

    /**
     * The field is static, so every instance of this activity shares it. Null means no dialog is
     * showing, so showDialog does nothing while one is up and closeDialog can be called
     * repeatedly.
     */
    private static Dialog dialog;
    private void showDialog() {
        if (dialog != null)
            return;
        dialog = ProgressBarHelper.showProgressDialog(this, new ProgressBarHelper.OnBackPressedListener() {
            @Override
            public void onBackPressedCancel(Dialog dialog) {
                // Back on the dialog dismisses it and then leaves the page through onBackPressed.
                ProgressBarHelper.dismissProgressDialog(dialog);
                onBackPressed();
            }
        });
    }

    private void closeDialog() {
        if (dialog != null) {
            ProgressBarHelper.dismissProgressDialog(dialog);
            dialog = null;
        }
    }


    /**
     * Returns true when the package manager has a launch intent for the package.
     */
    public boolean IsHaveInstallApp(String packageName){
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);

        if (launchIntent == null){
            return false;
        }else {
            return true;
        }
    }


    /**
     * Clears the daily URL before sending, so the "url" extra is always empty, and passes the JSON
     * as "data". Send_1A is sent only when IM_Service.connectStatus is 1, and then the activity
     * finishes. Returns false when there is no launch intent or the start throws
     * ActivityNotFoundException.
     */
    public boolean openApp(Context context, String packageName , String DataJson) {
        PackageManager manager = context.getPackageManager();
        try {
            Intent i = manager.getLaunchIntentForPackage(packageName);

            if (i == null) {
                return false;
            }

            Parameter.setUrlDaily("");

            if (Variable.DEBUG_MODE) {
                Log.w("LuLu", "send json:" + DataJson);
            }
            i.putExtra("data",DataJson);
            i.putExtra("url",Parameter.getUrlDaily());
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(i);
            if (IM_Service.connectStatus == 1) {
                Variable.protocol_App.Send_1A();
            }
            finish();
            return true;
        }catch (ActivityNotFoundException e){
            return false;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the shared dialog and stops the Home watcher registered in InitHomeWatcher.
        closeDialog();
        mHomeWatcher.stopWatch();
        mHomeWatcher = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible. In community mode, with storage access, an
        // IM service, the daily task not reported open, a connection status other than 0 or 2, and
        // getIsTakeCourse returning true, the task is reset. If daily data exists, it then
        // switches to Play and finishes.
        if(getHaveReadWritePermissions()){
            if(getSystemTable != null) {
                if (Variable.im_Service != null) {
                    if (!Parameter.IsOpenDailyTask() && Global.IsCommunity) {
                        if (IM_Service.connectStatus != 0 &&
                                IM_Service.connectStatus != 2
                                && getSystemTable.getIsTakeCourse(this, config, false)) {

                            Variable.setDailyTask(Variable.DailyCourse.None);
                            if (Parameter.getDailyDataSize() > 0) {
                                Variable.protocol_App.InitTranslationTableNum();
                                Variable.setDailyTask(Variable.DailyCourse.Play);
                                finish();
                            }
                        }
                    }
                }
            }
        }

    }

    ////////////////////////////////////////////////////////////////////////////////

    public static void killMySelf(){
        // Kills the app's own process by its pid, then also calls System.exit(0).
        Process.killProcess(Process.myPid());
        System.exit(0);
    }
    /**
     * When run, kills the current process without calling System.exit.
     */
    Runnable ForceCloseRun = new Runnable() {
        @Override
        public void run() {
            ForceClose();
        }

        private void ForceClose()
        {
            Process.killProcess(Process.myPid());
        }
    };

    /**
     * Request code that links showReadWritePermissions to its result in onActivityResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_WRITE = 1003;
    /**
     * These three fields hold the download details saved by setDepositParam when the permission
     * dialog is accepted.
     */
    private String url;
    private String contentDisposition;
    private String mimeType;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the all-files access settings on API 30 and later, a toast and the ask
        // dialog appear again if access is still not granted.
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_WRITE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!Environment.isExternalStorageManager()) {
                    //如果不是（即沒打開)
                    Toast.makeText(this, "Allow permission for storage access!", Toast.LENGTH_SHORT).show();
                    showAskDialog();
                }
            }
        }
    }

    private void setDepositParam(String url, String contentDisposition, String mimetype ){
        this.url = url;
        this.contentDisposition = contentDisposition;
        this.mimeType = mimetype;
    }

    private void downloadBySystem(String url, String contentDisposition, String mimetype)
    {
        // Closes the progress dialog before the download task runs in the background.
        Toast.makeText(this,getString(R.string.downloadStart),Toast.LENGTH_SHORT).show();

        closeDialog();
        new DownloaderFile().execute(url, contentDisposition, mimetype);
    }

    /**
     * Opens the all-files access screen for this package through a "package:" URI. If starting it
     * throws, it falls back to the general all-files access list. Both screens report back under
     * MY_PERMISSIONS_REQUEST_READ_WRITE.
     */
    private void showReadWritePermissions(){
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
            startActivityForResult(intent, MY_PERMISSIONS_REQUEST_READ_WRITE);
        } catch (Exception e) {
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
            startActivityForResult(intent, MY_PERMISSIONS_REQUEST_READ_WRITE);
        }
    }

    private void showAskDialog(){
        MyAlert.showAskPermissions(this);
        MyAlert.setOnDialogPermissionsClickListener(new MyAlert.OnDialogPermissionsClickListener() {
            @Override
            public void onDialogClick(DialogInterface dialogInterface, int which) {
                // -1 is DialogInterface.BUTTON_POSITIVE, so only the positive button stores the
                // download parameters.
                if(which == -1){
                    setDepositParam(url,contentDisposition,mimeType);
                }
            }
        });
    }

    /**
     * Below API 30 this always returns true and leaves Global.havePermissions unchanged. On API 30
     * and later it returns Environment.isExternalStorageManager and copies the result into
     * Global.havePermissions.
     */
    public boolean getHaveReadWritePermissions(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()){
                Global.havePermissions = false;
                return false;
            }else{
                Global.havePermissions = true;
            }
        }
        return true;
    }

}
