/*
 * Wraps a Play Billing client for one activity. The constructor builds the client and connects it,
 * and a successful setup runs load. load fetches in-app and subscription details into iaps and
 * subs. The purchase listener hands MainActivity.cur_se to bought rather than reading the returned
 * purchases, so cur_se must name the product before a purchase flow starts. bought treats the name
 * as a subscription only if it is a key of subs, so subs has to be loaded by then.
 */
package com.ralretec.kittvoice;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Billing for one activity: loads the season products (iaps) and the no-ads subscriptions (subs),
 * and handles what MainActivity.cur_se names when a purchase comes back.
 */
public class Billingv4 {
    /**
     * iaps and subs start empty and fill only when the asynchronous detail queries in load answer;
     * before that, lookups in them find nothing.
     */
    public BillingClient billingClient;
    public HashMap<String, SkuDetails> iaps = new HashMap<>();
    public HashMap<String, SkuDetails> subs = new HashMap<>();
    private Activity act;

    /**
     * Each call builds a new client and opens a new connection; no instance is shared between
     * calls.
     */
    public static Billingv4 getOb(Activity act) {
        return new Billingv4(act);
    }

    private Billingv4(final Activity act) {
        this.act = act;
        billingClient = BillingClient.newBuilder(act).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
                // Any OK result with a non-null list counts as buying cur_se; the SKUs inside the
                // purchases are not checked, so the name set before the flow decides what is
                // granted.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    bought(MainActivity.cur_se);
                } else {
                    Log.w("billing", "not bought " + MainActivity.cur_se + " code " + result.getResponseCode());
                }
            }
        }).enablePendingPurchases().build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // Details are only requested after an OK setup. onBillingServiceDisconnected just
                // logs, so after a disconnect the maps keep whatever was already loaded.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) load();
                else Log.w("billing", "setup failed " + result.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.w("billing", "disconnected");
            }
        });
    }

    private void load() {
        SkuDetailsParams ip = SkuDetailsParams.newBuilder()
                .setSkusList(Arrays.asList(AllVideos.tv1, AllVideos.tv2, AllVideos.tv3, AllVideos.tv4, AllVideos.viptv1, AllVideos.viptv2))
                .setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(ip, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
                // The response code is ignored here; a null list leaves iaps unchanged, and each
                // detail is keyed by its SKU string, the same constants passed in the query.
                if (details != null) for (SkuDetails d : details) iaps.put(d.getSku(), d);
            }
        });

        SkuDetailsParams sp = SkuDetailsParams.newBuilder()
                .setSkusList(Arrays.asList(Settings.SKU_DELAROY_MONTHLY, Settings.SKU_DELAROY_THREEMONTH, Settings.SKU_DELAROY_SIXMONTH, Settings.SKU_DELAROY_YEARLY))
                .setType(BillingClient.SkuType.SUBS).build();
        billingClient.querySkuDetailsAsync(sp, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
                if (details != null) for (SkuDetails d : details) subs.put(d.getSku(), d);
                // A subscription already owned makes the user a vip.
                if (!billingClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList().isEmpty()) {
                    GlobalDetails.vip_user = true;
                    if (act instanceof Settings) ((Settings) act).mSubscribedToDelaroy = true;
                }
                if (act instanceof Settings) ((Settings) act).setWaitScreen(false);
            }
        });
    }

    /**
     * A name that is a key of subs is a subscription; anything else is recorded as a season unlock
     * under movie_unlocks/<email>. For example "buy_tv_1" is stored with key "tv_1" and value
     * "buy_tv_1". The write relies on GlobalDetails.email being set.
     */
    private void bought(String se) {
        if (subs.containsKey(se)) {
            GlobalDetails.vip_user = true;
            Toast.makeText(act, "You are a vip now", Toast.LENGTH_SHORT).show();
            if (act instanceof Settings) {
                ((Settings) act).mSubscribedToDelaroy = true;
                ((Settings) act).updateUi();
            }
        } else {
            // buy_tv_N is the vip price of season tv_N.
            ServerSide.fdb.child(GlobalDetails.server).child("movie_unlocks").child(GlobalDetails.email).child(se.replace("buy_", "")).setValue(se);
            Toast.makeText(act, "Thanks for purchasing", Toast.LENGTH_SHORT).show();
        }
    }
}
