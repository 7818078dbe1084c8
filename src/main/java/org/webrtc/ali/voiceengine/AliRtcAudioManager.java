/*
 * Tracks which audio outputs are usable during a voice session and routes audio to one of them.
 * startMonitor saves the system audio mode, speakerphone and microphone-mute state, then registers
 * Bluetooth, wired-headset, volume and call-state listeners; stopMonitor removes them and restores
 * what was saved. Connection events reach onDeviceConnectStatusChanged, which clears any user
 * choice and calls updateAudioDeviceState. That method rebuilds the device set, starts or stops
 * SCO, picks a device by priority with a user choice overriding, and applies it through
 * setSpeakerphoneOn. Route changes and call interruptions go to one listener behind a lock, and
 * updateAudioDeviceState needs the Bluetooth manager that startMonitor creates.
 */
package org.webrtc.ali.voiceengine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.webrtc.ali.ContextUtils;
import org.webrtc.utils.AlivcLog;

/**
 *
 * 管理扬声器和麦克风，用于语音通话
 * 在一次语音通信中需要切换不同的语音设备
 *
 */

public class AliRtcAudioManager {
    private static final String TAG = "AliRtcAudioManager";

    /**
     * How long to wait after a call ends before applying the speakerphone state again, used only
     * when the last setSpeakerphoneOn read back a different state than it asked for.
     */
    private static final int SPEAKERPHONE_RESET_DELAY_TIME_IN_MS = 2000;

    /**
     * 音频输出设备列表
     */
    public enum AudioDevice {
        SPEAKER_PHONE, //扬声器
        WIRED_HEADSET, //检测到耳机插入，且耳机有麦克风
        EARPIECE, //听筒
        BLUETOOTH, //蓝牙耳机
        WIRED_HEADSET_NO_MIC,//检测到耳机插入，但是耳机没有麦克风
        BLUETOOTH_NO_MIC,//检测到蓝牙耳机插入，但是耳机没有麦克风
        /**
         * Means "nothing selected": the start value of mSelectedAudioDevice, and for
         * mUserSelectedAudioDevice it means no user override, so automatic choice applies.
         */
        NONE;
    }

    private AudioManager mAudioManager;
    private Handler mHandler;
    private Context mContext;

    /**
     * Stays MODE_INVALID until startMonitor reads the real mode; stopMonitor writes it back as its
     * last step.
     */
    private int mSavedAudioMode = AudioManager.MODE_INVALID; ///保存音频管理器的模式，结束时恢复
    private boolean mSavedIsSpeakerPhoneOn = false; ///扬声器开通断
    private boolean mSavedIsMicrophoneMute = false; ///麦克风开通断
    /**
     * True from a RINGING or OFFHOOK event until the next IDLE; only then does IDLE put the
     * speakerphone state back.
     */
    private boolean mPhoneStatus;

    /**
     * Used when neither a connected SCO link nor a wired headset is present. setDefaultAudioDevice
     * only ever stores SPEAKER_PHONE or EARPIECE here.
     */
    private AliRtcAudioManager.AudioDevice mDefaultAudioDevice = AliRtcAudioManager.AudioDevice.SPEAKER_PHONE;

    /**
     * Volatile so getSelectedAudioDevice sees the latest write from another thread. Written only
     * by setAudioDeviceInternal, apart from the reset in startMonitor.
     */
    private volatile AliRtcAudioManager.AudioDevice mSelectedAudioDevice = AliRtcAudioManager.AudioDevice.NONE; ///选择的语音设备
    /**
     * Overrides the automatic choice when not NONE. It is cleared on every connect event and on
     * setDefaultAudioDevice, and updateAudioDeviceState can reset it when the chosen device has
     * gone.
     */
    private AliRtcAudioManager.AudioDevice mUserSelectedAudioDevice = AliRtcAudioManager.AudioDevice.NONE; ///用户指定的语音设备
    /**
     * Replaced by a new set on each update but also changed in place when SCO start fails, which
     * is why getAudioDevices hands out a copy.
     */
    private Set<AliRtcAudioManager.AudioDevice> mAudioDevices = new HashSet<>(); ///有效语音设备列表

    /**
     * Last speakerphone state asked of setSpeakerphoneOn; the delayed retry after a call applies
     * this value.
     */
    private boolean mSpeakerOn = true;
    /**
     * Captured from the system on RINGING and applied again on IDLE. Every setSpeakerphoneOn call
     * also overwrites it, so after an OFFHOOK with no ringing, IDLE applies the last state this
     * class set.
     */
    private boolean mSpeakerOnWhenRinging ;
    /**
     * True when the system reported a speakerphone state different from the one just requested; it
     * arms the delayed retry after a call.
     */
    private boolean mSetSpeakerphoneError = false;

