/*
 * Plays the video file whose path arrives in the "videopath" extra, starting playback as soon as
 * the screen is created, with no controls attached.
 */
package cr.video.sticker.videopestickerlagaye.activity;

import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import cr.video.sticker.videopestickerlagaye.R;

/**
 * The save screen: shows and plays the video at the extra "videopath".
 */
public class VideoSaveActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_save);
        VideoView videoView = findViewById(R.id.videoView);
        videoView.setVideoPath(getIntent().getStringExtra("videopath"));
        videoView.start();
    }
}
