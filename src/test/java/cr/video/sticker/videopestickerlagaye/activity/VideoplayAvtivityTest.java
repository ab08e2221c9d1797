/*
 * Exercises the editor end to end under Robolectric. Each test gets a one-second black 640 x 960
 * clip made by the machine's ffmpeg and opens the editor through the launcher's picker. It then
 * drives the editor with clicks, synthetic touches on the sticker frame and dialog picks. Stickers
 * are checked by drawing the frame into a bitmap and reading pixels. Saving is checked by decoding
 * the written video's first frame back through ffmpeg. Some tests swap the editor's ffmpeg through
 * the "ffmpeg.binary" system property and clear it afterwards, so later tests see the default.
 */
package cr.video.sticker.videopestickerlagaye.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import cr.video.sticker.videopestickerlagaye.R;
import cr.video.sticker.videopestickerlagaye.ui.LauncherActivityTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import stickerview.StickerView;
import storage.StorageDirs;

@RunWith(RobolectricTestRunner.class)
public class VideoplayAvtivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File video;
    private VideoplayAvtivity editor;
    private FrameLayout frame;
    /**
     * Centre of the sticker frame, where a newly added sticker's centre lands.
     */
    private float centreX, centreY;

    /** Runs the machine's ffmpeg and returns what it writes to standard output. */
    private static byte[] ffmpeg(String... args) throws Exception {
        // "-v error" limits ffmpeg's log to errors, and "-y" overwrites an existing output file.
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-v", "error", "-y"));
        command.addAll(List.of(args));
        // Errors go to the test's own stderr; only stdout is captured.
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Stdout is read to its end before waiting, so a full pipe can't stall ffmpeg; any
        // non-zero exit then fails the test.
        byte[] out = process.getInputStream().readAllBytes();
        assertEquals(0, process.waitFor());
        return out;
    }

    @Before
    public void openEditor() throws Exception {
        video = new File(folder.getRoot(), "clip.mp4");
        // The lavfi color source makes one second of black frames at 640 x 960, the size that
        // assertColourNear maps frame points onto.
        ffmpeg("-f", "lavfi", "-i", "color=black:s=640x960:d=1", "-pix_fmt", "yuv420p", video.getPath());
        // The editor reads the path from the intent the launcher builds, just as in the app.
        editor = LauncherActivityTest.openEditor(video);
        frame = editor.findViewById(R.id.frm_sticker);
        centreX = frame.getWidth() / 2f;
        centreY = frame.getHeight() / 2f;
    }

    private int imageOf(int id) {
        // Reads back which drawable resource the image was set from, through the drawable's
        // shadow.
        return shadowOf(((ImageView) editor.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Dispatching to the frame lets it route the event to its topmost sticker as a device
        // would. Idling afterwards runs whatever the touch posted.
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A drag is a down, one move and an up, so the single move carries the whole offset.
     */
    private void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    private Bitmap drawFrame() {
        // Idling first runs pending layout and redraw work before the frame is drawn into the
        // bitmap.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Picks the first sticker of a dialog section (0 for the set the dialog opens with). */
    private void addSticker(int section) {
        // Opens the sticker dialog; the latest dialog is the one just shown.
        editor.findViewById(R.id.ll_sticker).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (section > 0) {
            dialog.findViewById(section).performClick();
        }
        GridView grid = dialog.findViewById(R.id.gridSticker);
        grid.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playPauseTogglesPlaybackTheLabelsFollowThePositionAndADragSeeks() {
        VideoView videoView = editor.findViewById(R.id.videoView);
        assertEquals(video.getPath(), shadowOf(videoView).getVideoPath());
        // 7322000 ms is 7322 s, or 2 h 2 min 2 s, shown as "2:2:2". The start position 3723000 ms
        // is 1 h 2 min 3 s, shown as "1:2:3", with no zero padding.
        shadowOf(videoView).setDuration(7322000);
        videoView.seekTo(3723000);

        editor.findViewById(R.id.video_playpause).performClick();
        assertTrue(videoView.isPlaying());
        assertEquals(R.drawable.pause, imageOf(R.id.video_playpause));
        // The labels are expected to be updated within 100 ms of playback starting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("1:2:3", ((TextView) editor.findViewById(R.id.txt_currenttime)).getText().toString());
        assertEquals("2:2:2", ((TextView) editor.findViewById(R.id.txt_totaltime)).getText().toString());

        editor.findViewById(R.id.video_playpause).performClick();
        assertFalse(videoView.isPlaying());
        assertEquals(R.drawable.play, imageOf(R.id.video_playpause));

        SeekBar seekBar = editor.findViewById(R.id.playpause_seek);
        // Setting the progress alone does not seek; the seek to 60000 ms happens when
        // onStopTrackingTouch runs, as at the end of a user's drag.
        seekBar.setProgress(60000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(60000, videoView.getCurrentPosition());
    }

    @Test
    public void playbackUpdatesStopWhenTheEditorIsDestroyed() {
        ActivityController<VideoplayAvtivity> controller = Robolectric.buildActivity(VideoplayAvtivity.class,
                LauncherActivityTest.pickVideo(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)))).setup();
        VideoView videoView = controller.get().findViewById(R.id.videoView);
        shadowOf(videoView).setDuration(60000);
        controller.get().findViewById(R.id.video_playpause).performClick();
        // With playback started, the editor is paused, stopped and destroyed. A later position
        // change followed by 500 ms of looper time must leave the current-time label blank, so no
        // update is still scheduled.
        controller.pause().stop().destroy();
        videoView.seekTo(5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("", ((TextView) controller.get().findViewById(R.id.txt_currenttime)).getText().toString());
    }

    @Test
    public void cancelClosesTheEditor() {
        editor.findViewById(R.id.btCancel).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void failedBannerLeavesItsContainerEmpty() {
        // AdNetwork.loadBanner reports a failure to the banner's listener, and the editor must
        // then add nothing to the banner container.
        assertEquals(0, ((FrameLayout) editor.findViewById(R.id.bannerContainer)).getChildCount());
    }

    @Test
    public void stickerDialogShowsTheLoveSetEachSectionItsOwnAndATapAddsTheSticker() {
        VideoView videoView = editor.findViewById(R.id.videoView);
        videoView.start();
        editor.findViewById(R.id.ll_sticker).performClick();
        // Opening the sticker dialog pauses the video.
        assertFalse(videoView.isPlaying());
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.gridSticker);
        assertEquals(19, grid.getAdapter().getCount());
        assertEquals(R.drawable.love_01, grid.getAdapter().getItem(0));
        // Each row holds a section button, its sticker count and its first drawable. The last row
        // returns to the love set to show that switching back reloads it.
        int[][] sections = {{R.id.iv_2, 16, R.drawable.monster_01}, {R.id.iv_3, 13, R.drawable.a1},
                {R.id.iv_4, 20, R.drawable.e1}, {R.id.iv_5, 18, R.drawable.birthday1}, {R.id.iv_1, 19, R.drawable.love_01}};
        for (int[] section : sections) {
            dialog.findViewById(section[0]).performClick();
            assertEquals(section[1], grid.getAdapter().getCount());
            assertEquals(section[2], grid.getAdapter().getItem(0));
        }

        dialog.findViewById(R.id.iv_2).performClick();
        grid.performItemClick(null, 0, 0);
        // A pick closes the dialog and adds exactly one StickerView to the frame.
        assertFalse(dialog.isShowing());
        assertEquals(1, frame.getChildCount());
        assertTrue(frame.getChildAt(0) instanceof StickerView);
        int monster = BitmapFactory.decodeResource(editor.getResources(), R.drawable.monster_01).getPixel(32, 32);
        // The monster's pixel is expected at the frame's centre, where a new sticker is centred.
        assertEquals(monster, drawFrame().getPixel((int) centreX, (int) centreY));
    }

    @Test
    public void stickerDragMovesItsHandlesResizeAndDeleteIt() {
        addSticker(0);
        // The love sticker's own centre pixel, used as its colour marker.
        int love = drawFrame().getPixel((int) centreX, (int) centreY);
        // An 80 px drag moves the whole sticker: its centre colour shows at +80, and 20 px left of
        // the old centre the frame is empty.
        drag(centreX, centreY, centreX + 80, centreY);
        Bitmap moved = drawFrame();
        assertEquals(love, moved.getPixel((int) centreX + 80, (int) centreY));
        assertEquals(Color.TRANSPARENT, moved.getPixel((int) centreX - 20, (int) centreY));

        // Dragging the resize handle twice as far from the centre doubles the sticker.
        drag(centreX + 80 + 32, centreY + 32, centreX + 80 + 64, centreY + 64);
        // The handle starts 32 px right and down of the centre (cx + 80, cy) and ends 64 px out on
        // the same diagonal. That scales by 2 with no turn, so a point 50 px right of the centre
        // is now covered.
        assertEquals(love, drawFrame().getPixel((int) centreX + 80 + 50, (int) centreY));

        // After doubling, the top-left delete handle sits 64 px up and left of the centre, and a
        // down there removes the sticker.
        touch(MotionEvent.ACTION_DOWN, centreX + 80 - 64, centreY - 64);
        assertEquals(0, frame.getChildCount());
    }

    @Test
    public void touchingAnotherStickerSelectsItAndATapOnTheFrameDeselects() {
        addSticker(0);
        addSticker(R.id.iv_2);
        // The love sticker, added first and so drawn underneath the monster.
        View first = frame.getChildAt(0);
        // The drag starts on the monster, the top sticker, and moves it 100 px right, uncovering
        // the love sticker.
        drag(centreX, centreY, centreX + 100, centreY);

        touch(MotionEvent.ACTION_DOWN, centreX, centreY);
        touch(MotionEvent.ACTION_UP, centreX, centreY);
        // Tapping the love sticker brings it to the front, so it becomes the last child.
        assertSame(first, frame.getChildAt(1));
        Bitmap selected = drawFrame();
        // Only the selected sticker shows its red delete handle, 32 px up and left of its centre.
        assertEquals(Color.RED, selected.getPixel((int) centreX - 32, (int) centreY - 32));
        assertNotEquals(Color.RED, selected.getPixel((int) centreX + 100 - 32, (int) centreY - 32));

        // A tap at (5, 5) misses every sticker and reaches the frame, which must take the
        // selection away.
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        touch(MotionEvent.ACTION_UP, 5, 5);
        assertNotEquals(Color.RED, drawFrame().getPixel((int) centreX - 32, (int) centreY - 32));
    }

    @Test
    public void galleryButtonPicksAnImageThatBecomesASticker() {
        editor.findViewById(R.id.ll_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        // The gallery button uses request code 1 and the image picker.
        assertEquals(1, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

        // Robolectric's MediaStore serves the picked image as a blank 100 x 100 bitmap.
        Uri uri = Uri.parse("content://media/external/images/media/1");
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, frame.getChildCount());
        // The 100 x 100 image is centred, so its top-left corner is 50 px up and left of the
        // centre. Red there is the delete handle, showing the new sticker is in edit mode.
        assertEquals(Color.RED, drawFrame().getPixel((int) centreX - 50, (int) centreY - 50));
    }

    /** Checks the colour at the frame's point (x, y) of a 640 x 960 video frame, which the frame is scaled to. */
    private void assertColourNear(int expected, byte[] rgb, float x, float y) {
        // Scales a frame point onto the 640 x 960 video and indexes rgb24 bytes, three per pixel
        // in rows of 640. Example: in a 320 x 480 frame, (160, 240) maps to column 320, row 480,
        // byte (480 * 640 + 320) * 3 = 922560.
        int at = ((int) (y * 960 / frame.getHeight()) * 640 + (int) (x * 640 / frame.getWidth())) * 3;
        // & 0xFF turns Java's signed bytes into 0 to 255.
        int[] actual = {rgb[at] & 0xFF, rgb[at + 1] & 0xFF, rgb[at + 2] & 0xFF};
        int[] wanted = {Color.red(expected), Color.green(expected), Color.blue(expected)};
        for (int i = 0; i < 3; i++) {
            // Each channel may differ from the wanted colour by at most 47.
            assertTrue(Arrays.toString(actual) + " is not near " + Arrays.toString(wanted), Math.abs(actual[i] - wanted[i]) < 48);
        }
    }

    @Test
    public void saveLaysTheStickersOverTheVideoAndOpensTheSaveScreen() throws Exception {
        addSticker(0);
        addSticker(R.id.iv_2);
        // The top monster sticker is dragged 100 px right, so the two stickers sit apart.
        drag(centreX, centreY, centreX + 100, centreY);
        Bitmap stickers = drawFrame();
        int love = stickers.getPixel((int) centreX, (int) centreY);
        int monster = stickers.getPixel((int) centreX + 100, (int) centreY);

        // A known duration turns ffmpeg's progress lines into a percentage; a time of N/A is skipped.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getPath()), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        File binary = folder.newFile("ffmpeg");
        // The wrapper prints a progress line whose time is N/A, then runs the real ffmpeg with the
        // same arguments.
        Files.writeString(binary.toPath(), "#!/bin/sh\necho 'size=N/A time=N/A bitrate=N/A'\nexec ffmpeg \"$@\"\n");
        binary.setExecutable(true);
        System.setProperty("ffmpeg.binary", binary.getPath());
        try {
            save();
        } finally {
            // Clearing the property in finally keeps the wrapper from leaking into other tests
            // even if saving fails.
            System.clearProperty("ffmpeg.binary");
        }
        // Saving also writes the drawn sticker layer as stickerimage.png under
        // StorageDirs.stickerFolder.
        assertTrue(new File(StorageDirs.stickerFolder, "stickerimage.png").exists());
        ShadowActivity.IntentForResult saved = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(VideoSaveActivity.class.getName(), saved.intent.getComponent().getClassName());
        String output = saved.intent.getStringExtra("videopath");
        // The output goes under "Video Sticker/ImageToVideo" in external storage, with a name of
        // digits only.
        assertTrue(output, output.matches(Pattern.quote(Environment.getExternalStorageDirectory() + "/Video Sticker/ImageToVideo/") + "\\d+\\.mp4"));
        // Decodes only the first frame to raw rgb24 on stdout, for the pixel checks.
        byte[] firstFrame = ffmpeg("-i", output, "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
        assertColourNear(love, firstFrame, centreX, centreY);
        assertColourNear(monster, firstFrame, centreX + 100, centreY);
        // Away from the stickers, the video's black shows through.
        assertColourNear(Color.BLACK, firstFrame, 5, 5);

        // Even a cancelled return from the save screen finishes the editor with RESULT_OK.
        shadowOf(editor).receiveResult(saved.intent, Activity.RESULT_CANCELED, null);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    /** Taps save and runs the main looper until ffmpeg has finished and the progress dialog is gone. */
    private void save() throws InterruptedException {
        // Saving shows a progress dialog at once. The loop idles the main looper every 50 ms, so
        // work posted when ffmpeg completes gets to run, and it gives up after 60 s.
        editor.findViewById(R.id.btsave).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        for (long end = System.currentTimeMillis() + 60000; progress.isShowing() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(progress.isShowing());
    }

    @Test
    public void failedSaveIsReportedAndOpensNoSaveScreen() throws Exception {
        // With the input gone ffmpeg fails. The editor must show the save_failed toast, start no
        // save screen and stay open.
        assertTrue(video.delete());
        save();
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
        assertEquals(editor.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void ffmpegThatCantRunShowsTheUnsupportedDialogWhoseOkClosesTheEditor() {
        // A binary that can't be started, then one that starts and fails.
        for (String binary : new String[]{new File(folder.getRoot(), "ffmpeg").getPath(), "false"}) {
            // The first path lies in the temporary folder but is never created, so it can't start;
            // "false" starts and exits non-zero. Both must give a dialog that can't be cancelled
            // and whose OK closes the editor.
            System.setProperty("ffmpeg.binary", binary);
            try {
                editor = LauncherActivityTest.openEditor(video);
            } finally {
                System.clearProperty("ffmpeg.binary");
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertFalse(shadowOf(dialog).isCancelable());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(editor.isFinishing());
        }
    }
}
