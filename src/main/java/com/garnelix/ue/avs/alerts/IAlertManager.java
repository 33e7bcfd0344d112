/*
 * Contract for applying set and delete alert directives and reporting the current alerts state
 * payload.
 */
package com.garnelix.ue.avs.alerts;

import com.garnelix.ue.avs.lib.v20160207.message.request.context.AlertsStatePayload;

public interface IAlertManager {
	
	public void handleSetAlert(Alert alert);
	
	public void handleDeleteAlert(String alertToken);
	
	public AlertsStatePayload getState();
}
