/*
 * Robolectric tests for KittSettings, opened the way a user reaches it from MainActivity. Each
 * test seeds preferences and the in-memory backend through AppTest's helpers, then taps buttons
 * and checks the latest toast, GlobalDetails, shared preferences and backend paths. Whether a user
 * is signed in must be set before open() is called, because open() picks its route from
 * GlobalDetails.email.
 */
package com.ralretec.kittvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** KittSettings, reached from MainActivity's sign-up image or from the Settings menu when signed in. */
public class KittSettingsTest extends AppTest {
    /** Not signed up: MainActivity's sign-up image; signed up: the Settings menu's button. */
    private KittSettings open() {
        start();
        // The route depends on GlobalDetails.email at this moment, so a test that needs a
        // signed-in user calls signIn before open().
        if (GlobalDetails.email == null) return open(app, R.id.sup, KittSettings.class);
        // Two taps: MainActivity's go_settings starts Settings, and Settings' btn_sett starts
        // KittSettings.
        return open(open(app, R.id.go_settings, Settings.class), R.id.btn_sett, KittSettings.class);
    }

    /**
     * Returns the text of the most recent toast, so a click that shows no toast returns the
     * previous toast's text.
     */
    private static String click(KittSettings k, int id) {
        k.findViewById(id).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Sets the field's text only; nothing is submitted until a button is clicked.
     */
    private static void type(KittSettings k, int id, String s) {
        ((EditText) k.findViewById(id)).setText(s);
    }

    @Test
    public void signUpWithCode() throws Exception {
        KittSettings k = open();
        // With both email and code empty, the literal "Empty fields" toast comes before any
        // backend lookup.
        assertEquals("Empty fields", click(k, R.id.signup));
        // The vcode node pairs code 1234 with this address, so the code 9999 typed next is
        // rejected and nobody is signed in.
        put(GlobalDetails.server + "/vcode", map("code", "1234", "email", "ann.b@x.com"));
        type(k, R.id.email, "ann.b@x.com");
        type(k, R.id.vcode, "9999");
        assertEquals(k.getString(R.string.invalid_code), click(k, R.id.signup));
        assertNull(GlobalDetails.email);

        type(k, R.id.vcode, "1234");
        assertEquals(k.getString(R.string.sign_up_ok), click(k, R.id.signup));
        assertEquals("ann_b@x_com", GlobalDetails.email);
        assertEquals("ann.b@x.com", get(GlobalDetails.server + "/users/ann_b@x_com/email"));
        String un = (String) get(GlobalDetails.server + "/users/ann_b@x_com/uname");
        // The generated username begins with the key's part before '@', here "ann_b".
        assertTrue(un.startsWith("ann_b"));
        assertEquals("ann_b@x_com", LocalSt.getSP(k).getString("email", null));

        // Signing up again with the same address and code signs the user back in and loads the
        // stored username into GlobalDetails.user_name.
        assertEquals(k.getString(R.string.welcome_back), click(k, R.id.signup));
        assertEquals(un, GlobalDetails.user_name);
    }

    @Test
    public void nicknameAndUsernameRules() throws Exception {
        signIn("ann@x_com");
        pref("uname", "annie");
        put(GlobalDetails.server + "/users/ann@x_com", map("uname", "annie", "email", "ann@x.com"));
        put(GlobalDetails.server + "/users/bob@x_com", map("uname", "bobby", "email", "bob@x.com"));
        KittSettings k = open();
        assertEquals("annie", ((EditText) k.findViewById(R.id.uname)).getText().toString());
        type(k, R.id.n_name, "Mike");
        // Each pair is a rejected username and the string resource expected: 2 and 15 characters
        // fail the length rule, a space is refused, and "bobby" already belongs to bob@x_com.
        String[][] cases = {{"ab", "char_restrict"}, {"abcdefghijklmno", "char_restrict"}, {"an nie", "cant_have"}, {"bobby", "username_taken"}};
        for (String[] c : cases) {
            type(k, R.id.uname, c[0]);
            int id = k.getResources().getIdentifier(c[1], "string", k.getPackageName());
            // The attempted name is the assertion message, so a failure shows which case broke.
            assertEquals(c[0], k.getString(id), click(k, R.id.un_change));
        }
        // After the rejected attempts the field shows "annie" again.
        assertEquals("annie", ((EditText) k.findViewById(R.id.uname)).getText().toString());
        // The nickname typed in n_name is stored locally and on the backend even though every
        // username in the loop was rejected.
        assertEquals("Mike", GlobalDetails.myname);
        assertEquals("Mike", get(GlobalDetails.server + "/users/ann@x_com/nick_name"));
        type(k, R.id.uname, "Annie2");
        // "Annie2" (6 characters, no space, not taken) is accepted and saved both on the backend
        // and in the "uname" preference.
        assertEquals(k.getString(R.string.done), click(k, R.id.un_change));
        assertEquals("Annie2", get(GlobalDetails.server + "/users/ann@x_com/uname"));
        assertEquals("Annie2", LocalSt.getSP(k).getString("uname", null));
    }

    @Test
    public void introNewsVolumeLanguage() {
        put(GlobalDetails.server + "/news_cannels/a", map("name", "Alpha", "img", "file:///a.png", "source", "alpha-news"));
        put(GlobalDetails.server + "/news_cannels/b", map("name", "Beta", "img", "file:///b.png", "source", "beta-news"));
        KittSettings k = open();
        // With no signed-in user, changing the username and logging out both answer with
        // have_to_sign.
        assertEquals(k.getString(R.string.have_to_sign), click(k, R.id.un_change));
        assertEquals(k.getString(R.string.have_to_sign), click(k, R.id.log_out));

        Switch intro = k.findViewById(R.id.intro);
        // With no "intro" preference the switch starts checked; unchecking it writes "no".
        assertTrue(intro.isChecked());
        intro.setChecked(false);
        assertEquals("no", LocalSt.getSP(k).getString("intro", null));

        Spinner ns = k.findViewById(R.id.news_set);
        assertEquals(2, ns.getAdapter().getCount());
        // Each spinner item is the channel's map read from news_cannels; the source is taken from
        // item 1 because the order of the two channels isn't fixed here.
        String src = (String) ((java.util.HashMap) ns.getAdapter().getItem(1)).get("source");
        ns.setSelection(1);
        idle();
        assertEquals(src, LocalSt.getSP(k).getString("news", null));
        assertEquals(src, GlobalDetails.news);

        ((SeekBar) k.findViewById(R.id.kitt_voice)).setProgress(5);
        // SeekBar progress goes straight to the alarm stream volume: progress 5 gives volume 5.
        assertEquals(5, ((AudioManager) k.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_ALARM));

        click(k, R.id.lng);
        ListView lv = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picking the second language in the dialog stores "es" under "ln" and asks for a restart,
        // as the next asserts check.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        assertEquals("es", LocalSt.getSP(k).getString("ln", null));
        assertEquals(k.getString(R.string.restart_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logOutAndDeleteAccount() throws Exception {
        signIn("ann@x_com");
        pref("uname", "annie");
        KittSettings k = open();
        // Logging out shows restart_app, clears GlobalDetails.email and removes both the "email"
        // and "uname" preferences.
        assertEquals(k.getString(R.string.restart_app), click(k, R.id.log_out));
        assertNull(GlobalDetails.email);
        assertNull(LocalSt.getSP(k).getString("email", null));
        assertNull(LocalSt.getSP(k).getString("uname", null));

        // The user is signed in again and given a users node so the deletion has something to
        // remove.
        signIn("ann@x_com");
        put(GlobalDetails.server + "/users/ann@x_com", map("uname", "annie"));
        // delete_account only opens a confirmation dialog; its positive button removes the users
        // node and signs the user out.
        click(k, R.id.delete_account);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(get(GlobalDetails.server + "/users/ann@x_com"));
        assertNull(GlobalDetails.email);
    }
}
