/*
 * Declares a developer options screen mostly as setters that push values into it, each taking a
 * single flag, string or list. A few calls are actions instead, such as opening an Android Intent,
 * restarting in demo mode or showing the demo disclaimer. Alexa language choice is split into a
 * list of names and a separate selected index.
 */
package com.garnelix.logiux.newjackcity.view;

import android.content.Intent;

import com.garnelix.logiux.newjackcity.helper.OTAServer;
import com.garnelix.logiux.newjackcity.view.base.IView;

import java.io.File;
import java.util.List;

public interface IDevOptionsView extends IView {
	void setBtAddress(String btAddress);

	void setBtAddressViewEnabled(boolean enabled);

	/**
	 * Takes the full array of OTAServer choices; setCurrentOtaServer marks which of them is
	 * current.
	 */
	void setOtaServers(OTAServer[] otaServers);

	void setCurrentOtaServer(OTAServer server);

	void setEmulator(boolean emulator);

	void setForceOnboardingOn(boolean forceOnboardingOn);

	void setHfpSupport(boolean hfpSupport);

	void setDiscoveryFilteringCheck(boolean discoveryFilteringCheck);

	void setBleOnboarding(boolean useBleOnboarding);

	void setAVSWild(boolean alexaWild);

	/**
	 * Pairs a log File with the name of the device it belongs to.
	 */
	void setSpeakerLogFile(File logFile, String deviceName);

	void setSendSpeakerLogFileEnabled(boolean enabled);

	void setSelectedAlexaLanguageIndex(int index);

	/**
	 * Language names arrive as plain Strings; setSelectedAlexaLanguageIndex refers to an entry by
	 * int index.
	 */
	void setAlexaLanguageItems(List<String> languages);

	void setAlexaLogsOn(boolean on);

	void setAlexaBeta(boolean betaOn);

	void setAlexaWithoutSpeaker(boolean mode);

	void openIntent(Intent intent);

	void setSkipOTA(boolean skipOTA);

	void restartInDemoMode();

	void showDemoDisclaimerDialog();

	/**
	 * Receives the size already formatted as a String, not as a byte count.
	 */
	void showAlexaLogFileSize(String fileSize);
}
