// Stand-in for the Mobile Ads SDK (an ad service: it serves no ads): a full-screen ad, shown as a
// plain placeholder dialog that a tap or back closes.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;

public class InterstitialAd {
    private final Context context;
    private final AdRequest.Ad ad = new AdRequest.Ad();

    public InterstitialAd(Context context) {
        this.context = context;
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

    public boolean isLoaded() {
        return ad.loaded;
    }

    /** Shows the loaded ad once; the next show needs a new load. */
    public void show() {
        if (!ad.loaded) {
            return;
        }
        ad.loaded = false;
        // The SDK shows its ad in its own activity; here it is a dialog over the caller.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View placeholder = new View(context);
        placeholder.setBackgroundColor(Color.parseColor("#F5A623"));
        placeholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(placeholder);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (ad.listener != null) {
                    ad.listener.onAdClosed();
                }
            }
        });
        dialog.show();
        if (ad.listener != null) {
            ad.listener.onAdOpened();
        }
    }
}
