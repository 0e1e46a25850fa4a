/*
 * Provides the abstract base activity that the app's screens extend: its onCreate wires up the API
 * client, the sound service, a fullscreen keep-awake window, one-time screen scaling and endpoint
 * choice, the shared database helpers and a home-key watcher. State is shared through static
 * fields on Variable, Global, Parameter and this class, so every subclass sees the same databases,
 * Bluetooth service, page markers and scaling ratios. Sounds go out as local broadcasts, and
 * Bluetooth loss arrives through UpdatedInterface. Three teardown paths (home press, close dialog,
 * setHomeKeyPassClose) stop sounds, dialogs, databases and billing, then kill the process 500 ms
 * later.
 */
package com.dalrito.library;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.dalrito.api.ApiConnection;
import com.dalrito.api.ApiConstant;
import com.dalrito.base.DetectionDialog;
import com.dalrito.base.DialogDetectionNote;
import com.dalrito.base.GameFinishDialog;
import com.dalrito.base.GameNextDialog;
import com.dalrito.base.GetSystemTable;
import com.dalrito.base.MyAlert;
import com.dalrito.data.DailyData;
import com.dalrito.data.SODABillingData;
import com.dalrito.data.SoundObject;
import com.dalrito.im.IM_Bluetooth;
import com.dalrito.im.IM_Service;
import com.dalrito.protocol.Global;
import com.dalrito.protocol.Protocol_App;
import com.dalrito.service.CheckGooglePurchaseService;
import com.dalrito.service.DetectStateService;
import com.dalrito.service.DownloadAiOfflineCoursesService;
import com.dalrito.service.SoundPlayService;
import com.dalrito.sodahome.BluetoothActivity;
import com.dalrito.sodahome.DailyTaskActivity;
import com.dalrito.sodahome.LogoActivity;
import com.dalrito.sodahome.SODADetectActivity;
import com.dalrito.sql.CoursePathCSVDB;
import com.dalrito.sql.DataBaseClass;
import com.dalrito.sql.DetectStatusDB;
import com.dalrito.sql.EnhanceDB;
import com.dalrito.sql.FourteenDayCourseDB;
import com.dalrito.sql.OfflineCourseDB;
import com.dalrito.sql.PrescriptionDB;
import com.dalrito.sql.RecordDB;
import com.dalrito.sql.RecordDetectDB;
import com.dalrito.sql.RecordSampleInfoDB;
import com.dalrito.sql.SODABillingDB;
import com.dalrito.sql.SystemDB;
import com.dalrito.sql.UserDB;
import com.soda.health.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

/**
 * Subclasses must supply InitIntenerface, InitParmeter and InitTouch; nothing here calls them, so
 * each subclass decides when they run, normally after super.onCreate has prepared config,
 * databases and scaling.
 */
public abstract class MRAActivity extends Activity {
    private static final String TAG = "MRAActivity";
    private static final boolean DEBUG_MODE = true;
    /**
     * Tracks the dialog now on screen so onDestroy can cancel it; button handlers set it back to
     * null, and the TimeOut branch of UpdatedInterface shows a new dialog only while it is null.
     */
    private AlertDialog dialogAll = null;//Dialog
    /**
     * Used as the intent actions of the local broadcasts sent by addWaitPlayVoice and
     * addStopPlayVoice.
     */
    public String soundPlay = "soundPlay";
    public String stopPlay = "stopPlay";
    private String removeAllPlay = "removeAllPlay";//移除全部音效
    /**
     * Created by InitHomeWatcher in onCreate, and stopped and set to null in onDestroy.
     */
    private HomeWatcher mHomeWatcher;
    private IntentFilter intentFilterNew;

    /*每日任務*/
    private Config config;
    /**
     * Built at the end of onCreate so it already exists when onStart runs; onStart and
     * setPlaySoundFirstLink still check it for null.
     */
    public GetSystemTable getSystemTable = null;
    /**
     * Counts startService calls: the values 0 and 1 are only incremented, the value 2 triggers
     * setReplayGuide and moves to 3, and at 3 it stays put until setCloseReplayGuide resets it.
     */
    private int scanCount = 0;

    /**
     * Static, so it is shared by all subclasses: 0 makes the next onCreate choose the API endpoint
     * and measure the screen. onDestroy of any subclass resets it to 0, so the next created
     * activity measures again.
     */
    public static int FirstOpen = 0;

