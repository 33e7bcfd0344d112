/*
 * Drives the grouping screen: BLE scan results arrive through onReceiverFoundEvent, build a map of
 * nearby receivers keyed by address, and are sorted into an ordered drawer list and a connected
 * list that the view mirrors by position. Drag callbacks queue join or leave operations, which
 * ReceiverOperationQueue runs one at a time on its own thread after latches confirm the
 * broadcaster has started. Broadcaster status, MAC and audio mode reach the presenter through
 * RxJava calls and event-bus subscribers, and fields share them with that thread. onStart must
 * build the queue before any drag arrives, and onStop caches state and stops the queue.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.garnelix.logiux.newjackcity.analytics.AnalyticsManager;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.GroupingReceiverFirmwareUpdateEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.ShowGroupingAuthGuideEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.ShowGroupingGuideEvent;
import com.garnelix.logiux.newjackcity.helper.ReceiverCache;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.manager.DeviceChronicler;
import com.garnelix.logiux.newjackcity.manager.DeviceRec;
import com.garnelix.logiux.newjackcity.model.DeviceType;
import com.garnelix.logiux.newjackcity.model.GroupingMember;
import com.garnelix.logiux.newjackcity.presenter.IGroupingPresenter;
import com.garnelix.logiux.newjackcity.presenter.base.DeviceDependentPresenter;
import com.garnelix.logiux.newjackcity.utils.NameCacher;
import com.garnelix.logiux.newjackcity.utils.schedulers.SchedulerProvider;
import com.garnelix.logiux.newjackcity.view.IGroupingView;
import com.garnelix.ue.centurion.ble.BLEAdvertisementInfo;
import com.garnelix.ue.centurion.ble.BLEDiscoverer;
import com.garnelix.ue.centurion.connection.ConnectionType;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.devicedata.AudioMode;
import com.garnelix.ue.centurion.devicedata.BroadcasterInfo;
import com.garnelix.ue.centurion.devicedata.BroadcasterStatus;
import com.garnelix.ue.centurion.eventbus.CenturionEventBus;
import com.garnelix.ue.centurion.eventbus.event.AuthorizationFailedEvent;
import com.garnelix.ue.centurion.eventbus.event.AuthorizationStatus;
import com.garnelix.ue.centurion.eventbus.event.ReceiverCountEvent;
import com.garnelix.ue.centurion.eventbus.event.ReceiverFoundEvent;
import com.garnelix.ue.centurion.exceptions.MessageErrorResultException;
import com.garnelix.ue.centurion.exceptions.OperationException;
import com.garnelix.ue.centurion.exceptions.UnsupportedCommandException;
import com.garnelix.ue.centurion.feature.Features;
import com.garnelix.ue.centurion.grouping.ReceiverManager;
import com.garnelix.ue.centurion.utils.FirmwareBusyRetry;
import com.garnelix.ue.centurion.utils.PermissionUtils;
import com.garnelix.ue.centurion.utils.RetryWithDelay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;

/**
 * Presents grouping screen functionality
 * @see com.garnelix.logiux.newjackcity.view.IGroupingView
 */
public class GroupingPresenter extends DeviceDependentPresenter<IGroupingView> implements IGroupingPresenter {

    /**
     * Delay handed to RetryWithDelay when leaveReceiver retries a stop that failed with error code
     * 10.
     */
    private static final int RECEIVER_STOP_DELAY = 4000; //ms
    /**
     * A member whose last advertisement is older than this (15000 ms) is dropped by
     * checkKnownMembers from the map, the drawer, the connected list and ReceiverCache.
     */
    private static final long MEMBER_DISCONNECTION_TIMEOUT = 15*1000; //ms
    /**
     * Seconds that startBroadcasterTimeout waits for a started status before giving up and showing
     * the failure dialog.
     */
    private static final long BROADCASTER_START_TIMEOUT = 10; //seconds
    /**
     * The balance slider runs from 0 to BALANCE_MAX with BALANCE_VALUE (128) as centre.
     * balanceInByte shifts it to a signed byte, so 0 becomes -128, 128 becomes 0 and 255 becomes
     * 127.
     */
    private static final int BALANCE_MAX = 255;
    private static final int BALANCE_VALUE = 128;

    /**
     * Local copy of the broadcaster's audio mode, replaced whenever a broadcaster status arrives.
     * isStereoMode treats 0 as double-up and any other value as stereo.
     */
    private AudioMode audioMode = new AudioMode(0, 1);
    private BroadcasterStatus currentBroadcasterState;
    /**
     * Every receiver seen in scans, keyed by address. processReceiverFoundEvent creates the
     * entries, and they leave the map only when they time out in checkKnownMembers.
     */
    private Map<String, GroupingMember> groupingMembers = new HashMap<>();
    /**
     * Ordered addresses shown in the drawer. Positions in this list are what the view receives in
     * notifyItemInserted and notifyItemRemoved, so the list and the view must change together.
     */
    private List<String> drawerMembers = new ArrayList<>();
    /**
     * Addresses counted as in this group. Its size picks solo (0), double-up (1) or multi-grouping
     * (more than 1) UI.
     */
    private List<String> connectedMembers = new ArrayList<>();
    /**
     * Rebuilt on every onStart, because stop() interrupts the worker thread and a Java thread
     * cannot be started again.
     */
    private ReceiverOperationQueue receiverOperationQueue;
    /**
     * Set while a startBroadcast call is outstanding, so startBroadcastingIfNeeded does not issue
     * another. A status event, a start error or the start timeout clears it.
     */
    private boolean isBroadcasterStarting = false;
    /**
     * Set when starting the broadcaster fails with OperationException code 10. While it is true,
     * dropping a drawer member shows the view's busy-broadcaster dialog instead of queueing a
     * join.
     */
    private boolean isBroadcasterPlayingAlexa = false;
    /**
     * True while a drawer member is dragged over the group area, which makes updateDrawerLabel
     * count one fewer speaker.
     */
    private boolean isKeepingDrawerMember = false;
    /**
     * Our access-point MAC from getAPMAC. Advertisements that carry the same MAC, compared without
     * regard to case, mark a receiver as connected to this group.
     */
    private String broadcasterMAC;
    /**
     * currentBalance is the last value the device accepted. nextBalance is the newest value
     * requested and may run ahead of it while a write is in flight.
     */
    private int currentBalance = BALANCE_VALUE;
    private int nextBalance = BALANCE_VALUE;
    /**
     * Guards setBalance so that at most one setStereoBalance call runs at a time.
     */
    private boolean isBalanceChanging = false;
    /**
     * Set the first time any receiver reaches CONNECTED. Nothing in this class clears it, and
     * while it is true BroadcasterRestartStrategy never asks for a restart.
     */
    private boolean isReceiverAddedSuccessfully = false;
    /**
     * The pending 10-second start timer, kept so that a started status or a start error can cancel
     * it.
     */
    private Subscription broadcasterStartTimeout = null;
    /**
     * joinReceiver's first step writes this field, and its startReceiver step reads it later in
     * the same chain.
     */
    private BroadcasterInfo broadcasterInfo;
    /**
     * True from the volume-sync press until the sync animation ends or the reset fails. It keeps
     * updateVolumeSyncButton from showing the button again in the middle of a sync.
     */
    private boolean volumeSyncing = false;
    /**
     * checkFeature recreates this, so each device connection gets its own restart budget.
     */
    private BroadcasterRestartStrategy broadcasterRestartStrategy;

    /**
     * elapsedRealtime of the last UI refresh that ignoreUIUpdate let through.
     */
    private long lastUIUpdateTime;

    public GroupingPresenter(String nameSpace) {
        // checkNotNull throws NullPointerException on a null namespace before the superclass sees
        // it.
        super(Preconditions.checkNotNull(nameSpace));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The queue must exist and its thread must be alive before anything calls addToQueue,
        // otherwise addToQueue throws IllegalStateException.
        receiverOperationQueue = new ReceiverOperationQueue();
        getReceiverOperationQueue().start();
        checkFeature();
    }

    @Override
    public void onStop() {
        // Audio mode and broadcaster state are cached here so that restoreCachedState can read
        // them back when ReceiverCache reports the cache valid.
        saveStateInCache();
        // Leaves a scan running but switches it away from the receiver filter.
        stopReceiverScan();
        getReceiverOperationQueue().stop();
        super.onStop();
    }

