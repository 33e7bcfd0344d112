/*
 * Speaker list contract: the presenter hands over speakers split into solo devices, group leaders
 * and group members, then pushes per-device battery updates and the voice trigger button's
 * visibility.
 */
package com.garnelix.logiux.newjackcity.view;

import com.garnelix.logiux.newjackcity.view.base.IView;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.devicedata.BatteryStatus;

import java.util.Collection;

public interface ISpeakersView extends IView {

    void showSpeakers(Collection<Device> soloSpeakers,
                      Collection<Device> leaders,
                      Collection<Device> members);

    void updateSpeakerBatteryStatus(Device speaker, BatteryStatus batteryStatus);

    void updateAlexaTriggerButtonVisibility(boolean visible);
}
