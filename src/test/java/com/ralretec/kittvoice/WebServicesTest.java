/*
 * Drives the app with spoken commands and checks what it says and shows for web search, news, chat
 * and currency rates. Each test seeds WebStub with articles, images, feed items or rates, calls
 * start() and say(), then polls with waitFor, because replies arrive asynchronously. GlobalDetails
 * fields such as RKV, cid and rates are static and shared with the app, so a test sets them before
 * relying on them. WebStub.clear() makes later requests fail, which lets the error replies be
 * checked.
 */
package com.ralretec.kittvoice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import webstub.WebStub;

/** Web search with image slides, news, chat and currency rates, against the web services stand-in. */
public class WebServicesTest extends AppTest {
    static final String LONG = "The Moon is Earth's only natural satellite. It orbits at an average distance of 384,400 km, "
            + "about 30 times the diameter of Earth, and always shows the same face to it. Its light comes from the Sun, reflected by grey rock and dust.";

    /**
     * Polls until the latest speech contains part. spoken() is null-checked first because nothing
     * may have been said when polling starts.
     */
    private void waitSpoken(final String part) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return spoken() != null && spoken().contains(part);
            }
        });
    }

    /**
     * Copies the spinner's items in adapter order so assertArrayEquals can compare whole lists of
     * currency codes.
     */
    private static Object[] items(Spinner s) {
        Object[] o = new Object[s.getAdapter().getCount()];
        for (int i = 0; i < o.length; i++) o[i] = s.getAdapter().getItem(i);
        return o;
    }

    /**
     * Three articles and three images are seeded. Only the Moon search is expected to fill the
     * slide strip, with exactly two children.
     */
    @Test
    public void webSearchSpeaksExtractAndFillsSlides() throws Exception {
        WebStub.article("Moon", LONG);
        WebStub.article("Sun", "The Sun is a star.");
        WebStub.article("Java language", "Java is a language.");
        WebStub.image("Apple.jpg");
        WebStub.image("Moon.jpg");
        WebStub.image("Moon_rock.jpg");
        start();
        say("find me about the moon");
        assertEquals(View.VISIBLE, app.ild.getVisibility());
        waitSpoken(LONG);
        // A long extract is spoken in full and then closed with the ai_s_4 prompt. The short Sun
        // extract below gets a different reply.
        assertTrue(spoken().endsWith(". " + app.getString(R.string.ai_s_4) + " buddy."));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.wic.getChildCount() == 2 && ((ImageView) app.wic.getChildAt(1)).getDrawable() != null;
            }
        });
        assertEquals(View.VISIBLE, app.wic.getVisibility());
        assertEquals(View.GONE, app.ild.getVisibility());
        say("find me about the sun"); // a short extract
        waitSpoken(app.getString(R.string.ai_s_2));
        // The expected reply starts with "buddy. " because spoken() holds only what was said for
        // this command.
        assertEquals("buddy. " + app.getString(R.string.ai_s_1) + " the sun. " + app.getString(R.string.ai_s_2), spoken());
        // Tapping the mic makes kitt listen again, so the next phrase is taken as a new command.
        app.findViewById(R.id.mic).performClick();
        say("find me about java language"); // words ending in "a" keep their letters
        waitSpoken("java language");
        assertEquals("buddy. " + app.getString(R.string.ai_s_1) + " java language. " + app.getString(R.string.ai_s_2), spoken());
        app.findViewById(R.id.mic).performClick(); // a new search, not an answer for the chat
        // Nothing is seeded for Mars, so the reply is ai_s_5 followed by the topic.
        say("find me about mars");
        waitSpoken(app.getString(R.string.ai_s_5));
        assertEquals("buddy. " + app.getString(R.string.ai_s_5) + " mars", spoken());
    }

    @Test
    public void newsCountedListedAndRead() throws Exception {
        WebStub.feedItem("Rain today", "https://news.example.com/rain", "Mon, 01 Jan 2024 10:00:00 GMT", "Daily Post");
        WebStub.feedItem("Team wins", "https://news.example.com/team", "Mon, 01 Jan 2024 11:00:00 GMT", "Sports Now");
        start();
        say("any news today");
        waitSpoken(app.getString(R.string.ai_s_6));
        // The number of items is spoken between ai_s_6 and ai_s_7. Two feed items give " 2 ".
        assertEquals(app.getString(R.string.ok) + " buddy. " + app.getString(R.string.ai_s_6) + " 2 "
                + app.getString(R.string.ai_s_7) + " . " + app.getString(R.string.ai_s_8), spoken());
        Dialog d = ShadowDialog.getLatestDialog();
        ListView lv = d.findViewById(R.id.n_list);
        Adapter a = lv.getAdapter();
        assertEquals(2, a.getCount());
        // Row 1 is the second feed item. Its title and source are checked in the row's own views.
        View row = a.getView(1, null, lv);
        assertEquals("Team wins", ((TextView) row.findViewById(R.id.n_title)).getText().toString());
        assertEquals("Sports Now", ((TextView) row.findViewById(R.id.n_auther)).getText().toString());
        GlobalDetails.RKV = false;
        row.findViewById(R.id.read_this).performClick();
        assertEquals("Of course buddy. The headline is Team wins. Published Mon, 01 Jan 2024 11:00:00 GMT. "
                + "From Sports Now. That is the story, buddy.", spoken());
        // With RKV true, the same read button opens the story link in a viewer instead of speaking
        // it.
        GlobalDetails.RKV = true;
        row.findViewById(R.id.read_this).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://news.example.com/team", open.getData().toString());
        // RKV is static, so it is put back to false so later commands and tests see the default.
        GlobalDetails.RKV = false;
        WebStub.clear(); // the feed now fails
        say("news please");
        // A failed feed read is answered with ai_s_10.
        waitSpoken(app.getString(R.string.ai_s_10));
    }

    @Test
    public void chatAnswersWhatIsSaidAfterCode11Reply() throws Exception {
        // cid is reset so the count of chat turns starts from empty.
        GlobalDetails.cid = "";
        start();
        say("open nothing"); // "I can't find ...", then kitt listens for the chat
        say("hello there");
        waitSpoken("You said hello there.");
        // Each chat reply advances cid: "1" after the first answer and "2" after the second.
        assertEquals("1", GlobalDetails.cid);
        say("and you");
        waitSpoken("You said and you.");
        assertEquals("2", GlobalDetails.cid);
    }

    @Test
    public void currencyPanelFilledChoicesSavedAndRestored() throws Exception {
        // Rates are cleared so the panel has to fetch them from WebStub.
        GlobalDetails.rates = null;
        TreeMap<String, Double> r = new TreeMap<>();
        r.put("USD", 1.1);
        r.put("JPY", 110.5);
        r.put("EUR", 0.9);
        // The timestamp is in seconds. The title check multiplies it by 1000 for Date and formats
        // it in the local time zone, as the app is expected to.
        WebStub.rates(1625140800L, r);
        start();
        say("currency rates");
        assertEquals("start", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, app.cpanel.getVisibility());
        final TextView title = app.findViewById(R.id.currency_title);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return title.getText().toString().contains("\nat ");
            }
        });
        assertArrayEquals(new Object[]{"EUR", "JPY", "USD"}, items(app.tc));
        assertArrayEquals(new Object[]{"EUR", "JPY", "USD"}, items(app.fc));
        assertEquals(110.5, GlobalDetails.rates.get("JPY"), 0);
        assertEquals("Currency rates\nat " + new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aaa").format(new Date(1625140800000L)),
                title.getText().toString());
        final TextView rate = app.findViewById(R.id.currency_rate);
        idle();
        // Both spinners start at index 0 (EUR), so the first rate shown is EUR to itself at four
        // decimals.
        assertEquals("1 EUR = 1.0000 EUR", rate.getText().toString());
        // In the sorted list, index 2 is USD and index 1 is JPY. 100.45454… is cut to four
        // decimals, giving 100.4545.
        app.fc.setSelection(2);
        app.tc.setSelection(1);
        idle();
        assertEquals("1 USD = 100.4545 JPY", rate.getText().toString()); // 110.5 / 1.1
        // The chosen codes are saved under rate_1 (from) and rate_2 (to), and the next opening
        // restores them from there.
        assertEquals("USD", LocalSt.getSP(app).getString("rate_1", null));
        assertEquals("JPY", LocalSt.getSP(app).getString("rate_2", null));
        app.findViewById(R.id.currency_close).performClick();
        idle();
        assertEquals(View.GONE, app.cpanel.getVisibility());
        launch(); // the next opening restores the choices
        say("currency rates");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the adapter because the panel fills its spinners only after the rates
                // are read.
                return app.fc.getAdapter() != null;
            }
        });
        assertEquals("USD", app.fc.getSelectedItem());
        assertEquals("JPY", app.tc.getSelectedItem());
        assertEquals("1 USD = 100.4545 JPY", ((TextView) app.findViewById(R.id.currency_rate)).getText().toString());
        GlobalDetails.rates.remove("EUR"); // a code without a rate shows nothing
        // Index 0 is still EUR, and EUR now has no rate.
        app.tc.setSelection(0);
        idle();
        assertEquals("", ((TextView) app.findViewById(R.id.currency_rate)).getText().toString());
        WebStub.clear(); // the service now fails
        say("currency rates");
        waitSpoken(app.getString(R.string.cant_read_currency));
        // A failed rate read is spoken as cant_read_currency after "buddy. ".
        assertEquals("buddy. " + app.getString(R.string.cant_read_currency), spoken());
    }
}
