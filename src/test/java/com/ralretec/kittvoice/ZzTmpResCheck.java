package com.ralretec.kittvoice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ContextThemeWrapper;
import android.widget.RemoteViews;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZzTmpResCheck {
    @Test
    public void run() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Activity sp = Robolectric.buildActivity(Spalsh.class).setup().get();
        Intent next = shadowOf(sp).getNextStartedActivity();
        MainActivity a = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String[] says = {"what is the sun", "what is love", "who is bob", "what do you know about cars", "find me about the moon", "browse example.com", "call me bob", "open calculator"};
        for (String x : says) {
            a.findViewById(R.id.mic).performClick();
            Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
            java.util.ArrayList<String> r = new java.util.ArrayList<>(); r.add(x);
            shadowOf(a).receiveResult(req, Activity.RESULT_OK, new Intent().putStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS, r));
            shadowOf(Looper.getMainLooper()).idle();
            Intent st = shadowOf(a).getNextStartedActivity();
            System.out.println("SAY [" + x + "] gword=[" + AIActions.gword + "] spoke=[" + ((org.robolectric.shadows.ShadowTextToSpeech) org.robolectric.shadow.api.Shadow.extract(a.tts)).getLastSpokenText() + "] started=" + (st == null ? null : st.getData()));
        }
        Class[] cs = {AllVideos.class, K2K.class, KittSettings.class, PostPage.class, PostViewer.class, SensorPanel.class, Settings.class, SpRecognizer.class, TSet.class, UsersList.class};
        GlobalDetails.email = "a@b_c";
        for (Class c : cs) {
            try {
                Robolectric.buildActivity(c, new Intent().putExtra("ipath", "about:blank")).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("OK " + c.getSimpleName());
            } catch (Throwable t) { System.out.println("FAIL " + c.getSimpleName() + " " + t); t.printStackTrace(System.out); }
        }
        LayoutInflater li = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        int[] ls = {R.layout.custom_news, R.layout.news_panel, R.layout.custom_video, R.layout.fragment_all_videos, R.layout.custom_nws, R.layout.custom_comment, R.layout.custom_commnets, R.layout.custom_make_post, R.layout.custom_nat, R.layout.custom_other_drawings, R.layout.got_vip, R.layout.custome_tut_item, R.layout.new_app_widget};
        for (int l : ls) { li.inflate(l, null); }
        new RemoteViews(a.getPackageName(), R.layout.new_app_widget).apply(a, null);
        System.out.println("layouts OK");
    }
}
