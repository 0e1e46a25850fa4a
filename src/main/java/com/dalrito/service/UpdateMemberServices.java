/*
 * Runs as an IntentService that pulls member records changed on the server since the last saved
 * timestamp and merges them into the local member store. The lifecycle overrides only log when
 * DEBUG_MODE is on and then hand off to IntentService. All the work happens in onHandleIntent,
 * which sends the request with NowSystem's account and timestamp. On success it advances and saves
 * that timestamp, then inserts the returned members into UserDB. A static lock flag is set before
 * the request, and each of the three callbacks clears it.
 */
package com.dalrito.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dalrito.api.ApiConnection;
import com.dalrito.data.MemberData;
import com.dalrito.library.Variable;

import java.util.ArrayList;

import static com.dalrito.library.Variable.DEBUG_MODE;
import static com.dalrito.library.Variable.NowSystem;
import static com.dalrito.library.Variable.UserDB;

public class UpdateMemberServices extends IntentService {
    private String TAG = "UpdateMemberServices";
    /**
     * Static, so every instance of this service in the process shares one flag.
     */
    private static boolean IsLock = false;

    public UpdateMemberServices() {
        super("UpdateMemberServices");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (DEBUG_MODE) Log.d(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (DEBUG_MODE) Log.d(TAG, "onStart");
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        if (DEBUG_MODE) Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (DEBUG_MODE) Log.d(TAG, "onBind");
        return super.onBind(intent);
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        super.setIntentRedelivery(enabled);
        if (DEBUG_MODE) Log.d(TAG, "setIntentRedelivery");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // From this worker thread the API call returns only after its callback has run. The flag
        // keeps a second request from starting meanwhile.
        if (IsLock) {
            return;
        }
        IsLock = true;


        ApiConnection.getReplyTimestamps(NowSystem.account, String.valueOf(NowSystem.set_timestamps), new ApiConnection.OnReplyTimestampsListener() {
            @Override
            public void onRequestSuccess(String timestamps, String api_type, ArrayList<MemberData> memberDataArrayList) {
                // The lock is cleared before parsing, so a timestamp that Long.parseLong cannot
                // read does not leave further requests blocked.
                IsLock = false;
                // With a null list the saved timestamp is not advanced, so the next run asks again
                // from the same point.
                if (memberDataArrayList != null) {
                    NowSystem.set_timestamps = Long.parseLong(timestamps);
                    NowSystem.Save();
                    UserDB.insertMultipleData(memberDataArrayList);
                }
            }

            @Override
            public void onRequestFail(String error_msg) {
                IsLock = false;
            }

            @Override
            public void onNetworkOrServerFailed(String error) {
                IsLock = false;
            }
        });
    }

}
