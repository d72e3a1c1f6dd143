/*
 * Kitt's main screen. onCreate applies the saved language and loads the saved user fields. It
 * starts background reads for the nickname and the day's video, records the launchable apps, and
 * wires the buttons and currency spinners. Speaking and listening form a loop: speechThis passes a
 * code as the utterance id, onDone starts promptSpeechInput with that code, and onActivityResult
 * reads scode to decide what the heard text answers. Anything no code claims is matched against
 * fixed commands and then looked up by checkSen.
 */
package com.ralretec.kittvoice;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Random;

/**
 * Kitt's main screen: speaks, listens and routes what the user says.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Set in onCreate, so it always points at the most recently created instance.
     */
    public static MainActivity main;
    /**
     * Shared generator; KittOffLine picks its random sentences with it.
     */
    public static Random random = new Random();
    public static String cur_se; // the product being bought
    public static ImageView sup;
    static final int SPEECH = 100; // request code of every speech recognition

    public LinearLayout wic; // image slides
    public ProgressBar ild;
    RelativeLayout cpanel; // currency rates
    Spinner fc, tc;
    /**
     * Raw text of the last sentence routed as free speech. Codes 10 and 16 teach the converted
     * form of it as the sentence being answered.
     */
    public String currentAskedOrg = "";
    public boolean read_terms;
    public TextToSpeech bonnie_tip;
    TextToSpeech tts;
    /**
     * null when listening was started from the mic button, which routes the result as free speech.
     */
    String scode; // code of the listening now running

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences sp = LocalSt.getSP(this);
        // The saved language is applied before setContentView, so the layout is inflated with that
        // locale's strings.
        String ln = sp.getString("ln", null);
        if (ln != null) {
            Configuration conf = getResources().getConfiguration();
            conf.locale = new Locale(ln);
            getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
        }
        // Read after any override, so a saved "en" gives true and any other language gives false.
        // When false, KittOffLine speaks fixed resource strings instead of the English lists.
        GlobalDetails.eng = getResources().getConfiguration().locale.getLanguage().equals("en");
        setContentView(R.layout.activity_main);
        main = this;
        GlobalDetails.email = sp.getString("email", null);
        GlobalDetails.user_name = sp.getString("uname", null);
        GlobalDetails.news = sp.getString("news", null);
        // The nickname arrives asynchronously, so anything spoken before it lands uses the default
        // name; a missing node keeps the default.
        if (GlobalDetails.email != null) {
            ServerSide.fdb.child(GlobalDetails.server).child("users").child(GlobalDetails.email).child("nick_name").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) GlobalDetails.myname = dataSnapshot.getValue().toString();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
        }

        Intent li = new Intent(Intent.ACTION_MAIN, null);
        li.addCategory(Intent.CATEGORY_LAUNCHER);
        // The map is keyed by label, so when two apps share a label, the one listed later replaces
        // the earlier one.
        for (ResolveInfo ri : getPackageManager().queryIntentActivities(li, 0)) {
            GlobalDetails.appset.put(ri.loadLabel(getPackageManager()).toString(), ri);
        }
        InitAI.init();
        startService(new Intent(this, NotifyService.class));

        wic = findViewById(R.id.wic);
        ild = findViewById(R.id.ild);
        sup = findViewById(R.id.sup);
        // A signed-in user gets the chat icon, and its click goes to UsersList; otherwise the
        // click opens KittSettings.
        if (GlobalDetails.email != null) sup.setImageResource(R.drawable.cht_icn);
        sup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobalDetails.email == null) startActivity(new Intent(MainActivity.this, KittSettings.class));
                else startActivity(new Intent(MainActivity.this, UsersList.class));
            }
        });
        findViewById(R.id.go_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Settings.class));
            }
        });
        findViewById(R.id.go_videos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, AllVideos.class));
            }
        });
        findViewById(R.id.go_posts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, PostPage.class));
            }
        });
        findViewById(R.id.go_sensors).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SensorPanel.class));
            }
        });
        findViewById(R.id.mic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null code makes onActivityResult treat whatever is heard as free speech.
                promptSpeechInput(null);
            }
        });
        cpanel = findViewById(R.id.currency_panel);
        fc = findViewById(R.id.fc);
        tc = findViewById(R.id.tc);
        // One listener serves both spinners; comparing adapterView with fc decides which key is
        // saved.
        AdapterView.OnItemSelectedListener rc = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // the chosen code, which CurrencyRates restores: rate_1 from, rate_2 to
                LocalSt.getEd(MainActivity.this).putString(adapterView == fc ? "rate_1" : "rate_2", adapterView.getItemAtPosition(i).toString()).apply();
                // one "from" unit in the "to" currency; nothing before the rates arrive
                Double f = GlobalDetails.rates == null ? null : GlobalDetails.rates.get(String.valueOf(fc.getSelectedItem()));
                // The shown rate is the ratio of the two stored rates. For example, a stored 2.0
                // for "from" and 3.0 for "to" shows "1 X = 1.5000 Y". Locale.US keeps the decimal
                // point a dot.
                Double t = GlobalDetails.rates == null ? null : GlobalDetails.rates.get(String.valueOf(tc.getSelectedItem()));
                ((TextView) findViewById(R.id.currency_rate)).setText(f == null || t == null ? ""
                        : String.format(Locale.US, "1 %s = %.4f %s", fc.getSelectedItem(), t / f, tc.getSelectedItem()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        };
        fc.setOnItemSelectedListener(rc);
        tc.setOnItemSelectedListener(rc);
        findViewById(R.id.currency_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PanelManager.commonClose(MainActivity.this, cpanel);
            }
        });
        // The day's video: the last "top_clip" by key.
        ServerSide.fdb.child(GlobalDetails.server).child("vid").orderByChild("type").equalTo("top_clip").limitToLast(1).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // limitToLast(1) returns at most one child, so dailyYT runs once at most, and not
                // at all when no top_clip exists.
                for (DataSnapshot c : dataSnapshot.getChildren()) {
                    HashMap<String, String> v = (HashMap<String, String>) c.getValue();
                    PanelManager.dailyYT(MainActivity.this, v.get("t"), v.get("d"), v.get("thumb"), v.get("url"));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

        // The wake-up sentence is spoken once the engine is ready, and only after the terms are
        // accepted (accepting speaks it too).
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    tts.setLanguage(getResources().getConfiguration().locale);
                    // A missing "terms" reads as "yes", so on a first run the terms path below
                    // runs instead of the wake-up. A missing "intro" reads as "ok".
                    if (sp.getString("terms", "yes").equals("no") && sp.getString("intro", "ok").equals("ok"))
                        KittOffLine.playRand("def", MainActivity.this, null, true, 0);
                }
            }
        });
        // The utterance id carries the code to listen with after speaking, "no" for none.
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String id) {
            }

            @Override
            public void onDone(final String id) {
                // An id of "no" ends the exchange. Any other id restarts listening with the same
                // code, posted to the UI thread because onDone is called on another thread.
                if (!id.equals("no")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            promptSpeechInput(id);
                        }
                    });
                }
            }

            @Override
            public void onError(String id) {
            }
        });

        if (!sp.getString("terms", "yes").equals("no")) {
            // A separate engine speaks only the terms tip. It has no progress listener, so
            // finishing the tip never starts listening.
            bonnie_tip = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS)
                        bonnie_tip.speak(getString(R.string.terms_tip), TextToSpeech.QUEUE_FLUSH, null, "tip");
                }
            });
            PanelManager.termsAndConditions(this);
        }

        // An invitation from NotifyService: join the inviter's live talk.
        String kid = getIntent().getStringExtra("kitt_id");
        if (kid != null) {
            startActivity(new Intent(this, K2K.class).putExtra("kitt_id", kid).putExtra("set", "ok"));
        }
    }

    public void speechThis(String text, String code) {
        Log.w("speak", text + " " + code);
        Bundle p = new Bundle();
        p.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_ALARM); // the stream KittSettings' volume sets
        // QUEUE_FLUSH cuts off anything still being spoken. A null code becomes "no", so onDone
        // will not listen again afterwards.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, p, code == null ? "no" : code);
    }

    public void promptSpeechInput(String code) {
        // The code is stored before the recognizer starts, so the result is routed by this
        // request's code; a newer prompt replaces it.
        scode = code;
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // The recognizer language follows the possibly overridden locale, for example "fr" or
        // "en_US".
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, getResources().getConfiguration().locale.toString());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.say_something));
        try {
            startActivityForResult(intent, SPEECH);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(this, R.string.no_speech, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled recognitions and other request codes are ignored, leaving scode unchanged.
        if (requestCode != SPEECH || resultCode != RESULT_OK || data == null) return;
        ArrayList<String> res = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        // The recognizer orders results by decreasing confidence, so the first entry is its best
        // guess.
        String text = res.get(0);
        Log.w("heard", text + " " + scode);
        // Codes are compared as "5".equals(scode), so a null scode matches none of them and falls
        // through to the final branch.
        if ("5".equals(scode)) {
            // live talk: the partner's K2K speaks what lands here
            ServerSide.fdb.child(GlobalDetails.server).child("users").child(GlobalDetails.os_kitt).child("os_kitt").setValue(text);
        } else if ("23".equals(scode)) {
            // Code 23 answers a yes/no question: "yes" searches the web for AIActions.gword, and
            // anything else is acknowledged and dropped.
            if (text.trim().equalsIgnoreCase(getString(R.string.yes))) AISearchings.searchThroughWEB(AIActions.gword, this);
            else speechThis(getString(R.string.alright) + " " + GlobalDetails.myname + ".", null);
        } else if ("11".equals(scode)) {
            // Code 11 sends the URL-encoded text, together with GlobalDetails.cid, to the chat
            // service address.
            new AISearchings.SuperAIResult(this).execute(getString(R.string.chat_url) + Uri.encode(text) + "&cs=" + GlobalDetails.cid);
        } else if ("10".equals(scode) || "16".equals(scode)) {
            // taught: the answer is the reply of the sentence that was asked
            EditMemory.teach("", AIActions.convertSen(currentAskedOrg), text);
            KittOffLine.speakRand(this, Memory.LearnConfirms, R.string.learned, null);
        } else if (("21".equals(scode) || "22".equals(scode)) && text.trim().equalsIgnoreCase(getString(R.string.yes))) {
            // Code 21 "yes" looks up AIActions.gsen, in the user's own memory when signed in.
            if ("21".equals(scode)) checkSen(AIActions.gsen, GlobalDetails.email != null);
            else KittOffLine.speakRand(this, Memory.Approves, R.string.approved, null);
        } else if (("21".equals(scode) || "22".equals(scode)) && text.trim().equalsIgnoreCase(getString(R.string.no))) {
            KittOffLine.speakRand(this, Memory.Denials, R.string.denied, null);
        } else {
            currentAskedOrg = text;
            String sentence = AIActions.convertSen(text);
            String m = AIActions.ditectMathsExpression(sentence);
            // A result starting with "true" marks a maths question, except exactly "true-0", which
            // goes on to the command checks.
            if (m.startsWith("true") && !m.equals("true-0")) {
                try {
                    // "divided by" becomes "/" before evaluation; any exception from evaluate is
                    // answered with the can't-calculate sentence.
                    speechThis(GlobalDetails.myname + ". " + getString(R.string.answer_is) + " " + AIActions.evaluate(sentence.replace("divided by", "/")), null);
                } catch (Exception e) {
                    speechThis(GlobalDetails.myname + ". " + getString(R.string.cant_calculate), null);
                }
            } else if (sentence.equals("show me the settings")) {
                startActivity(new Intent(this, Settings.class));
            } else if (sentence.equals("set the alarm")) {
                startActivity(new Intent(AlarmClock.ACTION_SET_ALARM));
            } else if (sentence.equals("what can you do")) {
                PanelManager.whatCanDo(this);
            } else if (sentence.equals("system commands")) {
                PanelManager.systemCommands(this);
            } else if (sentence.equals("currency rates")) {
                PanelManager.commonOpen(this, cpanel);
                new AISearchings.CurrencyRates(this, tc, fc, (TextView) findViewById(R.id.currency_title)).execute(getString(R.string.rates_url));
            } else if (sentence.contains("news")) {
                new AISearchings.NewsFinder(this).execute();
            } else {
                // Everything else goes to a memory lookup, in the user's own memory when signed in
                // and the shared one otherwise.
                checkSen(sentence, GlobalDetails.email != null);
            }
        }
    }

    /**
     * Speaks the stored reply of exactly this sentence: "rep", or the sentence itself when the
     * document has "spec". With none, the sentence goes to AIActions.guessing.
     */
    public void checkSen(final String sen, final boolean user) {
        // The document id is the converted sentence, looked up in U_Sentence<email> for the user
        // or in U_Sentence for the shared memory.
        ServerSide.db.collection(user ? "U_Sentence" + GlobalDetails.email : "U_Sentence").document(sen).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful() && task.getResult().exists()) {
                    DocumentSnapshot g = task.getResult();
                    // With "spec" present, the sentence itself is spoken. Otherwise the reply is
                    // spoken with each listed name spelling replaced by the nickname, so "hi
                    // michael" becomes "hi buddy".
                    String s = g.getData().get("spec") != null ? sen : g.getData().get("rep").toString();
                    speechThis(s.replaceAll("Michale", GlobalDetails.myname).replaceAll("michale", GlobalDetails.myname)
                            .replaceAll("Michael", GlobalDetails.myname).replaceAll("michael", GlobalDetails.myname), null);
                } else {
                    // A failed read or a missing document both go to guessing, with the same user
                    // flag.
                    AIActions.guessing(sen, MainActivity.this, user);
                }
            }
        });
    }

    /**
     * The explicit component taken from the ResolveInfo, such as an entry of GlobalDetails.appset,
     * starts that app's launcher activity directly.
     */
    public void openApp(ResolveInfo ri) {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
        startActivity(i);
    }

    /**
     * Old slides are removed first, then one 400 by 300 pixel image is added per link, in the
     * map's insertion order and center-cropped to that size.
     */
    public void initSlide(LinkedHashMap<String, String> links) {
        wic.removeAllViews();
        for (String u : links.values()) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(new LinearLayout.LayoutParams(400, 300));
            wic.addView(iv);
            Picasso.get().load(u).resize(400, 300).centerCrop().into(iv);
        }
    }
}
