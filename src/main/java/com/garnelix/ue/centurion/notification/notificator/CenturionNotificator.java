package com.garnelix.ue.centurion.notification.notificator;

import com.garnelix.ue.centurion.device.CenturionMessage;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.notification.INotification;
import com.garnelix.ue.centurion.utils.CenturionUtils;

import rx.functions.Func1;

/**
 * Context-free base implementation of {@link INotificator} interface.
 * Check is received notification a needed one and propagate it to child classes.
 */
public abstract class CenturionNotificator<T extends INotification> implements INotificator<T> {

    protected Device mDevice;
    protected Func1<byte[], T> mResultParcel;

    protected int mFeature;
    protected int mFunctionId;

    /**
     * Create centurion notificator instance that must check received notifications
     * and invokes {@link #onNotificationReceived(INotification)} method.
     *
     * @param device       the instance of {@link Device} for which the notificator are installed.
     * @param feature      the id of device feature for which it must listen for notifications.
     * @param functionId   the id of function with needed notification.
     * @param resultParcel the {@link Func1} for creating {@link T} instance from {@link byte[]} instance.
     */
    public CenturionNotificator(Device device,
                                int feature, int functionId, Func1<byte[], T> resultParcel) {
        this.mDevice = device;
        this.mFeature = feature;
        this.mFunctionId = functionId;
        this.mResultParcel = resultParcel;
    }

    /**
     * Messages shorter than 2 bytes are rejected before matching. Any message matching feature and
     * function returns true, even when nothing is emitted, so the caller treats it as handled.
     */
    @Override
    public boolean processNotification(byte[] response) {
        if (response.length < 2 || !CenturionUtils
                .checkExpectedMessage(response, mFeature, mFunctionId)) {
            return false;
        }

        CenturionMessage m = new CenturionMessage(response);
        // Only software id 0 is parsed and forwarded. Matching messages with another id are
        // consumed silently.
        if (m.getSWId() == 0) {
            onNotificationReceived(mResultParcel.call(m.getPaydata()));
        }
        return true;
    }
}
