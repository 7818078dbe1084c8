/*
 * Returns the app's external cache directory, which Android gives as null when external storage is
 * unavailable.
 */
package com.callerix.weblearning.utils;

import com.callerix.weblearning.MyApplication;

import java.io.File;

public class ManageFile {

    /**
     * 应用在外部存储上的缓存目录
     */
    public static File getSdcardCacheDir() {
        return MyApplication.getContext().getExternalCacheDir();
    }
}
