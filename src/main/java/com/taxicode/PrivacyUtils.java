package com.taxicode;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.teldania.api.R;

/**
 * Shows the user agreement and the privacy policy, one at a time, each in a dialog with a button
 * that closes it.
 */
public class PrivacyUtils {
    private static Dialog mDialog;

    public static void showAgreement(Activity activity) {
        show(activity, R.string.user_agreement);
    }

    public static void showPrivacyPolicy(Activity activity) {
        show(activity, R.string.privacy_policy);
    }

    private static void show(Activity activity, int text) {
        // Closes a document still showing, so at most one dialog is held.
        onDestory();
        // With a null root the layout's own layout_ attributes are not applied.
        View view = activity.getLayoutInflater().inflate(R.layout.agreement_horizontal, null);
        ((TextView) view.findViewById(R.id.agreement_text)).setText(text);
        view.findViewById(R.id.agreement_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDestory();
            }
        });
        // PrivacyUtilsTest expects this style to give the dialog no title bar.
        mDialog = new Dialog(activity, R.style.dd_dialog);
        mDialog.setContentView(view);
        mDialog.show();
    }

    /**
     * Dismisses the document that still shows and lets it go.
     */
    public static void onDestory() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Cleared even when not showing, so the static field holds no activity once closed.
        mDialog = null;
    }
}
