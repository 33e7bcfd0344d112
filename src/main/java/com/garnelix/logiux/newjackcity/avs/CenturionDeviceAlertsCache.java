/*
 * Keeps an in-memory copy of the alerts stored on the connected device, shared as a lazily created
 * singleton. synchronizeAlerts clears the copy, asks the device for its alert count, then fetches
 * each alert by index and adds it. It reports success or failure to an optional listener.
 * getAllAlerts and getActiveAlerts turn the cached AlertInfo entries into Alert objects and return
 * nothing while no device is connected. Between the clear and the last fetch, readers see a
 * partial set.
 */
package com.garnelix.logiux.newjackcity.avs;

import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.utils.schedulers.SchedulerProvider;
import com.garnelix.ue.avs.alerts.Alert;
import com.garnelix.ue.avs.alerts.AlertDateTime;
import com.garnelix.ue.avs.alerts.AlertType;
import com.garnelix.ue.centurion.DeviceManager;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.devicedata.AlertInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class CenturionDeviceAlertsCache {

    private static volatile CenturionDeviceAlertsCache mInstance;
    /**
     * The set is synchronized because fetch callbacks add to it while readers copy it; as a
     * HashSet, it merges equal AlertInfo entries.
     */
    private Set<AlertInfo> alertsInfo = Collections.synchronizedSet(new HashSet<>());

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to other
     * threads, and the second null check inside the lock stops two threads from each creating one.
     */
    public static CenturionDeviceAlertsCache get() {
        if (mInstance == null) {
            synchronized (CenturionDeviceAlertsCache.class) {
                if (mInstance == null) {
                    mInstance = new CenturionDeviceAlertsCache();
                } // if
            } // synchronized
        } // if
        return mInstance;
    }

    public void synchronizeAlerts() {
        // With a null listener the outcome is only logged.
        synchronizeAlerts(null);
    }

    /**
     * The lock covers issuing the requests, not the lambdas, which may run after this method
     * returns.
     */
    public synchronized void synchronizeAlerts(OnAlertsSynchronizedListener listener) {
        FireLog.d(getTag(), "Alerts synchronization start");
        if (isDeviceConnected()) {
            // The set is cleared before the count request, so it holds only the alerts fetched so
            // far until the fetches finish; if the count request fails it stays empty.
            alertsInfo.clear();
            getDevice().getAlertCount()
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(count -> {
                        FireLog.d(getTag(), "Alerts synchronization - there are " + String.valueOf(count) + " alerts.");
                        // With no alerts on the device there is nothing to fetch, so the sync is already complete
                        if (count == 0) {
                            sendSyncSuccessEvent(listener);
                        } // if
                        // One fetch per index, issued without waiting for the others; success is
                        // reported once all fetches have completed, and only one outcome is reported.
                        AtomicInteger remaining = new AtomicInteger(count);
                        AtomicBoolean reported = new AtomicBoolean(false);
                        for (int index = 0; index < count; index++) {
                            // The device is looked up again for each index, and each fetch is a
                            // separate subscription.
                            getDevice().getAlertInfo(index)
                                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                                    .subscribe(alertInfo -> {
                                        alertsInfo.add(alertInfo);
                                        // Example with count 3: fetch A succeeds (remaining 2),
                                        // then fetch B fails, claims reported and sends fail.
                                        // Fetch C then drops remaining to 1, so success is never
                                        // sent, and alerts that did arrive stay in the set.
                                        if (remaining.decrementAndGet() == 0 && reported.compareAndSet(false, true)) {
                                            sendSyncSuccessEvent(listener);
                                        } // if
                                    }, e -> {
                                        if (reported.compareAndSet(false, true)) {
                                            sendSyncFailEvent(listener);
                                        } // if
                                    });
                        }
                    }, e -> sendSyncFailEvent(listener));
        } else {
            // With no device this fails at once without touching the cached set; the readers
            // ignore that set while disconnected anyway.
            sendSyncFailEvent(listener);
        } // if

    }

    private void sendSyncFailEvent(OnAlertsSynchronizedListener listener) {
        FireLog.d(getTag(), "Alerts synchronization - fail");
        if (listener != null) {
            listener.onAlertsSynchronized(false);
        } // if
    }

    private void sendSyncSuccessEvent(OnAlertsSynchronizedListener listener) {
        FireLog.d(getTag(), "Alerts synchronization - success");
        if (listener != null) {
            listener.onAlertsSynchronized(true);
        } // if
    }

    public List<Alert> getAllAlerts() {
        List<Alert> allAlerts = new ArrayList<>();
        // A disconnected device yields an empty list, even if entries remain from an earlier sync.
        if (isDeviceConnected()) {
            // The ArrayList constructor copies the synchronized set under its own lock, so no
            // manual synchronized block is needed while fetch callbacks may still be adding.
            for (AlertInfo alertInfo : new ArrayList<>(alertsInfo)) {
                allAlerts.add(alertInfoToAlert(alertInfo));
            } // for
        }
        return allAlerts;
    }

    public List<Alert> getActiveAlerts() {
        List<Alert> activeAlerts = new ArrayList<>();
        if (isDeviceConnected()) {
            for (AlertInfo alertInfo : new ArrayList<>(alertsInfo)) {
                // state 1 marks an active alert
                if (alertInfo.getState() == 1) {
                    activeAlerts.add(alertInfoToAlert(alertInfo));
                } // if
            }
        }
        return activeAlerts;
    }

    private Alert alertInfoToAlert(AlertInfo alertInfo) {
        String token = alertInfo.getId();
        // 0 decodes to ALARM and any other value to TIMER, the reverse of
        // CenturionDeviceAlertManager.getAlertType.
        AlertType alertType = (alertInfo.getType() == 0) ? AlertType.ALARM : AlertType.TIMER;
        // The device's alert id becomes the token, and its scheduled time is wrapped as an
        // AlertDateTime.
        AlertDateTime scheduledTime = new AlertDateTime(alertInfo.getScheduledTime());
        return new Alert(token, alertType, scheduledTime);
    }

    private boolean isDeviceConnected() {
        return getDevice() != null;
    }

    private Device getDevice() {
        return DeviceManager.getInstance().getConnectedDevice();
    } // getDevice

    private Object getTag() {
        return this;
    }

    /**
     * Gets true once every fetch for a run succeeds or there was nothing to fetch. Gets false when
     * there is no device, the count request fails, or the first fetch fails.
     */
    public interface OnAlertsSynchronizedListener {
        void onAlertsSynchronized(boolean success);
    }

}
