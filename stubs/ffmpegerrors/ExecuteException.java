// Part of the FFmpeg stand-in: thrown when a command is asked for while another still runs.
package ffmpegerrors;

public class ExecuteException extends Exception {
    public ExecuteException(String message) {
        super(message);
    }
}
