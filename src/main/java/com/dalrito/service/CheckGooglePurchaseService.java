/*
 * Background IntentService that reconciles the user's Play subscription with the copy saved in
 * Config. onHandleIntent starts GoogleToken's in-app billing work when a refresh token can be
 * obtained. The public methods form a chain: getPurchaseHistory keeps the last purchase record and
 * requests a refresh token, callGetRenewalDate needs that record to query its order state, and
 * UpdateOrder takes the resulting order JSON. UpdateOrder saves and reports a new purchase period
 * or clears an expired one, and its failures either set Variable.IS_NEED_NEW_GOOGLE_TOKEN or close
 * billing through wifiError.
 */
package com.dalrito.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.PurchaseHistoryRecord;
import com.dalrito.api.ApiConnection;
import com.dalrito.library.Config;
import com.dalrito.library.GoogleToken;
import com.dalrito.library.Variable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckGooglePurchaseService extends IntentService {

    private LocalBroadcastManager mLocalBroadcastManager;
    private Handler mHandler;
    private  Config config;

    private String TAG = "CheckGooglePurchase";

    /**
     * Values of the "paymentState" field in an order JSON, compared as strings; isPayment accepts
     * all four.
     */
    private final String PaymentPending = "0";
    private final String PaymentReceived = "1";
    private final String FreeTrial = "2";
    private final String PendingDeferredUpgrade_Downgrade = "3";

    private final  String UserCanceled = "0";
    private final  String billingProblem = "1";
    private final  String replacedNewSubscription = "2";
    private final  String developerCanceled = "3";


    public CheckGooglePurchaseService() {
        super("CheckGooglePurchase");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // config must be ready before UpdateOrder, which reads and writes the saved subscription
        // through it.
        init();
        mHandler = new Handler();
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

    @Override
    public void setIntentRedelivery(boolean enabled) {
        super.setIntentRedelivery(enabled);
        if (Variable.DEBUG_MODE)
            Log.d(TAG, "setIntentRedelivery");
    }

    private void init(){
        config = Config.getInstance(this);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread; when no refresh token can be obtained nothing
        // is done.
        if(GoogleToken.canGetRefreshToken(Config.getInstance(this))){
            new GoogleToken(this).InAppBillingData(this);
        }
    }

    /**
     * After the loop myHistoryRecord is the last record in list order; an empty list leaves it as
     * it was, null on a fresh instance. The refresh-token request is made either way, and a null
     * list throws before it.
     */
    public void getPurchaseHistory(List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
        if(purchaseHistoryRecordList.size() > 0) {
            for (PurchaseHistoryRecord purchase : purchaseHistoryRecordList) {
                String startTime = Variable.longToString(purchase.getPurchaseTime(), "yyyy-MM-dd HH:mm:ss");
                if (Variable.DEBUG_MODE) {

                    Log.d(TAG,  purchase.getOriginalJson());
                    Log.d(TAG, "DeveloperPayload：" + purchase.getDeveloperPayload());
                    Log.d(TAG, "Signature：" + purchase.getSignature());
                    Log.d(TAG, "hashCode：" + purchase.hashCode());
                    Log.d(TAG, "購買時間: " + startTime);
                    Log.d(TAG,"購買token："+purchase.getPurchaseToken());
                }
                myHistoryRecord = purchase;
            }
        }
        GoogleToken.getTokenFunction().getRefreshTokenInBackground();
    }

    private PurchaseHistoryRecord myHistoryRecord;
    public void callGetRenewalDate(){
        // Without a record from getPurchaseHistory there is nothing to query, so billing is closed
        // instead.
        if (myHistoryRecord == null) {
            wifiError();
            return;
        }
        // Only the first SKU of the record is sent, with its purchase token.
        GoogleToken.getTokenFunction().getGooglePlayOrderState(myHistoryRecord.getSkus().get(0), myHistoryRecord.getPurchaseToken());
    }


    /**
     * Any missing field, non-numeric time or unparsable saved subscription throws into the catch.
     * When the start time equals the saved copy's, nothing changes within two days of the start,
     * and after that the saved copy is cleared once expired. A different start time is a new
     * period, which is saved and reported.
     */
    public void UpdateOrder(JSONObject jsonObject){
        try {
            long startTimeMillis = Long.parseLong(jsonObject.getString("startTimeMillis"));
            long expiryTimeMillis = Long.parseLong(jsonObject.getString("expiryTimeMillis"));
            long now = System.currentTimeMillis();
            long oldStartTimeMillis = 0;
            // Reads the start time of the subscription this method last saved; if that text is not
            // JSON holding startTimeMillis, the exception is handled by the catch.
            oldStartTimeMillis = Long.parseLong(new JSONObject(config.getPurchases_subscriptions()).getString("startTimeMillis"));
            if(isPayment(jsonObject)){
                if(startTimeMillis == oldStartTimeMillis){
                    // 172800000 ms is 2 × 24 × 3600 × 1000, two days. A period started 1 day ago
                    // stays in this branch; one started 3 days ago whose expiry has passed reaches
                    // the branch that clears the saved subscription.
                    if(now-startTimeMillis < 172800000){ //付款後的兩天內
                        String paymentState = jsonObject.getString("paymentState");
                        if (jsonObject.getBoolean("autoRenewing")) {
                            if (paymentState.contentEquals(PaymentPending)) {
                            }
                        }
                    }else if(now > expiryTimeMillis) {
                        //已到期，清除訂閱資料
                        config.setPurchasesSubscriptions("");
                    }
                }else{
                    // Saved before the server report so the next run compares against this
                    // period's start time.
                    config.setPurchasesSubscriptions(jsonObject.toString());
                    //更新資料庫
                    ApiConnection.putBilling_Contract(Variable.longToString(startTimeMillis, "yyyy-MM-dd HH:mm:ss"),
                            Variable.longToString(expiryTimeMillis, "yyyy-MM-dd HH:mm:ss"),
                            jsonObject.getString("orderId"), this.config);

                }
            }
        }catch (Exception e){
            // The order JSON may be an error body: a 401 UNAUTHENTICATED one flags that a new
            // Google token is needed, anything else closes billing.
            if(needNewToken(jsonObject)){
                Variable.IS_NEED_NEW_GOOGLE_TOKEN = true;
            }else{
                wifiError();
            }
        }
    }

    /**
     * True only when code is 401 and status is UNAUTHENTICATED; a missing or mistyped field gives
     * false.
     */
    private boolean needNewToken(JSONObject jsonObject){
        try {
            if (jsonObject.getInt("code") == 401) {
                if (jsonObject.getString("status").contentEquals("UNAUTHENTICATED")) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * False for a missing paymentState or any value outside "0" to "3".
     */
    private boolean isPayment(JSONObject jsonObject){
        try {
            String paymentState = jsonObject.getString("paymentState");
            if(paymentState.contentEquals(PaymentReceived) || paymentState.contentEquals(FreeTrial) ||
                    paymentState.contentEquals(PendingDeferredUpgrade_Downgrade) ||paymentState.contentEquals(PaymentPending) ){
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Failure paths in callGetRenewalDate and UpdateOrder end here, asking GoogleToken to close
     * billing.
     */
    public void wifiError(){
        GoogleToken.getTokenFunction().setCloseBilling();
    }
}
