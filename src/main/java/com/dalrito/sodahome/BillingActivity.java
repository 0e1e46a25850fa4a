/*
 * Shows the subscription purchase screen. Once the GET_ACCOUNTS permission is granted, it binds
 * the three plan buttons and a QR-code button, gets a shared BillingClient and SKU list from
 * CommonBilling, and labels each plan button with its price. A plan click launches the Google Play
 * billing flow. The newest purchase passed to getBillingSuccessMessage is acknowledged, saved in
 * SODABillingDB with a locally computed expiry and sent to the server through
 * ApiConnection.putBilling_Contract, and MyHandler then reacts to the billing response code. The
 * QR path reads a code by camera or by hand, registers it with ApiConnection.setBilling_Contract
 * and refreshes the member service before returning to MainActivity. Config, the one
 * SODABillingData instance and the static Variable fields are the state these steps share, so
 * InitParmeter must run before any of them.
 */
package com.dalrito.sodahome;

import android.Manifest;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.dalrito.Helper.IPurchasesResponseListener;
import com.dalrito.api.ApiConnection;
import com.dalrito.api.ApiEncrypt;
import com.dalrito.data.SODABillingData;
import com.dalrito.library.AuthStateManager;
import com.dalrito.library.CommonBilling;
import com.dalrito.library.Config;
import com.dalrito.library.GoogleToken;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Parameter;
import com.dalrito.library.Variable;
import com.dalrito.sql.SODABillingDB;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingActivity extends MRAActivity {
    /**
     * Log tag taken from the runtime class name, so a subclass logs under its own name.
     */
    private String TAG=getClass().getName();
    /**
     * Used only as the permission request code. It shares the value 1 with the scan request in
     * gotoScan, but permission results and activity results arrive through separate callbacks, so
     * the two never collide.
     */
    private final int GET_ACCOUNT_REQUESTCODE = 1;
    private TextView QRCode, buyOne, buySix, buyTwelve;
    private java.util.List<SkuDetails> mySkuDetailsList;
    /**
     * Product IDs read from the billingType string array. getProductItem returns positions into
     * this array.
     */
    String[] arr;
    /**
     * Array entry for the contract time saved in Variable.LAST_CONTRACT_TIME. It stays empty when
     * that time is not "1", "6" or "12".
     */
    private String oldSku = "";
    private Config config;
    private MyHandler myHandler;
    private SODABillingDB sodaBillingDB;
    private SODABillingData sodaBillingData;
    private BillingClient billingClient;
    private ArrayList<String> skuList;
    /**
     * Read by getGooglePlayData to choose which account name becomes the email. Nothing in this
     * class assigns it, so it keeps its default of 0 unless it is set from outside.
     */
    private int chooseItem;
    /**
     * Purchase token of the newest purchase handled by getBillingSuccessMessage.
     */
    private String accessToken = "";
    private int REQUEST_CODE_PICK_ACCOUNT = 1002;
    private boolean IsLock = false;

    public static final String AUTHTOKEN_TYPE_CONNECTION_URL = "oauth2:https://www.googleapis.com/auth/androidpublisher";
    public static final String ACCOUNT_USER_DATA_URL = "org.pimatic.auth.url";

    /**
     * Static, so it outlives this instance. It is set when an account pick succeeds and cleared
     * whenever the screen closes through permission denial, a blocked purchase or onViewClicked.
     */
    private static boolean InBillingActivity = false;
    public static final String ACCOUNT_TYPE = "com.dalrito.mesoda";
    private ExecutorService mExecutor;
    private AuthStateManager mAuthStateManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Initialisation is deferred until GET_ACCOUNTS is granted, because the click handlers and
        // uploads read the current account through Variable.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.GET_ACCOUNTS) !=
                PackageManager.PERMISSION_GRANTED) {
            // The grant is answered in onRequestPermissionsResult, which then runs the same three
            // init calls as the else branch.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.GET_ACCOUNTS},
                    GET_ACCOUNT_REQUESTCODE);
        } else {
            InitParmeter();
            InitIntenerface();
            InitTouch();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case GET_ACCOUNT_REQUESTCODE: {
                // An empty grantResults array means the request was interrupted and is treated as
                // a denial, so the screen closes without initialising.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    InitParmeter();
                    InitIntenerface();
                    InitTouch();
                } else {
                    InBillingActivity = false;
                    finish();
                }
            }
        }
    }

    @Override
    public void InitParmeter() {
        // The views must be bound before setupBillingClient, because that call may fill the plan
        // buttons at once when CommonBilling already holds cached SKU details.
        config = Config.getInstance(this);

        buyOne = findViewById(R.id.buyOne);
        buySix = findViewById(R.id.buySix);
        buyTwelve = findViewById(R.id.buyTwelve);
        QRCode = findViewById(R.id.QRCode);

        sodaBillingDB = new SODABillingDB(this);
        sodaBillingData = new SODABillingData();
        myHandler = new MyHandler();
        arr = getResources().getStringArray(R.array.billingType);
        skuList = new ArrayList<>();
        // For example, with LAST_CONTRACT_TIME "6" the index is 1 and oldSku becomes arr[1]. Any
        // other value yields arr.length, which no loop index reaches.
        int index=getProductItem(Variable.LAST_CONTRACT_TIME);
        for (int i = 0; i < arr.length; i++) {
            if(index==i){
                oldSku=arr[i];
            }
            skuList.add(arr[i]);
        }
        setupBillingClient();
    }

    /**
     * Maps a contract time to its position in arr: "1" gives 0, "6" gives 1, "12" gives 2.
     * Anything else gives arr.length as an out-of-range marker. ct must not be null, because
     * equals is called on it.
     */
    private int getProductItem(String ct){
        int index=arr.length;

        if(ct.equals("1")){
            index=0;
        }

        if(ct.equals("6")){
            index=1;
        }

        if(ct.equals("12")){
            index=2;
        }

        return index;
    }


    private void gotoScan() {
        // Request code 1 is the value onActivityResult checks to pick up the scanned "code" extra.
        Intent intent = new Intent(this, ScanActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Variable.DEBUG_MODE) Log.d("requestCode", "requestCode:" + requestCode);
        // A scanned code is saved to Config with pay kind "2", the current account and the system
        // language before QRCodeBuy registers it. The hand-entry dialog follows the same steps.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            String result = data.getStringExtra("code");
            config.setPaykind("2");
            config.setEmail(Variable.NowSystem.account);
            config.setBillingLanguage(Variable.getSysLanguage());
            config.setQrcodestr(result);
            QRCodeBuy(result);
        }else if (requestCode == REQUEST_CODE_PICK_ACCOUNT&&resultCode== Activity.RESULT_OK) {
            // The account-pick result only raises the static InBillingActivity flag and logs the
            // chosen name in debug mode. It does not change the purchase state.
            if (!InBillingActivity) {
                InBillingActivity = true;
            }
            String accountName = data.getStringExtra("authAccount");
            AccountManager accountManager = AccountManager.get(this);
            if (Variable.DEBUG_MODE) Log.d("SHOW_", accountName);
        }
    }

    @Override
    public void InitIntenerface() {
        LayoutScanner(findViewById(R.id.BillingFLayout));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void InitTouch() {
        // One listener is shared by all four buttons. It swaps to the pressed drawable and orange
        // text on press and restores them on release.
        View.OnTouchListener v = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent m) {
                if (m.getAction() == MotionEvent.ACTION_DOWN) {
                    TextView view = (TextView) v;
                    view.setBackgroundResource(R.drawable.soda_buy_btn_1);
                    view.setTextColor(getResources().getColor(R.color.orange));
                }
                if (m.getAction() == MotionEvent.ACTION_UP) {
                    TextView view = (TextView) v;
                    view.setBackgroundResource(R.drawable.soda_buy_btn_0);
                    view.setTextColor(getResources().getColor(R.color.white));
                    // Only the QR-code button gets an action here. The plan buttons act through
                    // the click listeners set in setButtonCanTouch.
                    switch (v.getId()) {
                        case R.id.QRCode: {
                            setDialog();
                            break;
                        }
                    }

                }
                // Returning true consumes the QR button's touch events so it never gets a click.
                // Returning false for the plan buttons lets their OnClickListener still fire after
                // this listener.
                if (v.getId() == R.id.QRCode) return true;
                return false;
            }
        };
        buyOne.setOnTouchListener(v);
        buySix.setOnTouchListener(v);
        buyTwelve.setOnTouchListener(v);
        QRCode.setOnTouchListener(v);
    }

    private void setDialog() {
        // Three choices: the camera opens ScanActivity, hand input opens setInputDialog, and
        // cancel only dismisses.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.qrcode_choose)
                .setPositiveButton(R.string.qrcode_camera_input, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoScan();
                        dialog.cancel();
                    }
                })
                .setNeutralButton(R.string.qrcode_hand_input, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        setInputDialog();
                    }
                })
                .setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    private void setInputDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.qrcode_hand_input);
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint(R.string.qrcode_input_text);
        alert.setView(input);
        alert.setPositiveButton(R.string.Daily_Next_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String result = input.getText().toString();
                // An empty entry just shows the hint as a toast. The dialog still closes, so the
                // user has to reopen it from the QR button.
                if (!result.contentEquals("")) {
                    config.setPaykind("2");
                    config.setEmail(Variable.NowSystem.account);
                    config.setBillingLanguage(Variable.getSysLanguage());
                    config.setQrcodestr(result);
                    QRCodeBuy(result);
                } else {
                    Toast.makeText(BillingActivity.this, R.string.qrcode_input_text, Toast.LENGTH_SHORT).show();
                }
            }
        });

        alert.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alert.show();
    }

    /**
     * Handles the billing response code that getBillingSuccessMessage posts as msg.what. The
     * numbers follow the table in the comment below.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            /*
             * BILLING_RESPONSE_RESULT_OK = 0;
             * BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
             * BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
             * BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
             * BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
             * BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
             * BILLING_RESPONSE_RESULT_ERROR = 6;
             * BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
             * BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
             */
            if (msg.what == 0) {
                // Both branches end in the same getBeforePurchase(true) call. The getProductItem
                // results are not used to choose between them.
                if(!config.getAccessToken().contentEquals("")){
                    int index=getProductItem( config.getContract_time());
                    getBeforePurchase(true);
                    return;
                }
                getProductItem(Variable.LAST_CONTRACT_TIME);
                getBeforePurchase(true);
            } else {
                // Codes 1 to 4 show a toast to the user. Codes 6 to 8 are only logged in debug
                // mode. Any other code, such as 5, does nothing.
                switch (msg.what) {
                    case 1:
                        Toast.makeText(BillingActivity.this,"取消交易",Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(BillingActivity.this,"網路連接斷開",Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        Toast.makeText(BillingActivity.this,"此裝置不支援內購",Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        Toast.makeText(BillingActivity.this,"該商品不再出售",Toast.LENGTH_SHORT).show();
                        break;
                    case 6:
                        if (Variable.DEBUG_MODE) Log.e("meSodaBilling", "error: API 操作期间出现严重错误");
                        break;
                    case 7:
                        if (Variable.DEBUG_MODE) Log.e("meSodaBilling", "error: 未能购买，因为已经拥有此商品");
                        break;
                    case 8:
                        if (Variable.DEBUG_MODE) Log.e("meSodaBilling", "error: 未能消费，因为尚未拥有此商品");
                        break;
                }
            }
        }
    }


    @Override
    public void SuccessfulContractUpdate() {
        GoMain();
    }

    public void onViewClicked(View view) {
        // Clears the static flag before leaving, so a later visit starts with it false.
        InBillingActivity=false;
        GoMain();
    }

    public void GoMain(){
        // Records the page change in Variable before starting MainActivity, then closes this
        // screen with the back transition.
        Parameter.IsDetectionMode =false;
        Variable.LastPage = Variable.NowPage;
        Variable.NowPage = Variable.Page.MainActivity;
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
        finish();
    }

    /**
     * which is the plan length in months: 1, 6 or 12. Any other value leaves every button
     * unchanged. Each button stays hidden until its SKU arrives, and its label is the string
     * resource with the literal "%1$d" replaced by the store's formatted price.
     */
    private void setButtonCanTouch(int which, SkuDetails skuDetails) {
        switch (which) {
            case 1:
                buyOne.setVisibility(View.VISIBLE);
                buyOne.setText(getString(R.string.billing_month).replace("%1$d", skuDetails.getPrice()));
                buyOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When Variable.IS_CAN_BUY is false, no purchase is started. The screen
                        // shows the change-account message and closes.
                        if(!Variable.IS_CAN_BUY){
                            Toast toast = Toast.makeText(BillingActivity.this, getResources().getString(R.string.changeGmail), Toast.LENGTH_SHORT);
                            toast.show();
                            InBillingActivity=false;
                            finish();
                            return;
                        }
                        // The chosen plan is saved before the flow starts, so InitParmeter and
                        // MyHandler can map it back through getProductItem later.
                        Variable.LAST_CONTRACT_TIME="1";

                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build();
                        // The billing result does not come back here. The purchase outcome is
                        // delivered separately, through getBillingSuccessMessage.
                        billingClient.launchBillingFlow(BillingActivity.this, flowParams).getResponseCode();
                    }
                });
                break;
            case 6:
                buySix.setVisibility(View.VISIBLE);
                buySix.setText(getString(R.string.billing_sixMonth).replace("%1$d", skuDetails.getPrice()));
                buySix.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!Variable.IS_CAN_BUY){
                            Toast toast = Toast.makeText(BillingActivity.this, getResources().getString(R.string.changeGmail), Toast.LENGTH_SHORT);
                            toast.show();
                            InBillingActivity=false;
                            finish();
                            return;
                        }
                        Variable.LAST_CONTRACT_TIME="6";
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build();

                        billingClient.launchBillingFlow(BillingActivity.this, flowParams);
                    }
                });
                break;
            case 12:
                buyTwelve.setVisibility(View.VISIBLE);
                buyTwelve.setText(getString(R.string.billing_oneYear).replace("%1$d", skuDetails.getPrice()));
                buyTwelve.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!Variable.IS_CAN_BUY){
                            Toast toast = Toast.makeText(BillingActivity.this, getResources().getString(R.string.changeGmail), Toast.LENGTH_SHORT);
                            toast.show();
                            InBillingActivity=false;
                            finish();
                            return;
                        }
                        Variable.LAST_CONTRACT_TIME="12";
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build();
                        billingClient.launchBillingFlow(BillingActivity.this, flowParams);
                    }
                });
                break;
        }
    }

    /**
     * Reuses the static client in CommonBilling if one exists, so every screen shares one
     * connection to Play billing.
     */
    private void setupBillingClient() {
        CommonBilling commonBilling = new CommonBilling();

        if(CommonBilling.billingClient==null){
            billingClient = commonBilling.getBillingClient(this);
        }else{
            billingClient = CommonBilling.billingClient;
        }

        // Cached SKU details fill the buttons at once. With an empty cache, CommonBilling is asked
        // to load them instead.
        if(CommonBilling.skuDetailsList.size()>0){
            getLoadAllSKUs(CommonBilling.skuDetailsList);
        }else{
            commonBilling.loadAllSKUs();
        }

    }

    @Override
    public void getLoadAllSKUs(List<SkuDetails> skuDetailsList) {
        // This local list shadows the skuList field and only collects the IDs seen in this call.
        ArrayList<String> skuList = new ArrayList<>();
        for (SkuDetails skuDetails : skuDetailsList) {

            String sku = skuDetails.getSku();
            skuList.add(sku);

            // After the package prefix is removed, the remaining suffix picks the button: "1" is
            // one month, "6" is six months and "c" is twelve months. SKUs with any other suffix
            // get no button.
            sku = sku.replace("com.dalrito.mesoda.course.","");
            if (sku.equals("1")) {
                setButtonCanTouch(1, skuDetails);
                continue;
            }

            if (sku.equals("6")) {
                setButtonCanTouch(6, skuDetails);
                continue;
            }

            if (sku.equals("c")) {
                setButtonCanTouch(12, skuDetails);
                continue;
            }
        }

        // Opens the busy state while owned purchases are fetched. Every failure branch below
        // closes it with setCompletingRun. On success, closing it is left to uploadToDalritoCloud.
        Variable.setStartingRun("",false,false,this);

        CommonBilling.loadOwnedPurchasesFromGoogleAsync(new IPurchasesResponseListener() {
            @Override
            public void onPurchasesSuccess() {
                try {
                    CommonBilling.uploadToDalritoCloud(config,sodaBillingDB,sodaBillingData);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Variable.setCompletingRun();
                }
            }

            @Override
            public void onPurchasesError() {
                Variable.setCompletingRun();
            }
        });
    }

    @Override
    public void getBillingSuccessMessage(List<Purchase> purchases,BillingResult billingResult) {
        long newTime=0;
        Purchase pr=null;
        for (Purchase purchase : purchases) {
            if(purchase.getPurchaseTime()>newTime){
                pr=purchase;
                newTime=purchase.getPurchaseTime();
            }
        }
        if(pr!=null) {
            buySuccess(pr);
            accessToken = pr.getPurchaseToken();
            // The handler gets the response code only after buySuccess has started the local save
            // and server upload.
            myHandler.sendEmptyMessage(billingResult.getResponseCode());

        }
    }


    /**
     * Acknowledges a completed purchase that is not yet acknowledged. Pending and unspecified
     * purchases are left untouched.
     */
    private void handlePurchase(Purchase purchases) {
        if (purchases.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // 用戶購買成功
            if (!purchases.isAcknowledged()) {
                // 尚未被確認的權限
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchases.getPurchaseToken())
                                .build();

                billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                String responseCode = String.valueOf(billingResult.getResponseCode());
                                if (Variable.DEBUG_MODE) Log.d(TAG, "on Acknowledge Purchase Response:" + responseCode);
                            }
                        });
            }
        } else if (purchases.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // 用戶購買待定
        } else if (purchases.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            // 用戶購買狀態未指定
        }
    }

    private void buySuccess(Purchase purchases) {
        // Acknowledgement is asynchronous, and its response is only logged. The upload below does
        // not wait for it.
        if (purchases.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // 用戶購買成功
            if (!purchases.isAcknowledged()) {
                // 尚未被確認的權限
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchases.getPurchaseToken())
                                .build();

                billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                String responseCode = String.valueOf(billingResult.getResponseCode());
                                if (Variable.DEBUG_MODE) Log.d(TAG, "on Acknowledge Purchase Response:" + responseCode);
                            }
                        });
            }
        } else if (purchases.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // 用戶購買待定
        } else if (purchases.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            // 用戶購買狀態未指定
        }

        // Runs for every purchase state, including pending. The busy message stays up while the
        // contract is sent to the server.
        Variable.setStartingRun(getString(R.string.billing_link_server),false,false,this);
        uploadToDalritoCloud(purchases);
    }

    /**
     * Queries the subscription purchase history. With IsChange false, the loop stops after the
     * first record. With IsChange true, every record is visited, and in debug mode the current
     * subscriptions are also queried and logged each time.
     */
    private void getBeforePurchase(boolean IsChange){
        // SkuType.SUBS：訂閱制    SkuType.INAPP:購買制
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS,
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {

                            for (PurchaseHistoryRecord purchases : list) {
                                String sD = Variable.longToString(purchases.getPurchaseTime(), "yyyy-MM-dd HH:mm:ss");
                                if(Variable.DEBUG_MODE) {
                                    Log.d(TAG, purchases.getOriginalJson());
                                    Log.d(TAG, "DeveloperPayload：" + purchases.getDeveloperPayload());
                                    Log.d(TAG, "Signature：" + purchases.getSignature());
                                    Log.d(TAG, "hashCode：" + purchases.hashCode());
                                    Log.d(TAG, "購買時間: " + sD);
                                    Log.d(TAG, "購買數量：" + purchases.getQuantity());
                                    Log.d(TAG, "購買時間：" + purchases.getPurchaseTime());
                                    for (String pr : purchases.getSkus()) {
                                        Log.d(TAG, "購買Sku：" + pr);
                                    }
                                    Log.d(TAG, "購買token：" + purchases.getPurchaseToken());
                                }

                                if(IsChange) {

                                    if(Variable.DEBUG_MODE) {
                                        List<Purchase> purchasesList = billingClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList();
                                        for (Purchase pr : purchasesList) {
                                            Log.d("SHOW_", "AutoRenewing:" + pr.isAutoRenewing());
                                            Log.d("SHOW_", "Acknowledged:" + pr.isAcknowledged());
                                            Log.d("SHOW_", "OrderId:" + pr.getOrderId());
                                            Log.d("SHOW_", "packageName:" + pr.getPackageName());
                                            Log.d("SHOW_", "PurchaseToken:" + pr.getPurchaseToken());
                                            Log.d("SHOW_", "DeveloperPayload:" + pr.getDeveloperPayload());
                                            Log.d("SHOW_", "PurchaseState:" + pr.getPurchaseState());
                                            Log.d("SHOW_", "" + pr.getPurchaseTime() + " = " + Variable.longToString(pr.getPurchaseTime(), "yyyy-MM-dd HH:mm:ss"));
                                        }
                                    }
                                }else{
                                    break;
                                }
                            }
                        }
                    }

                });
    }

    private void uploadToDalritoCloud(Purchase purchases){

        // The purchase time in epoch milliseconds becomes the contract start. It is kept as a
        // string and parsed back with Long.parseLong below.
        String startTimeMillis = String.valueOf(purchases.getPurchaseTime());
        Date dD = new Date(purchases.getPurchaseTime());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        String sD = formatter.format(dD);
        // Expiry is the purchase time plus 31, 186 or 372 days for contract codes "1", "6" and
        // "12". For "6" that is 186 × 86,400,000 = 16,070,400,000 ms, give or take a
        // daylight-saving shift, because Calendar works in the local zone. Any other code leaves
        // expiryTimeMillis empty, and Long.parseLong then throws further down.
        String ct = Variable.getContractTime(purchases.getSkus().get(0));
        String expiryTimeMillis="";

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dD);
        if(ct.contentEquals("1")){
            calendar.add(Calendar.DATE,31);
            expiryTimeMillis = String.valueOf(calendar.getTime().getTime());
        }

        if(ct.contentEquals("6")){
            calendar.add(Calendar.DATE,186);
            expiryTimeMillis = String.valueOf(calendar.getTime().getTime());
        }

        if(ct.contentEquals("12")){
            calendar.add(Calendar.DATE,372);
            expiryTimeMillis = String.valueOf(calendar.getTime().getTime());
        }

        if(Variable.DEBUG_MODE)Log.d(TAG,"sD:"+startTimeMillis+"  eD:"+expiryTimeMillis);

        // Config is updated before the local record and the server call, so it holds pay kind "1"
        // and this token even if a later step throws.
        config.setProduct_token(purchases.getPurchaseToken());
        config.setPaykind("1");

        String mct= Variable.getContractTime(purchases.getSkus().get(0));
        config.setGmail(Variable.NowSystem.account);
        config.setEmail(Variable.NowSystem.account);
        config.setContract_time(mct);

        String sDate = Variable.longToString(Long.parseLong(startTimeMillis),"yyyy-MM-dd HH:mm:ss");
        String eDate = Variable.longToString(Long.parseLong(expiryTimeMillis),"yyyy-MM-dd HH:mm:ss");
        if(Variable.DEBUG_MODE)Log.d(TAG,"sD:"+sDate+"  eD:"+eDate);

        sodaBillingData.setAccount(Variable.NowSystem.account);
        sodaBillingData.setProductId(purchases.getSkus().get(0));
        sodaBillingData.setPurchaseTime(Long.parseLong(startTimeMillis));
        sodaBillingData.setPurchaseToken(purchases.getPurchaseToken());
        sodaBillingData.setSignature(purchases.getSignature());
        sodaBillingData.setStartTimeMillis(Long.parseLong(startTimeMillis));
        sodaBillingData.setExpiryTimeMillis(Long.parseLong(expiryTimeMillis));
        sodaBillingData.setOrderId(purchases.getOrderId());
        sodaBillingData.setPaykind("1");
        sodaBillingData.setContract_time(mct);
        // The record is saved with the upload flag at 0 before the server call is made.
        sodaBillingData.setIsUpload(0);
        sodaBillingDB.InsertData(sodaBillingData);
        ApiConnection.putBilling_Contract(sDate,eDate,purchases.getOrderId(),config);
    }

    /**
     * Reads one subscription's start, expiry and order ID from the Google Play Developer API and
     * stores them the same way uploadToDalritoCloud does. The package name, subscription ID and
     * token are sent as query parameters.
     */
    private void getGooglePlayData(final String productId, final String token){
        Log.d(TAG,"uploadToDalrito");
        String packageName = "com.dalrito.mesoda";
        final  String subscriptionId = productId;

        final String url = "https://www.googleapis.com/androidpublisher/v3/applications/packageName/purchases/subscriptions/subscriptionId/tokens/token?packageName="
                +packageName+"&subscriptionId="+subscriptionId+"&token="+token;

        final String accessToken = GoogleToken.getMyAccessToken();

        new AsyncTask<String, Void, JSONObject>() {

            @Override
            protected JSONObject doInBackground(String... params) {
                OkHttpClient client = new OkHttpClient();

                // 沒有取得 accessToken 時改用 config 中保存的
                String tt;
                // When GoogleToken has no access token, the token saved in Config is sent instead.
                if(accessToken.contentEquals("")){
                    tt = config.getAccessToken();
                }else{
                    tt = accessToken;
                }
                Request request = new Request.Builder().header("Authorization", "Bearer " + tt).url(url).build();

                // Any network or parsing failure returns null, and onPostExecute receives that
                // null.
                try {
                    // 讀取 Google Play 的訂閱資料
                    Response response = client.newCall(request).execute();
                    return new JSONObject(response.body().string());
                } catch (Exception e) {
                }

                return null;
            }

            @Override
            protected void onPostExecute(JSONObject response) {
                if(Variable.DEBUG_MODE)Log.d(TAG,"上傳結果："+response.toString());

                try {
                    // 用 JSONObject 解析資料內容
                    String startTimeMillis = response.getString("startTimeMillis");
                    String expiryTimeMillis = response.getString("expiryTimeMillis");

                    // 訂閱已過期則不上傳
                    if(System.currentTimeMillis()>Long.parseLong(expiryTimeMillis)){
                        return;
                    }

                    // This writes into the shared sodaBillingData, so it keeps whatever other
                    // fields the last uploadToDalritoCloud set.
                    sodaBillingData.setStartTimeMillis(Long.parseLong(startTimeMillis));
                    sodaBillingData.setExpiryTimeMillis(Long.parseLong(expiryTimeMillis));
                    sodaBillingDB.InsertData(sodaBillingData);

                    config.setProduct_token(token);
                    config.setPaykind("1");
                    config.setBillingLanguage(Variable.getSysLanguage());

                    String mEmail = "";
                    String mct = "";
                    // A chooseItem of 1 sends the app's own user account as the email. Any other
                    // value sends the Google account name. Both branches compute mct the same way.
                    if (chooseItem == 1) {
                        mEmail = Variable.UserDB.User_Account;
                        mct = Variable.getContractTime(productId);

                    } else {
                        mEmail = GoogleToken.getMyAccount().name;
                        mct = Variable.getContractTime(productId);
                    }
                    // Unlike uploadToDalritoCloud, this path saves the Gmail and email encrypted
                    // with ApiEncrypt.
                    config.setGmail(ApiEncrypt.encryptData("" + GoogleToken.getMyAccount().name));

                    config.setEmail(ApiEncrypt.encryptData(mEmail));
                    config.setContract_time(mct);

                    String sDate = Variable.longToString(Long.parseLong(startTimeMillis), "yyyy-MM-dd HH:mm:ss");
                    String eDate = Variable.longToString(Long.parseLong(expiryTimeMillis), "yyyy-MM-dd HH:mm:ss");
                    String orderId = response.getString("orderId");

                    ApiConnection.putBilling_Contract(sDate, eDate, orderId, config);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Variable.setCompletingRun();
                }

            }

        }.execute(url);
    }

    /**
     * Registers a QR-code contract with pay kind "2" and only the user account, code and language
     * filled in. The busy state opened here is closed by either failure callback. On success,
     * getContract continues and then leaves the screen.
     */
    private void QRCodeBuy(String qrcodestr) {
        Variable.setStartingRun(getString(R.string.qrcode_opening), false, false,BillingActivity.this);
        ApiConnection.setBilling_Contract("", "", Variable.UserDB.User_Account, "", "", "", qrcodestr, "2", Variable.getSysLanguage(), "", new ApiConnection.OnSetBilling_Contract() {
            @Override
            public void onRequestSuccess() {
                IsLock = false;
                getContract();
            }

            @Override
            public void onRequestFail(String error_id) {
                Variable.setCompletingRun();
                Toast.makeText(BillingActivity.this,error_id,Toast.LENGTH_SHORT).show();
                IsLock = false;
            }

            @Override
            public void onNetworkOrServerFailed(String msg) {
                Variable.setCompletingRun();
                Toast.makeText(BillingActivity.this, msg, Toast.LENGTH_SHORT).show();
                IsLock = false;
            }

            // A repeated request gets no handling, so the busy state and IsLock stay as they were.
            @Override
            public void onRequestRepeat(String error_id) {

            }
        });
    }

    private void getContract() {
        // This local Config shadows the field. It comes from the same getInstance call used in
        // InitParmeter.
        Config config = Config.getInstance(this);



        // Both outcomes continue to SuccessfulContractUpdate, so the user always returns to
        // MainActivity whether or not the member service refresh succeeded.
        ApiConnection.get_member_service(Variable.UserDB.User_Account, config, new ApiConnection.OnGetMemberServiceListener() {
            @Override
            public void onResponse(boolean IsReset) {
                SuccessfulContractUpdate();
            }

            @Override
            public void onFailure() {
                SuccessfulContractUpdate();
            }
        });
    }
}
