/*
 * Support screen contract; getTitle turns an int title into the String shown.
 */
package com.garnelix.logiux.newjackcity.view;

import com.garnelix.logiux.newjackcity.view.base.IView;

public interface ISupportView extends IView {

    String getTitle(int title);
}
