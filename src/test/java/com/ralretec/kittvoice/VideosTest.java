/*
 * Checks AllVideos, its episodes screen and season purchases, using video records written under
 * vid/ on the server. tab() switches the ViewPager and finds that page's list. tap() builds a
 * fresh row and clicks it, and returns any activity started. The tests cover listing by type, view
 * counts, playing in VideoP, tv shows in Epis, and locked seasons. Sign-in, VIP and paid purchases
 * each unlock seasons, recorded under movie_unlocks.
 */
package com.ralretec.kittvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** AllVideos, VideoP, Epis and the season purchase. */
public class VideosTest extends AppTest {
    static final String S = GlobalDetails.server;
    /**
     * Set by open(); tab() and tap() both read it, so open() must run first.
     */
    AllVideos av;

    void vid(String id, Object... kv) {
        put(S + "/vid/" + id, map(kv));
    }

    /** The user opens the videos screen from the main screen. */
    void open() {
        start();
        av = open(app, R.id.go_videos, AllVideos.class);
    }

    ListView tab(int n) {
        ((ViewPager) av.findViewById(R.id.container)).setCurrentItem(n);
        idle();
        // FragmentPagerAdapter tags each page android:switcher:<container id>:<position>, which
        // finds the fragment shown for page n.
        return (ListView) av.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + n)
                .getView().findViewById(R.id.vlist);
    }

    /** Taps row i of the list; returns the activity it started, if any. */
    Intent tap(ListView ls, int i) {
        // A fresh row view with no recycled view is enough, because the click listener is set on
        // the row.
        ls.getAdapter().getView(i, null, ls).performClick();
        idle();
        return shadowOf(av).getNextStartedActivity();
    }

    void seasons() {
        // Three tv episodes in seasons 1, 2 and 3; only season 1's is free, and it starts at 1500
        // views.
        vid("a1", "type", "tv", "t", "S01E01 Pilot", "thumb", "file:///a.png", "url", "file:///a.mp4", "free", "y", "vc", "1500");
        vid("a2", "type", "tv", "t", "S02E01 Return", "thumb", "file:///b.png", "url", "file:///b.mp4");
        vid("a3", "type", "tv", "t", "S03E01 Third", "thumb", "file:///c.png", "url", "file:///c.mp4");
    }

    @Test
    public void tabsListByTypeAndOpenVideosAndShows() throws Exception {
        seasons();
        vid("b1", "type", "top_clip", "t", "Jump", "thumb", "file:///d.png", "vc", "7");
        vid("c1", "type", "stories", "t", "Story", "thumb", "file:///e.png");
        vid("c2", "type", "other", "t", "Misc", "thumb", "file:///e.png");
        vid("d1", "type", "tv_show", "t", "Show", "thumb", "file:///f.png", "tvs", "sh");
        put(S + "/tvs/sh/e1", map("t", "Ep 1", "thumb", "file:///g.png", "url", "file:///e1.mp4"));
        put(S + "/tvs/sh/e2", map("t", "Ep 2", "thumb", "file:///h.png"));
        signIn("ann@x_com");
        open();
        ListView ls = tab(0);
        // Tab 0 holds the three tv episodes and the tv show.
        assertEquals(4, ls.getAdapter().getCount());
        // Counts are shortened: 1500 shows as 1.5k, while 7 stays as it is.
        assertEquals("1.5k Views", ((TextView) ls.getAdapter().getView(0, null, ls).findViewById(R.id.v_count)).getText().toString());
        ListView clips = tab(1);
        assertEquals(1, clips.getAdapter().getCount());
        assertEquals("7 Views", ((TextView) clips.getAdapter().getView(0, null, clips).findViewById(R.id.v_count)).getText().toString());
        assertEquals(1, tab(2).getAdapter().getCount());
        assertEquals(1, tab(3).getAdapter().getCount());

        // A free episode counts a view and plays in VideoP.
        Intent i = tap(ls, 0);
        // Opening a free episode adds one view and stores it as text.
        assertEquals("1501", get(S + "/vid/a1/vc"));
        VideoP vp = Robolectric.buildActivity(VideoP.class, i).setup().get();
        assertEquals("file:///a.mp4", shadowOf((VideoView) vp.findViewById(R.id.vplayer)).getVideoURIString());

        // A tv show opens Epis, which lists its episodes; one plays.
        Intent e = tap(ls, 3);
        assertEquals(Epis.class.getName(), e.getComponent().getClassName());
        Epis ep = Robolectric.buildActivity(Epis.class, e).setup().get();
        idle();
        ListView el = ep.findViewById(R.id.e_list);
        assertEquals(2, el.getAdapter().getCount());
        el.getAdapter().getView(0, null, el).performClick();
        assertEquals("file:///e1.mp4", shadowOf(ep).getNextStartedActivity().getStringExtra("path"));
    }

    @Test
    public void lockedSeasonsAndGetAllNeedSignInAndPayment() throws Exception {
        seasons();
        open();
        ListView ls = tab(0);
        // Not signed in: neither a season episode nor "get all".
        assertNull(tap(ls, 1));
        assertEquals(av.getString(R.string.sign_up_now), ShadowToast.getTextOfLatestToast());
        // Reset so the next assert proves the get all button toasts by itself.
        ShadowToast.reset();
        ((View) ls.getParent()).findViewById(R.id.get_all).performClick();
        assertEquals(av.getString(R.string.sign_up_now), ShadowToast.getTextOfLatestToast());

        // Signed in without an unlock: the season stays locked; buying it answers unpaid.
        signIn("bob@x_com");
        // Signed in but unpaid, a season 2 episode asks for a purchase.
        assertNull(tap(ls, 1));
        assertEquals(av.getString(R.string.purchase_season), ShadowToast.getTextOfLatestToast());
        buy(ls, 1);
        // An unpaid purchase records no unlock, and the season stays locked.
        assertNull(get(S + "/movie_unlocks/bob@x_com"));
        assertNull(tap(ls, 1));

        // A VIP watches season 3 without an unlock.
        GlobalDetails.vip_user = true;
        // VIP opens season 3 with no unlock stored.
        assertEquals("file:///c.mp4", tap(ls, 2).getStringExtra("path"));
    }

    @Test
    public void paidSeasonUnlocksItsEpisodes() throws Exception {
        seasons();
        signIn("cy@x_com");
        open();
        ListView ls = tab(0);
        BillingClient.setNextPurchasePaid(true);
        buy(ls, 1);
        // A paid season 2 purchase is stored as tv_2 under the user's unlocks and then plays.
        assertEquals("tv_2", get(S + "/movie_unlocks/cy@x_com/tv_2"));
        assertEquals("file:///b.mp4", tap(ls, 1).getStringExtra("path"));
        // The dialog opens again on season 1, and "Get now" buys what it shows.
        BillingClient.setNextPurchasePaid(true);
        // With no season chosen, Get now buys season 1, the one the dialog shows first.
        buy(ls, -1);
        assertEquals("tv_1", get(S + "/movie_unlocks/cy@x_com/tv_1"));
    }

    /** "Get all", choose season n+1 (none if n < 0), "Get now". */
    void buy(ListView ls, int n) {
        ((View) ls.getParent()).findViewById(R.id.get_all).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog always lists four items.
        assertEquals(4, d.getListView().getAdapter().getCount());
        if (n >= 0) shadowOf(d.getListView()).performItemClick(n);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
