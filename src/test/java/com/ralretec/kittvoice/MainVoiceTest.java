/*
 * Robolectric tests that drive MainActivity by voice: the user's speech is fed back as the
 * recognizer's result, and kitt's last spoken text, started intents and visible panels are
 * checked. Each test first seeds the backend with Firestore documents (synonyms, stored sentences
 * and replies, word-to-sentence lists and kitt's own questions) or Realtime Database nodes, then
 * starts the app through the launcher. Stored replies contain "michael", which is replaced with
 * the user's name, "buddy" by default. Several tests depend on the order of utterances, because an
 * utterance can be taken as the answer to kitt's last question; tapping the mic starts a fresh
 * sentence instead.
 */
package com.ralretec.kittvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.AlarmClock;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Terms, listening, maths, commands, memory talk and panels, through MainActivity's voice. */
public class MainVoiceTest extends AppTest {

    /**
     * Each call removes the intent it returns, so a second call gives an earlier start rather than
     * the same one.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity(); // the latest
    }

    /**
     * Only VISIBLE counts; both INVISIBLE and GONE give false.
     */
    private boolean shown(int id) {
        return app.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Idling after the click lets work posted to the main looper finish before the test asserts.
     */
    private void click(int id) {
        app.findViewById(id).performClick();
        idle();
    }

    private static ArrayList<String> list(String... s) {
        return new ArrayList<>(Arrays.asList(s));
    }

    @Test
    public void termsShownUntilAccepted() {
        // launch() sets no "terms" preference, so the terms panel is shown.
        launch();
        assertTrue(shown(R.id.terms_and_conditions_panel));
        click(R.id.read_terms_and_conditions);
        Intent read = started();
        assertEquals(Intent.ACTION_VIEW, read.getAction());
        assertEquals("https", read.getData().getScheme());
        assertTrue(app.read_terms);
        click(R.id.accept_terms_and_conditions);
        // Accepting stores "no" under "terms", stops bonnie_tip's speech and greets with wake_up
        // followed by the default name "buddy".
        assertEquals("no", LocalSt.getSP(app).getString("terms", null));
        assertTrue(((ShadowTextToSpeech) Shadow.extract(app.bonnie_tip)).isStopped());
        assertEquals(app.getString(R.string.wake_up) + " buddy.", spoken());
        assertFalse(shown(R.id.terms_and_conditions_panel));
        // On the second launch the preference exists, so bonnie_tip is never created and the panel
        // stays hidden.
        launch();
        assertNull(app.bonnie_tip);
        assertFalse(shown(R.id.terms_and_conditions_panel));
    }

    @Test
    public void micListensAndConvertsWithSynonyms() {
        // Synonyms map "Hi" to "hello", so "Hi there?" is lowercased, stripped of '?' and matched
        // as "hello there", whose reply "hello michael" is spoken as "hello buddy".
        doc("Synonyms", "hello", "sim", list("Hi"));
        doc("U_Sentence", "hello there", "rep", "hello michael");
        start();
        click(R.id.mic);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(app).peekNextStartedActivityForResult().intent.getAction());
        say("Hi there?");
        // currentAskedOrg keeps the text exactly as it was recognized.
        assertEquals("Hi there?", app.currentAskedOrg);
        assertEquals("hello buddy", spoken());
    }

    @Test
    public void mathsSpokenAndDivideByZeroAnswered() {
        start();
        say("12 divided by 3");
        // "divided by" is read as division: 12 / 3 gives 4.
        assertEquals("buddy. the answer is 4", spoken());
        say("2+3x4");
        // 'x' is multiplication and binds tighter than '+': 2 + 3x4 = 2 + 12 = 14.
        assertEquals("buddy. the answer is 14", spoken());
        say("5 divided by 0");
        assertEquals("buddy. " + app.getString(R.string.cant_calculate), spoken());
        // Speech goes to the alarm stream, the same stream that KittSettings' voice SeekBar sets.
        assertEquals(AudioManager.STREAM_ALARM, ShadowTextToSpeech.getLastParams().getInt(TextToSpeech.Engine.KEY_PARAM_STREAM));
    }

