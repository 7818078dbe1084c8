/*
 * Stand-in for the JPush push SDK's client (cn.jpush.android.api.JPushInterface), which no
 * registry reached here serves. It only lets the app's start-up code run: it connects to no push
 * service and delivers no messages.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static boolean debugMode;

    public static void setDebugMode(boolean enable) {
        debugMode = enable;
    }

    /**
     * Unlike JPush, starts no push service.
     */
    public static void init(Context context) {
        if (debugMode) {
            Log.d(TAG, "push stand-in: init for " + context.getPackageName() + ", no push service");
        }
    }
}
