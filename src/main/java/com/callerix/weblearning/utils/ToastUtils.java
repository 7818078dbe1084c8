/*
 * Shows short or centered toasts through the application context, so callers need no activity to
 * show one.
 */
package com.callerix.weblearning.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.callerix.weblearning.MyApplication;

public class ToastUtils {

    public static void show(String msg) {
        Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 屏幕中间显示，duration 同 Toast.LENGTH_SHORT / LENGTH_LONG
     */
    public static void showCenter(String msg, int duration) {
        Toast toast = Toast.makeText(MyApplication.getContext(), msg, duration);
        // The toast is centered with no x or y offset.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
