package com.garnelix.ue.centurion.notification.notificator;

import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.eventbus.CenturionEventBus;
import com.garnelix.ue.centurion.notification.DeviceNotification;
import com.garnelix.ue.centurion.utils.LogUtils;

import rx.functions.Func1;

import static com.garnelix.ue.centurion.utils.LogUtils.LOGD;

/**
 * Posts each parsed notification on the event bus. T must extend DeviceNotification so the source
 * device can be attached.
 */
public class EmitNotificator<T extends DeviceNotification> extends CenturionNotificator<T> {

    private static final String TAG = LogUtils.makeLogTag("EmitNotificator");

    /**
     * Create centurion notificator instance that must check received notifications
     * and when it is reached call {@link CenturionEventBus#post(Object)} method.
     *
     * @param device       the instance of {@link Device} for which the notificator are installed.
     * @param feature      the id of device feature for which it must listen for notifications.
     * @param functionId   the id of function with needed notification.
     * @param resultParcel the {@link Func1} for creating {@link T} instance from {@link byte[]} instance.
     */
    public EmitNotificator(Device device,
                           int feature, int functionId, Func1<byte[], T> resultParcel) {
        super(device, feature, functionId, resultParcel);
    }

    @Override
    public void onNotificationReceived(T notification) {
        LOGD(TAG, "On notification received. Emit event: " + notification.getClass());
        // Overrides whatever the parser set, so subscribers always get the device this notificator
        // was installed on.
        notification.device = mDevice;
        CenturionEventBus.get().post(notification);
    }
}
