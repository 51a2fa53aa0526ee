package com.renrevia.statussaverpro;

import android.content.Intent;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays one video over the whole screen: the file in the "path" extra (a status from Swipe), or
 * else the video picked in UploadVideoActivity, which its "link" extra also carries.
 */
public class Video2FullscreenActivity extends AppCompatActivity {

    private VideoView videoView;
    private MediaController mediaController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video2_fullscreen);
        videoView = findViewById(R.id.fullscreen_video);

        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        Intent intent = getIntent();
        String path = intent.getStringExtra("path");
        if (path != null) {
            videoView.setVideoPath(path);
        } else {
            UploadVideoActivity.playVideo(videoView);
        }
        videoView.start();
    }
}
