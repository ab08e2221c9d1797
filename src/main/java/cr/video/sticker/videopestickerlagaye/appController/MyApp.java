package cr.video.sticker.videopestickerlagaye.appController;

import android.app.Application;

/**
 * The app's Application. It holds the path of the last sticker image that the editor saved.
 */
public class MyApp extends Application {
    private String stickerImagePath;

    public String getStickerImagePath() {
        return stickerImagePath;
    }

    public void setStickerImagePath(String stickerImagePath) {
        this.stickerImagePath = stickerImagePath;
    }
}
