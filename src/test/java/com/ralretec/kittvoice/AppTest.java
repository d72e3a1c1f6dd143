package com.ralretec.kittvoice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;

import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import webstub.WebStub;

/** Base of the app's tests: an empty backend, the app started from its launcher, and a user's voice. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    MainActivity app;

    @Before
    public void resetBackend() throws Exception {
        ServerSide.fdb.removeValue();
        for (String f : new String[]{"cols", "regs"}) {
            Field c = FirebaseFirestore.class.getDeclaredField(f);
            c.setAccessible(true);
            ((Map) c.get(null)).clear();
        }
        FirebaseFirestore.deny(null);
        GlobalDetails.email = null;
        GlobalDetails.vip_user = false;
        GlobalDetails.myname = "buddy";
        Robolectric.setupContentProvider(PicassoProvider.class);
        WebStub.start();
        WebStub.clear();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (background work such as AsyncTasks and the web stand-in). */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
            if (done.call()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    static void pref(String key, String value) {
        LocalSt.getEd(RuntimeEnvironment.getApplication()).putString(key, value).commit();
    }

    /** Signed up as this address ('.' already replaced by '_'). */
    static void signIn(String email) {
        pref("email", email);
        GlobalDetails.email = email;
    }

    static void put(String path, Object value) {
        ServerSide.fdb.child(path).setValue(value);
        idle();
    }

    static Object get(String path) throws Exception {
        final Object[] v = new Object[1];
        ServerSide.fdb.child(path).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot s) {
                v[0] = s.exists() ? s.getValue() : null;
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError e) {
            }
        });
        idle();
        return v[0];
    }

    static HashMap<String, Object> map(Object... kv) {
        HashMap<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static void doc(String col, String id, Object... kv) {
        ServerSide.db.collection(col).document(id).set(map(kv));
        idle();
    }

    /** Starts the app as the launcher does: Spalsh opens MainActivity. Terms already accepted. */
    MainActivity start() {
        pref("terms", "no");
        return launch();
    }

    MainActivity launch() {
        Spalsh s = Robolectric.buildActivity(Spalsh.class).setup().get();
        Intent i = shadowOf(s).getNextStartedActivity();
        app = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        idle();
        return app;
    }

    /** Taps the button on from and builds the activity that the tap starts, as Android would. */
    static <T extends Activity> T open(Activity from, int button, Class<T> c) {
        from.findViewById(button).performClick();
        idle();
        T a = Robolectric.buildActivity(c, shadowOf(from).getNextStartedActivity()).setup().get();
        idle();
        return a;
    }

    /** The user speaks to the latest listening, or taps the mic first: the recognizer's result comes back to MainActivity as Android delivers it. */
    void say(String text) {
        ShadowActivity.IntentForResult last = shadowOf(app).getNextStartedActivityForResult(); // the latest
        while (shadowOf(app).getNextStartedActivityForResult() != null) ; // older listenings are over
        if (last == null || !RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(last.intent.getAction())) {
            app.promptSpeechInput(null);
            last = shadowOf(app).getNextStartedActivityForResult();
        }
        Intent req = last.intent;
        shadowOf(app).receiveResult(req, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(text))));
        idle();
    }

    String spoken() {
        return ((ShadowTextToSpeech) Shadow.extract(app.tts)).getLastSpokenText();
    }
}
