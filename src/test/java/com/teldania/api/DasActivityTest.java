/*
 * Drives DasActivity through its consent flow under Robolectric: the consent dialog's text, size
 * and back handling, the agree and disagree buttons, the answer to the permission request, and the
 * skip when every permission is already held. State goes in through permissions granted on the
 * application shadow before the activity is built, and comes out through the "percancel" and
 * "perok" flags in the "secret" preferences. Each test builds its activity with setup(), so
 * onCreate has already run, and it reads the consent as the latest dialog.
 */
package com.teldania.api;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.taxicode.Dir;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DasActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the preferences file the activity writes. Tests seed it before the build and read it
     * afterwards.
     */
    private final SharedPreferences preferences = app.getSharedPreferences("secret", Context.MODE_PRIVATE);

    private Dialog launchWithConsent() {
        Robolectric.buildActivity(DasActivity.class).setup();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Checks what the consent must show in either orientation: the expected opening text and
     * exactly three links. Every bold span must be a label ending in a full-width colon, and the
     * window must have the given pixel size. Back must not close the dialog, so the user has to
     * pick a button.
     */
    private void assertConsentShows(Dialog consent, int width, int height) {
        assertTrue(consent.isShowing());
        Spanned text = (Spanned) ((TextView) consent.findViewById(R.id.per_text)).getText();
        assertTrue(text.toString().startsWith("尊敬的用户"));
        assertEquals(3, text.getSpans(0, text.length(), ClickableSpan.class).length);
        for (StyleSpan label : text.getSpans(0, text.length(), StyleSpan.class)) {
            assertTrue(text.subSequence(text.getSpanStart(label), text.getSpanEnd(label)).toString().endsWith("："));
        }
        WindowManager.LayoutParams size = consent.getWindow().getAttributes();
        assertEquals(width, size.width);
        assertEquals(height, size.height);
        consent.onBackPressed();
        assertTrue(consent.isShowing());
    }

    @Test
    public void consentShowsInPortrait() {
        Dialog consent = launchWithConsent();
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        // In portrait the width is the screen less 100 px and the height is three quarters of the
        // screen, by integer division. For example, a 320x470 screen gives 220x352.
        assertConsentShows(consent, screen.widthPixels - 100, screen.heightPixels * 3 / 4);
        // Portrait stacks the buttons under the text; landscape puts them side by side in a row.
        assertSame(consent.findViewById(R.id.per_text).getParent(), consent.findViewById(R.id.dd_agree).getParent());
    }

    @Test
    @Config(qualifiers = "land")
    public void consentShowsInLandscape() {
        Dialog consent = launchWithConsent();
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        // In landscape both sides are the screen less 100 px.
        assertConsentShows(consent, screen.widthPixels - 100, screen.heightPixels - 100);
        assertNotSame(consent.findViewById(R.id.per_text).getParent(), consent.findViewById(R.id.dd_agree).getParent());
    }

    @Test
    public void agreeClearsFlagsAndAsksForTheMissingPermissions() {
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        // Both flags start out true, so the test can see the agree button set them to false.
        preferences.edit().putBoolean("percancel", true).putBoolean("perok", true).commit();
        DasActivity activity = Robolectric.buildActivity(DasActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.dd_agree).performClick();
        // The default is true, so only a stored false passes.
        assertFalse(preferences.getBoolean("percancel", true));
        assertFalse(preferences.getBoolean("perok", true));
        // READ_PHONE_STATE is already held, so the request holds only the other two, in
        // PermissionChecker's order.
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void permissionAnswerStoresWhetherAnyWasDeniedAndEntersTheGame() {
        // Runs once with all three permissions granted and once with the last one denied. Each
        // pass builds a new activity.
        for (boolean denied : new boolean[] {false, true}) {
            DasActivity activity = Robolectric.buildActivity(DasActivity.class).setup().get();
            ShadowDialog.getLatestDialog().findViewById(R.id.dd_agree).performClick();
            PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            int last = denied ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
            // Nothing was granted beforehand, so the request holds all three. The results array
            // lines up with them in the same order.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, last});
            // The default is the opposite of the expected value, so this passes only if the
            // activity stored percancel. It must be true exactly when some permission was denied.
            assertEquals(denied, preferences.getBoolean("percancel", !denied));
            // The game starts whether the answer was granted or denied.
            assertEquals(AppActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void disagreeFinishesWithoutTheGame() {
        DasActivity activity = Robolectric.buildActivity(DasActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.dd_disagree).performClick();
        // Refusing finishes the startup activity and starts no other activity.
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void allPermissionsHeldSkipsTheConsent() {
        shadowOf(app).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION);
        preferences.edit().putBoolean("percancel", true).commit();
        DasActivity activity = Robolectric.buildActivity(DasActivity.class).setup().get();
        // With every permission held no consent dialog is shown, yet percancel is still cleared
        // and the startup runs on to the end.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(preferences.getBoolean("percancel", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startupInitsDirAndOpensTheGame() {
        shadowOf(app).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION);
        DasActivity activity = Robolectric.buildActivity(DasActivity.class).setup().get();
        // The activity field in Dir is private, so it is read by reflection. It must hold the
        // startup activity.
        assertSame(activity, ReflectionHelpers.getField(Dir.getInstance(), "activity"));
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Starts the game activity from the very intent the startup sent. It must set the static
        // context and make the shared layout the first child of its content view.
        AppActivity appActivity = Robolectric.buildActivity(AppActivity.class, game).setup().get();
        assertSame(appActivity, AppActivity.cppSharedContext);
        ViewGroup content = appActivity.findViewById(android.R.id.content);
        assertSame(AppActivity.getSharedLayout(), content.getChildAt(0));
    }
}
