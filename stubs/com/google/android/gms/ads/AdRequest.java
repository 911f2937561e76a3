// Stand-in for the Mobile Ads SDK (an ad service: it serves no ads): a request for one ad.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    /**
     * What a banner or an interstitial holds of its ad. A load is answered on the main thread:
     * loaded, or failed when no ad unit id was set. The listener is read when the answer comes, so
     * one set just after the load still hears it.
     */
    static class Ad {
        /** The error that a load without an ad unit id gets. */
        private static final int ERROR_CODE_INVALID_REQUEST = 1;

        String adUnitId;
        AdListener listener;
        boolean loaded;

        void load() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (adUnitId != null) {
                        loaded = true;
                    }
                    if (listener == null) {
                        return;
                    }
                    if (loaded) {
                        listener.onAdLoaded();
                    } else {
                        listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
                    }
                }
            });
        }
    }

    public static class Builder {
        /**
         * The device id is ignored here; the SDK's builder keeps it in the request.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
