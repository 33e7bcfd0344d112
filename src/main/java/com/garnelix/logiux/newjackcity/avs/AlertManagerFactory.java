/*
 * Factory that gives the alert library a new CenturionDeviceAlertManager per call, so alert
 * operations go to the connected device and each manager registers itself on the event bus.
 */
package com.garnelix.logiux.newjackcity.avs;

import com.garnelix.ue.avs.alerts.AlertEventListener;
import com.garnelix.ue.avs.alerts.IAlertManager;
import com.garnelix.ue.avs.alerts.IAlertManagerFactory;

public class AlertManagerFactory implements IAlertManagerFactory {

    @Override
    public IAlertManager getAlertManager(AlertEventListener alertEventListener) {
        return new CenturionDeviceAlertManager(alertEventListener);
    }

}