    /**
     * Both headset flags are written only by onWiredHeadSetChanged and read by
     * updateAudioDeviceState to build the device set.
     */
    private boolean mHasWiredHeadset = false; ///是否插入耳机
    private boolean mWiredHeadSetHasMic = false; ///耳机是否有麦克风

    /**
     * Null until startMonitor, which creates it started or, without permission, unstarted;
     * stopMonitor stops it and sets it back to null.
     */
    private AliRtcBluetoothManager mBluetoothManager = null;

    /**
     * Guards audioDeviceEventListener; every callback to it is made while holding this lock, so
     * replacing the listener waits for a callback in progress.
     */
    private Object audioDeviceEventLock = new Object();
    private IAudioDeviceEventListener audioDeviceEventListener = null;
    /**
     * The three receiver and listener fields are non-null only while registered, and the
     * unregister methods test for that before acting.
     */
    private BroadcastReceiver mWiredHeadsetReceiver = null;

    private BroadcastReceiver mVolumeBroadcastReceiver = null;

    private PhoneStateListener mPhoneStateListener = null;

    /**
     * onAudioRouteChanged receives the integer from getAudioDeviceType; OnAudioInterrupted
     * receives true on RINGING or OFFHOOK and false on IDLE.
     */
    public interface IAudioDeviceEventListener {
        void onAudioRouteChanged(int deviceType);
        void OnAudioInterrupted(boolean interrupted);
    }

