// Stand-in for the banner ad SDK's banner size; no ad network is reached here.
package adsdk;

public class BannerSize {
    public static final BannerSize DEFAULT_SIZE = new BannerSize();
}