    @Test
    public void commandsBrowseNameOpenAndSearch() throws Exception {
        // A launcher entry labelled "Maps" is registered so that "open Maps" can resolve to
        // com.maps.Main.
        ResolveInfo ri = new ResolveInfo();
        ri.nonLocalizedLabel = "Maps";
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.maps";
        ri.activityInfo.name = "com.maps.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
        signIn("ann@x_com");
        start();
        say("browse example.com");
        assertEquals("http://www.example.com", started().getData().toString());
        say("call me Mike");
        // The spoken nickname is lowercased before it is saved under the signed-in user's node and
        // used in replies.
        assertEquals("mike", get("kitt/users/ann@x_com/nick_name"));
        assertTrue(spoken().contains("mike"));
        say("open Maps");
        assertEquals("com.maps.Main", started().getComponent().getClassName());
        say("open nothing");
        // An unknown app name is spoken back after cant_find, followed by the nickname.
        assertEquals(app.getString(R.string.cant_find) + " nothing mike", spoken());
        click(R.id.mic); // a new sentence, not an answer for the chat
        say("what is the colour of the moon");
        // AIActions.gword keeps the question's last word, "moon", as the thing to search for.
        assertEquals("moon", AIActions.gword);
        say("no");
        assertEquals("Alright mike.", spoken());
        say("what is the colour of the moon");
        // Asked again, kitt offers to find it; the "yes" that follows opens the ild panel.
        assertEquals("mike. " + app.getString(R.string.want_me_to_find_it), spoken());
        say("yes");
        assertTrue(shown(R.id.ild));
        app.ild.setVisibility(View.GONE);
        say("I want to find about cats"); // searched at once
        // The text after "find about" becomes gword; trim() removes any spaces left around it.
        assertEquals("cats", AIActions.gword.trim());
        assertTrue(shown(R.id.ild));
        GlobalDetails.email = null; // signed out: the nickname is only kept and spoken
        say("call me Zed");
        // Signed out, the reply begins with "ohh." and adds init_name to the lowercased nickname.
        assertEquals("ohh. Alright zed. " + app.getString(R.string.init_name), spoken());
    }

    @Test
    public void memoryReplyGuessOrAskToTeach() {
        doc("U_Sentence", "good morning", "rep", "good morning michael");
        // A document with spec set has no rep; the sentence itself is spoken back with "michael"
        // swapped, so "i am michael" becomes "i am buddy".
        doc("U_Sentence", "i am michael", "spec", true);
        doc("U_Sentence", "nice weather", "rep", "sunny for michael");
        doc("U_words", "weather", "sen", list("nice weather"));
        doc("U_words", "cold", "sen", list("it is cold"));
        start();
        say("Good morning");
        assertEquals("good morning buddy", spoken());
        say("I am Michael");
        assertEquals("i am buddy", spoken());
        // A single known word is looked up in U_words, and its sentence "nice weather" gives the
        // reply "sunny for buddy" followed by i_think_2.
        say("weather");
        assertEquals("sunny for buddy. " + app.getString(R.string.i_think_2), spoken());
        say("is it cold today");
        // "cold" leads to "it is cold", which has no stored reply, so kitt speaks it as a guess.
        assertEquals("buddy. I guess it is cold. Is that right?", spoken());
        say("weather weather"); // a repeated last word: its sentences are still read first
        assertEquals("sunny for buddy. " + app.getString(R.string.i_think_2), spoken());
        say("rain");
        // An unknown single word makes kitt ask about the word with do_i_have_1.
        assertEquals(app.getString(R.string.do_i_have_1) + " buddy?", spoken());
        click(R.id.mic); // a new sentence, not the word's meaning
        say("where are my keys");
        // An unknown sentence with no matching word gets what_is_it followed by how_am_i_1.
        assertEquals(app.getString(R.string.what_is_it) + " buddy? " + app.getString(R.string.how_am_i_1), spoken());
        click(R.id.mic);
        // Reading U_words is made to fail, and the unknown word "snow" still gets the do_i_have_1
        // question.
        FirebaseFirestore.deny("U_words"); // the words can't be read: kitt still asks
        say("snow");
        assertEquals(app.getString(R.string.do_i_have_1) + " buddy?", spoken());
    }

