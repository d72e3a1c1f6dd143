package com.ralretec.kittvoice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class H4TmpBillingCheck {
    @Test
    public void flows() {
        GlobalDetails.email = "a@b_c"; GlobalDetails.vip_user = false;
        Settings s = Robolectric.buildActivity(Settings.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, s.findViewById(R.id.screen_main).getVisibility());
        s.findViewById(R.id.no_ads).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("price " + ((TextView) s.findViewById(R.id.vip1_price)).getText());
        s.findViewById(R.id.vip_set_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GlobalDetails.vip_user);
        BillingClient.setNextPurchasePaid(true);
        s.findViewById(R.id.vip_set_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GlobalDetails.vip_user);
        assertTrue(s.mSubscribedToDelaroy);
        assertTrue(s.isFinishing());
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        // owned subs seen by a new object
        GlobalDetails.vip_user = false;
        Billingv4 b = Billingv4.getOb(s);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GlobalDetails.vip_user);
        // season
        BillingClient.setNextPurchasePaid(true);
        MainActivity.cur_se = "buy_tv_2";
        b.billingClient.launchBillingFlow(s, com.android.billingclient.api.BillingFlowParams.newBuilder().setSkuDetails(b.iaps.get("buy_tv_2")).build());
        shadowOf(Looper.getMainLooper()).idle();
        final Object[] got = new Object[1];
        ServerSide.fdb.child(GlobalDetails.server).child("movie_unlocks").child(GlobalDetails.email).child("tv_2").addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            public void onDataChange(com.google.firebase.database.DataSnapshot d) { got[0] = d.getValue(); }
            public void onCancelled(com.google.firebase.database.DatabaseError e) {}
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("buy_tv_2", got[0]);
    }
}
