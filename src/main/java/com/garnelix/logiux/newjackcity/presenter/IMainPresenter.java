/*
 * Declares the main screen's contract: reacting to a newly set up speaker with its connection
 * type, Wi-Fi changes, menu and speaker selections, and the return from Amazon sign-in. It also
 * answers whether developer options are shown.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;
import com.garnelix.logiux.newjackcity.ui.MainMenuView;
import com.garnelix.ue.centurion.connection.ConnectionType;

public interface IMainPresenter extends IPresenter {
    void onNewSpeakerSetUp(String speakerName, ConnectionType connType);

    /**
     * wifi ssid is already resolved when this method is called
     */
    void onWifiChange(String wifiSsid);

    void onMenuItemSelected(MainMenuView.MainMenuItem item);

    void onMenuSpeakerSelected(int absoluteIndex);

    void didReturnFromAmazonSignIn(boolean successfulSetup);

    boolean getShowDevOptions();
}
