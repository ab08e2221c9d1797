// Stand-in for the banner ad SDK's banner view: an empty FrameLayout, as no ad is ever served here.
package adsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import adcallbacks.BannerListener;

public class BannerLayout extends FrameLayout {
    BannerListener listener;

    public BannerLayout(Activity activity) {
        super(activity);
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }
}
