/*
 * Receives equalizer values as an int array in decibels, or a preset index.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

public interface IEQSettingsPresenter extends IPresenter {

    void onEQValuesChange(int[] valuesDb);

    void onEQPresetSelected(int preset);

}
