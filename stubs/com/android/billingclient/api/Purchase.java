// Stand-in for Google Play Billing: plain replacement, not the real library; every purchase answers unpaid unless a test sets the next one paid.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    public static class PurchasesResult {
        private final List<Purchase> list;

        PurchasesResult(List<Purchase> list) {
            this.list = list;
        }

        public List<Purchase> getPurchasesList() {
            return list;
        }
    }
}
