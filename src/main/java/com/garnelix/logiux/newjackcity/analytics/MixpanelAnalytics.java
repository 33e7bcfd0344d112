/*
 * Maps each NJCAnalytics call onto a MixpanelAPI instance, using fixed key strings for events and
 * properties. Calls come in three kinds: "register" methods set either people properties (per
 * user) or super properties (attached to every later event), and "event" methods track named
 * events, some with a property map built by Utils.buildMap. The grouping events form a chain: each
 * step starts a Mixpanel timer for the next event and updates per-user counters and dates. alias
 * switches the tracked identity, and stop opts the instance out of tracking.
 */
package com.garnelix.logiux.newjackcity.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.utils.AnalyticsUtils;
import com.garnelix.logiux.newjackcity.utils.Utils;
import com.garnelix.ue.centurion.connection.ConnectionType;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MixpanelAnalytics implements NJCAnalytics {

    private static final String TAG = "MixpanelAnalytics";

    /**
     * Keys written as people properties through registerPeopleProperties. PARAM_SERIAL_NUMBER and
     * PARAM_MODEL_NAME are also used as super-property keys.
     */
    private static String PARAM_USERNAME = "username";
    private static String PARAM_EMAIL = "$email";
    private static String PARAM_FIRST_VISIT = "first_visit";
    private static String PARAM_SESSION_COUNT = "session_count";
    private static String PARAM_LAST_DEVICE_COLOR = "last_device_color";
    private static String PARAM_LAST_DEVICE_FW_FULL = "last_device_fw_full";
    private static String PARAM_LAST_DEVICE_FW_SHORT = "last_device_fw_short";
    private static String PARAM_SERIAL_NUMBER = "serial_number";
    private static String PARAM_MODEL_NAME = "model_name";
    private static String PARAM_LAST_OTA_SUCCESS = "last_ota_success";
    private static String PARAM_AMAZON_STATUS = "amazon_status";
    private static String PARAM_AUTO_OTA = "auto_update";
    private static String PARAM_SLEEP_TIME = "sleep_auto_time";

    /**
     * Event names passed to track or trackMap. EVENT_GROUPING_STARTED and EVENT_GROUPING_END are
     * also the names given to timeEvent, so their sends report the elapsed time.
     */
    private static String EVENT_INTRO_START = "intro_start";
    private static String EVENT_INTRO_CONNECTION_LOST = "intro_connection_lost";
    private static String EVENT_INTRO_CONNECTION_RESTORED = "intro_connection_restored";
    private static String EVENT_INTRO_WIFI_SETUP_START = "intro_wifi_setup_start";
    private static String EVENT_INTRO_WIFI_ASSOCIATION = "intro_wifi_association";
    private static String EVENT_INTRO_REBOOT_RECONNECT = "intro_reboot_reconnect";
    private static String EVENT_INTRO_BT_PAIRING_START = "intro_bt_pairing_start";
    private static String EVENT_INTRO_BT_PAIRING_SUCCESS = "intro_bt_pairing_success";
    private static String EVENT_INTRO_ALEXA_SIGN_IN = "intro_alexa_sign_in";
    private static String EVENT_INTRO_MUSIC_PROMO = "intro_music_promo";
    private static String EVENT_INTRO_COMPLETE = "intro_complete";
    private static String EVENT_FW_UPDATE_COMPLETED = "fw_update_completed";
    private static String EVENT_FW_UPDATE_START = "fw_update_start";
    private static String EVENT_EQUALIZER = "equalizer_button";
    private static String EVENT_SPEAKER_STATUS = "status_button";
    private static String EVENT_MIC_PRESSED = "mic_mute_button";
    private static String EVENT_VOLUME_CHANGED = "volume_button";
    private static String EVENT_GROUPING_START = "party_up_start";
    private static String EVENT_GROUPING_STARTED = "party_up_success";
    private static String EVENT_GROUPING_END = "party_up_end";
    private static String EVENT_INTRO_OTA = "intro_ota"; // This event is not used by mixpanel

    /**
     * Keys inside event property maps or super properties, except the PROPERTY_* and lifetime
     * counter keys below, which are people properties.
     */
    private static String PARAM_SIGNAL_STRENGTH = "signal_strength";
    private static String PARAM_ERROR_MESSAGE = "error_message";
    private static String PARAM_COLOR_CODE = "cmf_code";
    private static String PARAM_FW_FULL_VERSION = "fw_full_version";
    private static String PARAM_FW_SHORT_VERSION = "fw_short_version";
    private static String PARAM_CONNECTION_TYPE = "connection_type";
    private static String PARAM_DOWNLOAD_TIME = "download_time";
    private static String PARAM_FIRMWARE_UPDATE_DATE = "firmware_update_date";
    private static String PARAM_SKIPPED = "skipped";
    private static String PARAM_RESULT = "result";
    private static String PARAM_MIC_STATE = "state";
    private static String PARAM_VOLUME_LEVEL = "level";
    private static String EVENT_GROUPING_BUTTON_PRESS = "party_up_button";
    private static String PROPERTY_FIRST_PARTY_DATE = "first_party_date";
    private static String PROPERTY_LAST_PARTY_DATE = "last_party_date";
    private static String PROPERTY_LIFETIME_PARTY_COUNT = "lifetime_party_count";
    private static String EVENT_GROUPING_START_COUNT_PEOPLE_PROPERTY = "lifetime_party_up_starts";

    private static String PARAM_OLD_FW_VERSION = "old_fw_version";
    private static String PARAM_NEW_FW_VERSION = "new_fw_version";
    private static String PARAM_ONBOARDING = "onboarding";
    private static String PARAM_PRESET = "preset";
    private static String PROPERTY_STEREO_MODE = "stereo_mode";

    /**
     * Set once in the constructor. Every method here goes through it.
     */
    private MixpanelAPI mApi;

    /**
     * Last alias applied by alias(). It lives only in memory, so a new instance applies the first
     * alias it is given even if that alias was used before.
     */
    private String mCurrentAlias;

    public MixpanelAnalytics(Context context) {
        mApi = MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TOKEN");
        // Binds the people profile to the current distinct id so that people set, setOnce and
        // increment calls made before any alias still reach a profile.
        mApi.getPeople().identify(mApi.getDistinctId());
        mApi.getPeople().initPushHandling("YOUR_PUSH_SENDER_ID");
    }

    public MixpanelAPI getApi() {
        return mApi;
    }

    @Override
    public void registerUsername(String username) {
        registerPeopleProperties(PARAM_USERNAME, username);
    }

    @Override
    public void registerUserEmail(String email) {
        registerPeopleProperties(PARAM_EMAIL, email);
    }

    @Override
    public void registerFirstVisit(Date date) {
        registerPeopleProperties(PARAM_FIRST_VISIT, date);
    }

    @Override
    public void registerSessionCount(int count) {
        registerPeopleProperties(PARAM_SESSION_COUNT, count);
    }

    @Override
    public void registerSerialNumbers(Set<String> serialNumbers) {
        registerPeopleProperties(PARAM_SERIAL_NUMBER, serialNumbers);
    }

    @Override
    public void registerModelNames(Set<String> modelNames) {
        registerPeopleProperties(PARAM_MODEL_NAME, modelNames);
    }

    @Override
    public void registerLastColorCode(int colorCode) {
        registerPeopleProperties(PARAM_LAST_DEVICE_COLOR, colorCode);
    }

    @Override
    public void registerLastFirmwareVersion(String version) {
        registerPeopleProperties(PARAM_LAST_DEVICE_FW_FULL, version);
    }

    @Override
    public void registerLastFirmwareVersion(int version) {
        registerPeopleProperties(PARAM_LAST_DEVICE_FW_SHORT, version);
    }

    @Override
    public void registerLastOTASuccesfullUpdate(Date date) {
        registerPeopleProperties(PARAM_LAST_OTA_SUCCESS, date);
    }

    @Override
    public void registerAmazonStatus(String status) {
        registerPeopleProperties(PARAM_AMAZON_STATUS, status);
    }

    @Override
    public void registerOtaAutoUpdate(boolean flag) {
        registerPeopleProperties(PARAM_AUTO_OTA, flag);
    }

    @Override
    public void registerAutoSleepTime(int duration) {
        registerPeopleProperties(PARAM_SLEEP_TIME, duration);
    }

    /**
     * The single-device values below are super properties, so Mixpanel attaches them to every
     * event tracked after they are registered until they are replaced.
     */
    @Override
    public void registerSerialNumber(String serialNumber) {
        registerSuperProperties(PARAM_SERIAL_NUMBER, serialNumber);
    }

    @Override
    public void registerModelName(String modelName) {
        registerSuperProperties(PARAM_MODEL_NAME, modelName);
    }

    @Override
    public void registerColorCode(int colorCode) {
        registerSuperProperties(PARAM_COLOR_CODE, colorCode);
    }

    @Override
    public void registerFirmwareVersion(String firmwareVersion) {
        registerSuperProperties(PARAM_FW_FULL_VERSION, firmwareVersion);
    }

    @Override
    public void registerFirmwareVersion(int firmwareVersion) {
        registerSuperProperties(PARAM_FW_SHORT_VERSION, firmwareVersion);
    }

    @Override
    public void registerConnectionType(ConnectionType connectionType) {
        // The enum is turned into a name by AnalyticsUtils before it is stored, so the super
        // property holds that name, not the enum itself.
        registerSuperProperties(PARAM_CONNECTION_TYPE, AnalyticsUtils.getConnectionName(connectionType));
    }

    @Override
    public void eventIntroStart() {
        sendEvent(EVENT_INTRO_START);
    }

    @Override
    public void eventIntroConnectionLost() {
        sendEvent(EVENT_INTRO_CONNECTION_LOST);
    }

    @Override
    public void eventIntroConnectionRestored() {
        sendEvent(EVENT_INTRO_CONNECTION_RESTORED);
    }

    @Override
    public void eventIntroMusicPromo(String email, boolean skipped) {
        Map<String, Object> params = Utils.buildMap(
                PARAM_EMAIL, email,
                PARAM_SKIPPED, skipped);

        sendEvent(EVENT_INTRO_MUSIC_PROMO, params);
    }

    @Override
    public void eventIntroWiFiSetupStart() {
        sendEvent(EVENT_INTRO_WIFI_SETUP_START);
    }

    @Override
    public void eventIntroWiFiAssociation(int signalStrength, WiFiAssociationError error) {
        // error must be non-null because toString is called on it before the map is built.
        Map<String, Object> params = Utils.buildMap(
                PARAM_SIGNAL_STRENGTH, signalStrength,
                PARAM_ERROR_MESSAGE, error.toString());

        sendEvent(EVENT_INTRO_WIFI_ASSOCIATION, params);
    }

    @Override
    public void eventFirmwareUpdateCompleted(int downloadTime, String oldVersion, String newVersion, String error, boolean onboarding) {
        Map<String, Object> params = Utils.buildMap(
                PARAM_DOWNLOAD_TIME, downloadTime,
                PARAM_OLD_FW_VERSION, oldVersion,
                PARAM_NEW_FW_VERSION, newVersion,
                PARAM_ERROR_MESSAGE, error,
                PARAM_ONBOARDING, onboarding);

        sendEvent(EVENT_FW_UPDATE_COMPLETED, params);
    }

    @Override
    public void eventIntroAlexaSingIn(boolean skipped, String errorMessage) {
        Map<String, Object> params = Utils.buildMap(
                PARAM_SKIPPED, skipped,
                PARAM_ERROR_MESSAGE, errorMessage);

        sendEvent(EVENT_INTRO_ALEXA_SIGN_IN, params);
    }

    @Override
    public void eventIntroRebootReconnect(IntroReconnectionResult result) {
        // Sends the enum's message text, e.g. ERROR_TIMEOUT becomes "Error: Reconnection timeout".
        // A null result throws before anything is tracked.
        Map<String, Object> params = Utils.buildMap(
                PARAM_RESULT, result.toString());

        sendEvent(EVENT_INTRO_REBOOT_RECONNECT, params);
    }

    @Override
    public void eventIntroBTPairingStart() {
        sendEvent(EVENT_INTRO_BT_PAIRING_START);
    }

    @Override
    public void eventIntroBTPairingSuccess() {
        sendEvent(EVENT_INTRO_BT_PAIRING_SUCCESS);
    }

    @Override
    public void eventIntroComplete() {
        sendEvent(EVENT_INTRO_COMPLETE);
    }

    @Override
    public void eventEQ(int preset) {
        // The raw preset number is converted by AnalyticsUtils, so the event carries that
        // converted value rather than the int.
        Map<String, Object> params = Utils.buildMap(
                PARAM_PRESET, AnalyticsUtils.getEQModelName(preset)
        );
        sendEvent(EVENT_EQUALIZER, params);

    }

    @Override
    public void eventMicButtonPressed(boolean isMicOn) {
        // The boolean is sent as text, so true becomes "on" and false becomes "off".
        Map<String, Object> params = Utils.buildMap(
                PARAM_MIC_STATE, isMicOn ? "on" : "off"
        );
        sendEvent(EVENT_MIC_PRESSED, params);
    }

    @Override
    public void eventVolumeChanged(int volumeLevel) {
        Map<String, Object> params = Utils.buildMap(
                PARAM_VOLUME_LEVEL, volumeLevel
        );
        sendEvent(EVENT_VOLUME_CHANGED, params);
    }

    @Override
    public void eventSpeakerStatus() {
        sendEvent(EVENT_SPEAKER_STATUS);
    }

    @Override
    public void eventOnGroupingPressed() {
        sendEvent(EVENT_GROUPING_BUTTON_PRESS);
    }

    @Override
    public void eventOnGroupingStart() {
        // Sends the start event, then starts timing the success event so that eventGroupingSuccess
        // reports how long grouping took, and adds 1 to the user's start counter.
        sendEvent(EVENT_GROUPING_START);
        trackEventTime(EVENT_GROUPING_STARTED);
        incrementPeoplePropertyCount(EVENT_GROUPING_START_COUNT_PEOPLE_PROPERTY);
    }

    private void trackEventTime(String eventName) {
        mApi.timeEvent(eventName);
    }

    private void incrementPeoplePropertyCount(String property) {
        mApi.getPeople().increment(property, 1);
    }

    @Override
    public void eventGroupingSuccess() {
        // Sends the timed success event first. It then records the party dates and starts timing
        // the end event, which eventGroupingEnd sends.
        sendEvent(EVENT_GROUPING_STARTED);
        logGroupingSuccessState();
        trackEventTime(EVENT_GROUPING_END);
    }

    private void logGroupingSuccessState() {
        // setOnce keeps the first date ever stored, while set overwrites the last date every time.
        // After successes on two different days, the first date keeps the earlier day and the last
        // date holds the later one.
        registerPeoplePropertyOnce(PROPERTY_FIRST_PARTY_DATE, getCurrentDate());
        registerPeopleProperties(PROPERTY_LAST_PARTY_DATE, getCurrentDate());
        incrementPeoplePropertyCount(PROPERTY_LIFETIME_PARTY_COUNT);
    }

    @Override
    public void eventGroupingEnd(boolean stereoMode) {
        Map<String, Object> params = Utils.buildMap(
                PROPERTY_STEREO_MODE, stereoMode
        );
        sendEvent(EVENT_GROUPING_END, params);
    }

    @Override
    public void eventFirmwareUpdateStart(Date date, String oldVersion, String newVersion, boolean onboarding) {
        Map<String, Object> params = Utils.buildMap(
                PARAM_FIRMWARE_UPDATE_DATE, date,
                PARAM_OLD_FW_VERSION, oldVersion,
                PARAM_NEW_FW_VERSION, newVersion,
                PARAM_ONBOARDING, onboarding);

        sendEvent(EVENT_FW_UPDATE_START, params);
    }

    @Override
    public void alias(String alias) {
        // Null or empty aliases and a repeat of the current alias are skipped. alias("x") called
        // twice therefore links and identifies only once.
        if (!TextUtils.isEmpty(alias) && !alias.equals(mCurrentAlias)) {
            mCurrentAlias = alias;

            // Links the new alias to the current distinct id before identify switches to it. Doing
            // it after would link the alias to itself.
            mApi.alias(alias, mApi.getDistinctId());
            mApi.identify(alias);
            // Moves people updates to the alias as well, so later people properties land on the
            // same profile as the events.
            mApi.getPeople().identify(alias);
        }
    }

    @Override
    public void flush() {
        mApi.flush();
    }

    @Override
    public void stop() {
        // Opts this MixpanelAPI out of tracking. The object is not released and calls can still be
        // made on it.
        mApi.optOutTracking();
    }

    private void sendEvent(String eventName) {
        // Tracks with no event-specific properties, though registered super properties are still
        // attached.
        mApi.track(eventName);
    }

    private void sendEvent(String name, Map<String, Object> properties) {
        FireLog.d(TAG, "Send event %s with params", name);

        mApi.trackMap(name, properties);
    }

    private void registerSuperProperties(String name, Object value) {
        FireLog.d(TAG, "Register super property %s value %s", name, value);

        // Wraps the single key/value pair in a map so both overloads end in
        // registerSuperPropertiesMap.
        registerSuperProperties(Utils.buildMap(name, value));
    }

    private void registerSuperProperties(Map<String, Object> properties) {
        mApi.registerSuperPropertiesMap(properties);
    }

    private void registerPeopleProperties(String name, Object value) {
        FireLog.d(TAG, "Register people property %s value %s", name, value);

        // Overwrites any earlier value stored under this key on the people profile.
        mApi.getPeople().set(name, value);
    }

    private void registerPeoplePropertyOnce(String name, Object value) {
        FireLog.d(TAG, "Register people property only once %s value %s", name, value);

        mApi.getPeople().setOnce(name, value);
    }

    /**
     * Chosen over the Object overload whenever the argument's static type is a Set. values must be
     * non-null.
     */
    private void registerPeopleProperties(String name, Set values) {
        // Strips the brackets from the set's toString. For a set holding A and B, "[A, B]" becomes
        // "A, B", and an empty set becomes "". The order follows the set's iteration order.
        String set = values.toString();
        set = set.substring(1, set.length() - 1);

        FireLog.d(TAG, "Register people property %s value %s", name, set);

        mApi.getPeople().set(name, set);
    }

    private String getCurrentDate() {
        // A new formatter per call gives a year-month-day string in the device's default locale,
        // so the digits follow that locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return dateFormat.format(new Date());
    }
}
