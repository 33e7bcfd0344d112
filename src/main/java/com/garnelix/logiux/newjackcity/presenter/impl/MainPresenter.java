/*
 * Runs the main screen: it forwards navigation, toolbar and settings events from the app's event
 * bus to the view, keeps the side menu's speaker list in step with DeviceChronicler, and drives
 * Bluetooth discovery and connection through the BLE and SPP discoverers and DeviceManager.
 * onStart registers on both event buses, builds the view and then either connects to a
 * classic-connected known speaker or starts a scan; onStop unregisters and stops searches unless
 * the add-speaker screen is open. Discovery, loss, connect and disconnect events toggle the
 * connectable flag of menu entries and decide whether to connect, show a new-speaker dialog or
 * rescan. mSelectedSpeakerAddress is the speaker that automatic connects target, and connect paths
 * usually stop searching first and restart it when they finish or fail.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.avs.AlexaConstants;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.AMUPromoEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.AddNewSpeakerEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.AlexaPermissionsRequestEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.AlexaSettingsPermissionsGrantedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.AlexaSettingsSelectedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.AlexaThingsToAskAlexaEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.AllSpeakerModelsHelpEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.ChroniclerUpdatedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.ConnectSPPEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.ContactUsEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.DevOptionsEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.EstablishingConnectionEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.FirmwareUpdateEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.FirmwareUpdateFinishedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.GroupingFirmwareUpdateEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.GroupingReceiverFirmwareUpdateEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.GroupingSelectedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.GroupingWifiGuideEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.LicensesEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.LicensingEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.MainMenuToggleRequestEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.OnboardingEmailFinishedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.PrivacyPolicyEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.PrivacySettingsEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.RenameSpeakerEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.ShowGroupingAuthGuideEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.ShowGroupingGuideEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.ShowHelpEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.ShowManualGroupingGuideEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.ShowSupportEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.ShowToolbarEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.SpeakerNamingFinishedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.SpeakerRemovedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.SpeakerSelectedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.SpeakerSettingsAutoUpdateSelectedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.SpeakerSettingsSelectedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.ToolbarColorRequestEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.ToolbarTitleRequestEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.TroubleshootingEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.WifiSelectionRequestedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.WifiSettingSelectedEvent;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.manager.DeviceChronicler;
import com.garnelix.logiux.newjackcity.manager.DeviceRec;
import com.garnelix.logiux.newjackcity.presenter.IMainPresenter;
import com.garnelix.logiux.newjackcity.presenter.base.Presenter;
import com.garnelix.logiux.newjackcity.ui.MainMenuView;
import com.garnelix.logiux.newjackcity.utils.BTUtils;
import com.garnelix.logiux.newjackcity.utils.schedulers.SchedulerProvider;
import com.garnelix.logiux.newjackcity.view.IMainView;
import com.garnelix.ue.centurion.DeviceManager;
import com.garnelix.ue.centurion.ble.BLEDiscoverer;
import com.garnelix.ue.centurion.connection.ConnectionType;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.device.DisconnectionInstructions;
import com.garnelix.ue.centurion.discovery.DiscoveryInfo;
import com.garnelix.ue.centurion.discovery.GenericDiscoveryInfo;
import com.garnelix.ue.centurion.discovery.IDiscoveryInfo;
import com.garnelix.ue.centurion.eventbus.CenturionEventBus;
import com.garnelix.ue.centurion.eventbus.event.DeviceConnectedEvent;
import com.garnelix.ue.centurion.eventbus.event.DeviceDisconnectedEvent;
import com.garnelix.ue.centurion.eventbus.event.DeviceFoundEvent;
import com.garnelix.ue.centurion.eventbus.event.DeviceLostEvent;
import com.garnelix.ue.centurion.spp.SPPDiscoverer;
import com.garnelix.ue.centurion.utils.ConnectionUtils;
import com.garnelix.ue.centurion.utils.MAC;
import com.garnelix.ue.centurion.utils.RetryWithDelay;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;

/**
 * Implementation of {@link IMainPresenter}. The responsibility of this presenter is to coordinate changes in the UI
 * such as changing the toolbar title, and to manage speaker discovery and connection.
 */
public class MainPresenter extends Presenter<IMainView> implements IMainPresenter {

    /**
     * Passed to RetryWithDelay together with a 1000 ms delay in the deep sleep branch of
     * handleConnectionState.
     */
    private static final int DEEP_SLEEP_CONNECT_RETRIES = 3;

    /**
     * Menu-backed speaker list. initMySpeakers appends new records and refreshes existing ones in
     * place by address, so an index here is the menu position used by showSpeakerSelectedInMenu
     * and updateSpeakerMenuItems. Only onSpeakerRemoved clears it; entries whose records leave the
     * chronicler otherwise stay.
     */
    private List<DeviceRec> mMySpeakers = new ArrayList<>();
    /**
     * Speaker that automatic connects target: handleConnectionState acts only on advertisements
     * whose address matches it ignoring case, and onDeviceConnected stores a name only for it.
     * Null until initView, onMenuSpeakerSelected or onNewSpeakerSetUp sets it; onSpeakerRemoved
     * resets it to null.
     */
    private String mSelectedSpeakerAddress;

