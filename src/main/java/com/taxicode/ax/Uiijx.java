package com.taxicode.ax;

import com.teldania.api.DasActivity;

/**
 * Startup step 2. The code names no task for it, so it hands on to the next step.
 */
public class Uiijx implements StartupStep {
    @Override
    public void process(DasActivity activity) {
        // Must call next, or the startup stops at this step.
        activity.next();
    }
}
