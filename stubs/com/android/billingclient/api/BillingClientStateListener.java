// Stand-in for Google Play Billing: plain replacement, not the real library; every purchase answers unpaid unless a test sets the next one paid.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
