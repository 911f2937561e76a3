package com.taxicode;

import android.content.Context;

/**
 * Holds the application context. DasActivity sets it before anything else, and the startup steps
 * read it.
 */
public class CoreBridge {
    /**
     * Read by EnterGameStep to build its intent; null until set.
     */
    public static Context CONTEXT;
}
