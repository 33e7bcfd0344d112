/*
 * Catalogs the device features this client can address: each nested class pairs a numeric feature
 * ID with a display name, lists the feature's callable functions as an enum implementing
 * CenturionFunction, and for some features gives integer event codes. When Features itself is
 * initialized, its static block reflects over the direct nested classes, reads their static ID and
 * Name fields and fills a SparseArray. getName then uses that map to turn a feature ID into its
 * name. Each function enum stores an explicit function id and minimum supported version per
 * constant, and callers read both through the CenturionFunction getters. Any new feature class
 * must declare both static fields, or initializing Features fails.
 */
package com.garnelix.ue.centurion.feature;

import android.util.SparseArray;

import com.garnelix.ue.centurion.device.CenturionFunction;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Holds no instance state. The nested classes are its content, and the static map below is the
 * only state it owns: it is written once during class initialization and only read afterwards in
 * the shown code.
 */
public class Features {

    /**
     * Source retention means this marker only serves compile-time tooling on int parameters such
     * as getName's; it has no members and no effect at runtime. Its type is still compiled as a
     * member class of Features, which is why the static block has to skip it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {}

    /**
     * Keyed by feature ID and valued by the nested class's Name; SparseArray avoids boxing the int
     * keys. A put with a key already present replaces the earlier value, so two classes sharing an
     * ID would leave only whichever was inserted last.
     */
    private static final SparseArray<String> sNameMap = new SparseArray<>();
    // Maps each nested feature class's ID to its Name via reflection
    static {
        // getDeclaredClasses returns only the direct member types of Features. The Functions enums
        // and Events holders nested one level deeper are never visited here; only the feature
        // classes and Code are.
        for (Class<?> c : Features.class.getDeclaredClasses()) {
            try {
                // Code declares no ID or Name fields. Without this check, getDeclaredField would
                // throw NoSuchFieldException for it, and initialization would always fail.
                if (!c.equals(Code.class)) {
                    // Both fields are static, so null is passed as the receiver; getInt reads the
                    // int ID and the Name value is cast to String. For FileSystem this puts 0x105
                    // mapped to "iFileSystem".
                    sNameMap.put(c.getDeclaredField("ID").getInt(null),
                            (String) c.getDeclaredField("Name").get(null));
                }
            } catch (Exception e) {
                // Every reflection failure lands here: a feature class missing ID or Name, or a
                // Name that is not a String and so fails the cast. Throwing from a static
                // initializer surfaces to the first caller as ExceptionInInitializerError, and
                // later uses of Features then fail as well.
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Looks up the name the static block recorded, and an ID with no feature class, such as 0x999,
     * yields "UNKNOWN" rather than null. For example, getName(0x303) returns "iBluetoothCtrl" and
     * getName(0x00) returns "iRoot". A call here triggers initialization of Features if it has not
     * yet run. Reading a nested class's ID does not, because those fields are compile-time
     * constants that are inlined at the use site.
     */
    public static String getName(@Features.Code int id) {
        return sNameMap.get(id, "UNKNOWN");
    }

    /**
     * Feature ID 0x00, with two functions whose ids are 0 and 1 and whose minimum version is 1.
     */
    public static class Root {

        public static final String Name = "iRoot";
        public static final int ID = 0x00;

        /**
         * The two constructor arguments are the function id and the minimum supported version.
         * getId returns the stored id, not ordinal(), so reordering constants keeps their ids. In
         * every enum in this file the ids happen to run 0, 1, 2 and so on in declaration order.
         */
        public enum Functions implements CenturionFunction {

            GET_FEATURE(0, 1),
            GET_PROTOCOL_VERSION(1, 1);

            private final int functionId;
            private final int minSupportedVersion;

            Functions(int id, int minVersion) {
                this.functionId = id;
                this.minSupportedVersion = minVersion;
            }

            @Override
            public int getId() {
                // The id is scoped to this feature: GET_FEATURE here and GET_FEATURE_COUNT in
                // FeatureSet both return 0, so a function is only identified together with its
                // feature's ID.
                return functionId;
            }

            /**
             * Returns the Java constant name, for example "GET_PROTOCOL_VERSION", so renaming a
             * constant changes the string callers see. This names the function, whereas
             * Features.getName names the feature.
             */
            @Override
            public String getName() {
                return this.name();
            }

            /**
             * Returns the second constructor argument as stored; both Root functions give 1.
             */
            @Override
            public int getMinSupportedVersion() {
                return minSupportedVersion;
            }
        }

        /**
         * AUTHORIZED is 1, while the other Events holders in this file start at 0. These are plain
         * ints with no link to the Functions enum, so nothing here ties an event code to a
         * function.
         */
        public static class Events {
            public static final int AUTHORIZED = 1;
        }

    }

    /**
     * Feature ID 0x01. Unlike Root it declares no Events holder, so no event codes for it are
     * defined here.
     */
    public static class FeatureSet {

        public static final String Name = "iFeatureSet";
        public static final int ID = 0x01;

        /**
         * Same layout as Root.Functions: ids 0 and 1, each with minimum version 1.
         */
        public enum Functions implements CenturionFunction {

            GET_FEATURE_COUNT(0, 1),
            GET_FEATURE_ID(1, 1);

            private final int functionId;
            private final int minSupportedVersion;

            Functions(int id, int minVersion) {
                this.functionId = id;
                this.minSupportedVersion = minVersion;
            }

            @Override
            public int getId() {
                return functionId;
            }

            @Override
            public String getName() {
                return this.name();
            }

            @Override
            public int getMinSupportedVersion() {
                return minSupportedVersion;
            }
        }

    }

    /**
     * First feature in the 0x100 range; the static block maps 0x100 to "iDeviceInfo".
     */
    public static class DeviceInfo {

        public static final String Name = "iDeviceInfo";
        public static final int ID = 0x100;

        /**
         * Three functions with ids 0 to 2, all at minimum version 1.
         */
        public enum Functions implements CenturionFunction {

            GET_HARDWARE_INFO(0, 1),
            GET_FIRMWARE_VERSION(1, 1),
            GET_SERIAL_NUMBER(2, 1);

            private final int functionId;
            private final int minSupportedVersion;

            Functions(int id, int minVersion) {
                this.functionId = id;
                this.minSupportedVersion = minVersion;
            }

            @Override
            public int getId() {
                return functionId;
            }

            @Override
            public String getName() {
                return this.name();
            }

            @Override
            public int getMinSupportedVersion() {
                return minSupportedVersion;
            }
        }

    }

    /**
     * Feature ID 0x101, with four functions whose ids run 0 to 3.
     */
    public static class DeviceName {

        public static final String Name = "iDeviceName";
        public static final int ID = 0x101;

        /**
         * The get and set pair and the two extra getters all require only version 1.
         */
        public enum Functions implements CenturionFunction {

            GET_NAME(0, 1),
            SET_NAME(1, 1),
            GET_DEFAULT_NAME(2, 1),
            GET_NAME_MAX_LENGTH(3, 1);

            private final int functionId;
            private final int minSupportedVersion;

            Functions(int id, int minVersion) {
                this.functionId = id;
                this.minSupportedVersion = minVersion;
            }

            @Override
            public int getId() {
                return functionId;
            }

            @Override
            public String getName() {
                return this.name();
            }

            @Override
            public int getMinSupportedVersion() {
                return minSupportedVersion;
            }
        }

    }

    /**
     * Feature ID 0x104, with a single function whose id is 0 and an Events holder.
     */
    public static class BatterySOC {

        public static final String Name = "iBatterySOC";
        public static final int ID = 0x104;

        public enum Functions implements CenturionFunction {

            GET_BATTERY_STATUS(0, 1);

            private final int functionId;
            private final int minSupportedVersion;

            Functions(int id, int minVersion) {
                this.functionId = id;
                this.minSupportedVersion = minVersion;
            }

            @Override
            public int getId() {
                return functionId;
            }

            @Override
            public String getName() {
                return this.name();
            }

            @Override
            public int getMinSupportedVersion() {
                return minSupportedVersion;
            }
        }

        /**
         * STATUS_CHANGE is 0, the same value as event codes of other features, such as
         * PowerState's POWER_STATE_CHANGE. The code alone cannot tell such events apart; the
         * feature ID is needed too.
         */
        public static class Events {
            public static final int STATUS_CHANGE = 0;
        }

    }

    /**
     * Feature ID 0x106; its getter and setter carry different minimum versions.
     */
    public static class RemotePowerSet {

        public static final String Name = "iRemotePowerSet";
        public static final int ID = 0x106;

        public enum Functions implements CenturionFunction {

            GET_BLE_REMOTE_ON(0, 1),
            /**
             * This setter needs version 2 while GET_BLE_REMOTE_ON needs 1, so
             * getMinSupportedVersion returns different values for the paired get and set.
             */
            SET_BLE_REMOTE_ON(1, 2),
            SET_VOICE_COMMAND(2, 1);

            private final int functionId;
            private final int minSupportedVersion;

            Functions(int id, int minVersion) {
                this.functionId = id;
                this.minSupportedVersion = minVersion;
            }

            @Override
            public int getId() {
                return functionId;
            }

            @Override
            public String getName() {
                return this.name();
            }

            @Override
            public int getMinSupportedVersion() {
                return minSupportedVersion;
            }
        }

    }

    /**
     * Declared before FileSystem yet holding the higher ID, 0x107 against 0x105. Declaration order
     * has no effect, because the map is keyed by ID.
     */
    public static class PowerState {

        public static final String Name = "iPowerState";
        public static final int ID = 0x107;

        public enum Functions implements CenturionFunction {

            GET_POWER_STATE(0, 1);

            private final int functionId;
            private final int minSupportedVersion;

            Functions(int id, int minVersion) {
                this.functionId = id;
                this.minSupportedVersion = minVersion;
            }

            @Override
            public int getId() {
                return functionId;
            }

            @Override
            public String getName() {
                return this.name();
            }

            @Override
            public int getMinSupportedVersion() {
                return minSupportedVersion;
            }
        }


        /**
         * POWER_STATE_CHANGE is written as 0x00, the same value as other features' first event
         * code.
         */
        public static class Events {
            public static final int POWER_STATE_CHANGE = 0x00;
        }

    }

    /**
     * Feature ID 0x105, with six functions and two progress event codes.
     */
    public static class FileSystem {

        public static final String Name = "iFileSystem";
        public static final int ID = 0x105;

        /**
         * Ids 0 to 5, all at minimum version 1. The enum fixes only ids and versions, not any
         * order in which the functions must be called.
         */
        public enum Functions implements CenturionFunction {

            FILE_OPEN(0, 1),
            FILE_READ(1, 1),
            FILE_WRITE(2, 1),
            FILE_CLOSE(3, 1),
            FILE_ERASE(4, 1),
            FILE_SIZE(5, 1);

            private final int functionId;
            private final int minSupportedVersion;

            Functions(int id, int minVersion) {
                this.functionId = id;
                this.minSupportedVersion = minVersion;
            }

            @Override
            public int getId() {
                return functionId;
            }

            @Override
            public String getName() {
                return this.name();
            }

            @Override
            public int getMinSupportedVersion() {
                return minSupportedVersion;
            }
        }

        /**
         * The read and write progress codes are 0x00 and 0x01; they are distinct only within this
         * feature.
         */
        public static class Events {
            public static final int FILE_READ_PROGRESS = 0x00;
            public static final int FILE_WRITE_PROGRESS = 0x01;
        }

    }

    /**
     * Name is "iEarcons" while the class is Earcon, so getName(0x109) returns "iEarcons". The map
     * uses the field value, never the class name.
     */
    public static class Earcon {

        public static final String Name = "iEarcons";
        public static final int ID = 0x109;

        public enum Functions implements CenturionFunction {

            SET_LANGUAGE(0, 1),
            GET_LANGUAGE(1, 1),
            /**
             * ENABLE_SOUND is the only function in this enum that requires version 2; the other
             * four require 1.
             */
            ENABLE_SOUND(2, 2),
            GET_EARCON_STATE(3, 1),
            GET_LANGUAGE_CAPABILITY(4, 1);

            private final int functionId;
            private final int minSupportedVersion;

            Functions(int id, int minVersion) {
                this.functionId = id;
                this.minSupportedVersion = minVersion;
            }

            @Override
            public int getId() {
                return functionId;
            }

            @Override
            public String getName() {
                return this.name();
            }

            @Override
            public int getMinSupportedVersion() {
                return minSupportedVersion;
            }
        }

    }

    /**
     * Feature ID 0x108, with two functions at minimum version 1 and no events.
     */
    public static class AutoSleep {

        public static final String Name = "iAutoSleep";
        public static final int ID = 0x108;

        public enum Functions implements CenturionFunction {

            GET_SLEEP_TIMER(0, 1),
            SET_SLEEP_TIMER(1, 1);

            private final int functionId;
            private final int minSupportedVersion;

            Functions(int id, int minVersion) {
                this.functionId = id;
                this.minSupportedVersion = minVersion;
            }

            @Override
            public int getId() {
                return functionId;
            }

            @Override
            public String getName() {
                return this.name();
            }

            @Override
            public int getMinSupportedVersion() {
                return minSupportedVersion;
            }
        }

    }

    /**
     * First feature in the 0x400 range, with four functions and two event codes.
     */
    public static class WiFiScan {

        public static final String Name = "iWiFiScan";
        public static final int ID = 0x400;

        public enum Functions implements CenturionFunction {

            START_SCANNING(0, 1),
            GET_REGION(1, 1),
            SET_REGION(2, 1),
            /**
             * STOP_SCANNING requires version 2, while the other three scanning and region
             * functions require 1.
             */
            STOP_SCANNING(3, 2);

            private final int functionId;
            private final int minSupportedVersion;

            Functions(int id, int minVersion) {
                this.functionId = id;
                this.minSupportedVersion = minVersion;
            }

            @Override
            public int getId() {
                return functionId;
            }

            @Override
            public String getName() {
                return this.name();
            }

            @Override
            public int getMinSupportedVersion() {
                return minSupportedVersion;
            }
        }

        /**
         * NETWORK_INFO is 0x00 and SCAN_COMPLETED is 0x01.
         */
        public static class Events {
            public static final int NETWORK_INFO = 0x00;
            public static final int SCAN_COMPLETED = 0x01;
        }

    }

    /**
     * Feature ID 0x401, with seven functions whose ids run 0 to 6 and one event code.
     */
    public static class WiFiAssociate {

        public static final String Name = "iWiFiAssociate";
        public static final int ID = 0x401;

        /**
         * All seven constants take minimum version 1; CONNECT_BY_INDEX has id 6, the highest here.
         */
        public enum Functions implements CenturionFunction {

            GET_ASSOCIATED_COUNT(0, 1),
            GET_ASSOCIATED_INFO(1, 1),
            SET_AUTHENTICATION(2, 1),
            ASSOCIATE(3, 1),
            ASSOCIATE_BSSID(4, 1),
            FORGET(5, 1),
            CONNECT_BY_INDEX(6, 1);

            private final int functionId;
            private final int minSupportedVersion;

            Functions(int id, int minVersion) {
                this.functionId = id;
                this.minSupportedVersion = minVersion;
            }

            @Override
            public int getId() {
                return functionId;
            }

            @Override
            public String getName() {
                return this.name();
            }

            @Override
            public int getMinSupportedVersion() {
                return minSupportedVersion;
            }
        }

        public static class Events {
            public static final int ASSOCIATE_STATUS = 0x00;
        }

    }

    /**
     * Feature ID 0x402, with six functions and one event code.
     */
    public static class WiFiConnectionStatus {

        public static final String Name = "iWiFiConnectionStatus";
        public static final int ID = 0x402;

        public enum Functions implements CenturionFunction {

            GET_STATUS(0, 1),
            GET_CONNECTED_SSID(1, 1),
            GET_CURRENT_IP(2, 1),
            GET_MAC(3, 1),
            GET_BSSID_CHANNEL(4, 1),
            /**
             * GET_AP_MAC carries minimum version 4, the highest value in this file; the other five
             * functions need 1.
             */
            GET_AP_MAC(5, 4);

            private final int functionId;
            private final int minSupportedVersion;

            Functions(int id, int minVersion) {
                this.functionId = id;
                this.minSupportedVersion = minVersion;
            }

            @Override
            public int getId() {
                return functionId;
            }

            @Override
            public String getName() {
                return this.name();
            }

            @Override
            public int getMinSupportedVersion() {
                return minSupportedVersion;
            }
        }

        public static class Events {
            public static final int STATUS_CHANGE = 0x00;
        }

    }

    /**
     * Feature ID 0x403, with seven functions at minimum version 1 and one event code.
     */
    public static class OTA {

        public static final String Name = "iOTA";
        public static final int ID = 0x403;

        public enum Functions implements CenturionFunction {

            GET_OTA_STATUS(0, 1),
            SET_OTA_INSTALL_MODE(1, 1),
            GET_OTA_INSTALL_MODE(2, 1),
            INSTALL_OTA(3, 1),
            INITIATE_OTA_CHECK(4, 1),
            SET_UPDATE_SERVER_HOSTNAME(5, 1),
            /**
             * DISABLE_OTA has id 6, the last in this enum.
             */
            DISABLE_OTA(6, 1);

            private final int functionId;
            private final int minSupportedVersion;

            Functions(int id, int minVersion) {
                this.functionId = id;
                this.minSupportedVersion = minVersion;
            }

            @Override
            public int getId() {
                return functionId;
            }

            @Override
            public String getName() {
                return this.name();
            }

            @Override
            public int getMinSupportedVersion() {
                return minSupportedVersion;
            }
        }

        public static class Events {
            public static final int OTA_STATUS = 0x00;
        }

    }

    /**
     * Name has no leading "i", so getName(0x404) returns exactly "AVSAlert".
     */
    public static class AVSAlert {

        public static final String Name = "AVSAlert";
        public static final int ID = 0x404;

        /**
         * Four functions with ids 0 to 3, all at version 1.
         */
        public enum Functions implements CenturionFunction {

            SET_ALERT(0, 1),
            DELETE_ALERT(1, 1),
            GET_ALERT_COUNT(2, 1),
            GET_ALERT_INFO(3, 1);

            private final int functionId;
            private final int minSupportedVersion;

            Functions(int id, int minVersion) {
                this.functionId = id;
                this.minSupportedVersion = minVersion;
            }

            @Override
            public int getId() {
                return functionId;
            }

            @Override
            public String getName() {
                return this.name();
            }

            @Override
            public int getMinSupportedVersion() {
                return minSupportedVersion;
            }
        }

        /**
         * Four event codes numbered 0 to 3, one per alert state change.
         */
        public static class Events {
            public static final int ALERT_STARTED = 0x00;
            public static final int ALERT_STOPPED = 0x01;
            public static final int ALERT_FOREGROUND = 0x02;
            public static final int ALERT_BACKGROUND = 0x03;
        }

    }

    /**
     * Name is "EventLog" with no leading "i", so getName(0x405) returns it unchanged.
     */
    public static class EventLog {

        public static final String Name = "EventLog";
        public static final int ID = 0x405;

        public enum Functions implements CenturionFunction {

            SET_UPLOAD_MODE(0, 1),
            GET_UPLOAD_MODE(1, 1),
            /**
             * The two host name functions need version 2, while the upload mode pair needs version
             * 1.
             */
            SET_HOST_NAME(2, 2),
            GET_HOST_NAME(3, 2);

            private final int functionId;
            private final int minSupportedVersion;

            Functions(int id, int minVersion) {
                this.functionId = id;
                this.minSupportedVersion = minVersion;
            }

            @Override
            public int getId() {
                return functionId;
            }

            @Override
            public String getName() {
                return this.name();
            }

            @Override
            public int getMinSupportedVersion() {
                return minSupportedVersion;
            }
        }

    }

    /**
     * ID 0x303 sits next to VoiceAssistant, AVS and FarField at 0x300 to 0x302, though it is
     * declared apart from them; only the ID decides the map entry.
     */
    public static class BluetoothCtrl {

        public static final String Name = "iBluetoothCtrl";
        public static final int ID = 0x303;

        public enum Functions implements CenturionFunction {

            /**
             * Two functions with ids 0 and 1, both at version 1.
             */
            SET_DEVICE_DISCOVERABLE(0, 1),
            GET_BT_STATE(1, 1);

            private final int functionId;
            private final int minSupportedVersion;

            Functions(int id, int minVersion) {
                this.functionId = id;
                this.minSupportedVersion = minVersion;
            }

            @Override
            public int getId() {
                return functionId;
            }

            @Override
            public String getName() {
                return this.name();
            }

            @Override
            public int getMinSupportedVersion() {
                return minSupportedVersion;
            }
        }

    }

    /**
     * First feature in the 0x200 range, with a get and set pair and one event code.
     */
    public static class VolumeSet {

        public static final String Name = "iVolumeSet";
        public static final int ID = 0x200;

        public enum Functions implements CenturionFunction {

            GET_VOLUME_LEVEL(0, 1),
            /**
             * SET_VOLUME_LEVEL needs version 2, while GET_VOLUME_LEVEL needs 1.
             */
            SET_VOLUME_LEVEL(1, 2);

            private final int functionId;
            private final int minSupportedVersion;

            Functions(int id, int minVersion) {
                this.functionId = id;
                this.minSupportedVersion = minVersion;
            }

            @Override
            public int getId() {
                return functionId;
            }

            @Override
            public String getName() {
                return this.name();
            }

            @Override
            public int getMinSupportedVersion() {
                return minSupportedVersion;
            }
        }

        public static class Events {
            public static final int VOLUME_LEVEL_CHANGE = 0x00;
        }

    }

    /**
     * Feature ID 0x201, with no Events holder.
     */
    public static class EQSet {

        public static final String Name = "iEQSet";
        public static final int ID = 0x201;

        public enum Functions implements CenturionFunction {

            /**
             * Both EQ functions require version 2, unlike most functions in this file, which
             * require 1.
             */
            GET_EQ(0, 2),
            SET_EQ(1, 2);

            private final int functionId;
            private final int minSupportedVersion;

            Functions(int id, int minVersion) {
                this.functionId = id;
                this.minSupportedVersion = minVersion;
            }

            @Override
            public int getId() {
                return functionId;
            }

            @Override
            public String getName() {
                return this.name();
            }

            @Override
            public int getMinSupportedVersion() {
                return minSupportedVersion;
            }
        }

    }

    /**
     * The class name keeps its lowercase prefix and matches its Name, so getName(0x202) returns
     * "iApolloBroadcaster".
     */
    public static class iApolloBroadcaster {

        public static final String Name = "iApolloBroadcaster";
        public static final int ID = 0x202;

        /**
         * Eight functions with ids 0 to 7, all at version 1.
         */
        public enum Functions implements CenturionFunction {

            START(0, 1),
            STOP(1, 1),
            GET_BROADCAST_INFO(2, 1),
            SET_AUDIO_MODE(3, 1),
            SET_STEREO_BALANCE(4, 1),
            RESET_VOLUME(5, 1),
            GET_STATUS(6, 1),
            GET_RECEIVER_COUNT(7, 1);

            private final int functionId;
            private final int minSupportedVersion;

            Functions(int id, int minVersion) {
                this.functionId = id;
                this.minSupportedVersion = minVersion;
            }

            @Override
            public int getId() {
                return functionId;
            }

            @Override
            public String getName() {
                return this.name();
            }

            @Override
            public int getMinSupportedVersion() {
                return minSupportedVersion;
            }
        }

        /**
         * STATUS_CHANGE is 0x00 and RECEIVER_COUNT is 0x01.
         */
        public static class Events {
            public static final int STATUS_CHANGE = 0x00;
            public static final int RECEIVER_COUNT = 0x01;
        }

    }

    /**
     * Feature ID 0x203, with three functions and one event code.
     */
    public static class iApolloReceiver {

        public static final String Name = "iApolloReceiver";
        public static final int ID = 0x203;

        public enum Functions implements CenturionFunction {

            /**
             * START and STOP reuse ids 0 and 1, as in iApolloBroadcaster, but the function ids
             * differ from GET_STATUS onward: 2 here, 6 there.
             */
            START(0, 1),
            STOP(1, 1),
            GET_STATUS(2, 1);

            private final int functionId;
            private final int minSupportedVersion;

            Functions(int id, int minVersion) {
                this.functionId = id;
                this.minSupportedVersion = minVersion;
            }

            @Override
            public int getId() {
                return functionId;
            }

            @Override
            public String getName() {
                return this.name();
            }

            @Override
            public int getMinSupportedVersion() {
                return minSupportedVersion;
            }
        }

        public static class Events {
            public static final int STATUS_CHANGE = 0x00;
        }

    }

    /**
     * First feature in the 0x300 range, with four functions and one event code.
     */
    public static class VoiceAssistant {

        public static final String Name = "iVoiceAssistant";
        public static final int ID = 0x300;

        /**
         * Ids 0 to 3 at version 1; the start and stop pair have ids 2 and 3.
         */
        public enum Functions implements CenturionFunction {

            SET_MODE(0, 1),
            GET_MODE(1, 1),
            START_SESSION(2, 1),
            STOP_SESSION(3, 1);

            private final int functionId;
            private final int minSupportedVersion;

            Functions(int id, int minVersion) {
                this.functionId = id;
                this.minSupportedVersion = minVersion;
            }

            @Override
            public int getId() {
                return functionId;
            }

            @Override
            public String getName() {
                return this.name();
            }

            @Override
            public int getMinSupportedVersion() {
                return minSupportedVersion;
            }
        }

        public static class Events {
            public static final int VOICE_TRIGGER = 0x00;
        }

    }

    /**
     * Feature ID 0x301 holds the longest function list in this file and one event code.
     */
    public static class AVS {

        public static final String Name = "iAVS";
        public static final int ID = 0x301;

        /**
         * Eleven constants with ids 0 to 10. Only SET_LOCALE and GET_LOCALE require version 2.
         */
        public enum Functions implements CenturionFunction {

            SET_AVS_REFRESH_TOKEN(0, 1),
            GET_AVS_REFRESH_TOKEN(1, 1),
            SET_AVS_ID(2, 1),
            GET_AVS_ID(3, 1),
            SET_AVS_AUDIO_STREAM_DATA(4, 1),
            GET_AVS_AUDIO_STREAM_DATA(5, 1),
            SET_LOCALE(6, 2),
            GET_LOCALE(7, 2),
            TRIGGER_VOICE_COMMAND(8, 1),
            SET_VOICE_COMMAND_LISTEN(9, 1),
            /**
             * GET_AVS_CLIENT_STATE has id 10, the highest function id here.
             */
            GET_AVS_CLIENT_STATE(10, 1);

            private final int functionId;
            private final int minSupportedVersion;

            Functions(int id, int minVersion) {
                this.functionId = id;
                this.minSupportedVersion = minVersion;
            }

            @Override
            public int getId() {
                return functionId;
            }

            @Override
            public String getName() {
                return this.name();
            }

            @Override
            public int getMinSupportedVersion() {
                return minSupportedVersion;
            }
        }

        /**
         * AVS_CLIENT_STATUS is 0x00, the same value as other features' first event code.
         */
        public static class Events {
            public static final int AVS_CLIENT_STATUS = 0x00;
        }

    }

    /**
     * Feature ID 0x302, with four functions and one event code.
     */
    public static class FarField {

        public static final String Name = "iFarField";
        public static final int ID = 0x302;

        /**
         * Two get and set pairs, ids 0 to 3, all at minimum version 1.
         */
        public enum Functions implements CenturionFunction {

            SET_STATE(0, 1),
            GET_STATE(1, 1),
            SET_TRIG_WORD_LANGUAGE(2, 1),
            GET_TRIG_WORD_LANGUAGE(3, 1);

            private final int functionId;
            private final int minSupportedVersion;

            Functions(int id, int minVersion) {
                this.functionId = id;
                this.minSupportedVersion = minVersion;
            }

            @Override
            public int getId() {
                return functionId;
            }

            @Override
            public String getName() {
                return this.name();
            }

            @Override
            public int getMinSupportedVersion() {
                return minSupportedVersion;
            }
        }

        /**
         * STATE_CHANGED is 0x00 and, like every other event code here, is meaningful only together
         * with this feature's ID.
         */
        public static class Events {
            public static final int STATE_CHANGED = 0x00;
        }

    }

}
