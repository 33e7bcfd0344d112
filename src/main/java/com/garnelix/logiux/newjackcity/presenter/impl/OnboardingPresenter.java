/*
 * Drives a speaker setup wizard by choosing which screen the view shows next, in response to view
 * callbacks and to events from two buses: the app bus (NJCEventBus) and the device bus
 * (CenturionEventBus). The forward path runs from Bluetooth permissions to BLE speaker pairing or
 * classic Bluetooth pairing, then to an optional 5 GHz Wi-Fi intro and network choice, firmware
 * update, Alexa intro, setup done and finish. Connection state is shared across handlers:
 * connectionInfo is recorded on each connection, and mDisconnectedSpeakerAddress is set when a
 * link drops so that discovery can restart and reconnect to that same address. Bus handlers
 * receive events only between onStart and onStop, which register and unregister the presenter on
 * both buses.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import com.garnelix.logiux.newjackcity.analytics.AnalyticsManager;
import com.garnelix.logiux.newjackcity.eventbus.BluetoothTroubleshootingEvent;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.OnWifi5GhzInstructionsEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.AlexaIntroEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.AlexaIntroSkipEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.AlexaPermissionsCancelEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.AlexaSetupDoneEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.AllSpeakerModelsHelpEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.AmazonLoginSuccessEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.BluetoothPairingFinishedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.BluetoothPermissionsAgreedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.BluetoothPermissionsDeniedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.ChangeBackgroundEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.FadeInBackgroundEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.FadeOutBackgroundEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.FirmwareUpdateFinishedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.FirmwareUpdateRequestEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.FoundMultipleSpeakerEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.NetworkForgetSuccessEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.OnWifi5GhzContinueEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.OnboardingCompleteEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.OnboardingEmailFinishedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.PairSpeakerFailedToConnectEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.QuitSetupEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.ReconnectionFailedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.SetupAnotherSpeakerEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.ShowHelpEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.SpeakerConnectedToWifiEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.SpeakerConnectedWifiSelectedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.SpeakerModelHelpEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.SpeakerOtherWifiSelectedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.SpeakerPairedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.SpeakerWifiSelectedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.WifiSelectionRequestedEvent;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.manager.Prefs;
import com.garnelix.logiux.newjackcity.presenter.IOnboardingPresenter;
import com.garnelix.logiux.newjackcity.presenter.base.Presenter;
import com.garnelix.logiux.newjackcity.utils.BTUtils;
import com.garnelix.logiux.newjackcity.utils.schedulers.SchedulerProvider;
import com.garnelix.logiux.newjackcity.view.IOnboardingView;
import com.garnelix.logiux.newjackcity.view.base.IView;
import com.garnelix.ue.centurion.DeviceManager;
import com.garnelix.ue.centurion.ble.BLEDiscoverer;
import com.garnelix.ue.centurion.connection.ConnectionType;
import com.garnelix.ue.centurion.device.AVSLocale;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.device.DeviceModelID;
import com.garnelix.ue.centurion.device.DisconnectionInstructions;
import com.garnelix.ue.centurion.discovery.DiscoveryInfo;
import com.garnelix.ue.centurion.eventbus.CenturionEventBus;
import com.garnelix.ue.centurion.eventbus.event.AVSClientStatusChangedEvent;
import com.garnelix.ue.centurion.eventbus.event.DeviceConnectedEvent;
import com.garnelix.ue.centurion.eventbus.event.DeviceDisconnectedEvent;
import com.garnelix.ue.centurion.eventbus.event.DeviceFoundEvent;
import com.garnelix.ue.centurion.feature.Features;
import com.garnelix.ue.centurion.spp.SPPDiscoverer;
import com.garnelix.ue.centurion.utils.CenturionUtils;
import com.garnelix.ue.centurion.utils.ConnectionUtils;
import com.garnelix.ue.centurion.utils.MAC;
import com.garnelix.ue.centurion.utils.NJCLocale;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.functions.Func1;

/**
 * Every screen change goes through mView, and most handlers check it for null first, because bus
 * events can still arrive while no view is attached.
 */
