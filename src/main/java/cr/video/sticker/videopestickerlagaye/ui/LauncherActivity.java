/*
 * Lets the user choose a video from the system's video picker and opens the editor on it. The
 * button starts the picker for a result, onActivityResult turns the returned Uri into a file path,
 * and that path travels to the editor in the "videopath" extra.
 */
package cr.video.sticker.videopestickerlagaye.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import cr.video.sticker.videopestickerlagaye.R;
import cr.video.sticker.videopestickerlagaye.activity.VideoplayAvtivity;

/**
 * The app's start: picks a video from the system picker and opens it in the editor.
 */
public class LauncherActivity extends AppCompatActivity {
    public static AdSettings adSettings = new AdSettings("YOUR_INTERSTITIAL_ID");
    /**
     * Request code that ties the picker's answer back to this screen in onActivityResult.
     */
    private static final int PICK_VIDEO = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        findViewById(R.id.btPickVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), PICK_VIDEO);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no Uri, opens nothing.
        if (requestCode == PICK_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            startActivity(new Intent(this, VideoplayAvtivity.class).putExtra("videopath", getPath(data.getData())));
        }
    }

    /**
     * A file Uri already holds the path. For any other Uri, the MediaStore DATA column of the
     * first row is read, and null comes back when the query gives no cursor or no rows.
     */
    private String getPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
