/*
 * Checks AdmobBridge's banner and interstitial with the game activity running, so the bridge has a
 * shared layout to put the banner on. An ad load is answered by a post to the main looper, so
 * tests idle the looper before they read the result. The bridge's static fields outlive each test,
 * so they are reset first.
 */
package org.briritra.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdmobBridgeTest {
    @Before
    public void startGame() {
        // These names must match AdmobBridge's static fields, because setStaticField throws on a
        // name it cannot find.
        for (String field : new String[] {"adView", "interAd", "admobBannerID", "admobInterstitialID"}) {
            ReflectionHelpers.setStaticField(AdmobBridge.class, field, null);
        }
        ReflectionHelpers.setStaticField(AdmobBridge.class, "isReady", false);
        // Building the game activity gives the bridge a fresh shared layout for this test.
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerShowsAtTheBottomHidesAndComesBack() {
        RelativeLayout layout = AppActivity.getSharedLayout();
        // Hiding before any show must not fail, and it leaves the layout empty.
        AdmobBridge.hideAdmobBanner();
        assertEquals(0, layout.getChildCount());

        AdmobBridge.setAdmobIDs("banner", "interstitial");
        AdmobBridge.showAdmobBanner();
        // Idle so that work posted to the main thread has run before the layout is read.
        idle();
        AdView banner = (AdView) layout.getChildAt(0);
        assertEquals(1, layout.getChildCount());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        // The height comes from the banner's minimum height of 50 dp times the density, for
        // example 150 px at a density of 3.
        assertTrue(banner.isShown() && banner.getHeight() > 0);

        AdmobBridge.hideAdmobBanner();
        assertEquals(0, layout.getChildCount());
        // A second show re-adds the same view without an idle instead of building a new banner.
        AdmobBridge.showAdmobBanner();
        assertSame(banner, layout.getChildAt(0));
    }

    @Test
    public void interstitialLoadsShowsAndReloadsOnClose() {
        AdmobBridge.setAdmobIDs("banner", "interstitial");
        AdmobBridge.loadAdmobInterstitial();
        idle();
        assertTrue(AdmobBridge.isAdmobInterstitialReady());

        AdmobBridge.showAdmobInterstitial();
        // show() clears the loaded flag, so the bridge reports not ready while the ad is open.
        Dialog placeholder = ShadowDialog.getLatestDialog();
        assertTrue(placeholder.isShowing());
        assertFalse(AdmobBridge.isAdmobInterstitialReady());

        // Back dismisses the dialog, and its dismiss listener calls onAdClosed. The bridge must
        // then start a new load, which is ready after the idle.
        placeholder.onBackPressed();
        idle();
        assertFalse(placeholder.isShowing());
        assertTrue(AdmobBridge.isAdmobInterstitialReady());
    }

    @Test
    public void interstitialShownBeforeLoadStartsALoad() {
        AdmobBridge.setAdmobIDs("banner", "interstitial");
        // With nothing loaded, a show opens no dialog, but it must create the ad and start a load.
        AdmobBridge.showAdmobInterstitial();
        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(AdmobBridge.interAd);
        idle();
        assertTrue(AdmobBridge.isAdmobInterstitialReady());
    }

    @Test
    public void loadWithoutIdsFails() {
        // No ad unit ids were set, so the load fails. The bridge must log the failure under its
        // tag and stay not ready.
        AdmobBridge.loadAdmobInterstitial();
        idle();
        assertTrue(ShadowLog.getLogsForTag("AdmobBridge").stream()
                .anyMatch(log -> log.msg.startsWith("onAdFailedToLoad")));
        assertFalse(AdmobBridge.isAdmobInterstitialReady());
    }
}
