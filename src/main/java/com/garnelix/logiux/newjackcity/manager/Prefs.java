package com.garnelix.logiux.newjackcity.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.garnelix.logiux.newjackcity.helper.OTAServer;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Preferences manager. You can save your settings and app settings in the shared preferences file.
 *
 */
public class Prefs {

    /**
     * Renaming this file name orphans every stored value, and the app starts again from the
     * defaults below.
     */
    private static final String SETTINGS_NAME = "njc_default_settings";

    /**
     * Each key's string value, not its constant name, is what sits on disk. Changing a value loses
     * the stored setting, so constants can be renamed but the strings must stay.
     */
    private static final String KEY_ONBOARDING_DONE = "onboarding_done";

    private static final String KEY_ONBOARDING_USERNAME = "onboarding_username";
    private static final String KEY_ONBOARDING_EMAIL = "onboarding_email";

    private static final String KEY_ONBOARDING_BLE = "key_onboarding_ble";

    private static final String KEY_IS_SPLASH_SHOW = "is_splash_shown";

    private static final String KEY_ALEXA_LOGS_ENABLED = "alexa_log_enabled";

    private static final String KEY_ALEXA_WITHOUT_SPEAKER = "alexa_without_speaker";

    private static final String KEY_FORCE_ONBOARDING = "force_onboarding";

    private static final String KEY_ALEXA_LOCALE = "alexa_locale";

    private static final String KEY_ALEXA_USE_PHONE_LOCALE = "alexa_use_phone_locale";

    private static final String KEY_OTA_SERVER = "ota_server";

    private static final String KEY_OTA_STATUS = "ota_status";

    private static final String KEY_MIC_POPUP_TIP_SHOWN = "mic_popup_tip_shown";

    private static final String KEY_FIRST_START = "first_start";


    /**
     * Stored session count.
     */
    private static final String KEY_SESSION_COUNT = "session_count";


    /**
     * Set of stored device serial numbers.
     */
    private static final String KEY_SERIAL_NUMBERS = "serial_numbers";


    /**
     * Set of stored device models.
     */
    private static final String KEY_MODELS = "models";


    /**
     <p>Emulator flag.

     <p>To turn this on in code:
     <code>Prefs.get().setEmulator(true);</code>

     <p>To turn it off:
     <code>Prefs.get().setEmulator(false);</code>

     <p>The flag is stored in shared preferences, so its state
     persists across app starts, but not app removal.

     */

    private static final String KEY_EMULATOR = "emulator";


    /**
     * Flag for skipping OTA.
     */

    private static final String KEY_SKIP_OTA = "skip_ota";


    /**
     * Remember whether discovery filtering is enabled or not.
     */
    private static final String KEY_USE_DISCOVERY_FILTERING = "use_discovery_filtering";


    /**
     * If <code>KEY_USE_DISCOVERY_FILTERING</code> is enabled, there's also a list of
     * Bluetooth addresses to filter on.  This key stores those.
     */
    private static final String KEY_BT_ADDRESS_FILTER = "bt_address_filter";


    /**
     * Used to store preset profile information
     */
    private static final String KEY_PRESET_PROFILES = "device_preset_profiles";

    /**
     * Used to store device recommendation collection information
     */
    private static final String KEY_DEVICE_REC_COLLECTION = "device_rec_collection";


    /**
     * Once you've shown the first tutorial, note that here.
     */
    private static final String KEY_SHOWN_TUTORIAL = "shown_tutorial";


    /**
     * Feature toggle for experimental Alexa features.
     */
    private static final String KEY_ALEXA_BETA = "alexa_beta";


    /**
     * Shows alexaintro if true
     */
    private static final String KEY_ALEXA_INTRO_SHOW = "alexa_intro_show";

    private static final String KEY_USE_HFP = "use_hfp";

    /**
     * AVS in the wild flag.
     */
    private static final String KEY_AVS_WILD = "avsInWild";


    private static final String KEY_AMAZON_STATUS = "amazon_status";

