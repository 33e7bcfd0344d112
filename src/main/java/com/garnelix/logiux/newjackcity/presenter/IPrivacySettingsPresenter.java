/*
 * Declares the privacy settings actions: opening the privacy policy and toggling diagnostic
 * collection on or off.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

public interface IPrivacySettingsPresenter extends IPresenter {
    void onPrivacyPolicySelected();
    void onDiagnosticCollectionToggled(boolean toggled);
}
