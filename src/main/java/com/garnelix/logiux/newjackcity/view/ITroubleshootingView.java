/*
 * Empty contract that adds no members to IView, giving this screen its own type.
 */
package com.garnelix.logiux.newjackcity.view;

import com.garnelix.logiux.newjackcity.view.base.IView;

public interface ITroubleshootingView extends IView {
}
