// Stand-in for Google Play Billing: plain replacement, not the real library; every purchase answers unpaid unless a test sets the next one paid.
package com.android.billingclient.api;

public class BillingResult {
    private final int code;

    BillingResult(int code) {
        this.code = code;
    }

    public int getResponseCode() {
        return code;
    }
}
