package cr.video.sticker.videopestickerlagaye.ui;

/**
 * The ad unit ids that the screens read.
 */
public class AdSettings {
    private final String adMobInter;

    public AdSettings(String adMobInter) {
        this.adMobInter = adMobInter;
    }

    public String getAdMobInter() {
        return adMobInter;
    }
}
