package com.fenterex.lib.utils;

import android.util.Log;

import com.fenterex.SdkDebug;

public final class Logger {
    private static final String TAG = "LSSDK";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    /** Debug lines are written only when gamedata's logDebug is 1. */
    public static void d(String msg) {
        if (SdkDebug.enabled) {
            Log.d(TAG, msg);
        }
    }
}