    /**
     * These three keys are stored in upper case as written. Changing the case creates a new, empty
     * key.
     */
    private static final String KEY_SHARE_ANALYTICS_DATA = "SHARE_ANALYTICS_DATA";
    private static final String KEY_GROUPING_WIFI_GUIDE_SHOWN = "GROUPING_WIFI_GUIDE_SHOWN";
    private static final String KEY_PRIVACY_OPTIONS_SHOWN = "PRIVACY_OPTIONS_SHOWN";

    
    private SharedPreferences mPrefs;
    /**
     * One editor is shared by every setter. Each put is paired with apply(), which makes the value
     * visible to getters at once and writes to disk in the background. A put left without apply()
     * stays pending in this editor and is committed by whichever setter next calls apply().
     */
    private SharedPreferences.Editor mEditor;

    /**
     * This is null until init() runs, so get() returns null before that and any call on it fails.
     */
    private static Prefs mInstance;

    private Prefs(Context context) {
        mPrefs = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        mEditor = mPrefs.edit();
    }

    /**
     * Initializes the shared instance; must be called before {@link #get()}.
     * @param context context
     */
    public static void init(Context context) {
        // Each call replaces the instance with a fresh one on the same file. Values already
        // applied are kept, because they live in the file and not in this object.
        mInstance = new Prefs(context);
    }

    /**
     * Get the instance of the Prefs object.
     *
     * @return the instance of the Prefs object
     */
    public static Prefs get() {
        // No lazy creation happens here; the result depends entirely on an earlier init().
        return mInstance;
    }


    /**
     * Whether the tutorial has been shown.
     */
    public boolean hasShownTutorial() {
        return mPrefs.getBoolean(KEY_SHOWN_TUTORIAL, false);
    }

    /**
     * Call this once you have shown the tutorial.
     */
    public void setShownTutorial(boolean is) {
        mEditor.putBoolean(KEY_SHOWN_TUTORIAL, is);
        mEditor.apply();
    }

    // ONBOARDING START

    /**
     * Flag for onboarding as "starting point" for the first app start or signing in.
     * @param value is onboarding done
     */
    public void setOnboardingDone(boolean value) {
        mEditor.putBoolean(KEY_ONBOARDING_DONE, value);
        mEditor.apply();
    }

    /**
     * Flag for onboarding as "starting point" for the first app start or signing in.
     * @return is onboarding done
     */
    public boolean isOnboardingDone() {
        return mPrefs.getBoolean(KEY_ONBOARDING_DONE, false);
    }

    /**
     * @param value is forced
     */
    public void setForceOnboarding(boolean value) {
        mEditor.putBoolean(KEY_FORCE_ONBOARDING, value);
        mEditor.apply();
    }

    /**
     * @return is forced
     */
    public boolean isForceOnboarding() {
        return mPrefs.getBoolean(KEY_FORCE_ONBOARDING, false);
    }
    /**
     * Set the username the User put in during Onboarding.
     * @param user the user's name
     */
    public void setOnboaringUsername(String user) {
        // Passing null removes the key, so the getter then returns its null default.
        mEditor.putString(KEY_ONBOARDING_USERNAME, user);
        mEditor.apply();
    }

    /**
     * Get the username the User put in during Onboarding.
     *
     * @return the User's name
     */
    public String getOnboardingUsername() {
        return mPrefs.getString(KEY_ONBOARDING_USERNAME, null);
    }

    /**
     * Set the email address the User put in during Onboarding.
     * @param email their email address.
     */
    public void setOnboardingEmail(String email) {
        mEditor.putString(KEY_ONBOARDING_EMAIL, email);
        mEditor.apply();
    }

    /**
     * Get the email address the User put in during Onboarding.
     *
     * @return their email address
     */
    public String getOnboardingEmail() {

        return mPrefs.getString(KEY_ONBOARDING_EMAIL, null);
    }

    /**
     * Flag for splash screen
     * @param value status of flag
     */
    public void setSplashShown(boolean value) {
        mEditor.putBoolean(KEY_IS_SPLASH_SHOW, value);
        mEditor.apply();
    }

    /**
     * Flag for splash screen
     * @return whether the Splash screen has already been shown
     */
    public boolean isSplashShown() {
        return mPrefs.getBoolean(KEY_IS_SPLASH_SHOW, false);
    }

    /**
     * Sets the Alexa locale
     * @param locale Alexa locale string
     */
    public void setAlexaLocale(String locale) {
        mEditor.putString(KEY_ALEXA_LOCALE, locale);
        mEditor.apply();
    }

