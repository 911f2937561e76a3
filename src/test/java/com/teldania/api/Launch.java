/*
 * Finds the launcher activity through the package manager rather than by its class name and builds
 * it. It then collects every window root that WindowManagerGlobal holds, sorts them by window type
 * and draws each into one bitmap the size of the display. Each root's visible texts are printed
 * depth first before that root is drawn. The fixed qualifiers give a 1080x1920 bitmap: 360x640 dp
 * at the xxhdpi density of 3.
 */
package com.teldania.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The start: launches the app as Android's launcher does, prints the texts that show and writes
 * target/screen.png of the windows, the top one last.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Launch {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // get(0) needs the manifest to declare a launcher activity. An empty result throws
        // IndexOutOfBoundsException.
        ResolveInfo main = context.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Class<? extends Activity> activity =
                Class.forName(main.activityInfo.name).asSubclass(Activity.class);
        // setup() runs create, start and resume, so windows added while the activity comes up are
        // registered by the time they are collected.
        Robolectric.buildActivity(activity, launcher).setup();

        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        List<View> roots = new ArrayList<View>();
        for (String name : windows.getViewRootNames()) {
            roots.add(windows.getRootView(name));
        }
        // Android stacks windows by type: the activity's below its dialogs.
        Collections.sort(roots, new Comparator<View>() {
            @Override
            public int compare(View a, View b) {
                // The activity's TYPE_BASE_APPLICATION (1) sorts before a dialog's
                // TYPE_APPLICATION (2). Collections.sort is stable, so windows of equal type keep
                // the order in which they were listed.
                return ((WindowManager.LayoutParams) a.getLayoutParams()).type
                        - ((WindowManager.LayoutParams) b.getLayoutParams()).type;
            }
        });
        DisplayMetrics display = context.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect at = new Rect();
        for (View root : roots) {
            printTexts(root);
            // Robolectric places every window at 0,0: lay each out by its gravity, as Android does.
            Gravity.apply(((WindowManager.LayoutParams) root.getLayoutParams()).gravity, root.getWidth(),
                    root.getHeight(), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), at);
            // save and restore undo each translation, so offsets do not add up from one window to
            // the next.
            canvas.save();
            canvas.translate(at.left, at.top);
            root.draw(canvas);
            canvas.restore();
        }
        // FileOutputStream creates no directories, so target must already exist. PNG is lossless,
        // so the quality value of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        // isShown is false for a view that is hidden or that has a hidden ancestor, so only text
        // that is actually on screen is printed.
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        }
        // Recurses into the children in index order, so texts print in the order of the view tree.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
