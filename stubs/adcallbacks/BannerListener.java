// Stand-in for the banner ad SDK's listener; no ad network is reached here.
package adcallbacks;

import aderrors.AdError;

public interface BannerListener {
    void onBannerLoaded();

    void onBannerClicked();

    void onBannerLoadFailed(AdError error);
}
