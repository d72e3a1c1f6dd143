/*
 * Taps the buttons on the Settings screen and reads the intent each one starts. target() turns
 * that intent into a class name, or into a URL when the intent carries data instead of a
 * component. Buttons that need an account are checked both before and after signIn. The
 * subscription test pays through BillingClient.setNextPurchasePaid and checks
 * GlobalDetails.vip_user. It then opens Settings again to show that an owned subscription restores
 * VIP status.
 */
package com.ralretec.kittvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Settings menu, reached from MainActivity's settings button, and its subscriptions. */
public class SettingsTest extends AppTest {
    private Settings open() {
        start();
        return open(app, R.id.go_settings, Settings.class);
    }

    /**
     * Returns null when the tap started no activity, for example when only a toast was shown.
     */
    private static Intent tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
        return shadowOf(a).getNextStartedActivity();
    }

    private static String target(Intent i) {
        // Screens inside the app have a component; web links have only a data URL.
        return i.getComponent() == null ? i.getDataString() : i.getComponent().getClassName();
    }

    @Test
    public void buttonsOpenTheirScreens() {
        Settings s = open();
        assertEquals(View.VISIBLE, s.findViewById(R.id.screen_main).getVisibility());
        assertEquals(CanDo.class.getName(), target(tap(s, R.id.btn_cando)));
        assertEquals(KittsDetails.class.getName(), target(tap(s, R.id.btn_kittdets)));
        // Without a tutorial link on the server, the voice button opens ConfigureVoice.
        assertEquals(ConfigureVoice.class.getName(), target(tap(s, R.id.btn_kitt_voice)));
        // Once the server holds a tut_vid link, the same button opens that link.
        put(GlobalDetails.server + "/tut_vid", "https://youtu.be/tut1");
        assertEquals("https://youtu.be/tut1", target(tap(s, R.id.btn_kitt_voice)));
        assertEquals(KittSettings.class.getName(), target(tap(s, R.id.btn_sett)));
        assertTrue(target(tap(s, R.id.btn_qna)).startsWith("https://"));
        assertEquals(TSet.class.getName(), target(tap(s, R.id.btn_tutorials)));
        assertEquals(Contribution.class.getName(), target(tap(s, R.id.btn_credits)));
        // Memory needs an account, so nothing starts and a toast explains why.
        assertNull(tap(s, R.id.btn_mem));
        assertEquals("you have to sign up first", ShadowToast.getTextOfLatestToast());
        tap(s, R.id.no_ads);
        // The no-ads toast differs from the memory toast only in its capital letter.
        assertEquals("You have to sign up first", ShadowToast.getTextOfLatestToast());
        signIn("ann@x_com");
        assertEquals(EditMemory.class.getName(), target(tap(s, R.id.btn_mem)));
        tap(s, R.id.see_vip);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void subscriptionUnpaidThenPaidMakesVip() {
        signIn("ann@x_com");
        Settings s = open();
        tap(s, R.id.no_ads);
        assertEquals(View.VISIBLE, s.findViewById(R.id.vip_panel).getVisibility());
        int[] prices = {R.id.vip1_price, R.id.vip2_price, R.id.vip3_price, R.id.vip4_price};
        // All four tiers show the price returned for their product.
        for (int p : prices) assertEquals("$0.99", ((TextView) s.findViewById(p)).getText().toString());

        // An unpaid purchase leaves the user without VIP and keeps Settings open.
        tap(s, R.id.vip_set_1);
        assertFalse(GlobalDetails.vip_user);
        assertFalse(s.isFinishing());

        // Makes the next purchase come back paid.
        BillingClient.setNextPurchasePaid(true);
        tap(s, R.id.vip_set_4);
        assertTrue(GlobalDetails.vip_user);
        assertEquals("You are a vip now", ShadowToast.getTextOfLatestToast());
        // A paid tier makes the user VIP, shows a toast and closes Settings.
        assertTrue(s.isFinishing());

        // the owned subscription makes the user VIP again on the next start; the tile then refuses
        GlobalDetails.vip_user = false;
        Settings s2 = open();
        // Opening Settings finds the owned subscription and sets vip_user again.
        assertTrue(GlobalDetails.vip_user);
        tap(s2, R.id.no_ads);
        assertEquals("Already subscribed", ShadowToast.getTextOfLatestToast());
    }
}
