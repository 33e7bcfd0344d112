/*
 * Drives connecting the presenter's speaker device to a Wi-Fi network, either a scanned WiFi
 * passed in or a custom network whose name and security type the user enters. onViewCreated builds
 * the security type tables and configures the form, and onStart may connect at once to an already
 * associated or open network. A connect press sends credentials and then an association command to
 * the device; success of that command only starts a 30-second timer. The outcome arrives later as
 * a WiFiAssociationStatusChangeEvent, which leads to an IP check or back to the form with a
 * failure message and an analytics event. mIsConnecting blocks overlapping attempts, and
 * lastNetworkFound, fed by NetworkFoundEvent, postpones attempts on devices that cannot stop
 * scanning.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import android.content.Context;
import android.os.SystemClock;

import com.google.common.base.Preconditions;
import com.garnelix.logiux.newjackcity.NJCApplication;
import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.analytics.AnalyticsManager;
import com.garnelix.logiux.newjackcity.analytics.WiFiAssociationError;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.CancelWifiConnectEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.SpeakerConnectedToWifiEvent;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.model.WiFi;
import com.garnelix.logiux.newjackcity.presenter.IWifiConnectPresenter;
import com.garnelix.logiux.newjackcity.presenter.base.DeviceDependentPresenter;
import com.garnelix.logiux.newjackcity.utils.schedulers.SchedulerProvider;
import com.garnelix.logiux.newjackcity.view.IWifiConnectView;
import com.garnelix.logiux.newjackcity.view.base.IView;
import com.garnelix.ue.centurion.DeviceManager;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.device.DeviceModelID;
import com.garnelix.ue.centurion.eventbus.event.NetworkFoundEvent;
import com.garnelix.ue.centurion.eventbus.event.WiFiAssociationStatusChangeEvent;
import com.garnelix.ue.centurion.feature.Features;
import com.garnelix.ue.centurion.utils.CenturionUtils;
import com.garnelix.ue.centurion.utils.FirmwareBusyRetry;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;

/**
 * This presenter manages the connection to a Wi-Fi network for NJC. The connection can be started
 * if a valid Wi-Fi member is specified, or alternatively, for custom connections, the associated
 * data can be provided by the user at runtime.
 */
public class WifiConnectPresenter extends DeviceDependentPresenter<IWifiConnectView> implements IWifiConnectPresenter {

    /**
     * The security types available for the connection are defined by these key-value pairs, which
     * map the type name to its security type constant.
     */
    private Map<String, Integer> mSecurityTypes = new HashMap<>();

    /**
     * This map holds the opposite relationship as mSecurityTypes, mapping the type's constant
     * to its name.
     */
    private Map<Integer, String> mSecurityTypeNames = new HashMap<>();


    /**
     * Pending timeout, started only after the device accepts an association command; held so
     * stopAssociationTimeoutTimer can cancel it when a status event arrives or a new timer starts,
     * and null when none is pending.
     */
    private Subscription mAssociationTimeoutTimer = null;

    /**
     * Seconds to wait for an association status event before treating the attempt as failed with
     * status 2.
     */
    private static final int ASSOCIATION_TIMEOUT_S = 30;

    /**
     * The Wi-Fi network that the connection will use.
     */
    private WiFi mWifi;

    /**
     * True when the presenter was instantiated with a null Wi-Fi member, in which case the
     * presentation is customized to allow manual configuration of the Wi-Fi settings.
     */
    private boolean mIsCustomWifi;

    /**
     * True from the start of an attempt until success, failure or error; onConnectPressed returns
     * early while it is set, and volatile makes a write on one thread visible to reads on another.
     */
    private volatile boolean mIsConnecting;

    /**
     * Milliseconds: on a device without STOP_SCANNING, an attempt made within this long of the
     * last NetworkFoundEvent is postponed by this same amount and then tried again.
     */
    private static final int SCAN_STOP_DELAY = 2000;
    /**
     * Wall-clock milliseconds of the latest NetworkFoundEvent or onStart, whichever came last; 0
     * until either happens.
     */
    private long lastNetworkFound;

