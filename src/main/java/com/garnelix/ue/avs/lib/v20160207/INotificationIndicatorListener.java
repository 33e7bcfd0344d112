package com.garnelix.ue.avs.lib.v20160207;

/**
 * Interface to monitor notifications and receive new notification events
 *
 */
public interface INotificationIndicatorListener {

    /**
     * Called when a new notification is received from AVS
     */
    void onNewNotification();

    /**
     * Called when all notifications have been consumed
     */
    void onClearNotifications();

    /**
     * Called when there are queued notifications in the system
     */
    void onQueuedNotifications();
}
