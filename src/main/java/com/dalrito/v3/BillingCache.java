package com.dalrito.v3;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cache of owned purchases by product id. The whole cache is one JSON string kept in the app's
 * preferences under the cache key, so it survives a restart of the app:
 * {"productId":{"responseData":"...","signature":"..."}, ...}
 */
public class BillingCache {
    private static final String RESPONSE_DATA = "responseData";
    private static final String SIGNATURE = "signature";
    private final SharedPreferences preferences;
    private final String cacheKey;
    private JSONObject data;

    public BillingCache(Context context, String cacheKey) {
        this.preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        this.cacheKey = cacheKey;
        try {
            data = new JSONObject(preferences.getString(cacheKey, "{}"));
        } catch (JSONException e) {
            data = new JSONObject();
        }
    }

    public void put(String productId, String purchaseJson, String signature) {
        try {
            JSONObject item = new JSONObject();
            item.put(RESPONSE_DATA, purchaseJson);
            item.put(SIGNATURE, signature);
            data.put(productId, item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        flush();
    }

    /**
     * Returns null when the product is not in the cache.
     */
    public PurchaseInfo getDetails(String productId) {
        JSONObject item = data.optJSONObject(productId);
        if (item == null) return null;
        return new PurchaseInfo(item.optString(RESPONSE_DATA, ""), item.optString(SIGNATURE, ""));
    }

    public void remove(String productId) {
        data.remove(productId);
        flush();
    }

    public void clear() {
        data = new JSONObject();
        flush();
    }

    private void flush() {
        preferences.edit().putString(cacheKey, data.toString()).commit();
    }
}
