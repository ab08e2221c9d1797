/*
 * Plays a video passed in the "videopath" extra, lets the user place stickers over it, and burns
 * them into a new MP4 with FFmpeg. onCreate sets up ads, reads the path, loads the FFmpeg binary,
 * creates the output folder and wires the views in initViews. Stickers come from built-in packs or
 * a gallery image and live in stickerFrame, tracked by stickerViews and the shared
 * selectedSticker. On save, the frame is drawn to a PNG and FFmpeg overlays it on the video while
 * a progress dialog shows a percentage. On success VideoSaveActivity opens with request 123, and
 * when it returns this screen finishes.
 */
package cr.video.sticker.videopestickerlagaye.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import cr.video.sticker.videopestickerlagaye.R;
import cr.video.sticker.videopestickerlagaye.appController.MyApp;
import cr.video.sticker.videopestickerlagaye.ui.LauncherActivity;

import adapter.StickerAdapter;
import adcallbacks.BannerListener;
import aderrors.AdError;
import adsdk.AdNetwork;
import adsdk.BannerLayout;
import adsdk.BannerSize;
import stickerview.DeselectListener;
import stickerview.StickerView;
import storage.StorageDirs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Pattern;

/**
 * One onClick handles the sticker, gallery and save buttons that initViews registers with this.
 */
