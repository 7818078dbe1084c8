/*
 * Keeps the application context in a static field; the getter returns null until initialize runs.
 */
package org.webrtc.ali;

import android.content.Context;

/**
 * 保存应用的 Context，供音频模块取用
 */
public class ContextUtils {
    private static Context applicationContext;

    public static void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
