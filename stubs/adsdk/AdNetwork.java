// Stand-in for the banner ad SDK. No ad network is reached here, so every banner load fails.
package adsdk;

import android.app.Activity;

import aderrors.AdError;

public class AdNetwork {
    public enum AdUnit { BANNER }

    public static void init(Activity activity, String appKey, AdUnit... adUnits) {
    }

    public static BannerLayout createBanner(Activity activity, BannerSize size) {
        return new BannerLayout(activity);
    }

    public static void loadBanner(BannerLayout banner) {
        if (banner.listener != null) {
            banner.listener.onBannerLoadFailed(new AdError());
        }
    }
}
