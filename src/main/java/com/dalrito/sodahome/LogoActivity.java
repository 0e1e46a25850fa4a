/*
 * Launch screen that sets build-wide flags from the package name, migrates local SQL tables and
 * checks the app version before moving on to login, a first-use guide, a database field update or
 * the Bluetooth page. The version check runs through CheckVersionIntentService, whose local
 * broadcast reaches the receiver; goNextPage then leads through checkAndRequestPermissions and
 * getPermissions to GoBluetooth, which picks the next screen. In community builds, another app can
 * open this screen with account JSON in its extras, and the account is either loaded at once or,
 * when it differs, the member data is re-synchronized from the server first. Most state is shared
 * through the static Variable, Global, Parameter and Config holders rather than through fields of
 * this class.
 */
package com.dalrito.sodahome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrito.api.ApiConnection;
import com.dalrito.api.ApiConstant;
import com.dalrito.api.ApiEncrypt;
import com.dalrito.base.DialogDetectionNote;
import com.dalrito.base.MyAlert;
import com.dalrito.data.DailyData;
import com.dalrito.data.MemberData;
import com.dalrito.im.CheckVersionIntentService;
import com.dalrito.library.CSVFile;
import com.dalrito.library.Config;
import com.dalrito.library.DownloadFileFromURL;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Parameter;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;
import com.dalrito.protocol.Protocol_App;
import com.dalrito.sql.SODABillingDB;
import com.dalrito.sql.SerialDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LogoActivity extends MRAActivity {
    /**
     * Static so that it outlives a recreated instance. onSaveInstanceState sets it true, and
     * onCreate resets it only when there is no saved bundle. While it is true, onStart skips the
     * version check.
     */
    private static boolean LockPage = false;
    private String TAG = "ActivityCreate";
    /**
     * True from initAPI until the version broadcast arrives. processExtraData reads it to decide
     * whether to show the checking progress dialog.
     */
    private boolean IsCheckVersion = true;
    private Intent mIntent = null;
    private LocalBroadcastManager mLocalBroadcastManager = null;
    private IntentFilter intentFilterNew;
    private Config config;
    /**
     * False while an account from another app differs from the stored one and synchronization is
     * still pending. During that time GoBluetooth returns early and onStart starts no version
     * check.
     */
    private boolean IsSameAccount = true;
    /**
     * Set once account JSON arrives from another app. On Android 11 and later it skips the
     * all-files-access settings screen and goes straight to the runtime permission request.
     */
    private boolean IsCourse =false;
    /**
     * True when the stored system SQL version was below 2 before the base onCreate ran.
     * gotoBluetooth then sends a logged-in account to DatabaseFieldUpdate.
     */
    private boolean NeedFieldUpdate = false;
    /**
     * Request code for the runtime permission request; onRequestPermissionsResult reacts only to
     * this code.
     */
    private final int MY_PERMISSIONS_REQUEST_CALL_CAMERA = 2;
    AlertDialog needUpdateAlert;
    AlertDialog noNetworkAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //InitDateBase(super.onCreate)會把VersionCheckSystemSQL升到3,舊版資料庫要先記下來
        NeedFieldUpdate = Config.getInstance(this).getVersionCheckSystemSQL() < 2;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);
        if(Variable.DEBUG_MODE)
            Log.d(TAG,"LogoActivity onCreate");
        // A non-null bundle means this is a recreated instance, so LockPage keeps the value
        // onSaveInstanceState gave it and the version check is not repeated.
        if (savedInstanceState == null)
            LockPage = false;//新開的Logo頁(例如登出後)要重新檢查版本

        // Reset so that the IsFirstGoBluetooth guard in GoBluetooth lets one navigation through
        // for this launch.
        Variable.IsFirstGoBluetooth = false;
        Variable.IsFirstOpen = true;
        Variable.NowActivity = this;

        //***************************************************************
        this.config = Config.getInstance(this);
        Global.setSoundPlayType(config.getVoiceStyle());

        // Runtime permissions exist only from Android 6 on; on older systems they are granted at
        // install, so the flag is stored as true at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (config.getHavePermissions())
                Global.havePermissions = true;

        } else {
            config.setHavePermissions(true);
            Global.havePermissions = true;
        }

        // The billing database is opened only to run setBuild and is closed straight after, so no
        // handle is kept.
        SODABillingDB db = new SODABillingDB(this);
        db.setBuild();
        db.close();

        CSVFile.setActivity(this);
        //***************************************************************
        InitParmeter();
        InitIntenerface();
        InitTouch();

        // Global.IsCommunity is assigned inside InitParmeter, so this check has to come after that
        // call.
        if(Global.IsCommunity)
            processExtraData();

    }
    /**
     * 由其他APP開啟此APP時，接收帳號資料
     * **/
    private void processExtraData() {
        Intent intent = getIntent();
        if (intent == null)
            return;

        // A "close" extra lets the calling app shut this screen before any account or version
        // handling.
        if(intent.getBooleanExtra("close",false)){
            finish();
            return ;
        }

        // The handoff counts only when its timestamp is within 20000 ms of now. For example, a
        // time sent 25 s ago gives 25000 > 20000 and is ignored, and a missing time (0) returns at
        // once, so stale extras are never imported.
        long time = intent.getLongExtra("time",0);
        if(time > 0) {
            if (Variable.DEBUG_MODE)
                Log.d("20220211", "now:" + System.currentTimeMillis() + "\nget:" + time);
            if (System.currentTimeMillis() - time > 20000)
                return;

        }else{
            return;
        }

        String json = intent.getStringExtra("data");
        String UrlDaily = intent.getStringExtra("url");

        if (Variable.DEBUG_MODE) Log.d("20211016","data："+json);

        // With account data the account comparison starts; without it, the progress dialog is
        // shown while the version check is pending, unless the intent carries the "Logout" flag.
        if (json != null) {
            if(UrlDaily == null)
                UrlDaily = "";
            setCheckAccount(json,UrlDaily);
        }else {
            if (IsCheckVersion) {
                if (!getIntent().getBooleanExtra("Logout", false)) {
                    setStartingRunProgressDialog(getString(R.string.msgVersionCheck), false, false, this);
                }
            }
        }
    }

    private void setCheckAccount(String json,String UrlDaily){
        IsCourse = true; //<--進來執行課程的，那麼getPermissions權限讓你直接轉跳到課程
        // Parameter.setIntentJsonSameAccount decides whether the JSON names the stored account. If
        // it does, cached parameters are cleared and loading starts; if not, the user is asked
        // whether to synchronize.
        if(Parameter.setIntentJsonSameAccount(json)){
            Parameter.clear();
            Parameter.setFromOtherAppOpen();
            getSystemTable.setCloseCourseState(LogoActivity.this);
            Variable.UserSynchronizeDB.setClearParam();
            Variable.UserDBAPI.setClearParam();
            Variable.UserDB.setClearParam();
            setBackgroundLoading(json,UrlDaily);
        }else {
            IsSameAccount = false;
            showDialogAskAccountNeedSynchronize(json, UrlDaily );
        }
    }

    /**
     * 系統所選擇的計畫(社區)調整為其他時,提示需同步
     * **/
    private void showDialogAskAccountNeedSynchronize(String json,String UrlDaily ){
        MyAlert.showAccountNeedSynchronize(this,getString(R.string.textAccountNoSameTitle),getString(R.string.textAccountNoSameMsg));
        // Confirming logs out the current system and user and empties the user table before
        // loading. Because IsSameAccount is still false, setBackgroundLoading then takes the
        // setSynchronize path.
        MyAlert.setOnDialogClickListener(new MyAlert.OnDialogClickListener() {
            @Override
            public void onDialogClick(View v, boolean isConfirm) {
                if(isConfirm){
                    Parameter.clear();
                    Variable.NowSystem.setLogout();
                    Variable.UserDB.setLogout();
                    Variable.UserSynchronizeDB.setClearParam();
                    Variable.UserDBAPI.setClearParam();
                    Variable.UserDB.cleanTable();
                    setBackgroundLoading(json,UrlDaily);
                }else {
                    IsSameAccount = true;//不同步:沿用原帳號繼續
                    goNextPage();
                }
            }
        });
    }
    private void setBackgroundLoading(String json,String url){
        // The daily URL is stored only when Parameter accepts the JSON.
        if( Parameter.setJson(json) )
            Parameter.setUrlDaily(url);

        Variable.setDailyTask(Variable.DailyCourse.Course);
        // Nothing further happens unless the account in the JSON can be encoded; the screen then
        // stays as it is.
        if(Parameter.encodingAccount(json)){
            Global.IsSodaFinish = false;
            // A matching account only refreshes the course state and member data; a different one
            // needs the full branch synchronization. Non-community builds always fetch the user
            // through GetUserAPI.
            if (Global.IsCommunity) {
                if(IsSameAccount){
                    getSystemTable.getIsTakeCourse(LogoActivity.this, config, true);
                    ApiConnection.GetMemberAPI();
                }else {
                    setSynchronize();
                }
            } else {
                Parameter.setFromOtherAppOpen();
                ApiConnection.GetUserAPI();
            }
        }
    }

    /**
     *  同步分站資料
     * **/
    private void setSynchronize(){
        setShowInUpdateIng();
        // On success every returned member is written into UserDB, the highest member index is
        // saved in SerialDB, training records are uploaded and the finish dialog follows. The "no
        // user" and both failure callbacks end in their own dialogs.
        ApiConnection.getMember(new ApiConnection.OnGetMemberListener() {
            @Override
            public void onRequestSuccess(ArrayList<MemberData> arrayList) {
                //存取分站資料到sqlite SystemTable
                SerialDB serialDB = new SerialDB(LogoActivity.this);
                serialDB.account = Variable.NowSystem.account;
                serialDB.is_test_website = ApiConstant.getNowAPIType();
                String decryptAccount = ApiEncrypt.decryptData(serialDB.account);
                // Holds the largest numeric suffix found among the member codes; it stays 0 when
                // the list is empty.
                int minute = 0;
                for (MemberData mData : arrayList) {
                    Variable.UserDB.User_Name = mData.getmember_name();
                    if (mData.getsex() == 1) {
                        Variable.UserDB.User_Gender = "男";
                    } else {
                        Variable.UserDB.User_Gender = "女";
                    }

                    // The birthday is split on '-'; missing month or day parts become empty
                    // strings. For example, "1950-3" gives year "1950", month "3" and day "".
                    String[] Birth = mData.getbirthday().split("\\-");
                    Variable.UserDB.setUser_Community(Variable.NowSystem.community_name);
                    Variable.UserDB.User_Barcode = "null";
                    Variable.UserDB.User_Score = mData.getfraction();
                    Variable.UserDB.User_ID = mData.getmember_id();
                    String member_code = mData.getmember_code();
                    String find_code = member_code;
                    // Member codes can arrive double-encrypted, plain or single-encrypted.
                    // member_code is brought to the single-encrypted form for storage, and
                    // find_code to plain text for parsing the index.
                    if (ApiEncrypt.IsDoubleEncryption(member_code, decryptAccount)) {
                        member_code = ApiEncrypt.decryptData(member_code);
                        find_code = ApiEncrypt.decryptData(member_code);
                    } else if (!ApiEncrypt.getDataHaveEncode(member_code)) {
                        member_code = ApiEncrypt.encryptData(member_code);
                    } else {
                        find_code = ApiEncrypt.decryptData(member_code);
                    }

                    // The plain account text is removed from the plain code and the rest is read
                    // as a number. For example, account "abc" and code "abc12" leave "12", giving
                    // index 12.
                    int index = Variable.StringToInt(find_code.replace(decryptAccount, ""));
                    if (minute < index)
                        minute = index;

                    //以下存取分站使用者資料到sqlite UserTable
                    Variable.UserDB.Area_Member_Id = String.valueOf(mData.getArea_member_id());
                    Variable.UserDB.Member_Code = member_code;
                    Variable.UserDB.User_Birth = Birth[0];
                    Variable.UserDB.User_Birth_Month = Birth.length > 1 ? Birth[1] : "";
                    Variable.UserDB.User_Birth_Day = Birth.length > 2 ? Birth[2] : "";
                    Variable.UserDB.User_Account = mData.getaccount();
                    Variable.UserDB.User_Password = "null";
                    Variable.UserDB.Upd_Upload = mData.getupd_upload();
                    Variable.UserDB.Ins_Upload = mData.getins_upload();
                    Variable.UserDB.Del_Upload = mData.getdel_upload();
                    Variable.UserDB.Average_Score = "0-0;0-0;0-0;0-0";
                    Variable.UserDB.Sync_Date = "2018-01-01 09:00:00";
                    Variable.UserDB.member_status = mData.getMember_status();
                    Variable.UserDB.WEIGHT = mData.getweight();
                    Variable.UserDB.HEIGHT = mData.getheight();
                    Variable.UserDB.Fraction = mData.getfraction();
                    Variable.UserDB.InsertData();
                }

                //以下存取分站資料到sqlite SystemTable...> 主要用來儲存使用者編號使用
                serialDB.member_index = minute;
                serialDB.InsertData();
                serialDB.close();

                if (Variable.DEBUG_MODE) Log.d("Ins_Update", "saveLoginData:" + Variable.UserDB.Ins_Upload);

                ArrayList<HashMap<String, Object>> arrayList_MemberCode = new ArrayList<>();
                arrayList_MemberCode = Variable.UserDBAPI.SelectAllUser();

                if (Variable.DEBUG_MODE) Log.d("login", "mira arrayList.size =" + arrayList_MemberCode.size());

                // SelectByMember loads each local user into UserDB before the upload call. The
                // training record upload works on whichever member UserDB currently holds, so the
                // two calls must stay in this order.
                if (arrayList_MemberCode.size() != 0) {
                    //先得到名稱對應的訓練紀錄, 上傳訓練紀錄
                    for (int i = 0; i < arrayList_MemberCode.size(); i++) {
                        Variable.UserDB.SelectByMember(arrayList_MemberCode.get(i).get("Member_Code").toString());
                        ApiConnection.getTraingRecordAPI();
                    }
                }

                //上傳完畢 --> 跳轉頁面
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setShowUpdateFinish();
                    }
                }, 3000);
            }

            @Override
            public void onRequestNoUser() {
                // A station with no members still counts as a finished synchronization, with
                // IsNoUser set for later pages.
                Variable.IsNoUser = true;
                setShowUpdateFinish();
            }

            @Override
            public void onRequestFail(String text) {
                setShowUpdateFail();
            }

            @Override
            public void onNetworkOrServerFailed(String text) {
                setShowUpdateFail();
            }
        });
    }

    /** 詢問同步分站資料...進行同步 **/
    public void setShowInUpdateIng() {
        Variable.setStartingRun(getString(R.string.textAccountNoSameSynchronizing),true,false,LogoActivity.this);
    }

    /** 分站資料同步成功...提示分站資料已更換 **/
    public void setShowUpdateFinish() {
        Variable.setCompletingRun();
        Variable.NowSystem.Select();
        MyAlert.showAccountSynchronizeFinish(this,getString(R.string.msg_SyncComplete),getString(R.string.textAccountSynchronizingFinishMsg)+Variable.NowSystem.getDecryptCommunityName());
        MyAlert.setOnDialogClickListener(new MyAlert.OnDialogClickListener() {
            @Override
            public void onDialogClick(View v, boolean isConfirm) {
                // Restored here so that GoBluetooth no longer returns early once the user goes on.
                IsSameAccount = true;
                // With read/write permission the course state is fetched; without it, only the
                // original "data" extra is re-encoded into Parameter, and the course state is left
                // until later.
                if(getHaveReadWritePermissions()){
                    getSystemTable.getIsTakeCourse(LogoActivity.this, config, true);
                }else {
                    Parameter.encodingJson(LogoActivity.this.getIntent().getStringExtra("data"));
                }
                goNextPage();
            }
        });
    }


    /** 分站資料同步失敗...提示重新同步或離開課程 **/
    public void setShowUpdateFail() {
        Variable.setCompletingRun();
        MyAlert.showAccountNeedSynchronize(this,getString(R.string.textAccountSynchronizingFailTitle),getString(R.string.textAccountSynchronizingFailMsg));
        MyAlert.setOnDialogClickListener(new MyAlert.OnDialogClickListener() {
            @Override
            public void onDialogClick(View v, boolean isConfirm) {
                //重試
                if(isConfirm){
                    setSynchronize();
                }else {
                    getSystemTable.getIsTakeCourse(LogoActivity.this, config, true);
                    finish();
                }
            }
        });
    }

    @Override
    public void InitParmeter() {
        Variable.NextPage = Variable.Page.LogoActivity;

        if (Variable.DEBUG_MODE)
            Log.d("OPEN_PAGE", "LogoActivity");


        if (Variable.DEBUG_MODE) Log.d("logo", "1205 package name=" + Variable.getPackageName(this));

        // The installed package name decides community mode, machine type and the protect flag and
        // mode. Three names are matched explicitly, and any other name gets a non-community build
        // with Global.MachineMeSODA and protect mode 1.
        if (Variable.getPackageName(this).equals("com.soda40")) {
            Global.IsCommunity = true;
            Global.MachineType = Global.MachineSODA;
            Variable.ProtectFlag = false;
            Variable.ProtectMode = 0;
        } else if (Variable.getPackageName(this).equals("com.soda.health")) {
            Global.IsCommunity = true;
            Global.MachineType = Global.MachineSODA;
            Variable.ProtectFlag = true;
            Variable.ProtectMode = 0;
        } else if (Variable.getPackageName(this).equals("com.dalrito.mesoda.community")) {
            Global.IsCommunity = true;
            Global.MachineType = Global.MachineMeSODA;
            Variable.ProtectFlag = true;
            Variable.ProtectMode = 1;
        } else {
            Global.IsCommunity = false;
            Global.MachineType = Global.MachineMeSODA;
            Variable.ProtectFlag = true;
            Variable.ProtectMode = 1;
        }

        // Pending user data and records are sent only while Wi-Fi is reported as connected.
        if (Variable.getWifiState(getApplicationContext())) {
            Variable.UserDBSend();
            Variable.RecordSend();
            callDetectStatesService(DetectStates.UploadRecord);
        }
        // Migration depends on the stored update value. 0 also builds SerialDB, 0 and 1 upgrade
        // the prescription and user tables, and 2 only refreshes the system SQL version. Every
        // handled case ends with the table value at 3, and any other value does nothing.
        switch (config.getDefault_SQL_Update_Val()) {
            case 0:
                SerialDB db = new SerialDB(this);
                db.setBuild();
                db.close();
                Variable.PrescriptionDB.setSQLUpdateVal2();
                Variable.UserDB.setSQLUpdateVal2();
                config.setSQL_Update_Table_Val(3);
                Variable.NowSystem.Select();
                Variable.NowSystem.UpdateSQLVersion();
                break;
            case 1:
                Variable.PrescriptionDB.setSQLUpdateVal2();
                Variable.UserDB.setSQLUpdateVal2();
                config.setSQL_Update_Table_Val(3);
                Variable.NowSystem.Select();
                Variable.NowSystem.UpdateSQLVersion();
                break;
            case 2:
                Variable.NowSystem.Select();
                Variable.NowSystem.UpdateSQLVersion();
                config.setSQL_Update_Table_Val(3);
                break;
        }
    }

    @Override
    public void InitIntenerface() {

    }

    @Override
    public void InitTouch() {

    }

    @Override
    public void setBackKeyClick() {
        // The back key asks before closing the app instead of leaving the screen.
        showDialogCloseApp();
    }

    @Override
    public void GoBluetooth() {
        // Navigation waits while a different account still awaits the synchronization decision.
        if(!IsSameAccount)
            return;

        setBuildBluetoothService();

        Variable.LastPage = Variable.NowPage;
        Global.havePermissions =true;

        if (Global.IsCommunity) {
            // A community build with no stored account goes to login when Wi-Fi is on, and
            // otherwise shows the Wi-Fi settings prompt.
            if (Variable.NowSystem.account.equals("")) {
                if (!Variable.getWifiState(getApplicationContext())) {
                    showWifiMsg();
                } else{
                    Variable.NowPage = Variable.Page.LoginActivity;
                    // GoBluetooth can be reached from the permission result, the settings result
                    // and the ask dialog, so this guard lets only the first call navigate.
                    if(!Variable.IsFirstGoBluetooth){
                        Variable.IsFirstGoBluetooth = true;
                        gotoLogin();
                    }
                }
            } else {
                Variable.UserDB.Select();
                if (Variable.DEBUG_MODE) {
                    Log.w("Kiko", "GoBluetooth");
                }
                Variable.NowPage = Variable.Page.BluetoothActivity;
                ApiConnection.getSyncDataAPI();

                // For a logged-in community account, the sync data request gets 1000 ms before the
                // Bluetooth page opens. The non-community branch below moves on at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!Variable.IsFirstGoBluetooth){
                            Variable.IsFirstGoBluetooth = true;
                            gotoBluetooth();
                        }
                    }
                }, 1000);

            }
        }else{
            Variable.NowPage = Variable.Page.BluetoothActivity;
            ApiConnection.getSyncDataAPI();
            if(!Variable.IsFirstGoBluetooth){
                Variable.IsFirstGoBluetooth = true;
                gotoBluetooth();
            }
        }
    }


    private void gotoBluetooth() {

        // The shared system object may be gone, for example after a process restart, so the
        // database objects are created again before Select.
        if(Variable.NowSystem==null)
            InitDateBase();

        Variable.NowSystem.Select();
        // Offline course download starts only for a logged-in account.
        if(!Variable.NowSystem.account.equals(""))
            setDownloadOfflineCourse(DownloadAiOfflineCoursesState.DOWNLOAD);

        // A logged-in account with an old schema goes to DatabaseFieldUpdate instead, and this
        // screen closes.
        if(!Variable.NowSystem.account.equals("") && NeedFieldUpdate){
            Intent SQLIntent = new Intent(this, DatabaseFieldUpdate.class);
            startActivity(SQLIntent);
            finish();
        }else {

            // Raising the stored version to 2 makes NeedFieldUpdate false on the next launch, so
            // the field update is not requested again.
            if(config.getVersionCheckSystemSQL()<2)
                config.setVersionCheckSystemSQL(2);

            Variable.protocol_App.setDisConnectCountdown(Protocol_App.countdownInBluetooth);
            Intent bluetoothIntent ;

            // The first-use guide is shown only in non-community builds; all other cases open
            // BluetoothActivity with the "FirstOpen" extra.
            if (config.getIsFirstLoadingPage() && !Global.IsCommunity) {
                bluetoothIntent = new Intent(this, FirstGuideActivity.class);
            } else
            {
                bluetoothIntent = new Intent(this, BluetoothActivity.class);
                bluetoothIntent.putExtra("FirstOpen", true);
            }


            startActivity(bluetoothIntent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();

        }
    }

    private Intent setLayoutAdjustment(){
        Intent resultsIntent =new Intent(this, GameResultsActivity.class);
        HashMap<String, Object> hashMap=Variable.RecordDB.getMemberCodeRecord("cFviUm9XCIcBclbKw8FHdamGLUAj2n3ktZKjJxHdxFQ=");
        Bundle bundle=new Bundle();
        bundle.putInt("Training_Level",Integer.valueOf(hashMap.get("Training_Level").toString()));
        bundle.putInt("Training_Number",Integer.valueOf(hashMap.get("Training_Number").toString()));
        bundle.putInt("Correct_Number",Integer.valueOf(hashMap.get("Correct_Number").toString()));
        bundle.putString("Correct_Time",hashMap.get("Correct_Time").toString());
        bundle.putInt("Game_Score",Integer.valueOf(hashMap.get("Score").toString()));
        bundle.putString("Ask_Level",hashMap.get("Ask_Level").toString());
        bundle.putString("Correct_Level",hashMap.get("Correct_Level").toString());
        bundle.putString("Integration",hashMap.get("Integration").toString());
        bundle.putString("Correct_Rate",hashMap.get("Correct_Rate").toString());
        bundle.putInt("Game_Winner",0);
        resultsIntent.putExtra("Bundle",bundle);
        return resultsIntent;

    }

    private void gotoLogin() {

        Intent loginIntent = new Intent(this, LoginActivity.class);
        startActivity(loginIntent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();

    }

    /**
     * if WIFI is Unconnected show WIFI setting dialog
     **/
    private void showWifiMsg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.msg_nowifi));
        builder.setMessage(getString(R.string.msg_setwifi));
        builder.setPositiveButton(getString(R.string.msg_set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goWifiSeting();
            }
        });
        // The back key is consumed on both down and up; on key-up it dismisses the dialog and
        // opens settings. Together with setCancelable(false), the only way out of the dialog leads
        // to settings.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        dialog.dismiss();
                        goWifiSeting();
                    }
                    return true;
                }
                return false;
            }
        });
        builder.show();
    }

    private void goWifiSeting() {
        Intent it = new Intent();
        ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.Settings");
        it.setComponent(cn);
        it.setAction("android.intent.action.VIEW");
        // Request code 3 makes onActivityResult call GoBluetooth, which checks Wi-Fi again and
        // shows this dialog again if it is still off.
        startActivityForResult(it, 3);
    }


    //==========================================================================
    //詢問權限
    public boolean checkAndRequestPermissions(Activity activity_) {
        // When the is_google_play string resource is "1", the all-files-access step is skipped
        // entirely.
        if(getString(R.string.is_google_play).contentEquals("1") ){
            getPermissions();
        }else {
            // On Android 11 and later, without all-files access and outside a course launch, the
            // per-app all-files settings screen opens with request code 2. If that fails, the
            // general all-files settings screen opens instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!Environment.isExternalStorageManager()) {

                    if (!IsCourse) {
                        try {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                            startActivityForResult(intent, 2);
                        } catch (Exception e) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                            startActivityForResult(intent, 2);
                        }
                    } else {
                        getPermissions();
                    }
                } else {
                    getPermissions();
                }
            } else {
                getPermissions();
            }
        }
        return true;
    }


    public void getPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();

        // Only permissions that are not yet granted are requested; when none are missing,
        // navigation goes on at once.
        for (String NEED_PERMISSION : NEED_PERMISSIONS()) {
            if (ContextCompat.checkSelfPermission(this, NEED_PERMISSION) != PackageManager.PERMISSION_GRANTED)
                listPermissionsNeeded.add(NEED_PERMISSION);
        }

        if (listPermissionsNeeded.isEmpty()) {
            GoBluetooth();
        } else {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MY_PERMISSIONS_REQUEST_CALL_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_CAMERA) {
            // Only the first entry of grantResults decides. For example, if two permissions are
            // asked and the first is granted while the second is denied, GoBluetooth still runs.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                GoBluetooth();
            } else {
                finish();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 3) {
                GoBluetooth();
            }
            // Code 2 is the return from the all-files settings screen: with access granted the
            // runtime permissions come next, and otherwise the ask dialog is shown.
            if (requestCode == 2) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageManager()) {
                        getPermissions();
                    } else {
                        showAskDialog();
                    }
                }
            }

    }


    private void showAskDialog(){
        MyAlert.showAskPermissions(this);
        MyAlert.setOnDialogPermissionsClickListener(new MyAlert.OnDialogPermissionsClickListener() {
            @Override
            public void onDialogClick(DialogInterface dialog, int which) {
                // Positive restarts the whole permission flow, negative closes the screen, and
                // neutral continues to GoBluetooth without the permissions.
                switch (which){
                    case AlertDialog.BUTTON_POSITIVE:
                        checkAndRequestPermissions(LogoActivity.this);
                        break;
                    case AlertDialog.BUTTON_NEGATIVE:
                        finish();
                        break;
                    case AlertDialog.BUTTON_NEUTRAL:
                        GoBluetooth();
                        break;
                }
            }
        });
    }
    //==========================================================================

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the screen becomes visible, so these flags are what keep the
        // version check from being restarted during a locked recreation or a pending account
        // change.
        if (!LockPage && IsSameAccount) {
            initAPI();
        }
    }

    private void initAPI() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        intentFilterNew = new IntentFilter();
        intentFilterNew.addAction("CheckVersionIntentService");
        // The receiver is registered before the service starts so its broadcast cannot be missed.
        mLocalBroadcastManager.registerReceiver(receiver, intentFilterNew);
        IsCheckVersion = true;
        mIntent = new Intent(this, CheckVersionIntentService.class);
        startService(mIntent);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver and stops the version service before the activity is destroyed.
        closeBroadcastManager();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A saved state means a recreation may follow; LockPage keeps that new instance from
        // starting the version check again.
        LockPage = true;
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void goNextPage() {
        // The receiver and service are shut down first so a late broadcast cannot call goNextPage
        // again. The permission flow then starts 2000 ms later.
        closeBroadcastManager();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                checkAndRequestPermissions(LogoActivity.this);
            }
        }, 2000);
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast ends the progress dialog and marks the version check as done.
            setCompletingRun();
            IsCheckVersion = false;

            Variable.GetTime();
            String action = intent.getAction();
            String states = intent.getStringExtra("states");
            if (Variable.DEBUG_MODE) Log.d("測試LogoOnReceive", "action=" + action);
            if (Variable.DEBUG_MODE) Log.d("測試LogoOnReceive", "states=" + states);
            switch (action) {
                case "CheckVersionIntentService":
                    // When an update is needed, the flow still continues if a launch intent exists
                    // for the named package; only otherwise is the update alert shown.
                    if (states.equals("needUpdate")) {
                        String android_url = intent.getStringExtra("URL");

                        final Intent installIntent = getPackageManager().getLaunchIntentForPackage("a.i.taiwantable");

                        if (installIntent != null) {
                            goNextPage();
                        } else {
                            showNeedUpdateAlert(android_url);
                        }
                    } else if (states.equals("isNewest")) {
                        goNextPage();
                    } else if (states.equals("NoNeedCheck")) {
                        goNextPage();
                    } else {
                        goNextPage();
                        Toast.makeText(context, getString(R.string.msgCanNotCheck), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };


    private void showNeedUpdateAlert(final String android_url) {
        // The alert is skipped while the activity is finishing, so no dialog opens on a closing
        // window.
        if (!isFinishing()) {
            needUpdateAlert = new AlertDialog.Builder(LogoActivity.this).setCancelable(false)
                    .setMessage(getString(R.string.please_update_your_app))
                    .setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            closeBroadcastManager();
                            finish();
                        }
                    })
                    .setPositiveButton(getString(R.string.msg_sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The app's own store page opens through the market URI; if no
                            // activity can handle that URI, the file at the URL from the service
                            // is downloaded instead.
                            final String appPackageName = getPackageName();
                            try {
                                closeBroadcastManager();
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                new DownloadFileFromURL().execute(android_url);
                            }
                        }
                    })
                    .show();
        }
    }


    private void closeBroadcastManager() {
        // The receiver is cleared after unregistering, so a second call does not unregister it
        // again. The service is stopped on every call while mIntent is set.
        if (receiver != null && mLocalBroadcastManager != null) {
            mLocalBroadcastManager.unregisterReceiver(receiver);
            receiver = null;
        }
        if (mIntent != null) {
            stopService(mIntent);
        }
    }

    private void setDialog() {
        DialogDetectionNote dialogDetectionNote = new DialogDetectionNote(LogoActivity.this);
        Parameter.setDetectionInit();
        dialogDetectionNote.setScreenTest((DailyData) Parameter.getDetectionData().get(0), 1);
        dialogDetectionNote.showDialog();
    }
}
