/*
 * Drives AliRtcAudioManager through system broadcasts and telephony state changes. It checks which
 * audio device the manager selects, what it reports to its listener and what it sets on the system
 * AudioManager. start() begins monitoring with the speaker as default and then clears the record,
 * so each test sees only its own events. plugHeadset and connectBluetoothHeadset prepare devices
 * before or after that. The static WebRtcAudioManager.isBlueToothConnected flag is checked to
 * follow the Bluetooth route.
 */
package org.webrtc.ali.voiceengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.ali.ContextUtils;

@RunWith(RobolectricTestRunner.class)
public class AliRtcAudioManagerTest {
    /**
     * Listener calls in the order received, as "route n" or "interrupted b".
     */
    private final List<String> told = new ArrayList<>();
    private Application app;
    private AudioManager system;
    private AliRtcAudioManager audio;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Bluetooth and phone-state permissions are granted by default; one test denies Bluetooth
        // afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.READ_PHONE_STATE);
        system = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // ContextUtils is initialized before the manager is built.
        ContextUtils.initialize(app);
        audio = new AliRtcAudioManager();
        audio.setAudioDeviceEventListener(new AliRtcAudioManager.IAudioDeviceEventListener() {
            @Override
            public void onAudioRouteChanged(int deviceType) {
                told.add("route " + deviceType);
            }

            @Override
            public void OnAudioInterrupted(boolean interrupted) {
                told.add("interrupted " + interrupted);
            }
        });
    }

    @Test
    public void wiredHeadsetRoutesAndUnpluggingReturnsToTheDefault() {
        start();
        plugHeadset(1, 1);
        plugHeadset(0, 0);
        plugHeadset(1, 0);
        assertEquals(AliRtcAudioManager.AudioDevice.WIRED_HEADSET_NO_MIC, audio.getSelectedAudioDevice());
        plugHeadset(0, 0);
        assertEquals(AliRtcAudioManager.AudioDevice.SPEAKER_PHONE, audio.getSelectedAudioDevice());
        // Route codes seen here: 1 for a headset with mic, 4 for the speaker, 3 for a headset
        // without mic.
        assertEquals(List.of("route 1", "route 4", "route 3", "route 4"), told);
    }

    @Test
    public void wiredHeadsetRoutesWithoutBluetoothPermission() {
        // Without Bluetooth permission the wired headset is still detected and selected.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH);
        start();
        plugHeadset(1, 1);
        assertEquals(AliRtcAudioManager.AudioDevice.WIRED_HEADSET, audio.getSelectedAudioDevice());
    }

    @Test
    public void userChoiceWinsAndFallsBackWhenItsDeviceGoes() {
        start();
        plugHeadset(1, 1);
        // An explicit choice overrides the plugged headset and turns the speakerphone on; choosing
        // the headset turns it off.
        audio.selectAudioDevice(AliRtcAudioManager.AudioDevice.SPEAKER_PHONE);
        assertEquals(AliRtcAudioManager.AudioDevice.SPEAKER_PHONE, audio.getSelectedAudioDevice());
        assertTrue(system.isSpeakerphoneOn());
        audio.selectAudioDevice(AliRtcAudioManager.AudioDevice.WIRED_HEADSET);
        assertFalse(system.isSpeakerphoneOn());
        // Removing the chosen device falls back to the default set in start(), the speaker.
        plugHeadset(0, 0);
        assertEquals(AliRtcAudioManager.AudioDevice.SPEAKER_PHONE, audio.getSelectedAudioDevice());
        assertTrue(system.isSpeakerphoneOn());
    }

    @Test
    public void earpieceOnlyWithTelephonyAndNoHeadset() {
        start();
        assertFalse(audio.getAudioDevices().contains(AliRtcAudioManager.AudioDevice.EARPIECE));
        // The earpiece appears only after the telephony feature is reported and the device list is
        // refreshed, and a plugged headset removes it again.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        audio.updateAudioDeviceState();
        assertTrue(audio.getAudioDevices().contains(AliRtcAudioManager.AudioDevice.EARPIECE));
        plugHeadset(1, 1);
        assertFalse(audio.getAudioDevices().contains(AliRtcAudioManager.AudioDevice.EARPIECE));
    }

    @Test
    public void bluetoothHeadsetWithScoRoutesToBluetooth() {
        // With SCO reported as available off call, the connected headset can be used.
        shadowOf(system).setIsBluetoothScoAvailableOffCall(true);
        connectBluetoothHeadset();
        start();
        // Bluetooth isn't selected until the SCO state broadcast reports connected.
        assertFalse(WebRtcAudioManager.isBlueToothConnected);
        app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AliRtcAudioManager.AudioDevice.BLUETOOTH, audio.getSelectedAudioDevice());
        assertTrue(WebRtcAudioManager.isBlueToothConnected);
        assertTrue(system.isBluetoothScoOn());
        // 6 is the route code reported for BLUETOOTH.
        assertEquals("route 6", told.get(told.size() - 1));

        audio.stopMonitor();
        // Stopping the monitor turns SCO off again.
        assertFalse(system.isBluetoothScoOn());
    }

    @Test
    public void disconnectingASelectedNoMicBluetoothHeadsetReturnsToTheDefault() {
        shadowOf(system).setIsBluetoothScoAvailableOffCall(true);
        BluetoothHeadset headset = connectBluetoothHeadset();
        BluetoothDevice device = headset.getConnectedDevices().get(0);
        // A device of class AUDIO_VIDEO_HEADPHONES is treated as Bluetooth without a microphone.
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES)));
        start();
        app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AliRtcAudioManager.AudioDevice.BLUETOOTH_NO_MIC, audio.getSelectedAudioDevice());

        // The device leaves the profile's list and a disconnected broadcast follows; the manager
        // falls back to the speaker and clears the static flag.
        shadowOf(headset).removeDevice(device);
        app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AliRtcAudioManager.AudioDevice.SPEAKER_PHONE, audio.getSelectedAudioDevice());
        assertFalse(WebRtcAudioManager.isBlueToothConnected);
    }

    @Test
    public void failedScoStartDropsBluetooth() {
        // When SCO can't be used off call, Bluetooth is left out of the device list and the
        // speaker stays selected.
        shadowOf(system).setIsBluetoothScoAvailableOffCall(false);
        connectBluetoothHeadset();
        start();
        assertFalse(audio.getAudioDevices().contains(AliRtcAudioManager.AudioDevice.BLUETOOTH));
        assertEquals(AliRtcAudioManager.AudioDevice.SPEAKER_PHONE, audio.getSelectedAudioDevice());
    }

    @Test
    public void callInterruptsAndBringsTheSpeakerBack() {
        start();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing reports an interruption; returning to idle reports its end and turns the
        // speakerphone back on after it was switched off.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        system.setSpeakerphoneOn(false);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(system.isSpeakerphoneOn());
        assertEquals(List.of("interrupted true", "interrupted false"), told);
    }

    @Test
    public void stopMonitorRestoresModeSpeakerAndMute() {
        // The values set before start() differ from what the manager applies, so stopMonitor can
        // be seen restoring mode, speaker and mute.
        system.setMode(AudioManager.MODE_NORMAL);
        system.setSpeakerphoneOn(false);
        system.setMicrophoneMute(true);
        start();
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, system.getMode());
        assertTrue(system.isSpeakerphoneOn());
        assertFalse(system.isMicrophoneMute());
        audio.stopMonitor();
        assertEquals(AudioManager.MODE_NORMAL, system.getMode());
        assertFalse(system.isSpeakerphoneOn());
        assertTrue(system.isMicrophoneMute());
    }

    private void start() {
        audio.startMonitor();
        // The speaker is the default after startMonitor; idling delivers pending broadcasts, and
        // the record is cleared so earlier events don't count.
        audio.setDefaultAudioDevice(AliRtcAudioManager.AudioDevice.SPEAKER_PHONE);
        shadowOf(Looper.getMainLooper()).idle();
        told.clear();
    }

    private void plugHeadset(int state, int microphone) {
        // The extras "state" (1 plugged, 0 unplugged) and "microphone" (1 with mic) describe the
        // headset.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state).putExtra("microphone", microphone));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BluetoothHeadset connectBluetoothHeadset() {
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(headset).addConnectedDevice(device);
        // Registering the proxy with the default adapter lets the manager find this headset when
        // it asks for the HEADSET profile.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET, headset);
        return headset;
    }
}
