// Stand-in for the Mobile Ads SDK (an ad service: it serves no ads): the size of a banner.
package com.google.android.gms.ads;

/**
 * Smart banner is always 50 dp here; the SDK picks its height by screen.
 */
public final class AdSize {
    /** Full width, at the height of a phone's banner. */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
