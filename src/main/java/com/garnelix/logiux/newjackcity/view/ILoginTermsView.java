/*
 * Reports two user choices as booleans: whether the terms are accepted and whether updates are
 * allowed.
 */
package com.garnelix.logiux.newjackcity.view;

import com.garnelix.logiux.newjackcity.view.base.IView;

public interface ILoginTermsView extends IView {
	boolean isTermsAccepted();
	boolean isUpdatesAllowed();
}
