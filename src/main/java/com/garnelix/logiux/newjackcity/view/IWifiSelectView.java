/*
 * Network list contract: scan indicator toggles, adding, updating or add-or-update of WiFi rows,
 * clearing, a WEP error, help text, and the view's Locale for the presenter.
 */
package com.garnelix.logiux.newjackcity.view;

import com.garnelix.logiux.newjackcity.model.WiFi;
import com.garnelix.logiux.newjackcity.view.base.IView;

import java.util.Locale;

public interface IWifiSelectView extends IView {

    void showScanIndicator();

    void hideScanIndicator();

    void addWifi(WiFi item);

    void addOrUpdateWiFi(WiFi wiFi);

    void updateWifi(WiFi item);

    void clearWifis();

    void showWepNetworkError();

    void showHelp(int message);

    Locale getLocale();

}
