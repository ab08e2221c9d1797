// Stand-in for the Android FFmpeg library, whose binaries can't run on this host: it hands the work
// to the machine's ffmpeg, named by the system property "ffmpeg.binary" (default "ffmpeg").
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;
    private volatile boolean running;

    /**
     * The context is ignored in this stub, unlike the library, which keeps the application context
     * to find the ffmpeg binary it installs in the app's own files.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    private static Process start(String... args) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("ffmpeg.binary", "ffmpeg"));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getOutputStream().close();
        return process;
    }

    /** Runs "ffmpeg -version": onSuccess when it exits cleanly, onFailure when it exits with an error. */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        int exit;
        try {
            Process process = start("-version");
            process.getInputStream().readAllBytes();
            exit = process.waitFor();
        } catch (IOException | InterruptedException e) {
            throw new FFmpegNotSupportedException(e);
        }
        if (exit == 0) {
            handler.onSuccess();
        } else {
            handler.onFailure();
        }
    }

    /** Runs "ffmpeg args" on a background thread; each line it prints goes to onProgress. */
    public void execute(final String[] args, final ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg is already running a command");
        }
        running = true;
        handler.onStart();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder output = new StringBuilder();
                int exit;
                try {
                    Process process = start(args);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    for (String line; (line = reader.readLine()) != null; ) {
                        output.append(line).append('\n');
                        final String progress = line;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onProgress(progress);
                            }
                        });
                    }
                    exit = process.waitFor();
                } catch (IOException | InterruptedException e) {
                    output.append(e);
                    exit = -1;
                }
                final boolean success = exit == 0;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        running = false;
                        if (success) {
                            handler.onSuccess(output.toString());
                        } else {
                            handler.onFailure(output.toString());
                        }
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }
}
