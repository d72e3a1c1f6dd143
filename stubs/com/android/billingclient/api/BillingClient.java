// Stand-in for Google Play Billing: plain replacement, not the real library; every purchase answers unpaid unless a test sets the next one paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    // Set only by a test's own call; it applies to the next purchase alone.
    private static boolean nextPaid;

    public static void setNextPurchasePaid(boolean paid) {
        nextPaid = paid;
    }

    private final PurchasesUpdatedListener listener;
    // What was bought paid on this device, sku -> type.
    private final SharedPreferences owned;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
        owned = context.getApplicationContext().getSharedPreferences("billing_stand_in", Context.MODE_PRIVATE);
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(final BillingClientStateListener l) {
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener l) {
        final List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skus) list.add(new SkuDetails(sku, params.type));
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), list);
            }
        });
    }

    /**
     * Unlike the real library, no purchase screen opens. The flag is cleared after this one call,
     * and a paid sku is saved in the preferences that queryPurchases reads.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final boolean paid = nextPaid;
        nextPaid = false;
        final List<Purchase> bought = new ArrayList<>();
        if (paid) {
            owned.edit().putString(params.skuDetails.getSku(), params.skuDetails.type).apply();
            bought.add(new Purchase());
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (paid) listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), bought);
                else listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * Unlike the real library, purchases come only from those local preferences and carry no data.
     * An entry counts when its stored type equals type.
     */
    public Purchase.PurchasesResult queryPurchases(String type) {
        List<Purchase> list = new ArrayList<>();
        for (Map.Entry<String, ?> e : owned.getAll().entrySet()) {
            if (type.equals(e.getValue())) list.add(new Purchase());
        }
        return new Purchase.PurchasesResult(list);
    }
}
