/*
 * Callback for a SKU details query from the Play Billing library: a list on success, a message on
 * query failure, or a billing result code with the throwable on billing failure.
 */
package com.dalrito.Helper;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface ISkuDetailsResponseListener {

    void onSkuDetailsResponse(List<SkuDetails> skuDetailsList);

    void onSkuDetailsError(String error);

    void onBillingError(int billingResult, Throwable error);
}
