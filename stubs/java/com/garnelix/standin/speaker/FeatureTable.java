/*
 * Stand-in for the speaker (test and start-up use only; no real speaker is rebuilt here).
 * The feature table a stand-in speaker offers: the position of a feature in the table is the
 * index that byte 0 of every message addresses.
 */
package com.garnelix.standin.speaker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class FeatureTable {

    public static final int ROOT = 0x000;
    public static final int FEATURE_SET = 0x001;
    public static final int DEVICE_INFO = 0x100;
    public static final int DEVICE_NAME = 0x101;
    public static final int BATTERY = 0x104;
    public static final int FILE_SYSTEM = 0x105;
    public static final int REMOTE_POWER = 0x106;
    public static final int POWER_STATE = 0x107;
    public static final int AUTO_SLEEP = 0x108;
    public static final int EARCON = 0x109;
    public static final int VOLUME = 0x200;
    public static final int EQ = 0x201;
    public static final int BROADCASTER = 0x202;
    public static final int RECEIVER = 0x203;
    public static final int VOICE_ASSISTANT = 0x300;
    public static final int VOICE_SERVICE = 0x301;
    public static final int FAR_FIELD = 0x302;
    public static final int BT_CONTROL = 0x303;
    public static final int WIFI_SCAN = 0x400;
    public static final int WIFI_ASSOCIATE = 0x401;
    public static final int WIFI_STATUS = 0x402;
    public static final int OTA = 0x403;
    public static final int VOICE_ALERT = 0x404;
    public static final int EVENT_LOG = 0x405;

    /** One row: feature id, type and version, as the feature list reports them. */
    public static final class Entry {
        public final int id;
        public final int type;
        public final int version;

        public Entry(int id, int type, int version) {
            this.id = id;
            this.type = type;
            this.version = version;
        }
    }

    private final List<Entry> entries;

    public FeatureTable(List<Entry> entries) {
        this.entries = Collections.unmodifiableList(new ArrayList<>(entries));
    }

    /** Everything the app can use, Wi-Fi, voice and grouping included. */
    public static FeatureTable full() {
        return new FeatureTable(Arrays.asList(
                new Entry(ROOT, 0, 1),
                new Entry(FEATURE_SET, 0, 1),
                new Entry(DEVICE_INFO, 0, 1),
                new Entry(DEVICE_NAME, 0, 1),
                new Entry(BATTERY, 0, 1),
                new Entry(FILE_SYSTEM, 0, 1),
                new Entry(REMOTE_POWER, 0, 2),
                new Entry(POWER_STATE, 0, 1),
                new Entry(AUTO_SLEEP, 0, 1),
                new Entry(EARCON, 0, 2),
                new Entry(VOLUME, 0, 2),
                new Entry(EQ, 0, 2),
                new Entry(BROADCASTER, 0, 1),
                new Entry(RECEIVER, 0, 1),
                new Entry(VOICE_ASSISTANT, 0, 1),
                new Entry(VOICE_SERVICE, 0, 3),
                new Entry(FAR_FIELD, 0, 1),
                new Entry(BT_CONTROL, 0, 1),
                new Entry(WIFI_SCAN, 0, 2),
                new Entry(WIFI_ASSOCIATE, 0, 1),
                new Entry(WIFI_STATUS, 0, 4),
                new Entry(OTA, 0, 1),
                new Entry(VOICE_ALERT, 0, 1),
                new Entry(EVENT_LOG, 0, 2)));
    }

    /** The same table without the given features (for example a speaker with no Wi-Fi). */
    public FeatureTable without(int... featureIds) {
        List<Entry> kept = new ArrayList<>();
        outer:
        for (Entry entry : entries) {
            for (int id : featureIds) {
                if (entry.id == id && id != ROOT && id != FEATURE_SET) {
                    continue outer;
                }
            }
            kept.add(entry);
        }
        return new FeatureTable(kept);
    }

    /** A speaker without Wi-Fi, voice assistant or OTA over Wi-Fi. */
    public static FeatureTable noWifi() {
        return full().without(VOICE_ASSISTANT, VOICE_SERVICE, FAR_FIELD, WIFI_SCAN, WIFI_ASSOCIATE,
                WIFI_STATUS, OTA, VOICE_ALERT, EVENT_LOG);
    }

    public int size() {
        return entries.size();
    }

    public Entry at(int index) {
        return index >= 0 && index < entries.size() ? entries.get(index) : null;
    }

    /** Index of a feature id, or -1 when the speaker does not have it. */
    public int indexOf(int featureId) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).id == featureId) {
                return i;
            }
        }
        return -1;
    }

    public boolean has(int featureId) {
        return indexOf(featureId) >= 0;
    }
}
