/*
 * Gates game startup behind a consent dialog and runtime permission requests, then runs a fixed
 * queue of startup steps. onCreate asks PermissionChecker which permissions are still missing. If
 * none are missing it starts the queue at once. Otherwise it shows an orientation-specific
 * background and a consent dialog whose agree button either starts the queue or requests the
 * permissions. onRequestPermissionsResult records the outcome in preferences and starts the queue
 * whatever the outcome. run() fills mProcessor, and next() is then called once per step, so next()
 * must not run before run().
 */
package com.teldania.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.taxicode.CoreBridge;
import com.taxicode.Dir;
import com.taxicode.PermissionChecker;
import com.taxicode.PrivacyUtils;
import com.taxicode.ax.Albxs;
import com.taxicode.ax.EnterGameStep;
import com.taxicode.ax.Klbxj;
import com.taxicode.ax.StartupStep;
import com.taxicode.ax.Uiijx;

import java.util.LinkedList;
import java.util.List;

import android.support.v4.app.ActivityCompat;

public class DasActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private Handler mHandler;
    /**
     * Startup steps, consumed front to back by next(); null until run() creates it.
     */
    private LinkedList<StartupStep> mProcessor;
    private Dir mDir;

    /**
     * Dialog content inflated in onCreate and handed to showPermissionDialog; only set when some
     * permission is missing.
     */
    private View mRootView;

    private SharedPreferences preferences;
    /**
     * Permissions still missing, as returned by PermissionChecker; the dialog buttons re-check it
     * for null or empty before deciding whether to request or to start directly.
     */
    private List<String> permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        // Stores the application context rather than the activity in a static field, so the stored
        // value does not refer to this activity once it is destroyed.
        CoreBridge.CONTEXT = this.getApplicationContext();

        // Records the check time and marks permissions as initialized on every launch
        boolean first = true;
        preferences = getSharedPreferences("secret", MODE_PRIVATE);
        preferences.getLong("sec_time", -1L);
        preferences.getBoolean("per_inited", false);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("sec_time", System.currentTimeMillis());
        editor.putBoolean("per_inited", true);
        editor.commit();
        preferences.getBoolean("perok", false);
        // Null and an empty list are treated alike below: both mean nothing needs requesting, so
        // the dialog is skipped and the startup queue runs straight away with percancel recorded
        // as false.
        permissions = PermissionChecker.checkSelfPermission(DasActivity.this);
        if (permissions == null || permissions.size() <= 0) {
            SharedPreferences.Editor canceled = preferences.edit();
            canceled.putBoolean("percancel", false);
            canceled.commit();
            run();
        } else {
            // Orientation picks the layout pair: portrait uses the _ver layouts and sets first to
            // true, any other orientation uses the plain ones and sets first to false. first only
            // changes the dialog size later.
            int ori = getResources().getConfiguration().orientation;
            if (ori == Configuration.ORIENTATION_PORTRAIT) {
                // Layouts, ids and styles are all resolved by name through getIdentifier, so the
                // resources must exist under exactly these names in this package; a missing one
                // yields id 0.
                mRootView = getLayoutInflater().inflate(getResources().getIdentifier("permissioinlayout_ver", "layout", getPackageName()), null);
                first = true;
                View b = getLayoutInflater().inflate(getResources().getIdentifier("bk_ver", "layout", getPackageName()), null);
                // The background view becomes the activity content while mRootView is shown
                // separately inside the dialog.
                setContentView(b);
            } else {
                mRootView = getLayoutInflater().inflate(getResources().getIdentifier("permissioinlayout", "layout", getPackageName()), null);
                first = false;
                View b = getLayoutInflater().inflate(getResources().getIdentifier("bk", "layout", getPackageName()), null);
                setContentView(b);
            }
            initView(first);
        }
    }

    private void showCancelDialog(boolean first) {
        View agreeView = LayoutInflater.from(this).inflate(getResources().getIdentifier("dialog_per", "layout", getPackageName()), null);
        TextView centerText = agreeView.findViewById(getResources().getIdentifier("per_text", "id", getPackageName()));
        String text = "不同意《用户协议》或《隐私政策》的授权，您将无法正常体验本游戏，请确认是否取消授权。";
        setCancelText(centerText, text);
        final Dialog dialog = new Dialog(this, getResources().getIdentifier("dd_dialog", "style", getPackageName()));
        dialog.setContentView(agreeView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        agreeView.findViewById(getResources().getIdentifier("dd_dialog_ok", "id", getPackageName())).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (permissions == null || permissions.size() == 0) {
                    enterGame();
                } else {
                    PermissionChecker.requestPermission(DasActivity.this, permissions);
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        agreeView.findViewById(getResources().getIdentifier("dd_dialog_cancel", "id", getPackageName())).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                enterGame();
            }
        });
        dialog.show();
        Window window = dialog.getWindow();
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        window.setBackgroundDrawableResource(android.R.color.transparent);//去除白色边栏
        if (first) {
            window.setLayout(width - 100, (height * 1 / 4) + 50);
        } else {
            window.setLayout(width * 1 / 2, height * 1 / 2);
        }
    }

    private void setCancelText(TextView textView, String desc) {
        SpannableStringBuilder end = new SpannableStringBuilder(desc);
        ClickableSpan agreementLink = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyUtils.showAgreement(DasActivity.this);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#35c7bf"));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan privacyLink = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyUtils.showPrivacyPolicy(DasActivity.this);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#35c7bf"));
                ds.setUnderlineText(false);
            }
        };
        end.setSpan(agreementLink, 3, 9, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        end.setSpan(privacyLink, 10, 16, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setText(end);
    }

    /**
     * Builds and shows the non-cancelable consent dialog on the given view. Neither back nor an
     * outside touch closes it, so the two buttons are the only way out.
     */
    private void showPermissionDialog(View agreeView, boolean first) {
        TextView centerText = agreeView.findViewById(getResources().getIdentifier("per_text", "id", getPackageName()));
        String text = "尊敬的用户：\n" +
                "\n" +
                "  欢迎您使用本游戏，我们非常重视您的个人信息和隐私保护。在您使用本游戏前请自行阅读《隐私政策》和《用户协议》中所有的条款，包括：\n" +
                "1.为了您有良好的游戏体验，我们会基于具体的场景收集您的个人信息。\n" +
                "2.我们会基于先进的技术和管理措施保证您个人信息的安全。\n" +
                "3.基于您的授权，我们会收集以下权限:\n" +
                "设备信息：确定设备ID、MAC地址、IMEI号等信息，保证游戏安全性。\n" +
                "文件储存：以便保存玩家当前的数据并存储。\n" +
                "位置信息：因各渠道、地区有差异，为了实现广告内容精准多样化，需要您授权调用您所使用设备中的位置权限。\n" +
                "软件安装列表：我们会收集您移动设备上已装的应用软件列表，提取您的浏览行为习惯等特征，并基于特征标签向与您具备相似标签的用户群体推广让您更容易感兴趣的信息和促销活动服务。\n" +
                "更多获取权限说明请阅读《隐私政策》，如不同意授权，进入游戏后有可能无法完美运行。";
        // The link and bold spans are placed at fixed character offsets into this exact string, so
        // any edit to the text must be matched by new offsets in setPrivacyText.
        setPrivacyText(centerText, text);
        final Dialog dialog = new Dialog(this, getResources().getIdentifier("dd_dialog", "style", getPackageName()));
        dialog.setContentView(agreeView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        agreeView.findViewById(getResources().getIdentifier("dd_agree", "id", getPackageName())).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Agreeing resets both percancel and perok to false before anything else, and
                // commit() writes them synchronously.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("percancel", false);
                editor.putBoolean("perok", false);
                editor.commit();
                // With nothing to request the game starts here; otherwise the game starts later
                // from onRequestPermissionsResult once the system permission prompt is answered.
                if (permissions == null || permissions.size() == 0) {
                    enterGame();
                } else {
                    PermissionChecker.requestPermission(DasActivity.this, permissions);
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        agreeView.findViewById(getResources().getIdentifier("dd_disagree", "id", getPackageName())).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disagreeing closes the activity without running any startup step.
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
        Window window = dialog.getWindow();
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        window.setBackgroundDrawableResource(android.R.color.transparent);//去除白色边栏
        // Size depends on orientation. For a 1080x2340 portrait screen this gives 980 by 1755
        // (three quarters of the height); for a 2340x1080 landscape screen it gives 2240 by 980.
        if (first) {

            window.setLayout(width - 100, height * 3 / 4);
        } else {

            window.setLayout(width - 100, height - 100);
        }
    }

    /**
     * Any failure while building or showing the dialog, such as a view id that resolved to 0 so
     * that findViewById returns null, is caught and the game is started without consent being
     * shown.
     */
    private void initView(final boolean first) {
        try {
            showPermissionDialog(mRootView, first);
        } catch (Throwable t) {
            t.printStackTrace();
            enterGame();
        }
    }

    /**
     * Single entry used by the dialog and the permission callback; it only delegates to run().
     */
    private void enterGame() {
        run();
    }

    /**
     * Makes two privacy-policy links and one agreement link clickable, and bolds four ranges, all
     * at hard-coded offsets into text. Spans use INCLUSIVE_INCLUSIVE, so characters inserted at a
     * span edge join that span.
     */
    private void setPrivacyText(TextView centerText, String text) {
        SpannableStringBuilder end = new SpannableStringBuilder(text);
        ClickableSpan privacyLink = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyUtils.showPrivacyPolicy(DasActivity.this);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#35c7bf"));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan agreementLink = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyUtils.showAgreement(DasActivity.this);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#35c7bf"));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan lastPrivacyLink = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyUtils.showPrivacyPolicy(DasActivity.this);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#35c7bf"));
                ds.setUnderlineText(false);
            }
        };
        // Each link needs its own ClickableSpan instance, because setting the same span object
        // again moves it instead of adding a second range; this is why two identical privacy spans
        // exist.
        end.setSpan(privacyLink, 50, 56, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        end.setSpan(agreementLink, 57, 63, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        end.setSpan(lastPrivacyLink, 361, 367, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        end.setSpan(new StyleSpan(Typeface.BOLD), 157, 162, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        end.setSpan(new StyleSpan(Typeface.BOLD), 193, 198, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        end.setSpan(new StyleSpan(Typeface.BOLD), 214, 219, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        end.setSpan(new StyleSpan(Typeface.BOLD), 264, 272, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is what routes taps to the ClickableSpans; without it the links
        // render coloured but do nothing. A transparent highlight hides the tap flash.
        centerText.setMovementMethod(LinkMovementMethod.getInstance());
        centerText.setHighlightColor(Color.TRANSPARENT);
        centerText.setText(end);
    }

    /**
     * Creates the queue afresh on each call, in the order Klbxj, Uiijx, Albxs, EnterGameStep,
     * after initialising the Dir singleton with this activity. It then starts only the first step;
     * later steps run only as earlier ones call next().
     */
    private void run() {
        mDir = Dir.getInstance();
        mDir.init(this);
        mProcessor = new LinkedList<StartupStep>();
        mProcessor.add(new Klbxj());
        mProcessor.add(new Uiijx());
        mProcessor.add(new Albxs());
        mProcessor.add(new EnterGameStep());
        setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        next();
    }

    /**
     * Advances the startup chain by one step on the UI thread. Each step is expected to call
     * next() again when it finishes. Once the queue is empty, poll returns null and nothing
     * further happens.
     */
    public void next() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // poll removes the head, so each step runs at most once per queue; after
                // EnterGameStep the queue is empty and further calls do nothing.
                StartupStep nxt = mProcessor.poll();
                if (nxt != null) {
                    nxt.process(DasActivity.this);
                }
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        Log.e("MIU", "result:" + grantResults);
        // granted starts true, so a null or empty permission array counts as granted.
        boolean granted = true;
        if (permission != null && permission.length > 0) {
            // Stops at the first result that is not PERMISSION_GRANTED. For example, results
            // {GRANTED, DENIED, GRANTED} leave granted false after the second entry.
            for (int i = 0; i < permission.length; i++) {
                granted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                if (!granted) {
                    break;
                }
            }

        }
        // Both branches start the game; the only difference is the percancel flag, true when any
        // permission was denied and false when all were granted.
        if (!granted) {
            SharedPreferences.Editor cancel = preferences.edit();
            cancel.putBoolean("percancel", true);
            cancel.commit();
            enterGame();
        } else {
            SharedPreferences.Editor cancel = preferences.edit();
            cancel.putBoolean("percancel", false);
            cancel.commit();
            enterGame();
        }
    }

    @Override
    protected void onDestroy() {
        // PrivacyUtils is told about teardown before the activity's own onDestroy runs.
        PrivacyUtils.onDestory();
        super.onDestroy();
    }
}