    /**
     * With a device present, this starts the receiver scan, paints the host colour and name, asks
     * the broadcaster for its state and refreshes the member lists. Without a device the screen
     * closes.
     */
    private void checkFeature(){
        if(getDevice() != null) {
            broadcasterRestartStrategy = new BroadcasterRestartStrategy();
            startReceiverScan();
            updateBroadcasterUI();
            initBroadcasterState();
            updateMembersState();
        } else {
            // Posting to a Handler on the current thread's Looper defers the close until the
            // current call, such as onStart, has returned.
            new Handler().post(() -> closeView());
        }
    }

    private void saveStateInCache(){
        ReceiverCache.get().setAudioMode(audioMode);
        ReceiverCache.get().setCurrentBroadcasterState(currentBroadcasterState);
    }

    /**
     * Called when the view's container is ready. It repopulates connected members from
     * ReceiverCache, so the group appears without waiting for advertisements.
     */
    private void restoreCachedState(){

        if(ReceiverCache.get().isCacheValid()) {
            audioMode = ReceiverCache.get().getAudioMode();
            currentBroadcasterState = ReceiverCache.get().getCurrentBroadcasterState();
            for (GroupingMember member : ReceiverCache.get().getCachedReceivers()) {
                // Addresses that are already connected are skipped, so a second call adds no
                // duplicates to the list or the view.
                if (!connectedMembers.contains(member.getAddress())) {
                    // Cached members count as connected until a later scan or the 15-second
                    // timeout changes that.
                    member.setConnectionState(GroupingMember.ReceiverConnectionState.CONNECTED);
                    groupingMembers.put(member.getAddress(), member);
                    connectedMembers.add(member.getAddress());
                    addNewMemberOnView(member);
                    updateUI();
                }
            }
            initCurrentStereoBalance(currentBroadcasterState);
        }
    }

    /**
     * MAIN thread mode means scan results update the member collections on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiverFoundEvent(ReceiverFoundEvent receiverFoundEvent){
        processReceiverFoundEvent(receiverFoundEvent.address,
                receiverFoundEvent.discoveryInfo);
    }

    private void processReceiverFoundEvent(String address, BLEAdvertisementInfo bleInfo){
        // Our own speaker and any advertiser that is currently broadcasting are never treated as
        // receivers. The throttled UI refresh below still runs for them.
        if(!address.equals(getAddress()) && !bleInfo.isBroadcasting()) {
            FireLog.d(this, "Found receiver: " + address + " isBroadcasting = " + bleInfo.isBroadcasting()
                    + " BroadcasterMAC = " +  bleInfo.getBroadcasterMAC());

            GroupingMember member = null;
            // A known receiver keeps its object, so name, connection state and ignore time set
            // elsewhere survive new advertisements. A new receiver takes any name that NameCacher
            // has stored.
            if (groupingMembers.containsKey(address)) {
                member = groupingMembers.get(address);
            } else {
                member = new GroupingMember(address, bleInfo);
                String name = NameCacher.checkDeviceName(address);
                if(!TextUtils.isEmpty(name)) {
                    member.setName(name);
                    FireLog.v(this, "Cached name for " + member.getAddress() + " is " + name);
                }
                groupingMembers.put(address, member);
            }

            // checkKnownMembers compares this timestamp against MEMBER_DISCONNECTION_TIMEOUT.
            member.setLastTimeSeen(SystemClock.elapsedRealtime());
            updateMemberConnectionState(member, bleInfo.getBroadcasterMAC()
                    .getAddress());
        }

        // The refresh runs at most once per second. Skipped events have still updated their member
        // above, so the next allowed refresh shows them.
        if(!ignoreUIUpdate()) {
            FireLog.d(this, "doing UI update");
            updateMembersState();
        } else {
            FireLog.d(this, "ignoring UI update");
        }
    }

    /**
     * checkKnownMembers must run first, because it prunes timed-out members and moves others
     * between the drawer and the connected list. The container transition and the UI refresh then
     * read those lists.
     */
    private void updateMembersState(){
        checkKnownMembers();
        recheckAndTransitContainerState();
        updateUI();
    }

    /**
     * Updates the timestamp only when it lets the update through. With events arriving every
     * 500 ms, the UI refreshes about once a second.
     */
    private boolean ignoreUIUpdate() {
        // skip UI update if the previous one was less than 1 second ago
        long timeElpased = SystemClock.elapsedRealtime() - lastUIUpdateTime;
        if (timeElpased < (1 * 1000)) {
            return true;
        }
        lastUIUpdateTime = SystemClock.elapsedRealtime();
        return false;
    }

    /**
     * Example: our MAC is AA:BB:CC:DD:EE:01 and an advert for a CONNECTING member reports
     * aa:bb:cc:dd:ee:01, so the member becomes CONNECTED. If the advert reports another non-zero
     * MAC, the member becomes DISCONNECTED and is flagged as part of another group.
     */
    private void updateMemberConnectionState(GroupingMember member,  String broadcasterMAC){
        GroupingMember.ReceiverConnectionState connectionState = member.getConnectionState();
        // Without a known broadcaster MAC this branch cannot match, so every receiver falls
        // through to the else branch.
        if(isBroadcasterMACAvailable() && getBroadcasterMAC().equalsIgnoreCase(broadcasterMAC)
                && connectionState != GroupingMember.ReceiverConnectionState.DISCONNECTING) {
            member.setConnectionState(GroupingMember.ReceiverConnectionState.CONNECTED);
            member.setPartOfOtherGroup(false);
        } else if(connectionState != GroupingMember.ReceiverConnectionState.CONNECTING
                || !member.isUpdateIgnored()){
            // The else branch runs for a mismatch unless the member is CONNECTING and
            // isUpdateIgnored is true. A CONNECTING member that reaches this point still does not
            // report our MAC, so the timeout message is shown before it goes DISCONNECTED.
            if (connectionState == GroupingMember.ReceiverConnectionState.CONNECTING) {
                // Joining receiver did not receive an ack from broadcaster
                showConnectionTimeoutMessage();
            } else if (!broadcasterMAC.equalsIgnoreCase("00:00:00:00:00:00")) {
                // A non-zero MAC that is not ours means the receiver follows another broadcaster.
                // The all-zero MAC clears the flag instead.
                member.setPartOfOtherGroup(true);
            } else {
                member.setPartOfOtherGroup(false);
            }
            member.setConnectionState(GroupingMember.ReceiverConnectionState.DISCONNECTED);
        }
    }

    /**
     * The local audioMode changes only after the device confirms the new mode. Both outcomes
     * refresh the double-up controls and the sync button, so the view matches the stored mode.
     */
    private void setAudioMode(int audioMode){
        if(getDevice() != null) {
            getDevice().setAudioMode(audioMode)
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(result -> {
                        FireLog.v(this, "Successfully set audio mode to " + AudioMode.getName(audioMode));
                        GroupingPresenter.this.audioMode.setAudioMode(audioMode);
                        // Switching to mode 0 re-centres the balance to 128 through the coalescing
                        // balance path.
                        if(audioMode == 0) {
                            resetBalance();
                            selectDoubleUpButton();
                        } else {
                            selectStereoButton();
                        }
                        updateDoubleUpControls();
                        updateVolumeSyncButton();
                    }, err -> {
                        FireLog.e(this, err, "Failed to set" + AudioMode.getName(audioMode) + " mode");
                        updateDoubleUpControls();
                        updateVolumeSyncButton();
                    });
        }
    }

    private void selectStereoButton(){
        if(mView != null) {
            mView.selectStereoButton();
        }
    }

    private void selectDoubleUpButton(){
        if(mView != null){
            mView.selectDoubleUpButton();
        }
    }

    /**
     * Addresses are collected first and removed in a second loop, because removing from a HashMap
     * while iterating its keySet would throw ConcurrentModificationException.
     */
    private void checkKnownMembers(){
        List<String> timedOutReceivers = new ArrayList<>();
        List<GroupingMember> activeReceivers = new ArrayList<>();
        // check if we are receiving data from known receivers or not
        for(String address:groupingMembers.keySet()){
            GroupingMember member = groupingMembers.get(address);
            // Example: a member last seen at 100000 ms is checked at 116000 ms. 16000 is more than
            // 15000, so it times out. Checked at 114000 ms, it stays.
            if(SystemClock.elapsedRealtime() - member.getLastTimeSeen()
                    > MEMBER_DISCONNECTION_TIMEOUT){
                timedOutReceivers.add(address);
            } else {
                // CONNECTING members are left out of checkActiveMembers, so a pending join is not
                // pushed back to the drawer.
                if(member.getConnectionState() != GroupingMember.ReceiverConnectionState.CONNECTING){
                    activeReceivers.add(member);
                }
            }
        }

        // Each timed-out receiver leaves the drawer, the connected list, the cache and finally the
        // map.
        for(String address:timedOutReceivers){
            removeDeviceFromDrawer(address);
            disconnectMember(address);
            groupingMembers.remove(address);
            FireLog.i(this,"removing receiver from list: " + address);
        }

        checkActiveMembers(activeReceivers);
    }

