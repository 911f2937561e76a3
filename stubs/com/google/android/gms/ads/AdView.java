// Stand-in for the Mobile Ads SDK (an ad service: it serves no ads): a banner that shows as one
// solid band of banner height.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final AdRequest.Ad ad = new AdRequest.Ad();

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.parseColor("#F5A623"));
    }

    public void setAdSize(AdSize adSize) {
        setMinimumHeight(Math.round(adSize.heightDp * getResources().getDisplayMetrics().density));
    }

    public void setAdUnitId(String adUnitId) {
        ad.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        ad.listener = listener;
    }

    public void loadAd(AdRequest request) {
        ad.load();
    }

    /**
     * Does nothing here; the SDK pauses ad refresh.
     */
    public void pause() {
    }

    public void resume() {
    }
}
