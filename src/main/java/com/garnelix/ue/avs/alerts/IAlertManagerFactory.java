/*
 * Builds an alert manager that reports its alert events to the given listener.
 */
package com.garnelix.ue.avs.alerts;

public interface IAlertManagerFactory {
	IAlertManager getAlertManager(AlertEventListener listener);
}
