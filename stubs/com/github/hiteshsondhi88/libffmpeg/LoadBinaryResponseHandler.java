// Part of the FFmpeg stand-in: told whether the ffmpeg binary runs (onSuccess) or fails (onFailure).
package com.github.hiteshsondhi88.libffmpeg;

public interface LoadBinaryResponseHandler {
    void onSuccess();

    void onFailure();
}
