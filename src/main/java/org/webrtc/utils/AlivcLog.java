/*
 * Forwards info and error messages straight to Android's Log with the caller's tag.
 */
package org.webrtc.utils;

import android.util.Log;

public class AlivcLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
