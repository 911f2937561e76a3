/*
 * Exposes static entry points that the game uses to show or hide a bottom banner ad and to load,
 * show and query a full-screen interstitial through the Google Mobile Ads SDK. Every ad operation
 * is posted to the UI thread of the shared AppActivity. The banner and interstitial objects are
 * created on first use and then kept in static fields for reuse. setAdmobIDs must run before the
 * first show or load, because each unit ID is read only when its ad object is built. A listener on
 * the interstitial tracks readiness in a shared flag and requests a fresh ad each time one is
 * closed.
 */
package org.briritra.bridge;

import android.util.Log;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.cocos2dx.cpp.AppActivity;

public class AdmobBridge
{
    private static final String TAG = AdmobBridge.class.getSimpleName();
    /**
     * Both test device constants are added to every AdRequest built in this class, so the matching
     * devices receive test ads instead of live ones.
     */
    private static final String TEST_DEVICE = "6496D9F1B063EE8DAC23E5760D513DAA";
    private static final String TEST_DEVICE_HW = "033B3DFC1417DAC9E58356178AA6571C";

    /**
     * Created by the first showAdmobBanner call and kept afterwards; hideAdmobBanner detaches it
     * from the layout but never clears this field.
     */
    public static AdView adView;
    /**
     * Created once by loadAdmobInterstitial; every later load reuses this same instance.
     */
    public static InterstitialAd interAd;
    /**
     * Set true by onAdLoaded, set false by onAdOpened, and overwritten by interAdLoadNew; it is
     * written on the UI thread but read by isAdmobInterstitialReady on whatever thread calls it.
     */
    private static boolean isReady;
    private static String admobBannerID;
    private static String admobInterstitialID;

    /**
     * Stores the unit IDs read when the banner or interstitial is first constructed; calling it
     * after that does not change ad objects that already exist.
     */
    public static void setAdmobIDs(String bannerID,String interstitialID)
    {
         admobBannerID = bannerID;
         admobInterstitialID = interstitialID;
    }