    /**
     * deviceId must be non-null or Preconditions throws NullPointerException; a null wifi selects
     * custom mode, which stays fixed for the presenter's lifetime.
     */
    public WifiConnectPresenter(String deviceId, WiFi wifi) {
        super(Preconditions.checkNotNull(deviceId));
        mWifi = wifi;
        mIsCustomWifi = (wifi == null);
    }

    /**
     * The maps must be filled before setupView, which reads mSecurityTypeNames for the selector
     * and its default.
     */
    @Override
    public void onViewCreated(IView view) {
        super.onViewCreated(view);
        final String openString = mView.getString(R.string.wifi_connect_security_type_open);
        // Keys are the names the security type selector shows, built from the localized open
        // label, and values are the constants sent to the device, e.g. "WPA2 (AES)" to 6; none of
        // these constants is in the username set, so custom mode never shows a username input.
        mSecurityTypes = new HashMap<String, Integer>() {{
            put(openString, 0);
            put("WPA (TKIP)", 3);
            put("WPA (AES)", 4);
            put("WPA (Mixed)", 5);
            put("WPA2 (TKIP)", 7);
            put("WPA2 (AES)", 6);
            put("WPA2 (Mixed)", 8);
            put("IBSS " + openString, 15);
            put("WPS " + openString, 16);
            put("WPS", 17);
        }};
        // Inverts the table so a constant finds its display name, e.g. 0 maps back to the
        // localized open label used as the default selection.
        for (Map.Entry<String, Integer> entry : mSecurityTypes.entrySet()) {
            mSecurityTypeNames.put(entry.getValue(), entry.getKey());
        }
        setupView();
    }

    /**
     * autoConnectIfPossible runs before the reset, so on a first start it compares against 0 and
     * is never postponed; afterwards a manual connect within 2000 ms on a device without
     * STOP_SCANNING is delayed.
     */
    @Override
    public void onStart() {
        super.onStart();
        autoConnectIfPossible();
        lastNetworkFound = System.currentTimeMillis();
    }

    /**
     * Status 0 means associated and leads to the IP check; any other status goes to
     * onConnectionFailed, where 1 shows the authentication message and the rest show the
     * association message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAssociationStatusChanged(WiFiAssociationStatusChangeEvent e) {
        if (e.status == 0) {
            onConnectedToWiFi();
        } else {
            onConnectionFailed(e.status);
        }
    }

    /**
     * typeName must be a key of mSecurityTypes, otherwise the null from get fails on unboxing to
     * int.
     */
    @Override
    public void onSecurityTypeSelected(String typeName) {
        setupViewForSecurityType(mSecurityTypes.get(typeName));
    }

    /**
     * Uses DeviceManager's connected device rather than the presenter's device and falls back to
     * BROOKLYN when there is none or the hardware info request fails; mView is rechecked because
     * the result arrives asynchronously.
     */
    @Override
    public void onHelpPressed() {
        Device device = DeviceManager.getInstance().getConnectedDevice();
        if (device != null) {
            device.getHardwareInfo().compose(SchedulerProvider.get().applyBackgroundTaskSchedulers()).subscribe(hardwareInfo -> {
                if (mView != null) {
                    mView.showHelp(hardwareInfo.getModel());
                }
            }, throwable -> {
                if (mView != null) {
                    mView.showHelp(DeviceModelID.BROOKLYN);
                }
            });
        } else if (mView != null) {
            mView.showHelp(DeviceModelID.BROOKLYN);
        }
    }

    /**
     * Ignored while an attempt runs or without device or view; custom mode takes name, type,
     * password and username from the view, while scanned mode uses mWifi with the typed
     * credentials.
     */
    @Override
    public void onConnectPressed() {
        if (mIsConnecting || getDevice() == null || mView == null) return;
        if (mIsCustomWifi) {
            // The selected name must be a key of mSecurityTypes, or unboxing its null value
            // throws.
            int securityType = mSecurityTypes.get(mView.getSelectedSecurityTypeName());
            tryConnectOther(mView.getTypedNetworkName(), securityType, mView.getTypedPassword(), mView.getTypedUsername());
        } else {
            tryConnect(mWifi, mView.getTypedPassword(), mView.getTypedUsername());
        }
    }