    /**
     * Get the User-selected locale that Alexa will use, defaulting to U.S. English
     * @return the Locale being used for Alexa, as a language tag
     */
    public String getAlexaLocale() {
        // When nothing has been stored, this returns "en-US". A stored string is returned as
        // saved, with no check that it is a valid tag.
        return mPrefs.getString(KEY_ALEXA_LOCALE, Locale.US.toLanguageTag());
    }

    /**
     * Sets whether to use the phone's default locale for settings
     * @param value true to use the phone's locale
     */
    public void setUsePhoneLocale(boolean value) {
        mEditor.putBoolean(KEY_ALEXA_USE_PHONE_LOCALE, value);
        mEditor.apply();
    }

    /**
     * Returns whether we are using the phone's default locale.
     * @return true if we are using the phone locale; false otherwise
     */
    public boolean isUsePhoneLocale() {
        return mPrefs.getBoolean(KEY_ALEXA_USE_PHONE_LOCALE, false);
    }

    /**
     * Sets whether device discovery filtering is enabled
     * @param value true if the preference is enabled; false otherwise
     */
    public void setUseDiscoveryFiltering(boolean value) {
        mEditor.putBoolean(KEY_USE_DISCOVERY_FILTERING, value);
        mEditor.apply();
    }

    /**
     * Returns whether device discovery filtering is enabled.
     * @return true if discovery filtering is enabled; false otherwise
     */
    public boolean isUseDiscoveryFiltering() {
        return mPrefs.getBoolean(KEY_USE_DISCOVERY_FILTERING, false);
    }

    /**
     * Sets the list of addresses to be filtered by the discovery filtering
     * @param btAddressList list of Bluetooth addresses that are permissible to be
     * discovered when discovery filtering is enabled
     */
    public void setBtAddressFilter(String btAddressList) {
        mEditor.putString(KEY_BT_ADDRESS_FILTER, btAddressList);
        mEditor.apply();
    }

    /**
     * Returns the Bluetooth addresses in the list of addresses to be filtered by
     * the discovery filtering
     * @return a String list of Bluetooth addresses for use in filtering devices
     * discovered while discovery filtering is enabled
     */
    public String getBtAddressFilter() {
        // The default is an empty string rather than null, so callers can parse the result without
        // a null check.
        return mPrefs.getString(KEY_BT_ADDRESS_FILTER, "");
    }


    /**
     * Defaults to 'true', but it's possible to use
     * the non-BLE-based onboarding flows.
     */
    public void setUseBLEOnboarding(boolean bleOnboarding) {
        mEditor.putBoolean(KEY_ONBOARDING_BLE, bleOnboarding).apply();
    }

    /**
     * Defaults to 'true', but it's possible to use
     * the non-BLE-based onboarding flows.
     */
    public boolean isUseBLEOnboarding() {
        // Unlike most flags here, this defaults to true, so BLE onboarding is used until something
        // stores false.
        return mPrefs.getBoolean(KEY_ONBOARDING_BLE, true);
    }

    /**
     * Stores a user's logging preference for Alexa
     * @param alexa_log_enabled whether Alexa logs are enabled
     */
    public void setAlexaLogsEnabled(boolean alexa_log_enabled) {
        mEditor.putBoolean(KEY_ALEXA_LOGS_ENABLED, alexa_log_enabled);
        mEditor.apply();
    }

    /**
     * Returns a user's logging preference for Alexa. Defaults to 'false'.
     * @return value for logging
     */
    public boolean isAlexaLogsEnabled() {
        return mPrefs.getBoolean(KEY_ALEXA_LOGS_ENABLED, false);
    }


    public void setSkipOta(boolean skip) {
        mEditor.putBoolean(KEY_SKIP_OTA, skip);
        mEditor.apply();
    }

    public boolean isSkipOTAEnabled() {
        return mPrefs.getBoolean(KEY_SKIP_OTA, false);
    }

    /**
     * See notes for {@link #KEY_EMULATOR}
     * @param enabled
     */
    public void setEmulator(boolean enabled) {
        mEditor.putBoolean(KEY_EMULATOR, enabled);
        mEditor.apply();
    }

