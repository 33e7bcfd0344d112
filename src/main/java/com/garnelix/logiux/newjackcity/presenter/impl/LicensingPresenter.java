/*
 * Turns a choice in the licenses list into a LicensingEvent on the app bus. The event carries a
 * file URL for an HTML page bundled under the app assets. The option is the string resource id of
 * the list entry, so each case pairs one library label with its page. Ids with no case are ignored
 * and post nothing, and whatever subscribes to LicensingEvent shows the page.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.LicensingEvent;
import com.garnelix.logiux.newjackcity.presenter.ILicensingPresenter;
import com.garnelix.logiux.newjackcity.presenter.base.Presenter;
import com.garnelix.logiux.newjackcity.view.ISupportView;

public class LicensingPresenter extends Presenter<ISupportView> implements ILicensingPresenter {

    @Override
    public void onOptionSelected(int option) {
        switch (option) {
            case R.string.licenses_android_support:
                NJCEventBus.get().post(new LicensingEvent("file:///android_asset/licenses/android_support_licenses.html"));
                break;
            case R.string.licenses_appache_commons:
                NJCEventBus.get().post(new LicensingEvent("file:///android_asset/licenses/appache_commons_licenses.html"));
                break;
            case R.string.licenses_butterknife:
                NJCEventBus.get().post(new LicensingEvent("file:///android_asset/licenses/butter_knife_licenses.html"));
                break;
            case R.string.licenses_calligraphy:
                NJCEventBus.get().post(new LicensingEvent("file:///android_asset/licenses/calligraphy_licenses.html"));
                break;
            case R.string.licenses_guava:
                NJCEventBus.get().post(new LicensingEvent("file:///android_asset/licenses/guava_licenses.html"));
                break;
            case R.string.licenses_mixpanel:
                NJCEventBus.get().post(new LicensingEvent("file:///android_asset/licenses/mixpanel_licenses.html"));
                break;
            case R.string.licenses_okhttp:
                NJCEventBus.get().post(new LicensingEvent("file:///android_asset/licenses/okhttp_licenses.html"));
                break;
            case R.string.licenses_okio:
                NJCEventBus.get().post(new LicensingEvent("file:///android_asset/licenses/okio_licenses.html"));
                break;
            case R.string.licenses_proguard_rules:
                NJCEventBus.get().post(new LicensingEvent("file:///android_asset/licenses/proguard_rules_licenses.html"));
                break;
            case R.string.licenses_rxandroid:
                NJCEventBus.get().post(new LicensingEvent("file:///android_asset/licenses/rxandroid_licenses.html"));
                break;
            case R.string.licenses_rxandroidble:
                NJCEventBus.get().post(new LicensingEvent("file:///android_asset/licenses/rxandroidble_licenses.html"));
                break;
            case R.string.licenses_rxjava:
                NJCEventBus.get().post(new LicensingEvent("file:///android_asset/licenses/rxjava_licenses.html"));
                break;
            // Any other option leaves the method without posting an event.
            default:
                break;
        }
    }
}
