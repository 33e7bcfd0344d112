/*
 * Update-failed screen contract: takes a device color and a title, both as int values.
 */
package com.garnelix.logiux.newjackcity.view;

import com.garnelix.logiux.newjackcity.view.base.IView;

public interface ISpeakerUpdateFailedView extends IView {

    void updateSpeakerColor(int deviceColor);

    void showTitle(int title);
}
