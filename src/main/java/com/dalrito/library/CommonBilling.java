/*
 * Wraps one static Play Billing client for subscription and in-app purchases, and turns its
 * asynchronous callbacks into the app's own listener calls and stored billing records.
 * getBillingClient must run first, because it builds the client, the main-looper handler and both
 * purchase caches, then starts the connection; a successful connection leads to loadAllSKUs. Owned
 * purchases flow from loadOwnedPurchasesFromGoogleAsync into loadPurchasesByTypeAsync, which fills
 * a cache and the shared myPurchase JSON. getBeforeBilling then copies a token and signature from
 * purchase history into that JSON. The public upload method taking a Config reads that JSON to
 * write a local row and call the server, and every listener result is posted to the main thread
 * through the report helpers.
 */
package com.dalrito.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dalrito.Helper.IPurchasesResponseListener;
import com.dalrito.Helper.ISkuDetailsResponseListener;
import com.dalrito.api.ApiConnection;
import com.dalrito.data.SODABillingData;
import com.dalrito.sql.SODABillingDB;
import com.dalrito.v3.BillingCache;
import com.dalrito.v3.PurchaseInfo;
import com.soda.health.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the client's PurchasesUpdatedListener. All state lives in static fields, so every
 * instance shares one client, and the client keeps the instance that first built it as its
 * listener.
 */
public class CommonBilling implements PurchasesUpdatedListener {
    private static final String TAG = "CommonBilling";
    /**
     * Null until getBillingClient builds it, and set back to null by setCloseBilling;
     * isInitialized and isConnected test this field.
     */
    public static BillingClient billingClient;
    /**
     * Replaced by loadAllSKUs only when a query returns OK with a non-empty list, so an earlier
     * list survives failed queries.
     */
    public static List<SkuDetails> skuDetailsList = new ArrayList<>();
    /**
     * Subscription ids read from the R.array.billingType resource when the client is built;
     * loadAllSKUs queries exactly these ids.
     */
    public static ArrayList<String> skuList = new ArrayList<>();
    /**
     * Main-looper handler created in getBillingClient; until then every report helper drops its
     * callback.
     */
    private static Handler handler;
    /**
     * JSON of the most recently parsed owned purchase. The last purchase in a query wins, and
     * getBeforeBilling later adds purchaseToken and signature keys to this same object.
     */
    private static JSONObject myPurchase ;

    /**
     * Returns the shared object itself, not a copy, and it is null until loadPurchasesByTypeAsync
     * parses a purchase.
     */
    public static JSONObject getPurchaseJSONObject() {
        return myPurchase;
    }

    /**
     * Lazily builds the client only when the static field is null, so later calls ignore their
     * context and return the existing client even while it is still connecting.
     */
    public BillingClient getBillingClient(Context context) {
        if (billingClient == null) {
            // Pending purchases are enabled, and purchase updates are routed to this instance's
            // onPurchasesUpdated.
            billingClient = BillingClient.newBuilder(context)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();

            String[] skuSet = context.getResources().getStringArray(R.array.billingType);
            for (int i = 0; i < skuSet.length; i++) {
                skuList.add(skuSet[i]);
            }

            // Starts connecting before the handler and caches below are assigned; the connection
            // callback arrives asynchronously.
            setupBillingClient();

            // Bound to the main looper so that listener callbacks run on the UI thread whatever
            // thread the billing callbacks use.
            handler = new Handler(Looper.getMainLooper());

            // Two separate caches, one for managed in-app products and one for subscriptions, each
            // under its own storage key.
            cachedProducts = new BillingCache(context, MANAGED_PRODUCTS_CACHE_KEY);
            cachedSubscriptions = new BillingCache(context,SUBSCRIPTIONS_CACHE_KEY);

        }


        return billingClient;
    }

