/*
 * Opens the screens reached from Settings and checks what each one shows or does. Each screen is
 * reached through the main screen, then Settings, then that screen's button, so the real
 * navigation is exercised. One test adds a memory through EditMemory, checks that an exact and a
 * partial sentence both get its reply, and checks that removing it stops those replies. Another
 * draws a RectOverlay on a GraphicOverlay and checks pixels, first at full scale and then with the
 * height halved.
 */
package com.ralretec.kittvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The screens Settings opens, and the overlay's red box. */
public class ScreensTest extends AppTest {
    /** From the app's start: Settings, then the screen its button opens. */
    private <T extends Activity> T open(Class<T> c, int btn) {
        start();
        // Two hops: the main screen's settings button opens Settings, and btn on Settings opens c.
        return open(open(app, R.id.go_settings, Settings.class), btn, c);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void infoScreensShowTheirContent() {
        assertTrue(text(open(CanDo.class, R.id.btn_cando), R.id.can_do_text).contains("show me the settings"));
        assertTrue(text(open(KittsDetails.class, R.id.btn_kittdets), R.id.kitts_details_text).startsWith("Kitt is"));
        assertTrue(text(open(Contribution.class, R.id.btn_credits), R.id.contribution_text).startsWith("Credits"));
        // ConfigureVoice only passes the user on to the system TTS settings and finishes itself.
        ConfigureVoice v = open(ConfigureVoice.class, R.id.btn_kitt_voice);
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(v).getNextStartedActivity().getAction());
        assertTrue(v.isFinishing());
    }

    @Test
    public void memoryAddedIsAnsweredAndGoneOnceRemoved() throws Exception {
        signIn("ann@x_com");
        // The user's memory collection holds one sentence and reply before the screen opens.
        doc("U_Sentenceann@x_com", "good morning", "rep", "morning ann");
        EditMemory m = open(EditMemory.class, R.id.btn_mem);
        ListView ls = m.findViewById(R.id.m_list);
        assertEquals(1, ls.getCount());
        ((EditText) m.findViewById(R.id.m_sen)).setText("My dog likes bones");
        ((EditText) m.findViewById(R.id.m_rep)).setText("his name is Rex");
        m.findViewById(R.id.m_add).performClick();
        idle();
        // The sentence is stored in lower case and the list shows it above its reply.
        assertEquals("my dog likes bones\nhis name is Rex", ls.getItemAtPosition(1));

        say("my dog likes bones");
        assertEquals("his name is Rex", spoken());
        say("dog likes bones");
        // A partial match still gets the reply, followed by more text after the full stop.
        assertTrue(spoken().startsWith("his name is Rex. "));

        // Clicking the row asks for confirmation, and the positive button removes the memory.
        ls.performItemClick(null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, ls.getCount());
        say("my dog likes bones");
        assertFalse(spoken().contains("Rex"));
        say("dog likes bones");
        // After removal, neither the exact nor the partial sentence gets the reply.
        assertFalse(spoken().contains("Rex"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rectOverlayDrawsRedBox() {
        GraphicOverlay o = new GraphicOverlay(RuntimeEnvironment.getApplication(), null);
        new RectOverlay(o, new Rect(40, 40, 160, 160));
        o.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        o.layout(0, 0, 200, 200);
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        o.draw(new Canvas(b));
        int[][] edges = {{40, 100}, {160, 100}, {100, 40}, {100, 160}};
        // The midpoint of each edge of the 40..160 box is red, but the centre is not, so the box
        // is an outline rather than a fill.
        for (int[] p : edges) assertEquals(Color.RED, b.getPixel(p[0], p[1]));
        assertNotEquals(Color.RED, b.getPixel(100, 100));
        assertNotEquals(Color.RED, b.getPixel(10, 10));

        // Scaled to half the height: the top and bottom edges move to 20 and 80.
        o.heightScaleFactor = 0.5f;
        b.eraseColor(Color.TRANSPARENT);
        o.draw(new Canvas(b));
        int[][] halved = {{40, 50}, {160, 50}, {100, 20}, {100, 80}};
        for (int[] p : halved) assertEquals(Color.RED, b.getPixel(p[0], p[1]));
        // The old bottom edge at y 160 is no longer drawn.
        assertNotEquals(Color.RED, b.getPixel(100, 160));
    }
}