    /**
     * The cache entry is always dropped. View removal and popup cancel happen only when the
     * address was in the connected list, so a second call for the same address changes nothing
     * else.
     */
    private void disconnectMember(String address) {
        ReceiverCache.get().remove(address);
        if (connectedMembers.indexOf(address) != -1) {
            connectedMembers.remove(address);
            removeConnectedMemberFromView(address);
            interruptAuthPopUp(address);
        }
    }

    private void removeConnectedMemberFromView(String address){
        if(mView != null) {
            mView.removeConnectedMemberFromView(address);
            mView.showAddToGroupLabel(hasTransitingMember());
        }
    }

    private void removeDeviceFromDrawer(String address){
        // The index is read before removal, so the view is told the position the row had.
        int index = drawerMembers.indexOf(address);
        if(index != -1){
            drawerMembers.remove(address);
            if(mView != null) {
                mView.notifyItemRemoved(index);
            }
        }
    }

    private void addMemberToDrawer(String address, int position) {
        // Duplicates are ignored, so adding an address already in the drawer neither moves it nor
        // notifies the view.
        if (drawerMembers.indexOf(address) == -1) {
            drawerMembers.add(position, address);
            if (mView != null){
                mView.notifyItemInserted(position);
            }
        }
    }

    /**
     * Connected members move from the drawer to the group and are written to the cache. Members in
     * any other state leave the group and are appended to the end of the drawer.
     */
    private void checkActiveMembers(List<GroupingMember> activeReceivers){
        for (GroupingMember activeReceiver : activeReceivers) {
            if (activeReceiver.getConnectionState() == GroupingMember.ReceiverConnectionState.CONNECTED) {
                // mark member as connected
                if (connectedMembers.indexOf(activeReceiver.getAddress()) == -1) {
                    connectedMembers.add(activeReceiver.getAddress());
                    // Once set, this flag stops BroadcasterRestartStrategy from asking for a
                    // restart.
                    isReceiverAddedSuccessfully = true;
                    // The success event fires only when this addition takes the list from empty to
                    // one member.
                    if (connectedMembers.size() == 1) {
                        AnalyticsManager.get().eventGroupingSuccess();
                    }
                }

                removeDeviceFromDrawer(activeReceiver.getAddress());
                addNewMemberOnView(activeReceiver);
                ReceiverCache.get().addOrUpdate(activeReceiver);
                interruptAuthPopUp(activeReceiver.getAddress());
            } else {
                disconnectMember(activeReceiver.getAddress());
                removeConnectedMemberFromView(activeReceiver.getAddress());
                interruptAuthPopUp(activeReceiver.getAddress());
                // Appending at drawerMembers.size() places returning speakers at the end of the
                // drawer.
                addMemberToDrawer(activeReceiver.getAddress(), drawerMembers.size());
            }
        }
    }

    private void interruptAuthPopUp(String address) {
        if (mView != null){
            mView.cancelAuthPopUp(address);
        }
    }

    /**
     * Queues a GET_NAME operation. The member is flagged as fetching before it enters the queue,
     * and fetchName clears the flag once the name arrives.
     */
    private void checkMemberName(GroupingMember member){
        if(member.shouldUpdateName()){
            FireLog.d(this, "Fetching name for", member.getAddress());
            member.setFetchingName(true);
            Operation operation = new Operation(Operation.GET_NAME, member);
            getReceiverOperationQueue().addToQueue(operation);
        }
    }

    private void recheckAndTransitContainerState() {
        if(mView != null) {
            mView.recheckAndTransitContainerState();
        }
    }


    private void addConnectedMemberToView(GroupingMember member){
        if(mView != null) {
            mView.addConnectedMemberToView(member);
            mView.showAddToGroupLabel(hasTransitingMember());
        }
    }

    private void addNewMemberOnView(GroupingMember member) {
        if(mView != null) {
            mView.addNewMemberOnView(member);
            mView.showAddToGroupLabel(hasTransitingMember());
        }
    }

    /**
     * Checks if Broadcaster is started and got it's MAC address
     *
     * @return true if broadcaster MAC is available false otherwise
     */
    private boolean isBroadcasterMACAvailable(){
        return !TextUtils.isEmpty(broadcasterMAC)
                && !"00:00:00:00:00:00".equalsIgnoreCase(broadcasterMAC);
    }

    private String getBroadcasterMAC(){
        return broadcasterMAC;
    }

    /**
     * The connected count picks the layout: 0 is solo, 1 is double-up and 2 or more is
     * multi-grouping. Exactly one of the three checks is true at a time.
     */
    private boolean isSoloState(){
        return connectedMembers.isEmpty();
    }

    private boolean isDoubleUpState(){
        return connectedMembers.size() == 1;
    }

    private boolean isMultiGroupingState(){
        return connectedMembers.size() > 1;
    }

    /**
     * Does nothing until every Bluetooth permission from PermissionUtils is granted through the
     * view. With no view attached, the scan is not started.
     */
    private void startReceiverScan(){
        if(!arePermissionsGranted()) {
            return;
        }

        // If no scan is running, one starts with filter 2. If a scan runs with another filter, the
        // filter is switched and found devices are cleared, so results from the old filter are
        // dropped.
        if(!BLEDiscoverer.getInstance().isSearching()){
            FireLog.i(this, "starting receiver scan");
            BLEDiscoverer.BLEScanFilter scanModel = new BLEDiscoverer.BLEScanFilter(2);
            BLEDiscoverer.getInstance().beginDeviceSearch(scanModel);
        } else if(!BLEDiscoverer.getInstance().isReceiverSearching()){
            FireLog.i(this, "changing receiver scan filter");
            BLEDiscoverer instance = BLEDiscoverer.getInstance();
            instance.setScanFilter(new BLEDiscoverer.BLEScanFilter(2));
            instance.clearFoundDevices();
        }
    }

    private boolean arePermissionsGranted(){
        if(mView == null) return false;

        for(String permission : PermissionUtils.getBluetoothPermissions()){
            if(!mView.arePermissionsGranted(permission)){
                return false;
            }
        }

        return true;
    }

    /**
     * Mirrors startReceiverScan with filter 1. It starts a scan even when none was running, so
     * leaving this screen leaves scanning on.
     */
    private void stopReceiverScan(){
        if(!BLEDiscoverer.getInstance().isSearching()){
            FireLog.i(this, "starting normal scan");
            BLEDiscoverer.BLEScanFilter scanModel = new BLEDiscoverer.BLEScanFilter(1);
            BLEDiscoverer.getInstance().beginDeviceSearch(scanModel);
        } else if(BLEDiscoverer.getInstance().isReceiverSearching()){
            FireLog.i(this, "changing to normal scan filter");
            BLEDiscoverer instance = BLEDiscoverer.getInstance();
            instance.setScanFilter(new BLEDiscoverer.BLEScanFilter(1));
            instance.clearFoundDevices();
        }
    }

    private void updateBroadcasterUI(){
        beginBroadcasterColorUpdate();
        beginBroadcasterNameUpdate();
    }

    /**
     * Example: three drawer members with one of them dragged over the group shows a count of two.
     */
    private void updateDrawerLabel() {
        if (mView != null){
            mView.showSpeakersFoundCount(drawerMembers.size() - (isKeepingDrawerMember ? 1 : 0));
        }
    }

    private void beginBroadcasterNameUpdate() {
        if (mView != null){
            mView.setHostName(getDeviceName());
            mView.showHostNameCloud(true);
        }
    }

    private void beginBroadcasterColorUpdate(){
        updateColorScheme(getDeviceColor());
    }

    /**
     * Returns the colour stored in the host's record, or 261 when there is no address or no
     * record.
     */
    private int getDeviceColor() {
        if(getAddress() != null) {
            DeviceRec deviceRec = DeviceChronicler.get().getDeviceRec(getAddress());
            if (deviceRec != null){
                return deviceRec.getColor();
            }
        }

        return 261;
    }

    /**
     * When no record exists, this falls back to the upper-cased display name of the device type
     * derived from the colour.
     */
    private String getDeviceName(){
        if(getAddress() != null) {
            DeviceRec deviceRec = DeviceChronicler.get().getDeviceRec(getAddress());
            if (deviceRec != null) {
                return deviceRec.getName();
            }
        }

        return DeviceType.byColor(getDeviceColor()).displayName.toUpperCase();
    }