    @Test
    public void taughtReplyGivenLaterAndFoundByItsWords() { // teaching (code 10), then code 22
        // The A_Sentences document of type 10 supplies the teaching question, spoken with "buddy"
        // in place of "michael".
        doc("A_Sentences", "How should I answer that michael", "type", "10");
        doc("U_words", "train", "sen", list("the train is late today"));
        start();
        say("Is the train late?");
        assertEquals("How should I answer that buddy", spoken()); // a sentence, not a word, is asked about
        // The next utterance is stored as the reply to the question kitt asked, and learned
        // confirms it.
        say("It is on time");
        assertEquals(app.getString(R.string.learned) + " buddy.", spoken());
        say("is the train late");
        // An exact repeat returns the taught reply word for word.
        assertEquals("It is on time", spoken());
        say("is the train late now");
        // With "now" added there is no exact match, so the reply is found through its words and
        // spoken with i_think_2; "yes" then approves it.
        assertEquals("It is on time. " + app.getString(R.string.i_think_2), spoken());
        say("yes");
        assertEquals(app.getString(R.string.approved) + " buddy.", spoken());
    }

    @Test
    public void guessAnsweredYesOrNo() { // code 21
        // The type 18 document is the apology spoken when a guess is denied.
        doc("A_Sentences", "Sorry michael", "type", "18");
        doc("U_Sentence", "it is cold", "rep", "wear a coat");
        doc("U_words", "cold", "sen", list("it is cold"));
        start();
        say("is it cold today");
        assertEquals("buddy. I guess it is cold. Is that right?", spoken());
        say("yes");
        // Confirming the guess speaks the stored reply of the guessed sentence, "wear a coat".
        assertEquals("wear a coat", spoken());
        say("is it cold today");
        say("no");
        assertEquals("Sorry buddy", spoken());
    }

    @Test
    public void signedInUsesOwnMemoryNicknameAndShared() { // per user
        signIn("ann@x_com");
        // A nickname stored on the backend is used as it is, capital letter included.
        put("kitt/users/ann@x_com/nick_name", "Mike");
        // The collection named U_Sentence plus the user key holds this user's own replies, and the
        // shared U_Sentence collection is still consulted, as the "hello there" reply shows.
        doc("U_Sentenceann@x_com", "good morning", "rep", "morning michael");
        doc("U_Sentence", "hello there", "rep", "hi there michael");
        start();
        say("good morning");
        assertEquals("morning Mike", spoken());
        say("hello there");
        assertEquals("hi there Mike", spoken());
    }

    @Test
    public void lastTopClipShownAtStart() throws Exception { // the day's video
        String thumb = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.drawable.kitt_icn;
        // v3 is the newest entry but has type tv, so the box shows v2's "Clip" rather than v1 or
        // v3.
        put("kitt/vid/v1", map("t", "Old", "d", "Before", "thumb", thumb, "url", "https://www.youtube.com/watch?v=old", "type", "top_clip"));
        put("kitt/vid/v2", map("t", "Clip", "d", "Today", "thumb", thumb, "url", "https://www.youtube.com/watch?v=abc", "type", "top_clip"));
        put("kitt/vid/v3", map("t", "Show", "d", "Series", "thumb", thumb, "url", "https://www.youtube.com/watch?v=tv", "type", "tv"));
        start();
        assertTrue(shown(R.id.msg_box_1));
        assertEquals("Clip", ((TextView) app.findViewById(R.id.msg_box_1_title)).getText().toString());
        final ImageView img = app.findViewById(R.id.msg_box_1_img);
        // Picasso loads the thumbnail in the background, so the looper is idled until the image
        // appears.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); // Picasso's batch delay
                return img.getDrawable() != null;
            }
        });
        click(R.id.msg_box_1_img);
        // Tapping the thumbnail opens the clip's url.
        assertEquals("https://www.youtube.com/watch?v=abc", started().getData().toString());
        click(R.id.msg_box_1_close);
        assertFalse(shown(R.id.msg_box_1));
    }

    @Test
    public void panelsOpenAndClose() throws Exception {
        start();
        say("what can you do");
        // "what can you do" opens the feature panel and "system commands" opens the message box
        // listing commands such as "set the alarm".
        assertTrue(shown(R.id.feature_collection_panel));
        click(R.id.feature_collection_panel_close);
        assertFalse(shown(R.id.feature_collection_panel));
        say("system commands");
        assertTrue(shown(R.id.common_msg_box));
        assertTrue(((TextView) app.findViewById(R.id.common_msg_box_desc)).getText().toString().contains("set the alarm"));
        click(R.id.common_msg_box_close);
        assertFalse(shown(R.id.common_msg_box));
        say("show me the settings");
        // Spoken commands start activities directly: the Settings screen, then the system alarm
        // setter.
        assertEquals(Settings.class.getName(), started().getComponent().getClassName());
        say("set the alarm");
        assertEquals(AlarmClock.ACTION_SET_ALARM, started().getAction());
    }

}
