package com.taobao.android.libqueen;

/**
 * Plays the part of the Queen engine, which is not part of this app: it loads the stand-in native
 * library, makes an algorithm on an engine handle, registers and unregisters a listener, then
 * shows that an algorithm on handle 0 refuses both calls.
 * Run: mvn -B test -Dtest=QueenExample
 */
public class QueenExample {

    @org.junit.Test
    public void run() {
        // The library is loaded before any Algorithm call goes into it.
        System.loadLibrary("queen");
        Algorithm algorithm = new Algorithm(0x5eed, "face_detect", 1);
        algorithm.registerAlgCallBack(new Algorithm.OnAlgDetectListener() {
            @Override
            public int onAlgDetectFinish(int success, Object result) {
                return 0;
            }
        });
        System.out.println("registered listener for " + algorithm.getName() + " on engine " + algorithm.getEngineHandle());
        algorithm.unRegisterAlgCallBack();
        System.out.println("unregistered " + algorithm.getName());

        // Each refused call has its own try, so the unregister refusal is still printed after
        // register throws.
        Algorithm noEngine = new Algorithm(0, "face_detect", 1);
        try {
            noEngine.registerAlgCallBack(null);
        } catch (IllegalStateException e) {
            System.out.println("handle 0, register: IllegalStateException: " + e.getMessage());
        }
        try {
            noEngine.unRegisterAlgCallBack();
        } catch (IllegalStateException e) {
            System.out.println("handle 0, unregister: IllegalStateException: " + e.getMessage());
        }
    }
}
