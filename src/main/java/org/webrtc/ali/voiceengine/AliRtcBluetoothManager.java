/*
 * Tracks the Bluetooth headset and its SCO voice link for AliRtcAudioManager and reports each
 * change back to it. start registers for headset connection and SCO broadcasts and asks for the
 * headset profile proxy, which arrives later in the service listener; no device is seen before
 * that. Connection changes reread the device and report its type and whether it is connected. SCO
 * changes move the state and make the audio manager recompute its routing.
 */
package org.webrtc.ali.voiceengine;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import java.util.List;

import org.webrtc.utils.AlivcLog;

/**
 * 蓝牙耳机管理：跟踪耳机的连接和 SCO 语音通道，每次变化都通知 AliRtcAudioManager
 */
public class AliRtcBluetoothManager {
    private static final String TAG = "AliRtcBluetoothManager";

    /**
     * How the state moves: updateDevice sets UNAVAILABLE or AVAILABLE from the device,
     * startScoAudio goes from AVAILABLE to SCO_CONNECTING, the SCO connected broadcast then gives
     * SCO_CONNECTED, and stopScoAudio gives SCO_DISCONNECTING from either SCO state.
     */
    public enum BluetoothState {
        HEADSET_UNAVAILABLE, ///没有已连接的蓝牙耳机
        HEADSET_AVAILABLE, ///耳机已连接，SCO 未连接
        SCO_CONNECTING,
        SCO_CONNECTED,
        SCO_DISCONNECTING
    }

    private final Context mContext;
    private final AliRtcAudioManager mRtcAudioManager;
    private final AudioManager mAudioManager;
    private BluetoothAdapter mAdapter;
    private BluetoothHeadset mHeadset;
    private BluetoothDevice mDevice;
    private boolean mHasMic;
    private BluetoothState mState = BluetoothState.HEADSET_UNAVAILABLE;

