/*
 * Starts MainActivity with test data already in place: sentence and synonym documents on the
 * server, and a saved email and language. It checks that the prefs reach GlobalDetails and that
 * the documents fill Memory. It also checks that later changes add to Memory without dropping
 * earlier entries, and that NotifyService is started. It then renders the main screen at 1080x1920
 * into target/main-screen.png. A second test denies reads of both collections and checks that Kitt
 * still answers arithmetic.
 */
package com.ralretec.kittvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The launcher opens MainActivity, which applies the saved prefs and fills Memory from the server. Also the README's start command. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {
    @Test
    public void startOpensMainAndLoadsMemory() throws Exception {
        // A type 19 document is later found among StartUps, with michael read as buddy.
        doc("A_Sentences", "hello michael", "type", "19");
        doc("A_Sentences", "untyped", "by", "ann"); // no type: left out
        // Each listed similar word maps back to its key, so hi resolves to hello.
        doc("Synonyms", "hello", "sim", new java.util.ArrayList<>(java.util.Arrays.asList("hi", "hey")));
        pref("email", "ann@x_com");
        // A language other than English turns eng off.
        pref("ln", "es");
        start();
        assertEquals("ann@x_com", GlobalDetails.email);
        assertFalse(GlobalDetails.eng);
        assertTrue(Memory.StartUps.contains("hello buddy"));
        assertEquals("hello", Memory.Synonyms.get("hi"));
        // Documents added after start reach Memory while the earlier entries stay.
        doc("A_Sentences", "bye michael", "type", "13"); // later changes keep the rest
        doc("Synonyms", "yes", "sim", new java.util.ArrayList<>(java.util.Arrays.asList("yeah")));
        assertTrue(Memory.StartUps.contains("hello buddy") && Memory.LearnConfirms.contains("bye buddy"));
        assertEquals("hello", Memory.Synonyms.get("hi"));
        assertEquals(NotifyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Draws the whole window at phone size, which native graphics mode makes possible.
        View root = app.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap b = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("target/main-screen.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    @Test
    public void startsWhenMemoryCannotBeRead() {
        // Sentences are denied before the first start, and synonyms before the second launch, so
        // each load fails on its own.
        FirebaseFirestore.deny("A_Sentences");
        start();
        FirebaseFirestore.deny("Synonyms");
        launch();
        say("12 divided by 3");
        // Arithmetic still works when neither collection could be read.
        assertEquals("buddy. the answer is 4", spoken());
    }
}
