// Part of the FFmpeg stand-in: thrown when the ffmpeg binary can't be started on this machine.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(Throwable cause) {
        super(cause);
    }
}
