/*
 * Runs a once-a-day app version check on the IntentService worker thread and reports the result as
 * a local broadcast. The broadcast action is the TAG string, and its "states" extra is
 * NoNeedCheck, isNewest, needUpdate (with a "URL" extra) or noNetworkOrFail. The stored check date
 * is updated only when the server reports the app as current, so failures and pending updates are
 * checked again on the next run.
 */
package com.dalrito.im;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrito.api.ApiConnection;
import com.dalrito.library.Config;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;

public class CheckVersionIntentService extends IntentService {
    /**
     * TAG is also the broadcast action, so receivers must filter on this exact string.
     */
    private String TAG = "CheckVersionIntentService";
    private Config myConfig;
    private LocalBroadcastManager mLocalBroadcastManager;

    public CheckVersionIntentService() {
        super("CheckVersion");
    }

    public void onCreate() {
        if(Variable.DEBUG_MODE) Log.d("ActivityCreate", "CheckVersionIntentService onCreate");

        super.onCreate();
        // init must run here, before any intent is handled, because both broadcast helpers use
        // mLocalBroadcastManager.
        init();
    }

    private void init() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    private void sendBroadcast(String states) {
        // Any exception, including one from a null manager, is printed and swallowed, so the
        // caller is not told that the broadcast failed.
        try {
            if(Variable.DEBUG_MODE) Log.d(TAG, "sendBroadcast states=" + states);
            Intent mIntent = new Intent();
            mIntent.putExtra("states",states);
            mIntent.setAction(TAG);
            mLocalBroadcastManager.sendBroadcast(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendUpdateBroadcast(String states,String url) {
        try {
            if(Variable.DEBUG_MODE) Log.d(TAG, "sendBroadcast states=" + states);
            Intent mIntent = new Intent();
            mIntent.putExtra("states",states);
            mIntent.putExtra("URL",url);
            mIntent.setAction(TAG);
            mLocalBroadcastManager.sendBroadcast(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * These lifecycle overrides only log under Variable.DEBUG_MODE and defer to IntentService.
     */
    public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2) {
        if(Variable.DEBUG_MODE) Log.d(TAG, "onStartCommand");
        return super.onStartCommand(paramIntent, paramInt1, paramInt2);
    }

    public void onStart(Intent paramIntent, int paramInt) {
        if(Variable.DEBUG_MODE) Log.d(TAG, "onStart");
        super.onStart(paramIntent, paramInt);
    }



    public IBinder onBind(Intent paramIntent) {
        if(Variable.DEBUG_MODE) Log.d(TAG, "onBind");
        return super.onBind(paramIntent);
    }



    public void setIntentRedelivery(boolean paramBoolean) {
        super.setIntentRedelivery(paramBoolean);
        if(Variable.DEBUG_MODE) Log.d(TAG, "setIntentRedelivery");
    }

    protected void onHandleIntent(Intent paramIntent) {
        if(Variable.DEBUG_MODE) Log.d(TAG, "確認版本號 onHandleIntent");
        // Without Wi-Fi, no date is read or written, so the next run checks again.
        if(Variable.getWifiState(this)) {
            myConfig = Config.getInstance(this);
            String lastCheckDate = myConfig.getLastCheckVersion();
            // Compares the stored date with the string from Variable.GatDate(); an equal string
            // means a check already reached isNewest for that value.
            if (lastCheckDate.contentEquals(Variable.GatDate())) {
                // 今天已經檢查過版本號了
                sendBroadcast("NoNeedCheck");
            } else {
                // For this machine type in community mode, the service reports isNewest without
                // contacting the server and without saving the date, so it takes this path on
                // every run.
                if (Global.MachineType == Global.MachineMeSODA && Global.IsCommunity) {
                    sendBroadcast("isNewest");
                } else {
                    checkAppVersion();
                }
            }

        } else {
            // 無網路連線 或 伺服器無法取得伺服器資料
            sendBroadcast("noNetworkOrFail");
        }
    }



    // 取得APP資訊
    private void checkAppVersion() {
        // Stays 0 if the package lookup fails, and 0 is then sent as the current version.
        int nowVersion = 0;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            nowVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // myConfig was set in onHandleIntent before this call, and isNewest needs it to store the
        // date.
        ApiConnection.getAppVersion(nowVersion, new ApiConnection.OnGetAppVersionListener() {
            @Override
            public void needUpdate(String updateUrl) {
                // 遠端伺服器有新版本需要更新
                sendUpdateBroadcast("needUpdate",updateUrl);
            }

            // Saving the date here makes later runs with the same GatDate value send NoNeedCheck.
            @Override
            public void isNewest() {
                // 不需更新
                myConfig.setLastCheckVersion(Variable.GatDate());
                sendBroadcast("isNewest");
            }

            @Override
            public void onRequestFail(String error) {
                // 無網路連線 或 伺服器無法取得伺服器資料
                sendBroadcast("noNetworkOrFail");
            }

            @Override
            public void onNetworkOrServerFailed(String error) {
                // 無網路連線 或 伺服器無法取得伺服器資料
                sendBroadcast("noNetworkOrFail");
            }
        });
    }

    public void onDestroy() {
        if(Variable.DEBUG_MODE) Log.d("ActivityCreate", "onDestroy");
        super.onDestroy();
    }
}
