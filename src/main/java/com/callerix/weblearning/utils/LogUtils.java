/*
 * Logs errors under one tag, and String.valueOf turns a null message into "null".
 */
package com.callerix.weblearning.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "weblearning";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
