package com.taxicode;

import android.app.Activity;

/**
 * Keeps the activity that the startup runs in.
 */
public class Dir {
    private static final Dir INSTANCE = new Dir();

    private Activity activity;

    public static Dir getInstance() {
        return INSTANCE;
    }

    /**
     * DasActivityTest reads the activity field by reflection, so renaming it breaks that test.
     */
    public void init(Activity activity) {
        this.activity = activity;
    }
}
