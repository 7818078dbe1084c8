/*
 * Checks that Algorithm's callback registration and removal run for a nonzero handle, and that
 * both throw IllegalStateException when the handle is 0.
 */
package com.taobao.android.libqueen;

import static org.junit.Assert.assertThrows;

import org.junit.BeforeClass;
import org.junit.Test;

public class AlgorithmTest {

    @BeforeClass
    public static void loadEngine() {
        // The native library must be loaded before any Algorithm call reaches native code.
        System.loadLibrary("queen");
    }

    @Test
    public void registerAndUnregisterReachTheNativeSide() {
        Algorithm algorithm = new Algorithm(42, "face_detect", 3);
        algorithm.registerAlgCallBack((success, result) -> 0);
        algorithm.unRegisterAlgCallBack();
    }

    @Test
    public void handleZeroThrowsBeforeAnyNativeCall() {
        Algorithm algorithm = new Algorithm(0, "face_detect", 3);
        assertThrows(IllegalStateException.class, () -> algorithm.registerAlgCallBack((success, result) -> 0));
        assertThrows(IllegalStateException.class, algorithm::unRegisterAlgCallBack);
    }
}
