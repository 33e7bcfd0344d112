/*
 * Stand-in for the speaker (test and start-up use only; no real speaker is rebuilt here).
 * Everything a stand-in speaker knows about itself. SpeakerCore answers every command from these
 * fields and changes them; tests and the start command read them (under the core's lock) and set
 * them before the speaker is installed. The defaults describe one ordinary speaker.
 */
package com.garnelix.standin.speaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SpeakerState {

    // identity
    public final String address;
    /** Product id in the BLE advertisement (0x301 / 0x302 are the ones the app lists). */
    public int productId = 0x302;
    public int model = 6;
    public int hardwareRevision = 2;
    public int color = 256;
    public int sku = 0;
    public String serial;
    public int firmwareMajor = 1;
    public int firmwareMinor = 4;
    public int firmwareBuild = 120;
    public int protocolVersion = 1;
    public int targetSoftware = 0;
    public int pings = 0;
    public FeatureTable features = FeatureTable.full();
    /** How many entries one feature-list page holds. */
    public int featurePageSize = 16;

    // name
    public String name;
    public String defaultName;
    public int nameMaxLength = 16;

    // power, battery and sound
    public boolean powered = true;
    public int batteryReal = 80;
    public int batteryUser = 78;
    /** 0 not charging .. 4, as the app's BatteryChargingState counts. */
    public int charging = 0;
    public int volume = 15;
    public static final int MAX_VOLUME = 31;
    public int eqMode = 3;
    public final int[] eqBands = new int[5];
    public boolean earcon = true;
    public int language = 0;
    /** Bit n set = language n can be chosen. */
    public int languageCapability = 0x7F;
    public int autoSleep = 30;
    /** Remote power-on over BLE. */
    public boolean bleRemoteOn = true;
    public boolean voiceCommand = false;
    /** 0 discoverable, 1 connected, 2 streaming. */
    public int bluetoothState = 1;
    /** Whether the phone has an audio (A2DP) link to it. */
    public boolean a2dpConnected = false;

    // firmware update
    public int otaInstallMode = 0;
    /** 9 (not connected) until it has asked the update server, as after power-up. */
    public int otaStatus = 9;
    public int otaParam = 0;
    public String otaHost = "";
    public boolean otaDisabled = false;
    /** Refuses the install request, as a speaker that cannot install what it downloaded. */
    public boolean installRefused = false;
    /** The newest firmware the update server offers this speaker; equal to the current = up to date. */
    public int offeredMajor = 1;
    public int offeredMinor = 4;
    public int offeredBuild = 120;
    public int installSeconds = 60;
    public int lowBatteryLimit = 15;

    // Wi-Fi
    public int wifiChip = 1;
    public int wifiRegion = 0;
    /** Networks the speaker can see, with the secret each takes. */
    public final List<WifiNetwork> networksInRange = new ArrayList<>();
    /** Networks the speaker has joined before (the "associated" list), in order. */
    public final List<WifiNetwork> savedNetworks = new ArrayList<>();
    public WifiNetwork connectedNetwork;
    /** 0 not connected, 1 AP connected, 2 IP obtained, 3 internet. */
    public int wifiState = 0;
    public byte[] wifiMac;
    public String pendingPassword;
    public String pendingUsername;

    // grouping
    /** 0 not started, 1 started, 2 playing. */
    public int broadcasterState = 0;
    public int audioMode = 0;
    public int channelPosition = 0;
    public int sourceType = 0;
    public int stereoBalance = 0;
    public int broadcastSecurity = 4;
    public String broadcastSsid;
    public String broadcastKey;
    public final Set<String> receivers = new LinkedHashSet<>();
    /** 0 disconnected, 1 connected, 2 playing, 3 pause, 4 stop. */
    public int receiverState = 0;
    public int receiverRssi = 60;
    public int receiverChannel = 0;
    public int receiverVolumeOffset = 0;
    public String receiverSsid = "";
    /** Address of the broadcaster this speaker receives from, null when none. */
    public String joinedBroadcaster;

    // voice
    public int voiceAssistantMode = 0;
    public boolean voiceSession = false;
    public String voiceClientId = "";
    public String voiceToken = "";
    public int voiceLocale = 0;
    /** The assistant client's state as the app's AVSClientStatus counts: 8 signed out (no account on it), 1 connected. */
    public int voiceClientState = 8;
    public String streamToken = "";
    public int streamPosition = 0;
    public int farField = 0;
    public int triggerWordLanguage = 0;
    public final List<Alert> alerts = new ArrayList<>();

    // files and logs
    public final Map<Integer, byte[]> files = new HashMap<>();
    public int logUploadMode = 0;
    public byte[] logHost = new byte[0];

    // BLE authorization
    /** When set, a phone must be authorized (button on the speaker) before commands over BLE. */
    public boolean requireAuthorization = false;
    /** Phone ids (12 hex digits) the speaker has authorized. */
    public final Set<String> authorizedPhones = new LinkedHashSet<>();
    /** Largest BLE MTU the speaker accepts; the link uses the smaller of this and the phone's request. */
    public int bleMaxMtu = 512;
    /** BLE advertisement version nibble (3 = grouping capable). */
    public int advertVersion = 3;

    // how long the speaker takes (milliseconds)
    public long scanMillis = 400;
    public long associateMillis = 300;
    public long otaCheckMillis = 300;
    public long installMillis = 600;
    public long rebootMillis = 800;

    public SpeakerState(String address, String name) {
        this.address = address.toUpperCase();
        this.name = name;
        this.defaultName = name;
        String digits = this.address.replace(":", "");
        this.serial = "SN" + digits;
        byte[] mac = new byte[6];
        String[] parts = this.address.split(":");
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        mac[0] = (byte) ((mac[0] | 0x02) & 0xFE); // the Wi-Fi side uses a local address
        this.wifiMac = mac;
    }

    public int firmwareVersion() {
        return (firmwareMajor << 24) | (firmwareMinor << 16) | (firmwareBuild & 0xFFFF);
    }

    public int offeredVersion() {
        return (offeredMajor << 24) | (offeredMinor << 16) | (offeredBuild & 0xFFFF);
    }

    /** An alert the voice assistant set on the speaker. */
    public static final class Alert {
        public final String id;
        public final int type;
        public final int seconds;
        public final String when;
        public int state;

        public Alert(String id, int type, int seconds, String when) {
            this.id = id;
            this.type = type;
            this.seconds = seconds;
            this.when = when;
        }
    }
}