    /*Check Bluetooth Thread*/
    private boolean inThread = false;
    private Thread stateThread;
    /**
     * Polls the device state every two minutes for as long as inThread stays true; an interrupt
     * during the sleep is caught and the loop then re-reads the flag.
     */
    private Runnable myThread = new Runnable() {
        // 60000 ms is one minute, so the sleep below lasts 120000 ms between sends.
        private int minSec = 60000;

        @Override
        public void run() {
            while (inThread) {
                try {
                    Thread.sleep(minSec * 2);
                    // The flag is read again after waking because setStopCheckBluetoothState may
                    // have cleared it during the sleep; without this check one more 2A request
                    // would go out after a stop.
                    if (inThread) {
                        Variable.protocol_App.Send_2A_Machine_State();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.d("20220718", "Delay 2 sec");
            }
        }
    };

    /*強制結束Process*/
    Runnable ForceCloseRun = new Runnable() {
        @Override
        public void run() {
            ForceClose();
        }

        private void ForceClose() {
            if (Variable.DEBUG_MODE) {
                Log.i(TAG, "kill Process");
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    };

    /**
     * Request code for the Wi-Fi settings screen; onActivityResult matches it, and the retry path
     * in that method reuses it so the result returns to the same branch.
     */
    public static final int Go_To_Wifi_Setting = 6848;

    //背景模式
    public static boolean backgroundMode = false;

    /**
     * Returns the Config that onCreate loaded; it is null if this is called before onCreate.
     */
    public Config getConfig() {
        return config;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API client is initialised before anything else so later steps, including the account
        // handling reached from onStart, can call it.
        ApiConnection.init(MRAActivity.this);

        // The sound service is started only while its static broadcast manager is still null, so
        // activities created after it has set that field do not start it again.
        if(SoundPlayService.mLocalBroadcastManager == null) {
            startService(new Intent(this, SoundPlayService.class));
        }

        if (Variable.DEBUG_MODE) {
            Log.d(TAG, Variable.NextPage + " IsDailyTask:" + Variable.getDailyTask());
        }

        // Must be assigned before InitDateBase schedules InitSoundPool, which sends its broadcast
        // through this manager.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);

        res = getResources();
        Window window = getWindow();
        // Fullscreen and keep-screen-on are set on every activity, since each subclass gets its
        // own window.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//執行此程式始終保持螢幕喚醒狀態
        // Android requires window features to be requested before content is set, so subclasses
        // must call setContentView only after super.onCreate returns.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除標題
        // Later static code, such as putNeedDetection, shows dialogs on and finishes whichever
        // activity last stored itself here.
        Variable.NowActivity = this;

        //創建Activity時,設定不在後台模式
        backgroundMode = false;

        // Runs once per FirstOpen cycle: chooses the API endpoint and records the screen size that
        // all the static scaling helpers divide by.
        if (FirstOpen == 0) {

            // Only an exact match of the api_url resource with the production host string selects
            // the real API; any other value, including a trailing slash, selects the test API.
            if(getString(R.string.api_url).contentEquals("https://health.dalrito.net") ){
                ApiConstant.setRealAPI();
            }else{
                ApiConstant.setTestAPI();
            }

            FirstOpen = 1;
            DisplayMetrics metrics = new DisplayMetrics();                // helper to get resolution
            getWindowManager().getDefaultDisplay().getMetrics(metrics);   //get screen size pixel

            Prac_width = metrics.widthPixels;
            Prac_height = metrics.heightPixels;
            Prac_density = metrics.density;
            // A 1080x1920 screen gives ScalingW = 1080 / 800 = 1.35 and ScalingH = 1920 / 1280 =
            // 1.5; the cast to float keeps the fraction.
            ScalingW = (float) Prac_width / Ref_width;
            ScalingH = (float) Prac_height / Ref_height;

        }

        /*Manager init*/
        config = Config.getInstance(this);

        // Guarded by Variable.FirstOpenApp so the sound object and databases are built only once;
        // closeDateBase sets the flag back to 0, and the next onCreate then repeats this work.
        if (Variable.FirstOpenApp == 0) {
            /*
             * SoundPool執行需花點時間,故減少執行次數
             * */
            Variable.FirstOpenApp = 1;
            Variable.sound = new Sound();
            /*---------------------DateBase Init!!!!!!!!!!!!!!!*/
            InitDateBase();
        }

        /*BackGround support*/
        InitHomeWatcher();//初始化Home鍵監聽

        getSystemTable = new GetSystemTable();//這邊要先生成,onStart做過濾

    }

    /**
     * Subclass hooks for building the interface, its parameters and its touch handlers.
     */
    public abstract void InitIntenerface();

    public abstract void InitParmeter();

    public abstract void InitTouch();

    /**
     * The teardown paths clear the Bluetooth service intent, so screens that need the device call
     * this to rebuild the shared objects.
     */
    public void setBuildBluetoothService() {
        InitService();//Home鍵已經清除了Bluetooth服務,如果有需要生成要重新生成
    }

    /*Bluethoot所需的權限與環境*/
    public String[] NEED_PERMISSIONS() {
        // API 31 and later add the scan and connect permissions; API 30 keeps the same set without
        // them; older levels add external storage read and write instead.
        if (android.os.Build.VERSION.SDK_INT >= 31) {//Android12
            return new String[]{
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.CHANGE_NETWORK_STATE
            };
        } else if (android.os.Build.VERSION.SDK_INT >= 30) {//Android11
            return new String[]{
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.CHANGE_NETWORK_STATE
            };
        } else {
            return new String[]{
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.INTERNET,
                    Manifest.permission.READ_EXTERNAL_STORAGE,//讀寫權限
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.CHANGE_NETWORK_STATE
            };
        }
    }

    /**
     * Creates the Bluetooth service object, its intent and the protocol object only when each is
     * null, so repeated calls keep the existing instances; the encoding mode is written on every
     * call.
     */
    public void InitService() {
        if (Variable.DEBUG_MODE) {
            Log.e(TAG, "InitService");
        }
        if (Variable.im_Service == null) {
            Variable.im_Service = new IM_Bluetooth();
        }
        if (Variable.im_ServiceIntent == null) {
            Variable.im_ServiceIntent = new Intent(MRAActivity.this, IM_Bluetooth.class);
        }
        if (Variable.protocol_App == null) {
            Variable.protocol_App = new Protocol_App();
        }

        IM_Service.encodingMode = 1;
    }

    /**
     * The intent is rebuilt when a teardown path has set it to null, so this works after a
     * disconnect or a home press.
     */
    public void startService() {//開始連接藍芽服務
        /*設定殺出服務切換狀態*/
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "startService");
        }
        if (Variable.im_ServiceIntent == null) {
            //Home鍵已經清除了Bluetooth服務,如果有需要生成要重新生成
            Variable.im_ServiceIntent = new Intent(MRAActivity.this, IM_Bluetooth.class);
        }
        startService(Variable.im_ServiceIntent);

        // Trace: the first and second calls raise scanCount to 1 and 2, the third calls
        // setReplayGuide and raises it to 3, and later calls change nothing until
        // setCloseReplayGuide.
        if (scanCount == 2) {

            setReplayGuide();
            scanCount++;

        } else if (scanCount < 2) {
            scanCount++;
        }
    }

    /**
     * Resetting to 0 lets setReplayGuide fire again on the third startService call after this.
     */
    public void setCloseReplayGuide() {
        scanCount = 0;
    }

    /**
     * Empty hook, called by startService on its third call; subclasses override it to show their
     * guide.
     */
    public void setReplayGuide() {
    }

    /*-----------DateBase----*/
    public void InitDateBase() {//初始化DB

        if (Variable.DEBUG_MODE) {
            Log.e("CLOSE", "InitDateBase");
        }

        // Runs the database fix while the stored version is below 3 and then stores 3, so it
        // happens once per install; for example, a stored 0 runs the fix and every later launch
        // skips it.
        if (config.getVersionCheckSystemSQL() < 3) {
            DataBaseClass dataBaseClass = new DataBaseClass(this);
            SQLiteDatabase db = dataBaseClass.getReadableDatabase();
            dataBaseClass.setFixDB(db);
            dataBaseClass.close();
            db.close();
            config.setVersionCheckSystemSQL(3);
        }

        // Each helper is created only when its static field is null and is then kept in Variable
        // for all activities; closeDateBase closes these same objects.
        if (Variable.PrescriptionDB == null) {
            Variable.PrescriptionDB = new PrescriptionDB(this);
        }
        if (Variable.RecordDB == null) {
            Variable.RecordDB = new RecordDB(this);
        }

        if (Variable.enhanceDB == null) {
            Variable.enhanceDB = new EnhanceDB(this);
        }

        if (Variable.NowSystem == null) {
            Variable.NowSystem = new SystemDB(this);
        }

        if (Variable.UserDB == null) {
            Variable.UserDB = new UserDB(this);
        }
        // UserDB, UserDBAPI and UserSynchronizeDB are three separate UserDB instances, and
        // RecordDB and RecordDBAPI are two RecordDB instances; calls on one instance, such as
        // setClearParam, reach only that instance.
        if (Variable.UserDBAPI == null) {
            Variable.UserDBAPI = new UserDB(this);
        }

        if (Variable.RecordDBAPI == null) {
            Variable.RecordDBAPI = new RecordDB(this);
        }

        if (Variable.UserSynchronizeDB == null) {
            Variable.UserSynchronizeDB = new UserDB(this);
        }

        /*DailyCourses Variable*/
        if (Variable.offlineCourseDB == null) {
            Variable.offlineCourseDB = new OfflineCourseDB(this);
        }

        if (Variable.fourteenDayCourseDB == null) {
            Variable.fourteenDayCourseDB = new FourteenDayCourseDB(this);
        }

        if (Variable.CoursePathCSVDB == null) {
            Variable.CoursePathCSVDB = new CoursePathCSVDB(this);
        }

        /*DetectStatus Variable*/
        if (Variable.DetectStatusDB == null) {
            Variable.DetectStatusDB = new DetectStatusDB(this);
        }

        /*DetectRecord Variable*/
        if (Variable.RecordDetectDB == null) {
            Variable.RecordDetectDB = new RecordDetectDB(this);
        }

        if (Variable.recordSampleInfoDB == null) {
            Variable.recordSampleInfoDB = new RecordSampleInfoDB(this);
        }


        //隔一秒後再Create SoundPool
        Handler h = new Handler();
        // The Handler is bound to the looper of the calling thread, which is the main thread when
        // reached from onCreate, so the sound-pool broadcast goes out about one second later on
        // that thread.
        h.postDelayed(new Runnable() {//等待1000MS後再做
            public void run() {
                InitSoundPool();
            }
        }, 1000);
    }

    /**
     * 輸出資料庫
     */
    public void setOutputSQL() {
        // Copies the database file to the root of external storage, overwriting any earlier copy;
        // a toast appears only if every step succeeds, and a missing database file just sets
        // success to false.
        boolean success = true;
        File file = new File(getDatabasePath("SODACommuityDB").getPath());

        if (file.exists()) {
            // API 26 and later copy with java.nio in one call; older levels fall back to a manual
            // stream copy.
            if (android.os.Build.VERSION.SDK_INT >= 26) {
                Path input = getDatabasePath("SODACommuityDB").toPath();
                Path target = new File(android.os.Environment.getExternalStorageDirectory() + "/SODACommuityDB").toPath();
                try {
                    Files.copy(input, target, StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    success = false;
                    e.printStackTrace();
                    if (Variable.DEBUG_MODE) {
                        Log.e("20220503", "錯誤：" + e.getMessage());
                    }
                }
            } else {

                InputStream in = null;
                OutputStream out = null;

                try {
                    in = new FileInputStream(file.getPath());
                    out = new FileOutputStream(android.os.Environment.getExternalStorageDirectory() + "/SODACommuityDB");

                    byte[] buffer = new byte[1024];
                    int read;
                    // Copies in 1 KB blocks until read returns -1 at the end of the stream; a
                    // 2500-byte file is written as 1024, 1024 and then 452 bytes.
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                } catch (FileNotFoundException e) {
                    success = false;
                    e.printStackTrace();
                } catch (IOException e) {
                    success = false;
                    e.printStackTrace();
                } finally {
                    //關閉已開啟的檔案
                    if (in != null) {
                        // The output stream is closed inside the same block as the input stream,
                        // and a failure while closing also clears success.
                        try {
                            in.close();
                            if (out != null) {
                                out.close();
                            }
                        } catch (IOException e) {
                            success = false;
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            success = false;
        }

        // Failures show no message and are only printed or logged.
        if (success) {
            Toast.makeText(this, "成功會出資料庫", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the sound service to build its sound pool by broadcasting the initialize action;
     * InitDateBase calls this one second after startup.
     */
    public void InitSoundPool() {
        Intent intent = new Intent();
        intent.setAction("initialize");
        mLocalBroadcastManager.sendBroadcast(intent);

        if (Variable.DEBUG_MODE) {
            Log.d("20220614", "InitSoundPool()");
        }
    }

    /**
     * Empty callback; subclasses override it to react when a queued sound finishes.
     */
    public void onCompletionPlay(SoundObject sdj) {//繼承Activity注意

    }

    /**
     * Closes the same 14 helpers that InitDateBase creates, without null checks, so it relies on
     * InitDateBase having run; resetting FirstOpenApp makes the next onCreate rebuild the sound
     * object and the databases.
     */
    public void closeDateBase() {
        if (Variable.DEBUG_MODE) {
            Log.e("CLOSE", "closeDateBase");
        }
        Variable.PrescriptionDB.close();
        Variable.RecordDB.close();
        Variable.enhanceDB.close();
        Variable.NowSystem.close();
        Variable.UserDB.close();
        Variable.UserDBAPI.close();
        Variable.RecordDBAPI.close();
        Variable.UserSynchronizeDB.close();

        Variable.offlineCourseDB.close();
        Variable.fourteenDayCourseDB.close();
        Variable.CoursePathCSVDB.close();

        Variable.DetectStatusDB.close();
        Variable.RecordDetectDB.close();
        Variable.recordSampleInfoDB.close();


        Variable.FirstOpenApp = 0;
    }
    /*---------------------GoTo!!*/


    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * 實作方法
     * 藍芽斷開連接
     *
     * @param str 結束字串
     */
    public void UpdatedInterface(String str) {
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "UpdatedInterface = " + str);
        }
        String str_parts[] = str.split("-");
        if (str_parts[0].equals("ConnectionEND")) {
            // After an expected disconnect the link is closed only while connectStatus is 1, and
            // the activity finishes without a dialog.
            if (Protocol_App.isCorrectBreak) {//正常關閉
                if (IM_Service.connectStatus == 1)
                    ((IM_Bluetooth) Variable.im_Service).DisConnect();
                finish();
            } else {
                if (Variable.DEBUG_MODE) {
                    Log.d(TAG, "Variable.LastPage = " + Variable.LastPage);
                    Log.d(TAG, "Variable.NowPage = " + Variable.NowPage);
                }

                // After an unexpected disconnect the link is closed and a dialog that cannot be
                // dismissed offers a retry through BluetoothActivity or closing the app; a close
                // sets backgroundMode so onDestroy stops the service.
                Variable.im_Service.DisConnect();
                AlertDialog.Builder DiscnnectDialog = new AlertDialog.Builder(MRAActivity.this);//創建訊息方塊
                DiscnnectDialog.setCancelable(false);
                DiscnnectDialog.setTitle(R.string.AbnormalDisconnection);
                DiscnnectDialog.setMessage(R.string.turnPowerAgain);
                DiscnnectDialog.setPositiveButton(R.string.msg_sure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        /*執行*/
                        GoBluetooth();
                        dialogAll = null;
                    }
                });
                DiscnnectDialog.setNegativeButton(R.string.closeApp, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //發送背景模式指令
                        backgroundMode = true;
                        /*執行*/
                        dialogAll = null;
                        if (Variable.im_ServiceIntent != null) {
                            stopService(Variable.im_ServiceIntent);
                            Variable.im_ServiceIntent = null;
                        }
                        MRAActivity.this.finish();
                    }
                });
                // This branch assigns the tracked dialog without checking for one already shown;
                // the service is then stopped right away, whatever button is pressed later.
                dialogAll = DiscnnectDialog.show();
                if (Variable.im_ServiceIntent != null) {
                    stopService(Variable.im_ServiceIntent);
                }
                Variable.im_ServiceIntent = null;
            }
        } else if (str_parts[0].equals("TimeOut")) {
            Variable.im_Service.DisConnect();
            if (Variable.DEBUG_MODE) {
                Log.d(TAG, "MRAActivity get TimeOut");
            }
            AlertDialog.Builder DiscnnectDialog = new AlertDialog.Builder(MRAActivity.this);//創建訊息方塊
            DiscnnectDialog.setCancelable(false);
            DiscnnectDialog.setTitle(R.string.TimeOut);
            DiscnnectDialog.setMessage(R.string.IsReconnect);
            DiscnnectDialog.setPositiveButton(R.string.msg_sure, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (Variable.DEBUG_MODE) {
                        Log.d(TAG, "goblue");
                    }
                    /*執行*/
                    dialogAll = null;
                    GoBluetooth();
                }
            });
            DiscnnectDialog.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    //發送背景模式指令

                    backgroundMode = true;

                    /*執行*/
                    dialogAll = null;

                    if (Variable.im_ServiceIntent != null) {
                        stopService(Variable.im_ServiceIntent);
                        Variable.im_ServiceIntent = null;
                    }

                    MRAActivity.this.finish();
                }
            });

            // Shows the timeout dialog only when no tracked dialog is open, so repeated timeouts
            // do not stack dialogs.
            if (dialogAll == null)
                dialogAll = DiscnnectDialog.show();

            // The service intent is dropped here too, so a retry through GoBluetooth and later
            // startService calls must build a new one.
            if (Variable.im_ServiceIntent != null) {
                stopService(Variable.im_ServiceIntent);
            }
            Variable.im_ServiceIntent = null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // In community mode, a course is opened only when the Bluetooth service exists, no daily
        // task is open, connectStatus is neither 0 nor 2, and the system table reports that a
        // course is due.
        if (Global.IsCommunity) {
            if (getSystemTable != null) {
                //如果藍芽有連接,就不判斷
                if (Variable.im_Service != null && !Parameter.IsOpenDailyTask()) {
                    if (IM_Service.connectStatus != 0 && IM_Service.connectStatus != 2) {
                        if (getSystemTable.getIsTakeCourse(this, config, false)) {
                            setGoToTakeCourse();
                        }
                    }
                }
            }
        } else {
            // Outside community mode the detection reminder is shown on the main page; the flag is
            // not cleared here, but any button in putNeedDetection's dialog clears it.
            if (Variable.NowPage == Variable.Page.MainActivity && !Parameter.IsOpenDailyTask()) {
                if (Global.getNeedShowDetectToast()) {//需要顯示偵測通知
                    putNeedDetection(getString(R.string.detect_remind), Global.getDetectStringMessage());
                }
            }
        }
    }