    @Override
    public void onFinishPressed() {
        NJCEventBus.get().post(new SpeakerConnectedToWifiEvent(getDevice()));
    }

    @Override
    public void onCancelPressed() {
        NJCEventBus.get().post(new CancelWifiConnectEvent(getDevice()));
    }

    /**
     * Enables connect only when every input required for the current mode and type is non-blank
     * after trimming, e.g. a scanned WPA2 (AES) network (6) needs only a password, and "  " keeps
     * the button disabled.
     */
    @Override
    public void onCredentialsChanged() {
        mView.enableConnectButton(isNetworkNameValid() && isPasswordValid() && isUsernameValid());
    }

    @Override
    public boolean isConnecting() {
        return mIsConnecting;
    }

    @Override
    public void onGetHelpPressed() {
        openSupportLink();
    }

    /**
     * Goes through onConnectPressed, so the same guards against overlapping attempts apply.
     */
    @Override
    public void onRetryAssociationPressed() {
        onConnectPressed();
    }

    /**
     * Same lookup as onHelpPressed, but the fallback model number is 6 and the result goes to
     * openUrlForModal.
     */
    private void openSupportLink() {
        Device device = DeviceManager.getInstance().getConnectedDevice();
        if (device != null) {
            device.getHardwareInfo().compose(SchedulerProvider.get().applyBackgroundTaskSchedulers()).subscribe(hardwareInfo -> {
                openUrlForModal(hardwareInfo.getModel());
            }, throwable -> {
                openUrlForModal(6);
            });
        } else {
            openUrlForModal(6);
        }
    }

