/*
 * Drives a grouping screen for one speaker address. On start it reads the speaker's broadcaster
 * status and starts broadcasting if the state is 0. It then polls the receiver count every four
 * seconds and redraws the view from that count. Status events from the event bus update the same
 * shared fields (status, audio mode, balance) and start or stop the poll. User actions switch the
 * audio mode, swap speakers, move the stereo balance through a queue that sends one write at a
 * time, and trigger a volume reset. On stop, a speaker that is still alone stops broadcasting, and
 * the count and status are cleared so the next start reads them again.
 */
package com.garnelix.logiux.newjackcity.presenter;

import android.os.Handler;

import com.google.common.base.Preconditions;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.ShowManualGroupingGuideEvent;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.manager.DeviceChronicler;
import com.garnelix.logiux.newjackcity.manager.DeviceRec;
import com.garnelix.logiux.newjackcity.model.DeviceType;
import com.garnelix.logiux.newjackcity.presenter.base.DeviceDependentPresenter;
import com.garnelix.logiux.newjackcity.utils.schedulers.SchedulerProvider;
import com.garnelix.logiux.newjackcity.view.IGroupingCountOnlyView;
import com.garnelix.ue.centurion.connection.ConnectionType;
import com.garnelix.ue.centurion.devicedata.AudioMode;
import com.garnelix.ue.centurion.devicedata.BroadcasterStatus;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;

public class GroupingCountOnlyPresenter extends DeviceDependentPresenter<IGroupingCountOnlyView> implements IGroupingCountOnlyPresenter {

    /**
     * Top of the 0..255 balance scale the view works in; the right label sends this value and the
     * left label sends 0.
     */
    private static final int BALANCE_MAX = 255;

    /**
     * Center of the balance scale and the starting value of both balance fields; it is sent by the
     * balance label and when the mode is reset to double-up.
     */
    private static final int BALANCE_VALUE = 128;

    private BroadcasterStatus currentBroadcasterState;

    /**
     * Mode 0 selects double-up and any other value counts as stereo (see isStereoMode); each
     * status read or status event replaces this object.
     */
    private AudioMode audioMode = new AudioMode(0, 1);

    /**
     * Latest receiver count. It is -1 until the first successful poll and again after clearState.
     * Zero or less counts as solo, 1 as double-up and more than 1 as multi-grouping.
     */
    private int receiverCount = -1;

    /**
     * Set when startBroadcast is requested and cleared by the next status event, or by a failed
     * status read or start, so a second start is not sent meanwhile.
     */
    private boolean isBroadcasterStarting = false;

    /**
     * Balance last confirmed by a write or derived from a status; when a write fails, the view is
     * reverted to this value.
     */
    private int currentBalance = BALANCE_VALUE;

    /**
     * Latest balance requested; if it differs from currentBalance after a write succeeds, it is
     * written next.
     */
    private int nextBalance = BALANCE_VALUE;

    /**
     * True while a setStereoBalance write is in flight; new requests then only update nextBalance.
     */
    private boolean isBalanceChanging = false;

    private boolean volumeSyncing = false;

    /**
     * Subscription of the receiver-count poll, or null when no poll runs; a restart unsubscribes
     * the old poll first, so only one poll is ever live.
     */
    private Subscription checkReceiversTimer = null;

    public GroupingCountOnlyPresenter(String address) {
        // A null address fails here with NullPointerException before the base presenter receives
        // it.
        super(Preconditions.checkNotNull(address));
    }

    @Override
    public void onStart() {
        super.onStart();
        checkFeature();
    }

    @Override
    public void onStop() {
        // Must run before clearState, because it reads receiverCount and the status, and
        // clearState resets both.
        stopBroadcastingIfNeeded();
        // Leaves isBroadcasterStarting, audioMode and the balance fields as they were.
        clearState();
        super.onStop();
    }

    private boolean isSoloState() {
        // -1 (no count read yet) also counts as solo.
        return receiverCount <= 0;
    }

