/*
 * A single callback reporting, by device name, which speaker was picked.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

public interface IAllSpeakerModelsHelpPresenter extends IPresenter {

    void onSpeakerSelected(String deviceName);

}
