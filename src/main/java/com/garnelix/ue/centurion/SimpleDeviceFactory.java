/*
 * Builds a Device over an already open connection and then wires its conductor so that device
 * notifications become typed events. buildDevice creates a GenericDevice with a QueueConductor
 * over the same connection and runs feature discovery, which AuthorizationRetry may resubscribe.
 * Only after discovery does it call setupNotificators. That method looks up each feature's index
 * in the device's feature mapper and registers an EmitNotificator that pairs that index and an
 * event index with a factory method. Callers must open the connection first, or the returned
 * Observable fails with ConnectionException.
 */
package com.garnelix.ue.centurion;

import com.garnelix.ue.centurion.conductor.IConductor;
import com.garnelix.ue.centurion.conductor.QueueConductor;
import com.garnelix.ue.centurion.connection.IConnection;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.device.GenericDevice;
import com.garnelix.ue.centurion.device.IFeatureMapper;
import com.garnelix.ue.centurion.devicedata.BroadcasterStatus;
import com.garnelix.ue.centurion.eventbus.event.AVSClientStatusChangedEvent;
import com.garnelix.ue.centurion.eventbus.event.AlertBackgroundEvent;
import com.garnelix.ue.centurion.eventbus.event.AlertForegroundEvent;
import com.garnelix.ue.centurion.eventbus.event.AlertStartedEvent;
import com.garnelix.ue.centurion.eventbus.event.AlertStoppedEvent;
import com.garnelix.ue.centurion.eventbus.event.BatteryStatusChangedEvent;
import com.garnelix.ue.centurion.eventbus.event.FarFieldStatusChangedEvent;
import com.garnelix.ue.centurion.eventbus.event.FileReadProgressEvent;
import com.garnelix.ue.centurion.eventbus.event.FileWriteProgressEvent;
import com.garnelix.ue.centurion.eventbus.event.NetworkFoundEvent;
import com.garnelix.ue.centurion.eventbus.event.NetworkScanCompletedEvent;
import com.garnelix.ue.centurion.eventbus.event.NetworkStatusChangeEvent;
import com.garnelix.ue.centurion.eventbus.event.OTAStatusEvent;
import com.garnelix.ue.centurion.eventbus.event.PowerStatusChangedEvent;
import com.garnelix.ue.centurion.eventbus.event.ReceiverCountEvent;
import com.garnelix.ue.centurion.eventbus.event.VoiceTriggerEvent;
import com.garnelix.ue.centurion.eventbus.event.VolumeLevelChangeEvent;
import com.garnelix.ue.centurion.eventbus.event.WiFiAssociationStatusChangeEvent;
import com.garnelix.ue.centurion.exceptions.ConnectionException;
import com.garnelix.ue.centurion.feature.Features;
import com.garnelix.ue.centurion.notification.notificator.EmitNotificator;
import com.garnelix.ue.centurion.utils.LogUtils;

import rx.Observable;

/**
 * Holds no state beyond the log tag, so each buildDevice call creates its own device and
 * conductor.
 */
public class SimpleDeviceFactory implements IDeviceFactory {

    private static final String TAG = "SimpleDeviceFactory";

    @Override
    public Observable<Device> buildDevice(final IConnection connection) {
        // The check runs when buildDevice is called, not on subscription, and a closed connection
        // is reported as an Observable that errors on subscribe rather than as a thrown exception.
        if (connection.isConnected()) {
            // The device and its conductor are both built over the same connection instance passed
            // in.
            final GenericDevice genericDevice = new GenericDevice(connection, new QueueConductor(connection));
            // The value emitted by discovery is ignored and the device is emitted instead. Because
            // retryWhen comes after flatMap, a retry under AuthorizationRetry's policy
            // resubscribes to discovery from the start.
            return genericDevice.discoverFeatures()
                    .flatMap(featureMapper -> Observable.just((Device) genericDevice))
                    .retryWhen(new AuthorizationRetry())
                    .map(device -> {
                        // Registration runs only once discovery has emitted, including after any
                        // retries, because the lookups in setupNotificators read feature indices
                        // from the device's feature mapper.
                        setupNotificators(device);
                        return device;
                    });
        } else {
            return Observable.error(new ConnectionException("Connection is not connected. Call open connection first"));
        }
    }

