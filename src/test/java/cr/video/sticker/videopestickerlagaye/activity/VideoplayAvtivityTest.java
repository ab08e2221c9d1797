package cr.video.sticker.videopestickerlagaye.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import cr.video.sticker.videopestickerlagaye.R;
import cr.video.sticker.videopestickerlagaye.ui.LauncherActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import stickerview.StickerView;

@RunWith(RobolectricTestRunner.class)
public class VideoplayAvtivityTest {
    private VideoplayAvtivity editor;
    private FrameLayout frame;
    private float centreX, centreY;

    @Before
    public void openEditor() {
        editor = LauncherActivityTest.openEditor(new File("/sdcard/Movies/clip.mp4"));
        frame = editor.findViewById(R.id.frm_sticker);
        centreX = frame.getWidth() / 2f;
        centreY = frame.getHeight() / 2f;
    }

    private int imageOf(int id) {
        return shadowOf(((ImageView) editor.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    private Bitmap drawFrame() {
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Picks a sticker from the dialog's section (0 for the first) and returns the dialog. */
    private Dialog addSticker(int section, int cell) {
        editor.findViewById(R.id.ll_sticker).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (section > 0) {
            dialog.findViewById(section).performClick();
        }
        GridView grid = dialog.findViewById(R.id.gridSticker);
        grid.performItemClick(null, cell, cell);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void playPauseTogglesPlaybackAndTheLabelsFollowThePosition() {
        VideoView videoView = editor.findViewById(R.id.videoView);
        assertEquals("/sdcard/Movies/clip.mp4", shadowOf(videoView).getVideoPath());
        shadowOf(videoView).setDuration(7322000);
        videoView.seekTo(3723000);

        editor.findViewById(R.id.video_playpause).performClick();
        assertTrue(videoView.isPlaying());
        assertEquals(R.drawable.pause, imageOf(R.id.video_playpause));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("1:2:3", ((TextView) editor.findViewById(R.id.txt_currenttime)).getText().toString());
        assertEquals("2:2:2", ((TextView) editor.findViewById(R.id.txt_totaltime)).getText().toString());

        editor.findViewById(R.id.video_playpause).performClick();
        assertFalse(videoView.isPlaying());
        assertEquals(R.drawable.play, imageOf(R.id.video_playpause));
    }

    @Test
    public void cancelClosesTheEditor() {
        editor.findViewById(R.id.btCancel).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void failedBannerLeavesItsContainerEmpty() {
        assertEquals(0, ((FrameLayout) editor.findViewById(R.id.bannerContainer)).getChildCount());
    }

    @Test
    public void stickerDialogShowsTheLoveSetEachSectionItsOwnAndATapAddsTheSticker() {
        VideoView videoView = editor.findViewById(R.id.videoView);
        videoView.start();
        editor.findViewById(R.id.ll_sticker).performClick();
        assertFalse(videoView.isPlaying());
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.gridSticker);
        assertEquals(19, grid.getAdapter().getCount());
        assertEquals(R.drawable.love_01, grid.getAdapter().getItem(0));
        int[][] sections = {{R.id.iv_2, 16, R.drawable.monster_01}, {R.id.iv_3, 13, R.drawable.a1},
                {R.id.iv_4, 20, R.drawable.e1}, {R.id.iv_5, 18, R.drawable.birthday1}, {R.id.iv_1, 19, R.drawable.love_01}};
        for (int[] section : sections) {
            dialog.findViewById(section[0]).performClick();
            assertEquals(section[1], grid.getAdapter().getCount());
            assertEquals(section[2], grid.getAdapter().getItem(0));
        }

        dialog.findViewById(R.id.iv_2).performClick();
        grid.performItemClick(null, 0, 0);
        assertFalse(dialog.isShowing());
        assertEquals(1, frame.getChildCount());
        assertTrue(frame.getChildAt(0) instanceof StickerView);
        int monster = BitmapFactory.decodeResource(editor.getResources(), R.drawable.monster_01).getPixel(32, 32);
        assertEquals(monster, drawFrame().getPixel((int) centreX, (int) centreY));
    }

    @Test
    public void stickerDragsMovesIsDeletedByItsHandle() {
        addSticker(0, 0);
        int love = drawFrame().getPixel((int) centreX, (int) centreY);
        drag(centreX, centreY, centreX + 80, centreY);
        Bitmap moved = drawFrame();
        assertEquals(love, moved.getPixel((int) centreX + 80, (int) centreY));
        assertEquals(Color.TRANSPARENT, moved.getPixel((int) centreX - 20, (int) centreY));

        touch(MotionEvent.ACTION_DOWN, centreX + 80 - 32, centreY - 32);
        assertEquals(0, frame.getChildCount());
    }

    @Test
    public void touchingAnotherStickerSelectsItAndATapOnTheFrameDeselects() {
        addSticker(0, 0);
        addSticker(R.id.iv_2, 0);
        View first = frame.getChildAt(0);
        drag(centreX, centreY, centreX + 100, centreY);

        touch(MotionEvent.ACTION_DOWN, centreX, centreY);
        touch(MotionEvent.ACTION_UP, centreX, centreY);
        assertSame(first, frame.getChildAt(1));
        Bitmap selected = drawFrame();
        assertEquals(Color.RED, selected.getPixel((int) centreX - 32, (int) centreY - 32));
        assertNotEquals(Color.RED, selected.getPixel((int) centreX + 100 - 32, (int) centreY - 32));

        touch(MotionEvent.ACTION_DOWN, 5, 5);
        touch(MotionEvent.ACTION_UP, 5, 5);
        assertNotEquals(Color.RED, drawFrame().getPixel((int) centreX - 32, (int) centreY - 32));
    }

    @Test
    public void galleryButtonPicksAnImageThatBecomesASticker() {
        editor.findViewById(R.id.ll_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

        // Robolectric's MediaStore serves the picked image as a blank 100 x 100 bitmap.
        Uri uri = Uri.parse("content://media/external/images/media/1");
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, frame.getChildCount());
        assertEquals(Color.RED, drawFrame().getPixel((int) centreX - 50, (int) centreY - 50));
    }
}
