package com.midevex.android.utils;

import android.util.Log;

/**
 * The app's log, over android.util.Log. Info lines are written only while debug logs are on;
 * errors always are.
 */
public class L {
    private static final String LOG_TAG = "Midevex";

    private static boolean sWriteDebugLogs = false;

    public static void writeDebugLogs(boolean writeDebugLogs) {
        sWriteDebugLogs = writeDebugLogs;
    }

    public static void i(String message) {
        if (sWriteDebugLogs) {
            Log.i(LOG_TAG, message);
        }
    }

    public static void e(String message) {
        Log.e(LOG_TAG, message);
    }
}
