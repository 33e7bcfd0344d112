package com.garnelix.ue.centurion.eventbus.event;

import com.google.common.base.Preconditions;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.devicedata.parcel.StringResponseParcel;
import com.garnelix.ue.centurion.notification.DeviceNotification;
import com.garnelix.ue.centurion.utils.Utils;

/**
 * Represents a Wifi Network event.
 * This event is sent when an access point is discovered in a WiFi scan.
 */
public class NetworkFoundEvent extends DeviceNotification {

    public int securityType;
    public int RSSI;
    public String SSID;
    public int channel;
    public byte[] BSSID;

    /**
     * Constructor
     *
     * @param device          Device
     * @param securityType    securityType
     * @param RSSI            RSSI
     * @param SSID            SSID
     * @param channel         channel
     * @param BSSID           BSSID
     */
    public NetworkFoundEvent(Device device, int securityType, int RSSI, String SSID, int channel, byte[] BSSID) {
        super(device);
        this.securityType = securityType;
        this.RSSI = RSSI;
        this.SSID = SSID;
        this.channel = channel;
        this.BSSID = BSSID;
    }

    /**
     * Constructor
     *
     * @param securityType    securityType
     * @param RSSI            RSSI
     * @param SSID            SSID
     * @param channel         channel
     * @param BSSID           BSSID
     */
    public NetworkFoundEvent(int securityType, int RSSI, String SSID, int channel, byte[] BSSID) {
        this(null, securityType, RSSI, SSID, channel, BSSID);
    }

    /**
     * Create the NetworkFoundEvent object from the field data.
     * Byte 2 holds the SSID length; channel and the 6-byte BSSID follow the SSID.
     *
     * @param paydata field data
     * @return NetworkFoundEvent object
     */
    public static NetworkFoundEvent buildFromPaydata(byte[] paydata) {
        Preconditions.checkNotNull(paydata);
        int securityType = Utils.byteToUnsigned(paydata[0]);
        Preconditions.checkArgument(paydata.length >= 3, "Network payload too short");
        // Layout: byte 0 security type, byte 1 RSSI, byte 2 SSID length n, then n SSID bytes. The
        // channel is at 3+n and the BSSID at 4+n to 9+n.
        int ssidLength = Utils.byteToUnsigned(paydata[2]);
        // 3 header bytes + n SSID bytes + 1 channel + 6 BSSID = n + 10. For n = 4, the payload
        // needs at least 14 bytes.
        Preconditions.checkArgument(paydata.length >= ssidLength + 10,
                "Network payload too short for SSID length %s", ssidLength);
        // Sign-extended, so a byte of 0xC4 gives an RSSI of -60. The channel byte is read as
        // unsigned.
        int RSSI = paydata[1];
        String SSID = StringResponseParcel.parcePayload(paydata, 2);
        int channel = Utils.byteToUnsigned(paydata[3 + ssidLength]);
        byte[] BSSID = new byte[6];
        // The BSSID is copied into a new array, so later changes to paydata do not reach the
        // event.
        System.arraycopy(paydata, ssidLength + 4, BSSID, 0, 6);

        return new NetworkFoundEvent(securityType, RSSI, SSID, channel, BSSID);

    }
}