    private final BluetoothProfile.ServiceListener mServiceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            mHeadset = (BluetoothHeadset) proxy;
            // The proxy may already list a connected headset, which is reported as BLUETOOTH and
            // connected; with no headset it is reported as not connected.
            updateDevice();
            mRtcAudioManager.onDeviceConnectStatusChanged(AliRtcAudioManager.AudioDevice.BLUETOOTH, mDevice != null);
        }

        @Override
        public void onServiceDisconnected(int profile) {
            // Saved first, because clearing the proxy makes updateDevice find no device and set
            // the flag to false.
            boolean hadMic = mHasMic;
            stopScoAudio();
            mHeadset = null;
            updateDevice();
            mRtcAudioManager.onDeviceConnectStatusChanged(hadMic ? AliRtcAudioManager.AudioDevice.BLUETOOTH
                    : AliRtcAudioManager.AudioDevice.BLUETOOTH_NO_MIC, false);
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                // A missing state counts as disconnected, and the connecting and disconnecting
                // states in between are ignored below.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                AlivcLog.i(TAG, "headset connection state: " + state);
                if (state == BluetoothProfile.STATE_CONNECTED || state == BluetoothProfile.STATE_DISCONNECTED) {
                    boolean connected = state == BluetoothProfile.STATE_CONNECTED;
                    // 断开时报告断开前的设备类型（有无麦克风），updateDevice 会清掉它
                    boolean hadMic = mHasMic;
                    if (!connected) {
                        // Stopping SCO first leaves SCO_DISCONNECTING, so the updateDevice after
                        // it sets the headset state again. When the last headset leaves, the state
                        // ends as HEADSET_UNAVAILABLE.
                        stopScoAudio();
                    }
                    updateDevice();
                    // A connect is always reported as BLUETOOTH, while a disconnect of headphones
                    // without a mic is reported as BLUETOOTH_NO_MIC.
                    mRtcAudioManager.onDeviceConnectStatusChanged(connected || hadMic ? AliRtcAudioManager.AudioDevice.BLUETOOTH
                            : AliRtcAudioManager.AudioDevice.BLUETOOTH_NO_MIC, connected);
                }
            } else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(intent.getAction())
                    && !isInitialStickyBroadcast()) {
                int scoState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR);
                AlivcLog.i(TAG, "sco audio state: " + scoState + ", " + mState);
                // Accepted only while SCO_CONNECTING, that is, for a link this class started; the
                // ERROR default matches neither branch.
                if (scoState == AudioManager.SCO_AUDIO_STATE_CONNECTED && mState == BluetoothState.SCO_CONNECTING) {
                    mState = BluetoothState.SCO_CONNECTED;
                    mRtcAudioManager.updateAudioDeviceState();
                } else if (scoState == AudioManager.SCO_AUDIO_STATE_DISCONNECTED
                        && (mState == BluetoothState.SCO_CONNECTING || mState == BluetoothState.SCO_CONNECTED)) {
                    stopScoAudio();
                    mRtcAudioManager.updateAudioDeviceState();
                }
            }
        }
    };

    public AliRtcBluetoothManager(Context context, AliRtcAudioManager audioManager) {
        mContext = context;
        mRtcAudioManager = audioManager;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /** 取得蓝牙耳机 profile 并监听耳机连接和 SCO 状态；设备没有蓝牙时什么也不做 */
    public void start() {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mAdapter == null) {
            AlivcLog.e(TAG, "no bluetooth adapter");
            return;
        }
        IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        mContext.registerReceiver(mReceiver, filter);
        mAdapter.getProfileProxy(mContext, mServiceListener, BluetoothProfile.HEADSET);
    }

    public void stop() {
        stopScoAudio();
        // Skips unregistering when start found no adapter, because unregistering a receiver that
        // was never registered throws.
        if (mAdapter == null) {
            return;
        }
        mContext.unregisterReceiver(mReceiver);
        if (mHeadset != null) {
            mAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mHeadset);
            mHeadset = null;
        }
        mDevice = null;
        mState = BluetoothState.HEADSET_UNAVAILABLE;
    }

    public BluetoothState getState() {
        return mState;
    }

    public boolean hasMic() {
        return mHasMic;
    }

    /** 重新读取已连接的耳机；SCO 连接中或已连接时状态不变 */
    public void updateDevice() {
        List<BluetoothDevice> devices = mHeadset == null ? null : mHeadset.getConnectedDevices();
        // Only the first connected device is used; no proxy or no devices gives null.
        mDevice = devices == null || devices.isEmpty() ? null : devices.get(0);
        BluetoothClass deviceClass = mDevice == null ? null : mDevice.getBluetoothClass();
        // 耳机 profile 上的设备默认带麦克风，只有声明为耳机或音箱的没有
        mHasMic = mDevice != null && (deviceClass == null
                || (deviceClass.getDeviceClass() != BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES
                && deviceClass.getDeviceClass() != BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER));
        if (mState != BluetoothState.SCO_CONNECTING && mState != BluetoothState.SCO_CONNECTED) {
            mState = mDevice == null ? BluetoothState.HEADSET_UNAVAILABLE : BluetoothState.HEADSET_AVAILABLE;
        }
        AlivcLog.i(TAG, "updateDevice: " + mDevice + ", mic: " + mHasMic + ", state: " + mState);
    }

    /** 开启 SCO 语音通道，不能开启时返回 false */
    public boolean startScoAudio() {
        // True only means the link was requested; SCO_CONNECTED follows when the system broadcasts
        // that SCO has connected.
        if (mState != BluetoothState.HEADSET_AVAILABLE || !mAudioManager.isBluetoothScoAvailableOffCall()) {
            return false;
        }
        // Set before starting, so the connected broadcast finds SCO_CONNECTING and is accepted.
        mState = BluetoothState.SCO_CONNECTING;
        mAudioManager.startBluetoothSco();
        mAudioManager.setBluetoothScoOn(true);
        return true;
    }

    public void stopScoAudio() {
        // Does nothing unless SCO was started, so repeat calls change nothing.
        if (mState != BluetoothState.SCO_CONNECTING && mState != BluetoothState.SCO_CONNECTED) {
            return;
        }
        mAudioManager.stopBluetoothSco();
        mAudioManager.setBluetoothScoOn(false);
        mState = BluetoothState.SCO_DISCONNECTING;
    }
}
