/*
 * Activity that plays the video named by a URI string in the launching intent and overlays
 * playback controls on the player view.
 */
package com.ralretec.kittvoice;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays the video at the "path" extra.
 */
public class VideoP extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_p);
        VideoView vv = findViewById(R.id.vplayer);
        // MediaController adds play, pause and seek controls anchored to the VideoView.
        vv.setMediaController(new MediaController(this));
        vv.setVideoURI(Uri.parse(getIntent().getStringExtra("path")));
        vv.start();
    }
}
