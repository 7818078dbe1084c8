/*
 * Static helpers that turn Android audio focus and Bluetooth status values into readable strings,
 * and check whether this process holds a permission. getBluetoothAdapterInfo builds one summary
 * line from an adapter and uses bluetoothStateToString for its state field. The other methods
 * stand alone, and the class keeps no mutable state. Each converter maps known constants to fixed
 * labels and returns a fallback label for any other value instead of failing.
 */
package org.webrtc.ali.voiceengine;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Process;

import java.util.Set;

/** AliRtcAudioUtils provides audio utilities. */
public final class AliRtcAudioUtils {
    private static final String TAG = "AliRtcAudioUtils";

    /**
     * The lint suppression covers reading adapter and device hardware addresses below. Any
     * exception, including one from a null adapter or a null bonded-device set, makes the method
     * return null rather than a partial string.
     */
    @SuppressLint("HardwareIds")
    public static String getBluetoothAdapterInfo(final BluetoothAdapter adapter) {
        try {
            // Stays null when no devices are bonded, so the result then ends with "pairedDevice =
            // null".
            String pairedDeviceInfo = null;
            final Set<BluetoothDevice> devices = adapter.getBondedDevices();
            if (!devices.isEmpty()) {
                pairedDeviceInfo = "paired devices: ";
                for (final BluetoothDevice device : devices) {
                    // Entries are appended with no separator between them, so two devices A and B
                    // give "paired devices:  name = A, address = ... name = B, address = ...".
                    pairedDeviceInfo += " name = " + device.getName() + ", address = " + device.getAddress();
                }
            }
            return "enabled = " + adapter.isEnabled()
                    + ", state = " + bluetoothStateToString(adapter.getState())
                    + ", name = " + adapter.getName()
                    + ", address = " + adapter.getAddress()
                    + ", pairedDevice = " + pairedDeviceInfo;
        } catch (Exception ignore) {
            return null;
        }
    }

    /**
     * Checks against this process's own pid and uid; any result other than PERMISSION_GRANTED,
     * such as a denial, gives false.
     */
    public static boolean hasPermission(final Context context, final String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Maps the result of an audio focus request to a short label, e.g. AUDIOFOCUS_REQUEST_DELAYED
     * gives "DELAYED", and any unlisted code gives "UNKNOWN".
     */
    public static String audioFocusResultToString(final int focusChangeResult) {
        final String label;
        switch (focusChangeResult) {
            case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
                label = "GRANTED";
                break;
            case AudioManager.AUDIOFOCUS_REQUEST_DELAYED:
                label = "DELAYED";
                break;
            case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                label = "FAILED";
                break;
            default:
                label = "UNKNOWN";
                break;
        }
        return label;
    }

    /**
     * Returns the name of the matching AudioManager constant, e.g. AUDIOFOCUS_LOSS_TRANSIENT gives
     * "AUDIOFOCUS_LOSS_TRANSIENT"; values outside the seven listed give "AUDIOFOCUS_INVALID".
     */
    public static String audioFocusToString(final int focusChange) {
        final String label;
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                label = "AUDIOFOCUS_GAIN";
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                label = "AUDIOFOCUS_GAIN_TRANSIENT";
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                label = "AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE";
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                label = "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK";
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                label = "AUDIOFOCUS_LOSS";
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                label = "AUDIOFOCUS_LOSS_TRANSIENT";
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                label = "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK";
                break;
            default:
                label = "AUDIOFOCUS_INVALID";
                break;
        }
        return label;
    }

    /**
     * Accepts both the adapter power states and the connection states defined on BluetoothAdapter;
     * any other value gives "INVALID".
     */
    public static String bluetoothStateToString(final int bluetoothState) {
        final String label;
        switch (bluetoothState) {
            case BluetoothAdapter.STATE_OFF:
                label = "OFF";
                break;
            case BluetoothAdapter.STATE_ON:
                label = "ON";
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                label = "TURNING_OFF";
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                label = "TURNING_ON";
                break;
            case BluetoothAdapter.STATE_CONNECTING:
                label = "CONNECTING";
                break;
            case BluetoothAdapter.STATE_CONNECTED:
                label = "CONNECTED";
                break;
            case BluetoothAdapter.STATE_DISCONNECTING:
                label = "DISCONNECTING";
                break;
            case BluetoothAdapter.STATE_DISCONNECTED:
                label = "DISCONNECTED";
                break;
            default:
                label = "INVALID";
                break;
        }
        return label;
    }
}