    /**
     * Addresses already handled by onDeviceFound, either with a new-speaker dialog or an SPP
     * connect, so repeated discovery events don't repeat that work. Cleared on every disconnect
     * event and in onDestroy, after which the same speaker is handled again.
     */
    private Set<String> mFoundSpeakers = new HashSet<>();
    /**
     * Written only by onDevOptionsEvent and read only by getShowDevOptions.
     */
    private boolean mShowDevOptions = false;

    /**
     * Set through didReturnFromAmazonSignIn. When true, the next onStart skips both the view
     * rebuild and the connection check, then resets it so that later starts proceed normally.
     */
    private boolean doNotCheckConnection;
    /**
     * True from the moment onMenuItemSelected opens the add-speaker screen until the next onStart;
     * while true, onStop leaves running searches alone.
     */
    private boolean isAddSpeakerScreenShown = false;


    @Override
    public void onStart() {
        super.onStart();
        FireLog.i(this, "Start");
        // Registering here and unregistering in onStop means the @Subscribe handlers below receive
        // events only between start and stop.
        NJCEventBus.get().register(this);
        CenturionEventBus.get().register(this);
        isAddSpeakerScreenShown = false;

        if (!doNotCheckConnection) {
            // initView runs before checkConnection so that mMySpeakers is already filled when
            // checkConnection calls updateMySpeaker for the connected address.
            initView();
            checkConnection();
        } else {
            doNotCheckConnection = false;
        }
    }

    /**
     * Connects over SPP to a known, classic-connected speaker without BLE encryption support;
     * otherwise starts scanning.
     */
    private void checkConnection() {
        MAC connectedMac = SPPDiscoverer.getInstance().getConnectedDeviceMAC();
        // All four conditions must hold for the SPP path: DeviceManager has no connected device,
        // SPPDiscoverer reports a classic link, the chronicler knows that address, and its beacon
        // version lacks BLE encryption support; any failure falls through to a normal scan.
        if (DeviceManager.getInstance().getConnectedDevice() == null
            && connectedMac != null
            && DeviceChronicler.get().isDeviceKnown(connectedMac.getAddress())
            && !ConnectionUtils.isBLEEncryptionSupported(DeviceChronicler.get().getDeviceRec(connectedMac.getAddress()).getBleBeaconVersion())
                ) {
            // Marking the record connectable before updateMySpeaker lets the menu row show it as
            // available; establishSPPConnection restarts scanning once its connect succeeds or
            // fails.
            DeviceChronicler.get().getDeviceRec(connectedMac.getAddress()).setConnectable(true);
            updateMySpeaker(connectedMac.getAddress());
            establishSPPConnection(connectedMac.getAddress());
        } else {
            startScan();
        }
    }