    /**
     * Package-private. The handler runs on the main looper; it carries the delayed speakerphone
     * retry and the phone-state listener setup and teardown.
     */
    AliRtcAudioManager() {
        AlivcLog.i(TAG, "AliRtcAudioManager ctor");
        mContext = ContextUtils.getApplicationContext();
        mAudioManager = (AudioManager) ContextUtils.getApplicationContext().getSystemService(
                Context.AUDIO_SERVICE);
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void setAudioDeviceEventListener(IAudioDeviceEventListener listener) {
        synchronized (audioDeviceEventLock) {
            this.audioDeviceEventListener = listener;
        }
    }

    /**
     * Only the selected device is passed on, turned into an integer; the available set is just
     * logged.
     */
    public void onAudioDeviceChanged(
            AliRtcAudioManager.AudioDevice selectedAudioDevice, Set<AliRtcAudioManager.AudioDevice> availableAudioDevices) {
        AlivcLog.i(TAG, "onAudioDeviceChanged, audioDevice: " + selectedAudioDevice + ", availableAudioDevices: " + availableAudioDevices);
        synchronized (audioDeviceEventLock) {
            if(audioDeviceEventListener != null) {
                audioDeviceEventListener.onAudioRouteChanged(getAudioDeviceType(selectedAudioDevice));
            }
        }
    }

    /**
     * Stores the new headset state before reporting it, because updateAudioDeviceState reads these
     * fields. Example: a headset with a mic is unplugged; reportedHasMic keeps the stored true, so
     * WIRED_HEADSET is reported disconnected and reselection happens only if it was the selected
     * device.
     */
    public void onWiredHeadSetChanged(boolean hasWiredHeadset, boolean wiredHeadSetHasMic) {
        AlivcLog.i(TAG, "onWiredHeadSetChanged, plugged: " + hasWiredHeadset + ", mic: " + wiredHeadSetHasMic);
        // An unplug reports the variant that was plugged in, whatever mic flag the unplug carries.
        boolean reportedHasMic = hasWiredHeadset ? wiredHeadSetHasMic : mWiredHeadSetHasMic;
        mHasWiredHeadset = hasWiredHeadset;
        mWiredHeadSetHasMic = wiredHeadSetHasMic;
        onDeviceConnectStatusChanged(reportedHasMic ? AudioDevice.WIRED_HEADSET : AudioDevice.WIRED_HEADSET_NO_MIC, mHasWiredHeadset);
    }

    /**
     * Reached from the PhoneStateListener set up in registerPhoneStateListener, so it runs on the
     * main thread.
     */
    public void onPhoneStateChanged(int phoneState) {
        AlivcLog.i(TAG, "onPhoneStateChanged, state: " + phoneState);
        switch (phoneState) {
            // The listener is told of an interruption on RINGING and OFFHOOK and of its end on
            // IDLE. Other values are ignored.
            case TelephonyManager.CALL_STATE_IDLE:
                synchronized (audioDeviceEventLock) {
                    if (audioDeviceEventListener != null) {
                        audioDeviceEventListener.OnAudioInterrupted(false);
                    }
                }
                if (mPhoneStatus) {
                    // Applies the state captured at RINGING, or the last state set here if the
                    // call had no RINGING event.
                    setSpeakerphoneOn(mSpeakerOnWhenRinging);
                    mPhoneStatus = false;
                    // The runnable checks the error flag again when it runs, so a successful
                    // setSpeakerphoneOn during the 2000 ms wait turns the retry into a no-op.
                    // stopMonitor cancels a pending retry.
                    if (mSetSpeakerphoneError && mHandler != null) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                               if (mSetSpeakerphoneError && null != mAudioManager) {
                                    mAudioManager.setSpeakerphoneOn(mSpeakerOn);
                                }
                            }
                        }, SPEAKERPHONE_RESET_DELAY_TIME_IN_MS);
                    }
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                synchronized (audioDeviceEventLock) {
                    if (audioDeviceEventListener != null) {
                        audioDeviceEventListener.OnAudioInterrupted(true);
                    }
                }
                // Snapshot of the system speakerphone state before the call takes over, to be
                // applied again on IDLE.
                mSpeakerOnWhenRinging = mAudioManager.isSpeakerphoneOn();
                mPhoneStatus = true;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                synchronized (audioDeviceEventLock) {
                    if (audioDeviceEventListener != null) {
                        audioDeviceEventListener.OnAudioInterrupted(true);
                    }
                }
                // OFFHOOK takes no snapshot, so an answered ringing call keeps the one taken at
                // RINGING.
                mPhoneStatus = true;
                break;
            default:
                break;
        }
    }

    /**
     * Only logs the music and voice-call volumes; any exception is caught so a volume broadcast
     * never throws out of the receiver.
     */
    public void onAudioVolumeChanged() {
        AlivcLog.i(TAG, "onAudioVolumeChanged");
        try {
            int musicVolume = getStreamVolume(AudioManager.STREAM_MUSIC);
            int voiceCallVolume = getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            AlivcLog.i(TAG, "onAudioVolumeChanged, mediaVolume: " + musicVolume + ", voiceCallVolume: " + voiceCallVolume);
        } catch (Exception e) {
            AlivcLog.i(TAG, "onAudioVolumeChanged, get volume error: " + e.toString());
        }
    }

    /**
     * Fixed mapping traced from the switch: WIRED_HEADSET 1, EARPIECE 2, WIRED_HEADSET_NO_MIC 3,
     * SPEAKER_PHONE 4, both Bluetooth variants 6, and NONE falls through to 0.
     */
    private int getAudioDeviceType(AudioDevice device) {
        int type = 0;

        switch (device) {
            case WIRED_HEADSET:
                type = 1;
                break;
            case WIRED_HEADSET_NO_MIC:
                type = 3;
                break;
            case EARPIECE:
                type = 2;
                break;
            case BLUETOOTH:
                type = 6;
                break;
            case BLUETOOTH_NO_MIC:
                type = 6;
                break;
            case SPEAKER_PHONE:
                type = 4;
                break;
            default:
                break;
        }

        return type;
    }

    /**
     * Saves system state before changing anything, so stopMonitor can restore it. The Bluetooth
     * manager is created before the wired-headset receiver is registered, because that receiver's
     * first broadcast leads into updateAudioDeviceState, which calls into mBluetoothManager.
     * Always returns 0.
     */
    public int startMonitor() {
        mSavedAudioMode = mAudioManager.getMode(); ///保存音频管理器模式
        mSavedIsSpeakerPhoneOn = mAudioManager.isSpeakerphoneOn(); ///保存扬声器状态
        mSavedIsMicrophoneMute = mAudioManager.isMicrophoneMute();
        // Starts the session with a live microphone; the saved mute state comes back in
        // stopMonitor.
        setMicrophoneMute(false);

        AlivcLog.i(TAG, "AliRtcAudioManager startMonitor, mSavedAudioMode: "
                + mSavedAudioMode + ", mSavedIsSpeakerPhoneOn: " + mSavedIsSpeakerPhoneOn + ", mSavedIsMicrophoneMute: " + mSavedIsMicrophoneMute);

        // Reset the device selection state.
        mUserSelectedAudioDevice = AliRtcAudioManager.AudioDevice.NONE;
        // Clearing the selection means the first update always sees a changed device, so it
        // applies a route and notifies the listener.
        mSelectedAudioDevice = AliRtcAudioManager.AudioDevice.NONE;
        mAudioDevices.clear();

        // start bluetooth check
        if (hasBluetoothPermission() == true) {
            registerBluetoothHeadsetListener();
        } else {
            // Created but not started: it stays HEADSET_UNAVAILABLE, so no Bluetooth device is offered.
            mBluetoothManager = new AliRtcBluetoothManager(mContext, this);
        }

        registerWiredHeadsetListener();
        registerVolumeChangeListener();
        registerPhoneStateListener();
        return 0;
    }

    /**
     * Pending retries are removed first so none fire after the restore. The phone-state teardown
     * is posted after that removal, so it still runs. setSpeakerphoneOn may set a mode from the
     * current selection, but the final setMode puts back the saved mode regardless.
     */
    public void stopMonitor() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        unRegisterBluetoothHeadsetListener();
        unRegisterWiredHeadsetListener();
        unRegisterVolumeChangeListener();
        unRegisterPhoneStateListener();
        setSpeakerphoneOn(mSavedIsSpeakerPhoneOn);
        setMicrophoneMute(mSavedIsMicrophoneMute);
        mAudioManager.setMode(mSavedAudioMode);
    }

    /**
     * Records the selection before calling setSpeakerphoneOn, because that method picks the audio
     * mode from mSelectedAudioDevice. Only SPEAKER_PHONE turns the speakerphone on; EARPIECE,
     * WIRED_HEADSET and BLUETOOTH turn it off.
     */
    private void setAudioDeviceInternal(
            AliRtcAudioManager.AudioDevice device) {
        AlivcLog.i(TAG,
                "setAudioDeviceInternal(" + "current audio device = " + mSelectedAudioDevice + ")-(" + "new audio device = " + device + ")-(" + "current devices = " +  mAudioDevices.toString()  + ")");
        mSelectedAudioDevice = device ;
        switch (device) {
            case SPEAKER_PHONE: ///扬声器
                setSpeakerphoneOn(true);
                break;
            case EARPIECE: ///听筒
            case WIRED_HEADSET: ///耳机
            case BLUETOOTH: ///蓝牙
                setSpeakerphoneOn(false);
                break;
            default:
                AlivcLog.e(TAG, "Invalid audio device selection");
                break;
        }
    }

    /** Changes default audio device. */
    public void setDefaultAudioDevice(AliRtcAudioManager.AudioDevice defaultDevice) {
        switch (defaultDevice) {
            case SPEAKER_PHONE:
                mDefaultAudioDevice = defaultDevice;
                break;
            case EARPIECE:
                if (hasEarpiece()) {
                    mDefaultAudioDevice = defaultDevice;
                } else {
                    mDefaultAudioDevice = AliRtcAudioManager.AudioDevice.SPEAKER_PHONE;
                }
                break;
            default:
                AlivcLog.e(TAG, "Invalid default audio device selection");
                break;
        }
        AlivcLog.i(TAG, "setDefaultAudioDevice(device=" + mDefaultAudioDevice + ")");
        mUserSelectedAudioDevice = AliRtcAudioManager.AudioDevice.NONE;
        updateAudioDeviceState();
    }

    /**
     * Example: a Bluetooth headset connects, so the user choice is dropped and the best device is
     * picked again. The speaker is selected and a headset disconnects, so nothing happens.
     */
    public void onDeviceConnectStatusChanged(AliRtcAudioManager.AudioDevice device, boolean isConnected) {
        AlivcLog.i(TAG, "::audio::onDeviceConnectStatusChanged, device:" + device + ", connected " + isConnected);
        ///设备接入，或当前选择的设备断开时，重新选择设备
        if(isConnected || device == mSelectedAudioDevice) {
            mUserSelectedAudioDevice = AliRtcAudioManager.AudioDevice.NONE;
            updateAudioDeviceState();
        }
    }

    /**
     * The device is stored even when it is not in the available set, and updateAudioDeviceState
     * may then change it: BLUETOOTH becomes NONE while the headset is unavailable, and
     * WIRED_HEADSET becomes SPEAKER_PHONE when unplugged. Always returns 0.
     */
    public int selectAudioDevice(AliRtcAudioManager.AudioDevice device) {
        if (!mAudioDevices.contains(device)) {
            AlivcLog.e(
                    TAG, "Can not select " + device + " from available " + mAudioDevices);
        }
        mUserSelectedAudioDevice = device;
        updateAudioDeviceState() ;
        return 0;
    }

    /** Returns current set of available/selectable audio devices. */
    public Set<AliRtcAudioManager.AudioDevice> getAudioDevices() {
        // A copy, so later in-place changes to mAudioDevices never show through to a caller.
        return Collections.unmodifiableSet(new HashSet<>(mAudioDevices));
    }

    /** Returns the currently selected audio device. */
    public AliRtcAudioManager.AudioDevice getSelectedAudioDevice() {
        return mSelectedAudioDevice;
    }

    /** Sets the audio mode for the selected device and switches the speakerphone on or off. */
    private void setSpeakerphoneOn(boolean isSpeakerOn) {
        AlivcLog.i(TAG, "setSpeakerphoneOn start : " + isSpeakerOn);
        // Every call overwrites the value captured at RINGING, so IDLE restores whatever was set
        // most recently.
        mSpeakerOnWhenRinging = isSpeakerOn;

        if(isSpeakerOn)
        {
            if (mSelectedAudioDevice == AudioDevice.SPEAKER_PHONE) {
                if(WebRtcAudioManager.sMode ==AudioManager.MODE_NORMAL ){
                    mAudioManager.setMode(AudioManager.MODE_NORMAL);
                    AlivcLog.i(TAG, "setSpeakerphoneOn, SPEAKER_PHONE, STREAM_MUSIC, currentVolume = " + getStreamVolume(AudioManager.STREAM_MUSIC));
                }else{
                    mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    AlivcLog.i(TAG, "setSpeakerphoneOn, SPEAKER_PHONE, STREAM_VOICE_CALL, currentVolume = " + getStreamVolume(AudioManager.STREAM_VOICE_CALL));
                }
            }
        }
        else
        {
            if (mSelectedAudioDevice == AudioDevice.BLUETOOTH) {
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                AlivcLog.i(TAG, "setSpeakerphoneOff, BLUETOOTH, STREAM_VOICE_CALL, currentVolume = " + getStreamVolume(AudioManager.STREAM_VOICE_CALL));
            }
            if (mSelectedAudioDevice == AudioDevice.WIRED_HEADSET) {
                mAudioManager.setMode(WebRtcAudioManager.sMode);
                if(WebRtcAudioManager.sMode == AudioManager.MODE_NORMAL){
                    AlivcLog.i(TAG, "setSpeakerphoneOff, WIRED_HEADSET, STREAM_MUSIC, currentVolume = " + getStreamVolume(AudioManager.STREAM_MUSIC));
                }else{
                    AlivcLog.i(TAG, "::audio::setSpeakerphoneOff, WIRED_HEADSET, STREAM_VOICE_CALL, currentVolume = " + getStreamVolume(AudioManager.STREAM_VOICE_CALL));
                }
            }
            if (mSelectedAudioDevice == AudioDevice.EARPIECE) {
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                AlivcLog.i(TAG, "setSpeakerphoneOff, EARPIECE, STREAM_VOICE_CALL, currentVolume = " + getStreamVolume(AudioManager.STREAM_VOICE_CALL));
            }

        }
        mAudioManager.setSpeakerphoneOn(isSpeakerOn);
        // Reads the state back; some systems do not apply the request, and the flag lets the
        // post-call path try again.
        if (mAudioManager.isSpeakerphoneOn() != isSpeakerOn) {
            mSetSpeakerphoneError = true;
        } else {
            mSetSpeakerphoneError = false;
        }
        mSpeakerOn = isSpeakerOn;
        AlivcLog.i(TAG, "setSpeakerphoneOn end, current status is : "
                + mAudioManager.isSpeakerphoneOn());
    }

    /** Sets the microphone mute state if it differs from the current one. */
    private void setMicrophoneMute(boolean on) {
        // Skips the system call when the mute state already matches.
        if (mAudioManager.isMicrophoneMute() == on) {
            return;
        }
        mAudioManager.setMicrophoneMute(on);
    }

    /** Gets the current earpiece state. */
    private boolean hasEarpiece() {
        // Earpiece presence is judged only by whether the device reports telephony.
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    private int getStreamVolume(int streamType) {
        return mAudioManager.getStreamVolume(streamType);
     }

    /**
     * Updates list of possible audio devices and make new device selection.
     */
    public void updateAudioDeviceState() {
        updateAudioDeviceState(false);
    }

    /**
     * isForce makes the route be applied and announced even when neither the selection nor the set
     * changed. Needs mBluetoothManager non-null, so it must not run before startMonitor or after
     * stopMonitor.
     */
    public void updateAudioDeviceState(boolean isForce) {
        AlivcLog.i(TAG, "--- updateAudioDeviceState: " + "wired headset=" + mHasWiredHeadset
                + ", " + "BT state=" + mBluetoothManager.getState());
        AlivcLog.i(TAG, "Device status: " + "available=" + mAudioDevices + ", "
                + "selected=" + mSelectedAudioDevice + ", "
                + "user selected=" + mUserSelectedAudioDevice);

        // Refreshes the Bluetooth manager only in settled states; while SCO is connecting or
        // connected it is left alone.
        if(mBluetoothManager.getState() == AliRtcBluetoothManager.BluetoothState.HEADSET_AVAILABLE
            || mBluetoothManager.getState() == AliRtcBluetoothManager.BluetoothState.HEADSET_UNAVAILABLE
            || mBluetoothManager.getState() == AliRtcBluetoothManager.BluetoothState.SCO_DISCONNECTING) {
            mBluetoothManager.updateDevice();
        }

        // Update the set of available audio devices.
        Set<AudioDevice> newAudioDevices = new HashSet<>();

        // Set when the Bluetooth state counts as a usable headset; it also keeps the earpiece out
        // of the set below.
        boolean hasDeviceA2DP = false;
        if (mBluetoothManager.getState() == AliRtcBluetoothManager.BluetoothState.SCO_CONNECTED
            || mBluetoothManager.getState() == AliRtcBluetoothManager.BluetoothState.SCO_CONNECTING
            || mBluetoothManager.getState() == AliRtcBluetoothManager.BluetoothState.HEADSET_AVAILABLE) {
            hasDeviceA2DP = true;
            if (mBluetoothManager.hasMic()) {
                newAudioDevices.add(AudioDevice.BLUETOOTH);
            } else {
                newAudioDevices.add(AudioDevice.BLUETOOTH_NO_MIC);
            }
        }

        if (mHasWiredHeadset) {
            if (mWiredHeadSetHasMic) {
                newAudioDevices.add(AudioDevice.WIRED_HEADSET);
            } else {
                newAudioDevices.add(AudioDevice.WIRED_HEADSET_NO_MIC);
            }
        }
        // The speaker is offered in every case, so the set is never empty.
        newAudioDevices.add(AudioDevice.SPEAKER_PHONE);

        if (!hasDeviceA2DP && !mHasWiredHeadset && hasEarpiece()) {
            // If neither a bluetooth device nor a wired headset is connected, offer the earpiece.
            newAudioDevices.add(AudioDevice.EARPIECE);
        }

        // Set to true if the device list has changed.
        boolean audioDeviceSetUpdated = !mAudioDevices.equals(newAudioDevices);
        // From here on mAudioDevices is the new set; the start-failure branch below edits it in
        // place.
        mAudioDevices = newAudioDevices;

        if (mBluetoothManager.getState() == AliRtcBluetoothManager.BluetoothState.HEADSET_UNAVAILABLE &&
                mUserSelectedAudioDevice == AudioDevice.BLUETOOTH) {
            // If BT is not available, it can't be the user selection.
            mUserSelectedAudioDevice = AudioDevice.NONE;
        }

        // If the user selected the wired headset but it is unplugged, fall back to speaker phone.
        if (!mHasWiredHeadset && mUserSelectedAudioDevice == AudioDevice.WIRED_HEADSET) {
            mUserSelectedAudioDevice = AudioDevice.SPEAKER_PHONE;
        }

        // SCO is started only when a headset is available and the user chose nothing or Bluetooth.
        boolean needBluetoothAudioStart =
                mBluetoothManager.getState() == AliRtcBluetoothManager.BluetoothState.HEADSET_AVAILABLE &&
                        (mUserSelectedAudioDevice == AudioDevice.NONE
                        || mUserSelectedAudioDevice == AudioDevice.BLUETOOTH);

        AlivcLog.i(TAG, "::audio::bluetoothManager.needBluetoothAudioStart : " + needBluetoothAudioStart + ", " + mUserSelectedAudioDevice + "， " + mBluetoothManager.getState());
        // Example: SCO is connected and the user picks SPEAKER_PHONE, so stop is true; with NONE
        // or BLUETOOTH chosen it stays false.
        boolean needBluetoothAudioStop =
                (mBluetoothManager.getState() == AliRtcBluetoothManager.BluetoothState.SCO_CONNECTED
                    || mBluetoothManager.getState() == AliRtcBluetoothManager.BluetoothState.SCO_CONNECTING)
                    && (mUserSelectedAudioDevice != AudioDevice.NONE && mUserSelectedAudioDevice != AudioDevice.BLUETOOTH);

        AlivcLog.i(TAG, "::audio::bluetoothManager.needBluetoothAudioStop : " + needBluetoothAudioStop + ", " + mUserSelectedAudioDevice + "， " + mBluetoothManager.getState());

        if (mBluetoothManager.getState() == AliRtcBluetoothManager.BluetoothState.HEADSET_AVAILABLE
            || mBluetoothManager.getState() == AliRtcBluetoothManager.BluetoothState.SCO_CONNECTING
            || mBluetoothManager.getState() == AliRtcBluetoothManager.BluetoothState.SCO_CONNECTED) {
            AlivcLog.i(TAG, "::audio::Need BT audio: start=" + needBluetoothAudioStart + ", "
                    + "stop=" + needBluetoothAudioStop + ", "
                    + "BT state=" + mBluetoothManager.getState());
        }

        // updateDevice after stopping lets the manager refresh its state before the selection
        // logic reads it.
        if (needBluetoothAudioStop) {
            mBluetoothManager.stopScoAudio();
            mBluetoothManager.updateDevice();
            AlivcLog.i(TAG, "::audio::bluetoothManager.stopScoAudio()");
        }

        // When starting fails, Bluetooth is removed from the offered set, the earpiece may take
        // its place, and the set is flagged as changed so the listener hears of the new route.
        if (needBluetoothAudioStart && !needBluetoothAudioStop) {
            if (!mBluetoothManager.startScoAudio()) {
                mAudioDevices.remove(AudioDevice.BLUETOOTH);
                mAudioDevices.remove(AudioDevice.BLUETOOTH_NO_MIC);

                if (!mHasWiredHeadset && hasEarpiece()) {
                    // Without bluetooth and wired headset, the earpiece becomes available.
                    mAudioDevices.add(AudioDevice.EARPIECE);
                }
                audioDeviceSetUpdated = true;
                AlivcLog.i(TAG, "::audio::bluetoothManager.startScoAudio() failed");
            } else {
                AlivcLog.i(TAG, "::audio::bluetoothManager.startScoAudio()");
            }
        }

        // The shared flag is cleared in every state but SCO_CONNECTED; the selection branch below
        // sets it true.
        if(mBluetoothManager.getState() != AliRtcBluetoothManager.BluetoothState.SCO_CONNECTED) {
            WebRtcAudioManager.isBlueToothConnected = false;
        }

        // Update selected audio device.
        AudioDevice newAudioDevice = mSelectedAudioDevice;

        // Returns before the selection step, so neither setAudioDeviceInternal nor the listener
        // runs, and isForce has no effect in this state.
        if (mBluetoothManager.getState() == AliRtcBluetoothManager.BluetoothState.SCO_CONNECTING) {
            // If a BT device is connecting, keep the old device list and wait for
            // the connection result.
            AlivcLog.i(TAG, "::audio::bluetoothManager.SCO_CONNECTING.");
            return;
        } else {

            // Priority: connected SCO, then wired headset, then the default. Example: no SCO,
            // headset plugged without a mic, no user choice gives WIRED_HEADSET_NO_MIC.
            if (mBluetoothManager.getState() == AliRtcBluetoothManager.BluetoothState.SCO_CONNECTED) {
                // If we have a bluetooth headset, select that by default.
                newAudioDevice = AudioDevice.BLUETOOTH;
                WebRtcAudioManager.isBlueToothConnected = true;
                if(!mBluetoothManager.hasMic()) {
                    newAudioDevice = AudioDevice.BLUETOOTH_NO_MIC;
                }
            } else if (mHasWiredHeadset) {
                // If we have a wired headset, select that.
                newAudioDevice = AudioDevice.WIRED_HEADSET;
                if(!mWiredHeadSetHasMic) {
                    newAudioDevice = AudioDevice.WIRED_HEADSET_NO_MIC;
                }
            } else {
                newAudioDevice = mDefaultAudioDevice;
            }

            // Switch to the user selected device.
            if (mUserSelectedAudioDevice != AudioDevice.NONE &&
                    mUserSelectedAudioDevice != newAudioDevice) {
                newAudioDevice = mUserSelectedAudioDevice;
            }
            // Switch devices only if the device or the device list has changed, or if forced.
            if (newAudioDevice != mSelectedAudioDevice || audioDeviceSetUpdated || isForce) {
                // Applied before the listener is told, so the listener receives the device just
                // set.
                setAudioDeviceInternal(newAudioDevice);
                AlivcLog.i(TAG, "::audio::New device status: "
                        + "available=" + mAudioDevices + ", "
                        + "selected=" + newAudioDevice);
                onAudioDeviceChanged(mSelectedAudioDevice, mAudioDevices);
            }
        }
        AlivcLog.i(TAG, "::audio:: --- updateAudioDeviceState done");
    }

    /** Starts listener for bluetooth headsets. */
    public void registerBluetoothHeadsetListener() {
        AlivcLog.i(TAG, "registerBluetoothHeadsetListener");
        try {
            mBluetoothManager = new AliRtcBluetoothManager(mContext, this);
            mBluetoothManager.start();
        } catch (Exception e) {
            AlivcLog.i(TAG, "registerBluetoothHeadsetListener error: " + e.toString());
        }
    }

    /** Stops listener for bluetooth headsets. */
    public void unRegisterBluetoothHeadsetListener() {
        // After this, mBluetoothManager is null, so updateAudioDeviceState must not run until
        // startMonitor creates it again.
        AlivcLog.i(TAG, "unRegisterBluetoothHeadsetListener");
        try {
            if (mBluetoothManager != null) {
                mBluetoothManager.stop() ;
                mBluetoothManager = null;
            }
        } catch (Exception e) {
            AlivcLog.i(TAG, "unRegisterBluetoothHeadsetListener error: " + e.toString());
        }
    }

    /**
     * Checks only the BLUETOOTH permission; without it startMonitor uses a manager that is never
     * started.
     */
    private boolean hasBluetoothPermission() {
        if (!AliRtcAudioUtils.hasPermission(mContext, android.Manifest.permission.BLUETOOTH)) {
            AlivcLog.e(TAG, "Process (pid=" + android.os.Process.myPid() + ") "
                    + "lacks BLUETOOTH permission");
            return false;
        }
        return true;
    }

    ///注册耳机监听器
    private void registerWiredHeadsetListener() {
        AlivcLog.i(TAG, "registerWiredHeadsetListener");
        try {
            mWiredHeadsetReceiver = new WiredHeadsetReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            registerReceiver(mWiredHeadsetReceiver, filter);
        } catch (Exception e) {
            AlivcLog.i(TAG, "registerWiredHeadsetListener error: " + e.toString());
        }
    }

    private void unRegisterWiredHeadsetListener() {
        AlivcLog.i(TAG, "unRegisterWiredHeadsetListener");
        try {
            if(mWiredHeadsetReceiver != null) {
                unRegisterReceiver(mWiredHeadsetReceiver);
                mWiredHeadsetReceiver = null;
            }
        } catch (Exception e) {
            AlivcLog.i(TAG, "unRegisterWiredHeadsetListener error: " + e.toString());
        }
    }

    /**
     * The receiver only triggers onAudioVolumeChanged, which logs the volumes.
     */
    private void registerVolumeChangeListener() {
        AlivcLog.i(TAG, "registerVolumeChangeListener");
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.media.VOLUME_CHANGED_ACTION");
            mVolumeBroadcastReceiver = new VolumeBroadcastReceiver();
            registerReceiver(mVolumeBroadcastReceiver, filter);
        } catch (Exception e) {
            AlivcLog.e(TAG, "registerVolumeChangeListener error: " + e.toString());
        }
    }

    private void unRegisterVolumeChangeListener() {
        AlivcLog.i(TAG, "unRegisterVolumeChangeListener");
        try {
            if(mVolumeBroadcastReceiver != null) {
                unRegisterReceiver(mVolumeBroadcastReceiver);
                mVolumeBroadcastReceiver = null ;
            }
        } catch (Exception e) {
            AlivcLog.e(TAG, "unRegisterVolumeChangeListener error: " + e.toString());
        }
    }

    /**
     * Setup is posted to the main-thread handler, so the PhoneStateListener is created on that
     * thread. The call state read at setup is only logged, not passed to onPhoneStateChanged. On
     * failure the field is set back to null, so the unregister step does nothing.
     */
    private void registerPhoneStateListener() {
        AlivcLog.i(TAG, "registerPhoneStateListener");
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                mPhoneStateListener = new PhoneStateListener() {
                    @Override
                    public void onCallStateChanged(int state, String incomingNumber) {
                        AlivcLog.i(TAG, "onCallStateChanged state: " + state + " incomingNumber: " + incomingNumber);
                        onPhoneStateChanged(state);
                    }
                };
                try {
                    TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    int callState = telephonyManager.getCallState();
                    telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                    AlivcLog.i(TAG, "init call state: " + callState);
                } catch (Exception e) {
                    AlivcLog.e(TAG, "TelephonyManager listen call state error: " + e.toString());
                    mPhoneStateListener = null;
                }
            }
        });
    }

    /**
     * Posted to the same handler as the setup, so it runs after any setup still queued there.
     */
    private void unRegisterPhoneStateListener() {
        AlivcLog.i(TAG, "unRegisterPhoneStateListener");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if(mPhoneStateListener != null) {
                        AlivcLog.i(TAG, "stop call state listen");
                        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                        telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
                        mPhoneStateListener = null;
                    }
                } catch (Exception e) {
                    AlivcLog.e(TAG, "unRegisterPhoneStateListener failed, error:  " + e.toString());
                }
            }
        });
    }

    /**
     * Both receiver helpers do nothing when there is no context; the callers catch any exception
     * these throw.
     */
    private void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (mContext != null) {
            mContext.registerReceiver(receiver, filter) ;
        }
    }

    private void unRegisterReceiver(BroadcastReceiver receiver) {
        if (mContext != null) {
            mContext.unregisterReceiver(receiver);
        }
    }

    /** wiredheadset broadcast receiver */
    private class WiredHeadsetReceiver extends BroadcastReceiver {
        private static final int STATE_UNPLUGGED = 0;
        private static final int STATE_PLUGGED = 1;
        private static final int HAS_NO_MIC = 0;
        private static final int HAS_MIC = 1;
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras fall back to unplugged and no mic.
            int state = intent.getIntExtra("state", STATE_UNPLUGGED);
            int microphone = intent.getIntExtra("microphone", HAS_NO_MIC);
            String name = intent.getStringExtra("name");

            AlivcLog.i(TAG, "WiredHeadsetReceiver onReceive , state = "+(state==STATE_UNPLUGGED?"unplugged":"plugged")+", mic = "+(microphone==HAS_MIC?"mic":"no mic")
                    +", name = " + name + ", sb = " + isInitialStickyBroadcast());
             // Only 1 counts as plugged or as having a mic; any other value counts as unplugged or
             // no mic.
             boolean plugged = (state == STATE_PLUGGED);
             boolean hasMic = (microphone == HAS_MIC);

             onWiredHeadSetChanged(plugged, hasMic);
        }
    }

    /**
     * Runs on each volume broadcast and only hands off to onAudioVolumeChanged.
     */
    private class VolumeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onAudioVolumeChanged();
        }
    }
}
