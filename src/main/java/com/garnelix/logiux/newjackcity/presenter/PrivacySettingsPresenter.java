/*
 * Shows and changes the diagnostic-data sharing setting. onStart copies the stored preference into
 * the view. A toggle writes the preference, updates the view, and switches app analytics on or
 * off. It also sends a matching log upload mode to the connected speaker, if there is one. Speaker
 * commands run on the io scheduler, and their results and errors are discarded.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.NJCApplication;
import com.garnelix.logiux.newjackcity.analytics.AnalyticsManager;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.PrivacyPolicyEvent;
import com.garnelix.logiux.newjackcity.manager.Prefs;
import com.garnelix.logiux.newjackcity.presenter.base.Presenter;
import com.garnelix.logiux.newjackcity.utils.schedulers.SchedulerProvider;
import com.garnelix.logiux.newjackcity.view.IPrivacySettingsView;
import com.garnelix.ue.centurion.DeviceManager;
import com.garnelix.ue.centurion.device.Device;

public class PrivacySettingsPresenter extends Presenter<IPrivacySettingsView> implements IPrivacySettingsPresenter {

    @Override
    public void onStart() {
        super.onStart();

        updatePrivacyModeState();
    }

    private void updatePrivacyModeState() {
        if(mView != null) {
            // Runs on each start, so the switch matches the stored preference after returning to
            // the screen.
            mView.setDiagnosticCollectionEnabled(Prefs.get().isShareAnalyticsDataEnabled());
        }
    }

    @Override
    public void onPrivacyPolicySelected() {
        NJCEventBus.get().post(new PrivacyPolicyEvent());
    }

    @Override
    public void onDiagnosticCollectionToggled(boolean isChecked) {
        // The preference is written first, so the stored value follows the toggle even when no
        // speaker is connected or the speaker command fails.
        Prefs.get().setShareAnalyticsData(isChecked);
        if(mView != null) {
            mView.setDiagnosticCollectionEnabled(isChecked);
        }
        enableDiagnosticCollection(isChecked);
    }

    private void enableDiagnosticCollection(boolean isChecked) {
        // true maps to upload mode 1 and false to mode 0; the same choice drives analytics and the
        // speaker.
        if(isChecked) {
            AnalyticsManager.get().enableAnalytics(NJCApplication.getInstance());
            setSpeakerLogMode(1);
        } else {
            AnalyticsManager.get().disableAnalytics();
            setSpeakerLogMode(0);
        }
    }

    private void setSpeakerLogMode(int flag) {
        // Only the device connected at the moment of the toggle is updated; with none connected,
        // only the app-side setting changes.
        final Device speaker = DeviceManager.getInstance().getConnectedDevice();

        if (speaker != null) {
            // flatMap chains the calls, so the upload mode is sent only after the crash log host
            // call has finished.
            if (flag == 1) {
                // A failure to set the host is ignored so the upload mode is still applied
                speaker.setCrashLogHost("crash-log-host.example")
                        .onErrorReturn(throwable -> null)
                        .flatMap(temp -> speaker.setUploadMode(flag))
                        .subscribeOn(SchedulerProvider.get().io())
                        .subscribe(
                                connection -> {
                                },
                                throwable -> {
                                });
            } else {
                // Disabling sends only the upload mode; no crash log host is sent.
                speaker.setUploadMode(flag)
                        .subscribeOn(SchedulerProvider.get().io())
                        .subscribe(
                                connection -> {
                                },
                                throwable -> {
                                });
            }
        }
    }
}