    /**
     * See notes for {@link #KEY_EMULATOR}
     * @return boolean
     */
    public boolean isEmulatorEnabled() {
        return mPrefs.getBoolean(KEY_EMULATOR, false);
    }

    public void setOtaStatus(boolean value) {
        mEditor.putBoolean(KEY_OTA_STATUS, value);
        mEditor.apply();
    }

    public boolean isOtaStatus() {
        // This defaults to true when the key has never been written.
        return mPrefs.getBoolean(KEY_OTA_STATUS, true);
    }

    public boolean isUseHfp() {
        // HFP counts as in use until false is stored.
        return mPrefs.getBoolean(KEY_USE_HFP, true);
    }

    public void setUseHfp(boolean value) {
        mEditor.putBoolean(KEY_USE_HFP, value);
        mEditor.apply();
    }

    public boolean isAlexaIntroShow() { return mPrefs.getBoolean(KEY_ALEXA_INTRO_SHOW,false); }

    public void setAlexaIntroShow(boolean value) {
        mEditor.putBoolean(KEY_ALEXA_INTRO_SHOW,value);
        mEditor.apply();
    }

    public boolean isAlexaWithoutSpeaker() { return mPrefs.getBoolean(KEY_ALEXA_WITHOUT_SPEAKER,false); }
    public void setAlexaWithoutSpeaker(boolean value) {
        mEditor.putBoolean(KEY_ALEXA_WITHOUT_SPEAKER,value);
        mEditor.apply();
    }

    /**
     * track the first start of the APP
     */
    public void setFirstStart(boolean isFirstStart) {
        mEditor.putBoolean(KEY_FIRST_START, isFirstStart).apply();
    }

    public boolean isFirstStart() {
        // An unset key reads as false, so a first start is reported only after something has
        // stored true.
        return mPrefs.getBoolean(KEY_FIRST_START, false);
    }

    /**
     * get AppCount Information from Defaults
     *
     * @return int
     */
    public int getSessionCount() {
        // The count is 0 until a value is stored. The getter and setter never increment it;
        // callers do that.
        return mPrefs.getInt(KEY_SESSION_COUNT, 0);
    }

    /**
     * Sets the session count.
     * @param x The session count to store.
     */
    public void setSessionCount(int x) {
        // The value is stored exactly as given, with no clamping; negative or wrapped values are
        // kept.
        mEditor.putInt(KEY_SESSION_COUNT, x).apply();
    }

    /**
     * @return the stored set of serial numbers.  May be empty.
     */
    public Set<String> getSerialNumbers() {
        // The default is a new, empty, modifiable set. When a value is stored, SharedPreferences
        // may return its own cached set, which must not be modified. Callers should copy it,
        // change the copy and pass that to the setter.
        return mPrefs.getStringSet(KEY_SERIAL_NUMBERS, new HashSet<String>());
    }

    /**
     * Stores the set of serial numbers.
     * @param serialNumbers the set of serial numbers to use.
     */
    public void setSerialNumbers(Set<String> serialNumbers) {
        // Mutating the set returned by the getter and passing it back here can go unnoticed as a
        // change, so pass a new set.
        mEditor.putStringSet(KEY_SERIAL_NUMBERS, serialNumbers).apply();
    }

    /**
     * @return the stored set of models.  May be empty.
     */
    public Set<String> getModels() {
        // The same rules apply as for serial numbers: the default is a new empty set, and a stored
        // set must be copied before it is changed.
        return mPrefs.getStringSet(KEY_MODELS, new HashSet<String>());
    }

    /**
     * Stores the set of models.
     * @param models the set of models to store.
     */
    public void setModels(Set<String> models) {
        mEditor.putStringSet(KEY_MODELS, models).apply();
    }

    /**
     * Sets the AVS in the wild flag.
     *
     * @param enable whether AVS in the wild flag is enabled
     */
    public void setAvsInWild(boolean enable) {
        mEditor.putBoolean(KEY_AVS_WILD, enable).apply();
    }

    /**
     * Gets the AVS in the wild flag.
     *
     * @return whether AVS in the wild flag is enabled.
     */
    public boolean isAVSInWildEnabled() {
        return mPrefs.getBoolean(KEY_AVS_WILD, false);
    }


