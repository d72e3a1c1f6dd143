/*
 * Covers the home-screen widget, the sensor panel, the speech recognizer screen and the tutorial
 * list under Robolectric. The widget test stores slot commands cmd1 to cmd4 as "kind@@@value"
 * preferences. It renders the widget through the shadow AppWidgetManager, then checks each slot's
 * text and icon and the intent each tap starts. The tap helper clicks, drains the main looper and
 * returns the next started activity, or null when none was started.
 */
package com.ralretec.kittvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/** Home-screen widget, sensor panel, speech recognizer screen, tutorials. */
public class WidgetSensorTest extends AppTest {
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the slot's drawable was made from, so icons can be compared with
     * R.drawable constants.
     */
    private static int icon(View v, int id) {
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * idle() runs work posted by the click before the started activity is read. The result is null
     * when the tap started nothing.
     */
    private static Intent tap(View w, int id) {
        w.findViewById(id).performClick();
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void widgetSlotsShowCommandsAndTapsRunThem() throws Exception {
        start();
        Application a = RuntimeEnvironment.getApplication();
        // The commands are stored before the widget is created, so its first render shows them.
        pref("cmd1", "call@@@*100");
        pref("cmd2", "web@@@example.com");
        pref("cmd3", "app@@@" + a.getString(R.string.app_name));
        pref("cmd4", "app@@@Nothing");
        AppWidgetManager m = AppWidgetManager.getInstance(a);
        View w = shadowOf(m).getViewFor(shadowOf(m).createWidget(NewAppWidget.class, R.layout.new_app_widget));
        // A call command is shown with "#" appended, so "*100" reads "*100#". The call intent
        // encodes that "#" as %23.
        assertEquals("*100#", text(w, R.id.op1_txt));
        assertEquals(R.drawable.ussd, icon(w, R.id.opi_1));
        assertEquals("example.com", text(w, R.id.op2_txt));
        assertEquals(R.drawable.globe, icon(w, R.id.opi_2));
        // An app command that names this app shows its label. An unknown name shows "App not
        // found".
        assertEquals("Kitt Voice", text(w, R.id.op3_txt));
        assertEquals(R.drawable.app, icon(w, R.id.opi_3));
        assertEquals("App not found", text(w, R.id.op4_txt));

        // Without CALL_PHONE, a call slot starts nothing and shows a toast instead.
        assertEquals(null, tap(w, R.id.opi_1)); // no CALL_PHONE permission yet
        assertEquals(GlobalDetails.myname + ". I need you permission for this task", ShadowToast.getTextOfLatestToast());
        shadowOf(a).grantPermissions(Manifest.permission.CALL_PHONE);
        // Tapping the slot's text acts like tapping its icon.
        Intent i = tap(w, R.id.op1_txt);
        assertEquals(Intent.ACTION_CALL, i.getAction());
        assertEquals("tel:*100%23", i.getDataString());
        i = tap(w, R.id.opi_2);
        assertEquals("http://example.com", i.getDataString());
        i = tap(w, R.id.opi_3);
        assertEquals(Intent.ACTION_MAIN, i.getAction());
        assertEquals(Spalsh.class.getName(), i.getComponent().getClassName());
        // Slot 5 has no cmd5 preference. It opens the splash screen with no action, while slot 3
        // opens it with ACTION_MAIN.
        i = tap(w, R.id.op5_txt);
        assertEquals(null, i.getAction());
        assertEquals(Spalsh.class.getName(), i.getComponent().getClassName());
        assertEquals(null, tap(w, R.id.opi_4)); // the app is not installed
        assertEquals("App not found", ShadowToast.getTextOfLatestToast());
        // Slot 1's command is changed after rendering, and the tap follows the new preference.
        pref("cmd1", "web@@@example.org");
        assertEquals("http://example.org", tap(w, R.id.opi_1).getDataString());
        // Removing cmd1 makes slot 1 fall back to opening the splash screen.
        pref("cmd1", null);
        assertEquals(Spalsh.class.getName(), tap(w, R.id.opi_1).getComponent().getClassName());

        // After a process restart, a tap redraws every widget; the redrawn slots still take taps.
        Field f = NewAppWidget.class.getDeclaredField("views");
        f.setAccessible(true);
        // Clearing the static views field mimics the state lost when the process restarts.
        f.set(null, null);
        tap(w, R.id.opi_5);
        // The tap has stored a fresh RemoteViews in views. apply() inflates it so its slots can be
        // tapped.
        View redrawn = ((RemoteViews) f.get(null)).apply(a, null);
        assertEquals(Spalsh.class.getName(), tap(redrawn, R.id.opi_5).getComponent().getClassName());
    }

    @Test
    public void sensorPanelShowsCheckedReadingAndSpeaksMissingSensor() {
        // Only a gyroscope is registered. The light sensor is absent, which gives the
        // "malfunctioning" reply.
        Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(gyro);
        start();
        SensorPanel p = open(app, R.id.go_sensors, SensorPanel.class);
        p.findViewById(R.id.gy_meter).performClick();
        assertEquals("Sensor is initiated buddy", spoken());
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyro).setValues(new float[]{9.81f, -2.36f, 0f}).build());
        // Each axis is shown signed with one decimal: 9.81 gives +9.8, -2.36 gives -2.4, and 0
        // gives +0.0.
        assertEquals("X axis - +9.8 radS(-1)\nY axis - -2.4 radS(-1)\nZ axis - +0.0 radS(-1)", text(p.getWindow().getDecorView(), R.id.acc));
        p.findViewById(R.id.light_meter).performClick();
        assertEquals("this sensor is malfunctioning buddy", spoken());
    }

    @Test
    public void spRecognizerToastsTheResult() {
        ActivityController<SpRecognizer> c = Robolectric.buildActivity(SpRecognizer.class).setup();
        SpRecognizer s = c.get();
        s.findViewById(R.id.st_recognize).performClick();
        idle();
        Bundle b = new Bundle();
        // Two candidates are delivered, and only the first, "hello kitt", is expected in the
        // toast.
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("hello kitt", "yellow kit")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(b);
        idle();
        assertEquals("hello kitt", ShadowToast.getTextOfLatestToast());
        c.pause().stop().destroy(); // the user leaves the screen
        // Leaving the screen must destroy the recognizer.
        assertTrue(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).isDestroyed());
    }

    @Test
    public void tutorialsListedAndThumbnailOpensVideo() {
        // Registers the server entry the tutorial list reads; img is the video id.
        put(GlobalDetails.server + "/tut/t1", map("img", "abc123", "title", "Talking to kitt"));
        start();
        TSet t = open(open(app, R.id.go_settings, Settings.class), R.id.btn_tutorials, TSet.class);
        ListView l = t.findViewById(R.id.t_set);
        // populateItems lays out the list rows so getChildAt(0) returns a row.
        shadowOf(l).populateItems();
        View row = l.getChildAt(0);
        assertEquals("Talking to kitt", text(row, R.id.tut_title));
        row.findViewById(R.id.tut_img).performClick();
        // The thumbnail opens the YouTube watch page with img as the v parameter.
        assertEquals("https://www.youtube.com/watch?v=abc123", shadowOf(t).getNextStartedActivity().getDataString());
    }
}
