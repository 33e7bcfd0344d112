/*
 * Callbacks from a developer options screen. Toggles pass the new boolean state, and selections
 * carry a server, an address or a language string. Button presses cover sending, pulling and
 * clearing logs, skipping onboarding and demo mode. The Telco pair reports confirming or
 * cancelling one prompt.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.helper.OTAServer;
import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

public interface IDevOptionsPresenter extends IPresenter {

    void onOtaServerSelected(OTAServer server);

    void onAlexaSendLogsPressed();

    void onAlexaLogsClearPressed();

    void onAlexaBetaToggled(boolean enable);

    void onAlexaLogsToggled(boolean enable);

    void onSkipOnboardingPressed();

    void onAlexaWithoutSpeakerToggled(boolean enable);

    void onEmulatorToggled(boolean enable);

    void onBtAddressChanged(String addr);

    void onBLEOnboardingToggled(boolean enable);

    void onAVSInWildToggeled(boolean enable);

    void onAlexaLanguageChanged(String language);

    void onHfpSupportToggled(boolean enable);

    void onSendSpeakerLogFilePressed();

    void onPullSpeakerLogFilePressed();

    void onForceOnboardingToggled(boolean enable);

    void onDemoModePressed();

    void onSkipOTAToggled(boolean enable);

    void onDiscoveryFilteringToggled(boolean enable);

    void onTelcoConfirmed();

    void onTelcoCanceled();

}
