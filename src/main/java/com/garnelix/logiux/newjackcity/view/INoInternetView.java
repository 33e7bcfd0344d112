/*
 * Adds no members to IView; it exists only as a distinct type for this screen.
 */
package com.garnelix.logiux.newjackcity.view;

import com.garnelix.logiux.newjackcity.view.base.IView;

public interface INoInternetView extends IView {
}
