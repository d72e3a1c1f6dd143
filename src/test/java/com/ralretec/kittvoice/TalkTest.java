/*
 * Follows a live talk between two users through the server paths under users/. UsersList filters
 * and invites users; an invitation is written to the other user's inv_notific. K2K waits for set
 * to be ok, counts a weekly attempt, then relays speech through each side's os_kitt. One test
 * checks the limit on attempts and sign-in. Another runs NotifyService so that an invitation
 * becomes a notification, whose tap goes through MainActivity to an accepted K2K.
 */
package com.ralretec.kittvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

/** The users list and its invitation, the live talk between two kitts, the invitation notification. */
public class TalkTest extends AppTest {
    /**
     * Each user's node is keyed by email, and holds the profile plus the set, os_kitt and
     * inv_notific fields the talk uses.
     */
    static final String S = GlobalDetails.server + "/users/";

    /** Ann signed in, three users on the server; the app started and its chat image tapped. */
    private UsersList openList() {
        put(S + "ann@x_com", map("uname", "ann", "email", "ann@x_com"));
        put(S + "bob@x_com", map("uname", "bob", "email", "bob@x_com"));
        put(S + "rob@x_com", map("uname", "rob", "email", "rob@x_com"));
        signIn("ann@x_com");
        pref("uname", "ann");
        start();
        // The chat image on the main screen opens UsersList.
        return open(app, R.id.sup, UsersList.class);
    }

    private static AlertDialog pick(UsersList u, int pos) {
        // Clicking a user opens a dialog, which is returned so the caller can press its buttons.
        u.usersList.performItemClick(null, pos, 0);
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void inviteAndTalkLive() throws Exception {
        UsersList u = openList();
        assertEquals(3, u.usersList.getCount());
        ((EditText) u.findViewById(R.id.ser)).setText("ob");
        // The search matches inside names: ob keeps bob and rob, bo keeps only bob.
        assertEquals(2, u.usersList.getCount());
        ((EditText) u.findViewById(R.id.ser)).setText("bo");
        assertEquals("bob", u.usersList.getItemAtPosition(0));
        pick(u, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent i = shadowOf(u).getNextStartedActivity();
        assertEquals("bob@x_com", i.getStringExtra("kitt_id"));
        // The invitation text and the inviter's email are joined by @@@@ in the invitee's
        // inv_notific.
        assertEquals("ann invites you to talk live as kitt@@@@ann@x_com", get(S + "bob@x_com/inv_notific"));

        // A first K2K is opened and destroyed so the toast count below would show any listener it
        // left behind.
        Robolectric.buildActivity(K2K.class, i).setup().destroy(); // opened and left once before
        ActivityController<K2K> kc = Robolectric.buildActivity(K2K.class, i).setup();
        K2K k = kc.get();
        idle();
        assertEquals(View.INVISIBLE, k.talk.getVisibility());
        int toasts = ShadowToast.shownToastCount();
        put(S + "ann@x_com/set", "ok"); // bob accepted
        // Exactly two toasts, so the destroyed K2K reacted to nothing.
        assertEquals(toasts + 2, ShadowToast.shownToastCount()); // "Kitt is here" and the attempts, once
        assertEquals(View.VISIBLE, k.talk.getVisibility());
        assertEquals("Talk with bob@x_com", k.cntst.getText().toString());
        assertEquals("9 attempts left for this week", ShadowToast.getTextOfLatestToast());
        // Starting a talk records one attempt on the server and clears set.
        assertEquals("1", get(GlobalDetails.server + "/talk_atempts/ann@x_com"));
        assertNull(get(S + "ann@x_com/set"));

        k.talk.performClick();
        say("hello bob");
        // Ann's words are written to bob's os_kitt.
        assertEquals("hello bob", get(S + "bob@x_com/os_kitt"));
        put(S + "ann@x_com/os_kitt", "hi ann"); // bob spoke
        // A value arriving in ann's own os_kitt is spoken.
        assertEquals("hi ann", spoken());
        k.onBackPressed();
        idle();
        // Going back clears ann's os_kitt.
        assertNull(get(S + "ann@x_com/os_kitt"));
        kc.pause().stop().destroy();
        put(S + "ann@x_com/os_kitt", "still there?");
        // After destroy, a new os_kitt value is not spoken, so the last spoken text is unchanged.
        assertEquals("hi ann", spoken()); // the closed talk speaks no more
    }

    @Test
    public void twoUsersWithOneName() throws Exception {
        // Two users share the name bob, so the row's position, not the name, must pick whom to
        // invite.
        put(S + "bob2@x_com", map("uname", "bob", "email", "bob2@x_com"));
        UsersList u = openList();
        ((EditText) u.findViewById(R.id.ser)).setText("bo");
        assertEquals(2, u.usersList.getCount());
        HashSet<String> ids = new HashSet<>();
        for (int p = 0; p < 2; p++) {
            pick(u, p).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            ids.add(shadowOf(u).getNextStartedActivity().getStringExtra("kitt_id"));
        }
        assertEquals(new HashSet<>(Arrays.asList("bob@x_com", "bob2@x_com")), ids);
    }

    @Test
    public void overNineAttemptsNeedsVipAndNotSignedIn() throws Exception {
        // Ten attempts already recorded this week means the next pick gets the VIP offer instead
        // of an invitation.
        put(GlobalDetails.server + "/talk_atempts/ann@x_com", 10);
        UsersList u = openList();
        AlertDialog d = pick(u, 0);
        assertEquals("Your free 10 attempts set is now over for this week. Get a vip account to talk unlimited",
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the offer opens Settings.
        assertEquals(Settings.class.getName(), shadowOf(u).getNextStartedActivity().getComponent().getClassName());

        GlobalDetails.email = null;
        Dialog before = ShadowDialog.getLatestDialog();
        u.usersList.performItemClick(null, 0, 0);
        idle();
        assertEquals("First you have to log", ShadowToast.getTextOfLatestToast());
        // Without an email only a toast appears; getLatestDialog is still the earlier dialog.
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void invitationNotificationOpensInvitedTalk() throws Exception {
        signIn("bob@x_com");
        start();
        Intent si = shadowOf(app).getNextStartedService();
        // Started by hand from the intent start() sent, so its listener on inv_notific is running.
        Robolectric.buildService(NotifyService.class, si).create().startCommand(0, 1);
        put(S + "bob@x_com/inv_notific", "ann invites you to talk live as kitt@@@@ann@x_com");
        final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts the notification asynchronously, so the test polls for id 0.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(nm).getNotification(0) != null;
            }
        });
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("ann invites you to talk live as kitt", shadowOf(n).getContentText().toString());
        // The notification shows the text before @@@@, and the invitation is cleared once read.
        assertNull(get(S + "bob@x_com/inv_notific"));

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // Tapping the notification goes through MainActivity, which starts K2K with the inviter
        // and set ok.
        MainActivity m = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Intent k = shadowOf(m).getNextStartedActivity();
        assertEquals(K2K.class.getName(), k.getComponent().getClassName());
        assertEquals("ann@x_com", k.getStringExtra("kitt_id"));
        assertEquals("ok", k.getStringExtra("set"));
        K2K t = Robolectric.buildActivity(K2K.class, k).setup().get();
        idle();
        // The joining K2K writes ok to the inviter's set, and its talk button shows at once.
        assertEquals("ok", get(S + "ann@x_com/set")); // ann is told bob joined
        assertEquals(View.VISIBLE, t.talk.getVisibility());
    }
}
