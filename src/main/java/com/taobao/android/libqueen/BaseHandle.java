/*
 * Base for objects that hold a native handle together with an engine handle. Both must be nonzero
 * for the object to count as valid.
 */
package com.taobao.android.libqueen;

import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public abstract  class BaseHandle {
    protected long mHandle = 0;
    protected long mEngineHandle = 0;

    protected void checkState() {
        if (!isValid()) {
            throw new IllegalStateException("queen handler error");
        }
    }

    public long getHandle() {
        return  mHandle;
    }

    public void setHandle(long handle) {
        mHandle = handle;
    }

    public void release() {
        // Only mHandle is cleared, so isValid turns false while mEngineHandle keeps its value.
        mHandle = 0;
    }

    public boolean isValid() {
        return mHandle != 0 && mEngineHandle != 0;
    }

    @Override
    protected void finalize() {
        release();
    }
}