    private boolean isDoubleUpState() {
        return receiverCount == 1;
    }

    private boolean isMultiGroupingState() {
        return receiverCount > 1;
    }

    private void checkFeature() {
        if (getDevice() != null) {
            updateBroadcasterUI();
            if (!isBroadcasterStarted()) {
                showPreparingToGroup();
            }

            // When a start is pending or a known status has a nonzero state, no status is read; if
            // that status is started, only the poll is restarted.
            startBroadcastingIfNeeded();
            updateUI();
        } else {
            // With no device, the close is posted to the current thread's looper, so it runs after
            // onStart returns rather than inside it.
            new Handler().post(this::closeView);
        }
    }

    private void showPreparingToGroup() {
        if (mView != null) {
            mView.showPreparingToGroup();
        }
    }

    private void updateUI() {
        updateHostName();
        updateDoubleUpControls();
        updateTitle();
        updateVolumeSyncButton();
    }

    private boolean isStereoMode() {
        // Any nonzero mode counts as stereo, including both 1 and 2, the two values set by the
        // stereo and swap buttons.
        return audioMode.getAudioMode() != 0;
    }

    private void updateDoubleUpControls() {
        if (mView != null) {
            if (isDoubleUpState()) {
                mView.showDoubleUpControls(audioMode);
                mView.showHostNameCloud(false);
            } else {
                mView.hideDoubleUpControls();
            }
        }
    }

    private void updateHostName() {
        if (mView != null) {
            // The cloud shows only while solo; beginBroadcasterNameUpdate shows it unconditionally
            // first, and this call narrows it once the count is known.
            mView.showHostNameCloud(getDevice() != null && isSoloState());
        }
    }

    private void setAudioMode(int mode) {
        if (getDevice() != null) {
            // The local audioMode changes only after the speaker accepts the mode; on failure the
            // controls are redrawn from the unchanged mode.
            getDevice().setAudioMode(mode)
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(v -> {
                        FireLog.v(this, "Successfully set audio mode to " + AudioMode.getName(mode));
                        audioMode.setAudioMode(mode);
                        if (mode == 0) {
                            // Returning to double-up re-centers the balance through the balance
                            // queue.
                            resetBalance();
                            selectDoubleUpButton();
                        } else {
                            selectStereoButton();
                        }
                        updateDoubleUpControls();
                        updateVolumeSyncButton();
                    }, e -> {
                        FireLog.e(this, e, "Failed to set" + AudioMode.getName(mode) + " mode");
                        updateDoubleUpControls();
                        updateVolumeSyncButton();
                    });
        }
    }

    private void selectStereoButton() {
        if (mView != null) {
            mView.selectStereoButton();
        }
    }

    private void selectDoubleUpButton() {
        if (mView != null) {
            mView.selectDoubleUpButton();
        }
    }

    private void updateTitle() {
        if (mView != null) {
            mView.updateTitle(receiverCount);
        }
    }

    private void updateBroadcasterUI() {
        beginBroadcasterColorUpdate();
        beginBroadcasterNameUpdate();
    }

    private void beginBroadcasterNameUpdate() {
        if (mView != null) {
            mView.setHostName(getDeviceName());
            mView.showHostNameCloud(true);
        }
    }

    private void beginBroadcasterColorUpdate() {
        updateColorScheme(getDeviceColor());
    }

    private int getDeviceColor() {
        // Fixed value used both as the view color and to look up the fallback name through
        // DeviceType.byColor.
        return 0x10b;
    }

    private String getDeviceName() {
        // Prefers the stored record for this address; otherwise it falls back to the upper-cased
        // display name of the type matching getDeviceColor.
        if (getAddress() != null) {
            DeviceRec deviceRec = DeviceChronicler.get().getDeviceRec(getAddress());
            if (deviceRec != null) {
                return deviceRec.getName();
            }
        }
        return DeviceType.byColor(getDeviceColor()).displayName.toUpperCase();
    }

