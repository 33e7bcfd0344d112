package com.garnelix.ue.avs.alerts;

/**
 * This listener can be used by any component to react to important alert events. 
 * 
 */
public interface AlertEventListener {
	/**
	 * token identifies the alert, as returned by Alert.getToken.
	 */
	void onAlertSet(String token, boolean error);
	
	void onAlertDelete(String token, boolean error);
	
	void onAlertStarted(String token);
	
	void onAlertStopped(String token);
	
}
