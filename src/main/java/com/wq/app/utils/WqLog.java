/*
 * Writes error, debug and info logs under one tag only while isDebug is true. isDebug starts
 * false, so nothing is logged until syncIsDebug has run with a context from a debuggable build.
 */
package com.wq.app.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Log wrapper that writes only in debuggable builds; syncIsDebug reads the application's
 * debuggable flag once.
 */
public class WqLog {
    private static final String TAG = "WqLog";
    private static boolean isDebug = false;

    public static void syncIsDebug(Context context) {
        // Tests the FLAG_DEBUGGABLE bit of the application flags; each call overwrites the stored
        // value.
        isDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static void e(String msg) {
        // String.valueOf turns a null message into the text "null".
        if (isDebug) Log.e(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        if (isDebug) Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        if (isDebug) Log.i(TAG, String.valueOf(msg));
    }
}
