/*
 * Connection-info screen contract: an activity indicator labelled with a network name, hiding the
 * connection option, and a title.
 */
package com.garnelix.logiux.newjackcity.view;

import com.garnelix.logiux.newjackcity.view.base.IView;

public interface IWifiConnectionInfoView extends IView {

    void showActivityIndicator(String wifi);

    void hideActivityIndicator();

    void hideConnectionOption();

    void setTitle(String networkName);
}
