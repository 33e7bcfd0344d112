/*
 * Backs a developer settings screen: onStart fills the view from Prefs, and each toggle or
 * selection handler logs the action and writes the new value back to Prefs, some also posting
 * events on the app bus. Two log files are handled: the Alexa CSV log at the path CSVLogger
 * reports, and a speaker log that SpeakerFileReader pulls in chunks from the connected device into
 * the app files directory. Either file can be shared by email through a FileProvider URI. Choosing
 * demo mode shows a disclaimer, and its confirm or cancel callback decides whether the TELCO OTA
 * server is stored and the app restarted.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.garnelix.logiux.newjackcity.NJCApplication;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.AlexaLocaleChangedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.SkipOnboardingEvent;
import com.garnelix.logiux.newjackcity.helper.OTAServer;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.manager.Prefs;
import com.garnelix.logiux.newjackcity.presenter.IDevOptionsPresenter;
import com.garnelix.logiux.newjackcity.presenter.base.Presenter;
import com.garnelix.logiux.newjackcity.utils.SpeakerFileReader;
import com.garnelix.logiux.newjackcity.view.IDevOptionsView;
import com.garnelix.ue.avs.tools.CSVLogger;
import com.garnelix.ue.centurion.DeviceManager;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.feature.Features;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

public class DevOptionsPresenter extends Presenter<IDevOptionsView> implements IDevOptionsPresenter{
    public static final int UNLOCK_DEV_OPTIONS_COUNT = 10;
    /**
     * Pseudo tag for following the phone locale; it is matched against the picked item and stored
     * only as the usePhoneLocale flag, never as an Alexa locale.
     */
    private static final String LANGUAGE_SYSTEM = "System";
    private static final String SPEAKER_LOG_FILE_NAME = "speaker_logs.txt";
    /**
     * Passed to SpeakerFileReader to pick which file on the speaker is read.
     */
    private static final int SPEAKER_LOG_FILE_NUMBER = 66;

    /**
     * Items of the language picker; their order fixes the indexes used by getSelectedIndexByTag.
     * The list is empty until onStart fills it.
     */
    private List<String> mAlexaLanguageTags = new ArrayList<>();

    public DevOptionsPresenter() {
    }

    @Override
    public void onStart() {
        super.onStart();

        // US comes first, so the fallback in getSelectedIndexByTag selects index 0, and the System
        // item is last.
        mAlexaLanguageTags = new ArrayList<String>(){{
            add(Locale.US.toLanguageTag());
            add(Locale.UK.toLanguageTag());
            add(Locale.GERMANY.toLanguageTag());
            add(LANGUAGE_SYSTEM);
        }};

        mView.setAlexaLanguageItems(mAlexaLanguageTags);

        // When the phone locale flag is set, the System item is selected whatever Alexa locale is
        // stored.
        String alexaLocale = Prefs.get().isUsePhoneLocale() ? LANGUAGE_SYSTEM : Prefs.get().getAlexaLocale();
        mView.setSelectedAlexaLanguageIndex(getSelectedIndexByTag(alexaLocale));
        mView.setForceOnboardingOn(Prefs.get().isForceOnboarding());
        mView.setBleOnboarding(Prefs.get().isUseBLEOnboarding());
        mView.setDiscoveryFilteringCheck(Prefs.get().isUseDiscoveryFiltering());
        mView.setBtAddress(Prefs.get().getBtAddressFilter());
        // The address field is only editable while discovery filtering is on.
        mView.setBtAddressViewEnabled(Prefs.get().isUseDiscoveryFiltering());
        mView.setAlexaLogsOn(Prefs.get().isAlexaLogsEnabled());
        mView.showAlexaLogFileSize(getLogsSizeString());
        mView.setHfpSupport(Prefs.get().isUseHfp());
        mView.setAlexaWithoutSpeaker(Prefs.get().isAlexaWithoutSpeaker());
        mView.setSkipOTA(Prefs.get().isSkipOTAEnabled());
        mView.setEmulator(Prefs.get().isEmulatorEnabled());
        mView.setAVSWild(Prefs.get().isAVSInWildEnabled());
        mView.setAlexaBeta(Prefs.get().isAlexaBeta());
        mView.setOtaServers(OTAServer.shownOtaServers());
        mView.setCurrentOtaServer(Prefs.get().getOTAServer());
        updateSpeakerLogsSection();
    }

    private void updateSpeakerLogsSection() {
        // Also called from the download callbacks, which may run after the view is gone.
        if(mView == null) {
            return;
        }

        // A missing file still goes to the view, with a size of 0 B, and sending is disabled.
        File logFile = getSpeakerLogFile();
        boolean speakerLogFileExists = logFile != null && logFile.exists();

        mView.setSpeakerLogFile(logFile,
                                humanReadableByteCount(getLogSizeInB(logFile)));
        mView.setSendSpeakerLogFileEnabled(speakerLogFileExists);
    }

    @Override
    public void onAlexaLanguageChanged(String languageTag) {
        FireLog.i(this, "User - Changed Alexa language to: %s.",
                  languageTag);

        // Events are posted only when the stored choice changes: picking System while already
        // following the phone locale, or picking the locale already stored, does nothing.
        if(LANGUAGE_SYSTEM.equals(languageTag) && !Prefs.get().isUsePhoneLocale()){
            Prefs.get().setUsePhoneLocale(true);
            NJCEventBus.get().post(new AlexaLocaleChangedEvent());
        } else if(!LANGUAGE_SYSTEM.equals(languageTag) && !Prefs.get().getAlexaLocale().equals(languageTag)){
            Prefs.get().setAlexaLocale(languageTag);
            Prefs.get().setUsePhoneLocale(false);
            NJCEventBus.get().post(new AlexaLocaleChangedEvent());
        }
    }

    @Override
    public void onForceOnboardingToggled(boolean isOn) {
        FireLog.i(this, "User - Changed Force Onboarding on Start to " + isOn);
        Prefs.get().setForceOnboarding(isOn);
    }

    @Override
    public void onBLEOnboardingToggled(boolean isOn) {
        FireLog.i(this, "User - Changed BLE Onboarding to " + isOn);
        Prefs.get().setUseBLEOnboarding(isOn);
    }

    @Override
    public void onDiscoveryFilteringToggled(boolean isOn) {
        FireLog.i(this, "User - Changed Discovery Filtering to " + isOn);
    }

    @Override
    public void onAlexaLogsToggled(boolean isOn) {
        FireLog.i(this, "User - Changed Alexa logs enabled to " + isOn);
        CSVLogger.setEnabled(isOn);
        Prefs.get().setAlexaLogsEnabled(isOn);
    }

    @Override
    public void onHfpSupportToggled(boolean isOn) {
        FireLog.i(this, "User - Changed HFP supported to " + isOn);
        Prefs.get().setUseHfp(isOn);
    }

    @Override
    public void onAlexaWithoutSpeakerToggled(boolean isOn) {
        FireLog.i(this, "User - Changed Alexa Without Speaker to " + isOn);
        Prefs.get().setAlexaWithoutSpeaker(isOn);
    }

    @Override
    public void onAlexaLogsClearPressed() {
        FireLog.i(this, "User - Clear Alexa logs pressed");
        CSVLogger.clear();

        // Refreshes the shown size; a missing file is shown as 0 B.
        mView.showAlexaLogFileSize(getLogsSizeString());
    }

    @Override
    public void onAlexaSendLogsPressed() {
        FireLog.i(this, "User - Send Alexa logs pressed");
        File logFile = new File(CSVLogger.getLogFilePath());
        // Nothing is attached when the CSV file does not exist yet.
        if(!logFile.exists()){
            mView.showErrorToast("No data to send");
            return;
        }

        // FileProvider throws IllegalArgumentException when the file is not under a path
        // configured for this authority, so the authority string must match the provider the app
        // declares.
        Uri attachment = FileProvider.getUriForFile(NJCApplication.getInstance(),
                                                    "com.garnelix.newjackcity.provider",
                                                    logFile);
        sendFileViaEmail(attachment);
    }

    @Override
    public void onSkipOTAToggled(boolean isOn) {
        FireLog.i(this, "User - skip Onboarding OTA: " + isOn);
        Prefs.get().setSkipOta(isOn);
    }

    @Override
    public void onEmulatorToggled(boolean isOn) {
        FireLog.i(this, "User - Emulator Enabled: " + isOn);
        Prefs.get().setEmulator(isOn);
    }

    @Override
    public void onAVSInWildToggeled(boolean isOn) {
        FireLog.i(this, "User - Enable AVS In Wild: " + isOn);
        Prefs.get().setAvsInWild(isOn);
    }

    @Override
    public void onDemoModePressed() {
        showTelcoConfirmation();
    }

    @Override
    public void onPullSpeakerLogFilePressed() {
        // The device must be connected and support the file system feature; each failed check is
        // reported by a toast.
        DeviceManager deviceManager = DeviceManager.getInstance();
        Device device = deviceManager.getConnectedDevice();
        if(device != null) {
            if (device.isFeatureSupported(Features.FileSystem.ID)) {
                pullSpeakerLogFile(device, SPEAKER_LOG_FILE_NUMBER);
            } else if(mView != null){
                mView.showErrorToast("Feature not supported.");
            }
        } else if(mView != null){
            mView.showErrorToast("Device not connected.");
        }
    }

    /**
     * Reads the speaker file through SpeakerFileReader callbacks: onStart deletes the old local
     * copy, each onChunk appends its bytes, and onComplete or onError refreshes the log section
     * and dismisses the progress dialog.
     */
    private void pullSpeakerLogFile(Device device,
                                    int speakerLogFileNumber) {
        SpeakerFileReader speakerFileReader = new SpeakerFileReader(speakerLogFileNumber);
        speakerFileReader.setOnEventListener(new SpeakerFileReader.OnEventListener() {
            @Override
            public void onStart() {
                if(mView != null) {
                    FireLog.d(DevOptionsPresenter.this, "Start log file downloading");
                    mView.showProgressDialog("Downloading");
                }

                // Deleting first matters because chunks are written in append mode; without it a
                // new download would be added after the old contents.
                removeFile(getSpeakerLogFile());
            }

            @Override
            public void onChunk(byte[] data) {
                FireLog.d(DevOptionsPresenter.this,
                          "Downloaded chunk size: " + data.length);
                try {
                    // A failed write is logged, and the download goes on with the next chunk.
                    FileUtils.writeByteArrayToFile(getSpeakerLogFile(),
                                                   data,
                                                   true);
                    // The file length is read back after every chunk only for the debug log.
                    FireLog.d(DevOptionsPresenter.this,
                              "Log file size on phone: " +
                              humanReadableByteCount(
                                      getLogSizeInB(getSpeakerLogFile())));
                } catch (IOException e) {
                    FireLog.e(DevOptionsPresenter.this, e,
                              "Can't save speaker log file.");
                }
            }

            @Override
            public void onComplete() {
                FireLog.d(DevOptionsPresenter.this,
                          "Complete log file downloading");
                updateSpeakerLogsSection();
                if(mView != null) {
                    mView.dismissProgressDialog();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Refreshing first makes the view show whatever part of the file was written
                // before the failure.
                updateSpeakerLogsSection();
                notifyOnError(throwable, "Can't pull log file.");
            }
        });
        speakerFileReader.readFile(device);
    }

    /**
     * Logs the error, then shows the message and dismisses any progress dialog if the view is
     * still attached.
     */
    private void notifyOnError(Throwable throwable,
                               String message) {
        FireLog.e(this, throwable, message);
        if(mView != null) {
            mView.showErrorToast(message);
            mView.dismissProgressDialog();

        }
    }

    @Override
    public void onSendSpeakerLogFilePressed() {
        File logFile = getSpeakerLogFile();
        // getSpeakerLogFile always returns an object, so the existence check is what rejects a
        // missing log.
        if(logFile == null || !logFile.exists()){
            mView.showErrorToast("No data to send");
            return;
        }

        Uri attachment = FileProvider.getUriForFile(NJCApplication.getInstance(),
                                                    "com.garnelix.newjackcity.provider",
                                                    logFile);
        sendFileViaEmail(attachment);
    }

    @Override
    public void onSkipOnboardingPressed() {
        NJCEventBus.get().post(new SkipOnboardingEvent());
    }

    /**
     * Fixed path in the app files directory; the file may not exist yet.
     */
    private File getSpeakerLogFile(){
        String pathname = NJCApplication.getInstance().getFilesDir().getAbsolutePath() +
                          File.separator + SPEAKER_LOG_FILE_NAME;
        return new File(pathname);
    }

    private void removeFile(File file) {
        if(file.exists()){
            file.delete();
        }
    }

    @Override
    public void onBtAddressChanged(String btAddress) {

    }

    @Override
    public void onAlexaBetaToggled(boolean isOn) {
        FireLog.i(this, "User - Enable Alexa Beta Product IDs: " + isOn);
        Prefs.get().setAlexaBeta(isOn);
    }

    @Override
    public void onOtaServerSelected(OTAServer server) {
        // server.name() needs a non-null selection.
        FireLog.i(this, "User - Selected OTA Server: " + server.name());
        Prefs.get().setOtaServer(server);
    }

    /**
     * Only shows the disclaimer; the outcome arrives through onTelcoConfirmed or onTelcoCanceled.
     */
    private void showTelcoConfirmation() {
        if (mView != null) {
            mView.showDemoDisclaimerDialog();
        }
    }

    @Override
    public void onTelcoConfirmed() {
        FireLog.i(this, "User - Telco Confirmed");
        // Stored before the restart request so the choice is already in Prefs when the view
        // restarts.
        Prefs.get().setOtaServer(OTAServer.TELCO);

        if(mView != null) {
            mView.restartInDemoMode();
        }
    }

    @Override
    public void onTelcoCanceled() {
        if(mView != null) {
            // The picker may already show the demo choice; resetting it from Prefs brings back the
            // server that is still stored.
            mView.setCurrentOtaServer(Prefs.get().getOTAServer());
        }
    }

    /**
     * A locale not in the list falls back to the US tag, so fr-FR gives index 0; called before
     * onStart fills the list, this returns -1.
     */
    private int getSelectedIndexByTag(String locale) {
        return mAlexaLanguageTags.contains(locale) ?
               mAlexaLanguageTags.indexOf(locale) :
               mAlexaLanguageTags.indexOf(Locale.US.toLanguageTag());
    }

    /**
     * A null or missing file counts as 0 bytes.
     */
    private long getLogSizeInB(File logs) {
        return logs!= null && logs.exists() ? logs.length() : 0;
    }

    /**
     * Scales by powers of 1024 with one decimal. 1023 gives 1023 B. For 1536, log 1536 / log 1024
     * is about 1.06, so exp is 1, the prefix is k and the result is 1.5 kB. For 5242880, exp is 2,
     * giving 5.0 MB. The decimal separator follows the default locale used by String.format.
     */
    public static String humanReadableByteCount(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        String pre = String.valueOf("kMGTPE".charAt(exp-1));

        return String.format("%.1f %sB", bytes / Math.pow(1024, exp), pre);
    }

    private String getLogsSizeString() {
        File logFile = new File(CSVLogger.getLogFilePath());
        return humanReadableByteCount(getLogSizeInB(logFile));
    }

    private void sendFileViaEmail(Uri attachment) {
        // The file is sent as text/plain in EXTRA_STREAM. The read grant lets the chosen mail app
        // open the content URI, and the chooser lets the user pick the app.
        Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto"));
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Logs");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"devlogs@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_TEXT, "PFA");
        emailIntent.putExtra(Intent.EXTRA_STREAM, attachment);
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mView.openIntent(Intent.createChooser(emailIntent, "Email:"));
    }
}
