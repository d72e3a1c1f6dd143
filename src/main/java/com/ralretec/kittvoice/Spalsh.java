/*
 * Launcher activity that runs InitAI's one-time setup, hands off to MainActivity and then closes
 * itself.
 */
package com.ralretec.kittvoice;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher: loads kitt's memory once and opens MainActivity.
 */
public class Spalsh extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitAI.initOnce(this);
        startActivity(new Intent(this, MainActivity.class));
        // finish() removes this screen from the back stack, so Back in MainActivity does not
        // return here.
        finish();
    }
}
