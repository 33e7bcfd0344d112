/*
 * Hosts the screen for grouping speakers around a main device and arranges one device view per
 * group member inside a spot-based container. The presenter pushes state into the view through the
 * IGroupingCountOnlyView methods: host name, member count, audio mode, balance and volume-sync
 * progress. Taps on buttons, labels and the seek bar are forwarded back to the presenter. Layout
 * work is usually posted to the container so spot positions are read after it has been measured.
 * Every device move goes through playSpeakerMoveAndRescaleAnimation, which first animates position
 * and scale and then switches the view's display mode at unit scale.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.common.base.Preconditions;
import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.helper.AlertFactory;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.presenter.GroupingCountOnlyPresenter;
import com.garnelix.logiux.newjackcity.presenter.IGroupingCountOnlyPresenter;
import com.garnelix.logiux.newjackcity.ui.SideSeekBar;
import com.garnelix.logiux.newjackcity.ui.SpiderFrameLayout;
import com.garnelix.logiux.newjackcity.ui.UEDeviceView;
import com.garnelix.logiux.newjackcity.utils.AnimUtils;
import com.garnelix.logiux.newjackcity.utils.Utils;
import com.garnelix.logiux.newjackcity.utils.schedulers.SchedulerProvider;
import com.garnelix.logiux.newjackcity.view.IGroupingCountOnlyView;
import com.garnelix.ue.centurion.devicedata.AudioMode;

import java.util.concurrent.TimeUnit;

import rx.Observable;

/**
 * Child index 0 of spiderContainer is the main device view after any receiver rebuild, and the
 * code reads the second device in double-up from child index 1. Most presenter callbacks return
 * early when the fragment is not added, so late pushes do not touch unbound views.
 */
public class GroupingCountOnlyFragment extends NJCFragment<IGroupingCountOnlyPresenter> implements IGroupingCountOnlyView {

    /**
     * Bundle key holding the hardware address that createPresenter passes to the presenter.
     */
    public static final String ARG_ADDRESS = "address";
    /**
     * Duration in milliseconds of each move-and-rescale AnimatorSet.
     */
    private static final long TRANSITION_TIME = 200;

    @BindView(R.id.preparingView)
    View preparingView;

    @BindView(R.id.preparedView)
    View preparedView;

    @BindView(R.id.preparedLabel)
    TextView preparedLabel;

    @BindView(R.id.mainDeviceView)
    UEDeviceView mainDeviceView;

    @BindView(R.id.spiderContainer)
    SpiderFrameLayout spiderContainer;

    @BindView(R.id.doubleUpPanel)
    View doubleUpPanel;

    @BindView(R.id.doubleUpButton)
    View doubleUpButton;

    @BindView(R.id.titleView)
    TextView titleView;

    @BindView(R.id.stereoButton)
    View stereoButton;

    @BindView(R.id.hostNameCloud)
    TextView hostNameCloud;

    @BindView(R.id.balancePanel)
    View balancePanel;

    @BindView(R.id.leftLabel)
    View leftLabel;

    @BindView(R.id.balanceLabel)
    View balanceLabel;

    @BindView(R.id.rightLabel)
    View rightLabel;

    @BindView(R.id.balanceSeekBar)
    SideSeekBar balanceSeekBar;

    @BindView(R.id.swapSpeakersButton)
    ImageView swapSpeakersButton;

    @BindView(R.id.volumeSyncButton)
    View volumeSyncButton;

    @BindView(R.id.volumeSyncingLayout)
    View volumeSyncingLayout;

    @BindView(R.id.volumeSyncedLayout)
    View volumeSyncedLayout;

