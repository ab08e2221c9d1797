// Part of the FFmpeg stand-in: thrown when the ffmpeg binary can't be started on this machine.
package ffmpegerrors;

public class DeviceNotSupportedException extends Exception {
    public DeviceNotSupportedException(Throwable cause) {
        super(cause);
    }
}
