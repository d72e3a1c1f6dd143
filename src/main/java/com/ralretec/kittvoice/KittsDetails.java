/*
 * Displays the assistant-details layout when created and has no other state, input handling or
 * behavior of its own.
 */
package com.ralretec.kittvoice;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the assistant's details.
 */
public class KittsDetails extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kitts_details);
    }
}
