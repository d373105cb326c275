/*
 * Logcat wrapper of the SDK: silent until init(true) turns debug output on.
 */
package com.bridador.sdk.core.util.log;

import android.util.Log;

public class Logger {
    private static final String DEFAULT_TAG = "CoreSdk";
    private static boolean debug = false;

    public static void init(boolean isDebug) {
        debug = isDebug;
    }

    public static void v(String tag, String msg) {
        if (debug) Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (debug) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (debug) Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (debug) Log.e(tag, msg);
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }
}