    /**
     * Handles three cases on the UI thread: with no banner yet it builds, loads and attaches one;
     * with a banner detached by hideAdmobBanner it re-attaches and resumes it; with a banner
     * already attached it does nothing, so repeated calls add no second view.
     */
    public static void showAdmobBanner()
    {
        AppActivity.cppSharedContext.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (AdmobBridge.adView == null)
                {
                    AdmobBridge.adView = new AdView(AppActivity.cppSharedContext);
                    AdmobBridge.adView.setAdSize(AdSize.SMART_BANNER);
                    AdmobBridge.adView.setAdUnitId(admobBannerID);
                    AdRequest adRequest = new AdRequest.Builder().addTestDevice(TEST_DEVICE).addTestDevice(TEST_DEVICE_HW).build();
                    AdmobBridge.adView.loadAd(adRequest);
                    // The banner listener only logs each event and defers to AdListener; none of
                    // these callbacks change any state in this class.
                    AdmobBridge.adView.setAdListener(new AdListener()
                    {
                        @Override
                        public void onAdClosed()
                        {
                            Log.d(TAG, "BANNER onAdClosed: ");
                            super.onAdClosed();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode)
                        {
                            Log.d(TAG, "BANNER onAdFailedToLoad: " + errorCode);
                            super.onAdFailedToLoad(errorCode);
                        }

                        @Override
                        public void onAdLeftApplication()
                        {
                            Log.d(TAG, "BANNER onAdLeftApplication: ");
                            super.onAdLeftApplication();
                        }

                        @Override
                        public void onAdOpened()
                        {
                            Log.d(TAG, "BANNER onAdOpened: ");
                            super.onAdOpened();
                        }

                        @Override
                        public void onAdLoaded()
                        {
                            Log.d(TAG, "BANNER onAdLoaded: ");
                            super.onAdLoaded();
                        }
                    });
                    // The banner spans the full width at its own height and is pinned to the
                    // bottom edge of the shared RelativeLayout.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    AppActivity.getSharedLayout().addView(AdmobBridge.adView, params);
                }
                else if (AdmobBridge.adView.getParent() == null)
                {
                    AppActivity.getSharedLayout().addView(adView);
                    AdmobBridge.adView.resume();
                }

            }
        });

    }

    /**
     * Pauses the banner and removes it from the layout but keeps the view, so showAdmobBanner can
     * re-attach it later; before the first show this does nothing.
     */
    public static void hideAdmobBanner()
    {
        AppActivity.cppSharedContext.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (AdmobBridge.adView != null)
                {
                    AdmobBridge.adView.pause();
                    AppActivity.getSharedLayout().removeView(AdmobBridge.adView);
                }
            }
        });
    }

    /**
     * With an existing interstitial this only requests a new ad; otherwise it builds the instance
     * with the stored unit ID, attaches the readiness listener, and then requests the first ad.
     */
    public static void loadAdmobInterstitial()
    {
        AppActivity.cppSharedContext.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                if (AdmobBridge.interAd != null)
                {
                    interAdLoadNew();
                }
                else
                {
                    AdmobBridge.interAd = new InterstitialAd(AppActivity.cppSharedContext);
                    AdmobBridge.interAd.setAdUnitId(admobInterstitialID);
                    AdmobBridge.interAd.setAdListener(new AdListener()
                    {
                        @Override
                        public void onAdClosed()
                        {
                            Log.d(TAG, "onAdClosed: ");
                            super.onAdClosed();
                            // Closing a shown ad immediately requests the next one, so a later
                            // show can find an ad already loaded.
                            interAdLoadNew();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode)
                        {
                            Log.d(TAG, "onAdFailedToLoad: ");
                            super.onAdFailedToLoad(errorCode);
                        }

                        @Override
                        public void onAdOpened()
                        {
                            Log.d(TAG, "onAdOpened: ");
                            super.onAdOpened();
                            // An ad that has been shown is used up, so the flag stays false until
                            // the next onAdLoaded.
                            isReady = false;
                        }

                        @Override
                        public void onAdLoaded()
                        {
                            Log.d(TAG, "onAdLoaded: ");
                            super.onAdLoaded();
                            isReady = true;
                        }

                        @Override
                        public void onAdLeftApplication()
                        {
                            Log.d(TAG, "onAdLeftApplication: ");
                            super.onAdLeftApplication();
                        }
                    });
                    interAdLoadNew();
                }
            }
        });

    }

    /**
     * Posts a new load request to the UI thread; it needs interAd to be non-null, which holds for
     * both callers, since loadAdmobInterstitial creates it first and onAdClosed only fires on an
     * existing instance.
     */
    private static void interAdLoadNew()
    {
        AppActivity.cppSharedContext.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AdRequest adRequest = new AdRequest.Builder().addTestDevice(TEST_DEVICE).addTestDevice(TEST_DEVICE_HW).build();
                AdmobBridge.interAd.loadAd(adRequest);
                // loadAd is asynchronous, so this reads whatever isLoaded reports right after the
                // request is issued; onAdLoaded sets the flag true once the ad arrives.
                isReady = AdmobBridge.interAd.isLoaded();
            }
        });
    }

    /**
     * Without a loaded ad it starts a load instead of showing, so the caller must call again to
     * display it; for example, a first call with interAd null creates and loads it, and a later
     * call after onAdLoaded shows the ad.
     */
    public static void showAdmobInterstitial()
    {
        AppActivity.cppSharedContext.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (AdmobBridge.interAd != null && AdmobBridge.interAd.isLoaded())
                {
                    AdmobBridge.interAd.show();
                }
                else
                {
                    loadAdmobInterstitial();
                }

            }
        });
    }


    /**
     * Reads the flag without switching threads; it returns false until an interstitial exists and
     * its listener has reported a load.
     */
    public static boolean isAdmobInterstitialReady()
    {
        return AdmobBridge.interAd != null && isReady;
    }

}
