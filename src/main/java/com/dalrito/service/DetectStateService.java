/*
 * Decides whether the user should be reminded to run a detection and keeps detection records in
 * step with the server. onHandleIntent dispatches on the DOING extra: fetching cloud detection
 * records, comparing the stored next-detect date with the clock (DetectionStatus and
 * NoDetectionInfo), creating a first unscheduled row, or uploading records not yet sent. Each
 * decision ends in the private sendBroadcast, which builds a reminder and hands it to
 * Global.setNeedShowDetectToast; no Android broadcast is sent. In community mode the encrypted
 * member code identifies the user alongside or instead of the system account.
 */
package com.dalrito.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dalrito.api.ApiConnection;
import com.dalrito.data.DetectionStatusData;
import com.dalrito.data.RecordDetectData;
import com.dalrito.data.RecordSampleInfoData;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;
import com.soda.health.R;

import java.util.ArrayList;

public class DetectStateService extends IntentService {


    private String TAG = "DetectStateService";

    public DetectStateService() {
        super("DetectStateService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Variable.DEBUG_MODE)
            Log.d(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startid) {
        if (Variable.DEBUG_MODE)
            Log.d(TAG, "onStart");
        super.onStart(intent, startid);
    }

    @Override
    public void onDestroy() {
        if (Variable.DEBUG_MODE)
            Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        if (Variable.DEBUG_MODE)
            Log.d(TAG, "onBind");
        return super.onBind(intent);
    }

    /**
     * Picks the prompt text for type, then replaces %$u with the user name and %$p with
     * Global.MachineType; "%$u, use %$p" with user "U1" and machine "soda" becomes "U1, use soda".
     * NoDetect and any other type return before Global is touched, so no prompt is queued.
     */
    private void sendBroadcast(DetectType type) {
        String detectMsg;
        String machineType = Global.MachineType;
        String userName = Variable.UserDB.getUserName();
        switch (type) {
            case FirstDetect:
                detectMsg = getString(R.string.detect_remind_msg);
                break;
            case ThreeMonthDetect:
                detectMsg = getString(R.string.detect_less_than_3_months);
                break;
            case AbilityDecreasedDetect:
                detectMsg = getString(R.string.detect_remind_recheck_msg);
                break;
            default:
                //不需要偵測時不顯示提示
                return;
        }
        detectMsg = detectMsg.replace("%$u", userName);
        detectMsg = detectMsg.replace("%$p", machineType);
        Global.setNeedShowDetectToast(true, detectMsg);
    }

    /**
     * NoDetect means no prompt; the other three choose the reminder text in sendBroadcast.
     */
    public enum DetectType {
        NoDetect,
        FirstDetect,
        ThreeMonthDetect,
        AbilityDecreasedDetect
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Local command name from the DOING extra, not Global.MachineType; the intent must carry
        // it, since a null here throws at the first contentEquals.
        String MachineType = intent.getStringExtra("DOING");
        String email = "";
        String memberCode = "";
        String NO_Dalrito = "";
        // Community mode looks rows up by the encrypted member code and keeps it for new rows;
        // otherwise the system account is the lookup key.
        if (Global.IsCommunity) {
            NO_Dalrito = Variable.NowSystem.account;
            memberCode = Variable.UserDB.getMemberCode_encryptData();
            email = memberCode;
        } else {
            NO_Dalrito = Variable.NowSystem.account;
            email = NO_Dalrito;
        }
        //從資料庫找出資料
        DetectionStatusData detectionStatusData = Variable.DetectStatusDB.getMemberDetectionStatus(email);

        //判斷是否要打API到雲端。
        if(MachineType.contentEquals("DalritoCouldDetection")) {
            // Only fetches cloud records with mode "1"; no prompt comes from this branch.
            getDetectCouldRecord("1");
        }else if(MachineType.contentEquals("DetectionStatus")){
            // A next-detect date of 0 means no schedule is known; when the row also has no
            // account, it is filled in and inserted before asking the server.
            if (detectionStatusData.getNext_Detect_Date() == 0) { //沒有下次偵測時間
                if (Global.IsCommunity && detectionStatusData.getMember_Account().contentEquals("")) {
                    detectionStatusData.Member_Account = NO_Dalrito;
                    detectionStatusData.Member_Code = memberCode;
                    Variable.DetectStatusDB.Insert(detectionStatusData);
                } else if(!Global.IsCommunity && detectionStatusData.getMember_Account().contentEquals("")) {
                    detectionStatusData.Member_Account = NO_Dalrito;
                    Variable.DetectStatusDB.Insert(detectionStatusData);
                }
                callDalritoCould();
            } else {     // 已有記錄，進行判斷時間
                // 1 when the stored date has passed, 2 otherwise; a date of yesterday gives 1 and
                // the three-month reminder, a date next week gives 2 and no prompt.
                int detectType = 0;
                if (detectionStatusData.getNext_Detect_Date() < System.currentTimeMillis()) {
                    detectType = 1;                   //已超過下次偵測時間
                } else {
                    detectType = 2;
                }
                switch (detectType) {
                    case 1:
                        sendBroadcast(DetectType.ThreeMonthDetect);
                        break;
                    case 2:
                        sendBroadcast(DetectType.NoDetect);
                        break;
                }

                // The server is asked again only while the stored inspection date has not been
                // refreshed, and not while offline with the three-month prompt already queued.
                if(!detectionStatusData.haveUpdateInspectionDate()
                        && (detectType != 1 || Variable.getWifiState(this))) {
                    callDalritoCould();
                }
            }
        }else if(MachineType.contentEquals("NoDetectionInfo")){
            // Same checks as DetectionStatus, except that no row is inserted when no schedule is
            // known.
            if (detectionStatusData.getNext_Detect_Date() == 0) { //沒有下次偵測時間
                callDalritoCould();
            } else {     // 已有記錄，進行判斷時間
                int detectType = 0;
                if (detectionStatusData.getNext_Detect_Date() < System.currentTimeMillis()) {
                    detectType = 1;                   //已超過下次偵測時間
                } else {
                    detectType = 2;
                }
                switch (detectType) {
                    case 1:
                        sendBroadcast(DetectType.ThreeMonthDetect);
                        break;
                    case 2:
                        sendBroadcast(DetectType.NoDetect);
                        break;
                }

                if(!detectionStatusData.haveUpdateInspectionDate()
                        && (detectType != 1 || Variable.getWifiState(this))) {
                    callDalritoCould();
                }
            }

        }else if(MachineType.contentEquals("CreateDetection")){
           // 創建接下來的偵測資訊
            Variable.DetectStatusDB.Member_Account = Variable.NowSystem.account;
            // In community mode email holds the encrypted member code, otherwise the account.
            Variable.DetectStatusDB.Member_Code = email;
            // 0 leaves the row unscheduled, so a later DetectionStatus check goes to the server
            // again.
            Variable.DetectStatusDB.Next_Detect_Date = 0;
            Variable.DetectStatusDB.Last_Inspection_Date = Variable.GatDate();     // 上次取的偵測日期
            Variable.DetectStatusDB.InsertData();

            // 通知需要首次偵測
            sendBroadcast(DetectType.FirstDetect);
        }else if(MachineType.contentEquals("CheckUnUpload")){
            // Records are only uploaded while getWifiState is true; otherwise nothing is sent on
            // this run.
            ArrayList<RecordDetectData> tmp = Variable.RecordDetectDB.getUnUploadItem();
            if(Variable.getWifiState(this)){
                for(RecordDetectData item : tmp){
                    setUploadDetectResult(item);
                }
            }
        }
    }

    /**
     * Community uploads carry the record's own member code; otherwise the member code is empty.
     */
    private void setUploadDetectResult(RecordDetectData recordDetectData) {
        String email = "";
        String memberCode = "";
        if (Global.IsCommunity) {
            email = Variable.NowSystem.account;
            memberCode = recordDetectData.getMember_Code();
        } else {
            email = Variable.NowSystem.account;
            memberCode = "";
        }
        ApiConnection.setDetectionTrainingUpload( email, memberCode, recordDetectData);
    }

    /**
     * Offline, the first-detect prompt is queued instead of asking the server.
     */
    private void callDalritoCould() {
        //檢查網路
        if (Variable.getWifiState(this)) {
            getAPIDetect();
        } else {
            sendBroadcast(DetectType.FirstDetect);
        }
    }

    /**
     * The request uses the same id as the local row lookup; the callback either stores the next
     * scheduled date or queues a prompt now.
     */
    private void getAPIDetect() {
        String email = "";
        if (Global.IsCommunity) {
            email = Variable.UserDB.getMemberCode_encryptData();
        } else {
            email = Variable.NowSystem.account;
        }

        final String finalEmail = email;

        ApiConnection.getDetectionStatus(email, Global.MachineType, new ApiConnection.OnDetectionStatus() {
            @Override
            public void onRequestSuccess(DetectionStatusData detectionStatusData) {
                // No detection due: the row is rewritten with the server's next date and today's
                // inspection stamp, and no prompt is queued.
                if(!detectionStatusData.IsNeedDetect()){
                    Variable.DetectStatusDB.Member_Account = Variable.NowSystem.account;
                    Variable.DetectStatusDB.Member_Code = finalEmail;
                    Variable.DetectStatusDB.Next_Detect_Date = detectionStatusData.getNextDetectDateMillis();
                    Variable.DetectStatusDB.Last_Inspection_Date = Variable.GatDate();     // 上次取的偵測日期
                    Variable.DetectStatusDB.InsertData();
                    sendBroadcast(DetectType.NoDetect);
                }else{
                    //需要偵測
                    Variable.DetectStatusDB.Next_Detect_Date = System.currentTimeMillis();
                    // The next date was set to the current time just above, so later local checks
                    // find it passed. Mode "2" then gives the ability-decreased prompt, "1" the
                    // first-detect prompt, any other value the three-month prompt.
                    Variable.DetectStatusDB.setUpdateLastInspectionDate(finalEmail);
                    if(detectionStatusData.getDetect_mode().contentEquals("2")){
                        sendBroadcast(DetectType.AbilityDecreasedDetect);
                    }else if(detectionStatusData.getDetect_mode().equals("1")){
                        sendBroadcast(DetectType.FirstDetect);
                    }else{
                        sendBroadcast(DetectType.ThreeMonthDetect);
                    }
                }
            }

            @Override
            public void onRequestFail(String respError) {
                // Failures queue no prompt and leave the stored row unchanged.
                sendBroadcast(DetectType.NoDetect);
            }

            @Override
            public void onNetworkOrServerFailed(String error) {
                sendBroadcast(DetectType.NoDetect);
            }
        });
    }

    //去取得雲端上的偵測記錄
    private static boolean IsLock_API9_27 = false;

    /**
     * The lock is static, so it is shared by every instance: a second call returns at once while a
     * request is outstanding, and each of the three callbacks releases it.
     */
    public void getDetectCouldRecord(String detect_mode){
        if(IsLock_API9_27)
            return;
        IsLock_API9_27 = true;
        String No_Dalrito = "";
        String member_code = "";
        if(Global.IsCommunity){
            No_Dalrito = Variable.NowSystem.account;
            member_code = Variable.UserDB.getMemberCode_encryptData();
        }else {
            No_Dalrito = Variable.NowSystem.account;
            member_code = "";
        }
        ApiConnection.getDetectionTraining(No_Dalrito, member_code, detect_mode, new ApiConnection.OnDetectionTraining() {
            @Override
            public void onRequestSuccess(RecordSampleInfoData info) {
                // Stored before the lock is released, so the next fetch starts only after this
                // result is saved.
                Variable.recordSampleInfoDB.InsertData(info);
                IsLock_API9_27 = false;
            }

            @Override
            public void onRequestFail(String respError) {
                IsLock_API9_27 = false;
            }

            @Override
            public void onNetworkOrServerFailed(String error) {
                IsLock_API9_27 = false;
            }

        });
    }
}
