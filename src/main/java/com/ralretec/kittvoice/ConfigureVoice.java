package com.ralretec.kittvoice;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opens the system's text-to-speech settings, where the voice is chosen, and closes.
 */
public class ConfigureVoice extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent("com.android.settings.TTS_SETTINGS"));
        finish();
    }
}
