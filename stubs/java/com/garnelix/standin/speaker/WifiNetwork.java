/*
 * Stand-in for the speaker (test and start-up use only; no real speaker is rebuilt here).
 * A Wi-Fi network in range of a stand-in speaker, with the secret it takes to join it.
 */
package com.garnelix.standin.speaker;

public final class WifiNetwork {
    /** Security type codes as the speaker reports them (0 = open, 6 = WPA2 AES PSK, 13 = WPA2 AES enterprise). */
    public static final int OPEN = 0;
    public static final int WPA2_PSK = 6;
    public static final int WPA2_ENTERPRISE = 13;

    public final String ssid;
    public final byte[] bssid;
    public final int channel;
    public final int security;
    public int rssi;
    public final String password;
    /** Only enterprise networks need one. */
    public final String username;
    /** A hidden network is not listed by a scan but can be joined by name. */
    public boolean hidden;
    /** Whether joining it gives internet access. */
    public boolean internet = true;

    public WifiNetwork(String ssid, byte[] bssid, int channel, int security, int rssi,
                       String password, String username) {
        if (bssid.length != 6) {
            throw new IllegalArgumentException("a BSSID has 6 bytes");
        }
        this.ssid = ssid;
        this.bssid = bssid.clone();
        this.channel = channel;
        this.security = security;
        this.rssi = rssi;
        this.password = password;
        this.username = username;
    }

    public static WifiNetwork open(String ssid, int lastBssidByte, int channel, int rssi) {
        return new WifiNetwork(ssid, bssid(lastBssidByte), channel, OPEN, rssi, null, null);
    }

    public static WifiNetwork wpa2(String ssid, int lastBssidByte, int channel, int rssi, String password) {
        return new WifiNetwork(ssid, bssid(lastBssidByte), channel, WPA2_PSK, rssi, password, null);
    }

    private static byte[] bssid(int last) {
        return new byte[]{0x02, 0x11, 0x22, 0x33, 0x44, (byte) last};
    }

    public boolean needsPassword() {
        return security != OPEN && security != 15 && security != 16;
    }

    public boolean isEnterprise() {
        return security >= 9 && security <= 14;
    }
}