    /**
     * Clears the reminder flag before showing it, keeping its message, so a later onStart on the
     * main page does not show it again.
     */
    public void setShowDetectDialog() {
        if (Variable.NowPage == Variable.Page.MainActivity && !Parameter.IsOpenDailyTask()) {
            if (Global.getNeedShowDetectToast()) {//需要顯示偵測通知
                Global.setNeedShowDetectToast(false, Global.getDetectStringMessage());
                putNeedDetection(getString(R.string.detect_remind), Global.getDetectStringMessage());
            }
        }
    }

    /*Check Bluetooth*/
    public void setStartCheckBluetoothState() {//發送訊息確認藍牙狀態
        Log.d("20220718", "Start thread");
        // A new thread is built on each call, and inThread is set before start so the loop's first
        // check passes.
        stateThread = new Thread(myThread);
        inThread = true;
        stateThread.start();
    }

    /**
     * Does nothing before setStartCheckBluetoothState (stateThread is null until then). The
     * interrupt wakes the two-minute sleep so the thread ends without waiting it out.
     */
    public void setStopCheckBluetoothState() {//停止確認藍芽連接
        Log.d("20220718", "Ask Stop Thread");
        // Clearing the flag before the interrupt makes the loop exit when it next checks; the
        // interrupt alone would only cut the sleep short.
        if (stateThread != null && stateThread.isAlive()) {
            inThread = false;//停止執行緒
            stateThread.interrupt();//停止執行緒
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Variable.DEBUG_MODE) {
            Log.d("20210426", "soda Resume");
        }
    }

