package org.webrtc.ali.voiceengine;

import android.media.AudioManager;

/**
 * 通话音频的全局设置
 */
public class WebRtcAudioManager {
    /** 扬声器和有线耳机使用的音频模式 */
    public static volatile int sMode = AudioManager.MODE_IN_COMMUNICATION;
    /** 蓝牙 SCO 是否已连接并被选用 */
    public static volatile boolean isBlueToothConnected = false;
}
