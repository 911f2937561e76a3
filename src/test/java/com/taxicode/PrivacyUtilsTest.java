/*
 * Checks the documents that the links in the consent text open through PrivacyUtils. Each test
 * gets a fresh DasActivity and its consent dialog, taps a link at a character offset, and checks
 * the new dialog that appears. That dialog must show the right string, close on its button and
 * leave the consent dialog showing. Destroying the activity must dismiss the dialog and clear
 * PrivacyUtils' static field.
 */
package com.taxicode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Window;
import android.widget.TextView;

import com.teldania.api.DasActivity;
import com.teldania.api.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The documents that the links in DasActivity's consent text open. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyUtilsTest {
    /**
     * JUnit makes a new instance for each test, so these initialisers build a new activity every
     * time, and the latest dialog right after setup() is taken as the consent.
     */
    private final ActivityController<DasActivity> controller = Robolectric.buildActivity(DasActivity.class).setup();
    private final Dialog consent = ShadowDialog.getLatestDialog();

    /** Taps the consent text's link at the given character and returns the document it shows. */
    private Dialog tap(int at) {
        TextView text = consent.findViewById(R.id.per_text);
        ((Spanned) text.getText()).getSpans(at, at + 1, ClickableSpan.class)[0].onClick(text);
        Dialog document = ShadowDialog.getLatestDialog();
        // The identity check keeps the consent dialog itself from passing as the document.
        assertTrue(document != consent && document.isShowing());
        assertTrue(document.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        return document;
    }

    private void assertShowsAndCloses(Dialog document, int text) {
        assertEquals(controller.get().getString(text),
                ((TextView) document.findViewById(R.id.agreement_text)).getText().toString());
        // Closing the document must leave the consent dialog open underneath, so the user still
        // has to agree or refuse.
        document.findViewById(R.id.agreement_close).performClick();
        assertFalse(document.isShowing());
        assertTrue(consent.isShowing());
    }

    @Test
    public void privacyPolicyOpensFromBothLinks() {
        assertShowsAndCloses(tap(50), R.string.privacy_policy);
        // Offset 361 lies in a second link to the same policy, so both links must open it.
        assertShowsAndCloses(tap(361), R.string.privacy_policy);
    }

    @Test
    public void userAgreementOpensFromItsLink() {
        assertShowsAndCloses(tap(57), R.string.user_agreement);
    }

    @Test
    public void destroyDismissesTheDocument() {
        Dialog document = tap(50);
        // After destroy the static field must be null, as onDestory leaves it. A dialog left there
        // would keep a reference to the destroyed activity.
        controller.destroy();
        assertFalse(document.isShowing());
        assertNull(ReflectionHelpers.getStaticField(PrivacyUtils.class, "mDialog"));
    }
}
