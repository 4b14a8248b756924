package com.quanetia.android.biometric.core.utils;

import android.util.Log;

/**
 * LogHelper writes the library's messages to Android's log under one tag.
 */

public class LogHelper {
    private static final String TAG = "QuanetiaBiometric";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
