/*
 * Tests the launcher's picking flow and gives the editor tests their way in. pickVideo drives the
 * pick button and answers the system picker. openEditor builds the editor from whatever intent the
 * launcher then starts.
 */
package cr.video.sticker.videopestickerlagaye.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import cr.video.sticker.videopestickerlagaye.R;
import cr.video.sticker.videopestickerlagaye.activity.VideoplayAvtivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /** Starts the app, taps its pick button and answers the picker; returns what the app opens. */
    public static Intent pickVideo(int resultCode, Intent picked) {
        // setupActivity runs the launcher through create, start and resume, so its button listener
        // is set.
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        launcher.findViewById(R.id.btPickVideo).performClick();
        ShadowActivity shadow = shadowOf(launcher);
        // The picker must be the first activity the launcher started.
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, picker.getData());
        shadow.receiveResult(picker, resultCode, picked);
        // Null when the answer opened nothing, as after a cancelled pick.
        ShadowActivity.IntentForResult opened = shadow.getNextStartedActivityForResult();
        return opened == null ? null : opened.intent;
    }

    /** Opens the editor on a video file as the app does, through the launcher's picker. */
    public static VideoplayAvtivity openEditor(File video) {
        Intent editor = pickVideo(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        // The launcher's intent carries the "videopath" extra that the editor reads.
        return Robolectric.buildActivity(VideoplayAvtivity.class, editor).setup().get();
    }

    @Test
    public void pickedVideoOpensTheEditorAndACancelledPickNothing() {
        // A file Uri is passed on as its plain path, with no MediaStore query.
        Intent editor = pickVideo(Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/Movies/clip.mp4")));
        assertEquals(VideoplayAvtivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("/sdcard/Movies/clip.mp4", editor.getStringExtra("videopath"));

        // A cancelled pick with no data starts nothing.
        assertNull(pickVideo(Activity.RESULT_CANCELED, null));
    }
}