    /**
     * Connects the freshly built client. SKU details are loaded only after a setup result of OK;
     * any other result is ignored and is not retried.
     */
    private void setupBillingClient() {
        BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (Variable.DEBUG_MODE) {
                        Log.d("Billing", "Setup Billing Done");
                    }
                    // The BillingClient is ready.

                    loadAllSKUs();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                if (Variable.DEBUG_MODE) {
                    Log.d("Billing", "Failed");
                }
                // Drop the client so the next getBillingClient call builds a new one.


                setCloseBilling();
            }
        };

        // startConnection returns at once. The client counts as ready only after
        // onBillingSetupFinished reports OK, so callers should check isConnected first.
        billingClient.startConnection(billingClientStateListener);


    }

    /**
     * Queries subscription details for every id in skuList. If the client is not ready, nothing is
     * queried and no callback is made.
     */
    public void loadAllSKUs() {
        if (billingClient.isReady()) {
            SkuDetailsParams params = SkuDetailsParams
                    .newBuilder()
                    .setSkusList(skuList)
                    .setType(BillingClient.SkuType.SUBS)
                    .build();
            billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult,
                                                 List<SkuDetails> skuDetailsList) {
                    // An empty list is treated like a failure, so neither the static list nor the
                    // activity is updated.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && !skuDetailsList.isEmpty()) {
                        CommonBilling.skuDetailsList = skuDetailsList;
                        // Hands the fresh list to the activity held in Variable.NowActivity, which
                        // must be non-null when this callback arrives.
                        Variable.NowActivity.getLoadAllSKUs(skuDetailsList);
                    }
                }
            });
        }
    }

    /**
     * Purchase updates from the billing flow are forwarded with their result only when the list is
     * non-empty; a null or empty list produces no call at all.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        if (purchases != null && purchases.size() > 0) {
            Variable.NowActivity.getBillingSuccessMessage(purchases, billingResult);
        }
    }

    /**
     * Walks the subscription purchase history. Records that take the first branch re-query current
     * subscriptions and acknowledge them; all other records are logged, and each of their SKUs is
     * passed to runBillingTest.
     */
    public static void getBeforePurchase() {
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult,
                                                  List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                // Both an OK code and a non-null list are required; otherwise the callback does
                // nothing.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseHistoryRecordList != null) {

                    for (PurchaseHistoryRecord purchase : purchaseHistoryRecordList) {

                        //過期日期檢查
                        if (System.currentTimeMillis() < purchase.getPurchaseTime()) {

                            // Synchronous query for all current subscriptions. It is repeated for
                            // each history record that takes this branch, so handlePurchase can
                            // see the same purchase several times.
                            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                            List<Purchase> purchaseList = purchasesResult.getPurchasesList();

                            // Returning here leaves the whole history callback, so any remaining
                            // history records are not processed.
                            if (purchaseList == null) {
                                return;
                            }

                            for (Purchase ph : purchaseList) {
                                handlePurchase(ph);

                            }
                        } else {
                            // The formatted time is only logged.
                            String sd = Variable.longToString(purchase.getPurchaseTime(), "yyyy-MM-dd HH:mm:ss");
                            Log.d(TAG, "time now:" + System.currentTimeMillis());
                            Log.d(TAG, "time bef:" + purchase.getPurchaseTime());
                            Log.d(TAG, purchase.getOriginalJson());
                            Log.d(TAG, "DeveloperPayload：" + purchase.getDeveloperPayload());
                            Log.d(TAG, "Signature：" + purchase.getSignature());
                            Log.d(TAG, "hashCode：" + purchase.hashCode());
                            Log.d(TAG, "購買時間: " + sd);
                            Log.d(TAG, "購買數量：" + purchase.getQuantity());
                            Log.d(TAG, "購買時間：" + purchase.getPurchaseTime());
                            for (String tmp : purchase.getSkus()) {
                                Log.d(TAG, "購買Sku：" + tmp);
                                runBillingTest(tmp);

                            }
                            Log.d(TAG, "購買token：" + purchase.getPurchaseToken());
                        }
                    }
                }
            }
        });
    }

    /**
     * Acknowledges a purchase only when its state is PURCHASED and it is not yet acknowledged;
     * pending or already acknowledged purchases get no call.
     */
    private static void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // The acknowledge result is only logged, and only in debug mode; a failed
                // acknowledge is not retried here.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        String responseCode = String.valueOf(billingResult.getResponseCode());
                        if(Variable.DEBUG_MODE) {
                            Log.d("CommonBilling", "on Acknowledge Purchase Response:" + responseCode);
                        }
                    }
                });
            }
        } else {
            purchase.getPurchaseState();
        }
    }

    /**
     * Passes msg to queryPurchasesAsync as its type argument and logs every field of each returned
     * purchase, including token, signature and account identifiers.
     */
    public static void runBillingTest(String msg) {
        billingClient.queryPurchasesAsync(msg, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
                for (Purchase purchase : purchaseList) {
                    Log.d(TAG, "================================== start ==================================");
                    Log.d(TAG, "DeveloperPayload：" + purchase.getDeveloperPayload());
                    Log.d(TAG, "OrderId：" + purchase.getOrderId());
                    Log.d(TAG, "OriginalJson：" + purchase.getOriginalJson());
                    Log.d(TAG, "PackageName：" + purchase.getPackageName());
                    Log.d(TAG, "PurchaseToken：" + purchase.getPurchaseToken());
                    Log.d(TAG, "Signature：" + purchase.getSignature());
                    Log.d(TAG, "AccountId：" + purchase.getAccountIdentifiers().getObfuscatedAccountId());
                    Log.d(TAG, "ProfileId：" + purchase.getAccountIdentifiers().getObfuscatedProfileId());
                    Log.d(TAG, "PurchaseState：" + purchase.getPurchaseState());
                    Log.d(TAG, "PurchaseTime：" + purchase.getPurchaseTime());
                    Log.d(TAG, "Quantity：" + purchase.getQuantity());
                    Log.d(TAG, "Acknowledged：" + purchase.isAcknowledged());
                    Log.d(TAG, "AutoRenewing：" + purchase.isAutoRenewing());
                    Log.d(TAG, "=================================== end =================================");
                }
            }
        });
    }

    /**
     * Builds a local billing row from a history record. Its start is the purchase time, and its
     * end is that start plus 31, 186 or 372 days, chosen by the contract code of the record's
     * first SKU. The row is stored with isUpload set to 0.
     */
    private static void uploadToDalritoCloud(PurchaseHistoryRecord purchase) {

        // Variable.NowActivity serves as the database context.
        SODABillingDB db = new SODABillingDB(Variable.NowActivity);
        SODABillingData sodaBillingData = new SODABillingData();

        String sD = "";// 開始訂閱時間
        String eD = "";// 結束訂閱時間
        sD = String.valueOf(purchase.getPurchaseTime());//購買的時間
        Date date = new Date(purchase.getPurchaseTime());//購買的時間

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        String dataTime = simpleDateFormat.format(date);
        String isSubs = Variable.getContractTime(purchase.getSkus().get(0)); // 目前訂閱模式 1:月、6:半年、12:年

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Example: a code of 6 with purchase time t adds 186 calendar days through Calendar, so eD
        // is the millisecond value of t moved forward 186 days in local time. A code that matches
        // none of the three leaves eD empty, and the Long.parseLong calls below then throw
        // NumberFormatException.
        if (isSubs.contentEquals("1")) {
            calendar.add(Calendar.DATE, 31);
            Date s = calendar.getTime();
            eD = String.valueOf(s.getTime());
        } else if (isSubs.contentEquals("6")) {
            calendar.add(Calendar.DATE, 186);
            Date s = calendar.getTime();
            eD = String.valueOf(s.getTime());

        } else if (isSubs.contentEquals("12")) {
            calendar.add(Calendar.DATE, 372);
            Date s = calendar.getTime();
            eD = String.valueOf(s.getTime());

        }

        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "sD:" + sD + "  eD:" + eD);
        }
        // Same lookup as isSubs above, made again for the stored contract time.
        String contract_time = Variable.getContractTime(purchase.getSkus().get(0));
        String sDate = Variable.longToString(Long.parseLong(sD), "yyyy-MM-dd HH:mm:ss");//購買的時間
        String eDate = Variable.longToString(Long.parseLong(eD), "yyyy-MM-dd HH:mm:ss");//結束訂閱時間
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "sD:" + sDate + "  eD:" + eDate);
        }
        sodaBillingData.setAccount(Variable.NowSystem.account);
        sodaBillingData.setProductId(purchase.getSkus().get(0));
        sodaBillingData.setPurchaseTime(Long.parseLong(sD));
        sodaBillingData.setPurchaseToken(purchase.getPurchaseToken());
        sodaBillingData.setSignature(purchase.getSignature());
        sodaBillingData.setStartTimeMillis(Long.parseLong(sD));
        sodaBillingData.setExpiryTimeMillis(Long.parseLong(eD));
        sodaBillingData.setPaykind("1");
        sodaBillingData.setContract_time(contract_time);
        sodaBillingData.setIsUpload(0);

        db.InsertData(sodaBillingData);
    }

    /**
     * Ends the connection and clears the field, so isConnected turns false and the next
     * getBillingClient builds a new client, handler and caches. Calling it when already closed is
     * harmless.
     */
    public static void setCloseBilling() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
        billingClient = null;
    }

    /**
     * Needs myPurchase to be set by loadPurchasesByTypeAsync and to hold productId, purchaseToken,
     * orderId and signature; a null myPurchase fails here, and a missing key throws JSONException
     * to the caller. It fills config, inserts a local row and then sends the contract to the
     * server.
     */
    public static void uploadToDalritoCloud(Config config, SODABillingDB db, SODABillingData sodaBillingData) throws JSONException {
        String sD = "";// 開始訂閱時間
        String eD = "";// 結束訂閱時間
        // signature is not part of purchase JSON by default; getBeforeBilling adds it, so this
        // needs a matching history record found first.
        String purchaseProductId = myPurchase.getString("productId");
        String purchaseToken = myPurchase.getString("purchaseToken");
        String orderId = myPurchase.getString("orderId");
        String signature = myPurchase.getString("signature");


        // Unlike the private overload, the subscription start is the current time, not the
        // purchase time.
        sD = String.valueOf(System.currentTimeMillis());//購買的時間
        Date date = new Date(System.currentTimeMillis());//購買的時間

        new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        String contractTime = Variable.getContractTime(purchaseProductId); // 目前訂閱模式 1:月、6:半年、12:年

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Same day counts as the private overload: 1 gives 31 days, 6 gives 186 and 12 gives 372,
        // counted from now. Any other code leaves eD empty, which makes the parse below throw.
        if (contractTime.contentEquals("1")) {
            calendar.add(Calendar.DATE, 31);
            Date s = calendar.getTime();
            eD = String.valueOf(s.getTime());
        } else if (contractTime.contentEquals("6")) {
            calendar.add(Calendar.DATE, 186);
            Date s = calendar.getTime();
            eD = String.valueOf(s.getTime());

        } else if (contractTime.contentEquals("12")) {
            calendar.add(Calendar.DATE, 372);
            Date s = calendar.getTime();
            eD = String.valueOf(s.getTime());

        }

        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "sD:" + sD + "  eD:" + eD);
        }

        config.setProduct_token(purchaseToken);
        config.setPaykind("1");

        contractTime = Variable.getContractTime(purchaseProductId);

        // The same account value goes into both the gmail and email fields.
        config.setGmail(Variable.NowSystem.account);
        config.setEmail(Variable.NowSystem.account);

        config.setContract_time(contractTime);

        String sDate = Variable.longToString(Long.parseLong(sD), "yyyy-MM-dd HH:mm:ss");//購買的時間
        String eDate = Variable.longToString(Long.parseLong(eD), "yyyy-MM-dd HH:mm:ss");//結束訂閱時間

        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "sD:" + sDate + "  eD:" + eDate);
        }
        sodaBillingData.setAccount(Variable.NowSystem.account);
        sodaBillingData.setProductId(purchaseProductId);
        sodaBillingData.setPurchaseTime(Long.parseLong(sD));
        sodaBillingData.setPurchaseToken(purchaseToken);
        sodaBillingData.setSignature(signature);
        sodaBillingData.setStartTimeMillis(Long.parseLong(sD));
        sodaBillingData.setExpiryTimeMillis(Long.parseLong(eD));
        sodaBillingData.setOrderId(orderId);
        sodaBillingData.setPaykind("1");
        sodaBillingData.setContract_time(contractTime);
        sodaBillingData.setIsUpload(0);
        // The local row is written before the server call, so it exists even if
        // putBilling_Contract fails.
        db.InsertData(sodaBillingData);


        // Sends the formatted start and end strings with the order id; Variable.setCompletingRun
        // runs after this call returns.
        ApiConnection.putBilling_Contract(sDate, eDate, orderId, config);

        Variable.setCompletingRun();
    }

    /**
     * Storage keys for the two BillingCache instances built in getBillingClient.
     */
    private static final String SUBSCRIPTIONS_CACHE_KEY = "subscriptions.cache";
    private static final String MANAGED_PRODUCTS_CACHE_KEY = "products.cache";

    /**
     * Single-id form of getSubscriptionsListingDetailsAsync; both always query the SUBS type.
     */
    public static void getSubscriptionListingDetailsAsync(String subsId, ISkuDetailsResponseListener listener) {
        getSkuDetailsAsync(subsId, BillingClient.SkuType.SUBS, listener);
    }

    public static void getSubscriptionsListingDetailsAsync(ArrayList<String> subsIds, ISkuDetailsResponseListener listener) {
        getSkuDetailsAsync(subsIds, BillingClient.SkuType.SUBS, listener);
    }

    /**
     * Wraps one id in a one-element list and relays the list query's results. Responses are passed
     * on only when the products and the listener are both non-null, errors are always passed on,
     * and billing errors are dropped.
     */
    private static void getSkuDetailsAsync(String productId, String productType, ISkuDetailsResponseListener listener) {
        ArrayList<String> productList = new ArrayList<String>();
        productList.add(productId);
        getSkuDetailsAsync(productList, productType, new ISkuDetailsResponseListener() {
            public void onSkuDetailsResponse(List<SkuDetails> products) {
                if (products != null && listener != null) {
                    // The list query already delivers on the main thread through handler, so
                    // relaying through the report helper posts a second time.
                    reportSkuDetailsResponseCaller(products, listener);
                }
            }

            public void onSkuDetailsError(String error) {
                reportSkuDetailsErrorCaller(error, listener);
            }

            public void onBillingError(int errorCode, Throwable error) {
            }
        });
    }


    private static BillingCache cachedProducts;
    private static BillingCache cachedSubscriptions;


    /**
     * Searches subscription history for records whose first SKU equals subs_id, and copies each
     * match's token and signature into the shared myPurchase, so the last match wins. Success is
     * reported after every history response, whatever its code and whether or not a record
     * matched.
     */
    public static void getBeforeBilling(String subs_id, IPurchasesResponseListener listener) {
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult,
                                                  List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                if (purchaseHistoryRecordList != null) {

                    for (PurchaseHistoryRecord pp : purchaseHistoryRecordList) {
                        if (pp.getSkus().get(0).contentEquals(subs_id)) {
                            Log.d("CommonBilling", "prod_token：" + pp.getPurchaseToken());
                            try {
                                // Writes into the object set by loadPurchasesByTypeAsync, so
                                // myPurchase must already be non-null here.
                                myPurchase.put("purchaseToken", pp.getPurchaseToken());
                                myPurchase.put("signature", pp.getSignature());
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                            }

                        }
                    }

                }
                reportPurchasesSuccess(listener);
            }
        });
    }


    /**
     * Takes one of three paths: if the client is missing or not ready, it reports an error right
     * away; if the list is null or empty, it reports "Empty products list"; otherwise it runs the
     * asynchronous query. Each path reports through the main-thread handler.
     */
    private static void getSkuDetailsAsync(ArrayList<String> productList, String productType, ISkuDetailsResponseListener listener) {
        if (!(billingClient != null && billingClient.isReady())) {
            reportSkuDetailsErrorCaller("Failed to call getSkuDetails. Service may not be connected", listener);

        } else if (productList != null && !productList.isEmpty()) {
            try {
                SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams
                        .newBuilder()
                        .setSkusList(productList)
                        .setType(productType);

                SkuDetailsParams params = skuDetailsParamsBuilder.build();


                ArrayList<SkuDetails> productDetails = new ArrayList<>();
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> detailsList) {
                        int responseCode = billingResult.getResponseCode();

                        Log.d("CommonBilling", "response:" + responseCode);
                        // A code of 0 is BillingResponseCode.OK. Even if no details parse, an
                        // empty list is still reported as a success.
                        if (responseCode == 0) {
                            if (detailsList != null && detailsList.size() > 0) {
                                Log.d("CommonBilling", "detailsList size:" + detailsList.size());
                                for (SkuDetails details : detailsList) {
                                    try {
                                        JSONObject j = new JSONObject(details.getOriginalJson());
                                        Log.d("CommonBilling", "object:" + j);
                                        // Each result is rebuilt from its original JSON into a new
                                        // SkuDetails; an entry whose JSON fails to parse is
                                        // skipped, and the others still go through.
                                        productDetails.add(new SkuDetails(j.toString()));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                Log.d("CommonBilling", "detailsList size:" + detailsList.size());
                            }

                            reportSkuDetailsResponseCaller(productDetails, listener);
                        } else {
                            // Example: two ids and response code 3 give "Failed to retrieve info
                            // for 2 products, 3".
                            String err = String.format(Locale.US, "Failed to retrieve info for %d products, %d", productList.size(), responseCode);
                            Log.e("CommonBilling", err);
                            reportSkuDetailsErrorCaller(err, listener);

                        }
                    }
                });
            } catch (Exception e) {
                Log.e("CommonBilling", "Failed to call getSkuDetails", e);
                // An exception while building or starting the query reports twice: first a billing
                // error with code 112, then a details error with the exception message.
                reportBillingError(112, e, listener);
                reportSkuDetailsErrorCaller(e.getLocalizedMessage(), listener);

            }

        } else {
            reportSkuDetailsErrorCaller("Empty products list", listener);
        }

    }

    /**
     * Consumes a managed in-app product found in cachedProducts. The cache must first have been
     * filled by loadOwnedPurchasesFromGoogleAsync; if no cached entry or token exists, the method
     * returns without calling the listener.
     */
    public static void consumePurchaseAsync(String productId, IPurchasesResponseListener listener) {
        if (!isConnected()) {
            reportPurchasesError(listener);
            return;
        }

        try {
            PurchaseInfo details = getPurchaseInfo(productId, cachedProducts);
            if (details != null && !TextUtils.isEmpty(details.purchaseData.purchaseToken)) {
                final ConsumeParams cp =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(details.purchaseData.purchaseToken)
                                .build();
                ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                            // Removing the entry only after an OK consume keeps the cache matching
                            // what is still owned; on failure the entry stays in place.
                            cachedProducts.remove(productId);
                            Log.d("CommonBilling", "Successfully consumed " + productId + " purchase.");
                            reportPurchasesSuccess(listener);
                        } else {
                            Log.d("CommonBilling", "Failure consume " + productId + " purchase.");
                            reportPurchasesError(listener);

                        }
                    }
                };
                billingClient.consumeAsync(cp, consumeResponseListener);
            }
        } catch (Exception e) {
            Log.e("CommonBilling", "Error in consumePurchase", e);
            reportPurchasesError(listener);

        }
    }

    /**
     * Loads managed products first, then subscriptions, whatever the first result was. The
     * caller's listener hears only the subscription pass, because both final wrappers just forward
     * success and error to it.
     */
    public static void loadOwnedPurchasesFromGoogleAsync(IPurchasesResponseListener listener) {
        IPurchasesResponseListener purchasesListener = new IPurchasesResponseListener() {
            public void onPurchasesSuccess() {
                reportPurchasesSuccess(listener);
            }

            public void onPurchasesError() {
                reportPurchasesError(listener);
            }
        };

        IPurchasesResponseListener subscriptionListener = new IPurchasesResponseListener() {
            public void onPurchasesSuccess() {
                reportPurchasesSuccess(listener);
            }

            public void onPurchasesError() {
                reportPurchasesError(listener);
            }
        };

        // Managed products first, then subscriptions whatever the first result was
        loadPurchasesByTypeAsync(BillingClient.SkuType.INAPP, cachedProducts, new IPurchasesResponseListener() {
            public void onPurchasesSuccess() {
                loadPurchasesByTypeAsync(BillingClient.SkuType.SUBS, cachedSubscriptions, purchasesListener);
            }

            public void onPurchasesError() {
                loadPurchasesByTypeAsync(BillingClient.SkuType.SUBS, cachedSubscriptions, subscriptionListener);
            }
        });
    }

    /**
     * On an OK result it clears the cache and refills it from each purchase's JSON, keyed by
     * productId. Each stored purchase also becomes myPurchase and triggers getBeforeBilling, which
     * later reports success. Errors are reported when the client is not connected, when the code
     * is not OK, for each purchase that fails to parse, and once more if nothing was stored.
     */
    private static void loadPurchasesByTypeAsync(String skuType, BillingCache cacheStorage, IPurchasesResponseListener listener) {
        if (!isConnected()) {
            reportPurchasesError(listener);
        } else {

            billingClient.queryPurchasesAsync(skuType, new PurchasesResponseListener() {


                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Clearing only after an OK code keeps the old cache contents when the
                        // query fails.
                        cacheStorage.clear();
                        boolean isValid = false;
                        JSONObject j;

                        for (Purchase purch : list) {

                            String data = purch.getOriginalJson();

                            if (!TextUtils.isEmpty(data)) {
                                try {
                                    j = new JSONObject(data);
                                    // The signature is stored next to the raw JSON so that
                                    // getPurchaseInfo can return both later.
                                    cacheStorage.put(j.getString("productId"), data, purch.getSignature());
                                    myPurchase = j;

                                    getBeforeBilling(j.getString("productId"), listener);
                                    isValid = true;
                                } catch (Exception e) {
                                    Log.e("CommonBilling", "Error in loadPurchasesByType", e);
                                    reportPurchasesError(listener);
                                }
                            }
                        }

                        // Example: one purchase with no JSON and none valid gives one error here;
                        // one bad and one good purchase give one immediate error plus a later
                        // success from getBeforeBilling.
                        if (!isValid) {
                            reportPurchasesError(listener);
                        }
                    } else {
                        reportPurchasesError(listener);
                    }
                }
            });
        }
    }

    /**
     * True only when the client exists and reports ready; a client that is built but still
     * connecting gives false.
     */
    public static boolean isConnected() {
        return isInitialized() && billingClient.isReady();
    }

    public static boolean isInitialized() {
        return billingClient != null;
    }

    /**
     * Returns the cached entry only when its responseData is non-empty, so a stored but empty
     * entry counts the same as a missing one.
     */
    private static PurchaseInfo getPurchaseInfo(String productId, BillingCache cacheStorage) {
        PurchaseInfo details = cacheStorage.getDetails(productId);
        return details != null && !TextUtils.isEmpty(details.responseData) ? details : null;
    }

    /**
     * Each report helper posts to the main-thread handler and silently drops the call when the
     * listener or the handler is null.
     */
    private static void reportPurchasesError(IPurchasesResponseListener listener) {
        if (listener != null && handler != null) {
            handler.post(() -> listener.onPurchasesError());
        }
    }

    private static void reportSkuDetailsResponseCaller(List<SkuDetails> products, ISkuDetailsResponseListener listener) {
        if (listener != null && handler != null) {
            handler.post(() -> listener.onSkuDetailsResponse(products));
        }
    }

    private static void reportSkuDetailsErrorCaller(String error, ISkuDetailsResponseListener listener) {
        if (listener != null && handler != null) {
            handler.post(() -> listener.onSkuDetailsError(error));
        }
    }

    private static void reportPurchasesSuccess(IPurchasesResponseListener listener) {
        if (listener != null && handler != null) {
            handler.post(() -> listener.onPurchasesSuccess());
        }
    }

    /**
     * Delivers the error code and throwable; the single-id getSkuDetailsAsync wrapper ignores this
     * callback.
     */
    private static void reportBillingError(int errorCode, Throwable error, ISkuDetailsResponseListener listener) {
        if (listener != null && handler != null) {
            handler.post(() -> listener.onBillingError(errorCode, error));
        }
    }
}