    private void updateColorScheme(int color) {
        if (mView != null) {
            mView.setMainDeviceColor(color);
        }
    }

    private void updateVolumeSyncButton() {
        // Multi-grouping shows the button unless a sync is running; otherwise solo or stereo hides
        // it, and double-up in mode 0 shows it unless a sync is running. During a sync the
        // indicator is left alone, except that solo or stereo still hides it.
        if ((isMultiGroupingState()) && (!isVolumeSyncing())) {
            showVolumeSyncButton();
        } else if (isSoloState() || isStereoMode()) {
            hideVolumeSyncIndicator();
        } else if (!isVolumeSyncing()) {
            showVolumeSyncButton();
        }
    }

    private boolean isVolumeSyncing() {
        return volumeSyncing;
    }

    private void startBroadcastingIfNeeded() {
        if (isNeedToStartBroadcaster()) {
            FireLog.i(this, "Getting broadcaster status");
            // The status is stored first. If the broadcaster is idle (state 0) and no start is
            // pending, start it; otherwise begin polling. The result is dropped here; an error is
            // logged and clears the pending-start flag. The status event that follows drives the
            // next step.
            getDevice().getBroadcasterStatus()
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .flatMap(currentBroadcasterState -> {
                        this.currentBroadcasterState = currentBroadcasterState;
                        audioMode = currentBroadcasterState.getAudioMode();
                        initCurrentStereoBalance(currentBroadcasterState);
                        FireLog.i(this, "Current broadcaster status. State: " + currentBroadcasterState.toString());
                        // Example: a status in state 0 with no start pending sends
                        // startBroadcast(1), while any nonzero state skips the start and begins
                        // polling.
                        if (!isBroadcasterStarting() && currentBroadcasterState.getState() == 0) {
                            FireLog.i(this, "Starting broadcasting");
                            isBroadcasterStarting = true;
                            return getDevice().startBroadcast(1)
                                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers());
                        } else {
                            startCheckReceiverCountTimer();
                            updateBottomLabel();
                            return Observable.just(this.currentBroadcasterState);
                        }
                    })
                    .subscribe(o -> {

                    }, e -> {
                        FireLog.e(this, e, "Get broadcaster status or start broadcast - fail");
                        isBroadcasterStarting = false;
                    });
        } else if (currentBroadcasterState != null && currentBroadcasterState.isStarted()) {
            startCheckReceiverCountTimer();
        }
    }

    private void startCheckReceiverCountTimer() {
        stopCheckReceiverCountTimer();
        // Emits at once and then every four seconds, so the first count is requested immediately.
        checkReceiversTimer = Observable.interval(0, 4, TimeUnit.SECONDS)
                .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                .subscribe(l -> updateReceiverCount(), e -> {
                });
    }

    private void updateReceiverCount() {
        if (getDevice() != null) {
            // A failed read is only logged, so receiverCount and the view keep their last values
            // until the next tick.
            getDevice().getReceiverCount()
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(
                            integer -> {
                                FireLog.i(this, "Receiver count = " + String.valueOf(integer));
                                receiverCount = integer;
                                showReceiverCount();
                                updateBottomLabel();
                                // Each successful tick redraws the host name, the double-up
                                // controls, the title and the sync button from the new count.
                                updateUI();
                            },
                            e -> {
                                FireLog.e(this, e, "Get receiver count - fail");
                            });
        }
    }

    private void stopCheckReceiverCountTimer() {
        if (checkReceiversTimer != null) {
            checkReceiversTimer.unsubscribe();
            checkReceiversTimer = null;
        }
    }

    /**
     * The event bus delivers this on the main thread. Any status event clears the pending-start
     * flag. A started status restarts the poll, a status in state 0 stops it, and any other state
     * leaves the poll as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadcasterStatusChange(BroadcasterStatus currentBroadcasterState) {
        FireLog.i(this, "Broadcaster status event. State: " + currentBroadcasterState.toString());
        this.currentBroadcasterState = currentBroadcasterState;
        audioMode = currentBroadcasterState.getAudioMode();
        initCurrentStereoBalance(currentBroadcasterState);
        isBroadcasterStarting = false;
        if (currentBroadcasterState.isStarted()) {
            startCheckReceiverCountTimer();
            updateBottomLabel();
        } else if (currentBroadcasterState.getState() == 0) {
            stopCheckReceiverCountTimer();
        }
    }

    private void updateBottomLabel() {
        if (mView != null) {
            mView.showGroupPrepared(receiverCount);
        }
    }

    private void showReceiverCount() {
        if (mView != null) {
            mView.showReceivers(receiverCount);
        }
    }

    private boolean isNeedToStartBroadcaster() {
        // True when no start is pending and the status is either unknown or in state 0; a pending
        // start blocks a second status read.
        return !isBroadcasterStarting() && (currentBroadcasterState == null
                || currentBroadcasterState.getState() == 0);
    }

    private boolean isBroadcasterStarting() {
        return isBroadcasterStarting;
    }

    private void stopBroadcastingIfNeeded() {
        // Stops only a broadcasting speaker whose count is 0 or still -1; a speaker that has
        // receivers keeps broadcasting after the screen stops.
        if (isSoloState() && isBroadcasterStarted()
                && getDevice() != null) {
            getDevice().stopBroadcast()
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(
                            v -> FireLog.v(this, "Broadcast stopped"),
                            e -> FireLog.v(this, "Broadcast already stopped")
                    );
        }
    }

    private void clearState() {
        stopCheckReceiverCountTimer();
        receiverCount = -1;
        currentBroadcasterState = null;
    }

    private boolean isBroadcasterStarted() {
        return currentBroadcasterState != null && currentBroadcasterState.isStarted();
    }

    private void closeView() {
        if (mView != null) {
            mView.close();
        }
    }

    private void processNextBalanceValue(int nextBalance) {
        // Coalesces rapid requests: while a write is in flight only the target is stored, and the
        // success handler then sends the latest target. Example: requests of 100, 140 and 160
        // during one write leave nextBalance at 160, which is written next.
        this.nextBalance = nextBalance;
        if (!isBalanceChanging()) {
            setBalance(nextBalance);
        }
    }

    private void setBalance(int balance) {
        if (getDevice() != null) {
            isBalanceChanging = true;
            getDevice().setStereoBalance(balanceInByte(balance))
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(v -> {
                        isBalanceChanging = false;
                        // currentBalance tracks the value actually written, not nextBalance.
                        currentBalance = balance;
                        if (mView != null) {
                            mView.updateBalance(currentBalance);
                        }
                        applyNextBalance();
                    }, e -> {
                        // No follow-up write is made here; the view snaps back to the last
                        // confirmed balance.
                        isBalanceChanging = false;
                        if (mView != null) {
                            mView.updateBalance(currentBalance);
                        }
                    });
        }
    }

    private void applyNextBalance() {
        // Ends the chain once the speaker holds the latest request.
        if (currentBalance != nextBalance) {
            setBalance(nextBalance);
        }
    }

    private void showVolumeSyncing() {
        if (mView != null) {
            mView.showVolumeSyncing();
        }
    }

    private void showVolumeSynced() {
        if (mView != null) {
            mView.showVolumeSynced();
        }
    }

    private void showVolumeSyncButton() {
        if (mView != null) {
            mView.showVolumeSyncButton();
        }
    }

    private void hideVolumeSyncIndicator() {
        if (mView != null) {
            mView.hideVolumeSyncIndicator();
        }
    }

    private byte balanceInByte(int balance) {
        // Maps 0..255 to a signed byte by subtracting 128: 0 becomes -128, 128 becomes 0 and 255
        // becomes 127. The division and multiplication by BALANCE_MAX cancel out, apart from float
        // rounding.
        byte b = (byte) (Math.round((balance * 1.0f / BALANCE_MAX) * BALANCE_MAX) - 128);
        return b;
    }

    private void resetBalance() {
        processNextBalanceValue(BALANCE_VALUE);
    }

    private boolean isBalanceChanging() {
        return isBalanceChanging;
    }

    private void initCurrentStereoBalance(BroadcasterStatus status) {
        // Without a view this is skipped entirely, so currentBalance keeps its old value.
        if (mView != null) {
            int stereoBalance = status.getStereoBalance();
            // When the main spot mode is 0, the signed device value v is replaced by -(v+1) before
            // the shared formula, which mirrors the scale.
            if (mView.getMainSpotMode() == 0) {
                stereoBalance = (byte) -(++stereoBalance);
            }
            // Maps a signed value s to 255 - (s + 128), rounded. Example: in spot mode 0, device 0
            // becomes -1 and gives round((1 - 127/255) * 255) = 128; in other modes device 0 gives
            // 127 and device 127 gives 0.
            currentBalance = Math.round((1 - (stereoBalance + BALANCE_VALUE) / 255f) * BALANCE_MAX);
            mView.updateBalance(currentBalance);
        }
    }

    @Override
    public void onMainDeviceViewReady() {
        beginBroadcasterNameUpdate();
    }

    @Override
    public void onDoubleUpButtonPressed() {
        // Acts only once a status is known and the mode is not already 0.
        if (currentBroadcasterState != null && audioMode.getAudioMode() != 0) {
            setAudioMode(0);
        }
    }

    @Override
    public void onStereoButtonPressed() {
        // From mode 2 this also sets mode 1.
        if (currentBroadcasterState != null && audioMode.getAudioMode() != 1) {
            setAudioMode(1);
        }
    }

    @Override
    public void onSwapSpeakersButtonPressed() {
        // Toggles between 1 and 2, and goes from 0 to 1. The view swap and the mirrored balance
        // (100 becomes 155) happen at once, without waiting for the mode write.
        setAudioMode(audioMode.getAudioMode() == 1 ? 2 : 1);
        mView.swapSpeakers();
        processNextBalanceValue(BALANCE_MAX - currentBalance);
    }

    @Override
    public void onBalanceSeekBarChanged(int balance) {
        // Ignores moves of less than 10 from the confirmed balance: with 128 confirmed, 135 is
        // dropped and 138 is sent.
        if (Math.abs(balance - currentBalance) >= 10) {
            processNextBalanceValue(balance);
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

    @Override
    public void onVolumeSyncButtonPressed() {
        FireLog.v(this, "User clicked by Volume Sync Button");
        if (getDevice() != null) {
            // Cleared by onVolumeSyncAnimationEnd, or by a failed resetVolume.
            volumeSyncing = true;
            showVolumeSyncing();

            getDevice().resetVolume()
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(v -> {
                        FireLog.v(this, "Volume Sync - success");
                        showVolumeSynced();
                    }, e -> {
                        FireLog.e(this, e, "Volume Sync - fail");
                        volumeSyncing = false;
                        showVolumeSyncButton();
                    });
        }
    }

    @Override
    public AudioMode getAudioMode() {
        return audioMode;
    }

    @Override
    public void onEndPartyGotItPressed() {
        closeView();
    }

    @Override
    protected void onDeviceDisconnected(ConnectionType connectionType) {
        if (mView != null) {
            // Shows the stored or fallback speaker name in the disconnect message.
            mView.showBroadcasterDisconnectedMessage(getDeviceName());
        }
    }

    @Override
    public void onVolumeSyncAnimationEnd() {
        volumeSyncing = false;
        showVolumeSyncButton();
    }

    @Override
    public void onLearnMorePressed() {
        // The guide event is posted only when a known status has a nonzero state.
        if (currentBroadcasterState != null && currentBroadcasterState.getState() != 0) {
            NJCEventBus.get().post(new ShowManualGroupingGuideEvent());
        }
    }
}
