package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

/**
 * The game activity. The cocos2d-x engine and the native game that draw in it are not part of this
 * code: it holds the full-screen layout that the bridges put their views on.
 */
public class AppActivity extends Activity {
    /**
     * Set in onCreate; null before the game activity is created.
     */
    public static AppActivity cppSharedContext;

    private static RelativeLayout sharedLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cppSharedContext = this;
        // A new layout each onCreate, so views added to an earlier one are gone.
        sharedLayout = new RelativeLayout(this);
        setContentView(sharedLayout);
    }

    public static RelativeLayout getSharedLayout() {
        return sharedLayout;
    }
}
