/*
 * Up-to-date screen contract: shows whether automatic updates are on and applies the device color
 * int.
 */
package com.garnelix.logiux.newjackcity.view;

import com.garnelix.logiux.newjackcity.view.base.IView;

public interface ISpeakerUpToDateView extends IView {

    void showAutomaticUpdatesOn(boolean isAutoUpdateEnabled);

    void updateSpeakerColor(int deviceColor);
}