    /**
     * Each registration binds a feature index taken from the mapper and an event index within that
     * feature to a buildFromPaydata factory. Features with several events reuse one feature index
     * with consecutive event indices, for example AVSAlert with 0 started, 1 stopped, 2 foreground
     * and 3 background. Being protected, a subclass can override it to register a different set.
     */
    protected void setupNotificators(final Device device) {
        LogUtils.LOGD(TAG, String.format("Setup notificators. Device Address: %s Connection type: %s",
                device.getAddress(), device.getConnection().getConnectionType()));

        // Both come from the device passed in, not from buildDevice, so this method works for any
        // Device it is given.
        final IConductor conductor = device.getConductor();
        final IFeatureMapper featureMapper = device.getFeatureMapper();

        // Arguments: feature code, event index within the feature, event factory
        conductor.addNotificator(new EmitNotificator<>(device, featureMapper.getFeatureIndex(Features.WiFiScan.ID),
                0, NetworkFoundEvent::buildFromPaydata));

        conductor.addNotificator(new EmitNotificator<>(device, featureMapper.getFeatureIndex(Features.FarField.ID),
                0, FarFieldStatusChangedEvent::buildFromPaydata));

        // Second event of the WiFiScan feature: index 0 above maps to NetworkFoundEvent and index
        // 1 here to NetworkScanCompletedEvent.
        conductor.addNotificator(new EmitNotificator<>(device, featureMapper.getFeatureIndex(Features.WiFiScan.ID),
                1, NetworkScanCompletedEvent::buildFromPaydata));

        conductor.addNotificator(new EmitNotificator<>(device, featureMapper.getFeatureIndex(Features.BatterySOC.ID),
                0, BatteryStatusChangedEvent::buildFromPaydata));

        conductor.addNotificator(new EmitNotificator<>(device, featureMapper.getFeatureIndex(Features.PowerState.ID),
                0, PowerStatusChangedEvent::buildFromPaydata));

        conductor.addNotificator(new EmitNotificator<>(device, featureMapper.getFeatureIndex(Features.WiFiAssociate.ID),
                0, WiFiAssociationStatusChangeEvent::buildFromPaydata));

        conductor.addNotificator(new EmitNotificator<>(device, featureMapper.getFeatureIndex(Features.WiFiConnectionStatus.ID),
                0, NetworkStatusChangeEvent::buildFromPaydata));

        conductor.addNotificator(new EmitNotificator<>(device, featureMapper.getFeatureIndex(Features.OTA.ID),
                0, OTAStatusEvent::buildFromPaydata));

        conductor.addNotificator(new EmitNotificator<>(device, featureMapper.getFeatureIndex(Features.VoiceAssistant.ID),
                0, VoiceTriggerEvent::buildFromPaydata));

        conductor.addNotificator(new EmitNotificator<>(device, featureMapper.getFeatureIndex(Features.AVS.ID),
                0, AVSClientStatusChangedEvent::buildFromPaydata));

        conductor.addNotificator(new EmitNotificator<>(device, featureMapper.getFeatureIndex(Features.AVSAlert.ID),
                0, AlertStartedEvent::buildFromPaydata));
        conductor.addNotificator(new EmitNotificator<>(device, featureMapper.getFeatureIndex(Features.AVSAlert.ID),
                1, AlertStoppedEvent::buildFromPaydata));
        conductor.addNotificator(new EmitNotificator<>(device, featureMapper.getFeatureIndex(Features.AVSAlert.ID),
                2, AlertForegroundEvent::buildFromPaydata));
        conductor.addNotificator(new EmitNotificator<>(device, featureMapper.getFeatureIndex(Features.AVSAlert.ID),
                3, AlertBackgroundEvent::buildFromPaydata));

        // FileSystem reports read and write progress as separate events at indices 0 and 1 of the
        // same feature.
        conductor.addNotificator(new EmitNotificator<>(device, featureMapper.getFeatureIndex(Features.FileSystem.ID),
                0, FileReadProgressEvent::buildFromPaydata));
        conductor.addNotificator(new EmitNotificator<>(device, featureMapper.getFeatureIndex(Features.FileSystem.ID),
                1, FileWriteProgressEvent::buildFromPaydata));

        conductor.addNotificator(new EmitNotificator<>(device, featureMapper.getFeatureIndex(Features.VolumeSet.ID),
                0, VolumeLevelChangeEvent::buildFromPaydata));


        // The status factory here comes from the devicedata package rather than the event package,
        // but it is registered the same way as the events.
        conductor.addNotificator(new EmitNotificator<>(device, featureMapper.getFeatureIndex(Features.iApolloBroadcaster.ID),
                0, BroadcasterStatus::buildFromPaydata));

        conductor.addNotificator(new EmitNotificator<>(device, featureMapper.getFeatureIndex(Features.iApolloBroadcaster.ID),
                1, ReceiverCountEvent::buildFromPaydata));

    }


}
