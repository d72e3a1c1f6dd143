/*
 * Runs a test screen for the platform speech recognizer. A button starts free-form listening, and
 * the recognizer reports back through a listener. That listener shows the top final result in a
 * toast and logs the partial results and raw audio buffer bytes. The recognizer is created in
 * onCreate and destroyed in onDestroy.
 */
package com.ralretec.kittvoice;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class SpRecognizer extends AppCompatActivity {
    private SpeechRecognizer sr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sp_recognizer);
        Button start = findViewById(R.id.st_recognize);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                        "voice.recognition.test");
                // sr is assigned later in onCreate, but clicks arrive only after onCreate returns,
                // so it is set by the time this runs.
                sr.startListening(intent);
            }
        });

        sr = SpeechRecognizer.createSpeechRecognizer(this);
        sr.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle bundle) {

            }

            @Override
            public void onBeginningOfSpeech() {

            }

            @Override
            public void onRmsChanged(float v) {

            }

            @Override
            public void onBufferReceived(byte[] bytes) {
                // Logs each byte of the audio buffer as its own warning line, so a single buffer
                // can produce many log entries.
                for (byte b : bytes) {

                    Log.w("bbbbbbbb", b+"");
                }
            }

            @Override
            public void onEndOfSpeech() {

            }

            @Override
            public void onError(int i) {

            }

            @Override
            public void onResults(Bundle bundle) {
                ArrayList<String> matches = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                // Only the first entry of the result list is shown; the recognizer puts its most
                // likely match first.
                Toast.makeText(SpRecognizer.this, matches.get(0).toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPartialResults(Bundle bundle) {
                ArrayList<String> matches = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                String text = "";
                // Joins every partial hypothesis with no separator, so "turn on" and "turn off"
                // would log as "turn onturn off".
                for (int i = 0; i < matches.size(); i++) {
                    text += "" + matches.get(i);
                }
                Log.w("pppppppppppp", text);
            }

            @Override
            public void onEvent(int i, Bundle bundle) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the recognizer created in onCreate; calling super first does not affect this
        // cleanup.
        sr.destroy();
    }
}
