/*
 * Builds devices like SimpleDeviceFactory but registers three EmitNotificator instances on each
 * device's conductor, for WiFi connection status, OTA and battery state-of-charge notifications.
 * Each one checks incoming messages against its feature index and function id, parses matching
 * payloads into its event type, attaches the device and posts the event on CenturionEventBus.
 */
package com.garnelix.ue.centurion.grouping;

import com.garnelix.ue.centurion.SimpleDeviceFactory;
import com.garnelix.ue.centurion.conductor.IConductor;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.device.IFeatureMapper;
import com.garnelix.ue.centurion.eventbus.event.BatteryStatusChangedEvent;
import com.garnelix.ue.centurion.eventbus.event.NetworkStatusChangeEvent;
import com.garnelix.ue.centurion.eventbus.event.OTAStatusEvent;
import com.garnelix.ue.centurion.feature.Features;
import com.garnelix.ue.centurion.notification.notificator.EmitNotificator;

/**
 * Device factory that installs network, OTA and battery status notificators on built devices.
 */

public class RecieverDeviceFactory extends SimpleDeviceFactory {

    /**
     * Feature indices come from each device's own feature mapper, so the same feature id can map
     * to different indices on different devices.
     */
    @Override
    protected void setupNotificators(Device device) {
        IConductor conductor = device.getConductor();
        IFeatureMapper featureMapper = device.getFeatureMapper();
        // Function id 0 is what processNotification matches against;
        // NetworkStatusChangeEvent::buildFromPaydata parses the payload.
        conductor.addNotificator(
                new EmitNotificator<>(device, featureMapper.getFeatureIndex(Features.WiFiConnectionStatus.ID),
                        0,
                        NetworkStatusChangeEvent::buildFromPaydata)
        );
        conductor.addNotificator(
                new EmitNotificator<OTAStatusEvent>(device,
                        featureMapper.getFeatureIndex(Features.OTA.ID),
                        0,
                        OTAStatusEvent::buildFromPaydata)
        );

        // Battery events reach the bus with their device field set by EmitNotificator.
        conductor.addNotificator(
                new EmitNotificator<>(device,
                        featureMapper.getFeatureIndex(Features.BatterySOC.ID),
                        0,
                        BatteryStatusChangedEvent::buildFromPaydata)
        );
    }
}