    /**
     * Preconditions.checkNotNull throws NullPointerException on a null address, so a fragment
     * without an address is never created.
     */
    public static GroupingCountOnlyFragment newInstance(String deviceHardwareAddress) {
        Bundle args = new Bundle();
        GroupingCountOnlyFragment fragment = new GroupingCountOnlyFragment();
        args.putString(ARG_ADDRESS, Preconditions.checkNotNull(deviceHardwareAddress));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife fills the @BindView fields from this inflated layout, so those fields may
        // only be used from onViewCreated onward.
        View view = inflater.inflate(R.layout.fragment_grouping_count_only, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected IGroupingCountOnlyPresenter createPresenter() {
        // Relies on the arguments set by newInstance; the fragment must be created there.
        return new GroupingCountOnlyPresenter(getArguments().getString(ARG_ADDRESS));
    }

    @Override
    public void onStart() {
        // The action bar is hidden while this screen is started and shown again in onStop, so the
        // two calls stay paired.
        super.onStart();
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The main view is placed first because its posted callback tells the presenter the view
        // is ready. The balance listeners are wired before any updateBalance call can arrive.
        initMainContainer();
        initHostNameCloudAnimation();
        initBalancePanel();
    }

    private void initMainContainer() {
        // Posted so the container has its size before spot 0's position is computed. The runnable
        // runs later, so it returns if the field is null by then.
        spiderContainer.post(() -> {
            if (spiderContainer == null)
                return;
            PointF mainDevicePoisiton = spiderContainer.getSpotPosition(0, mainDeviceView);
            // Spot 0 is reserved for the main view before it is shown, so later getSpot calls find
            // it there.
            spiderContainer.reserveSpot(0, mainDeviceView);
            mainDeviceView.setX(mainDevicePoisiton.x);
            mainDeviceView.setY(mainDevicePoisiton.y);
            mainDeviceView.setVisibility(View.VISIBLE);
            // Called only after the main view is positioned and visible, so the presenter can
            // start pushing state.
            mPresenter.onMainDeviceViewReady();
        });
    }

    private void initHostNameCloudAnimation() {
        // The cloud moves 8dp down and back without end, linear, each leg lasting the platform's
        // long animation time.
        final ObjectAnimator hostCloudAnimator = ObjectAnimator.ofFloat(hostNameCloud, View.TRANSLATION_Y, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
        hostCloudAnimator.setRepeatCount(ValueAnimator.INFINITE);
        hostCloudAnimator.setRepeatMode(ValueAnimator.REVERSE);
        hostCloudAnimator.setInterpolator(new LinearInterpolator());
        hostCloudAnimator.setDuration(AnimUtils.getAndroidLongAnimationTime(getResources()));
        hostCloudAnimator.start();
        AnimUtils.attacheAnimatorToView(hostNameCloud, hostCloudAnimator);
    }

    private void initBalancePanel() {
        leftLabel.setOnClickListener(v -> mPresenter.onLeftLabelClicked());
        balanceLabel.setOnClickListener(v -> mPresenter.onBalanceLabelClicked());
        rightLabel.setOnClickListener(v -> mPresenter.onRightLabelClicked());
        balanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateBalanceLabels(progress);
                if (fromUser) {
                    mPresenter.onBalanceSeekBarChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Fades the side away from the thumb to 0.5 and raises balanceLabel toward the middle. With
     * max 100: progress 75 gives a modifier of 0.75, so left is 0.5, balance 0.75 and right 0.75.
     * Progress 20 gives left 0.8, balance 0.7 and right 0.5. Progress 50 is not above 100 / 2, so
     * left is 0.5, balance 1.0 and right 0.5.
     */
    private void updateBalanceLabels(int progress) {
        float progressModifier = progress * 1.0f / balanceSeekBar.getMax();
        // max / 2 is integer division, so with an odd max the midpoint rounds down.
        if (progress > balanceSeekBar.getMax() / 2) {
            leftLabel.setAlpha(0.5f);
            balanceLabel.setAlpha(0.5f + (1.0f - progressModifier));
            rightLabel.setAlpha(progressModifier);
        } else {
            leftLabel.setAlpha(1.0f - progressModifier);
            balanceLabel.setAlpha(0.5f + progressModifier);
            rightLabel.setAlpha(0.5f);
        }
    }

    @OnClick(R.id.closeButton)
    public void onCloseButtonPressed() {
        close();
    }

    @OnClick(R.id.doubleUpButton)
    public void onDoubleUpButtonPressed() {
        mPresenter.onDoubleUpButtonPressed();
    }

    @OnClick(R.id.stereoButton)
    public void onStereoButtonPressed() {
        mPresenter.onStereoButtonPressed();
    }

    @OnClick(R.id.swapSpeakersButton)
    public void onSwapSpeakersButtonPressed() {
        mPresenter.onSwapSpeakersButtonPressed();
    }

    @OnClick(R.id.volumeSyncButton)
    public void onVolumeSyncButtonPressed() {
        mPresenter.onVolumeSyncButtonPressed();
    }

    @OnClick(R.id.learnMoreButton)
    public void onLearnMorePressed() {
        mPresenter.onLearnMorePressed();
    }

    /**
     * A new colour may change the device's dimensions, so after the next layout pass the view is
     * moved back onto its reserved spot's position. Then the whole container transition is
     * rechecked.
     */
    @Override
    public void setMainDeviceColor(int colorCode) {
        if (!isAdded())
            return;
        mainDeviceView.setDeviceColor(colorCode);
        spiderContainer.post(() -> {
            if (spiderContainer == null)
                return;
            int mainSpot = spiderContainer.getSpot(mainDeviceView);
            // getSpot returns a negative value when no spot is reserved, in which case the view is
            // left where it is.
            if (mainSpot >= 0) {
                PointF mainDevicePosition = spiderContainer.getSpotPosition(mainSpot, mainDeviceView);
                mainDeviceView.setX(mainDevicePosition.x);
                mainDeviceView.setY(mainDevicePosition.y);
            }
        });
        recheckAndTransitContainerState();
    }

    @Override
    public void setHostName(String hostName) {
        if (!isAdded())
            return;
        hostNameCloud.setText(hostName);
    }

    @Override
    public void showHostNameCloud(boolean show) {
        if (!isAdded())
            return;
        // Showing the host cloud also hides the double-up panel, the swap button and the balance
        // panel.
        if (show) {
            hostNameCloud.setVisibility(View.VISIBLE);
            hideDoubleUpControls();
        } else {
            hostNameCloud.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateTitle(int connectedDevicesCount) {
        if (!isAdded())
            return;
        // Any positive count picks the group title; zero or a negative count picks the
        // create-group title.
        titleView.setText(connectedDevicesCount > 0 ? getString(R.string.party_up_title_group) : getString(R.string.party_up_title_create_group));
    }

    @Override
    public void hideDoubleUpControls() {
        if (!isAdded())
            return;
        doubleUpPanel.setVisibility(View.GONE);
        swapSpeakersButton.setVisibility(View.GONE);
        balancePanel.setVisibility(View.GONE);
    }

    @Override
    public void showDoubleUpControls(AudioMode audioMode) {
        if (!isAdded())
            return;
        doubleUpPanel.setVisibility(View.VISIBLE);
        // Audio mode 0 selects the double-up button and leaves stereo off. Any other value selects
        // stereo, turns on stereo mode in the container and shows the swap button and balance
        // panel. Both cases then animate the devices to their spots.
        if (audioMode.getAudioMode() == 0) {
            stereoButton.setSelected(false);
            doubleUpButton.setSelected(true);
            spiderContainer.setInStereoMode(false);
            swapSpeakersButton.setVisibility(View.GONE);
            balancePanel.setVisibility(View.GONE);
        } else {
            stereoButton.setSelected(true);
            doubleUpButton.setSelected(false);
            spiderContainer.setInStereoMode(true);
            swapSpeakersButton.setVisibility(View.VISIBLE);
            balancePanel.setVisibility(View.VISIBLE);
        }
        showSwapDoubleStereoAnimation();
    }

    private void showSwapDoubleStereoAnimation() {
        // Posted so the spots reflect the stereo flag just set in the container.
        spiderContainer.post(() -> {
            if (spiderContainer == null)
                return;
            // The master spot is chosen in order. First the container's master spot is used, then
            // the main view's reserved spot. Failing both, in audio mode 0 the spot nearest the
            // view's centre is taken; otherwise audio mode 1 gives spot 0 and any other mode gives
            // spot 1.
            int masterSpot = spiderContainer.getMasterSpot();
            if (masterSpot == -1) {
                masterSpot = spiderContainer.getSpot(mainDeviceView);
                if (masterSpot == -1) {
                    if (mPresenter.getAudioMode().getAudioMode() == 0) {
                        masterSpot = spiderContainer.getClosestSpot(getViewCenterX(mainDeviceView), getViewCenterY(mainDeviceView));
                    } else {
                        masterSpot = mPresenter.getAudioMode().getAudioMode() == 1 ? 0 : 1;
                    }
                }
            }
            PointF masterSpotPosition = spiderContainer.getSpotPosition(masterSpot, mainDeviceView);
            // Treats child 1 as the second speaker. With only the main view there is no child 1,
            // nothing moves, and the panel visibility set earlier stays.
            UEDeviceView otherDeviceView = (UEDeviceView) spiderContainer.getChildAt(1);
            if (otherDeviceView != null) {
                PointF otherSpotPosition = spiderContainer.getSpotPosition(spiderContainer.getSpot(otherDeviceView), otherDeviceView);
                // Both animations end by reapplying the panel visibility from the container's
                // stereo flag, so whichever move finishes applies the final state.
                mainDeviceView.animate().x(masterSpotPosition.x).y(masterSpotPosition.y).setDuration(AnimUtils.getAndroidShortAnimationTime(getContext())).withEndAction(() -> showSwapSpeakerBalancePanel());
                otherDeviceView.animate().x(otherSpotPosition.x).y(otherSpotPosition.y).setDuration(AnimUtils.getAndroidShortAnimationTime(getContext())).withEndAction(() -> showSwapSpeakerBalancePanel());
            }
        });
    }

    /**
     * Reads the stereo flag at call time rather than a captured value, so it reflects the latest
     * mode after a delayed animation.
     */
    private void showSwapSpeakerBalancePanel() {
        balancePanel.setVisibility(spiderContainer.isInStereoMode() ? View.VISIBLE : View.GONE);
        swapSpeakersButton.setVisibility(spiderContainer.isInStereoMode() ? View.VISIBLE : View.GONE);
    }

    /**
     * Width / 2 is integer division, so odd widths give a centre half a pixel to the left; the
     * setter helpers use the same rounding, so get and set stay consistent.
     */
    private float getViewCenterX(View v) {
        return v.getX() + v.getWidth() / 2;
    }

    private float getViewCenterY(View v) {
        return v.getY() + v.getHeight() / 2;
    }

    /**
     * Converts a centre coordinate back to the left edge that View.setX expects.
     */
    private void setViewCenterX(View v, float x) {
        v.setX(x - v.getWidth() / 2);
    }

    private void setViewCenterY(View v, float y) {
        v.setY(y - v.getHeight() / 2);
    }

    private void recheckAndTransitContainerState() {
        // Computes the target container mode from the current child count and moves every device
        // toward it.
        if (isAdded()) {
            SpiderFrameLayout.DisplayMode steadyState = recheckContainerState();
            playContainerTransition(steadyState);
        }
    }

    /**
     * childCount includes the main view, so count receivers should leave count + 1 children. An
     * equal count returns early, which keeps repeated pushes from rebuilding and re-animating the
     * views.
     */
    @Override
    public synchronized void showReceivers(int count) {
        if (!isAdded())
            return;
        if (count == spiderContainer.getChildCount() - 1) {
            return;
        }
        // Receivers are rebuilt from scratch instead of being added or removed one at a time.
        removeAllReceivers();
        addReceivers(count);
        // With no receivers left, stereo mode is cleared before the transition, so spot selection
        // no longer uses the stereo layout.
        if (recheckContainerState() == SpiderFrameLayout.DisplayMode.Solo) {
            spiderContainer.setInStereoMode(false);
        }
        recheckAndTransitContainerState();
    }

    /**
     * Of the two status views, the preparing one is shown and the prepared one hidden; they are
     * swapped back in showGroupPrepared.
     */
    @Override
    public void showPreparingToGroup() {
        preparingView.setVisibility(View.VISIBLE);
        preparedView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showGroupPrepared(int count) {
        preparingView.setVisibility(View.INVISIBLE);
        preparedView.setVisibility(View.VISIBLE);
        // The label receives an ordinal from getCountString built from the prepared count.
        preparedLabel.setText(getString(R.string.party_up_prepared_grouping, getCountString(count)));
    }

    /**
     * Zero or a negative count uses the second-ordinal string, 1 uses the third, and larger counts
     * format count + 2; for example, 3 gives 5 in the general_th string.
     */
    private String getCountString(int count) {
        if (count <= 0) {
            return getString(R.string.general_second);
        } else if (count == 1) {
            return getString(R.string.general_third);
        } else {
            return getString(R.string.general_th, (count + 2));
        }
    }

    private void addReceivers(int count) {
        for (int i = 0; i < count; i++) {
            createConnectedMemberView();
        }
    }

    private void removeAllReceivers() {
        // Removing all views also detaches the main view, so it is added back at index 0; the
        // other methods rely on that index.
        spiderContainer.removeAllViews();
        spiderContainer.addView(mainDeviceView);
    }

    @Override
    public void swapSpeakers() {
        if (!isAdded())
            return;


        UEDeviceView otherDeviceView = (UEDeviceView) spiderContainer.getChildAt(1);
        // Passing true when the main view sits in spot 0 sends it to spot 1 and the other device
        // to spot 0, and the reverse otherwise.
        swapSpeakers(mainDeviceView, otherDeviceView, spiderContainer.getSpot(mainDeviceView) == 0, true);
    }

    @Override
    public void selectStereoButton() {
        // Only changes the selected state of the two buttons; stereo mode and panels are left to
        // showDoubleUpControls.
        if (!isAdded())
            return;
        doubleUpButton.setSelected(false);
        stereoButton.setSelected(true);
    }

    @Override
    public void selectDoubleUpButton() {
        if (!isAdded())
            return;
        doubleUpButton.setSelected(true);
        stereoButton.setSelected(false);
    }

    @Override
    public void updateBalance(int balance) {
        if (!isAdded())
            return;
        FireLog.v(this, "New balance is: " + balance);
        // SeekBar.setProgress fires onProgressChanged with fromUser false, so the labels update
        // without reporting back to the presenter.
        balanceSeekBar.setProgress(balance);
    }

    @Override
    public int getMainSpotMode() {
        // Returns 0 if the container is not bound, otherwise the main view's reserved spot, which
        // can be negative when none is reserved.
        int mainSpotMode = 0;
        if (spiderContainer != null) {
            mainSpotMode = spiderContainer.getSpot(mainDeviceView);
        }
        return mainSpotMode;
    }

    @Override
    public void showBroadcasterDisconnectedMessage(String name) {
        // The dialog's button hands off to the presenter's end-party handler; the tag names it in
        // the child fragment manager.
        AlertFactory.createYesOnlyDialogFragment(
                getString(R.string.party_up_stop_broadcaster_title),
                getString(R.string.party_up_stop_broadcaster_message, name),
                R.string.general_got_it,
                v -> mPresenter.onEndPartyGotItPressed()
        ).show(getChildFragmentManager(), "BroadcasterDisconnectedMessage");
    }

    @Override
    public void showVolumeSyncButton() {
        if (!isAdded())
            return;
        // The three volume-sync methods each show one of the button, syncing layout and synced
        // layout and hide the other two; hideVolumeSyncIndicator hides all three.
        volumeSyncButton.setVisibility(View.VISIBLE);
        volumeSyncingLayout.setVisibility(View.GONE);
        volumeSyncedLayout.setVisibility(View.GONE);
    }

    @Override
    public void showVolumeSyncing() {
        if (!isAdded())
            return;
        volumeSyncButton.setVisibility(View.GONE);
        volumeSyncingLayout.setVisibility(View.VISIBLE);
        volumeSyncedLayout.setVisibility(View.GONE);
    }

    @Override
    public void showVolumeSynced() {
        if (!isAdded())
            return;
        volumeSyncButton.setVisibility(View.GONE);
        volumeSyncingLayout.setVisibility(View.GONE);
        volumeSyncedLayout.setVisibility(View.VISIBLE);
        // After one second on the schedulers from applyBackgroundTaskSchedulers, the presenter is
        // told the synced indicator has finished.
        Observable.timer(1, TimeUnit.SECONDS)
                .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                .subscribe(tick -> mPresenter.onVolumeSyncAnimationEnd());
    }

    @Override
    public void hideVolumeSyncIndicator() {
        if (!isAdded())
            return;
        volumeSyncButton.setVisibility(View.GONE);
        volumeSyncingLayout.setVisibility(View.GONE);
        volumeSyncedLayout.setVisibility(View.GONE);
    }

    /**
     * The positions use this.mainDeviceView while the reservations use the parameter; the public
     * swapSpeakers passes that same field, so both refer to one view.
     */
    private void swapSpeakers(final UEDeviceView mainDeviceView, final UEDeviceView otherDeviceView, boolean clickedInsideLeftSpot, boolean animate) {
        int mainSpot = clickedInsideLeftSpot ? 1 : 0;
        int secondarySpot = clickedInsideLeftSpot ? 0 : 1;
        final PointF mainSpotPoint = spiderContainer.getSpotPosition(mainSpot, this.mainDeviceView);
        final PointF otherSpotPoint = spiderContainer.getSpotPosition(secondarySpot, otherDeviceView);
        // Both spots are reserved before moving, so the container's spot records already match the
        // targets during the animation.
        spiderContainer.reserveSpot(mainSpot, mainDeviceView);
        spiderContainer.reserveSpot(secondarySpot, otherDeviceView);
        if (animate) {
            // Both speakers end in normal mode, so a swap also rescales a device that was shown in
            // another mode.
            playSpeakerMoveAndRescaleAnimation(mainDeviceView, UEDeviceView.DisplayMode.MODE_NORMAL, mainSpotPoint.x, mainSpotPoint.y);
            playSpeakerMoveAndRescaleAnimation(otherDeviceView, UEDeviceView.DisplayMode.MODE_NORMAL, otherSpotPoint.x, otherSpotPoint.y);
        } else {
            mainDeviceView.setX(mainSpotPoint.x);
            mainDeviceView.setY(mainSpotPoint.y);
            otherDeviceView.setX(otherSpotPoint.x);
            otherDeviceView.setY(otherSpotPoint.y);
        }
    }

    /**
     * New receivers start at the container's centre, with their top-left corner at that point, and
     * are later moved onto spots by playContainerTransition. Device colour 267 and the "member"
     * tag are set on every receiver.
     */
    private UEDeviceView createConnectedMemberView() {
        UEDeviceView receiverView = new UEDeviceView(getContext());
        receiverView.setDeviceColor(267);
        receiverView.setTag("member");
        spiderContainer.addView(receiverView);
        receiverView.setX(spiderContainer.getWidth() / 2);
        receiverView.setY(spiderContainer.getHeight() / 2);
        // The mode is computed after addView, so the count already includes this receiver.
        receiverView.setMode(getSlaveDisplayMode(recheckContainerState()));
        return receiverView;
    }

    private void playContainerTransition(SpiderFrameLayout.DisplayMode steadyState) {
        // The display mode is set and a new layout is requested first; the posted runnable then
        // reads spot positions after that layout.
        spiderContainer.setDisplayMode(steadyState);
        spiderContainer.forceLayout();
        spiderContainer.post(() -> {
            // The runnable may run after the view is destroyed, so it returns when getView is
            // null.
            if (getView() == null)
                return;
            UEDeviceView.DisplayMode masterDisplayMode = getMasterDisplayMode(steadyState);
            int masterSpot = spiderContainer.getMasterSpot();
            // The fallback order here maps audio mode 1 to spot 0 and mode 2 to spot 1, and uses
            // the nearest spot for any other mode. It differs from showSwapDoubleStereoAnimation,
            // which takes the nearest spot only in mode 0.
            if (masterSpot == -1) {
                masterSpot = spiderContainer.getSpot(mainDeviceView);
                if (masterSpot == -1) {
                    if (mPresenter.getAudioMode().getAudioMode() == 1) {
                        masterSpot = 0;
                    } else if (mPresenter.getAudioMode().getAudioMode() == 2) {
                        masterSpot = 1;
                    } else {
                        masterSpot = spiderContainer.getClosestSpot(getViewCenterX(mainDeviceView), getViewCenterY(mainDeviceView));
                    }
                }
            }
            spiderContainer.reserveSpot(masterSpot, mainDeviceView);
            PointF masterPoint = spiderContainer.getSpotPosition(masterSpot, mainDeviceView);
            playSpeakerMoveAndRescaleAnimation(mainDeviceView, masterDisplayMode, masterPoint.x, masterPoint.y);
            // Loops over every child and skips the main view, so each receiver keeps its reserved
            // spot or takes the free spot nearest its current centre.
            int slavesCount = spiderContainer.getChildCount();
            UEDeviceView.DisplayMode slaveDisplayMode = getSlaveDisplayMode(steadyState);
            for (int i = 0; i < slavesCount; i++) {
                UEDeviceView slaveDeviceView = (UEDeviceView) spiderContainer.getChildAt(i);
                if (slaveDeviceView == mainDeviceView) {
                    continue;
                }
                int slaveSpot = spiderContainer.getSpot(slaveDeviceView);
                if (slaveSpot == -1) {
                    float slaveCenterX = getViewCenterX(slaveDeviceView);
                    float slaveCenterY = getViewCenterY(slaveDeviceView);
                    slaveSpot = spiderContainer.getClosestFreeSpot(slaveCenterX, slaveCenterY);
                }
                spiderContainer.reserveSpot(slaveSpot, slaveDeviceView);
                PointF slavePoint = spiderContainer.getSpotPosition(slaveSpot, slaveDeviceView);
                playSpeakerMoveAndRescaleAnimation(slaveDeviceView, slaveDisplayMode, slavePoint.x, slavePoint.y);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private boolean playSpeakerMoveAndRescaleAnimation(final UEDeviceView view, final UEDeviceView.DisplayMode steadyMode, float toX, float toY) {
        Point newSpeakerDimensions = UEDeviceView.getDeviceDimensions(steadyMode, view.getDeviceColor(), getContext());
        // The scale is the target size over the current size; for example, a 60px-wide view aiming
        // at 120px gets scaleX 2.0.
        float scaleX = (newSpeakerDimensions.x * 1.0f) / view.getWidth();
        float scaleY = (newSpeakerDimensions.y * 1.0f) / view.getHeight();
        // Already at the target position, scale and mode, so no animation is started.
        boolean allValuesAreEqual = Utils.equalsFloat(view.getX(), toX) && Utils.equalsFloat(view.getY(), toY) && Utils.equalsFloat(view.getScaleX(), scaleX) && Utils.equalsFloat(view.getScaleY(), scaleY) && view.getMode() == steadyMode;
        if (allValuesAreEqual)
            return false;

        // Reads the animator and target values stored by attacheAnimatorToView, so a repeated
        // request with the same target keeps the running animation.
        Animator oldAnimation = AnimUtils.getAnimator(view);
        Float[] steadyStateValues = new Float[]{toX, toY, scaleX, scaleY};
        if (oldAnimation != null && oldAnimation instanceof AnimatorSet) {
            AnimatorSet animatorSet = (AnimatorSet) oldAnimation;
            Object[] oldValues = AnimUtils.getAnimatorValue(view);
            if (oldValues instanceof Float[]) {
                Float[] animatedValues = (Float[]) oldValues;
                // Keep the running animation if it already heads to the same target
                allValuesAreEqual = Utils.equalsFloat(animatedValues[0], steadyStateValues[0]) && Utils.equalsFloat(animatedValues[1], steadyStateValues[1]) && Utils.equalsFloat(animatedValues[2], steadyStateValues[2]) && Utils.equalsFloat(animatedValues[3], steadyStateValues[3]);
                if (allValuesAreEqual) {
                    return false;
                }
                // A different target cancels the old set before the new one starts, so the two do
                // not fight over the same properties.
                animatorSet.cancel();
            }
        }

        final AnimatorSet animationSet = new AnimatorSet();
        animationSet.playTogether(ObjectAnimator.ofFloat(view, View.X, toX), ObjectAnimator.ofFloat(view, View.Y, toY), ObjectAnimator.ofFloat(view, View.SCALE_X, scaleX), ObjectAnimator.ofFloat(view, View.SCALE_Y, scaleY));
        animationSet.setDuration(TRANSITION_TIME);
        animationSet.addListener(new AnimatorListenerAdapter() {
            // Cancelling an Animator also calls onAnimationEnd, so this flag keeps a superseded
            // animation from resetting the view's mode and scale.
            boolean isCanceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                isCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The animator is detached on both normal end and cancel, so a stale animator is
                // not found by a later request.
                AnimUtils.detachAnimatorFromView(view, animation);
                if (!isCanceled) {
                    resetViewScaleAndAdjustBounds(view, steadyMode);
                }
            }
        });
        // The target values are stored with the animator for the same-target check on the next
        // call.
        AnimUtils.attacheAnimatorToView(view, animationSet, steadyStateValues);
        animationSet.start();
        return true;
    }

    private void resetViewScaleAndAdjustBounds(final UEDeviceView view, final UEDeviceView.DisplayMode newMode) {
        // Nothing to do when the mode already matches and the scale is 1.
        if (view.getMode() == newMode && Utils.equalsFloat(view.getScaleX(), 1.0f) && Utils.equalsFloat(view.getScaleY(), 1.0f))
            return;

        // The centre is captured before the mode changes and restored afterwards, so the switch
        // from scale to real size keeps the device in the same place.
        float centerX = getViewCenterX(view);
        float centerY = getViewCenterY(view);
        view.setMode(newMode);
        // Posted so the view's new width and height are used by the centring helpers.
        view.post(() -> {
            // Another mode change may have been made before this runs; in that case the newer
            // request owns the view.
            if (view.getMode() != newMode)
                return;
            setViewCenterX(view, centerX);
            setViewCenterY(view, centerY);
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
        });
    }

    /**
     * Counts all children, the main view included: 1 gives Solo, 2 gives DoubleUP and 3 to 50 give
     * MegaUP. Any other count, including 0 and values above 50, gives MonsterUP.
     */
    private SpiderFrameLayout.DisplayMode recheckContainerState() {
        int slavesCount = spiderContainer.getChildCount();
        if (slavesCount == 1) {
            return SpiderFrameLayout.DisplayMode.Solo;
        } else if (slavesCount == 2) {
            return SpiderFrameLayout.DisplayMode.DoubleUP;
        } else if (slavesCount > 2 && slavesCount <= 50) {
            return SpiderFrameLayout.DisplayMode.MegaUP;
        } else {
            return SpiderFrameLayout.DisplayMode.MonsterUP;
        }
    }

    /**
     * Every container mode, and the fallback, give the main device normal mode.
     */
    private UEDeviceView.DisplayMode getMasterDisplayMode(SpiderFrameLayout.DisplayMode steadyState) {
        switch (steadyState) {
            case Solo: {
                return UEDeviceView.DisplayMode.MODE_NORMAL;
            }
            case DoubleUP: {
                return UEDeviceView.DisplayMode.MODE_NORMAL;
            }
            case MegaUP: {
                return UEDeviceView.DisplayMode.MODE_NORMAL;
            }
            case MonsterUP: {
                return UEDeviceView.DisplayMode.MODE_NORMAL;
            }
        }
        return UEDeviceView.DisplayMode.MODE_NORMAL;
    }

    /**
     * Only DoubleUP gives receivers normal mode; MegaUP, MonsterUP and the fallback used for Solo
     * give dot mode.
     */
    private UEDeviceView.DisplayMode getSlaveDisplayMode(SpiderFrameLayout.DisplayMode steadyState) {
        switch (steadyState) {
            case DoubleUP: {
                return UEDeviceView.DisplayMode.MODE_NORMAL;
            }
            case MegaUP: {
                return UEDeviceView.DisplayMode.MODE_DOT;
            }
            case MonsterUP: {
                return UEDeviceView.DisplayMode.MODE_DOT;
            }
        }
        return UEDeviceView.DisplayMode.MODE_DOT;
    }
}
