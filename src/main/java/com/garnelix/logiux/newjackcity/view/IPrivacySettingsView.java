/*
 * Extends IView with one call that sets the diagnostic collection switch.
 */
package com.garnelix.logiux.newjackcity.view;

import com.garnelix.logiux.newjackcity.view.base.IView;

public interface IPrivacySettingsView extends IView {
	void setDiagnosticCollectionEnabled(boolean enabled);
}
