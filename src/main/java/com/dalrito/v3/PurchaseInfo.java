package com.dalrito.v3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One owned product or subscription as Google Play reported it: the purchase's original JSON,
 * its signature, and the fields read out of that JSON.
 */
public class PurchaseInfo {
    public final String responseData;
    public final String signature;
    public final PurchaseData purchaseData;

    public PurchaseInfo(String responseData, String signature) {
        this.responseData = responseData;
        this.signature = signature;
        this.purchaseData = new PurchaseData(responseData);
    }

    /**
     * Fields of the purchase JSON. A JSON that does not parse leaves purchaseToken empty.
     */
    public static class PurchaseData {
        public final String purchaseToken;

        PurchaseData(String responseData) {
            String token = "";
            try {
                token = new JSONObject(responseData).optString("purchaseToken", "");
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
            purchaseToken = token;
        }
    }
}