    /**
     * 解加外來App包裹bundle
     */
    private void readOtherAppIntentBundle() {//解析外來訊息
        // Reacts only to a "Course" bundle whose isPersonal flag is true; its "data" JSON and
        // "url" decide whether the account matches the one already stored.
        Intent intent = this.getIntent();
        String data = intent.getStringExtra("data");
        Bundle bundle = intent.getBundleExtra("Course");
        if (bundle != null) {
            Boolean isPersonal = bundle.getBoolean("isPersonal", false);
            if (isPersonal) {//個人帳號
                String strJosn = bundle.getString("data");
                String url = bundle.getString("url");

                //帳號和帳號比較,如果一樣,就紀錄為相同帳號
                if (Parameter.setIntentJsonSameAccount(strJosn)) {//相同帳號
                    Parameter.clear();
                    Variable.UserSynchronizeDB.setClearParam();
                    Variable.UserDBAPI.setClearParam();

                    setBackgroundLoading(strJosn, url);
                } else {//不同帳號
                    Variable.IsSameAccount = false;
                    showDialogAskAccountNeedSynchronize(strJosn, url);
                }

            }

        }
    }

    /**
     * The daily URL is stored only when the JSON parses; the API fetch, and the flag that stops
     * the app from closing, happen only when encodingAccount accepts the same JSON.
     */
    private void setBackgroundLoading(String strJosn, String url) {
        //先解析判斷他是哪種取得模式
        if (Parameter.setJson(strJosn)) {
            Parameter.setUrlDaily(url);
        }
        Variable.setDailyTask(Variable.DailyCourse.Course);
        if (Parameter.encodingAccount(strJosn)) {
            //全域變數強制改為不能關閉的狀態
            Global.IsSodaFinish = false;

            Parameter.setFromOtherAppOpen();//一律回復上一頁為登入頁

            //呼叫API取得個人課程
            ApiConnection.GetUserAPI(); //同步
        }
    }

    /**
     * Only a yes logs out the current user and clears both user helpers before loading the
     * incoming account; a no leaves everything as it was.
     */
    private void showDialogAskAccountNeedSynchronize(final String strJosn, final String url) {//帳號不同意,個人取得
        MyAlert.showAccountNeedSynchronize(this, getString(R.string.textAccountNoSameTitle), getString(R.string.textAccountNoSameMsg));
        MyAlert.setOnDialogClickListener(new MyAlert.OnDialogClickListener() {
            @Override
            public void onDialogClick(View v, boolean isYes) {
                if (isYes) {//清空帳號,設定訪客登入
                    Parameter.clear();
                    Variable.NowSystem.setLogout();
                    Variable.UserDB.setLogout();

                    Variable.UserSynchronizeDB.setClearParam();
                    Variable.UserDBAPI.setClearParam();
                    setBackgroundLoading(strJosn, url);//可以登入,再來就是闖關
                }
            }
        });
    }