    public void setDeviceRecCollection(String val) {
        mEditor.putString(KEY_DEVICE_REC_COLLECTION, val).apply();
    }

    public String getDeviceRecCollection() {
        return mPrefs.getString(KEY_DEVICE_REC_COLLECTION, null);
    }

    public String getPresetProfiles() {
        return mPrefs.getString(KEY_PRESET_PROFILES, null);
    }

    public void setPresetProfiles(String val) {
        mEditor.putString(KEY_PRESET_PROFILES, val).apply();
    }


    /**
     * Whether AVS Beta is enabled or not.
     * @return true if AVS beta options are enabled.
     */
    public boolean isAlexaBeta() {
        return mPrefs.getBoolean(KEY_ALEXA_BETA, false);
    }

    /**
     * Set whether this is AVS Beta or not.
     * @param beta whether AVS features are accessible
     */
    public void setAlexaBeta(boolean beta) {
        mEditor.putBoolean(KEY_ALEXA_BETA, beta);
        mEditor.apply();
    }


    public void setOtaServer(OTAServer server){
        // The enum constant's name is stored, so a null server throws here.
        mEditor.putString(KEY_OTA_SERVER,server.name()).apply();
    }

    public OTAServer getOTAServer() {
        // PRODUCTION is used when nothing has been stored.
        String server = mPrefs.getString(KEY_OTA_SERVER, OTAServer.PRODUCTION.name());
        // valueOf throws IllegalArgumentException if the stored name no longer matches an
        // OTAServer constant, for example after a constant is renamed.
        return OTAServer.valueOf(server);
    }

    public boolean isMicPopupTipShown() {
        return mPrefs.getBoolean(KEY_MIC_POPUP_TIP_SHOWN, false);
    }

    public void setMicPopupTipShown(boolean isShown) {
        mEditor.putBoolean(KEY_MIC_POPUP_TIP_SHOWN, isShown).apply();
    }

    /**
     * Gets whether the Privacy Options have already been shown to the
     * user
     *
     * @return isPrivacyOptionsShown boolean
     */
    public boolean isPrivacyOptionsShown() {
        return mPrefs.getBoolean(KEY_PRIVACY_OPTIONS_SHOWN, false);
    }

    /**
     * Sets whether the user has already seen the Privacy Options
     *
     * @param isShown (boolean) true if the user has seen the Privacy
     *               Options; false if the user has not.
     */
    public void setPrivacyOptionsShown(boolean isShown) {
        mEditor.putBoolean(KEY_PRIVACY_OPTIONS_SHOWN, isShown).apply();
    }

    /**
     * Gets whether we have the user's permission to share
     * analytics data
     *
     * @return isShareAnalyticsDataEnabled (boolean)
     */
    public boolean isShareAnalyticsDataEnabled() {
        return mPrefs.getBoolean(KEY_SHARE_ANALYTICS_DATA, false);
    }

    /**
     * Sets whether we have the user's permission to share
     * analytics data
     *
     * @param isShared (boolean) true if the we have the user's permission
     *                 to share analytics data; false if we do not have such permission
     */
    public void setShareAnalyticsData(boolean isShared) {
        mEditor.putBoolean(KEY_SHARE_ANALYTICS_DATA, isShared).apply();
    }

    /**
     * Gets whether the Grouping WiFi Guide has already been shown to
     * the user.
     *
     * @return true if the user has already seen the Grouping WiFi guide;
     * false if the user has not seen this instructional guide yet
     */
    public boolean isGroupingWiFiGuideShown() {
        return mPrefs.getBoolean(KEY_GROUPING_WIFI_GUIDE_SHOWN, false);
    }

    /**
     * Sets whether the user has already seen the Grouping WiFi Guide.
     *
     * @param connectionGuideShown (boolean) true if the user has already
     *                             seen the Grouping WiFi Guide; false if the user has
     *                             not yet seen the Grouping WiFi Guide.
     */
    public void setGroupingWiFiGuideShown(boolean connectionGuideShown) {
        mEditor.putBoolean(KEY_GROUPING_WIFI_GUIDE_SHOWN, connectionGuideShown).apply();
    }

}
