/*
 * Small app-wide helpers: one tells whether the code runs in the app's main process, and the other
 * hands a downloaded APK to the system installer.
 */
package com.callerix.weblearning.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;

import com.callerix.weblearning.MyApplication;

import java.io.File;
import java.util.List;

public class AppUtils {

    /**
     * 推送只在应用主进程中初始化
     */
    public static boolean isLoadingJPush() {
        Context context = MyApplication.getContext();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Looks up this process by pid. It counts as the main process only when its name
                // equals the package name. False is returned when the list is null or has no entry
                // for this pid.
                if (process.pid == Process.myPid()) {
                    return context.getPackageName().equals(process.processName);
                }
            }
        }
        return false;
    }

    /**
     * 把下载好的安装包交给系统安装器
     */
    public static void installApk(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
