/*
 * Carries out alert set and delete requests on the connected device and reports each result to the
 * AlertEventListener given at construction. Start and stop events from the device arrive through
 * the event bus and go to the same listener. After each successful change, and after each start or
 * stop event, it asks the shared CenturionDeviceAlertsCache to re-read alerts from the device.
 * getState answers from that cache, so it reflects the last completed synchronization.
 */
package com.garnelix.logiux.newjackcity.avs;

import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.utils.schedulers.SchedulerProvider;
import com.garnelix.ue.avs.alerts.Alert;
import com.garnelix.ue.avs.alerts.AlertDateTime;
import com.garnelix.ue.avs.alerts.AlertEventListener;
import com.garnelix.ue.avs.alerts.AlertType;
import com.garnelix.ue.avs.alerts.IAlertManager;
import com.garnelix.ue.avs.lib.v20160207.message.request.context.AlertsStatePayload;
import com.garnelix.ue.centurion.DeviceManager;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.eventbus.CenturionEventBus;
import com.garnelix.ue.centurion.eventbus.event.AlertStartedEvent;
import com.garnelix.ue.centurion.eventbus.event.AlertStoppedEvent;

import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CenturionDeviceAlertManager implements IAlertManager {

    private final AlertEventListener mListener;
    private CenturionDeviceAlertsCache mAlertsCache = CenturionDeviceAlertsCache.get();

    public CenturionDeviceAlertManager(AlertEventListener alertEventListener) {
        mListener = alertEventListener;
        // Registering here lets the @Subscribe methods below get AlertStartedEvent and
        // AlertStoppedEvent once the manager exists. greenrobot EventBus requires a registered
        // object to have at least one @Subscribe method.
        CenturionEventBus.get().register(this);
    }

    @Override
    public synchronized void handleSetAlert(Alert alert) {
        // With no connected device the listener gets a false result right away rather than no
        // answer at all.
        if (isDeviceConnected()) {
            // The device gets the current time in seconds, a type code (0 for alarm, 1 otherwise),
            // the alert token as its id, and the scheduled Date.
            getDevice().setAlert(getCurrentTimeInSec(), getAlertType(alert), getAlertId(alert), getScheduledTime(alert))
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(voidIt -> {
                        FireLog.d(getLogTag(), "Set alert success, alert token = " + alert.getToken());
                        mListener.onAlertSet(alert.getToken(), true);
                        // Resync happens only on success; a failed set leaves the cache as it was.
                        mAlertsCache.synchronizeAlerts();
                    }, e -> {
                        FireLog.e(getLogTag(), e, "Can't set alert.");
                        mListener.onAlertSet(alert.getToken(), false);
                    });
        } else {
            FireLog.e(getLogTag(), "Can't set alert, device not connected");
            mListener.onAlertSet(alert.getToken(), false);
        }
    }

    @Override
    public synchronized void handleDeleteAlert(String token) {
        if (isDeviceConnected()) {
            // The alert is addressed by its token, the same string sent as the id when it was set.
            getDevice().deleteAlert(token)
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(voidIt -> {
                        FireLog.d(getLogTag(), "Delete alert success, alert token = " + token);
                        mListener.onAlertDelete(token, true);
                        mAlertsCache.synchronizeAlerts();
                    }, e -> {
                        FireLog.e(getLogTag(), e, "Can't delete alert.");
                        mListener.onAlertDelete(token, false);
                    });
        } else {
            FireLog.e(getLogTag(), "Can't delete alert, device not connected");
            mListener.onAlertDelete(token, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlertStartedEvent(AlertStartedEvent event) {
        FireLog.d(getLogTag(), "On alert started event, alert token = " + event.mAlertID);
        // mAlertID goes to the listener as the alert token; the resync after it lets the cached
        // active state pick up the change.
        mListener.onAlertStarted(event.mAlertID);
        mAlertsCache.synchronizeAlerts();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlertStoppedEvent(AlertStoppedEvent event) {
        FireLog.d(getLogTag(), "On alert stopped event, alert token = " + event.mAlertID);
        mListener.onAlertStopped(event.mAlertID);
        mAlertsCache.synchronizeAlerts();
    }

    @Override
    public synchronized AlertsStatePayload getState() {
        // Built from cached lists only, with no device round trip; both lists are empty while no
        // device is connected, because the cache checks that first.
        return new AlertsStatePayload(mAlertsCache.getAllAlerts(), mAlertsCache.getActiveAlerts());
    }

    private boolean isDeviceConnected() {
        // Connected means DeviceManager reports a device right now; this is queried on each call,
        // not stored.
        return getDevice() != null;
    }

    private Device getDevice() {
        return DeviceManager.getInstance().getConnectedDevice();
    } // getDevice

    private Date getScheduledTime(Alert alert) {
        AlertDateTime alertDateTime = alert.getScheduledTime();
        return alertDateTime.getDate();
    }

    private String getAlertId(Alert alert) {
        return alert.getToken();
    }

    private int getAlertType(Alert alert) {
        // ALARM maps to 0 and every other type to 1. CenturionDeviceAlertsCache decodes 0 back to
        // ALARM and anything else to TIMER.
        int type = (alert.getType().equals(AlertType.ALARM)) ? 0 : 1;
        return type;
    }

    private int getCurrentTimeInSec() {
        // Milliseconds are divided by 1000 and then cast to int, e.g. 1,700,000,000,123 ms gives
        // 1,700,000,000.
        return (int)(System.currentTimeMillis() / 1000);
    }

    /**
     * The instance itself serves as the log tag, so FireLog gets the object rather than a string.
     */
    private Object getLogTag() {
        return this;
    }

}
