package com.taxicode.ax;

import com.teldania.api.DasActivity;

/**
 * One startup step. It calls activity.next() when it is done.
 */
public interface Dopin {
    void jkl(DasActivity activity);
}
