/*
 * Declares a single callback that reports which licensing option position was selected.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

public interface ILicensingPresenter extends IPresenter {
    void onOptionSelected(int position);
}
