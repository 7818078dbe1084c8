/*
 * Wraps an engine handle with an algorithm name and id, and passes detection-callback registration
 * to native code. Registering and unregistering first check that the engine handle is nonzero and
 * throw IllegalStateException otherwise. No native call is made on an invalid object.
 */
package com.taobao.android.libqueen;

import android.support.annotation.Keep;

public class Algorithm {
    public static final String TAG = "Algorithm";

    @Keep
    public interface OnAlgDetectListener {
        int onAlgDetectFinish(int success, Object result);
    }

    private long mEngineHandle;
    private int mAlgId;

    private String mName;


    public Algorithm(long engineHandle, String algName, int algId) {
        mEngineHandle = engineHandle;
        mName = algName;
        mAlgId = algId;
    }

    public  boolean isValid() {
        // Only the engine handle decides validity; a null name or any id still counts as valid.
        return mEngineHandle != 0;
    }

    private void checkState() {
        if (isValid()) {
            return;
        }
        throw new IllegalStateException("queen Sticker is illegal state");
    }

    public String getName() {
        return mName;
    }

    public long getEngineHandle() {
        return mEngineHandle;
    }

    public void registerAlgCallBack(OnAlgDetectListener listener) {
        checkState();
        // The native side receives the listener with both id and name; unregistering later sends
        // the same id and name but no listener.
        nRegisterAlgCallBack(mEngineHandle, mAlgId, listener, mName);
    }

    public void unRegisterAlgCallBack() {
        checkState();
        nUnRegisterAlgCallBack(mEngineHandle, mAlgId, mName);
    }

    private native int nRegisterAlgCallBack(long engine, int algId, OnAlgDetectListener listener, String algName);

    private native int nUnRegisterAlgCallBack(long engine, int algId, String algName);
}