public class VideoplayAvtivity extends AppCompatActivity implements OnClickListener {
    private ImageView cancelButton;
    private Dialog stickerDialog;
    /**
     * Stickers now in stickerFrame. onDelete removes an entry, and onBringToFront moves an entry
     * to the end of this list.
     */
    private ArrayList<View> stickerViews = new ArrayList<>();
    private GridView stickerGrid;
    private MyApp myApp;
    private File outputDir;
    private String videoPath;
    private VideoView videoView;
    /**
     * Playback position read in initViews right after setVideoPath. onPrepared uses it as the
     * thumbnail frame time, and as the seek target when grabbing the frame runs out of memory.
     */
    private int startPosition;
    private ImageView playPauseButton;
    private ImageView videoThumb;
    private FrameLayout stickerFrame;
    private ImageView saveButton;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private SeekBar progressSeekBar;
    /**
     * Created with the activity, so progressUpdater runs on the main thread where it can touch the
     * views.
     */
    private final Handler progressHandler = new Handler();
    /**
     * The sticker in edit mode, null until the first sticker is added. Deselecting clears its edit
     * flag but keeps the reference.
     */
    private StickerView selectedSticker;
    private String savedImagePath;
    FFmpeg ffmpeg;
    private ProgressDialog progressDialog;
    private String outputFileName;
    private File outputFile;
    private LinearLayout stickerButton;
    /**
     * Shared by the pack loaders, the adapter and the grid click. Each loader clears and refills
     * it, so a grid position always indexes the pack now shown.
     */
    private ArrayList<Integer> stickerResIds = new ArrayList<>();
    /**
     * Length in seconds written by getDurationText and used as the divisor for the progress
     * percentage. Zero means it is unknown, and the percentage is then skipped.
     */
    static long videoDurationSeconds;
    private InterstitialAd interstitialAd;
    /**
     * Called when the empty frame is tapped and before a save, so the sticker is out of edit mode
     * when the frame is captured.
     */
    DeselectListener deselectListener = new DeselectListener() {

        @Override
        public final void onDeselect() {
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }
        }
    };

    /**
     * Reuses the FFmpeg instance and loads its binary before any save. FFmpegNotSupportedException
     * and the onFailure() callback both show the non-cancelable dialog that closes this screen. Any
     * other exception is ignored.
     */
    private void initFfmpeg() {
        try {
            // The instance is fetched once and reused on later calls.
            if (ffmpeg == null) {
                ffmpeg = FFmpeg.getInstance(VideoplayAvtivity.this);
            }

            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure() {
                    showUnsupportedDialog();
                }

            });

        } catch (FFmpegNotSupportedException e) {
            showUnsupportedDialog();
        } catch (Exception e) {
        }
    }

    private void saveStickerAndProcess(Bitmap bitmap) {
        // Creates the sticker folder on first use so the FileOutputStream below can open its file.
        if (!StorageDirs.stickerFolder.exists())
            StorageDirs.stickerFolder.mkdirs();

        // A fixed name means each save replaces the previous sticker image. The old file is
        // deleted first.
        String filename = "stickerimage.png";
        if (new File(StorageDirs.stickerFolder, filename).exists())
            new File(StorageDirs.stickerFolder, filename).delete();

        File imageFile = new File(StorageDirs.stickerFolder, filename);
        // Set before the write, so the field holds this path even if writing fails.
        savedImagePath = imageFile.getAbsolutePath();

        try (FileOutputStream stream = new FileOutputStream(imageFile)) {
            // PNG keeps the alpha channel of the ARGB_8888 capture, and the overlay filter uses it
            // to decide where the video shows through.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            MediaScannerConnection.scanFile(this, new String[]{savedImagePath}, new String[]{"image/*"}, null);
            // The FFmpeg command below reads the image path back from myApp.
            myApp.setStickerImagePath(savedImagePath);
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, R.string.save_failed, Toast.LENGTH_LONG).show();
            return;
        }

        // Updates videoDurationSeconds for the progress display
        getDurationText(new File(videoPath));
        // A millisecond timestamp gives each save its own output file name in outputDir.
        outputFileName = System.currentTimeMillis() + ".mp4";
        outputFile = new File(outputDir, outputFileName);

        videoView.pause();

        // -y lets FFmpeg overwrite an existing output file. scale2ref stretches the PNG, drawn at
        // the frame's on-screen size, to the video's resolution, and overlay=0:0 lays it over the
        // whole video.
        String[] command = {
                "-y",
                "-i", videoPath,
                "-i", myApp.getStickerImagePath(),
                "-filter_complex", "[1:v][0:v]scale2ref[sticker][video];[video][sticker]overlay=0:0",
                outputFile.getAbsolutePath()
        };

        runFfmpegCommand(command);
    }


    /**
     * Turns a millisecond count given as a string into unpadded hours:minutes:seconds. For example
     * "3723000" gives sec 3723, min 62, sec 3, hours 1, min 2, so the result is "1:2:3".
     * Long.valueOf throws NumberFormatException on non-numeric text.
     */
    public static String formatTime(String millis) {

        long sec = Long.valueOf(millis) / 1000;
        long min = sec / 60;
        sec = sec % 60;
        long hours = min / 60;
        min = min % 60;

        return hours + ":" + min + ":" + sec;
    }


    /**
     * Each loader clears stickerResIds and then adds one pack in grid order. The emoji pack has 20
     * ids, monster 16, art 13, love 19 and birthday 18.
     */
    private void loadEmojiStickers() {
        stickerResIds.clear();
        stickerResIds.add(R.drawable.e1);
        stickerResIds.add(R.drawable.e2);
        stickerResIds.add(R.drawable.e3);
        stickerResIds.add(R.drawable.e4);
        stickerResIds.add(R.drawable.e5);
        stickerResIds.add(R.drawable.e6);
        stickerResIds.add(R.drawable.e7);
        stickerResIds.add(R.drawable.e8);
        stickerResIds.add(R.drawable.e9);
        stickerResIds.add(R.drawable.e10);
        stickerResIds.add(R.drawable.e11);
        stickerResIds.add(R.drawable.e12);
        stickerResIds.add(R.drawable.e13);
        stickerResIds.add(R.drawable.e14);
        stickerResIds.add(R.drawable.e15);
        stickerResIds.add(R.drawable.e16);
        stickerResIds.add(R.drawable.e17);
        stickerResIds.add(R.drawable.e18);
        stickerResIds.add(R.drawable.e19);
        stickerResIds.add(R.drawable.e20);
    }


    private void loadMonsterStickers() {
        stickerResIds.clear();
        stickerResIds.add(R.drawable.monster_01);
        stickerResIds.add(R.drawable.monster_02);
        stickerResIds.add(R.drawable.monster_03);
        stickerResIds.add(R.drawable.monster_04);
        stickerResIds.add(R.drawable.monster_05);
        stickerResIds.add(R.drawable.monster_06);
        stickerResIds.add(R.drawable.monster_07);
        stickerResIds.add(R.drawable.monster_08);
        stickerResIds.add(R.drawable.monster_09);
        stickerResIds.add(R.drawable.monster_12);
        stickerResIds.add(R.drawable.monster_13);
        stickerResIds.add(R.drawable.monster_14);
        stickerResIds.add(R.drawable.monster_17);
        stickerResIds.add(R.drawable.monster_18);
        stickerResIds.add(R.drawable.monster_19);
        stickerResIds.add(R.drawable.monster_20);
    }

    private void loadArtStickers() {
        stickerResIds.clear();
        stickerResIds.add(R.drawable.a1);
        stickerResIds.add(R.drawable.a2);
        stickerResIds.add(R.drawable.a3);
        stickerResIds.add(R.drawable.a4);
        stickerResIds.add(R.drawable.a5);
        stickerResIds.add(R.drawable.a6);
        stickerResIds.add(R.drawable.a7);
        stickerResIds.add(R.drawable.a8);
        stickerResIds.add(R.drawable.a9);
        stickerResIds.add(R.drawable.a12);
        stickerResIds.add(R.drawable.a13);
        stickerResIds.add(R.drawable.a14);
        stickerResIds.add(R.drawable.a17);

    }


    private void loadLoveStickers() {
        stickerResIds.clear();
        stickerResIds.add(R.drawable.love_01);
        stickerResIds.add(R.drawable.love_02);
        stickerResIds.add(R.drawable.love_03);
        stickerResIds.add(R.drawable.love_04);
        stickerResIds.add(R.drawable.love_05);
        stickerResIds.add(R.drawable.love_06);
        stickerResIds.add(R.drawable.love_07);
        stickerResIds.add(R.drawable.love_08);
        stickerResIds.add(R.drawable.love_09);
        stickerResIds.add(R.drawable.love_10);
        stickerResIds.add(R.drawable.love_11);
        stickerResIds.add(R.drawable.love_12);
        stickerResIds.add(R.drawable.love_13);
        stickerResIds.add(R.drawable.love_14);
        stickerResIds.add(R.drawable.love_15);
        stickerResIds.add(R.drawable.love_16);
        stickerResIds.add(R.drawable.love_17);
        stickerResIds.add(R.drawable.love_18);
        stickerResIds.add(R.drawable.love_19);

    }

    private void loadBirthdayStickers() {
        stickerResIds.clear();
        stickerResIds.add(R.drawable.birthday1);
        stickerResIds.add(R.drawable.birthday2);
        stickerResIds.add(R.drawable.birthday3);
        stickerResIds.add(R.drawable.birthday4);
        stickerResIds.add(R.drawable.birthday5);
        stickerResIds.add(R.drawable.birthday6);
        stickerResIds.add(R.drawable.birthday7);
        stickerResIds.add(R.drawable.birthday8);
        stickerResIds.add(R.drawable.birthday9);
        stickerResIds.add(R.drawable.birthday10);
        stickerResIds.add(R.drawable.birthday11);
        stickerResIds.add(R.drawable.birthday12);
        stickerResIds.add(R.drawable.birthday13);
        stickerResIds.add(R.drawable.birthday16);
        stickerResIds.add(R.drawable.birthday17);
        stickerResIds.add(R.drawable.birthday18);
        stickerResIds.add(R.drawable.birthday19);
        stickerResIds.add(R.drawable.birthday20);
    }

    /**
     * Turns off edit mode on the previous selection, if there is one, and then selects the given
     * sticker and turns edit mode on for it.
     */
    private void setActiveSticker(StickerView sticker)
    {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        selectedSticker = sticker;
        selectedSticker.setInEdit(true);
    }

    /**
     * Same steps as setActiveSticker. Used for the gallery sticker in onActivityResult.
     */
    private void replaceActiveSticker(StickerView sticker) {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        selectedSticker = sticker;
        selectedSticker.setInEdit(true);
    }


    /**
     * Shows the interstitial only if one has finished loading. Otherwise it does nothing.
     */
    private void showInterstitial() {
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded())
            {
                interstitialAd.show();
            }
        }
    }

    /**
     * The dialog cannot be dismissed by back or by tapping outside. Its only button closes this
     * activity.
     */
    private void showUnsupportedDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.device_not_supported))
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        VideoplayAvtivity.this.finish();
                    }
                })
                .create()
                .show();
    }

    private void showStickerDialog()
    {
        // A new dialog is built on every tap of the sticker button, so the grid and tab listeners
        // are wired again each time.
        stickerDialog = new Dialog(this);
        stickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        stickerDialog.setContentView(R.layout.sticker_dialog);
        stickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        stickerGrid = stickerDialog.findViewById(R.id.gridSticker);
        // The love pack is the one shown when the dialog opens.
        loadLoveStickers();
        StickerAdapter adapter = new StickerAdapter(this, stickerResIds);
        stickerGrid.setAdapter(adapter);

        ImageView section_1=stickerDialog.findViewById(R.id.iv_1);
        // Each tab reloads stickerResIds and sets a new adapter on it, so the grid redraws with
        // the new pack.
        section_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadLoveStickers();
                StickerAdapter adapter = new StickerAdapter(VideoplayAvtivity.this, stickerResIds);
                stickerGrid.setAdapter(adapter);
            }
        });

        ImageView section_2=stickerDialog.findViewById(R.id.iv_2);
        section_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMonsterStickers();
                StickerAdapter adapter = new StickerAdapter(VideoplayAvtivity.this, stickerResIds);
                stickerGrid.setAdapter(adapter);
            }
        });

        ImageView section_3=stickerDialog.findViewById(R.id.iv_3);
        section_3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadArtStickers();
                StickerAdapter adapter = new StickerAdapter(VideoplayAvtivity.this, stickerResIds);
                stickerGrid.setAdapter(adapter);
            }
        });

        ImageView section_4=stickerDialog.findViewById(R.id.iv_4);
        section_4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadEmojiStickers();
                StickerAdapter adapter = new StickerAdapter(VideoplayAvtivity.this, stickerResIds);
                stickerGrid.setAdapter(adapter);
            }
        });

        ImageView section_5=stickerDialog.findViewById(R.id.iv_5);
        section_5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBirthdayStickers();
                StickerAdapter adapter = new StickerAdapter(VideoplayAvtivity.this, stickerResIds);
                stickerGrid.setAdapter(adapter);
            }
        });

        stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes whichever pack was last loaded into stickerResIds. The
                // dialog closes after one pick.
                addStickerView(stickerResIds.get(position));
                stickerDialog.dismiss();
            }
        });

        stickerDialog.show();
        // Copies the dialog window's attributes after show and widens them so the dialog fills the
        // screen in both directions.
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        Window window=stickerDialog.getWindow();
        wlp.copyFrom(window.getAttributes());
        wlp.width=WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height=WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

    }
    private void startProgressUpdates() {
        // Removing pending posts before posting keeps a single update chain, even when play is
        // tapped repeatedly.
        progressHandler.removeCallbacks(progressUpdater);
        progressHandler.postDelayed(progressUpdater, 100);
    }

    /**
     * Every 100 ms, copies the position and duration in milliseconds into the seek bar and time
     * labels, then reposts itself. It keeps running until its callbacks are removed, at the latest
     * in onDestroy.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Seek bar max and progress are in milliseconds, the same unit that formatTime and
            // videoView.seekTo use.
            progressSeekBar.setMax(videoView.getDuration());
            progressSeekBar.setProgress(videoView.getCurrentPosition());
            currentTimeText.setText(formatTime(""+progressSeekBar.getProgress()));
            totalTimeText.setText(formatTime(""+videoView.getDuration()));


            progressHandler.postDelayed(this, 100);
        }
    };


    /**
     * Creates a sticker from a drawable id, adds it to stickerFrame and stickerViews, and makes it
     * the selection. Its listener removes it from both on delete, moves it to the end of
     * stickerViews on bring-to-front, and moves edit mode to it on select.
     */
    private void addStickerView(int resId) {
        final StickerView stickerView = new StickerView(this);
        stickerView.setImageResource(resId);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDelete() {
                stickerViews.remove(stickerView);
                stickerFrame.removeView(stickerView);
            }

            @Override
            public final void onBringToFront(StickerView sticker) {
                int indexOf = stickerViews.indexOf(sticker);
                // A sticker that is already last stays put. For [A, B, C], bringing A forward
                // gives [B, C, A].
                if (indexOf == stickerViews.size() - 1) {
                    return;
                }
                View remove = stickerViews.remove(indexOf);
                // Adding at index size() appends the sticker to the end of the list.
                stickerViews.add(stickerViews.size(), remove);
            }

            @Override
            public final void onSelect(StickerView sticker) {
                selectedSticker.setInEdit(false);
                selectedSticker = sticker;
                selectedSticker.setInEdit(true);
            }

        });
        stickerFrame.addView(stickerView);
        stickerViews.add(stickerView);
        setActiveSticker(stickerView);
    }


    /**
     * The progress dialog is shown in onStart and dismissed in onFinish. onFinish opens the save
     * screen only when onFailure has not reported the job as failed.
     */
    private void runFfmpegCommand(String[] command) {
        // A new non-cancelable dialog is made for each save, so the user cannot dismiss it while
        // FFmpeg runs.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Sticker from video...");

        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                // Each execute gets a new handler, so this flag starts false for every run.
                private boolean failed;

                @Override
                public void onSuccess(String message) {
                    super.onSuccess(message);

                }

                @Override
                public void onFailure(String message) {
                    super.onFailure(message);
                    failed = true;
                    Toast.makeText(VideoplayAvtivity.this, R.string.save_failed, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    progressDialog.setMessage("Video Processing started : ");
                    progressDialog.show();

                }

                @Override
                public void onFinish() {
                    super.onFinish();

                    progressDialog.dismiss();
                    if (failed) {
                        return;
                    }
                    // The new file path goes to the save screen as the "videopath" extra. Request
                    // code 123 makes onActivityResult finish this screen when the save screen
                    // returns.
                    startActivityForResult(new Intent(VideoplayAvtivity.this, VideoSaveActivity.class).putExtra("videopath", String.valueOf(outputFile)), 123);
                    showInterstitial();

                }

                @Override
                public void onProgress(String message) {
                    super.onProgress(message);

                    Scanner scanner = new Scanner(message);
                    // Pulls the run of digits, colons and dots that follows "time=" in an FFmpeg
                    // progress line. Lines without a numeric "time=", such as time=N/A, give null
                    // and are ignored.
                    String time = scanner.findWithinHorizon(Pattern.compile("(?<=time=)[\\d:.]+"), 0);
                    if (time != null) {
                        // A value such as "00:00:34.56" splits into hours 0, minutes 0 and seconds
                        // 34.56. With videoDurationSeconds at 68, that gives 34.56 / 68 * 100 ≈
                        // 50.8, shown as 50 %.
                        String[] timeParts = time.split(":");
                        if (videoDurationSeconds != 0) {
                            float percent = ((Integer.parseInt(timeParts[0]) * 3600 + Integer.parseInt(timeParts[1]) * 60 + Float.parseFloat(timeParts[2])) / videoDurationSeconds * 100);
                            progressDialog.setMessage("Please Wait " + (int) percent + " %");

                        }
                    }
                }

            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.save_failed, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Reads the duration metadata in milliseconds and returns it as mm:ss, or as hh:mm:ss when it
     * is an hour or more. As a side effect it stores the length in seconds, plus a few extra
     * seconds, in videoDurationSeconds. Any exception, including a missing duration that makes
     * Long.parseLong fail, returns null and leaves videoDurationSeconds unchanged.
     */
    public static String getDurationText(File file) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(file.getPath());

            String durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Releasing before parsing frees the retriever even when the duration text fails to
            // parse.
            retriever.release();
            long duration = Long.parseLong(durationMs);

            // For 65000 ms this gives seconds 5, minutes 1 and hours 0, so the text is "01:05" and
            // videoDurationSeconds is 65 + 3 = 68. For 3723000 ms the text is "01:02:03" and the
            // length is 3723 + 2 = 3725.
            long seconds = (duration / 1000) % 60;
            long minutes = (duration / (1000 * 60)) % 60;
            // The % 24 drops whole days, so a video of 24 hours or more reports a shorter length.
            long hours = (duration / (1000 * 60 * 60)) % 24;

            String text;
            if (hours == 0)
            {
                videoDurationSeconds = (minutes * 60) + seconds + 3;
                text = String.format("%02d:%02d", minutes, seconds);
            }
            else
            {
                videoDurationSeconds = (hours * 3600) + (minutes * 60) + seconds + 2;
                text = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            }
            return text;
        } catch (Exception e) {
        }

        return null;

    }


    /**
     * Renders the frame and its sticker children into a bitmap of the frame's current on-screen
     * size. If the frame has not been laid out, its width is 0 and Bitmap.createBitmap throws
     * IllegalArgumentException.
     */
    private Bitmap captureLayout(FrameLayout frameLayout) {
        Bitmap bitmap = Bitmap.createBitmap(frameLayout.getWidth(), frameLayout.getHeight(), Bitmap.Config.ARGB_8888);
        frameLayout.draw(new Canvas(bitmap));
        return bitmap;
    }


    private void initViews()
    {

        cancelButton = findViewById(R.id.btCancel);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        saveButton = findViewById(R.id.btsave);
        saveButton.setOnClickListener(this);

        videoThumb = findViewById(R.id.video_thumb);
        videoView = findViewById(R.id.videoView);

        stickerFrame = findViewById(R.id.frm_sticker);
        // Tapping empty space in the frame, outside any sticker, clears edit mode on the selected
        // sticker.
        stickerFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectListener.onDeselect();
            }
        });



        playPauseButton = findViewById(R.id.video_playpause);
        progressSeekBar = findViewById(R.id.playpause_seek);
        currentTimeText = findViewById(R.id.txt_currenttime);
        totalTimeText = findViewById(R.id.txt_totaltime);

        stickerButton = findViewById(R.id.ll_sticker);
        stickerButton.setOnClickListener(this);
        findViewById(R.id.ll_gallery).setOnClickListener(this);


        myApp=new MyApp();

        videoView.setVideoPath(videoPath);

        startPosition = videoView.getCurrentPosition();

        // Once the video is prepared, it grabs the frame at startPosition and shows it in
        // videoThumb over the video until playback starts.
        videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(videoPath);
                try {
                    Bitmap bitmap = retriever.getFrameAtTime(startPosition);
                    videoThumb.setImageBitmap(bitmap);
                } catch (java.lang.OutOfMemoryError e) {
                    // If decoding the frame runs out of memory, it seeks the video to that
                    // position instead of showing a thumbnail.
                    videoView.seekTo(startPosition);
                }
                try {
                    retriever.release();
                } catch (IOException e) {
                }
            }
        });

        playPauseButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The thumbnail is cleared on the first tap so the playing video is no longer
                // covered.
                videoThumb.setImageBitmap(null);
                if (videoView.isPlaying())
                {
                    videoView.pause();
                    playPauseButton.setImageResource(R.drawable.play);
                }
                else
                {
                    videoView.start();
                    playPauseButton.setImageResource(R.drawable.pause);
                    // Progress updates start only when playback starts.
                    startProgressUpdates();

                }
            }
        });


        progressSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Stops the updater while the thumb is dragged. Otherwise its setProgress calls
                // would pull the thumb back to the playback position.
                progressHandler.removeCallbacks(progressUpdater);
                // The progress value is in milliseconds, the unit seekTo expects. Updates restart
                // after the seek.
                videoView.seekTo(progressSeekBar.getProgress());
                startProgressUpdates();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                progressHandler.removeCallbacks(progressUpdater);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });
    }




    /**
     * Builds the interstitial with the unit id from LauncherActivity.adSettings. When an ad is
     * closed, another is requested so a later save can show one.
     */
    private void loadInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(LauncherActivity.adSettings.getAdMobInter());

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {
                requestInterstitialAd();
            }
        });

    }





    /**
     * Puts a banner at index 0 of bannerContainer, filling its width. If loading fails, the
     * container is emptied on the UI thread through runOnUiThread, because views can only change
     * on the main thread.
     */
    private void loadBannerAd()
    {
        AdNetwork.init(this, "YOUR_APP_KEY", AdNetwork.AdUnit.BANNER);
        final FrameLayout bannerContainer = findViewById(R.id.bannerContainer);
        BannerLayout ironSourceBannerLayout = AdNetwork.createBanner(this, BannerSize.DEFAULT_SIZE);

        bannerContainer.addView(ironSourceBannerLayout, 0, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        ironSourceBannerLayout.setBannerListener(new BannerListener() {
            @Override
            public void onBannerLoaded() {

            }

            @Override
            public void onBannerClicked() {

            }

            @Override
            public void onBannerLoadFailed(AdError ironSourceError) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        bannerContainer.removeAllViews();
                    }
                });
            }

        });
        AdNetwork.loadBanner(ironSourceBannerLayout);
    }



    /**
     * Starts a load only when an interstitial exists and none is loaded yet, so a loaded ad is not
     * requested again.
     */
    private void requestInterstitialAd() {
        if (interstitialAd != null)
        {
            if (!interstitialAd.isLoaded())
            {
                AdRequest adRequest = new AdRequest.Builder()
                        .build();

                interstitialAd.loadAd(adRequest);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 carries a picked image. It becomes a sticker that fills the frame,
        // centred.
        if (requestCode == 1 && resultCode == RESULT_OK && intent != null && intent.getData() != null) {
            Uri data = intent.getData();
            try {
                // Decodes the picked image at full size from the content resolver. A failure to
                // read it is logged and no sticker is added.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data);
                final StickerView stickerView = new StickerView(this);
                stickerView.setBitmap(bitmap);
                // MATCH_PARENT with CENTER makes the sticker view fill the frame, centred.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                stickerFrame.addView(stickerView, params);
                stickerViews.add(stickerView);
                stickerView.setInEdit(true);
                // Moves the selection to the new sticker and turns off edit mode on the previous
                // one.
                replaceActiveSticker(stickerView);

                // Same delete, bring-to-front and select handling as for stickers added in
                // addStickerView.
                stickerView.setOperationListener(new StickerView.OperationListener() {
                    @Override
                    public void onDelete() {
                        stickerViews.remove(stickerView);
                        stickerFrame.removeView(stickerView);
                    }

                    @Override
                    public final void onBringToFront(StickerView sticker) {
                        int indexOf = stickerViews.indexOf(sticker);
                        if (indexOf == stickerViews.size() - 1) {
                            return;
                        }
                        View remove = stickerViews.remove(indexOf);
                        stickerViews.add(stickerViews.size(), remove);
                    }

                    @Override
                    public final void onSelect(StickerView sticker) {
                        selectedSticker.setInEdit(false);
                        selectedSticker = sticker;
                        selectedSticker.setInEdit(true);
                    }

                });

            } catch (IOException e) {

                e.printStackTrace();
            }
        }
        // Finishes on return from the save screen whatever result code that screen set.
        if (requestCode == 123)
        {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches the three buttons that initViews registers with this activity.
        switch (v.getId())
        {
            case R.id.ll_sticker:
                // Playback is paused and the button shows play before the sticker picker opens.
                videoView.pause();
                playPauseButton.setImageResource(R.drawable.play);
                showStickerDialog();
                break;
            case R.id.ll_gallery:
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
                break;
            case R.id.btsave:
                // Edit mode is cleared first, so the sticker is captured outside edit mode.
                deselectListener.onDeselect();
                saveStickerAndProcess(captureLayout(stickerFrame));
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoplay_avtivity);

        // The banner is loaded, the interstitial is created and its first load is requested before
        // the video is set up.
        loadBannerAd();
        loadInterstitialAd(this);
        requestInterstitialAd();

        // The video path comes from the "videopath" extra. It is read before initFfmpeg and
        // initViews, and initViews and every save use it.
        videoPath=getIntent().getStringExtra("videopath");
        initFfmpeg();

        // Output videos go to a folder named after the app under external storage, with an
        // ImageToVideo subfolder, which is created if it is missing.
        outputDir = new File(Environment.getExternalStorageDirectory().toString() +"/"+ getResources().getString(R.string.app_name) + "/ImageToVideo/");
        if (!outputDir.exists())
        {
            outputDir.mkdirs();
        }

        initViews();

    }

    @Override
    protected void onDestroy() {
        // Removes pending progressUpdater posts so it stops rescheduling itself after the activity
        // is destroyed.
        progressHandler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }



}
