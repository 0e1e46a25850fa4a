/*
 * Callback for the outcome of a purchase, with one method for success and one for failure, neither
 * carrying data.
 */
package com.dalrito.Helper;

public interface IPurchasesResponseListener {
    void onPurchasesSuccess();

    void onPurchasesError();
}
