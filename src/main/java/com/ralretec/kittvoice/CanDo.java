package com.ralretec.kittvoice;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows what the assistant can do: the spoken commands it handles.
 */
public class CanDo extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_can_do);
    }
}
