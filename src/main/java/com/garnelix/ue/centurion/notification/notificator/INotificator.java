package com.garnelix.ue.centurion.notification.notificator;

import com.garnelix.ue.centurion.notification.INotification;

/**
 * Interface for notification handlers and the root methods they must implement.
 */
public interface INotificator<T extends INotification> {

    /**
     * Method that called on every notification message received from Receiver.
     *
     * @return <code>true</code> if this notificator processed that notification,
     * <code>false</code> in other case.
     */
    boolean processNotification(byte[] response);

    /**
     * Method that must be called when a matching notification is received.
     *
     * @param notification the instance of {@link T} built from the notification payload.
     */
    void onNotificationReceived(T notification);
}
