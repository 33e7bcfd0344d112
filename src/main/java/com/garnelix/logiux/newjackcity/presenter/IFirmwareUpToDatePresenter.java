/*
 * Callbacks for a firmware screen with no update needed: finish, and the new automatic-updates
 * toggle state.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

public interface IFirmwareUpToDatePresenter extends IPresenter {

    void onFinishPressed();

    void onAutomaticUpdatesToggled(boolean checked);
}