    /**
     * Model 5 gets the megablast support link and every other model the blast link; strings come
     * from the application context, and nothing opens once the view is gone.
     */
    private void openUrlForModal(int model) {
        if (mView != null){
            final Context context = NJCApplication.getInstance();
            String supportLink = context.getString(R.string.support_blast_link);
            if (model == 5) {
                supportLink = context.getString(R.string.support_megablast_link);
            }
            mView.openUrl(supportLink);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkFound(NetworkFoundEvent event) {
        // Recorded so tryConnect and tryConnectOther can postpone an attempt that would overlap a
        // recent scan result.
        lastNetworkFound = System.currentTimeMillis();
        FireLog.i(this, "Network found last: %s", lastNetworkFound);
    }

    /**
     * Scanned networks only: an already connected one just shows the connected state; otherwise,
     * with a device, a stored association is reused by index, an open type connects without
     * credentials, and a type needing a password waits for the user.
     */
    private void autoConnectIfPossible() {
        if (mWifi == null) return;

        if (mWifi.isConnected()) {
            updateTitle();
            mView.showConnected();
        } else {
            final boolean securityTypeRequiresPassword = securityTypeRequiresPassword(mWifi.getSecurityType());
            if (getDevice() != null) {
                if (mWifi.isAssociated()) {
                    connectToAssociated(mWifi.getAssociationIndex());
                } else if (!securityTypeRequiresPassword) {
                    tryConnect(mWifi, null, null);
                }
            }
        }
    }

    /**
     * Re-associates with a network the device already stores at nvIndex, so no credentials are
     * sent; FirmwareBusyRetry resubmits when the firmware reports busy.
     */
    private void connectToAssociated(int nvIndex) {
        updateTitle();
        mView.showConnecting();
        mIsConnecting = true;
        getDevice().associateWiFi(nvIndex)
                .retryWhen(new FirmwareBusyRetry())
                .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                .subscribe(o -> {
                    // The command was only accepted; the real result comes through
                    // onAssociationStatusChanged or the timeout.
                    mIsConnecting = true;
                    startAssociationTimeoutTimer();
                }, throwable -> {
                    // The command itself failed, so the form is not restored; a generic error
                    // shows and CENTPP_ERROR is reported with the network's signal strength, or 0
                    // in custom mode.
                    FireLog.e(this, throwable, "Failed to start connecting speaker to an already associated WiFi.");
                    mIsConnecting = false;
                    showCenturionWiFiAssociationError();
                    // CENTPP
                    AnalyticsManager.get().eventIntroWiFiAssociation((mWifi != null) ? mWifi.getSignalStrength() : 0, WiFiAssociationError.CENTPP_ERROR);
                });
    }

    /**
     * Custom network: the device receives only the security type and name, with no channel or
     * BSSID.
     */
    private void tryConnectOther(final String networkName, final int securityType, final String typedPassword, final String typedUsername) {
        updateTitle();
        mView.showConnecting();
        mIsConnecting = true;

        // Example: on a device without STOP_SCANNING with a network found 500 ms ago, the attempt
        // waits 2000 ms on the UI scheduler and then reruns this whole method, which may postpone
        // again if networks keep appearing; mIsConnecting stays true meanwhile, and the rerun is
        // dropped if view or device is gone.
        if (!CenturionUtils.isFunctionSupported(mDevice, 1024, Features.WiFiScan.Functions.STOP_SCANNING)) {
            long now = System.currentTimeMillis();
            FireLog.i(this, "Current time: %s, Network found last: %s", now, lastNetworkFound);
            if (now - lastNetworkFound < SCAN_STOP_DELAY) {
                Observable.timer(SCAN_STOP_DELAY, TimeUnit.MILLISECONDS, SchedulerProvider.get().ui()).subscribe(delay -> {
                    if (mView != null && getDevice() != null) {
                        FireLog.i(this, "Attempting to try connect again.");
                        tryConnectOther(networkName, securityType, typedPassword, typedUsername);
                    }
                });
                return;
            }
        }
        Observable<Void> setPassword;
        // Open types use a one-item Observable so flatMap still issues the association;
        // password-only types set slot 0; username types set slots 2 and 1 in parallel, zip
        // pairing their results so one association follows.
        if (!securityTypeRequiresPassword(securityType)) {
            setPassword = Observable.just(null);
        } else if (!securityTypeRequiresUsername(securityType)) {
            setPassword = getDevice().setAuthentication(0, typedPassword);
        } else {
            setPassword = Observable.zip(getDevice().setAuthentication(2, typedPassword),
                    getDevice().setAuthentication(1, typedUsername), (unused, unused2) -> null);
        }
        // Connect. The two steps are chained using flatMap so that onError (of each)
        // fires the subscriber's onError method.
        setPassword
                .flatMap(unused -> getDevice().associateWiFi(securityType, networkName)) // Issue the association command on response success.
                .retryWhen(new FirmwareBusyRetry())
                .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                .subscribe(o -> {
                    // Reached once per item emitted by the association command; each restarts the
                    // timeout timer.
                    mIsConnecting = true;
                    startAssociationTimeoutTimer();
                }, throwable -> {
                    FireLog.e(this, throwable, "Failed to start connecting speaker to a secure wifi");
                    mIsConnecting = false;
                    showCenturionWiFiAssociationError();
                    // CENTPP
                    AnalyticsManager.get().eventIntroWiFiAssociation((mWifi != null) ? mWifi.getSignalStrength() : 0, WiFiAssociationError.CENTPP_ERROR);
                });
    }

    /**
     * Scanned network: associates by SSID, channel and a BSSID taken from the network's access
     * points in list order.
     */
    private void tryConnect(final WiFi wifi, final String typedPassword, final String typedUsername) {
        updateTitle();
        mView.showConnecting();
        mIsConnecting = true;
        if (!CenturionUtils.isFunctionSupported(mDevice, 1024, Features.WiFiScan.Functions.STOP_SCANNING)) {
            long now = System.currentTimeMillis();
            FireLog.i(this, "Current time: %s, Network found last: %s", now, lastNetworkFound);
            if (now - lastNetworkFound < SCAN_STOP_DELAY) {
                Observable.timer(SCAN_STOP_DELAY, TimeUnit.MILLISECONDS, SchedulerProvider.get().ui()).subscribe(delay -> {
                    if (mView != null && getDevice() != null) {
                        FireLog.i(this, "Attempting to try connect again.");
                        tryConnect(wifi, typedPassword, typedUsername);
                    }
                });
                return;
            }
        }
        // Copy consumed by pop: e.g. with access points A, B and C, the first association uses A;
        // any error reaching onErrorResumeNext tries B once, and if B fails the error reaches the
        // subscriber, so C is never used. A resubscription from FirmwareBusyRetry reruns the
        // flatMap and pops the next one, and an empty list makes pop throw into the error path.
        final Deque<WiFi.AccessPoint> accessPointsList = new ArrayDeque<>(wifi.getAccessPoints());
        Observable<Void> setPassword;
        // Unlike tryConnectOther, which zips, the username branch sends the password and then the
        // username one after the other.
        if (!securityTypeRequiresPassword(wifi.getSecurityType())) {
            setPassword = Observable.just(null);
        } else if (!securityTypeRequiresUsername(wifi.getSecurityType())) {
            setPassword = getDevice().setAuthentication(0, typedPassword);
        } else {
            // concatWith sends the username only after the password call completes; takeLast keeps
            // a single item so only one association is issued.
            setPassword = getDevice().setAuthentication(2, typedPassword).concatWith(getDevice().setAuthentication(1, typedUsername)).takeLast(1);
        }
        // Connect. The two steps are chained using flatMap so that onError (of each)
        // fires the subscriber's onError method.
        setPassword
                .flatMap(unused -> {
                    // Issue the association command on response success.
                    return getDevice().associateWiFi(wifi.getSecurityType(), wifi.getSSID(), wifi.getChannel(),
                            accessPointsList.pop().getBSSID());
                })
                .retryWhen(new FirmwareBusyRetry())
                .onErrorResumeNext(throwable -> {
                    // Any upstream error is caught here, including one from setAuthentication, and
                    // association is tried with the next unused access point.
                    if (!accessPointsList.isEmpty()) {
                        return getDevice().associateWiFi(wifi.getSecurityType(), wifi.getSSID(), wifi.getChannel(),
                                accessPointsList.pop().getBSSID());
                    }
                    return Observable.error(throwable);
                })
                .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers()).subscribe(o -> {
                    // The association command was accepted; the outcome arrives later as a status
                    // event or the timeout.
                    mIsConnecting = true;
                    startAssociationTimeoutTimer();
                }, throwable -> {
                    // Only the error is logged and shown here, and mIsConnecting is cleared so the
                    // user can press connect again.
                    FireLog.e(this, throwable, "Failed to start connecting speaker to a secure wifi");
                    mIsConnecting = false;
                    showCenturionWiFiAssociationError();
                });
    }

    /**
     * Association succeeded, so the timeout is cancelled before checking that the device also has
     * an IP connection; getDevice() is dereferenced without a check, so a device must still exist.
     */
    private void onConnectedToWiFi() {
        stopAssociationTimeoutTimer();
        Device device = getDevice();
        device.getConnectionStatus().compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                .subscribe(connectionStatus -> {
                    if (connectionStatus.isConnected()) {
                        FireLog.i(this, "IP address obtained.");
                        mIsConnecting = false;
                        if (mView != null) {
                            updateTitle();
                            mView.showConnected();
                        }
                    } else {
                        // Example: the first check at time t says not connected, so one more check
                        // runs at t plus 5 s; if that fails too, it is reported as association
                        // failure status 2.
                        Observable.timer(5, TimeUnit.SECONDS, SchedulerProvider.get().ui())
                                .flatMap(unused -> device.getConnectionStatus())
                                .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                                .subscribe(secondCheck -> {
                                    if (secondCheck.isConnected()) {
                                        FireLog.i(this, "IP address obtained.");
                                        mIsConnecting = false;
                                        if (mView != null) {
                                            updateTitle();
                                            mView.showConnected();
                                        }
                                    } else {
                                        onConnectionFailed(2);
                                    }


                                }, secondThrowable -> {
                                    FireLog.i(this, "Failed to get connection Status.");
                                    mIsConnecting = false;
                                    showCenturionWiFiAssociationError();
                                });
                    }
                }, throwable -> {
                    FireLog.i(this, "Failed to get connection Status.");
                    mIsConnecting = false;
                    showCenturionWiFiAssociationError();
                });
    }

    /**
     * Guards every async callback against a view that has already gone away.
     */
    private void showCenturionWiFiAssociationError() {
        if (mView != null) {
            mView.showCenturionWiFiAssociationError();
        }
    }

    /**
     * Shared end of a failed attempt: status events pass their status, while the timeout and the
     * failed second IP check pass 2; analytics are sent only while a view exists.
     */
    private void onConnectionFailed(int status) {
        mIsConnecting = false;
        stopAssociationTimeoutTimer();
        if (mView != null) {
            updateTitle();
            mView.showForm();
            if (status == 1) {
                // CENTPP: Authentication Failure
                AnalyticsManager.get().eventIntroWiFiAssociation((mWifi != null) ? mWifi.getSignalStrength() : 0, WiFiAssociationError.AUTHENTICATION_FAIL);

                mView.showAuthenticationFailMessage();
            } else {
                // CENTPP: WiFi association failed
                AnalyticsManager.get().eventIntroWiFiAssociation((mWifi != null) ? mWifi.getSignalStrength() : 0, WiFiAssociationError.ASSOCIATION_FAIL);

                mView.showAssociationFailMessage();
            }
        }
    }

    /**
     * Initializes the view with configuration-dependent properties, like showing the input views
     * relevant to the preset network (password, username, and/or network name input visibility).
     */
    private void setupView() {
        // Order matters: connect starts disabled until onCredentialsChanged validates input, and
        // the name input and type selector appear only in custom mode.
        updateTitle();

        // Show the input form.
        mView.showForm();

        // Initialize the connect button state.
        mView.enableConnectButton(false);

        // Show or hide the custom network name input.
        mView.showNetworkNameInput(mIsCustomWifi);

        // Show or hide the security type selector.
        mView.showSecurityTypeSelector(mIsCustomWifi);

        // Select the initial state for association input depending on whether we're configuring a
        // custom Wi-Fi or a scanned Wi-Fi.
        if (mIsCustomWifi) {
            // Custom mode keeps this description, since setupViewForSecurityType changes
            // descriptions only for scanned networks.
            mView.showOtherWifiDescription();

            // Populate the list of selectable security type options.
            // Set to a Set data structure to remove duplicates.
            Set<String> typeNames = new HashSet<>();
            // The values are already unique, and as a HashSet they reach the view in no guaranteed
            // order.
            typeNames.addAll(mSecurityTypeNames.values());
            // The default selection is the name for constant 0, the localized open label, which
            // needs neither password nor username.
            mView.setSecurityTypeNames(typeNames);

            // Initialize the security type to the open one.
            mView.setSelectedSecurityTypeName(mSecurityTypeNames.get(0));
        } else {
            // A scanned network's type is fixed, so its inputs are set once here.
            setupViewForSecurityType(mWifi.getSecurityType());
        }
    }

    /**
     * Change the visibility of some view elements based on the selected security type.
     *
     * @param securityType The security type constant.
     */
    private void setupViewForSecurityType(int securityType) {
        // Is password / username input needed?
        final boolean securityTypeRequiresPassword = securityTypeRequiresPassword(securityType);
        final boolean securityTypeRequiresUsername = securityTypeRequiresUsername(securityType);

        // Scanned networks whose type needs a username get the enterprise description, and all
        // others, including open ones, get the secure description.
        if (!mIsCustomWifi) {
            if (securityTypeRequiresUsername) {
                mView.showEnterpriseWifiDescription();
            } else {
                mView.showSecureWifiDescription();
            }
        }

        // Show or hide the password input field.
        mView.showPasswordInput(securityTypeRequiresPassword);

        // Show or hide the username input field.
        mView.showUsernameInput(securityTypeRequiresUsername);
    }

    /**
     * @param securityType The security type constant.
     * @return Whether the specified security type requires a password.
     */
    private boolean securityTypeRequiresPassword(int securityType) {
        // Every constant from 1 to 14 plus 17 needs a password, while 0, 15 and 16 do not, e.g. 16
        // (WPS plus the open label) returns false and 17 ("WPS") returns true.
        return isTypeOneOf(securityType, 1, 2, 3, 4, 5, 7, 6, 8, 9, 10, 11, 12, 13, 14, 17);
    }

    /**
     * @param securityType The security type constant.
     * @return Whether the specified security type requires a username.
     */
    private boolean securityTypeRequiresUsername(int securityType) {
        // 9 to 14, a subset of the password set, so any type needing a username also needs a
        // password.
        return isTypeOneOf(securityType, 9, 10, 11, 12, 13, 14);
    }

    /**
     * @param type         The subject type.
     * @param typesToMatch The list of types to check.
     * @return Returns true if the subject type is found in the list of types to check against.
     */
    private boolean isTypeOneOf(int type, Integer... typesToMatch) {
        // The int is boxed and compared with equals by a linear scan of the boxed varargs.
        return Arrays.asList(typesToMatch).contains(type);
    }

    /**
     * In custom mode the current selector name must be a key of mSecurityTypes.
     */
    private boolean needsPassword() {
        // Is password input needed?
        return (!mIsCustomWifi && securityTypeRequiresPassword(mWifi.getSecurityType())) ||
                mIsCustomWifi && securityTypeRequiresPassword(mSecurityTypes.get(mView.getSelectedSecurityTypeName()));
    }

    private boolean needsUsername() {
        // Is username input needed?
        return !mIsCustomWifi && securityTypeRequiresUsername(mWifi.getSecurityType()) ||
                mIsCustomWifi && securityTypeRequiresUsername(mSecurityTypes.get(mView.getSelectedSecurityTypeName()));
    }

    /**
     * A network name is required only in custom mode, and whitespace-only input counts as empty.
     */
    private boolean isNetworkNameValid() {
        return (!mIsCustomWifi || mView.getTypedNetworkName().trim().length() > 0);
    }

    private boolean isPasswordValid() {
        return (!needsPassword() || mView.getTypedPassword().trim().length() > 0);
    }

    private boolean isUsernameValid() {
        return (!needsUsername() || mView.getTypedUsername().trim().length() > 0);
    }

    /**
     * Called before each state change, so the title shows the SSID, or the custom-network title
     * when mWifi is null.
     */
    private void updateTitle() {
        if (mIsCustomWifi) {
            mView.showOtherWifiTitle();
        } else {
            mView.showTitle(mWifi.getSSID());
        }
    }

    /**
     * Cancels any earlier timer first so at most one is pending; on expiry it reports
     * RESPONSE_TIMEOUT, and onConnectionFailed(2) then also reports ASSOCIATION_FAIL if a view
     * exists.
     */
    private void startAssociationTimeoutTimer() {
        stopAssociationTimeoutTimer();
        mAssociationTimeoutTimer = Observable.timer(ASSOCIATION_TIMEOUT_S, TimeUnit.SECONDS, SchedulerProvider.get().ui())
                .subscribe(timePassed -> {
                    FireLog.e(this, new TimeoutException(), "WiFi association timeout.");
                    // CENTPP: Centurion Timeout
                    AnalyticsManager.get().eventIntroWiFiAssociation((mWifi != null) ? mWifi.getSignalStrength() : 0,
                            WiFiAssociationError.RESPONSE_TIMEOUT);

                    onConnectionFailed(2);
                });
    }

    /**
     * Safe to call repeatedly: it does nothing when no timer is pending.
     */
    private void stopAssociationTimeoutTimer() {
        if (mAssociationTimeoutTimer != null) {
            mAssociationTimeoutTimer.unsubscribe();
            mAssociationTimeoutTimer = null;
        }
    }

}
