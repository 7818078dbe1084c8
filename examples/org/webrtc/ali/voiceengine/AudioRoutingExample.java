/*
 * Drives AliRtcAudioManager through a short routing session under Robolectric and prints each
 * route change and interruption that its listener reports. Steps are followed by idling the main
 * looper. That delivers the queued broadcasts and callbacks, so their output appears right after
 * the step's own line.
 */
package org.webrtc.ali.voiceengine;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.ali.ContextUtils;

/**
 * Plays the part of the call engine, which is not part of this app: it creates the audio manager,
 * listens, plugs a wired headset in and out, picks the earpiece and stops.
 * Run: mvn -B test -Dtest=AudioRoutingExample
 */
@RunWith(RobolectricTestRunner.class)
public class AudioRoutingExample {

    @Test
    public void run() {
        Context app = RuntimeEnvironment.getApplication();
        // Install-time permissions, as the device grants them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH,
                Manifest.permission.READ_PHONE_STATE);
        // Stores the application context before the audio manager is built.
        ContextUtils.initialize(app);
        AliRtcAudioManager audio = new AliRtcAudioManager();
        audio.setAudioDeviceEventListener(new AliRtcAudioManager.IAudioDeviceEventListener() {
            @Override
            public void onAudioRouteChanged(int deviceType) {
                // Reads the manager's current selection and device list at the moment of each
                // change.
                System.out.println("route changed: type " + deviceType + ", selected " + audio.getSelectedAudioDevice()
                        + ", available " + audio.getAudioDevices());
            }

            @Override
            public void OnAudioInterrupted(boolean interrupted) {
                System.out.println("interrupted: " + interrupted);
            }
        });
        System.out.println("startMonitor");
        audio.startMonitor();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("wired headset with mic plugged in");
        // A headset-plug broadcast with state 1 and microphone 1 reports a wired headset with a
        // microphone plugged in, and state 0 below reports it removed.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("wired headset unplugged");
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("selectAudioDevice(EARPIECE)");
        audio.selectAudioDevice(AliRtcAudioManager.AudioDevice.EARPIECE);
        System.out.println("stopMonitor");
        audio.stopMonitor();
        // Runs whatever stopMonitor left queued on the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
