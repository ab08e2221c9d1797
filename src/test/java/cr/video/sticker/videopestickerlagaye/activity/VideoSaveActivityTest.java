/*
 * Checks that the save screen plays the video named by its "videopath" extra. The path is read
 * back through the VideoView's Robolectric shadow.
 */
package cr.video.sticker.videopestickerlagaye.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import cr.video.sticker.videopestickerlagaye.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoSaveActivityTest {
    @Test
    public void showsAndPlaysTheSavedVideo() {
        Intent intent = new Intent().putExtra("videopath", "/sdcard/Video Sticker/ImageToVideo/1.mp4");
        // setup() drives create, start and resume, so onCreate has already set the path and
        // started playback before the checks.
        VideoSaveActivity screen = Robolectric.buildActivity(VideoSaveActivity.class, intent).setup().get();
        VideoView videoView = screen.findViewById(R.id.videoView);
        assertEquals("/sdcard/Video Sticker/ImageToVideo/1.mp4", shadowOf(videoView).getVideoPath());
        assertTrue(videoView.isPlaying());
    }
}
