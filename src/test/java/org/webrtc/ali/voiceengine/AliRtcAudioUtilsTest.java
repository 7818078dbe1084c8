/*
 * Checks the static helpers of AliRtcAudioUtils under Robolectric. It covers the Bluetooth adapter
 * summary string with and without a bonded device, the app's permission check before and after a
 * grant, and the labels for audio focus results, audio focus changes and Bluetooth adapter states,
 * including the fallback labels. Each test builds its state through Robolectric shadows of the
 * default adapter and the application, so no device is needed.
 */
package org.webrtc.ali.voiceengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.media.AudioManager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class AliRtcAudioUtilsTest {

    @Test
    public void adapterSummary() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        adapter.setName("phone");
        shadowOf(adapter).setAddress("AA:BB:CC:DD:EE:FF");
        // With no bonded devices set, the summary ends in "pairedDevice = null", so only that tail
        // is checked here.
        assertTrue(AliRtcAudioUtils.getBluetoothAdapterInfo(adapter).endsWith(", pairedDevice = null"));

        BluetoothDevice headset = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(headset).setName("headset");
        // Bonding one device makes the summary list it after "paired devices:". The expected
        // string below pins the exact format, including the two spaces before "name".
        shadowOf(adapter).setBondedDevices(Collections.singleton(headset));
        assertEquals("enabled = true, state = ON, name = phone, address = AA:BB:CC:DD:EE:FF, pairedDevice = "
                        + "paired devices:  name = headset, address = 00:11:22:33:44:55",
                AliRtcAudioUtils.getBluetoothAdapterInfo(adapter));
    }

    @Test
    public void ownPermissionCheck() {
        Application app = RuntimeEnvironment.getApplication();
        // The test expects the permission to start ungranted in the Robolectric application, so
        // the first check must give false.
        assertFalse(AliRtcAudioUtils.hasPermission(app, Manifest.permission.BLUETOOTH));
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH);
        assertTrue(AliRtcAudioUtils.hasPermission(app, Manifest.permission.BLUETOOTH));
    }

    @Test
    public void labels() {
        assertEquals("GRANTED", AliRtcAudioUtils.audioFocusResultToString(AudioManager.AUDIOFOCUS_REQUEST_GRANTED));
        assertEquals("DELAYED", AliRtcAudioUtils.audioFocusResultToString(AudioManager.AUDIOFOCUS_REQUEST_DELAYED));
        // A result code the helper has no label for, 7 here, falls back to "UNKNOWN". The focus
        // and state helpers give "AUDIOFOCUS_INVALID" for 0 and "INVALID" for -1 below.
        assertEquals("UNKNOWN", AliRtcAudioUtils.audioFocusResultToString(7));
        assertEquals("AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK",
                AliRtcAudioUtils.audioFocusToString(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK));
        assertEquals("AUDIOFOCUS_INVALID", AliRtcAudioUtils.audioFocusToString(0));
        assertEquals("TURNING_OFF", AliRtcAudioUtils.bluetoothStateToString(BluetoothAdapter.STATE_TURNING_OFF));
        assertEquals("CONNECTED", AliRtcAudioUtils.bluetoothStateToString(BluetoothAdapter.STATE_CONNECTED));
        assertEquals("INVALID", AliRtcAudioUtils.bluetoothStateToString(-1));
    }
}
