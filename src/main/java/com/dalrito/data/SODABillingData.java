/*
 * Carries one billing record between the SODABilling table and the code that reads or writes it,
 * through plain getters and setters with no checks. String fields start empty and numbers at zero,
 * so a partly filled record still holds no null text. The time fields are longs in milliseconds,
 * while contract_time is kept as text.
 */
package com.dalrito.data;

/**
 * One row of the SODABilling table: a purchase or plan of the account, with its validity window
 * in milliseconds and whether it has been sent to the server (IsUpload 1).
 */
public class SODABillingData {
    private String account = "";
    private String productId = "";
    private long purchaseTime = 0;
    private String purchaseToken = "";
    private String signature = "";
    private long startTimeMillis = 0;
    /**
     * Ends the validity window that startTimeMillis opens, both in milliseconds; a record not yet
     * given them has a window of zero length.
     */
    private long expiryTimeMillis = 0;
    private String orderId = "";
    private String paykind = "";
    private String contract_time = "";
    /**
     * Starts at 0 until the record has been sent; setIsUpload stores any int unchecked, so callers
     * must keep it to 0 or 1.
     */
    private int IsUpload = 0;

    public SODABillingData() {
    }

    public String getAccount() {
        return account;
    }

    /**
     * No null check here or in the other setters: passing null replaces the empty default.
     */
    public void setAccount(String account) {
        this.account = account;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public void setStartTimeMillis(long startTimeMillis) {
        this.startTimeMillis = startTimeMillis;
    }

    public long getExpiryTimeMillis() {
        return expiryTimeMillis;
    }

    public void setExpiryTimeMillis(long expiryTimeMillis) {
        this.expiryTimeMillis = expiryTimeMillis;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPaykind() {
        return paykind;
    }

    public void setPaykind(String paykind) {
        this.paykind = paykind;
    }

    public String getContract_time() {
        return contract_time;
    }

    public void setContract_time(String contract_time) {
        this.contract_time = contract_time;
    }

    public int getIsUpload() {
        return IsUpload;
    }

    public void setIsUpload(int IsUpload) {
        this.IsUpload = IsUpload;
    }
}
