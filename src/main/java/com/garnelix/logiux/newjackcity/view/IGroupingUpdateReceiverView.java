/*
 * Extends IView with a single call that moves to the next page.
 */
package com.garnelix.logiux.newjackcity.view;

import com.garnelix.logiux.newjackcity.view.base.IView;

public interface IGroupingUpdateReceiverView extends IView{
	void showNextPage();
}