public class OnboardingPresenter extends Presenter<IOnboardingView> implements IOnboardingPresenter {
    /**
     * Set to true by FoundMultipleSpeakerEvent and cleared when another speaker setup starts; it
     * is passed to each showSetupDone call.
     */
    private boolean                           mFoundMultipleDevices         = false;
    /**
     * Address of the speaker whose link dropped while the disconnect view was not dismissable.
     * While it is non-null, discovery results are matched against it, and it is cleared once that
     * address connects again.
     */
    private String                            mDisconnectedSpeakerAddress;
    /**
     * Beacon version from the most recent SpeakerPairedEvent, starting at 1. It is copied into
     * connectionInfo on connect and handed to showSetupDone.
     */
    private int                               mFWBleBeaconVersion           = 1;
    /**
     * Set by ReconnectionFailedEvent; while it is true, a finished Bluetooth pairing goes straight
     * to the Alexa intro and skips the Wi-Fi screens.
     */
    private boolean                           isReconnectionFailedAfterOTA;
    /**
     * Null until the first deviceConnected call. Its connectionType decides which discoverer is
     * restarted on reconnect, and onResume needs it to replay a disconnect.
     */
    private ConnectionInfo                    connectionInfo;

    @Override
    public void onViewCreated(IView view) {
        super.onViewCreated(view);
        // The first setup starts as soon as the view exists, with setupAnother false.
        startSetup(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetupAnother(SetupAnotherSpeakerEvent event) {
        // The flag is reset so that the multiple-speaker state from the previous round does not
        // reach the next setup-done screen.
        mFoundMultipleDevices = false;
        startSetup(true);
    }

    /**
     * Picks the first screen. Without permissions, the permission screen is shown on any phone.
     * With permissions, BLE-capable phones get the scan-based pair-speaker screen and others get
     * classic Bluetooth pairing with no preset address. Nothing happens while mView is null.
     */
    private void startSetup(boolean setupAnother) {
        if (mView != null) {
            if (ConnectionUtils.isBLESupported()) {
                if (mView.arePermissionsGranted()) {
                    mView.showPairSpeaker(setupAnother);
                } else {
                    mView.showBluetoothPermissions();
                }
            } else {
                if (mView.arePermissionsGranted()) {
                    mView.showBTPairing(null, setupAnother);
                } else {
                    mView.showBluetoothPermissions();
                }
            }
        }
    }

    @Override
    public void onQuitSetupPressed() {
        if (mView != null) {
            mView.quitSetup();
        }
    }

    @Override
    public void onHelpPressed() {
        // With a connected device, its hardware info is fetched on background schedulers and help
        // is shown for its model. Both a fetch error and the no-device case fall back to the
        // BROOKLYN model.
        Device d = DeviceManager.getInstance().getConnectedDevice();
        if (d != null) {
            d.getHardwareInfo()
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(hardwareInfo -> mView.showHelp(hardwareInfo.getModel()), throwable -> mView.showHelp(DeviceModelID.BROOKLYN));
        } else {
            mView.showHelp(DeviceModelID.BROOKLYN);
        }
    }

    @Override
    public void reconnectPressed() {

        // The transport is chosen the same way as in onConnectionDisconnected: the last
        // connection's transport if there is one, otherwise BLE when supported, otherwise SPP.
        if (connectionInfo != null) {
            startDeviceSearch(connectionInfo.connectionType);
        } else if (ConnectionUtils.isBLESupported()) {
            startDeviceSearch(ConnectionType.BLE);
        } else {
            startDeviceSearch(ConnectionType.SPP);
        }
    }

    @Override
    public void onResume() {
        // When the disconnect view is up and no device is connected, such as after coming back to
        // the foreground, a disconnect for the last known address is replayed so that the search
        // restarts. Nothing happens if connectionInfo was never set.
        if (mView != null
                && !mView.isDisconnectViewDismissable()
                && DeviceManager.getInstance().getConnectedDevice() == null) {
            if (connectionInfo != null) {
                onDeviceDisconnected(new DeviceDisconnectedEvent(connectionInfo.address, connectionInfo.connectionType, null));
            }
        }
    }

    /**
     * A running search is stopped before it is begun again, so each call restarts the scan. Types
     * other than BLE and SPP, such as WIFI, start no search.
     */
    private void startDeviceSearch(ConnectionType type) {
        if (type == ConnectionType.BLE) {
            if (BLEDiscoverer.getInstance().isSearching()) {
                BLEDiscoverer.getInstance().stopDeviceSearch();
            }
            BLEDiscoverer.getInstance().beginDeviceSearch();
        }
        else if(type == ConnectionType.SPP) {
            if (SPPDiscoverer.getInstance().isSearching()) {
                SPPDiscoverer.getInstance().stopDeviceSearch();
            }
            SPPDiscoverer.getInstance().beginDeviceSearch();
        }
    }

    @Override
    public void deviceConnected(Device device) {
        // Restoration is reported only while the disconnect view is not dismissable and the device
        // that connected is the one that was lost. Both discoverers are then stopped, whichever
        // transport was used, and the view is told the link is back.
        if (!mView.isDisconnectViewDismissable() && mDisconnectedSpeakerAddress != null && device.getAddress().equals(mDisconnectedSpeakerAddress)) {
            AnalyticsManager.get().eventIntroConnectionRestored();
            mDisconnectedSpeakerAddress = null;
            if (BLEDiscoverer.getInstance().isSearching()) {
                BLEDiscoverer.getInstance().stopDeviceSearch();
            }
            if (SPPDiscoverer.getInstance().isSearching()) {
                SPPDiscoverer.getInstance().stopDeviceSearch();
            }
            if (mView != null) {
                mView.updateConnectionStatus(true);
            }
        }

        // A fresh record is made on every connection, whether or not it was a restoration, taking
        // the transport from the live connection and the beacon version from the last pairing.
        connectionInfo = new ConnectionInfo();
        connectionInfo.address = device.getAddress();
        connectionInfo.bleVersion = mFWBleBeaconVersion;
        connectionInfo.connectionType = device.getConnection().getConnectionType();
    }


    @Override
    public void deviceDisconnected(String address) {
        onConnectionDisconnected(address);
    }

    @Override
    public void onDeviceFound(DiscoveryInfo info) {
        // Discovery results matter only during a lost connection, which is shown by a disconnect
        // view that cannot be dismissed.
        if(mView.isDisconnectViewDismissable()) {
            return;
        }

        // Because String.equals(null) is false, nothing happens here when no reconnection is
        // pending.
        if (info.getAddress().equals(mDisconnectedSpeakerAddress)) {
            // Once the target is found, both scans are stopped so that no further found events for
            // it trigger more connect attempts.
            if(BLEDiscoverer.getInstance().isSearching()){
                BLEDiscoverer.getInstance().stopDeviceSearch();
            }
            if (SPPDiscoverer.getInstance().isSearching()) {
                SPPDiscoverer.getInstance().stopDeviceSearch();
            }
            // Speakers without BLE encryption have to be reached over SPP.
            if (ConnectionUtils.isBLESupported() && !ConnectionUtils.isBLEEncryptionSupported(info.getVersion())) {
                // A speaker that lacks BLE encryption can be reconnected only over an existing
                // classic Bluetooth link. Without one, the user is sent to manual pairing; with
                // one, the discovery info is switched to SPP. Both subscribe callbacks are empty,
                // so the outcome leads to no screen change here.
                if (SPPDiscoverer.getInstance().getConnectedDeviceMAC() == null) {
                    mView.showBTPairing(null, true);
                } else {
                    info.setConnectionType(ConnectionType.SPP);
                    DeviceManager.getInstance()
                            .connectToDevice(info)
                            .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                            .subscribe(device -> {
                            }, throwable -> {
                            });
                }
            } else {
                // Encrypted BLE speakers, or any speaker when the phone has no BLE, reconnect over
                // the transport already recorded in the discovery info.
                DeviceManager.getInstance()
                        .connectToDevice(info)
                        .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                        .subscribe(device -> {
                        }, throwable -> {
                        });
            }
        }
    }


    //---------------- EventBus methods ---------------//

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuitSetup(QuitSetupEvent e) {
        if (mView != null) {
            mView.quitSetup();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBluetoothPermissionsAgreed(BluetoothPermissionsAgreedEvent e) {
        // Follows the same transport choice as startSetup, always as a first setup (false).
        if (mView != null) {
            if (ConnectionUtils.isBLESupported()) {
                mView.showPairSpeaker(false);
            } else {
                mView.showBTPairing(null, false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReconnectionFailedEvent(ReconnectionFailedEvent e) {
        if (mView != null) {
            // The flag is set before pairing is shown so that the later
            // BluetoothPairingFinishedEvent jumps to the Alexa intro.
            isReconnectionFailedAfterOTA = true;
            mView.showBTPairing(null, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBluetoothPermissionsDenied(BluetoothPermissionsDeniedEvent e) {
        if (mView != null) {
            mView.quitSetup();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWiFiSelectionRequested(WifiSelectionRequestedEvent e) {
        if (mView != null) {
            mView.showSelectWifi(e.Address);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeakerSelected(SpeakerPairedEvent e) {
        if (mView != null) {
            Device d = DeviceManager.getInstance().getConnectedDevice();
            // The version is stored before branching so that connectionInfo and the setup-done
            // screen use this speaker's beacon version.
            mFWBleBeaconVersion = e.getInfo().getVersion();
            // Case one: this speaker is already connected on the same transport. An unencrypted
            // BLE link has to be moved to SPP. Otherwise a Wi-Fi-capable speaker goes to the 5 GHz
            // intro, and any other speaker goes to the Alexa intro only if
            // isDeviceConnectedBySppOrWifi holds.
            if (d != null && d.getConnection().getConnectionType() == e.getInfo().getConnectionType() &&
                    e.getInfo().getAddress().equals(d.getAddress())) {
                if (d.getConnection().getConnectionType() == ConnectionType.BLE &&!ConnectionUtils.isBLEEncryptionSupported(e.getInfo().getVersion())) {
                    establishSPPConnection(e.getInfo());
                } else {
                    if(d.isFeatureSupported(Features.WiFiAssociate.ID)){
                        showWifi5GhzScreen();
                    } else if (isDeviceConnectedBySppOrWifi(d)) {
                        showAlexaIntro();
                    }

                }
            } else {
                DiscoveryInfo info = e.getInfo();
                // Case two: the speaker is not connected yet. With encrypted BLE it connects
                // directly; success continues in onSpeakerConnected, and failure posts
                // PairSpeakerFailedToConnectEvent.
                if (ConnectionUtils.isBLESupported() && ConnectionUtils.isBLEEncryptionSupported(info.getVersion())) {
                    DeviceManager.getInstance()
                            .connectToDevice(e.getInfo())
                            .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                            .subscribe(o -> {
                                onSpeakerConnected(o);
                        }, throwable -> {
                            NJCEventBus.get().post(new PairSpeakerFailedToConnectEvent());
                        });

                } else {
                    // Without BLE, or without encryption, SPP is possible only when the phone's
                    // classic link is to this same MAC, compared case-insensitively, so "aa:bb"
                    // matches "AA:BB". Any other case falls back to manual pairing.
                    MAC mac = SPPDiscoverer.getInstance().getConnectedDeviceMAC();
                    if (mac != null && e.getInfo().getAddress().equalsIgnoreCase(mac.getAddress())) {
                        if (e.getInfo().getAddress().equalsIgnoreCase(mac.getAddress())) {
                            establishSPPConnection(info);
                        }
                    } else {
                        mView.showBTPairing(null, true);
                    }
                }
            }
        }
    }

    /**
     * Moves a speaker onto SPP according to the current link: a BLE link is disconnected first and
     * then reopened as SPP, an existing SPP link continues at once, and with no link the discovery
     * info is forced to SPP and connected.
     */
    private void establishSPPConnection(DiscoveryInfo info) {
        Device device = DeviceManager.getInstance().getConnectedDevice();
        if (device != null && device.getConnection().getConnectionType() == ConnectionType.BLE) {
            DisconnectionInstructions disconnectionInstructions = new DisconnectionInstructions(true);
            DeviceManager.getInstance()
                    .disconnectDevice(device, disconnectionInstructions)
                    .flatMap(new Func1<Device, Observable<?>>() {
                        @Override
                        public Observable<?> call(Device disconnectedDevice) {
                            // After the BLE disconnect, SPP is attempted only if the phone's
                            // classic link is to this speaker. Otherwise false is emitted so that
                            // the subscriber shows manual pairing.
                            MAC mac = SPPDiscoverer.getInstance().getConnectedDeviceMAC();
                            if (mac != null && info.getAddress().equalsIgnoreCase(mac.getAddress())) {
                                try {
                                    // Waits 200 ms after the disconnect completes before opening
                                    // SPP. An interruption is swallowed and the connect still
                                    // proceeds.
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                }
                                return DeviceManager.getInstance().connectToDevice(ConnectionType.SPP, info.getAddress());
                            }

                            return Observable.just(false);
                        }
                    })
                    .subscribe(o -> {
                        // A Boolean can only be the false from the no-classic-link branch; any
                        // other emission is the Device from connectToDevice.
                        if(o instanceof Boolean){
                            mView.showBTPairing(null, true);
                        } else {
                            onSpeakerConnected((Device) o);
                        }
                    }, throwable -> {
                        NJCEventBus.get().post(new PairSpeakerFailedToConnectEvent());
                    });
         } else if (device != null && device.getConnection().getConnectionType() == ConnectionType.SPP) {
            if (device != null && device.getConnection().getConnectionType() == ConnectionType.SPP) {
                onSpeakerConnected(device);
            }
        } else {
            // Overrides the discovered transport so that connectToDevice opens SPP instead of BLE.
            info.setConnectionType(ConnectionType.SPP);
            DeviceManager.getInstance()
                    .connectToDevice(info)
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(o -> {
                        onSpeakerConnected(o);
                    }, throwable -> {
                        NJCEventBus.get().post(new PairSpeakerFailedToConnectEvent());
                    });
        }
    }

    /**
     * A null device is treated like a connect error and posts the same failure event. Wi-Fi
     * capability is checked before the Alexa intro condition.
     */
    private void onSpeakerConnected(Device device) {
        if (device != null) {
            if (device.isFeatureSupported(Features.WiFiAssociate.ID)) {
                showWifi5GhzScreen();
            } else if (isDeviceConnectedBySppOrWifi(device)) {
                showAlexaIntro();
            }
        } else {
            NJCEventBus.get().post(new PairSpeakerFailedToConnectEvent());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAllSpeakerModelsHelp(AllSpeakerModelsHelpEvent e) {
        if (mView != null) {
            mView.showAllSpeakerModelsHelp();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeakerModelHelp(SpeakerModelHelpEvent e) {
        if (mView != null) {
            mView.showSpeakerModelHelp(e.speakerModel);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowHelp(ShowHelpEvent e) {
        if (mView != null) {
            mView.showHelp(e.deviceModelID);
        }
    }
    /**
     * Despite the name, returns true when the connection is Wi-Fi or whenever
     * BTUtils.isBluetoothEnabled() is true; it does not check for an SPP link. When it is false,
     * callers show no next screen.
     */
    private boolean isDeviceConnectedBySppOrWifi(Device d) {

        boolean sppEnabled = BTUtils.isBluetoothEnabled();
        boolean wifiEnabled = d.getConnection().getConnectionType() == ConnectionType.WIFI;
        return wifiEnabled || sppEnabled;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeakerWifiSelected(SpeakerWifiSelectedEvent e) {
        if (mView != null) {
            // This group of Wi-Fi handlers reads the connected device's address directly, so they
            // require a device to be connected when their events arrive.
            mView.showConnectWifi(DeviceManager.getInstance().getConnectedDevice().getAddress(), e.wifi);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeakerOtherWifiSelected(SpeakerOtherWifiSelectedEvent e) {
        if (mView != null) {
            mView.showConnectOtherWifi(DeviceManager.getInstance().getConnectedDevice().getAddress());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeakerConnectedWifiSelected(SpeakerConnectedWifiSelectedEvent e) {
        if (mView != null) {
            mView.showConnectWifi(DeviceManager.getInstance().getConnectedDevice().getAddress(), e.wifi);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeakerWifiForgotten(NetworkForgetSuccessEvent e) {
        if (mView != null) {
            // After a network is forgotten, the flow goes back to the network list for the same
            // speaker.
            mView.showSelectWifi(DeviceManager.getInstance().getConnectedDevice().getAddress());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOnWifi5GhzContinueEvent(OnWifi5GhzContinueEvent e) {
        if (mView != null) {
            // Continuing past the 5 GHz intro leads to network selection.
            mView.showSelectWifi(DeviceManager.getInstance().getConnectedDevice().getAddress());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOnWifi5GhzInstructionsEvent(OnWifi5GhzInstructionsEvent e){
        if(mView != null) {
            mView.showWifi5GhzInstructions();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeakerConnectedToWifi(final SpeakerConnectedToWifiEvent e) {
        if (mView != null) {
            Device d = DeviceManager.getInstance().getConnectedDevice();
            // With no connected device, the event is dropped. Otherwise an OTA-capable speaker
            // gets the firmware screen, and others are handled as if an update had finished for
            // this device.
            if (d == null) {
                return;
            }

            if (d.isFeatureSupported(Features.OTA.ID)) {
                mView.showFirmwareUpdate(d.getAddress());
            } else {
                onFirmwareUpdateFinished(new FirmwareUpdateFinishedEvent(d));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBluetoothPaired(BluetoothPairingFinishedEvent event) {
        if (mView != null) {
            Device d = DeviceManager.getInstance().getConnectedDevice();
            // The order matters: a failed reconnection goes to Alexa before any Wi-Fi check.
            // Without a device, only that first branch can fire.
            if(isReconnectionFailedAfterOTA){
                showAlexaIntro();
            } else if(d != null && d.isFeatureSupported(Features.WiFiAssociate.ID)){
                showWifi5GhzScreen();
            }
            else if (d != null && isDeviceConnectedBySppOrWifi(d)) {
                showAlexaIntro();
            }

        }
    }

    private void showWifi5GhzScreen(){
        if (mView != null) {
            mView.showWifi5GhzIntro();
        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFirmwareUpdateRequested(FirmwareUpdateRequestEvent e) {
        if (mView != null) {
            // A speaker without OTA is passed on with a null event, which onFirmwareUpdateFinished
            // treats as carrying no skip request.
            if (e.device.isFeatureSupported(Features.OTA.ID)) {
                mView.showFirmwareUpdate(e.device.getAddress());
            } else {
                onFirmwareUpdateFinished(null);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFirmwareUpdateFinished(FirmwareUpdateFinishedEvent event) {
        if (mView != null) {
            Device d = DeviceManager.getInstance().getConnectedDevice();
            if (d != null) {
                // Pairing is shown only when the speaker is on BLE, no SPP speaker with its
                // address is connected, and the event does not ask to skip pairing. For example, a
                // BLE speaker with a null event goes to showBTPairing(address, true), while the
                // same speaker already on SPP goes to the Alexa intro. With no connected device,
                // nothing is shown.
                if (d.getConnection().getConnectionType() == ConnectionType.BLE && !BTUtils.isSPPSpeakerConnected(d.getAddress()) && (event == null || !event.skipBluetoothPairingAfterOta)) {
                    mView.showBTPairing(d.getAddress(), true);
                } else {
                    showAlexaIntro();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlexaIntro(AlexaIntroEvent e) {
            // No view check is needed here because showAlexaIntro checks mView itself.
            showAlexaIntro();
    }

    private void showAlexaIntro() {
        if (mView != null) {
            mView.showAlexaIntro();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAmazonLoginSuccess(AmazonLoginSuccessEvent e) {
        if (mView != null) {
            mView.showAlexaReadyAndTryNow();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlexaSetupDoneEvent(AlexaSetupDoneEvent e) {
        if (mView != null) {
            checkEmailPromo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBluetoothTroubleshootingEvent(BluetoothTroubleshootingEvent e) {
        if(mView != null) {
            mView.showBluetoothTroubleshooting();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlexaIntroSkip(AlexaIntroSkipEvent e) {
        if (mView != null) {
            checkEmailPromo();
        }
    }

    private void checkEmailPromo() {

        // Despite the name, only shows the setup-done screen. It needs a connected device, because
        // it reads that device's address.
        String address = DeviceManager.getInstance().getConnectedDevice().getAddress();
        mView.showSetupDone(address, mFoundMultipleDevices, mFWBleBeaconVersion);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlexaPermissionsCancelled(AlexaPermissionsCancelEvent e) {
        if (mView != null) {
            // Cancelling Alexa permissions skips the rest of the Alexa steps and goes straight to
            // setup done.
            mView.showSetupDone(DeviceManager.getInstance().getConnectedDevice().getAddress(), mFoundMultipleDevices, mFWBleBeaconVersion);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOnboardingEmailFinished(OnboardingEmailFinishedEvent e) {
        if (mView != null) {
            mView.showSetupDone(DeviceManager.getInstance().getConnectedDevice().getAddress(), mFoundMultipleDevices, mFWBleBeaconVersion);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOnboardingComplete(OnboardingCompleteEvent e) {
        if (mView != null) {
            // Finishing is triggered only when a view is attached, although finishOnboarding also
            // checks mView.
            finishOnboarding();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFoundMultipleSpeakersFound(FoundMultipleSpeakerEvent e) {
        // The flag is not cleared here; only onSetupAnother resets it.
        mFoundMultipleDevices = true;
    }

    //------------- Centurion EventBus methods-------------//
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceConnected(DeviceConnectedEvent event){
        // Device-bus connections go through the same bookkeeping as view-reported ones.
        deviceConnected(event.device);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAVSConnectionStatusEvent(AVSClientStatusChangedEvent event) {
        Device d = DeviceManager.getInstance().getConnectedDevice();
        // The locale is set only for client status 1 on a connected speaker that supports AVS. The
        // system default locale is mapped through NJCLocale and AVSLocale using the device's
        // feature version for 769, and the outcome is only logged.
        if (event.clientStatus == 1 && d != null && d.isFeatureSupported(Features.AVS.ID)) {
            final Locale sysLanguage = Locale.getDefault();
            d.setAVSLocale(AVSLocale.getLocaleID(NJCLocale.getLocale(sysLanguage), CenturionUtils.getFeatureVersion(d, 769)))
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(value -> FireLog.d(OnboardingPresenter.this, "Success - Set AVS Language " + NJCLocale.getLocale(sysLanguage).getDisplayName()),
                            throwable -> FireLog.e(OnboardingPresenter.this, throwable, "Unable to set AVS Language"));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceDisconnected(DeviceDisconnectedEvent event){
        // Keeps the recorded address in line with the device that actually dropped, so that a
        // later onResume replay uses that address.
        if(connectionInfo != null) {
            if(!connectionInfo.address.equalsIgnoreCase(event.address)) {
                connectionInfo.address = event.address;
            }
        }
        deviceDisconnected(event.address);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceFound(DeviceFoundEvent e) {
        // The bus event's payload is cast to DiscoveryInfo and sent through the same reconnection
        // matching.
        onDeviceFound((DiscoveryInfo) e.discoveryInfo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackgroundChangeEvent(ChangeBackgroundEvent e){
        if(mView != null) {
            mView.fadeOutFadeInBackground(e.backgroundRescourceId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFadeOutBackgroundEvent(FadeOutBackgroundEvent e){
        if(mView != null){
            mView.fadeOutBackground();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFadeInBackgroundEvent(FadeInBackgroundEvent e){
        if(mView != null){
            mView.fadeInBackground(e.backgroundResrouceId);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration on both buses makes the subscribe methods live. Events posted before this
        // call or after onStop are not delivered to this presenter.
        NJCEventBus.get().register(this);
        CenturionEventBus.get().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        NJCEventBus.get().unregister(this);
        CenturionEventBus.get().unregister(this);
    }

    private void finishOnboarding() {
        // The done flag is saved before the view check, so it persists even with no view attached.
        Prefs.get().setOnboardingDone(true);
        if (mView != null) {
            Device d = DeviceManager.getInstance().getConnectedDevice();

            if (d != null) {
                // Hands over the connected speaker's address and transport, or nulls for both when
                // nothing is connected.
                mView.finishOnboarding(d.getAddress(), d.getConnection().getConnectionType());
            } else {
                mView.finishOnboarding(null, null);
            }
        }
    }

    private void onConnectionDisconnected(String address) {

        // Disconnects count only while the disconnect view is not dismissable. The lost address is
        // recorded for matching in onDeviceFound, a scan restarts on the last transport, and the
        // view is marked disconnected.
        if(!mView.isDisconnectViewDismissable()) {
            AnalyticsManager.get().eventIntroConnectionLost();

            mDisconnectedSpeakerAddress = address;

            if (connectionInfo != null) {
                startDeviceSearch(connectionInfo.connectionType);
            } else if (ConnectionUtils.isBLESupported()) {
                startDeviceSearch(ConnectionType.BLE);
            } else {
                startDeviceSearch(ConnectionType.SPP);
            }
            if (mView != null) {
                mView.updateConnectionStatus(false);
            }
        }
    }

    /**
     * Its defaults (empty address, BLE, version 1) are never read, because deviceConnected fills
     * every field right after creating it.
     */
    private static class ConnectionInfo {
        public String address = "";
        public ConnectionType connectionType = ConnectionType.BLE;
        public int bleVersion = 1;
    }

}
