// Stand-in for the Play Billing library's BillingResult: a response code.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    /** getResponseCode */
    public int a() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "BillingResult{" + responseCode + "}";
    }
}
