/*
 * Fans analytics calls out to every enabled backend so callers talk to one object instead of each
 * tracker. A single shared instance is created by init and fetched with get; enableAnalytics then
 * adds a MixpanelAnalytics backend to the list. Each overridden method loops over that list and
 * passes its arguments through unchanged, so the backends do all mapping to property and event
 * names. The intended order is init, then enableAnalytics, then any register, event or alias
 * calls. disableAnalytics stops every backend and then empties the list, after which calls do
 * nothing.
 */
package com.garnelix.logiux.newjackcity.analytics;

import android.content.Context;

import com.garnelix.ue.centurion.connection.ConnectionType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class AnalyticsManager implements NJCAnalytics {
    /**
     * Set only by init. get returns null until init has run, and each later init replaces the
     * instance with one whose backend list is empty.
     */
    private static AnalyticsManager mInstance;

    /**
     * Backends in the order they were enabled. Every forwarding method walks this list in that
     * order, so an exception thrown by one backend stops the call from reaching the backends after
     * it.
     */
    private List<NJCAnalytics> mAnalytics = new ArrayList<>();

    /**
     * Must run before get is used. Calling it again drops any backends enabled on the previous
     * instance.
     */
    public static void init() {
        mInstance = new AnalyticsManager();
    }

    /**
     * Returns null when init has not been called.
     */
    public static AnalyticsManager get() {
        return mInstance;
    }

    /**
     * Adds one Mixpanel backend per call. Calling it twice leaves two entries, so every later
     * register or event call is forwarded twice.
     */
    public void enableAnalytics(Context context) {
        mAnalytics.add(new MixpanelAnalytics(context));
    }

    /**
     * stop runs before the clear so each backend is still in the list when it is told to opt out.
     * Clearing first would leave the backends tracking with nothing here able to reach them.
     */
    public void disableAnalytics() {
        stop();
        mAnalytics.clear();
    }

    /**
     * Returns the live list, not a copy. Adding or removing entries through it changes which
     * backends later calls reach.
     */
    public List<NJCAnalytics> getAnalyticsList() {
        return mAnalytics;
    }

    @Override
    public void registerUsername(String username) {
        // With an empty list, this and every other forwarding loop below does nothing.
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.registerUsername(username);
        }
    }

    @Override
    public void registerUserEmail(String email) {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.registerUserEmail(email);
        }
    }

    @Override
    public void registerFirstVisit(Date date) {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.registerFirstVisit(date);
        }
    }

    @Override
    public void registerSessionCount(int count) {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.registerSessionCount(count);
        }
    }

    @Override
    public void registerLastColorCode(int colorCode) {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.registerLastColorCode(colorCode);
        }
    }

    @Override
    public void registerLastFirmwareVersion(String version) {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.registerLastFirmwareVersion(version);
        }
    }

    /**
     * The int overload is separate from the String one. MixpanelAnalytics stores the String under
     * the full-version key and the int under the short-version key.
     */
    @Override
    public void registerLastFirmwareVersion(int version) {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.registerLastFirmwareVersion(version);
        }
    }

    /**
     * The set form is stored by MixpanelAnalytics as one comma-joined people property.
     * registerSerialNumber instead sends a single value as a super property under the same key
     * name.
     */
    @Override
    public void registerSerialNumbers(Set<String> serialNumbers) {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.registerSerialNumbers(serialNumbers);
        }
    }

    @Override
    public void registerModelNames(Set<String> modelNames) {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.registerModelNames(modelNames);
        }
    }

    @Override
    public void registerLastOTASuccesfullUpdate(Date date) {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.registerLastOTASuccesfullUpdate(date);
        }
    }

    @Override
    public void registerAmazonStatus(String status) {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.registerAmazonStatus(status);
        }
    }

    @Override
    public void registerModelName(String modelName) {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.registerModelName(modelName);
        }
    }

    @Override
    public void registerSerialNumber(String serialNumber) {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.registerSerialNumber(serialNumber);
        }
    }

    @Override
    public void registerColorCode(int colorCode) {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.registerColorCode(colorCode);
        }
    }

    @Override
    public void registerFirmwareVersion(String firmwareVersion) {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.registerFirmwareVersion(firmwareVersion);
        }
    }

    /**
     * As with registerLastFirmwareVersion, the String and int overloads reach different keys in
     * MixpanelAnalytics.
     */
    @Override
    public void registerFirmwareVersion(int firmwareVersion) {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.registerFirmwareVersion(firmwareVersion);
        }
    }

    @Override
    public void registerConnectionType(ConnectionType connectionType) {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.registerConnectionType(connectionType);
        }
    }

    @Override
    public void registerOtaAutoUpdate(boolean flag) {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.registerOtaAutoUpdate(flag);
        }
    }

    @Override
    public void registerAutoSleepTime(int duration) {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.registerAutoSleepTime(duration);
        }
    }

    @Override
    public void eventIntroStart() {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.eventIntroStart();
        }
    }

    @Override
    public void eventIntroConnectionLost() {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.eventIntroConnectionLost();
        }
    }

    @Override
    public void eventIntroConnectionRestored() {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.eventIntroConnectionRestored();
        }
    }

    @Override
    public void eventIntroMusicPromo(String email, boolean skipped) {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.eventIntroMusicPromo(email, skipped);
        }
    }

    @Override
    public void eventIntroWiFiAssociation(int signalStrength, WiFiAssociationError error) {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.eventIntroWiFiAssociation(signalStrength, error);
        }
    }

    @Override
    public void eventFirmwareUpdateCompleted(int downloadTime, String oldVersion, String newVersion, String error, boolean onboarding) {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.eventFirmwareUpdateCompleted(downloadTime, oldVersion, newVersion, error, onboarding);
        }
    }

    @Override
    public void eventIntroAlexaSingIn(boolean skipped, String errorMessage) {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.eventIntroAlexaSingIn(skipped, errorMessage);
        }
    }

    @Override
    public void eventIntroRebootReconnect(IntroReconnectionResult result) {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.eventIntroRebootReconnect(result);
        }
    }

    @Override
    public void eventIntroWiFiSetupStart() {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.eventIntroWiFiSetupStart();
        }
    }

    @Override
    public void eventIntroBTPairingStart() {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.eventIntroBTPairingStart();
        }
    }

    @Override
    public void eventIntroBTPairingSuccess() {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.eventIntroBTPairingSuccess();
        }
    }

    @Override
    public void eventIntroComplete() {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.eventIntroComplete();
        }
    }

    @Override
    public void eventEQ(int preset) {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.eventEQ(preset);
        }
    }

    @Override
    public void eventMicButtonPressed(boolean isMicOn) {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.eventMicButtonPressed(isMicOn);
        }
    }

    @Override
    public void eventVolumeChanged(int volumeLevel) {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.eventVolumeChanged(volumeLevel);
        }
    }

    @Override
    public void eventSpeakerStatus() {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.eventSpeakerStatus();
        }
    }

    /**
     * The expected order is eventOnGroupingStart, then eventGroupingSuccess, then
     * eventGroupingEnd. In MixpanelAnalytics each step starts the timer that the next step's event
     * reports.
     */
    @Override
    public void eventOnGroupingStart() {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.eventOnGroupingStart();
        }
    }

    @Override
    public void eventGroupingSuccess() {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.eventGroupingSuccess();
        }
    }

    @Override
    public void eventGroupingEnd(boolean stereoMode) {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.eventGroupingEnd(stereoMode);
        }
    }

    @Override
    public void eventOnGroupingPressed() {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.eventOnGroupingPressed();
        }
    }

    @Override
    public void eventFirmwareUpdateStart(Date date, String oldVersion, String newVersion, boolean onboarding) {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.eventFirmwareUpdateStart(date, oldVersion, newVersion, onboarding);
        }
    }

    /**
     * MixpanelAnalytics ignores empty aliases and repeats of its last alias, so calling this with
     * the same value again does not relink the identity.
     */
    @Override
    public void alias(String alias) {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.alias(alias);
        }
    }

    /**
     * Passes the flush to each backend; how queued data is sent is up to each backend.
     */
    @Override
    public void flush() {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.flush();
        }
    }

    /**
     * Does not remove backends, so later calls are still forwarded to them. disableAnalytics pairs
     * it with clearing the list.
     */
    @Override
    public void stop() {
        for (NJCAnalytics analytics : mAnalytics) {
            analytics.stop();
        }
    }
}
