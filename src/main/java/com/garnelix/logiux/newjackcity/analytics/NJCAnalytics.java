/*
 * Declares analytics calls with no behaviour of its own. Methods prefixed register take one value,
 * a set of strings, a Date or a ConnectionType. Methods prefixed event take the details of a
 * single occurrence, such as grouping, a firmware update, a volume or EQ change, or a step of the
 * intro setup flow. Typed arguments come from ConnectionType, WiFiAssociationError and
 * IntroReconnectionResult. The interface defines no call order, and flush and stop are declared
 * with no contract here.
 */
package com.garnelix.logiux.newjackcity.analytics;

import com.garnelix.ue.centurion.connection.ConnectionType;

import java.util.Date;
import java.util.Set;

public interface NJCAnalytics {
    void alias(String email);

    void registerModelName(String modelName);

    /**
     * Overloaded with registerFirmwareVersion(String). Which overload runs is fixed by the
     * argument's static type at compile time.
     */
    void registerFirmwareVersion(int firmwareVersion);

    void registerColorCode(int colorID);

    void registerFirmwareVersion(String speakerVersion);

    void flush();

    void registerSerialNumber(String masterSpeakerId);

    void registerLastFirmwareVersion(String lastFirmwareVersion);

    /**
     * Like registerFirmwareVersion, this has int and String overloads.
     */
    void registerLastFirmwareVersion(int lastFirmwareVersion);

    void registerSerialNumbers(Set<String> allSerialNumbers);

    void registerModelNames(Set<String> modelNames);

    void registerLastColorCode(int lastColorCode);

    void registerSessionCount(int sessionCount);

    void registerAmazonStatus(String amazonStatus);

    void registerFirstVisit(Date firstVisit);

    void registerAutoSleepTime(int autoSleepTime);

    void eventOnGroupingStart();

    void eventOnGroupingPressed();

    /**
     * Takes the outcome as a flag, while eventGroupingSuccess has no argument.
     */
    void eventGroupingEnd(boolean isSuccess);

    void eventGroupingSuccess();

    void registerConnectionType(ConnectionType mConnectionType);

    void eventFirmwareUpdateCompleted(int previousVersion, String errorTransportStatus, String errorTransportDetails,
                                      String status, boolean isAutomatic);

    void eventFirmwareUpdateStart(Date updateStartTime, String version, String to, boolean isAutomatic);

    void registerUserEmail(String userName);

    void registerUsername(String userName);

    void eventMicButtonPressed(boolean enable);

    void eventVolumeChanged(int volume);

    void eventEQ(int bandGain);

    void registerLastOTASuccesfullUpdate(Date updateDate);

    void registerOtaAutoUpdate(boolean autoUpdate);

    void eventIntroStart();

    void eventIntroWiFiSetupStart();

    /**
     * The attempt count is paired with a WiFiAssociationError, whose toString gives a readable
     * message such as "Response timeout".
     */
    void eventIntroWiFiAssociation(int attempt, WiFiAssociationError error);

    void eventIntroAlexaSingIn(boolean success, String error);

    void eventIntroMusicPromo(String appName, boolean success);

    void eventIntroComplete();

    void eventIntroConnectionLost();

    void eventIntroConnectionRestored();

    void eventIntroRebootReconnect(IntroReconnectionResult success);

    void eventIntroBTPairingStart();

    void eventIntroBTPairingSuccess();

    void eventSpeakerStatus();

    void stop();
}