    private void startScan() {
        // The short-circuit matters: checkBTEnabled dereferences mView and also updates the view's
        // Bluetooth-disabled indicator, so it runs only when a view is attached.
        if (mView == null || !checkBTEnabled()) {
            return;
        }

        // A BLE scan needs both platform BLE support and location permission; without either,
        // classic SPP discovery runs instead, so on a BLE-capable phone lacking permission only
        // classic-discoverable speakers are found.
        if (ConnectionUtils.isBLESupported() && mView.isLocationPermissionGranted()) {
            BLEDiscoverer.getInstance().beginDeviceSearch();
        } else {
            SPPDiscoverer.getInstance().beginDeviceSearch();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        NJCEventBus.get().unregister(this);
        CenturionEventBus.get().unregister(this);

        // Searches are stopped here, but not while the add-speaker screen is shown.
        if (ConnectionUtils.isBLESupported()) {
            if (BLEDiscoverer.getInstance().isSearching()) {
                if (isAllowToStopScan()) {
                    BLEDiscoverer.getInstance().stopDeviceSearch();
                }
            }
            // On BLE-capable phones an SPP search can also be running, started by startScan's
            // fallback or by connect error paths, so it is checked separately.
            if (SPPDiscoverer.getInstance().isSearching() && isAllowToStopScan()) {
                SPPDiscoverer.getInstance().stopDeviceSearch();
            }
        } else {
            if (SPPDiscoverer.getInstance().isSearching()) {
                if (isAllowToStopScan()) {
                    SPPDiscoverer.getInstance().stopDeviceSearch();
                }
            }
        }
    }

    /**
     * Stops the BLE search only when one is running; used before connect attempts.
     */
    private void stopBleSearch() {
        if (BLEDiscoverer.getInstance().isSearching()) {
            BLEDiscoverer.getInstance().stopDeviceSearch();
        }
    }

    /**
     * SPP counterpart of stopBleSearch, also used before connect attempts.
     */
    private void stopSPPSearch() {
        if (SPPDiscoverer.getInstance().isSearching()) {
            SPPDiscoverer.getInstance().stopDeviceSearch();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the handled-address set is cleared; the speaker list and the current selection are
        // kept.
        mFoundSpeakers.clear();
    }

    private boolean isAllowToStopScan() {
        return !isAddSpeakerScreenShown;
    }

    @Override
    public void onMenuItemSelected(MainMenuView.MainMenuItem item) {
        if (mView == null) {
            return;
        }
        switch (item) {
            case ADD_SPEAKER:
                // Both searches are stopped before the add-speaker screen opens, regardless of BLE
                // support; the flag set next keeps onStop from stopping any search that runs while
                // that screen is shown.
                if (BLEDiscoverer.getInstance().isSearching()) {
                    BLEDiscoverer.getInstance().stopDeviceSearch();
                }
                if (SPPDiscoverer.getInstance().isSearching()) {
                    SPPDiscoverer.getInstance().stopDeviceSearch();
                }

                isAddSpeakerScreenShown = true;
                mView.showAddNewSpeaker();
                break;
            case HELP:
                openMainMenuHelp();
                break;
            case SPOTIFY:
                mView.showSpotifyInfo();
                break;
            case DEV_OPTIONS:
                mView.showDevOptions();
                break;
            case AMU_PROMO:
                mView.showAmuPromo();
                break;
            case DEEZER_PROMO:
                mView.showDeezerPromo();
                break;
        }
    }

    /**
     * Shows support for the selected speaker's model, and falls back to showSupport(5) when no
     * speaker is selected or the chronicler holds no record for the selected address.
     */
    private void openMainMenuHelp() {
        if (mSelectedSpeakerAddress != null) {
            DeviceRec deviceRec = DeviceChronicler.get().getDeviceRec(mSelectedSpeakerAddress);
            if (deviceRec != null) {
                mView.showSupport(deviceRec.getModel());
            } else {
                mView.showSupport(5);
            }
        } else {
            mView.showSupport(5);
        }
    }

    @Override
    public void onNewSpeakerSetUp(String address, ConnectionType connectionType) {
        // The address becomes the selection before connecting because connectToDevice's WIFI
        // branch connects mSelectedSpeakerAddress rather than its argument. updateMySpeaker
        // afterwards refreshes the row, or row 0 when the address is not listed yet.
        mSelectedSpeakerAddress = address;
        connectToDevice(address, connectionType);
        updateMySpeaker(mSelectedSpeakerAddress);
        if (mView != null) {
            mView.showSpeakerControls(address);
        }
    }

    @Override
    public void didReturnFromAmazonSignIn(boolean doNotCheckConnection) {
        // Only stored here; the next onStart consumes and resets it.
        this.doNotCheckConnection = doNotCheckConnection;
    }


    @Override
    public boolean getShowDevOptions() {
        return mShowDevOptions;
    }

    /**
     * This and the other MAIN-mode subscribers are delivered by EventBus on the Android main
     * thread; most only forward event data to the view and do nothing while no view is attached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNavigationMenuToggleRequest(MainMenuToggleRequestEvent event) {
        if (mView != null) {
            mView.toggleNavigationMenu();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onToolbarColorRequest(ToolbarColorRequestEvent event) {
        if (mView != null) {
            mView.updateToolbarColors(event.foregroundColor, event.backgroundColor);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onToolbarTitleRequest(ToolbarTitleRequestEvent event) {
        if (mView != null) {
            mView.updateToolbarTitle(event.title);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeakerSettingsSelected(SpeakerSettingsSelectedEvent event) {
        // Events without an address are dropped, so no settings screen opens for them.
        if (mView != null && event.address != null) {
            mView.showSpeakerSettings(event.address);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWifiSettingsSelected(WifiSettingSelectedEvent event) {
        if (mView != null) {
            mView.showSpeakerWifiSettings(event.getSpeaker().getAddress());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAllSpeakerModelsHelp(AllSpeakerModelsHelpEvent event) {
        if (mView != null) {
            mView.showAllSpeakerModelsHelp();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectSppEvent(ConnectSPPEvent event) {
        if (mView != null) {
            mView.showBTPairing(event.screenType, event.address);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeakerSettings(SpeakerSettingsAutoUpdateSelectedEvent event) {
        if (mView != null) {
            mView.showSpeakerSettingsAutoFirmwareUpdate(event.address);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupingEvent(GroupingSelectedEvent event) {
        // On a BLE-capable phone grouping requires BLE permissions, and the permission screen is
        // shown instead when they are missing; without BLE support the classic-Bluetooth grouping
        // screen is used.
        if (mView == null) {
            return;
        }
        if (ConnectionUtils.isBLESupported()) {
            if (mView.areBlePermissionsGranted()) {
                mView.showGrouping(event.address);
            } else {
                mView.showBluetoothPermissions();
            }
        } else {
            mView.showGroupingBtClassic(event.address);
        }
    }

    @Override
    public void onWifiChange(String address) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeakerSelectedEvent(SpeakerSelectedEvent event) {
        // The loop does not stop at the first match, so every menu entry whose address equals the
        // selected device's address is highlighted.
        mView.showSpeakerControls(event.device.getAddress());
        for (int i = 0; i < mMySpeakers.size(); i++) {
            DeviceRec rec = mMySpeakers.get(i);
            if (rec.getAddress().equals(event.device.getAddress())) {
                mView.showSpeakerSelectedInMenu(i);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChroniclerUpdatedEvent(ChroniclerUpdatedEvent event) {
        FireLog.d(this, "Device record changed. Address: " + event.address);
        // A change to a listed speaker only refreshes that one row; an address not in the list
        // means a new record, so the whole list is merged again through initMySpeakers.
        for (DeviceRec rec : mMySpeakers) {
            if (rec.getAddress().equals(event.address)) {
                updateMySpeaker(rec.getAddress());
                return;
            }
        }
        initMySpeakers();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AddNewSpeakerEvent event) {
        mView.showAddNewSpeaker();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlexaPermissionsRequestEvent(AlexaPermissionsRequestEvent event) {
        mView.requestPermissions(AlexaConstants.ALEXA_PERMISSIONS, 237);
    }

    @Override
    public void onMenuSpeakerSelected(int position) {
        // position must be a valid index into mMySpeakers, which is the list last handed to
        // setSpeakerMenuItems.
        DeviceRec rec = mMySpeakers.get(position);
        mSelectedSpeakerAddress = rec.getAddress();
        // Marking the entry connectable here lets the connect below run even if the speaker was
        // previously marked lost or disconnected.
        rec.setConnectable(true);
        // Tapping the speaker that is already connected only switches the view to it; no
        // disconnect or connect happens.
        if (DeviceManager.getInstance().getConnectedDevice() != null && mSelectedSpeakerAddress.equals(DeviceManager.getInstance().getConnectedDevice().getAddress())) {
            if (mView != null) {
                mView.showSpeakerSelectedInMenu(position);
                mView.showSpeakerControls(DeviceManager.getInstance().getConnectedDevice().getAddress());
            }
        } else {
            Device connectedDevice = DeviceManager.getInstance().getConnectedDevice();
            if (connectedDevice != null) {
                DisconnectionInstructions disconnectionInstructions = new DisconnectionInstructions(true);
                DeviceManager.getInstance().disconnectDevice(connectedDevice, disconnectionInstructions)
                        .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                        .doAfterTerminate(() -> {
                            if (rec.isConnectable()) {
                                if (SPPDiscoverer.getInstance().isSpeakerClassicConnected(mSelectedSpeakerAddress)) {
                                    connectToDevice(rec.getAddress(), ConnectionType.SPP);
                                } else {
                                    connectToDevice(rec.getAddress(), ConnectionType.BLE);
                                }
                            }
                        })
                        .subscribe(device -> {
                        }, e -> {
                        });
            } else if (rec.isConnectable()) {
                if (SPPDiscoverer.getInstance().isSpeakerClassicConnected(mSelectedSpeakerAddress)) {
                    connectToDevice(rec.getAddress(), ConnectionType.SPP);
                } else {
                    connectToDevice(rec.getAddress(), ConnectionType.BLE);
                }
            }
            // The menu highlight and speaker controls are updated immediately, without waiting for
            // the disconnect or connect to finish.
            if (mView != null) {
                mView.showSpeakerSelectedInMenu(getSpeakerItemIndex(rec.getAddress()));
                mView.showSpeakerControls(rec.getAddress());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlexaThingsToAskAlexa(AlexaThingsToAskAlexaEvent event) {
        if (mView != null) {
            mView.showThingsToAskAlexa(event.showButton);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlexaSettingsPermissionsGrantedEvent(AlexaSettingsPermissionsGrantedEvent event) {
        if (mView != null) {
            mView.showThingsToAskAlexa(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFirmwareUpdate(FirmwareUpdateEvent event) {
        if (mView != null) {
            mView.showFirmwareUpdate(event.getDevice().getAddress());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupingFirmwareUpdate(GroupingFirmwareUpdateEvent event) {
        if (mView != null) {
            mView.showGroupingFirmwareUpdate(event.address);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupingReceiverFirmwareUpdate(GroupingReceiverFirmwareUpdateEvent event) {
        if (mView != null) {
            mView.showGroupingReceiverFirmwareUpdate(event.address);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWiFiSelectionRequested(WifiSelectionRequestedEvent event) {
        if (mView != null) {
            mView.showSpeakerWifiSettings(event.Address);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowSupportEvent(ShowSupportEvent event) {
        if (mView != null) {
            openMainMenuHelp();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTroubleshooting(TroubleshootingEvent event) {
        if (mView != null) {
            mView.showTroubleshooting(event.deviceModelID);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactUsEvent(ContactUsEvent event) {
        if (mView != null) {
            mView.showContactUs();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrivacyPolicyEvent(PrivacyPolicyEvent event) {
        if (mView != null) {
            mView.showPrivacyPolicy(R.string.support_privacy_policy_url);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLicensesEvent(LicensesEvent event) {
        if (mView != null) {
            mView.showLicenses();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLicensingEvent(LicensingEvent event) {
        if (mView != null) {
            mView.showLicensesOption(event.url);
        }
    }

    /**
     * Without a thread mode EventBus calls this on the posting thread, so the view call happens on
     * whichever thread posted the event.
     */
    @Subscribe
    public void onShowHelp(ShowHelpEvent event) {
        if (mView != null) {
            mView.showHelp(event.deviceModelID);
        }
    }

    /**
     * Runs on the posting thread and only copies the event's flag read by getShowDevOptions.
     */
    @Subscribe
    public void onDevOptionsEvent(DevOptionsEvent event) {
        mShowDevOptions = event.show;
    }

    /**
     * Also delivered on the posting thread, since no thread mode is given.
     */
    @Subscribe
    public void onOnboardingEmailFinishedEvent(OnboardingEmailFinishedEvent event) {
        if (mView != null) {
            mView.showAmuPromoFinished();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFirmwareUpdateFinished(FirmwareUpdateFinishedEvent event) {
        if (mView != null) {
            mView.showFirmwareUpdateFinished(event.getDevice().getAddress());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRenameSpeakerSelected(RenameSpeakerEvent event) {
        if (mView != null) {
            mView.showNameSpeaker(event.address);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrivacySettingsSelected(PrivacySettingsEvent event) {
        if (mView != null) {
            mView.showPrivacySettings();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeakerNamingFinished(SpeakerNamingFinishedEvent event) {
        if (mView != null) {
            mView.showSpeakerNamingFinished();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlexaSettingsSelected(AlexaSettingsSelectedEvent event) {
        if (mView != null) {
            mView.showAlexaSettings(event.getSpeaker().getAddress(), event.isSignInRequested());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceFound(DeviceFoundEvent event) {

        // A known speaker seen again is marked connectable and its row refreshed. The break sits
        // inside the not-connectable check, so an entry that is already connectable lets the loop
        // continue.
        for (DeviceRec rec : mMySpeakers) {
            if (rec.getAddress().equals(event.discoveryInfo.getAddress())) {
                if (!rec.isConnectable()) {
                    rec.setConnectable(true);
                    updateMySpeaker(rec.getAddress());
                    break;
                }
            }
        }

        // Classic-only phones consider SPP discoveries only. An unknown speaker, found while the
        // SPP search is running and not yet handled, gets a dialog only if SPPDiscoverer's found
        // list contains it; known speakers, handled ones or any found after the search ended go
        // straight to connectInFullMode.
        if (!ConnectionUtils.isBLESupported()) {
            if (event.discoveryInfo.getConnectionType() == ConnectionType.SPP) {
                if (!DeviceChronicler.get().isDeviceKnown(event.discoveryInfo.getAddress()) && SPPDiscoverer.getInstance().isSearching() && !mFoundSpeakers.contains(event.discoveryInfo.getAddress())) {

                    for (DiscoveryInfo item : SPPDiscoverer.getInstance().getFoundDevices()) {
                        if (item.getAddress().equals(event.discoveryInfo.getAddress())) {
                            // The cast assumes SPP discoveries arrive as GenericDiscoveryInfo; the
                            // address is recorded so later events for it skip the dialog.
                            mView.showNewSpeakerFoundDialog(((GenericDiscoveryInfo) event.discoveryInfo).getName());
                            mFoundSpeakers.add(event.discoveryInfo.getAddress());
                            break;
                        }
                    }

                } else {
                    connectInFullMode(event.discoveryInfo);
                }
            }

        } else {
            // On BLE phones a BLE advertisement is checked in order: a known, unhandled classic
            // link leads to an SPP connect; an unknown classic link to this same advertiser leads
            // to a dialog with its SPP name; otherwise, with a selection, DeviceManager's status
            // for this advertisement decides through handleConnectionState.
            if (event.discoveryInfo.getConnectionType() == ConnectionType.BLE) {
                MAC mac = SPPDiscoverer.getInstance().getConnectedDeviceMAC();
                GenericDiscoveryInfo info = (GenericDiscoveryInfo) event.discoveryInfo;
                // This case keys on the classic link's address, not on the advertiser's, so any
                // BLE advertisement can trigger it. The address is recorded before the early
                // return, so with a device already connected no SPP connect is tried again until a
                // disconnect clears the set.
                if (mac != null && DeviceChronicler.get().isDeviceKnown(mac.getAddress()) && !mFoundSpeakers.contains(mac.getAddress())) {
                    mFoundSpeakers.add(mac.getAddress());
                    if (DeviceManager.getInstance().getConnectedDevice() != null) {
                        return;
                    }
                    establishSPPConnection(mac.getAddress());

                } else if (mac != null && mac.getAddress().equals(info.getAddress()) && !mFoundSpeakers.contains(info.getAddress()) && !DeviceChronicler.get().isDeviceKnown(mac.getAddress())) {
                    String deviceName = SPPDiscoverer.getInstance().getSpeakerName(mac.getAddress());
                    mFoundSpeakers.add(info.getAddress());
                    mView.showNewSpeakerFoundDialog(deviceName);

                } else if (mSelectedSpeakerAddress != null) {
                    int status = DeviceManager.getInstance().updateConnectionStatus(info, mSelectedSpeakerAddress);
                    handleConnectionState(status, info);
                }
            } else if (event.discoveryInfo.getConnectionType() == ConnectionType.SPP) {
                // An SPP discovery on a BLE phone shows the dialog only for an unknown, unhandled
                // speaker found during a BLE search and also present in BLEDiscoverer's found
                // list; a known speaker seen during an SPP search is connected over SPP instead.
                if (!DeviceChronicler.get().isDeviceKnown(event.discoveryInfo.getAddress()) && BLEDiscoverer.getInstance().isSearching() && !mFoundSpeakers.contains(event.discoveryInfo.getAddress())) {
                    for (DiscoveryInfo item : BLEDiscoverer.getInstance().getFoundDevices()) {
                        if (item.getAddress().equals(event.discoveryInfo.getAddress())) {
                            mView.showNewSpeakerFoundDialog(((GenericDiscoveryInfo) event.discoveryInfo).getName());
                            mFoundSpeakers.add(event.discoveryInfo.getAddress());
                        }
                    }
                } else if (DeviceChronicler.get().isDeviceKnown(event.discoveryInfo.getAddress()) && SPPDiscoverer.getInstance().isSearching()) {
                    establishSPPConnection(event.discoveryInfo.getAddress());
                }
            }
        }
    }

    /**
     * Acts on the current connection: a BLE link is torn down first and flatMap starts the SPP
     * connect only after the disconnect emits; no device or one of another type is connected over
     * SPP directly; an existing SPP link leaves everything unchanged. Both connect branches
     * restart scanning on success and on failure.
     */
    private void establishSPPConnection(String address) {
        Device dev = DeviceManager.getInstance().getConnectedDevice();
        if (dev != null && dev.getConnection().getConnectionType() == ConnectionType.BLE) {
            stopBleSearch();
            stopSPPSearch();
            DisconnectionInstructions disconnectionInstructions = new DisconnectionInstructions(true);
            DeviceManager.getInstance().disconnectDevice(dev, disconnectionInstructions)
                    .flatMap(device -> DeviceManager.getInstance().connectToDevice(ConnectionType.SPP, address))
                    .subscribe(device -> startScan(),
                            error -> startScan());
        } else if (dev == null || dev.getConnection().getConnectionType() != ConnectionType.SPP) {
            stopBleSearch();
            stopSPPSearch();
            DeviceManager.getInstance().connectToDevice(ConnectionType.SPP, address)
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(device -> startScan(),
                            error -> startScan());
        }
    }

    /**
     * status comes from DeviceManager.updateConnectionStatus. Only 3, 6 and 5 lead to any action
     * here; any other value does nothing.
     */
    private void handleConnectionState(int status, IDiscoveryInfo info) {

        switch (status) {
            // disconnected
            case 3:
                // Connects only when the advertisement belongs to the selected speaker and reports
                // power on.
                if (info.getAddress().equalsIgnoreCase(mSelectedSpeakerAddress) && info.isPowerOn()) {
                    FireLog.i(this, "connecting from disconnected");
                    connectInFullMode(info);
                }

                break;
            // sleeping
            case 6:
                FireLog.i(this, "wake up from sleep state");

                // The selection and power checks run when the two-second timer fires, so choosing
                // another speaker during the wait stops this connect; isPowerOn is read from the
                // advertisement captured at discovery.
                Observable.timer(2, TimeUnit.SECONDS)
                        .subscribe(tick -> {
                            if (info.getAddress().equalsIgnoreCase(mSelectedSpeakerAddress) && info.isPowerOn()) {
                                FireLog.i(this, "connecting from disconnected");
                                connectInFullMode(info);
                            }
                        }, error -> {

                        });

                break;
            // deep sleep
            case 5:
                // Deep sleep skips the power-on check. The connect is retried one second after
                // each failure, up to DEEP_SLEEP_CONNECT_RETRIES times; then scanning restarts, so
                // the speaker's next advertisement tries again.
                if (info.getAddress().equalsIgnoreCase(mSelectedSpeakerAddress)) {
                    FireLog.i(this, "connecting from deep sleep");

                    // Only the BLE search is stopped before the power-off-mode connect, which uses
                    // the advertisement's version; startScan restarts discovery on success and
                    // after the retries are used up.
                    if (BLEDiscoverer.getInstance().isSearching()) {
                        BLEDiscoverer.getInstance().stopDeviceSearch();
                    }
                    DeviceManager.getInstance().connectToSpeakerInPowerOffMode(mSelectedSpeakerAddress, info.getVersion())
                            .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                            .retryWhen(new RetryWithDelay(DEEP_SLEEP_CONNECT_RETRIES, 1000))
                            .subscribe(v -> {
                                FireLog.i(this, "connected in deep sleep mode. start ble scan");
                                startScan();
                            }, error -> startScan());
                }
                break;
        }
    }

    /**
     * Stops both searches and connects using the discovery info. On success nothing here restarts
     * scanning; onDeviceConnected calls startScan when a DeviceConnectedEvent arrives. On failure
     * scanning restarts directly.
     */
    private void connectInFullMode(IDiscoveryInfo info) {
        stopBleSearch();
        stopSPPSearch();
        DeviceManager.getInstance().connectToDevice(info)
                .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                .subscribe(device -> {
                }, error -> startScan());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceLost(DeviceLostEvent event) {
        // Mirror of the first loop in onDeviceFound: a lost speaker that was connectable is marked
        // unavailable and its row refreshed.
        for (DeviceRec rec : mMySpeakers) {
            if (rec.getAddress().equals(event.discoveryInfo.getAddress())) {
                if (rec.isConnectable()) {
                    rec.setConnectable(false);
                    updateMySpeaker(rec.getAddress());
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceConnected(DeviceConnectedEvent event) {
        if (mView != null) {
            // The name is fetched in the background and stored in the chronicler only when the
            // connected device is the current selection and has a record.
            event.device.getName()
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(name -> {
                                if (event.device.getAddress().equals(mSelectedSpeakerAddress)) {
                                    if (DeviceChronicler.get().isDeviceKnown(event.device.getAddress())) {
                                        DeviceChronicler.get().getDeviceRec(mSelectedSpeakerAddress).setName(name);
                                    }
                                }
                            }
                    , e -> {
                    });
        }
        // Runs whether or not a view is attached, but startScan itself returns at once without
        // one.
        startScan();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceDisconnected(DeviceDisconnectedEvent event) {
        // With BLE support and location permission the BLE search is restarted after a disconnect.
        // Otherwise only an SPP search that is already running gets restarted; a stopped one stays
        // stopped.
        if (ConnectionUtils.isBLESupported() && mView.isLocationPermissionGranted()) {
            if (BLEDiscoverer.getInstance().isSearching()) {
                BLEDiscoverer.getInstance().stopDeviceSearch();
            }

            //start scanning unless the disconnection instructions say not to
            if (event.instructions == null || (event.instructions != null && !event.instructions.doNotStartBleScan)) {
                BLEDiscoverer.getInstance().beginDeviceSearch();
            }
        } else if (SPPDiscoverer.getInstance().isSearching()) {
            SPPDiscoverer.getInstance().stopDeviceSearch();
            SPPDiscoverer.getInstance().beginDeviceSearch();
        }

        if (mFoundSpeakers != null) {
            // Clearing the handled set lets every speaker trigger dialogs or SPP connects again
            // after any disconnect.
            mFoundSpeakers.clear();
        }

        for (DeviceRec rec : mMySpeakers) {
            if (rec.getAddress().equals(event.address)) {
                // The disconnected speaker is marked unavailable and its menu row refreshed, so it
                // shows again only when onDeviceFound sees it.
                if (rec.isConnectable()) {
                    rec.setConnectable(false);
                    updateMySpeaker(rec.getAddress());
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowToolbarEvent(ShowToolbarEvent event) {
        if (mView != null) {
            mView.showToolbar(event.isShow());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeakerRemoved(SpeakerRemovedEvent event) {
        // The list is cleared before initView because initMySpeakers only merges and would keep
        // the removed speaker's entry otherwise; initView then picks a new selection.
        mSelectedSpeakerAddress = null;
        mMySpeakers.clear();
        initView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowGroupingGuideEvent(ShowGroupingGuideEvent event) {
        if (mView != null) {
            mView.showGroupingGuide();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupingWifiGuideEvent(GroupingWifiGuideEvent event) {
        if (mView != null) {
            mView.showGroupingWifiGuide();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowManualGroupingGuideEvent(ShowManualGroupingGuideEvent event) {
        if (mView != null) {
            mView.showManualGroupingGuide();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowGroupingAuthEvent(ShowGroupingAuthGuideEvent event) {
        if (mView != null) {
            mView.showGroupingAuthGuide();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowAMUPromo(AMUPromoEvent event) {
        if (mView != null) {
            mView.showAmuPromoFinished();
        }
    }

    /**
     * Selection priority: an existing selection is highlighted only; otherwise the chronicler's
     * last-added record becomes the selection and its controls are shown; otherwise a connected
     * device the chronicler knows; otherwise the controls are shown with a null address.
     */
    private void initView() {
        if (mView == null) {
            return;
        }

        initMySpeakers();
        checkAmazonPromo();
        checkDeezerPromo();

        if (mSelectedSpeakerAddress != null) {
            mView.showSpeakerSelectedInMenu(getSpeakerItemIndex(mSelectedSpeakerAddress));
        } else if (!DeviceChronicler.get().getDeviceRecs().isEmpty()) {
            DeviceRec rec = DeviceChronicler.get().getLastAddedDeviceRec();
            mSelectedSpeakerAddress = rec.getAddress();
            mView.showSpeakerSelectedInMenu(getSpeakerItemIndex(rec.getAddress()));
            mView.showSpeakerControls(rec.getAddress());
        } else {
            Device connectedDevice = DeviceManager.getInstance().getConnectedDevice();
            if (connectedDevice != null && DeviceChronicler.get().isDeviceKnown(connectedDevice.getAddress())) {
                mSelectedSpeakerAddress = connectedDevice.getAddress();
                mView.showSpeakerControls(connectedDevice.getAddress());
            } else {
                mView.showSpeakerControls(null);
            }
        }
    }

    /**
     * Merges by exact address: an existing entry keeps its object and gets color, name, connection
     * type and model copied from the chronicler; a new record is appended in chronicler order. The
     * full list is then handed to the view.
     */
    private void initMySpeakers() {
        for (DeviceRec rec : DeviceChronicler.get().getDeviceRecs()) {
            boolean foundRec = false;
            for (DeviceRec myRec : mMySpeakers) {
                if (rec.getAddress().equals(myRec.getAddress())) {
                    foundRec = true;
                    myRec.setColor(rec.getColor());
                    myRec.setName(rec.getName());
                    myRec.setConnectionType(rec.getConnectionType());
                    myRec.setModel(rec.getModel());
                    break;
                }
            }
            if (!foundRec) {
                mMySpeakers.add(rec);
            }
        }
        mView.setSpeakerMenuItems(mMySpeakers);
    }

    /**
     * Hides the promo button on every call.
     */
    private void checkAmazonPromo() {
        mView.showAmazonPromoButton(false);
    }

    /**
     * Hides the Deezer promo button on every call, through the view-null guard in
     * showDeezerPromoButton.
     */
    private void checkDeezerPromo() {
        showDeezerPromoButton(false);
    }

    private void showDeezerPromoButton(boolean showDeezerPromoButton) {
        if (mView != null) {
            mView.showDeezerPromoButton(showDeezerPromoButton);
        }
    }

    /**
     * Refreshes the menu row for address. An address not in the list refreshes row 0 instead; for
     * example, with list [A, B] and address C, row 0 is redrawn with A. Nothing happens with no
     * view or an empty list.
     */
    private void updateMySpeaker(String address) {
        if (mView != null) {
            if (!mMySpeakers.isEmpty()) {
                int position = getSpeakerItemIndex(address);
                if (position != -1) {
                    mView.updateSpeakerMenuItems(position, mMySpeakers.get(position));
                } else {
                    mView.updateSpeakerMenuItems(0, mMySpeakers.get(0));
                }
            }
        }
    }

    /**
     * Linear search with case-sensitive equals; returns -1 when the address is absent, which
     * callers check before indexing.
     */
    private int getSpeakerItemIndex(String speakerAddress) {
        for (int i = 0; i < mMySpeakers.size(); i++) {
            DeviceRec rec = mMySpeakers.get(i);
            if (rec.getAddress().equals(speakerAddress)) {
                return i;
            }
        }
        return -1;
    }

    private void connectToDevice(String address, ConnectionType connectionType) {
        // Returns early when that exact address is already the connected device, so repeated
        // selections don't reconnect.
        Device connectedDevice = DeviceManager.getInstance().getConnectedDevice();
        if (connectedDevice != null && connectedDevice.getAddress().equals(address)) {
            return;
        }

        Observable<Device> connectObservable;

        // Each branch prepares an Observable; the WIFI branch uses the selection, not the address
        // argument.
        if (connectionType == ConnectionType.WIFI) {
            connectObservable = DeviceManager.getInstance().connectToDevice(ConnectionType.WIFI, mSelectedSpeakerAddress);

        } else if (connectionType == ConnectionType.SPP) {
            // SPP branch: both searches stop and EstablishingConnectionEvent(true) is posted. On
            // error it posts false, restarts the SPP search and marks the entry unconnectable; on
            // success it starts a BLE search.
            BLEDiscoverer.getInstance().stopDeviceSearch();
            SPPDiscoverer.getInstance().stopDeviceSearch();
            NJCEventBus.get().post(new EstablishingConnectionEvent(true));

            connectObservable = DeviceManager.getInstance().connectToDevice(ConnectionType.SPP, address)
                    .doOnError(e -> {
                        NJCEventBus.get().post(new EstablishingConnectionEvent(false));
                        SPPDiscoverer.getInstance().beginDeviceSearch();
                        int position = getSpeakerItemIndex(address);
                        if (position != -1) {
                            mMySpeakers.get(position).setConnectable(false);
                        }
                    })
                    .doOnNext(device -> {
                        BLEDiscoverer.getInstance().beginDeviceSearch();
                    });
        } else if (ConnectionUtils.isBLESupported()) {
            // BLE branch for BLE-capable phones, used for every type other than WIFI and SPP. The
            // same event pattern applies, and the BLE search restarts on success and on error.
            BLEDiscoverer.getInstance().stopDeviceSearch();
            NJCEventBus.get().post(new EstablishingConnectionEvent(true));

            connectObservable = DeviceManager.getInstance().connectToDevice(ConnectionType.BLE, address)
                    .doOnError(e -> {
                        NJCEventBus.get().post(new EstablishingConnectionEvent(false));
                        BLEDiscoverer.getInstance().beginDeviceSearch();
                        int position = getSpeakerItemIndex(address);
                        if (position != -1) {
                            mMySpeakers.get(position).setConnectable(false);
                        }
                    })
                    .doOnNext(device -> {
                        BLEDiscoverer.getInstance().beginDeviceSearch();
                    });
        } else {
            // Classic-only fallback: when SPPDiscoverer reports no classic link it returns before
            // posting any event or connecting. On error the SPP search restarts; success adds no
            // side effect.
            SPPDiscoverer.getInstance().stopDeviceSearch();
            if (!SPPDiscoverer.getInstance().isClassicConnected()) {
                return;
            }
            NJCEventBus.get().post(new EstablishingConnectionEvent(true));
            connectObservable = DeviceManager.getInstance().connectToDevice(ConnectionType.SPP, address)
                    .doOnError(e -> {
                        NJCEventBus.get().post(new EstablishingConnectionEvent(false));
                        SPPDiscoverer.getInstance().beginDeviceSearch();
                        int position = getSpeakerItemIndex(address);
                        if (position != -1) {
                            mMySpeakers.get(position).setConnectable(false);
                        }
                    })
                    .doOnNext(device -> {
                    });
        }

        // Nothing runs until this subscribe. The doOnError side effects above have already run
        // when the error reaches this logger.
        connectObservable
                .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                .subscribe(device -> {

                        },
                        error -> FireLog.e(this, error, "Failed to connect selected speaker"));
    }

    /**
     * Shows or hides the view's Bluetooth-disabled indicator on every call and returns the enabled
     * state; mView must be non-null, which startScan checks first.
     */
    private boolean checkBTEnabled() {
        boolean enabled = BTUtils.isBluetoothEnabled();
        mView.showBluetoothDisabled(!enabled);
        return enabled;
    }
}
