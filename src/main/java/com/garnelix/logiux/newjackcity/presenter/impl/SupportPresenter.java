/*
 * Turns a selected support option into a navigation event on the app event bus. Options are
 * identified by string resource IDs, troubleshooting carries the model ID given at construction,
 * and unknown IDs are ignored.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.ContactUsEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.LicensesEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.PrivacyPolicyEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.TroubleshootingEvent;
import com.garnelix.logiux.newjackcity.presenter.ISupportPresenter;
import com.garnelix.logiux.newjackcity.presenter.base.Presenter;
import com.garnelix.logiux.newjackcity.view.ISupportView;

public class SupportPresenter extends Presenter<ISupportView> implements ISupportPresenter {

    /**
     * Model ID passed unchanged into TroubleshootingEvent.
     */
    private int mDeviceModelID;

    public SupportPresenter(int deviceModelID) {
        mDeviceModelID = deviceModelID;
    }

    @Override
    public void onOptionSelected(int option) {
        switch (option) {
            case R.string.support_contact_us:
                NJCEventBus.get().post(new ContactUsEvent());
                break;

            case R.string.support_policy:
                NJCEventBus.get().post(new PrivacyPolicyEvent());
                break;

            case R.string.support_troubleshooting:
                // The only option that carries data; the others post empty events.
                NJCEventBus.get().post(new TroubleshootingEvent(mDeviceModelID));
                break;

            case R.string.support_licenses:
                NJCEventBus.get().post(new LicensesEvent());
                break;

            default:
                // Ignore...
                break;
        }
    }
}