    /**
     * LastPage is saved before NowPage changes so the logo screen can tell where it came from; the
     * JSON and URL are passed on as extras, and this activity finishes.
     */
    private void goLogoCourse(String strJosn, String url) {//登出回到登入頁
        //進行訪客登入

        Variable.LastPage = Variable.NowPage;
        Variable.NowPage = Variable.Page.LogoActivity;
        Intent it = new Intent(this, LogoActivity.class);

        it.putExtra("data", strJosn);
        it.putExtra("url", url);
        startActivity(it);
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);//淡入淡出
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "GoLogo = " + it);
        }
        finish();
    }

    /**
     * 前往每日任務
     * 並且停止音效
     */
    public void setGoToTakeCourse() {
        // Queued sounds are stopped first so no prompt keeps playing while the course page opens.
        addStopPlayVoice();
        setGoToCourse();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Bluetooth service is stopped only when a teardown path has set backgroundMode; an
        // ordinary finish between screens leaves it running.
        if (backgroundMode) {
            if (Variable.DEBUG_MODE) {
                Log.d(TAG, "onDestroy 關閉service");
            }
            if (Variable.im_ServiceIntent != null) {
                stopService(Variable.im_ServiceIntent);
            }
            Variable.im_ServiceIntent = null;
        }

        // Resetting FirstOpen makes the next created activity choose the endpoint and measure the
        // screen again.
        FirstOpen = 0;

        // mHomeWatcher is not null-checked, so this relies on onCreate having run InitHomeWatcher
        // for this instance.
        mHomeWatcher.stopWatch();
        mHomeWatcher = null;
        if (dialogAll != null) {//如果在等待下錯誤訊息
            dialogAll.cancel();
        }

    }

    /**
     * 使用者準備讓App進入後台時呼叫
     */

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "onUserLeaveHint");
        }
    }

    /**
     * 按鍵事件回應
     *
     * @param keyCode 按鍵代號
     * @param event   事件
     * @return 是否回應
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "onKeyDown keyCode:" + keyCode + " KeyEvent:" + event);
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {//處理返回
            if (Variable.NowPage == Variable.Page.LoginActivity) {
                UpdateWebViewPage();
                return true;
            } else {
                setBackKeyClick();
            }

            return true; // 已處理
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Empty hook for the back key on every page except the login page.
     */
    public void setBackKeyClick() {

    }

    /**
     * Order matters: sounds and dialogs close first, 1A is queued before the service stops,
     * databases and billing close, and 500 ms after finish() the link closes and the process is
     * killed.
     */
    public void showDialogCloseApp() {//增加離開彈跳視窗
        // The confirm button runs the full teardown; cancel only forgets the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.warning);
        builder.setMessage(R.string.IsCloseApp);
        builder.setPositiveButton(R.string.msg_sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                addStopPlayVoice();//停止出題音效
                GameNextDialog.closeAlertDialog();
                GameFinishDialog.closeAlertDialog();
                DetectionDialog.closeAlertDialog();
                // Shared parameters are cleared and the daily task is marked CloseApp before
                // anything is closed.
                Parameter.clear();
                Variable.setDailyTask(Variable.DailyCourse.CloseApp);
                Variable.webPageType = Variable.WebPageType.NotWeb;

                // The disconnect command goes to the device only while connectStatus is 1. The
                // link is closed 500 ms later, after the protocol loop has sent it.
                if (IM_Service.connectStatus == 1) {
                    Variable.protocol_App.Send_1A();//斷開裝置
                }

                // The service intent is stopped and cleared right after 1A is queued.
                if (Variable.im_ServiceIntent != null) {
                    stopService(Variable.im_ServiceIntent);
                    Variable.im_ServiceIntent = null;
                }

                // Databases close here; any screen still using the Variable helpers after this
                // sees closed connections.
                closeDateBase();

                if (CommonBilling.billingClient != null) {
                    CommonBilling.setCloseBilling();
                }

                backgroundMode = true;
                dialogAll = null;
                // Setting the intent to null means later calls to getIntent on this activity no
                // longer return its launch extras.
                setIntent(null);

                /*關閉SoundService*/
                if (SoundPlayService.myIntentService != null) {
                    SoundPlayService.myIntentService.setCloseSoundService();
                }

                //關閉所有Process
                new Handler().postDelayed(new Runnable() {//等待500MS後再做
                    // Runs on the main thread 500 ms after the click; the process is killed right
                    // after the disconnect.
                    public void run() {
                        /*1A送出後再斷開藍芽*/
                        if (Variable.im_Service != null) {
                            Variable.im_Service.DisConnect();
                        }
                        android.os.Process.killProcess(android.os.Process.myPid());
                        MRAActivity.this.finish();//結束App
                    }
                }, 500);

                // The activity finishes at once, and the delayed runnable above still runs on the
                // handler afterwards.
                MRAActivity.this.finish();
            }
        });
        builder.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                dialogAll = null;
            }
        });
        // Kept in dialogAll so onDestroy can cancel it if the activity goes away first.
        dialogAll = builder.show();
    }

    /**
     * 按鍵音效->點一次按鈕產生點聲音
     * 照片按下與壓下狀態時不發聲音
     */
    @Override // 處理觸控事件
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The click sound plays only on a press that some view handled, so taps on empty areas are
        // silent; it relies on Variable.sound having been built in onCreate.
        boolean b = super.dispatchTouchEvent(ev);
        if ((ev.getAction() == MotionEvent.ACTION_DOWN) && (b)) {
            Variable.sound.play(0);
        }
        return b;
    }

    /*************************音效注入*/
    public LocalBroadcastManager mLocalBroadcastManager;

    /**
     * 讓其它Activity也可以調用
     *
     * @param soundObject
     */
    public void addWaitPlayVoice(SoundObject soundObject) {//加入待播放語音
        // The sound object travels as a Serializable under "playObject" inside a bundle stored as
        // "playBundle"; a receiver has to read both keys to get it back.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("playObject", soundObject);
        intent.putExtra("playBundle", bundle);
        intent.setAction(soundPlay);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    public void addStopPlayVoice() {//停止播放語音==全部(未發音與正再發音)
        // One broadcast stops both queued and playing sounds.
        Intent intent = new Intent();
        intent.setAction(stopPlay);
        mLocalBroadcastManager.sendBroadcast(intent);
    }


    public boolean checkHaveTable() {
        // True only when the package manager has a launch intent for the fixed package name; a
        // package installed without a launcher activity counts as absent.
        Intent intent = getPackageManager().getLaunchIntentForPackage("a.i.taiwantable");

        if (intent == null) {
            return false;
        } else {
            return true;
        }
    }

    public boolean checkHaveInstallAPP(String appName) {
        // Same test for any package name; unknown names and packages with no launcher activity
        // both give false.
        Intent intent = getPackageManager().getLaunchIntentForPackage(appName);

        if (intent == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 呼叫遊戲說明語音
     */
    public void setPlaySoundFirstLink() {
        //開始執行緒執行介面初始化，以及發送邏輯
        new Thread(new Runnable() {
            // Runs off the main thread: when the course state is 1 the guide is skipped; otherwise
            // S05 is queued, community mode starts the daily detection check, and S06 follows
            // after a 500 ms pause.
            public void run() {

                boolean IsCourse = false;
                if (getSystemTable != null) {
                    if (getSystemTable.getCourseState(MRAActivity.this) == 1)
                        IsCourse = true;
                }

                //如果有課程,跳過教學
                if (!IsCourse) {
                    addWaitPlayVoice(Variable.sound.guide_S05);

                    try {
                        if (Global.IsCommunity)
                            callDetectStatesService(DetectStates.DailyCheck);//查詢資料要先執行
                        // An interrupt here is only printed, so S06 is still queued.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    addWaitPlayVoice(Variable.sound.guide_S06);
                }
            }
        }).start();
    }

    /**
     * Walks the view tree and detaches drawables: image views, then groups (children before the
     * group's own background), then text views, in that order of checks; other views are left as
     * they are.
     */
    public void unbindDrawablesAll(View view) {
        if (view instanceof ImageView){
            ImageView imgView = (ImageView) view;
            // Expects the image drawable, when present, to be a BitmapDrawable; the cast would
            // throw for other drawable types.
            BitmapDrawable bitDraw =(BitmapDrawable)imgView.getDrawable();
            if (bitDraw != null){
                bitDraw.setCallback(null);
            }

            imgView.invalidate();
            imgView.setImageBitmap(null);
            imgView.setImageDrawable(null);

            if (view.getBackground() != null)
                imgView.getBackground().setCallback(null);
            imgView.setBackgroundDrawable(null);

        }else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                unbindDrawablesAll(((ViewGroup) view).getChildAt(i));
            if (view.getBackground() != null)
                view.getBackground().setCallback(null);
            view.setBackgroundDrawable(null);
        }else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.removeCallbacks(null);
            textView.setBackgroundDrawable(null);
        }
    }

    public void unbindDrawablesBG(View v) {
        // Clears only the given view's background and is a no-op for null.
        if (v != null) {
            v.setBackgroundDrawable(null);//清除該元件之Background
        }
    }


    /*--------------------------------MRA-EP Part*/
    /*顯示區域*/
    public static int Ref_width = 800, Ref_height = 1280;
    /**
     * All size and position helpers below scale from this 800x1280 reference grid to the measured
     * screen.
     */
    public static float Ref_density = 320;
    /*實體螢幕值....!*/
    public static int Prac_width, Prac_height;
    /**
     * Set in the first-open block of onCreate; until then they are 0, and every scaled size comes
     * out as 0.
     */
    public static float Prac_density;
    /*縮放比例*/
    public static float ScalingW, ScalingH;

    /*依實體螢幕縮放所有子元件*/
    public static void LayoutScanner(View view) {
        // Only direct children are passed to GTE, which itself recurses into FrameLayout children;
        // a view that is not a group is left untouched.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            View[] views = new View[group.getChildCount()];
            for (int i = 0; i < group.getChildCount(); i++) {
                views[i] = group.getChildAt(i);
                GTE(views[i]);
            }
        }
    }

    /*縮放單一元件的大小、邊界與字體*/
    public static void GTE(View view) {
        // Requires every child to carry FrameLayout.LayoutParams; sizes, margins and padding are
        // scaled in place, and the params are applied again at the end.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        // Example on a 1080x1920 screen: a width of 400 becomes 400 * 1080 / 800 = 540 and a
        // height of 200 becomes 200 * 1920 / 1280 = 300.
        params.width = SizeW(params.width);
        params.height = SizeH(params.height);
        params.leftMargin = CoordX(params.leftMargin);
        params.topMargin = CoordY(params.topMargin);
        params.rightMargin = CoordX(params.rightMargin);
        params.bottomMargin = CoordY(params.bottomMargin);
        view.setPadding(CoordX(view.getPaddingLeft()), CoordY(view.getPaddingTop()),
                CoordX(view.getPaddingRight()), CoordY(view.getPaddingBottom()));

        // Matches exact classes only, so subclasses of FrameLayout, TextView or the others get no
        // recursion or font handling.
        if (view.getClass() == FrameLayout.class) {
            LayoutScanner(view);
        } else if (view.getClass() == TextView.class || view.getClass() == EditText.class
                || view.getClass() == Button.class || view.getClass() == RadioButton.class) {
            TextView textView = (TextView) view;
            if (textView.getTag() != null) {
                if (textView.getTag().equals("AutoOneLineSize")) {
                    // One-line fit: the font size in px is the width divided by the character
                    // count, as integer division, so 540 px and 7 characters give 77 px.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.width / textView.length());
                } else if (textView.getTag().toString().indexOf("AutoNLineSize,") != -1) {
                    //指定行數,取寬高中較小的字體
                    float lines = Integer.parseInt(textView.getTag().toString().split(",")[1]);
                    // For the tag "AutoNLineSize,2" with 10 characters, a width of 540 and a
                    // height of 200: line height 2.6, padded length 11, 5.5 characters per line;
                    // 200 / 2.6 = 76.9 is below 540 / 5.5 = 98.2, so 76.9 px is used.
                    float lineHeight = 0.3F * lines + lines;
                    float textLength = textView.length() + textView.length() * 0.1F;
                    float charsPerLine = textLength / lines;
                    if (params.height / lineHeight > params.width / charsPerLine) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.width / charsPerLine);
                    } else {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.height / lineHeight);
                    }
                } else if (textView.getTag().equals("AutoLineSize")) {
                    //自動找出第一個能放下文字的行數
                    float textLength = textView.length() + textView.length() * 0.1F;
                    // Tries 1 to 9 lines and takes the first count whose height limit is below its
                    // width limit; with 11 padded characters at 540x200, one line fails (153.8 vs
                    // 49.1) and two lines give 76.9 px. If no count fits, the size stays
                    // unchanged.
                    for (int i = 1; i < 10; i++) {
                        float lineHeight = i * 0.3F + i;
                        if (params.height / lineHeight < params.width / (textLength / i)) {
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.height / lineHeight);
                            break;
                        }
                    }
                } else if (textView.getTag().equals("AutoProportionSize")) {
                    // Scales the current size by the smaller ratio so the text fits both axes: 30
                    // px with ratios 1.35 and 1.5 becomes 40.5 px.
                    float scale = ScalingW > ScalingH ? ScalingH : ScalingW;
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * scale);
                }
            } else {
                // Untagged text is given back its own current pixel size, so it is not scaled.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize());
            }
        } else if (view.getClass() == ToggleButton.class) {
            ToggleButton button = (ToggleButton) view;
            float textSize = button.getTextSize();
            float scaledDensity = button.getResources().getDisplayMetrics().scaledDensity;
            // PointsH turns the px size into sp for the height ratio: 30 px on a 1920-high screen
            // with scaled density 3 gives 30 * 1.5 / 3 = 15 sp, which is 45 px.
            button.setTextSize(PointsH(textSize, scaledDensity));
            // If the label's measured width exceeds the view's height, the sp size is halved.
            if (button.getPaint().measureText(button.getText().toString()) > params.height) {
                button.setTextSize(PointsH(textSize, scaledDensity) / 2.0F);
            }
        }
        view.setLayoutParams(params);
    }

    /**
     * Multiplying before dividing keeps integer precision: 25 * 1080 / 800 = 33, truncated from
     * 33.75.
     */
    public static int SizeW(int size) {
        return size * Prac_width / Ref_width;
    }

    public static int SizeH(int size) {
        return size * Prac_height / Ref_height;
    }

    /**
     * Same formula as SizeW, used for x positions, margins and padding.
     */
    public static int CoordX(int x) {
        return x * Prac_width / Ref_width;
    }

    public static int CoordY(int y) {
        return y * Prac_height / Ref_height;
    }

    /**
     * Scales a pixel font size by the width ratio and converts it to sp by dividing by the scaled
     * density.
     */
    public static float PointsW(float points, float scaledDensity) {
        return points * Prac_width / Ref_width / scaledDensity;
    }

    public static float PointsH(float points, float scaledDensity) {
        return points * Prac_height / Ref_height / scaledDensity;
    }

    public static int MRA_pxTosp(Context context, float pxValue) {
        // Adds 0.5 before truncating to round to the nearest sp: 44 px at density 3 gives 14.67 +
        // 0.5, which becomes 15.
        return (int) (pxValue / context.getResources().getDisplayMetrics().scaledDensity + 0.5F);
    }

    public static int MRA_spTopx(Context context, float spValue) {
        // Rounds the same way in the other direction: 15 sp at density 2.75 gives 41.25 + 0.5,
        // which becomes 41 px.
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5F);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the Wi-Fi settings: with Wi-Fi on, the combined download and upload starts;
        // otherwise a dialog lets the user either reset the offline-day count or open the settings
        // again with the same request code, which repeats this check.
        if (requestCode == Go_To_Wifi_Setting) {
            if (Variable.getWifiState(this)) {
                setDownloadOfflineCourse(DownloadAiOfflineCoursesState.DOWNLOAD_UPLOAD);
            } else {
                MyAlert.showCanNotGet14Course(this, new MyAlert.OnDialogClickListener() {
                    @Override
                    public void onDialogClick(View v, boolean isYes) {
                        if (isYes) {
                            config.setReLastOfflineDays();
                        } else {
                            Intent it = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            startActivityForResult(it, Go_To_Wifi_Setting);
                        }
                    }
                });
            }
        }

    }

    //-----------------API Part------------------------------------------------------------------------
    public void UpdateWebViewPage() {

    }


    /**
     * These empty methods are hooks for subclasses; setUpdateCourseState is also called after
     * callAPIGetSubscriptionStatus stores its result.
     */
    public void setUpdateAccount(Account acct) {


    }

    public void SuccessfulContractUpdate() {


    }

    public void setUpdateCourseState() {

    }

    /*wifi狀態改變時被呼叫*/
    public void wifiStateChange(boolean isOpen) {

    }

    public void setGiveUpGoogleLogin() {

    }

    public void setLoginSuccess() {

    }

    public void recordSendUploadFinish() {

    }

    /**
     * Builds the daily URL from api_url, the daily path, a member id (the area member id in
     * community mode, the personal member code otherwise), a slash and the system language; audit
     * mode appends the character 2 right after the language, with no separator.
     */
    public void setCourseUrl() {
        Parameter.setFromOtherAppOpen();//一律回復上一頁為登入頁

        String url = "";
        if (Global.IsCommunity) {
            url = getString(R.string.api_url) + ApiConstant.getDailyTackURL() + Variable.UserDB.getArea_Member_Id() + "/" + Variable.getSysLanguage();
        } else {
            url = getString(R.string.api_url) + ApiConstant.getDailyTackURL() + Variable.UserDB.getPersonalMember_Code() + "/" + Variable.getSysLanguage();
        }

        if (Variable.IsAuditMode) {//審查員模式 網址後面增加2
            url += "2";
        }
        Parameter.setUrlDaily(url);
    }

    public void setGoToCourse() {
        // Opens the daily task page without finishing this activity, unlike GoBluetooth, which
        // finishes.
        Variable.setDailyTask(Variable.DailyCourse.Course);
        if (Variable.getDailyTask() == Variable.DailyCourse.PauseGame || Variable.getDailyTask() == Variable.DailyCourse.Finish || Variable.getDailyTask() == Variable.DailyCourse.Course) {

            setCourseUrl();
            Variable.webPageType = Variable.WebPageType.CoursePage;

            Intent it = new Intent(MRAActivity.this, DailyTaskActivity.class);
            startActivity(it);
            overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);//淡入淡出
            if (Variable.DEBUG_MODE) {
                Log.d(TAG, "GoMenu = " + it);
            }
        }

    }

    /**
     * 註冊Home鍵監聽
     */
    private void InitHomeWatcher() {
        // Installs the home-key callback, which runs the same steps as the close dialog: stop
        // sounds, close dialogs, clear parameters, queue 1A, close databases and billing, and kill
        // the process after 500 ms.
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                /* 當點選home鍵執行訓練提前關閉的話,需要結束兩個(解除綁定)Service：
                音效出題Service、藍芽Service、如果有在偵測要停止,中止Thread、解除所有的Receiver == 提醒!!單一Receiver上面加了錯誤反應就會一併解除*/
                if (Variable.DEBUG_MODE) {
                    Log.e(TAG, "onHomePressed");
                }

                addStopPlayVoice();//停止出題音效
                Parameter.setOpenShortcut(false);//遊戲失取消快捷鍵取得指定
                GameNextDialog.closeAlertDialog();
                GameFinishDialog.closeAlertDialog();
                DetectionDialog.closeAlertDialog();
                Parameter.clear();
                Variable.setDailyTask(Variable.DailyCourse.CloseApp);
                Variable.webPageType = Variable.WebPageType.NotWeb;

                try {
                    // A NullPointerException from this block, for example before the protocol
                    // object exists, is caught and logged so the rest of the teardown still runs.
                    if (IM_Service.connectStatus == 1) {
                        Variable.protocol_App.Send_1A();//斷開裝置
                    }
                } catch (NullPointerException e) {
                    Log.e("InitHomeWatcher", e.getMessage());
                }

                backgroundMode = true;

                closeDateBase();

                if (CommonBilling.billingClient != null) {
                    CommonBilling.setCloseBilling();
                }

                backgroundMode = true;
                dialogAll = null;
                setIntent(null);
                /*關閉SoundService*/
                if (SoundPlayService.myIntentService != null) {
                    SoundPlayService.myIntentService.setCloseSoundService();
                }

                //關閉所有Process
                new Handler().postDelayed(new Runnable() {//等待500MS後再做 (1A送出後再斷開藍芽)
                    // The disconnect is guarded the same way, so the process is killed even if the
                    // Bluetooth service object is missing.
                    public void run() {
                        try {
                            Variable.im_Service.DisConnect();
                        } catch (NullPointerException e) {
                            Log.e("InitHomeWatcher", e.getMessage());
                        }
                        android.os.Process.killProcess(android.os.Process.myPid());
                        MRAActivity.this.finish();//結束App
                    }
                }, 500);

            }

            @Override
            public void onHomeLongPressed() {
            }
        });

        // The watcher does nothing until startWatch is called; onDestroy stops it again.
        mHomeWatcher.startWatch();
    }

    public void setHomeKeyPassClose() {
        /*確認有登入帳號,如果有登入,就將該帳號記錄在sp*/
        if (Global.IsCommunity && !Variable.NowSystem.account.contentEquals("")) {
            // In community mode with a signed-in account, the member code is saved before the
            // parameters and databases are cleared.
            config.setLastUserMemCode(Variable.UserDB.Member_Code);//設定最後紀錄的會員碼
        }

        addStopPlayVoice();//停止出題音效

        Parameter.setOpenShortcut(false);//遊戲失取消快捷鍵取得指定
        GameNextDialog.closeAlertDialog();
        GameFinishDialog.closeAlertDialog();
        DetectionDialog.closeAlertDialog();
        Parameter.clear();
        Variable.setDailyTask(Variable.DailyCourse.CloseApp);
        Variable.webPageType = Variable.WebPageType.NotWeb;

        // 1A is queued while the link is up, the service is stopped, and the delayed runnable
        // below closes the link 500 ms later.
        if (IM_Service.connectStatus == 1) {
            Variable.protocol_App.Send_1A();//斷開裝置
        }

        if (Variable.im_ServiceIntent != null) {
            stopService(Variable.im_ServiceIntent);
            Variable.im_ServiceIntent = null;
        }
        //發送背景模式指令
        backgroundMode = true;

        closeDateBase();

        if (CommonBilling.billingClient != null) {
            CommonBilling.setCloseBilling();
        }

        backgroundMode = true;
        dialogAll = null;
        setIntent(null);

        /*關閉SoundService*/
        if (SoundPlayService.myIntentService != null) {
            SoundPlayService.myIntentService.setCloseSoundService();
        }

        //關閉所有Process
        new Handler().postDelayed(new Runnable() {//等待500MS後再做
            // This runs after the immediate finish below; it closes the link and then kills the
            // process.
            public void run() {
                /*1A送出後再斷開藍芽*/
                Variable.im_Service.DisConnect();
                android.os.Process.killProcess(android.os.Process.myPid());
                MRAActivity.this.finishAffinity();//結束 Activity App
            }
        }, 500);

        MRAActivity.this.finish();//結束App
    }

    /**
     * 上傳資料 進度畫面
     */
    private static ProgressDialog pDialog;

    /**
     * 取得資料 播放開場畫面
     */
    public void setStartingRunProgressDialog(String msg, boolean isIndeterminate, boolean isCancelable, Activity act) {
        // Any dialog still showing is dismissed first; the field is static, so one progress dialog
        // exists at a time across activities, and it is attached to the given activity, which need
        // not be this one.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            pDialog = null;
        }

        pDialog = new ProgressDialog(act);
        pDialog.setMessage(msg);
        pDialog.setIndeterminate(isIndeterminate);//一般都是true讓圖示動
        pDialog.setCancelable(isCancelable);
        pDialog.show();

    }

    /**
     * 關閉 進度畫面
     */
    public void setCompletingRun() {
        // The field is always cleared, even when the dialog was already hidden.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        pDialog = null;
    }

    /*=========================================SPOZ拆分判斷*/
    private static Resources res;

    /**
     * Returns false only for the community package when the stored type is 0 or 99, and in that
     * case resets the type to 0; any other package name returns true.
     */
    public boolean getPresetSPOZType(String SPOZPackageName, Config config) {
        if (SPOZPackageName.contentEquals("com.dalrito.spoz.community")) {

            int SPOZ_Type = config.getSPOZType();
            if (SPOZ_Type == 0 || SPOZ_Type == 99) {
                //未設定-0
                //自行探測-99
                config.setSPOZType(0);
                return false;
            }
        }

        return true;
    }

    /*確認SPOZ是否有支援*/
    public void setCheckLocalSPOZ(Config config) {
        // With both packages installed the user must pick one in a dialog that back cannot
        // dismiss, storing 1 or 2; with only the community package the type is 1; otherwise,
        // including when neither is installed, it is 2.
        boolean havefSpozCommunity = false;
        boolean havefSpozMul = false;

        PackageManager manager = this.getPackageManager();
        PackageInfo info;

        try {
            info = manager.getPackageInfo("com.dalrito.spoz.community", 0);
            int version = info.versionCode;
            havefSpozCommunity = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            info = manager.getPackageInfo("com.dalrito.spoz.multiplayer", 0);
            int version = info.versionCode;
            havefSpozMul = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (havefSpozCommunity && havefSpozMul) {//家庭和多人都有

            AlertDialog.Builder alert = new AlertDialog.Builder(MRAActivity.this);
            alert.setTitle("SPOZ");
            alert.setMessage("請選擇之後要開起的SPOZ");
            alert.setCancelable(false); // 設定按Back鍵時不會退出dialog
            alert.setPositiveButton("SPOZ 家庭版", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    config.setSPOZType(1);
                }
            });
            alert.setNegativeButton("SPOZ 多人版", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    config.setSPOZType(2);
                }
            });

            alert.show();

        } else if (havefSpozCommunity) {
            config.setSPOZType(1);//設定全域變數community為遊戲類型
        } else {
            config.setSPOZType(2);//設定全域變數比賽為遊戲類型
        }
    }


    /**
     * Only the community name is remapped: a stored type of 1 keeps it, and any other type, such
     * as 0, 2 or 99, switches to the multiplayer package; other names are returned unchanged.
     */
    public String getSpozApp(String SPOZPackageName, Config config) {
        if (SPOZPackageName.contentEquals("com.dalrito.spoz.community")) {

            if (config.getSPOZType() == 1) {
                SPOZPackageName = "com.dalrito.spoz.community";
            } else {
                SPOZPackageName = "com.dalrito.spoz.multiplayer";
            }

        }
        return SPOZPackageName;
    }

    /**
     * 顯示需要偵測的提醒,同意後前往偵測頁
     */
    public void putNeedDetection(String title, String msg) {
        // No reminder is shown during a game; any button clears the flag, and yes resets the
        // detection count, creates new status data, opens the detection screen and finishes the
        // current activity.
        if (Variable.NowPage != Variable.Page.GameActivity) {
            MyAlert.showCommonTwoButtonOrangeDialog(Variable.NowActivity, title, msg, getString(R.string.detect_go_to),
                    getString(R.string.msg_cancel), 17, new MyAlert.OnDialogCommonClickListener() {
                        @Override
                        public void onDialogClick(View v, boolean isYes) {
                            Global.setNeedShowDetectToast(false, "");
                            if (isYes) {
                                Global.DetectFrequency = 0;
                                Variable.DetectStatusDB.setBuildNewData();
                                Intent it = new Intent(Variable.NowActivity, SODADetectActivity.class);
                                Global.nowDetectPageType = Global.DetectPageType.DetectHome;
                                startActivity(it);
                                Variable.NowActivity.finish();
                            }
                        }
                    });
        }
    }
    /*==============================藍芽底層==========================*/

    /**
     * 確認讀寫權限
     */
    public boolean getHaveReadWritePermissions() {
        // From API 30 the all-files access check decides the result and updates
        // Global.havePermissions; below 30 it returns true and leaves that flag as it is.
        if (android.os.Build.VERSION.SDK_INT >= 30) {
            if (!android.os.Environment.isExternalStorageManager()) {
                //需要手動開啟權限
                Global.havePermissions = false;
                return false;
            } else {
                Global.havePermissions = true;
            }
        }
        return true;
    }

    /**
     * 取得會員訂閱狀態
     */
    public void callAPIGetSubscriptionStatus() {
        // A response stores the subscription flag and then calls the setUpdateCourseState hook; a
        // failure leaves Global.HaveSubject unchanged.
        ApiConnection.get_member_service(Variable.NowSystem.account, Config.getInstance(MRAActivity.this), new ApiConnection.OnGetMemberServiceListener() {
            @Override
            public void onResponse(boolean subject) {
                Global.HaveSubject = subject;
                setUpdateCourseState();
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * 呼叫偵測判斷動作
     */
    public enum DetectStates {FirstLogin, DailyCheck, NewUsers, UploadRecord, CouldRecord}

    /**
     * Each state is mapped to a "DOING" extra for the detection-state service; the default branch
     * returns without starting the service.
     */
    public void callDetectStatesService(DetectStates NowState) {
        //登入後判斷的動作(首次登入/資料同步/完成登入工作)
        Intent i = new Intent(this, DetectStateService.class);
        switch (NowState) {
            case FirstLogin://首次登入
                i.putExtra("DOING", "NoDetectionInfo");
                break;
            case DailyCheck: //資料同步
                i.putExtra("DOING", "DetectionStatus");
                break;
            case NewUsers://新使用者專用
                i.putExtra("DOING", "CreateDetection");
                break;
            case UploadRecord://上傳未上傳的記錄
                i.putExtra("DOING", "CheckUnUpload");
                break;
            case CouldRecord:
                i.putExtra("DOING", "DalritoCouldDetection");
                break;
            default:
                return;
        }
        startService(i);
    }

    /**
     * 每日開始前需知(偵測時等待提醒表單內容)
     *
     * @param dailyData
     */
    public void showNewDetectionCountDown(DailyData dailyData, int GameID) {
        String name = "";
        String msg = "";

        DialogDetectionNote dialogDetectionNote = new DialogDetectionNote(MRAActivity.this);

        // ID 1 shows the detection note with a 180 countdown; IDs 2 to 4 choose a game title and
        // text with a 30 countdown, and any other ID shows the game note with empty strings.
        switch (GameID) {
            case 1://偵測
                name = getString(R.string.title_detection);
                msg = getString(R.string.about_detection);
                dialogDetectionNote.setDialogParam(name, msg, 180);
                dialogDetectionNote.setNowTraining(dailyData);
                dialogDetectionNote.showDialog();
                break;
            default://其他遊戲
                switch (GameID) {
                    case 1:
                        name = getString(R.string.title_reaction);
                        msg = getString(R.string.dialogReaction);
                        break;
                    case 2:
                        name = getString(R.string.title_attention);
                        msg = getString(R.string.dialogAttention);
                        break;
                    case 3:
                        name = getString(R.string.title_coordination);
                        msg = getString(R.string.dialogCoordination);
                        break;
                    case 4:
                        name = getString(R.string.title_memory);
                        msg = getString(R.string.dialogMemory);
                        break;
                }
                dialogDetectionNote.setDialogGameParam(name, msg, 30);
                dialogDetectionNote.setNowTraining(dailyData);
                dialogDetectionNote.showDialog();
                break;
        }
    }

    public void showDetectionCountDown(DailyData dailyData) {
        // The training data is set through a static call before showDialog, so the dialog reads it
        // from there.
        DetectionDialog detectionCountDown = new DetectionDialog();
        DetectionDialog.setNowTraining(dailyData);
        detectionCountDown.showDialog(this);
    }

    public void startDetection(DailyData data) {

    }

    /**
     * Reuses the client shared by CommonBilling when one exists, so this class and CommonBilling
     * use one connection.
     */
    public void getBilling() {
        /*判斷目前是否具有BillingClient*/
        if (CommonBilling.billingClient != null) {
            billingClient = CommonBilling.billingClient;
        } else {
            billingClient = new CommonBilling().getBillingClient(this);
        }
    }

    /**
     * 當付款成功
     *
     * @param mPurchaseList
     */
    public void getBillingSuccessMessage(List<Purchase> mPurchaseList, BillingResult billingResult) {
    }

    public void checkBillingData(Activity activity) {

    }

    //訂閱項目
    private BillingClient billingClient;

    public void getLoadAllSKUs(List<SkuDetails> skuDetailsList) {

    }

    /**
     * Logs the billing debug message for every purchase update.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            Log.e(TAG, billingResult.getDebugMessage());
            if (purchases != null && (purchases.size() > 0) && (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)) {
                for (Purchase purchase : purchases) {

                }
            }
        }
    };

    /**
     * 查詢訂閱的購買紀錄,完成後關閉連線
     */
    private void getBeforePurchase(String SKU) {
        // First queries the subscription history asynchronously, then reads current subscriptions
        // synchronously inside the callback, and ends the connection when the result is OK with a
        // non-null list.
        billingClient.queryPurchaseHistoryAsync(
                BillingClient.SkuType.SUBS,
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult result, List<PurchaseHistoryRecord> purchasesList) {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchasesList != null) {
                            SODABillingData NowOrder = new SODABillingData();
                            for (PurchaseHistoryRecord purchase : purchasesList) {

                            }
                            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                            if (purchasesResult.getPurchasesList().size() > 0) {
                                for (Purchase purchase : purchasesResult.getPurchasesList()) {

                                }
                            }

                            closeBilling();
                        }
                    }
                });

    }

    /**
     * Null-safe; after endConnection the client cannot be used again.
     */
    private void closeBilling() {
        if (billingClient != null) {
            billingClient.endConnection();
        }

    }

    /**
     * 取得最新訂單
     */
    public void getLastBilling_Contract() {
        // Starts the purchase-check service and compares the newest local order with the current
        // time: a stored expiry of 1000 with now at 2000 counts as expired and queries Google Play
        // again; no stored order clears the subscription flag and queries as well.
        getBilling();
        startService(new Intent(this, CheckGooglePurchaseService.class));

        SODABillingDB dataBase = new SODABillingDB(MRAActivity.this);
        SODABillingData sodaBillingData = dataBase.getLastItem(Variable.NowSystem.account);

        if (sodaBillingData != null) {
            long now = System.currentTimeMillis();
            if (now > sodaBillingData.getExpiryTimeMillis()) {//已過期
                CommonBilling.getBeforePurchase();
            }
        } else {
            Global.HaveSubject = false;
            CommonBilling.getBeforePurchase();
        }
    }

    /**
     * Maps each state to a "DOING" extra; DOWNLOAD_UPLOAD, and anything not matched above it,
     * falls through to the combined download and upload.
     */
    public void setDownloadOfflineCourse(DownloadAiOfflineCoursesState pageName) {//根據敘述再分別執行相對動作
        Intent intentDownloadOffline = new Intent(this, DownloadAiOfflineCoursesService.class);

        if (pageName.equals(DownloadAiOfflineCoursesState.DOWNLOAD)) {
            intentDownloadOffline.putExtra("DOING", "download");
        } else if (pageName.equals(DownloadAiOfflineCoursesState.READ_ITEM)) {
            intentDownloadOffline.putExtra("DOING", "readItem");
        } else if (pageName.equals(DownloadAiOfflineCoursesState.UPLOAD_ITEM)) {
            intentDownloadOffline.putExtra("DOING", "uploadItem");
        } else {
            intentDownloadOffline.putExtra("DOING", "DownloadAndUpload");
        }

        startService(intentDownloadOffline);
    }

    public enum DownloadAiOfflineCoursesState {DOWNLOAD, READ_ITEM, UPLOAD_ITEM, DOWNLOAD_UPLOAD}

    /**
     * Saves LastPage, sets the protocol's disconnect countdown to the Bluetooth-screen value,
     * opens BluetoothActivity and finishes this one; it relies on protocol_App already existing.
     */
    public void GoBluetooth() {//執行藍芽界面
        Variable.LastPage = Variable.NowPage;
        Variable.NowPage = Variable.Page.BluetoothActivity;

        Variable.protocol_App.setDisConnectCountdown(Protocol_App.countdownInBluetooth);

        Intent it = new Intent(this, BluetoothActivity.class);
        startActivity(it);
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "GoBluetooth = " + it);
        }
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);//淡入淡出
        finish();

    }
}
