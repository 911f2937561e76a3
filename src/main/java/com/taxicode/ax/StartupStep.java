package com.taxicode.ax;

import com.teldania.api.DasActivity;

/**
 * One startup step. It calls activity.next() when it is done.
 */
public interface StartupStep {
    /**
     * May finish the activity instead of calling next, as EnterGameStep does.
     */
    void process(DasActivity activity);
}
