package com.garnelix.logiux.newjackcity.utils;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothHealth;
import android.bluetooth.BluetoothProfile;

import com.garnelix.logiux.newjackcity.NJCApplication;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.ue.centurion.spp.SPPDiscoverer;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BTUtils {

    /**
     * mac pattern
     */
    private static final String MAC_PATTERN = "^([0-9A-Fa-f]{2}[:-])" +
            "{5}([0-9A-Fa-f]{2})$";

    /**
     * device
     */
    private static android.bluetooth.BluetoothDevice mDevice;

    /**
     * a2dp
     */
    private static android.bluetooth.BluetoothA2dp mBluetoothA2DP;
    private static Method connectA2dp;
    private static Method disconnectA2dp;

    /**
     * headset
     */
    private static BluetoothHeadset mBluetoothHeadset;
    private static Method connectHeadset;
    private static Method disconnectHeadset;

    /**
     * bluetooth health
     */
    private static BluetoothHealth mBluetoothHealth;

    /**
     * is connect
     */
    private static boolean mIsConnect = true;

    static {
        // Any lookup or access failure is swallowed, which can leave the Method fields null. The
        // listener's catch then logs the resulting failure of invoke.
        try {
            connectA2dp = BluetoothA2dp.class.getDeclaredMethod("connect", android.bluetooth.BluetoothDevice.class);
            disconnectA2dp = BluetoothA2dp.class.getDeclaredMethod("disconnect", android.bluetooth.BluetoothDevice.class);
            connectHeadset = BluetoothHeadset.class.getDeclaredMethod("connect", android.bluetooth.BluetoothDevice.class);
            disconnectHeadset = BluetoothHeadset.class.getDeclaredMethod("disconnect", android.bluetooth.BluetoothDevice.class);

            // getDeclaredMethod can return non-public methods, and setAccessible lets invoke call
            // them.
            connectA2dp.setAccessible(true);
            disconnectA2dp.setAccessible(true);
            connectHeadset.setAccessible(true);
            disconnectHeadset.setAccessible(true);
        } catch (Exception ignored) {
        }
    }

    /**
     * is bluetooth enabled.
     *
     * @return true;false
     */
    public static boolean isBluetoothEnabled() {
        // Requires a Bluetooth adapter. getDefaultAdapter() returns null on devices without one.
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    /**
     * Validate mac address.
     * @param mac address
     * @return true; false;
     */
    public static final boolean validateMAC(String mac) {
        // Each pair may end in either ':' or '-', chosen independently, so "00-11:22-33:44-55"
        // also matches. A null mac throws.
        Pattern pattern = Pattern.compile(MAC_PATTERN);
        Matcher matcher = pattern.matcher(mac);
        return matcher.matches();
    }

    /**
     * Bond to device.
     * @param address mac address
     */
    public static void bondToDevice(String address) {
        // The target is kept in a static field so the profile listener can use it later. A second
        // call before the proxies arrive changes the target for both profiles.
        mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        // Bonding runs asynchronously, so the profile connects below are attempted without waiting
        // for bonding to finish.
        mDevice.createBond();
        // Each request delivers its proxy later through mProfileListener. The connect or
        // disconnect happens there, not here.
        BluetoothAdapter.getDefaultAdapter().getProfileProxy(NJCApplication.getInstance(),
                mProfileListener, BluetoothProfile.A2DP);
        BluetoothAdapter.getDefaultAdapter().getProfileProxy(NJCApplication.getInstance(),
                mProfileListener, BluetoothProfile.HEADSET);
    }

    /**
     * BluetoothProfile service listener for a2dp and headset.
     */
    private static BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
        /**
         * Service connected.
         * @param profile code
         * @param proxy proxy
         */
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.A2DP) {
                mBluetoothA2DP = (BluetoothA2dp) proxy;
                try {
                    // mIsConnect decides between connect and disconnect. Failures are only logged,
                    // so callers get no result either way.
                    if (mIsConnect) {
                        connectA2dp.invoke(mBluetoothA2DP, mDevice);
                    } else {
                        disconnectA2dp.invoke(mBluetoothA2DP, mDevice);
                    }
                } catch (Exception e) {
                    FireLog.e("BTUtils", e, "A2DP connection change failed");
                }
            } else if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = (BluetoothHeadset) proxy;
                try {
                    if (mIsConnect) {
                        connectHeadset.invoke(mBluetoothHeadset, mDevice);
                    } else {
                        disconnectHeadset.invoke(mBluetoothHeadset, mDevice);
                    }
                } catch (Exception e) {
                    FireLog.e("BTUtils", e, "Headset connection change failed");
                }
            }
            BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
        }

        /**
         * Service disconnected
         * @param profile code
         */
        @Override
        public void onServiceDisconnected(int profile) {

        }
    };

    /**
     * check the Bluetooth connectivity of device and centurion in SPP mode.
     *
     * @param bluetoothAddress Bluetooth address
     * @return true, connected. otherwise not connected.
     */
    public static boolean isSPPSpeakerConnected(String bluetoothAddress) {
        // With exactly one SPP connection, only that MAC counts. Any other count, including zero,
        // falls back to checking paired devices, so a paired address match returns true.
        int count = SPPDiscoverer.getInstance().getConnectedDeviceCount();
        if (count == 1) {
            // This comparison is case-sensitive, unlike the equalsIgnoreCase match on paired
            // devices.
            return SPPDiscoverer.getInstance().getConnectedDeviceMAC() != null &&
                    SPPDiscoverer.getInstance().getConnectedDeviceMAC().toString().equals(bluetoothAddress);
        } else {
            for (BluetoothDevice device : SPPDiscoverer.getInstance().getPairedDevices()) {
                if (device.getAddress().equalsIgnoreCase(bluetoothAddress)) {
                    return true;
                }
            }
        }
        return false;
    }

}
