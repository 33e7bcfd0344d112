package com.garnelix.ue.centurion.conductor;

import com.garnelix.ue.centurion.device.IMessage;
import com.garnelix.ue.centurion.device.Priority;
import com.garnelix.ue.centurion.notification.notificator.INotificator;

import rx.Observable;

/**
 * Interface responsible for passing messages from device to and from endpoint.
 */
public interface IConductor {
    /**
     * @param message - message to be sent
     *
     * @return Observable, equivalent of read response
     */
    public Observable<IMessage> executeCommand(IMessage message);

    /**
     * Both conductors here pass Priority.Normal from the one-argument form.
     */
    Observable<IMessage> executeCommand(IMessage message, Priority priority);

    /**
     * Notificators receive incoming data that is not a response to the current command.
     */
    void addNotificator(INotificator notificator);
}
