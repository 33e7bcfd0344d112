/*
 * Contract for the Wi-Fi connect form, used in both directions: the presenter pushes titles,
 * descriptions, field visibility and connection outcomes, and pulls back what the user typed and
 * chose. The getters for network name, username, password and security type let the presenter read
 * the input at connect time, and getString lets it resolve resource text through the view.
 */
package com.garnelix.logiux.newjackcity.view;

import com.garnelix.logiux.newjackcity.view.base.IView;

import java.util.Set;

public interface IWifiConnectView extends IView {

    void showTitle(String ssid);

    void showOtherWifiTitle();

    void showNetworkNameInput(boolean isEnabled);

    void showHelp(int networkCase);

    void showHelpButton(boolean expanded);

    void showConnecting();

    void enableConnectButton(boolean isEnabled);

    void showOtherWifiDescription();

    /**
     * The names given here fill the security type selector; getSelectedSecurityTypeName later
     * returns the one the user picked.
     */
    void setSecurityTypeNames(Set<String> securityTypeNames);

    void setSelectedSecurityTypeName(String securityTypeName);

    void showSecurityTypeSelector(boolean show);

    void showPasswordInput(boolean show);

    void showEnterpriseWifiDescription();

    void showSecureWifiDescription();

    void showForm();

    void showAssociationFailMessage();

    void showUsernameInput(boolean show);

    String getTypedNetworkName();

    String getTypedUsername();

    String getString(int resourceId);

    String getTypedPassword();

    void showConnected();

    String getSelectedSecurityTypeName();

    void showAuthenticationFailMessage();

    void showCenturionWiFiAssociationError();
}
