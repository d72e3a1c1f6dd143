/*
 * Displays the credits layout when created and has no other state, input handling or behavior of
 * its own.
 */
package com.ralretec.kittvoice;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the credits.
 */
public class Contribution extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contribution);
    }
}