    private void updateColorScheme(int primaryToneId){
        if(mView != null) {
            mView.setMainDeviceColor(primaryToneId);
        }
    }

    private void updateUI(){
        updateHostName();
        updateDoubleUpControls();
        updateDrawerLabel();
        updateTitle();
        updateVolumeSyncButton();
    }

    /**
     * More than one member and no sync running shows the button. Otherwise solo or stereo hides
     * it. Otherwise, with one member in mode 0, the button shows unless a sync is running. With
     * several members in mode 0 and a sync running, nothing changes.
     */
    private void updateVolumeSyncButton() {
        if (isMultiGroupingState() && !isVolumeSyncing()){
            showVolumeSyncButton();
        } else if (isSoloState() || isStereoMode()) {
            hideVolumeSyncIndicator();
        } else if (! isVolumeSyncing()) {
            showVolumeSyncButton();
        }
    }

    private boolean isStereoMode() {
        return audioMode.getAudioMode() != 0;
    }

    /**
     * Double-up controls appear only with exactly one connected member and no member CONNECTING,
     * and they replace the host name cloud.
     */
    private void updateDoubleUpControls(){
        if(mView != null){
            if (isDoubleUpState() && !hasTransitingMember()) {
                mView.showDoubleUpControls(audioMode);
                mView.showHostNameCloud(false);
            } else {
                mView.hideDoubleUpControls();
            }
        }
    }

    /**
     * True while any known member has a join in progress. It hides the double-up controls and the
     * host name and drives the add-to-group label.
     */
    private boolean hasTransitingMember(){
        for(String address:groupingMembers.keySet()){
            GroupingMember member = groupingMembers.get(address);
            if(member.getConnectionState() == GroupingMember.ReceiverConnectionState.CONNECTING) {
                return true;
            }
        }
        return false;
    }

    /**
     * The host name cloud shows only with a device present, no connected members and no pending
     * join.
     */
    private void updateHostName(){
        if(mView != null){
            mView.showHostNameCloud(getDevice() != null && isSoloState() && !hasTransitingMember());
        }
    }

    private void updateTitle(){
        if(mView != null){
            mView.updateTitle(connectedMembers.size());
        }
    }

    @Override
    public void onDummyDevicePressed() {
        if (mView != null) {
            mView.showGetStartedDialog();
        }
    }

    @Override
    public void onHostNameRequest() {
        updateHostName();
    }

    @Override
    public int getDrawerMembersSize() {
        return drawerMembers.size();
    }

    @Override
    public GroupingMember getMember(String address) {
        return groupingMembers.get(address);
    }

    @Override
    public String getDrawerMember(int index) {
        return drawerMembers.get(index);
    }

    @Override
    public AudioMode getAudioMode() {
        return this.audioMode;
    }

    /**
     * The busy flag is checked first, then membership in another group, and only a free receiver
     * is queued. When no one is connected yet, the grouping-start analytics event also fires.
     */
    @Override
    public void onAddMemberDragEnded(GroupingMember member, boolean animCompleted) {
        isKeepingDrawerMember = false;
        if(isBroadcasterPlayingAlexa){
            onBroadcasterPlayingAlexa(member);
        } else if (member.isPartOfOtherGroup()) {
            FireLog.i(this, "this receiver is part of other group.");
            // Receiver is already part of another group. Show prompt asking whether to add it to this group
            mView.showPromptToJoinThisGroup(member);
        } else {
            // Queueing before the start request works because the worker thread waits on
            // broadcasterStartLock until a started status, an error or the timeout releases it.
            addToJoinQueue(member);
            beforeAddToQueue(member);
            if (connectedMembers.size() == 0){
                AnalyticsManager.get().eventOnGroupingStart();
            }
        }
    }

    /**
     * Starts the broadcaster if no start is pending and stamps the member's ignore time. It then
     * marks the member CONNECTING, a state that updateMemberConnectionState leaves alone while
     * isUpdateIgnored holds.
     */
    private void beforeAddToQueue(GroupingMember member) {
        startBroadcastingIfNeeded();
        member.setStatusIgnoreTime(SystemClock.elapsedRealtime());
        member.setConnectionState(GroupingMember.ReceiverConnectionState.CONNECTING);
        updateDoubleUpControls();
        updateHostName();
    }

    /**
     * The leave is queued ahead of the join, so the worker thread stops the receiver's current
     * membership before starting it for this group.
     */
    @Override
    public void leaveOtherAndJoinThisGroup(GroupingMember member) {
        beforeAddToQueue(member);
        addToLeaveQueue(member);
        addToJoinQueue(member);
    }

    /**
     * Clearing the busy flag lets the next drop try to start the broadcaster again.
     */
    @Override
    public void OnBroadcasterBusyConfirmed() {
        isBroadcasterPlayingAlexa = false;
    }

    @Override
    public void onDrawerMemberDragEntered() {
        isKeepingDrawerMember = true;
        updateDrawerLabel();
    }

    @Override
    public void onDrawerMemberDragExited() {
        isKeepingDrawerMember = false;
        updateDrawerLabel();
    }

    @Override
    public void onReceiverFwUpdateConfirmed(String address) {
        FireLog.d(this, "Request to receiver Fw update - " + address);
        NJCEventBus.get().post(new GroupingReceiverFirmwareUpdateEvent(address));
    }

    /**
     * A cancelled firmware update resets the member to DISCONNECTED with its ignore time at 0.
     */
    @Override
    public void onReceiverFwUpdateCancelled(String address) {
        FireLog.d(this, "Receiver Fw update cancelled - " + address);
        invalidateReceiverConnectionState(address);
    }

    private void invalidateReceiverConnectionState(String address) {
        GroupingMember member = groupingMembers.get(address);
        if (member != null){
            member.setConnectionState(GroupingMember.ReceiverConnectionState.DISCONNECTED);
            member.setStatusIgnoreTime(0);
        }
    }

    /**
     * Shared by the drop handler and by the worker thread when the busy flag is set. The member
     * goes back to DISCONNECTED and the view shows its busy-broadcaster dialog.
     */
    private void onBroadcasterPlayingAlexa(GroupingMember member) {
        FireLog.i(this, "Broadcaster is Playing Alexa");
        member.setConnectionState(GroupingMember.ReceiverConnectionState.DISCONNECTED);
        mView.showBroadcasterPlayingAlexaDialog();
    }

    /**
     * On reconnect the disconnected banner is hidden and checkFeature runs again, which creates a
     * fresh restart strategy and rescans.
     */
    @Override
    protected void onDeviceConnected(ConnectionType connectionType) {
        if(mView != null) {
            mView.hideBroadcasterDisconnectedMessage(getDeviceName());
            checkFeature();
        }
    }

    @Override
    protected void onDeviceDisconnected(ConnectionType connectionType) {
        if(mView != null) {
            mView.showBroadcasterDisconnectedMessage(getDeviceName());
        }
    }

    private boolean isNeedToStartBroadcaster() {
        return !isBroadcasterStarting;
    }

    /**
     * Loads the broadcaster's status once at start. It stores mode and state, syncs the balance
     * slider and, if the broadcaster already runs, fetches its MAC. Errors are dropped.
     */
    private void initBroadcasterState() {
        getDevice().getBroadcasterStatus()
                .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                .flatMap(currentBroadcasterState -> {
                    audioMode = currentBroadcasterState.getAudioMode();
                    this.currentBroadcasterState = currentBroadcasterState;
                    initCurrentStereoBalance(currentBroadcasterState);
                    if (currentBroadcasterState.isStarted()) {
                        updateBroadcasterMAC();
                    }
                    return Observable.just(currentBroadcasterState);
                })
                .subscribe(broadcasterStatus -> {}, err -> {});
    }

