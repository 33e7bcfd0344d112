/*
 * Lets the user rename the connected speaker. onStart fills the view with the name and color
 * stored for the device address, and each keystroke turns the continue button on or off.
 * onContinuePressed writes the name to the device in the background. On success the stored record
 * is updated and SpeakerNamingFinishedEvent is posted; on failure an error toast is shown and the
 * screen stays open. A disconnect, or a continue press with no device or an unusable name, closes
 * the view.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.SpeakerNamingFinishedEvent;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.manager.DeviceChronicler;
import com.garnelix.logiux.newjackcity.manager.DeviceRec;
import com.garnelix.logiux.newjackcity.presenter.INameSpeakerPresenter;
import com.garnelix.logiux.newjackcity.presenter.base.DeviceDependentPresenter;
import com.garnelix.logiux.newjackcity.utils.RandomNameGenerator;
import com.garnelix.logiux.newjackcity.utils.schedulers.SchedulerProvider;
import com.garnelix.logiux.newjackcity.view.INameSpeakerView;
import com.garnelix.ue.centurion.connection.ConnectionType;

public class NameSpeakerPresenter extends DeviceDependentPresenter<INameSpeakerView>
        implements INameSpeakerPresenter {

    /**
     * Read from the stored record in onStart and passed to RandomNameGenerator; it stays 0 until
     * onStart fills it.
     */
    private int mSpeakerColor;

    public NameSpeakerPresenter(String address) {
        super(Preconditions.checkNotNull(address));
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mView != null) {
            // Clearing first means the view shows an empty name rather than stale text if the
            // lookup below is skipped.
            mView.updateSpeakerName("");
        }

        if (getAddress() != null && mView != null) {
            // The same record supplies both the name shown now and the color later used to
            // generate random names.
            mView.updateSpeakerName(DeviceChronicler.get().getDeviceRec(getAddress()).getName());
            mSpeakerColor = DeviceChronicler.get().getDeviceRec(getAddress()).getColor();
        }
    }

    @Override
    protected void onDeviceDisconnected(ConnectionType type) {
        // Any kind of disconnect closes the view, whatever the connection type.
        closeView();
    }

    @Override
    public void onTypedNameChanged(String currentName) {
        // Validity is judged on trimmed text, so "  Kitchen  " counts as "Kitchen" at 7 bytes, and
        // whitespace alone turns the button off; 16 two-byte characters such as é make 32 bytes
        // and pass, while 17 make 34 and fail.
        currentName = currentName.trim();
        // The speaker accepts at most 32 bytes of UTF-8 for its name
        mView.enableContinueButton(
                currentName.length() > 0 && currentName.getBytes(Charsets.UTF_8).length <= 32);
    }

    @Override
    public void onGenerateNamePressed() {
        mView.updateSpeakerName(RandomNameGenerator.getRandomName(mSpeakerColor));
    }

    @Override
    public void onContinuePressed() {
        String currentName = mView.getTypedSpeakerName().trim();
        // Repeats the button's rule on the current typed text, so the write is only attempted for
        // a present device and a name of 1 to 32 UTF-8 bytes.
        if (getDevice() != null && currentName.length() > 0 && currentName.getBytes(Charsets.UTF_8).length <= 32) {
            getDevice().setName(currentName)
                       .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                       .subscribe(ignored -> {
                                      FireLog.i(this, "Speaker named successfully");
                                      // The record may be missing for this address; then only the
                                      // device's name changes, not the stored record.
                                      DeviceRec deviceRec =
                                              DeviceChronicler.get().getDeviceRec(mAddress);
                                      if (deviceRec != null) {
                                          deviceRec.setName(currentName);
                                          DeviceChronicler.get().recordDevice(deviceRec);
                                      }
                                      if (mView != null) {
                                          mView.dismissProgressDialog();
                                      }
                                      NJCEventBus.get().post(new SpeakerNamingFinishedEvent());
                                  },
                                  error -> {
                                      FireLog.e(this, error, "Failed to name speaker.");
                                      if (mView != null) {
                                          mView.showErrorToast(R.string.name_speaker_error_naming_failed);
                                      }
                                  });
        } else {
            // Every rejected press lands here, whether the device is absent or the name fails the
            // length rule, and the error toast is shown before the view closes.
            FireLog.e(this, "Speaker not connected");
            mView.showErrorToast(R.string.name_speaker_error_naming_failed);
            closeView();
        }
    }

    private void closeView() {
        if (mView != null) {
            mView.close();
        }
    }

}
