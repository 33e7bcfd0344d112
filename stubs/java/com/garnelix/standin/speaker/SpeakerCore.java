/*
 * Stand-in for the speaker (test and start-up use only; no real speaker is rebuilt here).
 * A speaker's command processor: it takes each whole message the phone sends
 * ([feature index][function << 4 | software id][payload]), answers it from SpeakerState (the reply
 * echoes the two header bytes; an error is [FF][index][function|id][code]) and sends the
 * notifications ([index][event << 4][payload]) that follow a change, after the reply. It knows no
 * transport: adapters hand it messages and give it SpeakerLinks to answer on.
 */
package com.garnelix.standin.speaker;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class SpeakerCore {

    // error codes the speaker answers with
    public static final int INVALID_FEATURE = 0x01;
    public static final int INVALID_FUNCTION = 0x02;
    public static final int INVALID_PARAM = 0x05;
    public static final int BUSY = 0x09;
    public static final int NOT_AVAILABLE = 0x0A;
    public static final int MALFORMED = 0x0C;
    public static final int NOT_AUTHORIZED = 0x0E;

    /** Told when the speaker comes into or goes out of reach (power, reboot). */
    public interface Listener {
        void reachabilityChanged(SpeakerCore speaker, boolean reachable);
    }

    private final SpeakerState state;
    private final Air air;
    private final ScheduledExecutorService clock;
    private final List<SpeakerLink> links = new CopyOnWriteArrayList<>();
    private final Map<SpeakerLink, String> phoneIds = new IdentityHashMap<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final List<byte[]> outbox = new ArrayList<>();
    private boolean reachable = true;
    private int busyCommands = 0;
    private int busySeconds = 0;
    private int availableSeconds = 0;
    private ScheduledFuture<?> scan;
    private long buttonPressedAt = 0;

    public SpeakerCore(SpeakerState state, Air air) {
        this.state = state;
        this.air = air;
        this.clock = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "stand-in speaker " + state.address);
            thread.setDaemon(true);
            return thread;
        });
        air.add(this);
    }

    public String address() {
        return state.address;
    }

    /** The state itself; read or change it inside synchronized (speaker). */
    public SpeakerState state() {
        return state;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /** Whether the phone can reach it: powered and not installing or rebooting. */
    public synchronized boolean isReachable() {
        return reachable && state.powered;
    }

    /** Whether its BLE side answers: not installing or rebooting, and powered or listening for remote power-on. */
    public synchronized boolean acceptsBleLinks() {
        return reachable && (state.powered || state.bleRemoteOn);
    }

    /**
     * The 27-byte BLE advertisement: flags, name, service 0xFE61, then vendor data with product
     * id, colour, battery, volume, status bits (0x80 powered, 0x40 audio link, 0x20 internet,
     * 0x18 streaming, 0x04 broadcasting, 0x02 button), events, the broadcaster's address and the
     * version nibble.
     */
    public synchronized byte[] advertisement() {
        byte[] ad = new byte[27];
        byte[] head = {0x02, 0x01, 0x12, 0x02, 0x08, 0x00, 0x03, 0x03, 0x61, (byte) 0xFE, 0x10, (byte) 0xFF};
        System.arraycopy(head, 0, ad, 0, head.length);
        ad[12] = (byte) (state.productId >> 8);
        ad[13] = (byte) state.productId;
        ad[14] = (byte) (state.color >> 8);
        ad[15] = (byte) state.color;
        ad[16] = (byte) state.batteryUser;
        ad[17] = (byte) state.volume;
        int status = 0;
        if (state.powered) status |= 0x80;
        if (state.a2dpConnected) status |= 0x40;
        if (state.wifiState == 3) status |= 0x20;
        if (state.bluetoothState == 2) status |= 0x08;
        if (state.broadcasterState != 0) status |= 0x04;
        if (System.currentTimeMillis() - buttonPressedAt < 2000) status |= 0x02;
        ad[18] = (byte) status;
        ad[19] = 0;
        // the group's network: the broadcaster's own access point, as its GET_AP_MAC reports it
        SpeakerCore group = state.joinedBroadcaster != null ? air.find(state.joinedBroadcaster)
                : state.broadcasterState != 0 ? this : null;
        if (group != null) {
            System.arraycopy(group.state.wifiMac, 0, ad, 20, 6);
        }
        ad[26] = (byte) (state.advertVersion & 0x0F);
        return ad;
    }

    // ---------------------------------------------------------------- links

    public void attach(SpeakerLink link) {
        links.add(link);
    }

    public synchronized void detach(SpeakerLink link) {
        links.remove(link);
        phoneIds.remove(link);
    }

    public int linkCount() {
        return links.size();
    }

    /** A write on the BLE authorize / power characteristic: payload then flag 0x42, 0xFF or 0xAA. */
    public void authorizeWrite(SpeakerLink link, byte[] value) {
        if (value.length == 0) {
            return;
        }
        byte[] payload = Arrays.copyOf(value, value.length - 1);
        switch (value[value.length - 1] & 0xFF) {
            case 0x42:
                synchronized (this) {
                    phoneIds.put(link, hex(payload));
                }
                break;
            case 0xFF:
                setPowered(true);
                break;
            case 0xAA:
                setPowered(false);
                break;
            default:
                break;
        }
    }

    /** One whole message from the phone on this link. */
    public void receive(SpeakerLink link, byte[] message) {
        if (message.length < 2) {
            return; // not a command: nothing to answer to
        }
        synchronized (this) {
            int index = message[0] & 0xFF;
            int function = (message[1] >> 4) & 0x0F;
            try {
                if (link.isBle() && state.requireAuthorization && !isAuthorized(link)) {
                    throw new Failure(NOT_AUTHORIZED);
                }
                if (!state.powered) {
                    throw new Failure(NOT_AVAILABLE);
                }
                if (busyCommands > 0) {
                    busyCommands--;
                    throw new Failure(BUSY, busySeconds, availableSeconds);
                }
                FeatureTable.Entry feature = state.features.at(index);
                if (feature == null) {
                    throw new Failure(INVALID_FEATURE);
                }
                byte[] reply = handle(feature, function,
                        new In(Arrays.copyOfRange(message, 2, message.length)));
                byte[] whole = new byte[reply.length + 2];
                whole[0] = message[0];
                whole[1] = message[1];
                System.arraycopy(reply, 0, whole, 2, reply.length);
                link.send(whole);
            } catch (Failure failure) {
                outbox.clear();
                link.send(failure.answer(message[0], message[1]));
            }
            flush();
        }
    }

    private boolean isAuthorized(SpeakerLink link) {
        String phone = phoneIds.get(link);
        return phone != null && state.authorizedPhones.contains(phone);
    }

    // ---------------------------------------------------------------- what a person or the world does

    /** The button on the speaker: authorizes every phone waiting on a BLE link and tells it so. */
    public synchronized void pressButton() {
        buttonPressedAt = System.currentTimeMillis();
        for (SpeakerLink link : links) {
            String phone = phoneIds.get(link);
            if (link.isBle() && phone != null && !state.authorizedPhones.contains(phone)) {
                state.authorizedPhones.add(phone);
                link.send(new byte[]{0x00, 0x10, 0x00}); // root event 1: authorization status 0
            }
        }
    }

    public synchronized void setBattery(int real, int user, int charging) {
        state.batteryReal = real;
        state.batteryUser = user;
        state.charging = charging;
        event(FeatureTable.BATTERY, 0, new Out().u8(real).u8(user).u8(charging));
        flush();
    }

    /** The speakers' own buttons: this speaker joins, as a receiver, the party the host broadcasts. */
    public void joinPartyOf(SpeakerCore host) {
        int security;
        String ssid;
        String key;
        synchronized (host) {
            security = host.state.broadcastSecurity;
            ssid = host.state.broadcastSsid;
            key = host.state.broadcastKey;
        }
        if (ssid != null) {
            join(security, ssid, key);
        }
    }

    /** The speaker's own buttons: it leaves the party it receives. */
    public synchronized void leaveParty() {
        String host = state.joinedBroadcaster;
        if (host != null) {
            state.joinedBroadcaster = null;
            state.receiverState = 0;
            SpeakerCore other = air.find(host);
            if (other != null) {
                other.later(0, () -> other.receiverLeft(state.address));
            }
        }
    }

    /** The volume buttons on the speaker. */
    public synchronized void pressVolume(int level) {
        changeVolume(Math.max(0, Math.min(SpeakerState.MAX_VOLUME, level)));
        flush();
    }

    public synchronized void setFarField(int value) {
        changeFarField(value);
        flush();
    }

    /** Power button / remote power: off drops the classic links, the BLE side stays listening. */
    public void setPowered(boolean on) {
        List<SpeakerLink> dropped = new ArrayList<>();
        synchronized (this) {
            if (state.powered == on) {
                return;
            }
            state.powered = on;
            event(FeatureTable.POWER_STATE, 0, new Out().u8(on ? 0 : 1));
            flush();
            if (!on) {
                for (SpeakerLink link : links) {
                    if (!link.isBle()) {
                        dropped.add(link);
                    }
                }
            }
        }
        for (SpeakerLink link : dropped) {
            link.drop();
        }
        tellReachability();
    }

    /** The next n commands are answered "busy" with the given busy / available seconds. */
    public synchronized void beBusy(int commands, int busySeconds, int availableSeconds) {
        this.busyCommands = commands;
        this.busySeconds = busySeconds;
        this.availableSeconds = availableSeconds;
    }

    /** Link loss: every open link ends, as when the speaker goes out of range. */
    public void dropLinks() {
        for (SpeakerLink link : new ArrayList<>(links)) {
            link.drop();
        }
    }

    public void shutdown() {
        clock.shutdownNow();
    }

    // ---------------------------------------------------------------- commands

    private byte[] handle(FeatureTable.Entry feature, int function, In in) throws Failure {
        switch (feature.id) {
            case FeatureTable.ROOT: return root(function, in);
            case FeatureTable.FEATURE_SET: return featureSet(function, in);
            case FeatureTable.DEVICE_INFO: return deviceInfo(function);
            case FeatureTable.DEVICE_NAME: return deviceName(function, in);
            case FeatureTable.BATTERY:
                if (function != 0) throw new Failure(INVALID_FUNCTION);
                return new Out().u8(state.batteryReal).u8(state.batteryUser).u8(state.charging).bytes();
            case FeatureTable.FILE_SYSTEM: return fileSystem(function, in);
            case FeatureTable.REMOTE_POWER: return remotePower(function, in);
            case FeatureTable.POWER_STATE:
                if (function != 0) throw new Failure(INVALID_FUNCTION);
                return new Out().u8(state.powered ? 0 : 1).bytes();
            case FeatureTable.AUTO_SLEEP: return autoSleep(function, in);
            case FeatureTable.EARCON: return earcon(function, in);
            case FeatureTable.VOLUME: return volume(function, in);
            case FeatureTable.EQ: return eq(function, in);
            case FeatureTable.BROADCASTER: return broadcaster(function, in);
            case FeatureTable.RECEIVER: return receiver(function, in);
            case FeatureTable.VOICE_ASSISTANT: return voiceAssistant(function, in);
            case FeatureTable.VOICE_SERVICE: return voiceService(function, in);
            case FeatureTable.FAR_FIELD: return farField(function, in);
            case FeatureTable.BT_CONTROL: return bluetoothControl(function);
            case FeatureTable.WIFI_SCAN: return wifiScan(function, in);
            case FeatureTable.WIFI_ASSOCIATE: return wifiAssociate(function, in);
            case FeatureTable.WIFI_STATUS: return wifiStatus(function);
            case FeatureTable.OTA: return ota(function, in);
            case FeatureTable.VOICE_ALERT: return alerts(function, in);
            case FeatureTable.EVENT_LOG: return eventLog(function, in);
            default: throw new Failure(INVALID_FEATURE);
        }
    }

    private byte[] root(int function, In in) throws Failure {
        switch (function) {
            case 0: {
                int id = in.u16();
                int index = state.features.indexOf(id);
                if (index < 0) {
                    throw new Failure(INVALID_FEATURE);
                }
                FeatureTable.Entry entry = state.features.at(index);
                return new Out().u8(index).u8(entry.type).u8(entry.version).bytes();
            }
            case 1:
                state.pings = (state.pings + 1) & 0xFF;
                return new Out().u8(state.protocolVersion).u8(state.targetSoftware).u8(state.pings).bytes();
            default:
                throw new Failure(INVALID_FUNCTION);
        }
    }

    private byte[] featureSet(int function, In in) throws Failure {
        switch (function) {
            case 0:
                return new Out().u8(state.features.size()).bytes();
            case 1: {
                int start = in.u8();
                int count = Math.max(0, Math.min(state.featurePageSize, state.features.size() - start));
                Out out = new Out().u8(count);
                for (int i = start; i < start + count; i++) {
                    FeatureTable.Entry entry = state.features.at(i);
                    out.u16(entry.id).u8(entry.type).u8(entry.version);
                }
                return out.bytes();
            }
            default:
                throw new Failure(INVALID_FUNCTION);
        }
    }

    private byte[] deviceInfo(int function) throws Failure {
        switch (function) {
            case 0: return new Out().u8(state.model).u8(state.hardwareRevision).u16(state.color).i32(state.sku).bytes();
            case 1: return new Out().u8(state.firmwareMajor).u8(state.firmwareMinor).u16(state.firmwareBuild).bytes();
            case 2: return new Out().str(state.serial).bytes();
            default: throw new Failure(INVALID_FUNCTION);
        }
    }

    private byte[] deviceName(int function, In in) throws Failure {
        switch (function) {
            case 0: return new Out().u8(0).str(state.name).bytes();
            case 1: {
                String name = in.str();
                if (name.isEmpty() || name.getBytes(StandardCharsets.UTF_8).length > state.nameMaxLength) {
                    throw new Failure(INVALID_PARAM);
                }
                state.name = name;
                return ack();
            }
            case 2: return new Out().str(state.defaultName).bytes();
            case 3: return new Out().str(Integer.toString(state.nameMaxLength)).bytes();
            default: throw new Failure(INVALID_FUNCTION);
        }
    }

    private final Map<Integer, int[]> openFiles = new java.util.HashMap<>(); // id -> {mode, position}

    private byte[] fileSystem(int function, In in) throws Failure {
        int id = in.u16();
        switch (function) {
            case 0: { // open
                int mode = in.u8();
                if (!state.files.containsKey(id) && mode == 0) {
                    throw new Failure(NOT_AVAILABLE);
                }
                openFiles.put(id, new int[]{mode, 0});
                return ack();
            }
            case 1: { // read
                int wanted = in.u16();
                int[] open = openFiles.get(id);
                byte[] file = state.files.get(id);
                if (open == null || file == null) {
                    throw new Failure(NOT_AVAILABLE);
                }
                int n = Math.max(0, Math.min(wanted, file.length - open[1]));
                byte[] part = Arrays.copyOfRange(file, open[1], open[1] + n);
                open[1] += n;
                return new Out().u16(n).raw(part).bytes();
            }
            case 2: { // write
                int length = in.i32();
                byte[] data = in.rest();
                int[] open = openFiles.get(id);
                if (open == null || length != data.length) {
                    throw new Failure(open == null ? NOT_AVAILABLE : MALFORMED);
                }
                byte[] file = state.files.containsKey(id) ? state.files.get(id) : new byte[0];
                byte[] grown = Arrays.copyOf(file, Math.max(file.length, open[1] + length));
                System.arraycopy(data, 0, grown, open[1], length);
                open[1] += length;
                state.files.put(id, grown);
                return ack();
            }
            case 3: // close
                openFiles.remove(id);
                return ack();
            case 4: // erase
                state.files.remove(id);
                openFiles.remove(id);
                return ack();
            case 5: { // size and CRC-32
                byte[] file = state.files.get(id);
                if (file == null) {
                    throw new Failure(NOT_AVAILABLE);
                }
                java.util.zip.CRC32 crc = new java.util.zip.CRC32();
                crc.update(file);
                return new Out().i32(file.length).i32((int) crc.getValue()).bytes();
            }
            default:
                throw new Failure(INVALID_FUNCTION);
        }
    }

    private byte[] remotePower(int function, In in) throws Failure {
        switch (function) {
            case 0: return new Out().u8(state.bleRemoteOn ? 0 : 1).bytes();
            case 1: state.bleRemoteOn = in.u8() == 0; return ack();
            case 2: state.voiceCommand = in.u8() != 0; return ack();
            default: throw new Failure(INVALID_FUNCTION);
        }
    }

    private byte[] autoSleep(int function, In in) throws Failure {
        switch (function) {
            case 0: return new Out().u8(state.autoSleep).bytes();
            case 1: state.autoSleep = in.u8(); return ack();
            default: throw new Failure(INVALID_FUNCTION);
        }
    }

    private byte[] earcon(int function, In in) throws Failure {
        switch (function) {
            case 0: {
                int language = in.u8();
                if (language > 31 || (state.languageCapability & (1 << language)) == 0) {
                    throw new Failure(INVALID_PARAM);
                }
                state.language = language;
                return ack();
            }
            case 1: return new Out().u8(state.language).bytes();
            case 2: state.earcon = in.u8() != 0; return ack();
            case 3: return new Out().u8(state.earcon ? 1 : 0).bytes();
            case 4: return new Out().i32(state.languageCapability).bytes();
            default: throw new Failure(INVALID_FUNCTION);
        }
    }

    private byte[] volume(int function, In in) throws Failure {
        switch (function) {
            case 0: return new Out().u8(state.volume).bytes();
            case 1: {
                int level = in.u8();
                if (level > SpeakerState.MAX_VOLUME) {
                    throw new Failure(INVALID_PARAM);
                }
                changeVolume(level);
                return ack();
            }
            default: throw new Failure(INVALID_FUNCTION);
        }
    }

    private void changeVolume(int level) {
        if (state.volume != level) {
            state.volume = level;
            event(FeatureTable.VOLUME, 0, new Out().u8(level));
        }
    }

    private byte[] eq(int function, In in) throws Failure {
        switch (function) {
            case 0: {
                Out out = new Out().u8(state.eqMode);
                for (int band : state.eqBands) {
                    out.u8(band);
                }
                return out.bytes();
            }
            case 1: {
                int mode = in.u8();
                int[] bands = new int[5];
                for (int i = 0; i < 5; i++) {
                    bands[i] = in.s8();
                }
                if (mode > 4) {
                    throw new Failure(INVALID_PARAM);
                }
                state.eqMode = mode;
                System.arraycopy(bands, 0, state.eqBands, 0, 5);
                return ack();
            }
            default: throw new Failure(INVALID_FUNCTION);
        }
    }

    // ---------------------------------------------------------------- grouping

    private byte[] broadcaster(int function, In in) throws Failure {
        switch (function) {
            case 0: { // start
                int position = in.u8();
                if (state.joinedBroadcaster != null) {
                    throw new Failure(NOT_AVAILABLE);
                }
                state.channelPosition = position;
                if (state.broadcastSsid == null) {
                    String tail = state.address.replace(":", "").substring(6);
                    state.broadcastSsid = "grp-" + tail;
                    state.broadcastKey = Integer.toHexString((state.serial + state.address).hashCode());
                }
                if (state.broadcasterState == 0) {
                    state.broadcasterState = 1;
                    event(FeatureTable.BROADCASTER, 0, broadcasterStatus());
                }
                return ack();
            }
            case 1: { // stop
                if (state.broadcasterState != 0) {
                    state.broadcasterState = 0;
                    event(FeatureTable.BROADCASTER, 0, broadcasterStatus());
                    for (String receiver : state.receivers) {
                        SpeakerCore other = air.find(receiver);
                        if (other != null) {
                            other.later(0, other::broadcasterGone);
                        }
                    }
                    if (!state.receivers.isEmpty()) {
                        state.receivers.clear();
                        event(FeatureTable.BROADCASTER, 1, new Out().u8(0));
                    }
                }
                return ack();
            }
            case 2:
                if (state.broadcastSsid == null) {
                    throw new Failure(NOT_AVAILABLE);
                }
                return new Out().u8(state.broadcastSecurity).str(state.broadcastSsid).str(state.broadcastKey).bytes();
            case 3: {
                int mode = in.u8();
                if (mode > 2) {
                    throw new Failure(INVALID_PARAM);
                }
                state.audioMode = mode;
                event(FeatureTable.BROADCASTER, 0, broadcasterStatus());
                return ack();
            }
            case 4:
                state.stereoBalance = in.s8();
                event(FeatureTable.BROADCASTER, 0, broadcasterStatus());
                return ack();
            case 5:
                for (String receiver : state.receivers) {
                    SpeakerCore other = air.find(receiver);
                    if (other != null) {
                        other.later(0, () -> {
                            synchronized (other) {
                                other.state.receiverVolumeOffset = 0;
                            }
                        });
                    }
                }
                return ack();
            case 6:
                return broadcasterStatus().bytes();
            case 7:
                return new Out().u8(state.receivers.size()).bytes();
            default:
                throw new Failure(INVALID_FUNCTION);
        }
    }

    private Out broadcasterStatus() {
        return new Out().u8(state.broadcasterState).u8(state.audioMode).u8(state.channelPosition)
                .u8(state.sourceType).u8(state.stereoBalance);
    }

    private byte[] receiver(int function, In in) throws Failure {
        switch (function) {
            case 0: { // start: [position][security][ssid][key]
                int position = in.u8();
                int security = in.u8();
                String ssid = in.str();
                String key = in.str();
                if (state.broadcasterState != 0) {
                    throw new Failure(NOT_AVAILABLE);
                }
                state.receiverChannel = position;
                state.receiverSsid = ssid;
                later(state.associateMillis, () -> join(security, ssid, key));
                return ack();
            }
            case 1: { // stop
                if (state.joinedBroadcaster == null) {
                    throw new Failure(NOT_AVAILABLE);
                }
                String host = state.joinedBroadcaster;
                state.joinedBroadcaster = null;
                state.receiverState = 0;
                SpeakerCore other = air.find(host);
                if (other != null) {
                    other.later(0, () -> other.receiverLeft(state.address));
                }
                return ack();
            }
            case 2:
                return new Out().u8(state.receiverState).u8(state.receiverRssi).u8(state.receiverChannel)
                        .u8(state.receiverVolumeOffset).str(state.receiverSsid).bytes();
            default:
                throw new Failure(INVALID_FUNCTION);
        }
    }

    private void join(int security, String ssid, String key) {
        for (SpeakerCore other : air.speakers()) {
            if (other == this) {
                continue;
            }
            boolean match;
            synchronized (other) {
                SpeakerState host = other.state;
                match = host.powered && host.broadcasterState != 0 && ssid.equals(host.broadcastSsid)
                        && key.equals(host.broadcastKey) && security == host.broadcastSecurity;
            }
            if (match) {
                synchronized (this) {
                    state.joinedBroadcaster = other.address();
                    state.receiverState = 1;
                }
                other.later(0, () -> other.receiverJoined(state.address));
                return;
            }
        }
    }

    private synchronized void receiverJoined(String receiver) {
        if (state.receivers.add(receiver)) {
            event(FeatureTable.BROADCASTER, 1, new Out().u8(state.receivers.size()));
            flush();
        }
    }

    private synchronized void receiverLeft(String receiver) {
        if (state.receivers.remove(receiver)) {
            event(FeatureTable.BROADCASTER, 1, new Out().u8(state.receivers.size()));
            flush();
        }
    }

    private synchronized void broadcasterGone() {
        state.joinedBroadcaster = null;
        state.receiverState = 0;
    }

    // ---------------------------------------------------------------- voice

    private byte[] voiceAssistant(int function, In in) throws Failure {
        switch (function) {
            case 0: state.voiceAssistantMode = in.u8(); return ack();
            case 1: return new Out().i32(state.voiceAssistantMode).bytes();
            case 2: state.voiceSession = true; return ack();
            case 3: state.voiceSession = false; return ack();
            default: throw new Failure(INVALID_FUNCTION);
        }
    }

    private byte[] voiceService(int function, In in) throws Failure {
        switch (function) {
            case 0: { // refresh token, 2-byte length; length 0 signs out
                int length = in.u16();
                state.voiceToken = new String(in.take(length), StandardCharsets.UTF_8);
                updateClientState();
                return ack();
            }
            case 1: return new Out().longStr(state.voiceToken).bytes();
            case 2:
                state.voiceClientId = in.str();
                updateClientState();
                return ack();
            case 3: return new Out().str(state.voiceClientId).bytes();
            case 4:
                state.streamToken = in.str();
                state.streamPosition = in.i32();
                return ack();
            case 5: return new Out().str(state.streamToken).i32(state.streamPosition).bytes();
            case 6: state.voiceLocale = in.u8(); return ack();
            case 7: return new Out().u8(state.voiceLocale).bytes();
            case 8:
            case 9:
                if (state.voiceClientState == 0 || state.voiceClientState == 8) {
                    throw new Failure(NOT_AVAILABLE);
                }
                return ack();
            case 10: return new Out().u8(state.voiceClientState).bytes();
            default: throw new Failure(INVALID_FUNCTION);
        }
    }

    private void updateClientState() {
        boolean signedIn = !state.voiceToken.isEmpty() && !state.voiceClientId.trim().isEmpty();
        int next = signedIn ? 1 : (state.voiceClientState == 0 ? 0 : 8);
        if (next != state.voiceClientState) {
            state.voiceClientState = next;
            event(FeatureTable.VOICE_SERVICE, 0, new Out().u8(next));
        }
    }

    private byte[] farField(int function, In in) throws Failure {
        switch (function) {
            case 0: changeFarField(in.u8()); return ack();
            case 1: return new Out().u8(state.farField).bytes();
            case 2: state.triggerWordLanguage = in.u8(); return ack();
            case 3: return new Out().u8(state.triggerWordLanguage).bytes();
            default: throw new Failure(INVALID_FUNCTION);
        }
    }

    private void changeFarField(int value) {
        if (state.farField != value) {
            state.farField = value;
            event(FeatureTable.FAR_FIELD, 0, new Out().u8(value));
        }
    }

    private byte[] bluetoothControl(int function) throws Failure {
        switch (function) {
            case 0: state.bluetoothState = 0; return ack();
            case 1: return new Out().u8(state.bluetoothState).bytes();
            default: throw new Failure(INVALID_FUNCTION);
        }
    }

    private byte[] alerts(int function, In in) throws Failure {
        switch (function) {
            case 0: {
                int seconds = in.i32();
                int type = in.u8();
                String id = in.str();
                String when = in.str();
                removeAlert(id);
                state.alerts.add(new SpeakerState.Alert(id, type, seconds, when));
                return ack();
            }
            case 1:
                if (!removeAlert(in.str())) {
                    throw new Failure(INVALID_PARAM);
                }
                return ack();
            case 2: return new Out().u8(state.alerts.size()).bytes();
            case 3: {
                int i = in.u8();
                if (i >= state.alerts.size()) {
                    throw new Failure(INVALID_PARAM);
                }
                SpeakerState.Alert alert = state.alerts.get(i);
                return new Out().u8(alert.type).u8(alert.state).i32(alert.seconds).str(alert.id).bytes();
            }
            default: throw new Failure(INVALID_FUNCTION);
        }
    }

    private boolean removeAlert(String id) {
        return state.alerts.removeIf(alert -> alert.id.equals(id));
    }

    private byte[] eventLog(int function, In in) throws Failure {
        switch (function) {
            case 0: state.logUploadMode = in.u8(); return ack();
            case 1: return new Out().u8(state.logUploadMode).bytes();
            case 2: state.logHost = in.take(in.u8()); return ack();
            case 3: return new Out().u8(state.logHost.length).raw(state.logHost).bytes();
            default: throw new Failure(INVALID_FUNCTION);
        }
    }

    // ---------------------------------------------------------------- Wi-Fi

    private byte[] wifiScan(int function, In in) throws Failure {
        switch (function) {
            case 0: {
                if (scan != null && !scan.isDone()) {
                    long left = Math.max(1, scan.getDelay(TimeUnit.SECONDS) + 1);
                    throw new Failure(BUSY, (int) left, 5);
                }
                List<WifiNetwork> visible = new ArrayList<>();
                for (WifiNetwork network : state.networksInRange) {
                    if (!network.hidden) {
                        visible.add(network);
                    }
                }
                // Scan results here are the non-hidden entries of state.networksInRange, each sent
                // as a notification at even steps across scanMillis. A real speaker reports what
                // its radio hears, so the number, order and timing of its results depend on the
                // networks around it. For example, scanMillis 3000 with two visible networks gives
                // step 1000: results at 1 s and 2 s, and the end event at 3 s.
                long step = Math.max(1, state.scanMillis / (visible.size() + 1));
                for (int i = 0; i < visible.size(); i++) {
                    WifiNetwork network = visible.get(i);
                    later(step * (i + 1), () -> {
                        synchronized (this) {
                            if (scan != null && !scan.isCancelled()) {
                                event(FeatureTable.WIFI_SCAN, 0, networkInfo(network));
                                flush();
                            }
                        }
                    });
                }
                scan = later(step * (visible.size() + 1), () -> {
                    synchronized (this) {
                        event(FeatureTable.WIFI_SCAN, 1, new Out().u8(visible.size()));
                        flush();
                    }
                });
                return new Out().u8((int) ((state.scanMillis + 999) / 1000)).bytes();
            }
            case 1: return new Out().u8(state.wifiChip).i32(state.wifiRegion).bytes();
            case 2: state.wifiRegion = in.i32(); return ack();
            case 3:
                if (scan != null) {
                    scan.cancel(false);
                }
                return ack();
            default: throw new Failure(INVALID_FUNCTION);
        }
    }

    private static Out networkInfo(WifiNetwork network) {
        return new Out().u8(network.security).u8(network.rssi).str(network.ssid).u8(network.channel).raw(network.bssid);
    }

    private byte[] wifiAssociate(int function, In in) throws Failure {
        switch (function) {
            case 0: return new Out().u8(state.savedNetworks.size()).bytes();
            case 1: {
                int i = in.u8();
                if (i >= state.savedNetworks.size()) {
                    throw new Failure(INVALID_PARAM);
                }
                return networkInfo(state.savedNetworks.get(i)).bytes();
            }
            case 2: { // which secret: 0 password, 1 user name, 2 enterprise password
                int which = in.u8();
                String value = in.str();
                if (which == 1) {
                    state.pendingUsername = value;
                } else if (which == 0 || which == 2) {
                    state.pendingPassword = value;
                } else {
                    throw new Failure(INVALID_PARAM);
                }
                return ack();
            }
            case 3: { // by name: [byte][ssid]
                in.u8();
                String ssid = in.str();
                String password = state.pendingPassword;
                String username = state.pendingUsername;
                later(state.associateMillis, () -> associate(ssid, null, password, username));
                return ack();
            }
            case 4: { // by access point: [byte][ssid][byte][bssid]
                in.u8();
                String ssid = in.str();
                in.u8();
                byte[] bssid = in.take(6);
                String password = state.pendingPassword;
                String username = state.pendingUsername;
                later(state.associateMillis, () -> associate(ssid, bssid, password, username));
                return ack();
            }
            case 5: { // forget
                int i = in.u8();
                if (i >= state.savedNetworks.size()) {
                    throw new Failure(INVALID_PARAM);
                }
                WifiNetwork forgotten = state.savedNetworks.remove(i);
                if (forgotten == state.connectedNetwork) {
                    state.connectedNetwork = null;
                    state.wifiState = 0;
                    event(FeatureTable.WIFI_STATUS, 0, new Out().u8(0).u8(1));
                }
                return ack();
            }
            case 6: { // join a saved network again
                int i = in.u8();
                if (i >= state.savedNetworks.size()) {
                    throw new Failure(INVALID_PARAM);
                }
                WifiNetwork saved = state.savedNetworks.get(i);
                later(state.associateMillis, () -> associate(saved.ssid, saved.bssid, saved.password, saved.username));
                return ack();
            }
            default: throw new Failure(INVALID_FUNCTION);
        }
    }

    /** The outcome of an association, some time after its command was acknowledged. */
    private synchronized void associate(String ssid, byte[] bssid, String password, String username) {
        // Association here only looks the network up in state.networksInRange and compares the
        // password and user name strings with the ones stored on it. A real speaker has to
        // negotiate with the access point, so its outcome and delay depend on the network, not on
        // associateMillis.
        WifiNetwork found = null;
        for (WifiNetwork network : state.networksInRange) {
            if (network.ssid.equals(ssid) && (bssid == null || Arrays.equals(network.bssid, bssid))) {
                found = network;
                break;
            }
        }
        int status;
        if (found == null) {
            status = 2;
        } else if (found.needsPassword() && (password == null || !password.equals(found.password)
                || (found.isEnterprise() && (username == null || !username.equals(found.username))))) {
            status = 1;
        } else {
            status = 0;
        }
        event(FeatureTable.WIFI_ASSOCIATE, 0, new Out().u8(status));
        if (status == 0) {
            WifiNetwork network = found;
            state.savedNetworks.removeIf(saved -> saved.ssid.equals(network.ssid));
            state.savedNetworks.add(0, network);
            state.connectedNetwork = network;
            state.wifiState = network.internet ? 3 : 2;
            event(FeatureTable.WIFI_STATUS, 0, new Out().u8(state.wifiState).u8(network.internet ? 0 : 1));
        }
        state.pendingPassword = null;
        state.pendingUsername = null;
        flush();
    }

    private byte[] wifiStatus(int function) throws Failure {
        WifiNetwork network = state.connectedNetwork;
        switch (function) {
            case 0: return new Out().u8(state.wifiState).u8(network == null ? 0 : network.rssi).bytes();
            case 1:
                return network == null ? new Out().u8(0).u8(0).bytes()
                        : new Out().u8(network.security).str(network.ssid).bytes();
            case 2: {
                if (network == null) {
                    return new Out().u8(0).bytes();
                }
                // The IPv4 and IPv6 addresses here are built from MAC bytes: the IPv4 address is
                // 192.168.(last bssid byte).(10 + low seven bits of the last wifiMac byte). A real
                // speaker gets its addresses from the network it joins.
                byte[] v4 = {(byte) 192, (byte) 168, network.bssid[5], (byte) (10 + (state.wifiMac[5] & 0x7F))};
                byte[] v6 = new byte[16];
                v6[0] = (byte) 0xFE;
                v6[1] = (byte) 0x80;
                System.arraycopy(state.wifiMac, 0, v6, 10, 6);
                return new Out().u8(0x03).raw(v4).raw(v6).bytes();
            }
            case 3: return new Out().raw(state.wifiMac).bytes();
            case 4:
                return network == null ? new Out().raw(new byte[6]).u8(0).bytes()
                        : new Out().raw(network.bssid).u8(network.channel).bytes();
            case 5: // a broadcaster runs the group's access point itself
                return new Out().raw(state.broadcasterState != 0 ? state.wifiMac
                        : network == null ? new byte[6] : network.bssid).bytes();
            default: throw new Failure(INVALID_FUNCTION);
        }
    }

    // ---------------------------------------------------------------- firmware update

    private byte[] ota(int function, In in) throws Failure {
        switch (function) {
            case 0: return new Out().u8(state.otaStatus).i32(state.otaParam).bytes();
            case 1: {
                int mode = in.u8();
                if (mode > 1) {
                    throw new Failure(INVALID_PARAM);
                }
                state.otaInstallMode = mode;
                return ack();
            }
            case 2: return new Out().u8(state.otaInstallMode).bytes();
            case 3: { // install
                if (state.otaStatus != 3 || state.installRefused) {
                    throw new Failure(NOT_AVAILABLE);
                }
                if (state.batteryUser < state.lowBatteryLimit && state.charging == 0) {
                    otaStatus(8, 0);
                    return ack();
                }
                otaStatus(4, (state.installSeconds & 0xFF) << 24);
                // it installs with the phone's link up, so this reply and its status reach the phone, but takes no
                // new link and stops advertising; then it reboots
                reachable = false;
                later(state.installMillis, this::rebootWithOfferedFirmware);
                return ack();
            }
            case 4: { // check
                if (state.otaDisabled) {
                    throw new Failure(NOT_AVAILABLE);
                }
                if (state.wifiState != 3) {
                    otaStatus(9, 0);
                    return ack();
                }
                otaStatus(1, 0);
                later(state.otaCheckMillis, () -> {
                    synchronized (this) {
                        // The update check here compares state.offeredVersion() with
                        // state.firmwareVersion() after otaCheckMillis and sends nothing over the
                        // network. A real speaker has to fetch what is on offer over its internet
                        // link before it can report a newer version.
                        if (Integer.compareUnsigned(state.offeredVersion(), state.firmwareVersion()) > 0) {
                            otaStatus(2, 0);
                            otaStatus(3, state.offeredVersion());
                        } else {
                            otaStatus(0, 0);
                        }
                        flush();
                    }
                });
                return ack();
            }
            case 5: state.otaHost = in.str(); return ack();
            case 6: state.otaDisabled = true; return ack();
            default: throw new Failure(INVALID_FUNCTION);
        }
    }

    private void otaStatus(int status, int param) {
        state.otaStatus = status;
        state.otaParam = param;
        event(FeatureTable.OTA, 0, new Out().u8(status).i32(param));
    }

    private void rebootWithOfferedFirmware() {
        synchronized (this) {
            // Installing here only copies the offered version numbers into the firmware fields and
            // then drops the links for rebootMillis. A real speaker has to write and boot an
            // actual firmware image.
            state.firmwareMajor = state.offeredMajor;
            state.firmwareMinor = state.offeredMinor;
            state.firmwareBuild = state.offeredBuild;
            state.otaStatus = 0;
            state.otaParam = 0;
            reachable = false;
        }
        dropLinks();
        tellReachability();
        // while rebooting it is out of reach
        later(state.rebootMillis, () -> {
            synchronized (this) {
                reachable = true;
            }
            tellReachability();
        });
    }

    private void tellReachability() {
        boolean now = isReachable();
        for (Listener listener : listeners) {
            listener.reachabilityChanged(this, now);
        }
    }

    // ---------------------------------------------------------------- plumbing

    private ScheduledFuture<?> later(long millis, Runnable work) {
        return clock.schedule(() -> {
            try {
                work.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, millis, TimeUnit.MILLISECONDS);
    }

    private void event(int featureId, int event, Out payload) {
        int index = state.features.indexOf(featureId);
        if (index < 0) {
            return;
        }
        byte[] body = payload.bytes();
        byte[] message = new byte[body.length + 2];
        message[0] = (byte) index;
        message[1] = (byte) (event << 4);
        System.arraycopy(body, 0, message, 2, body.length);
        outbox.add(message);
    }

    /** Sends the queued notifications to every link that may hear them. */
    private void flush() {
        for (byte[] message : outbox) {
            for (SpeakerLink link : links) {
                if (!link.isBle() || !state.requireAuthorization || isAuthorized(link)) {
                    link.send(message);
                }
            }
        }
        outbox.clear();
    }

    private static byte[] ack() {
        return new byte[0];
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xFF));
        }
        return builder.toString();
    }

    /** An error the speaker answers with instead of a reply; "busy" carries its two timings. */
    private static final class Failure extends Exception {
        final int code;
        final int[] busy;

        Failure(int code) {
            this(code, null);
        }

        Failure(int code, int busySeconds, int availableSeconds) {
            this(code, new int[]{busySeconds, availableSeconds});
        }

        private Failure(int code, int[] busy) {
            super(null, null, false, false);
            this.code = code;
            this.busy = busy;
        }

        byte[] answer(byte index, byte functionAndId) {
            return busy == null
                    ? new byte[]{(byte) 0xFF, index, functionAndId, (byte) code}
                    : new byte[]{(byte) 0xFF, index, functionAndId, (byte) code, (byte) busy[0], (byte) busy[1]};
        }
    }

    /** Reads a command's payload; running short is a malformed command. */
    private static final class In {
        private final byte[] data;
        private int at;

        In(byte[] data) {
            this.data = data;
        }

        int u8() throws Failure {
            need(1);
            return data[at++] & 0xFF;
        }

        int s8() throws Failure {
            need(1);
            return data[at++];
        }

        int u16() throws Failure {
            need(2);
            int value = ((data[at] & 0xFF) << 8) | (data[at + 1] & 0xFF);
            at += 2;
            return value;
        }

        int i32() throws Failure {
            need(4);
            int value = ((data[at] & 0xFF) << 24) | ((data[at + 1] & 0xFF) << 16)
                    | ((data[at + 2] & 0xFF) << 8) | (data[at + 3] & 0xFF);
            at += 4;
            return value;
        }

        byte[] take(int n) throws Failure {
            need(n);
            byte[] part = Arrays.copyOfRange(data, at, at + n);
            at += n;
            return part;
        }

        String str() throws Failure {
            return new String(take(u8()), StandardCharsets.UTF_8);
        }

        byte[] rest() {
            byte[] part = Arrays.copyOfRange(data, at, data.length);
            at = data.length;
            return part;
        }

        private void need(int n) throws Failure {
            if (n < 0 || at + n > data.length) {
                throw new Failure(MALFORMED);
            }
        }
    }

    /** Builds a reply or notification payload, big-endian. */
    private static final class Out {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Out u8(int value) {
            bytes.write(value & 0xFF);
            return this;
        }

        Out u16(int value) {
            return u8(value >> 8).u8(value);
        }

        Out i32(int value) {
            return u8(value >> 24).u8(value >> 16).u8(value >> 8).u8(value);
        }

        Out raw(byte[] data) {
            bytes.write(data, 0, data.length);
            return this;
        }

        Out str(String text) {
            byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
            return u8(utf8.length).raw(utf8);
        }

        Out longStr(String text) {
            byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
            return u16(utf8.length).raw(utf8);
        }

        byte[] bytes() {
            return bytes.toByteArray();
        }
    }
}