    /**
     * If the broadcaster's state is 0, this issues startBroadcast(1) and arms the 10-second
     * timeout. Otherwise it asks for the receiver count. The count either triggers one restart or,
     * after fetching a missing MAC, releases the worker thread's restart lock.
     */
    private void startBroadcastingIfNeeded(){
        if(isNeedToStartBroadcaster()) {
            FireLog.i(this, "Getting broadcaster status");
            getDevice().getBroadcasterStatus()
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .flatMap(currentBroadcasterState -> {
                        this.currentBroadcasterState = currentBroadcasterState;
                        audioMode = currentBroadcasterState.getAudioMode();
                        initCurrentStereoBalance(currentBroadcasterState);
                        FireLog.i(this, "Current broadcaster status. State: " + currentBroadcasterState.toString());
                        // isBroadcasterStarting is checked again here because another start may
                        // have begun while the status request was running.
                        if (!isBroadcasterStarting
                                && currentBroadcasterState.getState() == 0) {
                            FireLog.i(this, "Starting broadcasting");
                            isBroadcasterStarting = true;
                            startBroadcasterTimeout();
                            return getDevice().startBroadcast(1)
                                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers());
                        } else {
                            // This nested subscription is not part of the outer chain, which
                            // completes with the current status at once. An error from the count
                            // request still releases the restart lock.
                            getDevice().getReceiverCount().subscribe(count -> {
                                FireLog.i(this, "receiver count is: " + count);
                                // started previously or starting right now.
                                if (broadcasterRestartStrategy.isRestartRequired(count)) {
                                    restartBroadcaster();
                                } else if (!isBroadcasterMACAvailable()
                                        && currentBroadcasterState.isStarted()) {
                                    updateBroadcasterMAC();
                                    getReceiverOperationQueue().notifyRestartLock();
                                } else {
                                    getReceiverOperationQueue().notifyRestartLock();
                                }
                            }, err -> getReceiverOperationQueue().notifyRestartLock());

                            return Observable.just(this.currentBroadcasterState);
                        }
                    }).retryWhen(new FirmwareBusyRetry())
                    .subscribe(val -> isBroadcasterPlayingAlexa = false, err -> {
                        // Any emission means the start went through, so the busy flag is cleared.
                        // Any error resets the starting flag.
                        isBroadcasterStarting = false;
                        FireLog.e(this, err, "Broadcaster failed to start");
                        // Error code 10 sets the busy flag, cancels the timer and releases the
                        // start latch while the broadcaster is still not started, which makes the
                        // worker thread clear its queue. Any OperationException also releases the
                        // restart lock.
                        if (err.getCause() instanceof OperationException) {
                            if (((OperationException) err.getCause()).getErrorCode() == 10) {
                                // broadcaster is handled by Alexa
                                cancelBroadcasterTimeout();
                                isBroadcasterPlayingAlexa = true;
                                getReceiverOperationQueue().onBroadcasterStateChange(null);
                            }
                            getReceiverOperationQueue().notifyRestartLock();
                        }
                    });
        }
    }

    /**
     * Stops the broadcast and arms the start timer. The start itself happens in
     * onBroadcasterStatusChange, which sees state 0 with the restart flag set and calls
     * startBroadcastingIfNeeded.
     */
    private void restartBroadcaster(){
        FireLog.i(this, "restarting broadcaster");
        getDevice().stopBroadcast()
                .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                .subscribe(res -> {}, err -> {});
        startBroadcasterTimeout();
    }

    /**
     * Any earlier timer is cancelled first, so only one is pending. When it fires with a view
     * present, it clears the starting flag and wakes the worker thread, which finds the
     * broadcaster not started and drops its queue. It then shows the failure dialog.
     */
    private void startBroadcasterTimeout(){
        cancelBroadcasterTimeout();
        broadcasterStartTimeout = Observable.timer(BROADCASTER_START_TIMEOUT, TimeUnit.SECONDS)
                .flatMap(val -> {
                    if(mView == null) {
                        return Observable.just(null);
                    } else {
                        isBroadcasterStarting = false;
                        FireLog.d(this, "broadcaster failed to start. show error dialog");
                        getReceiverOperationQueue().onBroadcasterStateChange(null);
                        showBroadcasterFailedDialog();
                        return Observable.just(null);
                    }
                })
                .subscribe(val -> {}, err -> {});
    }

    private void showBroadcasterFailedDialog() {
        if (mView != null){
            mView.showBroadcasterFailedDialog(DeviceType.byColor(getDeviceColor()).displayName);
        }
    }

    private void cancelBroadcasterTimeout(){
        if(broadcasterStartTimeout != null && !broadcasterStartTimeout.isUnsubscribed()) {
            broadcasterStartTimeout.unsubscribe();
        }
    }

    /**
     * Fills broadcasterMAC asynchronously. Until the MAC arrives, no receiver can match as
     * connected.
     */
    private void updateBroadcasterMAC() {
        if (getDevice() != null){
            getDevice().getAPMAC()
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(mac -> {
                        FireLog.v(this, "Broadcaster MAC is " +mac.getAddress());
                        broadcasterMAC = mac.getAddress();
                    }, err -> {
                        FireLog.e(this,err, "Can't get Broadcaster MAC");
                    });
        }
    }


    private ReceiverOperationQueue getReceiverOperationQueue() {

        return receiverOperationQueue;
    }

    /**
     * Queues a JOIN_GROUP operation when a device is present. addToQueue throws if the worker
     * thread is no longer running.
     */
    private void addToJoinQueue(GroupingMember member) {
        if (getDevice() != null){
            Operation operation = new Operation(Operation.JOIN_GROUP, member);
            getReceiverOperationQueue().addToQueue(operation);
        }
    }

    private void addToLeaveQueue(GroupingMember member) {
        if (getDevice() != null){
            Operation operation = new Operation(Operation.LEAVE_GROUP, member);
            getReceiverOperationQueue().addToQueue(operation);
        }
    }

    @Override
    public void onRequestUpdateDoubleUpControls() {
        updateDoubleUpControls();
    }

    /**
     * The member is marked DISCONNECTING before it leaves the connected list. This keeps
     * updateMemberConnectionState from setting it back to CONNECTED while its adverts still show
     * our MAC. The queued LEAVE_GROUP operation then stops it on the worker thread.
     */
    @Override
    public void onRemoveConnectedMemberDragEnded(GroupingMember member, int position) {
        member.setConnectionState(GroupingMember.ReceiverConnectionState.DISCONNECTING);
        disconnectMember(member.getAddress());

        updateAddToGroupLabelVisibility();
        recheckAndTransitContainerState();
        updateUI();

        addToLeaveQueue(member);

        // When the last member leaves, the grouping-end analytics event records whether the mode
        // was 1.
        if (connectedMembers.size() == 0){
            AnalyticsManager.get().eventGroupingEnd(audioMode.getAudioMode() == 1);
        }
    }

    private void updateAddToGroupLabelVisibility() {
        if (mView != null){
            mView.showAddToGroupLabel(hasTransitingMember());
        }
    }

    @Override
    public void onNewMemberDroppedAndAdded(GroupingMember member) {
        addConnectedMemberToView(member);
        removeDeviceFromDrawer(member.getAddress());
        updateUI();
    }

    @Override
    public void onTricksPressed() {
        NJCEventBus.get().post(new ShowGroupingGuideEvent());
    }

    @Override
    public void onGetStartedHowToPressed() {
        if (mView != null) {
            mView.showGroupingTutorial();
        }
    }

    @Override
    public void onDoubleUpButtonPressed() {
        // Needs a known broadcaster status and a mode other than 0, so repeated presses send
        // nothing.
        if ((currentBroadcasterState != null)
                && (audioMode.getAudioMode() != 0)){
            setAudioMode(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiverCountEvent(ReceiverCountEvent receiverCountEvent){
        FireLog.i(this, "Receiver count changed to: "+receiverCountEvent.receiverCount);
        // A receiver count of 0 or more than 1 forces mode 0 when any other mode is set. For
        // example, a second receiver joining in mode 1 switches the device to 0, while a count of
        // 1 leaves the mode alone. The local mode changes only after the device confirms.
        if((receiverCountEvent.receiverCount > 1 || receiverCountEvent.receiverCount == 0) && audioMode != null
                && audioMode.getAudioMode() != 0) {
            getDevice().setAudioMode(0)
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(result -> audioMode.setAudioMode(0), err -> {});
        }
    }

    @Override
    public void onStereoButtonPressed() {
        if ((currentBroadcasterState != null)
                && (audioMode.getAudioMode() != 1)){
            setAudioMode(1);
        }
    }

    @Override
    public void onSwapSpeakersButtonPressed() {
        // Mode 1 swaps to 2, and any other mode, 0 included, goes to 1. The balance is mirrored
        // too: with currentBalance 100, the next value is 255 - 100 = 155.
        int swappedChannel = (audioMode.getAudioMode() == 1)
                ? 2
                : 1;
        setAudioMode(swappedChannel);
        mView.swapSpeakers();
        processNextBalanceValue(BALANCE_MAX - currentBalance);
    }

    @Override
    public void onBalanceSeekBarChanged(int newBalance) {
        // Seek-bar moves of less than 10 from the confirmed balance are dropped. At 128, a move to
        // 135 is ignored and a move to 140 is sent.
        if(Math.abs(newBalance - currentBalance) >= 10){
            processNextBalanceValue(newBalance);
        }
    }

    @Override
    public void onLeftLabelClicked() {
        processNextBalanceValue(0);
    }

    @Override
    public void onBalanceLabelClicked() {
        processNextBalanceValue(BALANCE_VALUE);
    }

    @Override
    public void onRightLabelClicked() {
        processNextBalanceValue(BALANCE_MAX);
    }

    /**
     * Only the latest request is remembered. While a write is in flight, applyNextBalance sends
     * that request after the write succeeds. Example: requests for 50, 60 and 70 while 50 is
     * pending send 50 and then 70.
     */
    private void processNextBalanceValue(int newBalance){
        nextBalance = newBalance;
        if(!isBalanceChanging()){
            setBalance(nextBalance);
        }
    }

    /**
     * On failure the slider snaps back to currentBalance, and nextBalance is not sent until
     * another request arrives.
     */
    private void setBalance(int newBalance){
        if(getDevice() != null) {
            isBalanceChanging = true;
            getDevice().setStereoBalance(balanceInByte(newBalance))
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(result -> {
                        isBalanceChanging = false;
                        currentBalance = newBalance;
                        if (mView != null) {
                            mView.updateBalance(currentBalance);
                        }
                        applyNextBalance();
                    }, err -> {
                        isBalanceChanging = false;
                        if (mView != null) {
                            mView.updateBalance(currentBalance);
                        }
                    });
        }
    }

    private void applyNextBalance() {
        if(currentBalance != nextBalance){
            setBalance(nextBalance);
        }
    }

    /**
     * Example: 0 maps to -128, 128 to 0 and 255 to 127. Whole values from 0 to 255 come back
     * unchanged from the float step before the shift.
     */
    private byte balanceInByte(int newBalance) {
        float coeff = newBalance*1.f/ BALANCE_MAX;
        return (byte) (Math.round(coeff*BALANCE_MAX) - BALANCE_VALUE);
    }

    private void resetBalance() {
        processNextBalanceValue(BALANCE_VALUE);
    }

    private boolean isBalanceChanging(){
        return isBalanceChanging;
    }

    /**
     * Converts the device's signed balance to the slider's inverted 0 to 255 scale. In mode 0, a
     * device value of 0 gives 128 and then 255 - 128 = 127. In other modes the value is first
     * negated after adding one: 0 gives a slider value of 128, and 127 becomes -128 after the byte
     * cast, which gives 255.
     */
    private void initCurrentStereoBalance(BroadcasterStatus broadcasterStatus) {
        if(mView != null) {
            int stereoBalance = broadcasterStatus.getStereoBalance();
            if (getAudioMode().getAudioMode() != 0) {
                stereoBalance = (byte) -(++stereoBalance);
            }

            stereoBalance += BALANCE_VALUE;
            currentBalance = Math.round((1.f - stereoBalance * 1.f / BALANCE_MAX) * BALANCE_MAX);
            mView.updateBalance(currentBalance);
        }
    }

    /**
     * Dragging the host starts only when at least one member is connected.
     */
    @Override
    public void onRequesMasterDrag() {
        if(connectedMembers.isEmpty()){
            return;
        }
        if (mView !=null) {
            mView.beginMasterDrag();
        }
    }

    @Override
    public void onMasterSpeakerDroppedOut() {
        if (mView != null){
            mView.showEndGroupingDialogConfirmation();
        }
    }

    @Override
    public void onEndPartyUpConfirmationCanceled() {
        mView.playCancelPartyUpAnimation();
    }

    @Override
    public void onEndPartyUpConfirmed() {
        // Every connected or connecting member is marked DISCONNECTING and taken off the group
        // view. No LEAVE_GROUP operations are queued here, and the only device call is the
        // broadcast stop in interruptBroadcasting.
        for(String address:groupingMembers.keySet()){
            GroupingMember member = groupingMembers.get(address);
            if(member.getConnectionState() == GroupingMember.ReceiverConnectionState.CONNECTED
                || member.getConnectionState() == GroupingMember.ReceiverConnectionState.CONNECTING){
                member.setConnectionState(GroupingMember.ReceiverConnectionState.DISCONNECTING);
                removeConnectedMemberFromView(member.getAddress());
            }
        }
        AnalyticsManager.get().eventGroupingEnd(audioMode.getAudioMode() == 1);
        mView.playEndPartyUpAnimation();
        interruptBroadcasting();    // stop broadcasting once done with receivers
    }

    private void interruptBroadcasting() {
        // Stops broadcasting and clears ReceiverCache only when the last known status says
        // started. An error from the stop is only logged.
        if (isBroadcasterStarted() && getDevice() != null) {
            // if broadcaster state is available and broadcasting is started
            ReceiverCache.get().clear();
            getDevice().stopBroadcast().compose(SchedulerProvider.get()
                    .applyBackgroundTaskSchedulers()).subscribe(val -> {
                        FireLog.v(this, "Broadcast stopped");
                    }, err -> {
                        FireLog.v(this, "Broadcast already stopped");
            });
        }
    }

    @Override
    public void onEndPartyUpAnimationEnd() {
        // Each pass removes the first connected address through disconnectMember, so the loop ends
        // once every member has moved to the end of the drawer.
        while (!connectedMembers.isEmpty()) {
            String address = connectedMembers.get(0);
            disconnectMember(address);
            addMemberToDrawer(address, drawerMembers.size());
        }

        closeView();
    }

    @Override
    public void onEndPartyGotItPressed() {
        closeView();
    }

    /**
     * Ending the sync animation clears the syncing flag and shows the button again.
     */
    @Override
    public void onVolumeSyncAnimationEnd() {
        volumeSyncing = false;
        showVolumeSyncButton();
    }

    @Override
    public void onVolumeSyncButtonPressed() {
        FireLog.v(this, "User clicked by Volume Sync Button");
        // On success, onVolumeSyncAnimationEnd clears the syncing flag. On failure it is cleared
        // here, so the button returns in either case.
        if (getDevice() != null) {
            volumeSyncing = true;
            showVolumeSyncing();
            getDevice().resetVolume()
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(result -> {
                        FireLog.v(this, "Volume Sync - success");
                        showVolumeSynced();
                    }, err -> {
                        FireLog.e(this, err, "Volume Sync - fail");
                        volumeSyncing = false;
                        showVolumeSyncButton();
                    });
        }
    }

    @Override
    public void onContainerReady() {
        restoreCachedState();
    }

    @Override
    public void onLearnMorePressed() {
        NJCEventBus.get().post(new ShowGroupingAuthGuideEvent());
    }

    private void showVolumeSyncing() {
        if (mView != null){
            mView.showVolumeSyncing();
        }
    }

    private void showVolumeSynced() {
        if (mView != null){
            mView.showVolumeSynced();
        }
    }

    private void showVolumeSyncButton() {
        if (mView != null){
            mView.showVolumeSyncButton();
        }
    }

    private void hideVolumeSyncIndicator() {
        if (mView != null){
            mView.hideVolumeSyncIndicator();
        }
    }

    private void closeView(){
        if(mView != null){
            mView.close();
        }
    }

    /**
     * With no thread mode given, this runs on the posting thread. The status field is written
     * before the latches are released, so the woken worker thread sees isBroadcasterStarted()
     * return true.
     */
    @Subscribe
    public void onBroadcasterStatusChange(BroadcasterStatus broadcasterStatus){
        FireLog.i(this, "Broadcaster status event. State: "+broadcasterStatus.toString());
        this.currentBroadcasterState = broadcasterStatus;
        audioMode = currentBroadcasterState.getAudioMode();
        initCurrentStereoBalance(broadcasterStatus);
        isBroadcasterStarting = false;
        // A started broadcaster releases both worker latches, clears the busy flag, cancels the
        // start timer and fetches the MAC if it is still missing.
        if (currentBroadcasterState.isStarted()){
            getReceiverOperationQueue().onBroadcasterStateChange(currentBroadcasterState);
            getReceiverOperationQueue().notifyRestartLock();
            isBroadcasterPlayingAlexa = false;
            cancelBroadcasterTimeout();
            if (!isBroadcasterMACAvailable()) {
                updateBroadcasterMAC();
            }
        } else if (currentBroadcasterState.getState() == 0
                && broadcasterRestartStrategy.isRestarted()){
            // State 0 with the restart flag set means the stop has landed. The flag is reset so
            // that this branch runs once, and the start is issued again.
            broadcasterRestartStrategy.reset();
            cancelBroadcasterTimeout();
            startBroadcastingIfNeeded();
        }
    }

    /**
     * Priority 2 with POSTING lets this subscriber cancel delivery, which greenrobot EventBus
     * allows only on the posting thread, so lower-priority subscribers never see the event. The
     * member's ignore time is refreshed and the view shows the auth popup for that address.
     */
    @Subscribe(priority = 2, threadMode = ThreadMode.POSTING)
    @Override
    public void onAuthorizationFailed(AuthorizationFailedEvent event){
        CenturionEventBus.get().cancelEventDelivery(event);
        FireLog.i(this, "Authorization failed event received for: "+event.address);
        if(mView != null){
            GroupingMember member = groupingMembers.get(event.address);
            if(member != null) {
                member.setStatusIgnoreTime(SystemClock.elapsedRealtime());
            }
            mView.showAuthPopUp(event.address);
        }
    }

    @Subscribe(priority = 2, threadMode = ThreadMode.POSTING)
    public void onAuthorizationStatus(AuthorizationStatus event){
        // Also cancels delivery at priority 2. Any authorization status hides the popup.
        CenturionEventBus.get().cancelEventDelivery(event);
        if(mView != null){
            mView.hideAuthPopUp();
        }
    }

    public boolean isVolumeSyncing() {
        return volumeSyncing;
    }

    /**
     * A null member is ignored. A speaker known to DeviceChronicler gets the needs-update dialog.
     * An unknown one gets the tutorial and is reset to DISCONNECTED with its ignore time cleared.
     */
    private void processReceiverFwNotSupported(GroupingMember member) {
        if (member == null){
            return;
        }
        if (isSpeakerOnboarded(member.getAddress())){
            // show receiver need update pop up if it's onboarded one
            showReceiverNeedUpdateDialog(member);
        } else {
            // show the tutorial
            showReceiverUpdateTutorial();
            invalidateReceiverConnectionState(member.getAddress());
        }
    }

    private void showReceiverUpdateTutorial() {
        if (mView != null){
            mView.showReceiverUpdateTutorial();
        }
    }

    private void showReceiverNeedUpdateDialog(GroupingMember member) {
        if (mView != null){
            mView.showReceiverNeedUpdateDialog(member);
        }
    }

    private boolean isSpeakerOnboarded(String address) {
        return DeviceChronicler.get().isDeviceKnown(address);
    }

    private void showConnectionTimeoutMessage() {
        if (mView != null){
            mView.showConnectionTimeoutMessage();
        }
    }

    /**
     * False before the first status arrives. The worker thread reads this from its own thread.
     */
    private boolean isBroadcasterStarted() {
        return currentBroadcasterState != null && currentBroadcasterState.isStarted();
    }

    /**
     * One queued unit of work for the worker thread: a type of JOIN_GROUP, LEAVE_GROUP or
     * GET_NAME, plus the member it targets.
     */
    private static class Operation {
        public static final int JOIN_GROUP = 1;
        public static final int LEAVE_GROUP = 2;
        public static final int GET_NAME = 3;

        public int type;
        public GroupingMember member;

        public Operation(int type, GroupingMember member) {
            this.type = type;
            this.member = member;
        }
    }

    /**
     * Runs operations one at a time on its own thread. Each join or leave first waits, when
     * needed, for the broadcaster to start. Each dispatched operation then gets up to 45 seconds
     * to call notifyQueueThread before the next one is taken.
     */
    private class ReceiverOperationQueue {
        private boolean runThread = true;
        private LinkedBlockingQueue<Operation> operationQueue = new LinkedBlockingQueue<>();
        /**
         * notifyQueueThread releases this when an async operation finishes, and it is replaced
         * after every dispatched operation.
         */
        private CountDownLatch operationLock = new CountDownLatch(1);
        private Thread queueThread;
        /**
         * Exists only while the thread waits for a started broadcaster, and
         * onBroadcasterStateChange counts it down.
         */
        private CountDownLatch broadcasterStartLock;
        /**
         * Exists only while a join waits for the restart check, and notifyRestartLock counts it
         * down.
         */
        private CountDownLatch broadcasterRestartLock;
        /**
         * notifyRestartLock or the first join that waits clears this, so later joins skip the
         * wait.
         */
        private boolean waitUntilBroadcasterRestartCheck = true; // in any case wait for restart check

        public ReceiverOperationQueue() {

        }

        public void start() {
            startQueueListeningThread();
        }

        /**
         * Throws IllegalStateException once the thread has ended, for example after stop()
         * interrupted it.
         */
        public void addToQueue(Operation operation) {
            if (!isRunning()){
                throw new IllegalStateException("Queue not running ");
            }

            operationQueue.add(operation);
        }

        public boolean isRunning() {
            return queueThread != null && queueThread.isAlive();
        }

        /**
         * The status argument is not used. Counting down only wakes the thread, which reads
         * isBroadcasterStarted() again itself.
         */
        public void onBroadcasterStateChange(BroadcasterStatus state) {
            if(broadcasterStartLock != null){
                broadcasterStartLock.countDown();
            }
        }

        /**
         * Counting down with no waiter does nothing, but the flag still flips, so a join that
         * arrives later does not wait at all.
         */
        public void notifyRestartLock(){
            if(broadcasterRestartLock != null){
                broadcasterRestartLock.countDown();
            }
            waitUntilBroadcasterRestartCheck = false;
        }

        private void startQueueListeningThread() {
            queueThread =  new Thread(()->{
                while (runThread){
                    try {
                        // take() blocks until an operation arrives. stop() interrupts it to end
                        // the loop.
                        Operation operation = operationQueue.take();
                        // Name fetches skip the broadcaster checks entirely.
                        if(operation.type == Operation.GET_NAME){
                            fetchName(operation.member);
                        } else {
                            // Blocks until onBroadcasterStateChange counts down. That happens on a
                            // started status, on start error code 10 or when the start timer
                            // fires.
                            if(!isBroadcasterStarted()){
                                broadcasterStartLock = new CountDownLatch(1);
                                broadcasterStartLock.await();
                                broadcasterStartLock = null;
                            }

                            // Still not started after waking means the start failed. Every queued
                            // operation is discarded, and continue skips the operation-lock wait.
                            if(!isBroadcasterStarted()){
                                operationQueue.clear();
                                if (isBroadcasterPlayingAlexa) {
                                    onBroadcasterPlayingAlexa(operation.member);
                                }
                                continue;
                            } else {
                                if (operation.type == Operation.JOIN_GROUP) {
                                    // The flag is cleared before waiting, so only the first join
                                    // blocks on the restart check.
                                    if(needToWaitForBroadcasterRestartCheck()){
                                        waitUntilBroadcasterRestartCheck = false;
                                        broadcasterRestartLock = new CountDownLatch(1);
                                        broadcasterRestartLock.await();
                                        broadcasterRestartLock = null;
                                    }
                                    joinReceiver(operation.member);
                                } else if (operation.type == Operation.LEAVE_GROUP) {
                                    leaveReceiver(operation.member);
                                }
                            }
                        }

                        // wait for the operation to complete
                        if(operationLock != null && operationLock.getCount() > 0) {
                            // Releases a latch still at count 1, such as the initial one, before
                            // it is replaced.
                            operationLock.countDown();
                        }
                        // A fresh latch per operation. The wait ends on notifyQueueThread or after
                        // 45000 ms, so a callback that never comes holds up the queue for at most
                        // 45 seconds.
                        operationLock = new CountDownLatch(1);
                        operationLock.await(45*1000, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        // Interruption ends the loop for good, which is why onStart builds a new
                        // queue.
                        runThread = false;
                    }
                }
            });

            queueThread.start();
        }

        /**
         * Connects to the receiver, reads and caches its name, then disconnects. On any error it
         * disconnects whatever receiver is still connected. Both outcomes call notifyQueueThread,
         * so the worker thread moves on.
         */
        private void fetchName(GroupingMember member) {
            ReceiverManager.getInstance().connectToReceiver(member.getAddress())
                    .flatMap(receiverDevice -> receiverDevice.getName()
                        .flatMap(name -> {
                            if (member != null) {
                                FireLog.v(GroupingPresenter.this, "Fetched name for " + member.getAddress() + " is " + name);
                                member.setFetchingName(false);
                                member.setName(name);
                                member.setNameUpdated(true);
                                NameCacher.saveDeviceName(member.getAddress(), member.getName());
                            }
                            return Observable.just(receiverDevice);
                        }))
                    .flatMap(receiverDevice -> ReceiverManager.getInstance().disconnectDevice(receiverDevice))
                    .doOnError(throwable -> {
                        Device con = ReceiverManager.getInstance().getConnectedDevice();
                        if (con != null) {
                            ReceiverManager.getInstance().disconnectDevice(con)
                                    .subscribe(stopResult -> {}, stopErr -> {});
                        }
                    })
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(s-> notifyQueueThread(), err-> notifyQueueThread());
        }

        /**
         * Tells whether a join operation has to wait until the broadcaster restart check is done.
         *
         * @return true if the restart check is still pending
         */
        private boolean needToWaitForBroadcasterRestartCheck() {
            return waitUntilBroadcasterRestartCheck;
        }

        /**
         * Chain: store broadcaster info in the presenter field and connect to the receiver. Fail
         * with UnsupportedCommandException(515) if the receiver lacks the feature. Otherwise start
         * it with that info and 2, read its name and disconnect.
         */
        private void joinReceiver(GroupingMember groupingMember) {
            FireLog.i(GroupingPresenter.this, "Starting receiver "+groupingMember.getAddress());

            getDevice().getBroadcasterInfo()
                    .flatMap(broadcasterInfo -> {
                        GroupingPresenter.this.broadcasterInfo = broadcasterInfo;
                        return ReceiverManager.getInstance()
                                .connectToReceiver(groupingMember.getAddress());
                    })
                    .flatMap(receiverDevice -> {
                        // A receiver without this feature becomes an error that doOnError below
                        // handles.
                        if (receiverDevice.isFeatureSupported(Features.iApolloReceiver.ID)) {
                            return Observable.just(receiverDevice);
                        } else {
                            return Observable.error(new UnsupportedCommandException(515));
                        }
                    })
                    .flatMap(receiverDevice ->
                            receiverDevice.startReceiver(broadcasterInfo, 2)
                                    .flatMap(starReceiverResult -> {
                                        // once receiver starts successfully fetch receiver name, before the disconnect below
                                        return receiverDevice.getName().onErrorReturn(throwable -> null).map(name -> {
                                            // A failed name read becomes null and is skipped, so
                                            // it does not fail the join.
                                            if (groupingMember != null && name != null) {
                                                FireLog.v(GroupingPresenter.this, "Fetched name for " + groupingMember.getAddress() + " is " + name);
                                                groupingMember.setName(name);
                                                NameCacher.saveDeviceName(groupingMember.getAddress(), groupingMember.getName());
                                            }
                                            return receiverDevice;
                                        });
                                    })
                                    .flatMap(o -> ReceiverManager.getInstance().disconnectDevice(receiverDevice))
                    )
                    .doOnError(throwable -> {
                        // Error code 10 in the cause stops the receiver on the connected device
                        // and clears the member's ignore time. The retry below may then run the
                        // chain again.
                        if (throwable.getCause() instanceof MessageErrorResultException
                                && ((MessageErrorResultException) throwable.getCause()).getErrorCode() == 10){
                            Device con = ReceiverManager.getInstance().getConnectedDevice();
                            if (con != null) {
                                con.stopReceiver()
                                        .subscribe(stopResult -> {}, stopErr -> {});
                            }
                            groupingMember.setStatusIgnoreTime(0); // disable lock
                            return;
                        } else if (throwable instanceof UnsupportedCommandException) {
                            // For an unsupported receiver, the ignore time is refreshed and
                            // firmware handling runs only if a device is still connected. The
                            // connection is not closed in this branch.
                            if (ReceiverManager.getInstance().getConnectedDevice() != null) {
                                groupingMember.setStatusIgnoreTime(
                                        SystemClock.elapsedRealtime()); // update lock for long time
                                processReceiverFwNotSupported(groupingMember);
                            }
                            return;
                        }

                        // Any other error disconnects the connected device and clears the ignore
                        // time.
                        Device con = ReceiverManager.getInstance().getConnectedDevice();
                        if (con != null) {
                            ReceiverManager.getInstance().disconnectDevice(con)
                                    .subscribe(stopResult -> {}, stopErr -> {});
                        }
                        groupingMember.setStatusIgnoreTime(0); // disable lock
                    })
                    .retryWhen(new RetryWithDelay(1, 0) {
                        @Override
                        public boolean onRetry(int retryCount, Throwable throwable) {
                            // Only errors whose cause is a MessageErrorResultException with code
                            // 10 are retried.
                            return throwable.getCause() instanceof MessageErrorResultException
                                    && ((MessageErrorResultException) throwable.getCause())
                                    .getErrorCode() == 10;
                        }
                    })
                    .compose(SchedulerProvider.get()
                            .applyBackgroundTaskSchedulers())
                    .subscribe(s -> {
                                FireLog.d(GroupingPresenter.this, "Successful join receiver acknowledgment: "
                                        +groupingMember.getAddress());

                                // Success stamps the member's ignore time from the moment the join
                                // is acknowledged.
                                groupingMember.setStatusIgnoreTime(SystemClock.elapsedRealtime());
                                notifyQueueThread();
                            },
                            e -> {
                                FireLog.e(GroupingPresenter.this, e, "Can't connect receiver");
                                notifyQueueThread();
                            });
        }

        /**
         * Releases whichever operation latch is current, which the worker thread waits on after
         * dispatching.
         */
        private void notifyQueueThread(){
            operationLock.countDown();
        }

        /**
         * Connects, stops the receiver and disconnects. Errors disconnect any connected device,
         * and error code 10 is retried with RECEIVER_STOP_DELAY between attempts. Both outcomes
         * release the worker thread.
         */
        private void leaveReceiver(GroupingMember member) {
            FireLog.i(GroupingPresenter.this, "Stopping receiver "+member.getAddress());

            ReceiverManager.getInstance()
                    .connectToReceiver(member.getAddress())
                    .flatMap(receiverDevice ->
                            receiverDevice.stopReceiver()
                                    .flatMap(o -> Observable.just(receiverDevice))
                    )
                    .flatMap(o -> ReceiverManager.getInstance().disconnectDevice(o))
                    .doOnError(throwable -> {
                        Device con = ReceiverManager.getInstance().getConnectedDevice();
                        if (con != null) {
                            ReceiverManager.getInstance().disconnectDevice(con)
                                    .subscribe(stopResult -> {}, stopErr -> {});
                        }
                    })
                    .retryWhen(new RetryWithDelay(2, RECEIVER_STOP_DELAY) {
                        @Override
                        public boolean onRetry(int retryCount, Throwable throwable) {
                            boolean result = throwable.getCause() instanceof MessageErrorResultException
                                    && ((MessageErrorResultException) throwable.getCause())
                                    .getErrorCode() == 10;
                            FireLog.d(this, "retrying to stop receiver");
                            return result;
                        }
                    })
                    .compose(SchedulerProvider.get()
                            .applyBackgroundTaskSchedulers())
                    .subscribe(device -> {
                        FireLog.d(GroupingPresenter.this, "Successful stop receiver");
                        notifyQueueThread();
                    }, e -> {
                        FireLog.e(GroupingPresenter.this, e, "Can't stop receiver");
                        notifyQueueThread();
                    });
        }

        /**
         * Queued operations are discarded and the thread is interrupted. An operation already
         * dispatched still runs its own callbacks.
         */
        public void stop() {
            if(operationQueue != null) {
                operationQueue.clear();
            }
            if(queueThread != null) {
                queueThread.interrupt();
            }
        }
    }

    /**
     * Allows at most one broadcaster restart per instance. isEnabled spends the budget on its
     * first call and then keeps returning the restart flag, so once reset() clears the flag it
     * returns false from then on.
     */
    private class BroadcasterRestartStrategy {
        private boolean restartFlag = false;
        private int restartCount = 0;
        private int MAX_NUMBER_RESTART = 1;

        public boolean isEnabled() {
            if(restartCount < MAX_NUMBER_RESTART) {
                restartCount++;
                restartFlag = true;
            }

            return restartFlag;
        }

        public boolean isRestarted() {
            return restartFlag;
        }

        /**
         * Short-circuit order matters: isEnabled runs only when the count is 0, and it spends the
         * budget before the member checks. Example: count 0, no members and nothing ever added
         * gives true on the first call.
         */
        private boolean isRestartRequired(Integer count) {
            return count == 0 && isEnabled() && connectedMembers.size() == 0 && !isReceiverAddedSuccessfully;
        }

        /**
         * Called after the restarted broadcaster reports state 0, so the restart branch in
         * onBroadcasterStatusChange fires only once.
         */
        public void reset() {
            restartFlag = false;
        }
    }
}
