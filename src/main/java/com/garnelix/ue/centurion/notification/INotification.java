package com.garnelix.ue.centurion.notification;

/**
 * Interface that marks class as notification object for received notification from receiver / speaker devices.
 */
public interface INotification {

}
