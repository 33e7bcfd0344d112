package com.garnelix.logiux.newjackcity.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.common.base.Preconditions;
import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.activity.GroupingTutorialActivity;
import com.garnelix.logiux.newjackcity.activity.GroupingUpdateReceiverTutorialActivity;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.fragment.dialog.NJCDialogFragment;
import com.garnelix.logiux.newjackcity.helper.AlertFactory;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.model.DeviceType;
import com.garnelix.logiux.newjackcity.model.GroupingMember;
import com.garnelix.logiux.newjackcity.presenter.IGroupingPresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.GroupingPresenter;
import com.garnelix.logiux.newjackcity.ui.AuthPopUpView;
import com.garnelix.logiux.newjackcity.ui.BroadcastingRetryPopUp;
import com.garnelix.logiux.newjackcity.ui.DeviceDragShadowBuilder;
import com.garnelix.logiux.newjackcity.ui.GroupingCloudPopUp;
import com.garnelix.logiux.newjackcity.ui.LongPressGestureDetector;
import com.garnelix.logiux.newjackcity.ui.SideSeekBar;
import com.garnelix.logiux.newjackcity.ui.SpiderFrameLayout;
import com.garnelix.logiux.newjackcity.ui.UEDeviceView;
import com.garnelix.logiux.newjackcity.utils.AnimUtils;
import com.garnelix.logiux.newjackcity.utils.Utils;
import com.garnelix.logiux.newjackcity.utils.schedulers.SchedulerProvider;
import com.garnelix.logiux.newjackcity.view.IGroupingView;
import com.garnelix.ue.centurion.devicedata.AudioMode;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import rx.Observable;

/**
 * Acts as the view for the grouping presenter held in mPresenter. Nearly every callback checks
 * isAdded() before touching views, so calls that arrive while the fragment is detached are ignored
 * instead of reaching unbound views.
 */
public class GroupingFragment extends NJCFragment<IGroupingPresenter> implements IGroupingView {
    /**
     * Argument key for the speaker address; newInstance writes it and createPresenter reads it.
     */
    public static final String ARG_ADDRESS = "address";
    /**
     * Length in milliseconds of each move-and-rescale animation started by
     * playSpeakerMoveAndRescaleAnimation.
     */
    private static final long TRANSITION_TIME = 200L;
    @BindView(R.id.titleView)
    TextView titleView;
    @BindView(R.id.mainDeviceView)
    UEDeviceView mainDeviceView;
    @BindView(R.id.spiderContainer)
    SpiderFrameLayout spiderContainer;
    @BindView(R.id.hostNameCloud)
    TextView hostNameCloud;
    @BindView(R.id.speakersFoundLabel)
    TextView speakersFoundLabel;
    @BindView(R.id.drawerRecyclerView)
    RecyclerView drawerRecyclerView;
    @BindView(R.id.stereoButton)
    View stereoButton;
    @BindView(R.id.doubleUpButton)
    View doubleUpButton;
    @BindView(R.id.doubleUpPanel)
    View doubleUpPanel;
    @BindView(R.id.swapSpeakersButton)
    ImageView swapSpeakersButton;
    @BindView(R.id.balancePanel)
    View balancePanel;
    @BindView(R.id.balanceSeekBar)
    SideSeekBar balanceSeekBar;
    @BindView(R.id.leftLabel)
    View leftLabel;
    @BindView(R.id.rightLabel)
    View rightLabel;
    @BindView(R.id.balanceLabel)
    View balanceLabel;
    @BindView(R.id.volumeSyncedLayout)
    View volumeSyncedLayout;
    @BindView(R.id.volumeSyncButton)
    View volumeSyncButton;
    @BindView(R.id.volumeSyncingLayout)
    View volumeSyncingLayout;
    @BindView(R.id.authPopUpView)
    AuthPopUpView authPopUpView;
    @BindView(R.id.broadcastingRetryPopUpView)
    BroadcastingRetryPopUp broadcastingRetryPopUpView;
    @BindView(R.id.loadingLabel)
    TextView loadingLabel;
    /**
     * Last x that the container's listener received during a member drag. When a member is dragged
     * out of the container, this value is used to estimate the drawer position it returns to.
     */
    private float dragLocationX = 0.0f;
    /**
     * Set by a drop on the drawer during a master drag and cleared when the next master drag
     * starts. The deferred DRAG_ENDED handler reads it to choose between animating the main
     * speaker back to its spot and only snapping its x.
     */
    private boolean isGroupingEnding = false;
    /**
     * Holds no data of its own; every count and member comes from mPresenter at the moment the
     * RecyclerView asks.
     */
    private DeviceDrawerAdapter drawerAdapter = new DeviceDrawerAdapter();
    /**
     * The last dialog shown by showBroadcasterDisconnectedMessage, kept so
     * hideBroadcasterDisconnectedMessage can dismiss it; each new call overwrites it.
     */
    private DialogFragment disconnectedDialog;
    /**
     * Member view of the drag in progress, set on DRAG_STARTED and cleared on drop or drag end.
     * While it is set, createConnectedMemberView will not build a second view for that address and
     * playContainerTransition will not move it.
     */
    private UEDeviceView draggedView;
    /**
     * View whose final spot is still being chosen in the runnable posted on drop;
     * playContainerTransition skips it until that runnable sets the field back to null.
     */
    private UEDeviceView droppedView;
    private NJCDialogFragment mGroupingNotSupportedDialog;


    /**
     * Stores the address in the arguments for createPresenter. checkNotNull throws
     * NullPointerException on a null address, so the mistake fails here and not later when the
     * presenter is built.
     */
    public static GroupingFragment newInstance(String address) {

        Bundle args = new Bundle();
        GroupingFragment fragment = new GroupingFragment();
        args.putString(ARG_ADDRESS, Preconditions.checkNotNull(address));
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grouping, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * All view wiring happens here, after inflation. initMainContainer posts its first transition,
     * so that transition runs later on the main thread, after the drawer, cloud animation and
     * balance listeners are in place.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initMainContainer();
        initSpeakerFoundDrawer();
        initHostNameCloudAnimation();
        initBalancePanel();
    }

    /**
     * Label taps and user-made seek bar moves go to the presenter. When updateBalance calls
     * setProgress, fromUser is false, so only the label alphas change and the presenter's own
     * value is not sent back to it.
     */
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
     * Fades the labels by where the thumb sits. Example with max 100: progress 75 gives ratio
     * 0.75, so left 0.5, balance 1 - 0.75 + 0.5 = 0.75 and right 0.75. Progress 20 gives left 0.8,
     * balance 0.7 and right 0.5. Progress 50 is not above max / 2, so it takes the else branch:
     * left 0.5, balance 1.0, right 0.5.
     */
    private void updateBalanceLabels(int progress) {
        float progressRatio = 1.0f * progress / balanceSeekBar.getMax();
        if (progress > balanceSeekBar.getMax() / 2) {
            leftLabel.setAlpha(0.5f);
            balanceLabel.setAlpha(1.0f - progressRatio + 0.5f);
            rightLabel.setAlpha(progressRatio);
        } else {
            leftLabel.setAlpha(1.0f - progressRatio);
            balanceLabel.setAlpha(progressRatio + 0.5f);
            rightLabel.setAlpha(0.5f);
        }
    }

    /**
     * Endless bob of the host-name cloud: it moves 8 dp down and back with a linear interpolator,
     * each leg lasting the system long animation time. attacheAnimatorToView records the animator
     * on the view through AnimUtils.
     */
    private void initHostNameCloudAnimation() {
        ObjectAnimator hostCloudAnimation = ObjectAnimator.ofFloat(hostNameCloud, View.TRANSLATION_Y, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
        hostCloudAnimation.setRepeatCount(Animation.INFINITE);
        hostCloudAnimation.setRepeatMode(Animation.REVERSE);
        hostCloudAnimation.setInterpolator(new LinearInterpolator());
        hostCloudAnimation.setDuration(AnimUtils.getAndroidLongAnimationTime(getResources()));
        hostCloudAnimation.start();
        AnimUtils.attacheAnimatorToView(hostNameCloud, hostCloudAnimation);
    }

    /**
     * Horizontal drawer whose layout manager runs the normal layout first and then shifts the
     * children so that a short row sits in the middle.
     */
    private void initSpeakerFoundDrawer() {
        drawerRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                super.onLayoutChildren(recycler, state);
                int childCount = getChildCount();
                int startOffset = 0;
                if (childCount > 0) {
                    View firstView = getChildAt(0);
                    float itemsWidth = getDecoratedRight(getChildAt(getChildCount() - 1)) - getDecoratedLeft(firstView);
                    float availableSpace = getWidth() - itemsWidth;
                    // Center the items when they don't fill the whole drawer
                    if (availableSpace > 0) {
                        // Example: a drawer 1000 px wide with items spanning 600 px leaves 400 px,
                        // so the first child starts at 200 and each next child starts at the
                        // previous start plus its measured width plus the left padding. When the
                        // items fill or overflow the width, the default layout is kept.
                        startOffset = Math.round(availableSpace / 2);
                        for (int i = 0; i < getChildCount(); i++) {
                            View child = getChildAt(i);
                            layoutDecorated(child, startOffset, getDecoratedTop(child), startOffset + child.getMeasuredWidth(), getDecoratedTop(child) + child.getMeasuredHeight());
                            startOffset += child.getMeasuredWidth() + getPaddingLeft();
                        }
                    }
                }
            }
        };
        drawerRecyclerView.setLayoutManager(layoutManager);
        // The custom item animator makes inserted drawer items slide in from the right edge.
        drawerRecyclerView.setItemAnimator(new DrawableChangeAnimator());
        drawerRecyclerView.setAdapter(drawerAdapter);
    }

    /**
     * Spot 0 is reserved for the main speaker before any member view exists. A long press only
     * notifies the presenter; the drag itself starts when beginMasterDrag is called.
     */
    private void initMainContainer() {
        spiderContainer.reserveSpot(0, mainDeviceView);

        mainDeviceView.setOnTouchListener(new LongPressGestureDetector() {
            @Override
            public void onLongPress(View view, MotionEvent e) {
                mPresenter.onRequesMasterDrag();
            }
        });


        // Deferred to the container's message queue, so the first layout transition and the
        // presenter's ready call run after view creation has finished.
        spiderContainer.post(() -> {
            recheckAndTransitContainerState();
            mPresenter.onContainerReady();
        });
    }

    /**
     * The support action bar is hidden while this screen is started and shown again in onStop.
     * getSupportActionBar() is dereferenced directly, so the host activity must be an
     * AppCompatActivity that has an action bar.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

    /**
     * The presenter is built from the address that newInstance stored in the arguments.
     */
    @Override
    protected IGroupingPresenter createPresenter() {
        return new GroupingPresenter(getArguments().getString(ARG_ADDRESS));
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

    @OnClick(R.id.learnMorePanel)
    public void onLearnMorePressed() {
        mPresenter.onLearnMorePressed();
    }

    /**
     * Applies the colour, then snaps the main speaker to the position of its reserved spot without
     * animation. It is made visible in the master display mode for the current child count, which
     * is MODE_NORMAL for every mode.
     */
    @Override
    public void setMainDeviceColor(@ColorInt int color) {
        if (!isAdded()) {
            return;
        }

        mainDeviceView.setDeviceColor(color);
        int spot = spiderContainer.getSpot(mainDeviceView);
        PointF spotPosition = spiderContainer.getSpotPosition(spot, mainDeviceView);
        mainDeviceView.setX(spotPosition.x);
        mainDeviceView.setY(spotPosition.y);
        mainDeviceView.setMode(getMasterDisplayMode(recheckContainerState()));
        mainDeviceView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setHostName(String hostName) {
        if (!isAdded()) {
            return;
        }

        hostNameCloud.setText(hostName);
    }

    /**
     * Showing the cloud also hides the double-up panel, swap button and balance panel; hiding the
     * cloud leaves those controls as they are.
     */
    @Override
    public void showHostNameCloud(boolean show) {
        if (!isAdded()) {
            return;
        }

        if (show) {
            hostNameCloud.setVisibility(View.VISIBLE);
            hideDoubleUpControls();
        } else {
            hostNameCloud.setVisibility(View.GONE);
        }
    }

    @Override
    public void showSpeakersFoundCount(int deviceCount) {
        if (!isAdded()) {
            return;
        }

        speakersFoundLabel.setVisibility(View.VISIBLE);
        speakersFoundLabel.setText(getString(R.string.party_up_speakers_found, deviceCount));
    }

    @Override
    public void hideSpeakersFoundLabel() {
        if (!isAdded()) {
            return;
        }

        speakersFoundLabel.setVisibility(View.GONE);
    }

    /**
     * Example: 0 connected speakers shows the create-group title, and 1 or more shows the group
     * title.
     */
    @Override
    public void updateTitle(int connectedSpeakers) {
        if (!isAdded()) {
            return;
        }

        titleView.setText(connectedSpeakers > 0 ? getString(R.string.party_up_title_group) : getString(R.string.party_up_title_create_group));
    }

    @Override
    public void hideDoubleUpControls() {
        if (!isAdded()) {
            return;
        }

        doubleUpPanel.setVisibility(View.GONE);
        swapSpeakersButton.setVisibility(View.GONE);
        balancePanel.setVisibility(View.GONE);
    }

    /**
     * Audio mode 0 selects double-up: stereo is turned off in the container and the swap and
     * balance controls are hidden. Any other value selects stereo and shows them. In both cases
     * both speakers are then animated to their spots.
     */
    @Override
    public void showDoubleUpControls(AudioMode mode) {
        if (!isAdded()) {
            return;
        }

        doubleUpPanel.setVisibility(View.VISIBLE);

        if (mode.getAudioMode() == 0) {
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

    /**
     * Posted so the spot data is read after the container has processed the mode change. The main
     * speaker's target spot is the container's master spot, else the spot it already holds, else
     * for audio mode 0 the spot closest to its centre, for mode 1 spot 0, and for any other mode
     * spot 1. The child at index 1 is treated as the partner; if there is none, or it holds no
     * spot, nothing moves.
     */
    private void showSwapDoubleStereoAnimation() {
        spiderContainer.post(() -> {
            if (spiderContainer == null) {
                return;
            }
            int spot = spiderContainer.getMasterSpot();
            if (spot == -1) {
                spot = spiderContainer.getSpot(mainDeviceView);
                if (spot == -1) {
                    if (mPresenter.getAudioMode().getAudioMode() == 0) {
                        spot = spiderContainer.getClosestSpot(getViewCenterX(mainDeviceView), getViewCenterY(mainDeviceView));
                    } else {
                        spot = mPresenter.getAudioMode().getAudioMode() == 1 ? 0 : 1;
                    }
                }
            }
            PointF spiderMasterSpotPoition = spiderContainer.getSpotPosition(spot, mainDeviceView);

            UEDeviceView view = (UEDeviceView) spiderContainer.getChildAt(1);
            if (view == null) {
                return;
            }
            int spotSlave = spiderContainer.getSpot(view);
            if (spotSlave == -1) {
                return;
            }
            PointF spiderSlaveSpotPosition = spiderContainer.getSpotPosition(spotSlave, view);
            // Both speakers move over the short system duration. Each end action refreshes the
            // swap button and balance panel from the container's stereo flag, so these controls
            // appear only after the movement and follow the latest flag.
            mainDeviceView.animate().x(spiderMasterSpotPoition.x).y(spiderMasterSpotPoition.y).setDuration(AnimUtils.getAndroidShortAnimationTime(getContext()))
                    .withEndAction(() -> showSwapSpeakerBalancePanel());
            view.animate().x(spiderSlaveSpotPosition.x).y(spiderSlaveSpotPosition.y).setDuration(AnimUtils.getAndroidShortAnimationTime(getContext()))
                    .withEndAction(() -> showSwapSpeakerBalancePanel());
        });
    }

    /**
     * Visibility follows spiderContainer.isInStereoMode(), not the audio mode, so callers must
     * update the container's stereo flag first.
     */
    private void showSwapSpeakerBalancePanel() {
        balancePanel.setVisibility(spiderContainer.isInStereoMode() ? View.VISIBLE : View.GONE);
        swapSpeakersButton.setVisibility(spiderContainer.isInStereoMode() ? View.VISIBLE : View.GONE);
    }

    /**
     * A newly added member is shown without its loading state, while addConnectedMemberToView
     * shows one as loading. Both reuse an existing view with the same address. A null from
     * createConnectedMemberView means the member is the one being dragged, and then nothing is
     * changed.
     */
    @Override
    public void addNewMemberOnView(GroupingMember member) {
        if (!isAdded()) {
            return;
        }
        UEDeviceView view = createConnectedMemberView(member);
        if (view != null) {
            view.setIsLoading(false);
        }
    }

    @Override
    public void addConnectedMemberToView(GroupingMember member) {
        if (!isAdded()) {
            return;
        }
        UEDeviceView view = createConnectedMemberView(member);
        if (view != null) {
            view.setIsLoading(true);
        }
    }

    @Override
    public void showAddToGroupLabel(boolean show) {
        loadingLabel.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showReceiverUpdateTutorial() {
        if (!isAdded()) {
            return;
        }

        startActivity(new Intent(getContext(), GroupingUpdateReceiverTutorialActivity.class));
    }

    /**
     * Both buttons pass the receiver's address to the presenter: "maybe later" cancels the update
     * and "update now" confirms it.
     */
    @Override
    public void showReceiverNeedUpdateDialog(GroupingMember receiver) {
        if (!isAdded()) {
            return;
        }

        AlertFactory.
                createYesNoDialogFragment(getString(R.string.grouping_update_fw_title),
                        getString(R.string.grouping_update_fw_message),
                        R.string.general_maybe_later,
                        R.string.general_update_now,
                        l -> mPresenter.onReceiverFwUpdateCancelled(receiver.getAddress()), l -> mPresenter.onReceiverFwUpdateConfirmed(receiver.getAddress())).show(getChildFragmentManager(), "ReceiverFwUpdateDialog");
    }

    /**
     * The layout mode is computed inside the posted runnable, so it counts the children present
     * when the runnable runs, including views added or removed by messages queued before it.
     */
    @Override
    public void recheckAndTransitContainerState() {
        if (isAdded()) {
            spiderContainer.post(() -> {
                playContainerTransition(recheckContainerState());
            });
        }
    }

    /**
     * Removing any member turns stereo mode off in the container, even when two speakers remain
     * afterwards.
     */
    @Override
    public void removeConnectedMemberFromView(String address) {
        if (isAdded()) {
            spiderContainer.removeView(getViewByMember(address));
            spiderContainer.setInStereoMode(false);
        }
    }

    /**
     * Drawer position 0 holds the dummy item, so a presenter index maps to adapter position index
     * + 1; for example, presenter index 0 is adapter position 1. The same shift applies in
     * notifyItemInserted.
     */
    @Override
    public void notifyItemRemoved(int index) {
        if (!isAdded()) {
            return;
        }

        drawerAdapter.notifyItemRemoved(index + 1);
    }

    @Override
    public void notifyItemInserted(int index) {
        if (!isAdded()) {
            return;
        }

        drawerAdapter.notifyItemInserted(index + 1);
    }

    /**
     * Two-option dialog: the first option goes to the presenter's how-to handler and the second to
     * its tricks handler.
     */
    @Override
    public void showGetStartedDialog() {
        AlertFactory.createOptionsDialogFragment(
                getString(R.string.general_get_started),
                R.string.party_up_get_started_how_to,
                R.string.party_up_get_started_tricks,
                v -> mPresenter.onGetStartedHowToPressed(),
                v -> mPresenter.onTricksPressed()
        ).show(getChildFragmentManager(), "Get started dialog");
    }

    @Override
    public void showGroupingTutorial() {
        if (!isAdded()) {
            return;
        }

        startActivity(new Intent(getContext(), GroupingTutorialActivity.class));
    }

    /**
     * Swaps the main speaker with the child at index 1. isMaster is true when the main speaker
     * holds spot 0, so it moves to spot 1 and the partner to spot 0, or the reverse. Both moves
     * are animated.
     */
    @Override
    public void swapSpeakers() {
        if (!isAdded()) {
            return;
        }

        swapSpeakers(mainDeviceView, (UEDeviceView) spiderContainer.getChildAt(1), spiderContainer.getSpot(mainDeviceView) == 0, true);

    }

    @Override
    public void selectStereoButton() {
        if (!isAdded()) {
            return;
        }

        doubleUpButton.setSelected(false);
        stereoButton.setSelected(true);
    }

    @Override
    public void selectDoubleUpButton() {
        if (!isAdded()) {
            return;
        }

        doubleUpButton.setSelected(true);
        stereoButton.setSelected(false);
    }

    /**
     * Setting progress here counts as a non-user change, so the seek bar listener refreshes the
     * labels but does not report the value back to the presenter.
     */
    @Override
    public void updateBalance(int balance) {
        if (!isAdded()) {
            return;
        }

        FireLog.v(this, "New balance is: " + balance);
        balanceSeekBar.setProgress(balance);
    }

    /**
     * Spot number held by the main speaker, or 0 when the container field is not bound.
     */
    @Override
    public int getMainSpotMode() {
        if (spiderContainer != null) {
            return spiderContainer.getSpot(mainDeviceView);
        }
        return 0;
    }

    /**
     * Installs drag listeners on the container and the drawer, then starts the drag, so both
     * listeners are in place before the first event arrives. p holds the main speaker's
     * MODE_NORMAL size, captured once so its scale can be restored when the drag ends.
     */
    @Override
    public void beginMasterDrag() {
        if (!isAdded()) {
            return;
        }

        Point p = UEDeviceView.getDeviceDimensions(UEDeviceView.DisplayMode.MODE_NORMAL, mainDeviceView.getDeviceColor(), getContext());

        spiderContainer.setOnDragListener((view, event) -> {
            int action = event.getAction();
            switch (action) {
                // The real view is hidden while the drag shadow follows the finger. Each new
                // master drag clears the end-grouping flag left by an earlier one.
                case DragEvent.ACTION_DRAG_STARTED:
                    isGroupingEnding = false;
                    mainDeviceView.setVisibility(View.GONE);
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    break;
                case DragEvent.ACTION_DROP:
                    break;
                // Deferred to a later message on this thread's looper instead of changing views
                // inside the drag dispatch. If the drop landed on the drawer, grouping is ending
                // and the view only gets its x set to the spot's x. Otherwise it becomes visible
                // again and animates back to its spot in the master display mode.
                case DragEvent.ACTION_DRAG_ENDED:
                    Handler handler = new Handler();
                    handler.post(() -> {
                        final int spot2 = spiderContainer.getSpot(mainDeviceView);
                        final PointF spotPosition2 = spiderContainer.getSpotPosition(spot2, mainDeviceView);
                        if (!isGroupingEnding) {
                            mainDeviceView.setVisibility(View.VISIBLE);
                            mainDeviceView.setScaleX(p.x / mainDeviceView.getWidth());
                            mainDeviceView.setScaleY(p.y / mainDeviceView.getHeight());
                            playSpeakerMoveAndRescaleAnimation(mainDeviceView, getMasterDisplayMode(spiderContainer.getDisplayMode()), spotPosition2.x, spotPosition2.y);
                        } else {
                            mainDeviceView.setX(spotPosition2.x);
                        }
                    });
                    break;
                // The hidden main view follows the pointer by its centre. In DoubleUP, when the
                // pointer is closer to the spot the main speaker does not hold, the partner at
                // child index 1 animates to the opposite spot and both reservations are swapped.
                // Example: pointer closest to spot 1 sends the partner to spot 0 and gives spot 1
                // to the main speaker.
                case DragEvent.ACTION_DRAG_LOCATION:
                    setViewCenterX(mainDeviceView, event.getX());
                    setViewCenterY(mainDeviceView, event.getY());
                    if (spiderContainer.getDisplayMode() == SpiderFrameLayout.DisplayMode.DoubleUP) {
                        int spot = spiderContainer.getClosestSpot(event.getX(), event.getY());
                        if (spiderContainer.getViewBySpot(spot) != mainDeviceView) {
                            UEDeviceView child = (UEDeviceView) spiderContainer.getChildAt(1);
                            int spot1 = spot == 0 ? 1 : 0;
                            PointF spotPosition = spiderContainer.getSpotPosition(spot1, child);
                            playSpeakerMoveAndRescaleAnimation(
                                    child,
                                    getSlaveDisplayMode(spiderContainer.getDisplayMode()),
                                    spotPosition.x,
                                    spotPosition.y
                            );

                            spiderContainer.reserveSpot(spot1, child);
                            spiderContainer.reserveSpot(spot, mainDeviceView);
                        }
                    }
                    break;
            }
            return true;
        });

        // Dropping the main speaker on the drawer marks grouping as ending and tells the
        // presenter. Setting this listener replaces any listener left by an earlier member drag,
        // and returning true for every event keeps the drawer receiving the whole drag.
        drawerRecyclerView.setOnDragListener((view, event) -> {
            int action = event.getAction();
            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    break;
                case DragEvent.ACTION_DROP:
                    isGroupingEnding = true;
                    mPresenter.onMasterSpeakerDroppedOut();
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    break;
            }
            return true;
        });

        // localState is the host-name text, and the shadow is drawn from the host name and the
        // main speaker's colour. Flags 0 keep the drag inside this window.
        mainDeviceView.startDrag(null, new DeviceDragShadowBuilder(getContext(), hostNameCloud.getText().toString(), mainDeviceView.getDeviceColor()), hostNameCloud.getText(), 0);
    }

    /**
     * Cancel and OK map to the presenter's cancel and confirm callbacks for ending the group.
     */
    @Override
    public void showEndGroupingDialogConfirmation() {
        if (!isAdded()) {
            return;
        }

        AlertFactory.
                createYesNoDialogFragment(getString(R.string.party_up_xup_shutdown_title),
                        getString(R.string.party_up_xup_shutdown_msg),
                        R.string.general_cancel,
                        R.string.general_ok,
                        l -> mPresenter.onEndPartyUpConfirmationCanceled(), l -> mPresenter.onEndPartyUpConfirmed()).show(getChildFragmentManager(), "EndGroupingDialogConfirmation");
    }

    /**
     * Fades the main speaker in from fully transparent over the short system duration; other
     * speakers are left as they are.
     */
    @Override
    public void playCancelPartyUpAnimation() {
        if (!isAdded()) {
            return;
        }

        mainDeviceView.setVisibility(View.VISIBLE);
        mainDeviceView.setAlpha(0f);
        ObjectAnimator animator = ObjectAnimator.ofFloat(mainDeviceView, View.ALPHA, 1.0f);
        animator.setDuration(AnimUtils.getAndroidShortAnimationTime(getContext()));
        animator.start();
    }

    /**
     * Fades the main speaker in while every other container child fades out at the same time. Each
     * child's attached animator is stopped first so it cannot keep moving the view during the
     * fade. When the whole set ends, the presenter is told and the container transitions to the
     * Solo layout.
     */
    @Override
    public void playEndPartyUpAnimation() {
        if (!isAdded()) {
            return;
        }

        mainDeviceView.setVisibility(View.VISIBLE);
        mainDeviceView.setAlpha(0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mPresenter.onEndPartyUpAnimationEnd();
                playContainerTransition(SpiderFrameLayout.DisplayMode.Solo);
            }
        });
        ObjectAnimator animator = ObjectAnimator.ofFloat(mainDeviceView, View.ALPHA, 1.0f);
        animator.setDuration(AnimUtils.getAndroidShortAnimationTime(getContext()));
        AnimatorSet.Builder builder = animatorSet.play(animator);
        for (int i = 0; i < spiderContainer.getChildCount(); i++) {
            View view = spiderContainer.getChildAt(i);
            AnimUtils.stopAnimation(view);
            if (view != mainDeviceView) {
                ObjectAnimator remove = ObjectAnimator.ofFloat(view, View.ALPHA, 0.0f);
                remove.setDuration(AnimUtils.getAndroidShortAnimationTime(getContext()));
                builder.with(remove);
            }
        }
        animatorSet.start();
    }

    /**
     * Clearing the address stops invalidateAuthPopUpPosition from showing the pop-up again on the
     * next container transition.
     */
    @Override
    public void hideAuthPopUp() {
        if (!isAdded()) {
            return;
        }

        getActivity().runOnUiThread(() -> {
            FireLog.v(this, "UI - Hide auth pop up");
            authPopUpView.setAddress("");
            authPopUpView.setVisibility(View.INVISIBLE);
        });
    }

    /**
     * Only records the address and device type; nothing is recorded if no speaker view has this
     * address. The pop-up becomes visible on the next container transition, when
     * invalidateAuthPopUpPosition anchors it to that speaker one second later.
     */
    @Override
    public void showAuthPopUp(String address) {
        if (!isAdded()) {
            return;
        }

        getActivity().runOnUiThread(() -> {
            FireLog.v(this, "UI - Show auth pop up for " + address);
            UEDeviceView deviceView = getViewByMember(address);
            if (deviceView != null) {
                authPopUpView.setAddress(address);
                authPopUpView.setDeviceType(DeviceType.byColor(deviceView.getDeviceColor()));
            }
        });
    }

    /**
     * Called at the end of each container transition. The one-second delay is far longer than the
     * 200 ms moves, so the pop-up anchors to where the speaker ends up. Showing it hides the retry
     * pop-up. If the speaker's view is gone, the auth pop-up is hidden instead.
     */
    private void invalidateAuthPopUpPosition() {
        if (!TextUtils.isEmpty(authPopUpView.getAddress())) {
            UEDeviceView deviceView = getViewByMember(authPopUpView.getAddress());
            if (deviceView != null) {
                deviceView.postDelayed(() -> {

                    if (!isAdded()) {
                        return;
                    }

                    float popUpX = getPopUpX(authPopUpView, deviceView);
                    float popUpY = getPopUpY(authPopUpView, deviceView);
                    authPopUpView.setX(popUpX);
                    authPopUpView.setY(popUpY);

                    authPopUpView.updateArrowPosition(deviceView.getX() + deviceView.getWidth() / 2);

                    hideBroadcasterFailedRetryDialog();

                    authPopUpView.setVisibility(View.VISIBLE);
                }, 1000L);
            } else {
                hideAuthPopUp();
            }
        }
    }

    /**
     * Places the pop-up above the speaker with a margin and an arrow pointing down. If that would
     * reach the container's top, it goes below the speaker with an arrow pointing up. Example:
     * container y 100, speaker y 50, pop-up height 120, margin 10 gives 100 + 50 - 120 - 10 = 20,
     * which is <= 100, so y becomes 100 + 50 + speaker height + 10.
     */
    private float getPopUpY(GroupingCloudPopUp cloudPopUp, UEDeviceView deviceView) {
        float popUpY;
        float offset = getResources().getDimensionPixelSize(R.dimen.grouping_auth_popup_margin);

        popUpY = spiderContainer.getY() + deviceView.getY() - cloudPopUp.getHeight() - offset;
        if (popUpY <= spiderContainer.getY()) {
            popUpY = spiderContainer.getY() + deviceView.getY() + deviceView.getHeight() + offset;
            cloudPopUp.showArrowUp();
        } else {
            cloudPopUp.showArrowDown();
        }
        return popUpY;
    }

    /**
     * Centres the pop-up over the speaker and then clamps it to within the margin of both
     * container edges. Example: speaker x 20, speaker width 100, pop-up width 300 gives 20 - 150 +
     * 50 = -80, which is clamped to the margin. The right clamp places the pop-up's right edge at
     * the container width minus the margin.
     */
    private float getPopUpX(GroupingCloudPopUp cloudPopUp, UEDeviceView deviceView) {
        float popUpX = deviceView.getX() - cloudPopUp.getWidth() / 2 + deviceView.getWidth() / 2;
        float offset = getResources().getDimensionPixelSize(R.dimen.grouping_auth_popup_margin);

        if (popUpX <= offset) {
            popUpX = offset;
        } else if (popUpX + cloudPopUp.getWidth() >= spiderContainer.getWidth() - offset) {
            popUpX = spiderContainer.getWidth() - offset - cloudPopUp.getWidth();
        }
        return popUpX;
    }

    /**
     * Hides the pop-up only when its recorded address matches, ignoring case; a cancel for another
     * speaker leaves it alone.
     */
    @Override
    public void cancelAuthPopUp(String address) {
        if (!isAdded()) {
            return;
        }

        getActivity().runOnUiThread(() -> {
            if (address.equalsIgnoreCase(authPopUpView.getAddress())) {
                FireLog.v(this, "UI - Hide auth pop up for " + address);
                authPopUpView.setAddress("");
                authPopUpView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The dialog is stored so hideBroadcasterDisconnectedMessage can close it; "Got it" tells the
     * presenter.
     */
    @Override
    public void showBroadcasterDisconnectedMessage(String broadcaster) {
        disconnectedDialog = AlertFactory.createYesOnlyDialogFragment(
                getString(R.string.party_up_stop_broadcaster_title),
                getString(R.string.party_up_stop_broadcaster_message, broadcaster),
                R.string.general_got_it,
                l -> mPresenter.onEndPartyGotItPressed()
        );
        disconnectedDialog.show(getChildFragmentManager(), "BroadcasterDisconnectedMessage");
    }

    /**
     * dismissAllowingStateLoss lets the dismissal go through even after the fragment's state has
     * been saved.
     */
    @Override
    public void hideBroadcasterDisconnectedMessage(String broadcaster) {
        if (disconnectedDialog != null && disconnectedDialog.isVisible()) {
            disconnectedDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Each of the volume-sync methods shows exactly one of the button, syncing and synced layouts,
     * while hideVolumeSyncIndicator hides all three.
     */
    @Override
    public void showVolumeSyncButton() {
        if (!isAdded()) {
            return;
        }

        volumeSyncButton.setVisibility(View.VISIBLE);
        volumeSyncingLayout.setVisibility(View.GONE);
        volumeSyncedLayout.setVisibility(View.GONE);
    }

    @Override
    public void showVolumeSyncing() {
        if (!isAdded()) {
            return;
        }

        volumeSyncButton.setVisibility(View.GONE);
        volumeSyncingLayout.setVisibility(View.VISIBLE);
        volumeSyncedLayout.setVisibility(View.GONE);
    }

    /**
     * One second after showing the synced layout, an RxJava timer running on the provider's
     * background-task schedulers reports the end of the animation to the presenter.
     */
    @Override
    public void showVolumeSynced() {
        if (!isAdded()) {
            return;
        }

        volumeSyncButton.setVisibility(View.GONE);
        volumeSyncingLayout.setVisibility(View.GONE);
        volumeSyncedLayout.setVisibility(View.VISIBLE);
        Observable.timer(1, TimeUnit.SECONDS).compose(SchedulerProvider.get().applyBackgroundTaskSchedulers()).subscribe(aLong -> mPresenter.onVolumeSyncAnimationEnd());
    }

    @Override
    public void hideVolumeSyncIndicator() {
        if (!isAdded()) {
            return;
        }

        volumeSyncButton.setVisibility(View.GONE);
        volumeSyncingLayout.setVisibility(View.GONE);
        volumeSyncedLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the timeout toast and also hides the auth pop-up.
     */
    @Override
    public void showConnectionTimeoutMessage() {
        showErrorToast(getString(R.string.party_up_connection_timeout_fail_message));
        hideAuthPopUp();
    }

    /**
     * isVisible() is checked again inside the UI-thread runnable, so no dialog is shown if the
     * fragment is not visible by the time it runs. "Got it" confirms to the presenter.
     */
    @Override
    public void showBroadcasterPlayingAlexaDialog() {
        if (!isAdded()) {
            return;
        }

        getActivity().runOnUiThread(() -> {
            if (!isVisible()) {
                return;
            }

            AlertFactory.createYesOnlyDialogFragment(getString(R.string.party_up_broadcaster_failed_title), getString(R.string.party_up_broadcaster_busy_message), R.string.general_got_it,
                    l -> {
                        mPresenter.OnBroadcasterBusyConfirmed();
                    }
            ).show(getChildFragmentManager(), "BroadcasterBusy");
        });
    }

    /**
     * "Maybe later" does nothing, while the join button asks the presenter to leave the other
     * group and join this one with this member.
     */
    @Override
    public void showPromptToJoinThisGroup(GroupingMember member) {
        if (!isAdded()) {
            return;
        }

        getActivity().runOnUiThread(() -> {
            if (!isVisible()) {
                return;
            }

            AlertFactory.createYesNoDialogFragment(
                    getString(R.string.general_are_you_sure),
                    getString(R.string.party_up_receiver_join_other_group),
                    R.string.general_maybe_later,
                    R.string.party_up_receiver_join_group,
                    v -> {
                    },
                    v -> {
                        mPresenter.leaveOtherAndJoinThisGroup(member);
                    }
            ).show(getChildFragmentManager(), "LeaveAndJoinGroup");
        });
    }

    /**
     * The broadcaster name is shown upper-cased; the only button just closes the dialog.
     */
    @Override
    public void showBroadcasterFailedDialog(String broadcaster) {
        if (!isAdded()) {
            return;
        }

        getActivity().runOnUiThread(() -> {
            if (!isVisible()) {
                return;
            }

            AlertFactory.createYesOnlyDialogFragment(
                    getString(R.string.party_up_broadcaster_failed_title),
                    getString(R.string.party_up_broadcaster_failed_message, broadcaster.toUpperCase()),
                    R.string.general_got_it,
                    i -> {

                    }
            ).show(getChildFragmentManager(), "BroadcasterFailed");
        });
    }

    /**
     * Acts only while no retry address is recorded, so repeated calls do not re-anchor the pop-up.
     * It anchors to the first member view other than the main speaker. If there is none, or the
     * pop-up is already visible, the pop-up is hidden instead. Otherwise the address is recorded
     * at once, and one second later the pop-up is positioned like the auth pop-up, the auth pop-up
     * is hidden and the retry pop-up is shown.
     */
    @Override
    public void showBroadcasterFailedRetryDialog() {
        if (!isAdded()) {
            return;
        }

        getActivity().runOnUiThread(() -> {
            if (TextUtils.isEmpty(broadcastingRetryPopUpView.getAddress())) {
                String address = getFirstDeviceAddress();
                UEDeviceView deviceView = address != null ? getViewByMember(address) : null;

                if (deviceView == null || broadcastingRetryPopUpView.getVisibility() == View.VISIBLE) {
                    hideBroadcasterFailedRetryDialog();
                } else {
                    broadcastingRetryPopUpView.setAddress(address);
                    deviceView.postDelayed(() -> {
                        if (!isAdded()) {
                            return;
                        }
                        float popUpX = getPopUpX(broadcastingRetryPopUpView, deviceView);
                        float popUpY = getPopUpY(broadcastingRetryPopUpView, deviceView);
                        broadcastingRetryPopUpView.setX(popUpX);
                        broadcastingRetryPopUpView.setY(popUpY);

                        broadcastingRetryPopUpView.updateArrowPosition(deviceView.getX() + deviceView.getWidth() / 2);

                        hideAuthPopUp();
                        broadcastingRetryPopUpView.setVisibility(View.VISIBLE);
                    }, 1000L);
                }
            }
        });
    }

    /**
     * Called after each container transition. Only a visible retry pop-up with a recorded address
     * is re-anchored, after the same one-second delay; if its speaker view is gone, the pop-up is
     * hidden.
     */
    private void invalidateBroadcasterFailedRetryDialogPosition() {
        if (broadcastingRetryPopUpView.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(broadcastingRetryPopUpView.getAddress())) {
            UEDeviceView deviceView = getViewByMember(broadcastingRetryPopUpView.getAddress());
            if (deviceView != null) {
                deviceView.postDelayed(() -> {
                    if (!isAdded()) {
                        return;
                    }
                    float popUpX = getPopUpX(broadcastingRetryPopUpView, deviceView);
                    float popUpY = getPopUpY(broadcastingRetryPopUpView, deviceView);
                    broadcastingRetryPopUpView.setX(popUpX);
                    broadcastingRetryPopUpView.setY(popUpY);

                    broadcastingRetryPopUpView.updateArrowPosition(deviceView.getX() + deviceView.getWidth() / 2);
                }, 1000L);
            } else {
                hideBroadcasterFailedRetryDialog();
            }

        }
    }

    /**
     * Returns the tag of the first container child other than the main speaker; member views built
     * in this class carry their address as that tag. Returns null when the main speaker is the
     * only child. Every child is cast to UEDeviceView.
     */
    private String getFirstDeviceAddress() {
        for (int i = 0; i < spiderContainer.getChildCount(); i++) {
            UEDeviceView child = (UEDeviceView) spiderContainer.getChildAt(i);
            if (child != mainDeviceView) {
                return (String) child.getTag();
            }
        }
        return null;
    }

    /**
     * Clearing the address lets showBroadcasterFailedRetryDialog anchor the pop-up again.
     */
    @Override
    public void hideBroadcasterFailedRetryDialog() {
        if (!isAdded()) {
            return;
        }

        getActivity().runOnUiThread(() -> {
            broadcastingRetryPopUpView.setAddress("");
            broadcastingRetryPopUpView.setVisibility(View.GONE);
        });
    }

    /**
     * Swaps spot reservations: speakerA takes otherSpotNumber and speakerB takes spotNumber, so
     * with isMaster true A goes to spot 1 and B to spot 0. With isANormal set, both animate to
     * their new spots in MODE_NORMAL; otherwise both jump there at once.
     */
    private void swapSpeakers(UEDeviceView speakerA, UEDeviceView speakerB, boolean isMaster, boolean isANormal) {
        UEDeviceView.DisplayMode aDisplay = UEDeviceView.DisplayMode.MODE_NORMAL;

        UEDeviceView.DisplayMode bDisplay = UEDeviceView.DisplayMode.MODE_NORMAL;

        int spotNumber = isMaster ? 0 : 1;
        int otherSpotNumber = isMaster ? 1 : 0;

        PointF speakerAPossition = spiderContainer.getSpotPosition(otherSpotNumber, mainDeviceView);
        PointF speakerBPossition = spiderContainer.getSpotPosition(spotNumber, speakerB);

        spiderContainer.reserveSpot(otherSpotNumber, speakerA);
        spiderContainer.reserveSpot(spotNumber, speakerB);

        if (isANormal) {
            playSpeakerMoveAndRescaleAnimation(speakerA, aDisplay, speakerAPossition.x, speakerAPossition.y);
            playSpeakerMoveAndRescaleAnimation(speakerB, bDisplay, speakerBPossition.x, speakerBPossition.y);
        } else {
            speakerA.setX(speakerAPossition.x);
            speakerA.setY(speakerAPossition.y);
            speakerB.setX(speakerBPossition.x);
            speakerB.setY(speakerBPossition.y);
        }
    }


    /**
     * Reuses the view that already has the member's address. Otherwise it builds a new view only
     * if the member is not the one being dragged; in that case it returns null so the drag's own
     * view is not duplicated. A new view starts at the container's centre, and its mode is
     * computed after addView so it counts itself. Example: the third speaker gives MegaUP and so
     * MODE_DOT. Its spot is assigned by the next playContainerTransition.
     */
    private UEDeviceView createConnectedMemberView(GroupingMember groupingMember) {
        UEDeviceView view = getViewByMember(groupingMember.getAddress());
        if (view == null) {
            if (draggedView == null || draggedView.getTag() == null || !draggedView.getTag().equals(groupingMember.getAddress())) {
                view = new UEDeviceView(getContext());
                view.setDeviceColor(groupingMember.getColor());
                view.setTag(groupingMember.getAddress());
                view.setOnTouchListener(new LongPressGestureDetector() {
                    @Override
                    public void onLongPress(View view, MotionEvent e) {
                        beginMemberDragFromSpiderContainer(groupingMember, (UEDeviceView) view);
                    }
                });
                spiderContainer.addView(view);
                view.setX(spiderContainer.getWidth() / 2);
                view.setY(spiderContainer.getHeight() / 2);
                view.setMode(getSlaveDisplayMode(recheckContainerState()));
            }
        }
        return view;
    }

    private void beginMemberDragFromSpiderContainer(GroupingMember groupingMember, UEDeviceView memberView) {
        beginMemberDrag(groupingMember, memberView, false);
    }

    private void beginMemberDragFromDrawer(GroupingMember groupingMember, View memberView) {
        beginMemberDrag(groupingMember, memberView, true);
    }

    /**
     * Shared member drag. isFromDrawer picks between adding a drawer speaker and moving or
     * removing a container member. Installs the container listener, replaces the drawer listener,
     * then starts the drag.
     */
    private void beginMemberDrag(GroupingMember groupingMember, View memberView, boolean isFromDrawer) {
        spiderContainer.setOnDragListener((view, event) -> {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // From the drawer, the item is hidden and a new, unattached view is built for
                    // the member, with the same long press as container members. From the
                    // container, the view is released from its spot and removed, and it is added
                    // back only if the drop lands in the container.
                    if (isFromDrawer) {
                        memberView.setVisibility(View.INVISIBLE);
                        draggedView = new UEDeviceView(getActivity());
                        draggedView.setDeviceColor(groupingMember.getColor());
                        draggedView.setMode(UEDeviceView.DisplayMode.MODE_NORMAL);
                        draggedView.setTag(groupingMember.getAddress());
                        draggedView.setOnTouchListener(new LongPressGestureDetector() {
                            @Override
                            public void onLongPress(View view, MotionEvent e) {
                                beginMemberDragFromSpiderContainer(groupingMember, (UEDeviceView) view);
                            }
                        });
                    } else {
                        draggedView = (UEDeviceView) memberView;
                        draggedView.setVisibility(View.INVISIBLE);
                        draggedView.setMode(UEDeviceView.DisplayMode.MODE_NORMAL);
                        spiderContainer.bringChildToFront(draggedView);
                        spiderContainer.releaseSpot(draggedView);
                        spiderContainer.removeView(draggedView);
                    }


                    break;
                // Only x is kept; it feeds the drawer-position estimate used when the member is
                // dragged out.
                case DragEvent.ACTION_DRAG_LOCATION:
                    dragLocationX = event.getX();
                    break;
                // Entering and leaving the container are reported to the presenter only for drawer
                // drags.
                case DragEvent.ACTION_DRAG_ENTERED:
                    if (isFromDrawer) {
                        mPresenter.onDrawerMemberDragEntered();
                    }
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    if (isFromDrawer) {
                        mPresenter.onDrawerMemberDragExited();
                    }
                    break;
                // From the drawer, the presenter gets the member and whether its device type
                // matches the main speaker's. The view is attached if needed and centred on the
                // drop point, and its final spot is chosen in a posted runnable after the view has
                // been laid out.
                case DragEvent.ACTION_DROP:
                    if (isFromDrawer) {
                        mPresenter.onAddMemberDragEnded(groupingMember, areSpeakersInPerfectDoubleUpState(mainDeviceView.getDeviceColor(), groupingMember.getColor()));
                    }

                    if (spiderContainer.indexOfChild(draggedView) == -1) {
                        spiderContainer.addView(draggedView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }

                    draggedView.setVisibility(View.VISIBLE);

                    float x = event.getX();
                    float y = event.getY();
                    setViewCenterX(draggedView, x);
                    setViewCenterY(draggedView, y);
                    droppedView = draggedView;

                    droppedView.requestLayout();
                    // The mode is recomputed from the new child count. In MegaUP or MonsterUP,
                    // spot 0 is re-reserved for the main speaker; otherwise the presenter is asked
                    // to refresh the double-up controls. In DoubleUP with a non-zero audio mode,
                    // the dropped speaker takes a fixed spot: 1 for mode 1, 0 otherwise, opposite
                    // to the main speaker's choice in playContainerTransition. In all other cases
                    // it takes the free spot nearest the drop point.
                    droppedView.post(() -> {
                        SpiderFrameLayout.DisplayMode newMode = recheckContainerState();
                        spiderContainer.setDisplayMode(newMode);

                        if (newMode == SpiderFrameLayout.DisplayMode.MegaUP || newMode == SpiderFrameLayout.DisplayMode.MonsterUP) {
                            spiderContainer.reserveSpot(0, mainDeviceView);
                        } else {
                            mPresenter.onRequestUpdateDoubleUpControls();
                        }

                        if (newMode == SpiderFrameLayout.DisplayMode.DoubleUP && mPresenter.getAudioMode().getAudioMode() != 0) {
                            int spotNumber = mPresenter.getAudioMode().getAudioMode() == 1 ? 1 : 0;

                            playDropAnimation(droppedView, spotNumber);
                        } else {
                            playDropAnimation(droppedView, x, y);
                        }

                        if (isFromDrawer) {
                            recheckAndTransitContainerState();
                        }
                        droppedView = null;
                    });


                    // draggedView is cleared right away, so the DRAG_ENDED for this gesture finds
                    // null and does not treat a container member as dragged out.
                    if (isFromDrawer) {
                        mPresenter.onNewMemberDroppedAndAdded(groupingMember);
                    }
                    draggedView = null;

                    break;
                // From the drawer, the hidden item reappears whether or not it was dropped. From
                // the container, a non-null draggedView means no drop reached the container, so
                // the member was dragged out. Its drawer position is estimated from the last
                // container x as a share of the screen width, spread over the visible items.
                // Example: visible 2 to 5, x 540 on a 1080 px screen gives 2 + 0.5 × 4 = 4, minus
                // 1 = 3.
                case DragEvent.ACTION_DRAG_ENDED:
                    if (isFromDrawer) {
                        Handler handler = new Handler();
                        handler.post(() -> memberView.setVisibility(View.VISIBLE));
                    } else if (draggedView != null) {
                        Handler handler = new Handler();
                        handler.post(() -> {
                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) drawerRecyclerView.getLayoutManager();
                            int firsVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                            int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                            int possition = (int) (((firsVisibleItem + (dragLocationX / getDisplayWidth()) * (lastVisibleItem - firsVisibleItem + 1)) - 1));

                            mPresenter.onRemoveConnectedMemberDragEnded(groupingMember, possition);
                        });
                    }
                    draggedView = null;
                    break;
            }
            return true;
        });

        // Replaces the master-drag drawer listener, so dropping a member on the drawer does not
        // end grouping. Every event is accepted and ignored.
        drawerRecyclerView.setOnDragListener((view, event) -> {
            int action = event.getAction();
            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    break;
                case DragEvent.ACTION_DROP:
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    break;
            }
            return true;
        });

        // No local state is passed; the shadow shows the member's name and colour.
        memberView.startDrag(null, new DeviceDragShadowBuilder(getActivity(), groupingMember.getName(), groupingMember.getColor()), null, 0);
    }


    /**
     * Applies the mode and forces a layout, then places all views in a posted runnable. The
     * runnable returns early when the fragment's view no longer exists.
     */
    private void playContainerTransition(SpiderFrameLayout.DisplayMode mode) {
        spiderContainer.setDisplayMode(mode);
        spiderContainer.forceLayout();
        spiderContainer.post(() -> {
            if (getView() == null) {
                return;
            }

            UEDeviceView deviceView;
            Animator animator;
            Animator pulseAnimator;
            for (int i = 0; i < spiderContainer.getChildCount(); i++) {
                deviceView = (UEDeviceView) spiderContainer.getChildAt(i);
                animator = AnimUtils.getAnimator(deviceView);
                pulseAnimator = (Animator) deviceView.getTag(R.id.infinity_animation);

                // Pulsing runs only in MegaUP and MonsterUP, and only starts on views that are not
                // moving and not already pulsing. Any other mode stops the pulse.
                if (mode == SpiderFrameLayout.DisplayMode.MegaUP || mode == SpiderFrameLayout.DisplayMode.MonsterUP) {
                    if ((animator == null || !animator.isRunning()) && pulseAnimator == null) {
                        startPulseAnimation(deviceView);
                    }
                } else {
                    stopPulseAnimation(deviceView);
                }
            }

            // Master spot: the container's master spot, else the spot already held, else spot 0
            // for audio mode 1, spot 1 for mode 2, and otherwise the spot closest to the main
            // speaker's centre.
            UEDeviceView.DisplayMode masterDisplayMode = getMasterDisplayMode(mode);
            int spot = spiderContainer.getMasterSpot();
            if (spot == -1) {
                spot = spiderContainer.getSpot(mainDeviceView);
                if (spot == -1) {
                    spot = mPresenter.getAudioMode().getAudioMode() == 1 ? 0 :
                            mPresenter.getAudioMode().getAudioMode() == 2 ? 1 : spiderContainer.getClosestSpot(getViewCenterX(mainDeviceView),
                                    getViewCenterY(mainDeviceView));
                }
            }
            spiderContainer.reserveSpot(spot, mainDeviceView);
            PointF mainDevicePossition = spiderContainer.getSpotPosition(spot, mainDeviceView);
            playSpeakerMoveAndRescaleAnimation(mainDeviceView, masterDisplayMode, mainDevicePossition.x, mainDevicePossition.y);

            // Every other speaker keeps its reserved spot or takes the free spot closest to its
            // centre. Views still owned by a drag are skipped, because the drag code places them.
            UEDeviceView.DisplayMode slaveDisplayMode = getSlaveDisplayMode(mode);
            for (int i = 0; i < spiderContainer.getChildCount(); i++) {
                UEDeviceView child = (UEDeviceView) spiderContainer.getChildAt(i);
                if (child != mainDeviceView && child != draggedView && child != droppedView) {
                    spot = spiderContainer.getSpot(child);
                    if (spot == -1) {
                        spot = spiderContainer.getClosestFreeSpot(getViewCenterX(child), getViewCenterY(child));
                    }
                    spiderContainer.reserveSpot(spot, child);
                    PointF possition = spiderContainer.getSpotPosition(spot, child);
                    playSpeakerMoveAndRescaleAnimation(child, slaveDisplayMode, possition.x, possition.y);
                }
            }
            // Pop-ups are re-anchored after the speakers have been given their new positions.
            invalidateAuthPopUpPosition();
            invalidateBroadcasterFailedRetryDialogPosition();
        });
    }

    /**
     * Pulses the scale between 1.0 and 1.1 twice per cycle; the set's duration is twice the long
     * animation time. A random start delay below half the long time puts the speakers out of step.
     * The set is stored under R.id.infinity_animation so stopPulseAnimation and
     * playContainerTransition can find it.
     */
    private void startPulseAnimation(UEDeviceView child) {

        Random rand = new Random();
        int longTime = AnimUtils.getAndroidLongAnimationTime(getContext());

        ObjectAnimator pulseXAnimation = ObjectAnimator.ofFloat(child, View.SCALE_X, 1.0f, 1.1f, 1.0f, 1.1f, 1.0f);
        pulseXAnimation.setRepeatCount(Animation.INFINITE);
        ObjectAnimator pulseYAnimation = ObjectAnimator.ofFloat(child, View.SCALE_Y, 1.0f, 1.1f, 1.0f, 1.1f, 1.0f);
        pulseYAnimation.setRepeatCount(Animation.INFINITE);
        AnimatorSet pulseAnimatorSet = new AnimatorSet();
        pulseAnimatorSet.setStartDelay(rand.nextInt(longTime / 2));
        pulseAnimatorSet.playTogether(pulseXAnimation, pulseYAnimation);
        pulseAnimatorSet.setDuration(longTime * 2);
        pulseAnimatorSet.start();
        child.setTag(R.id.infinity_animation, pulseAnimatorSet);
    }

    /**
     * Drop onto a given spot; it is reserved before the position is read, so the view owns the
     * spot it moves to.
     */
    private void playDropAnimation(UEDeviceView droppedView, int spotNumber) {
        UEDeviceView.DisplayMode displayMode = getSlaveDisplayMode(spiderContainer.getDisplayMode());
        spiderContainer.reserveSpot(spotNumber, droppedView);

        PointF spotPossition = spiderContainer.getSpotPosition(spotNumber, droppedView);
        playSpeakerMoveAndRescaleAnimation(droppedView, displayMode, spotPossition.x, spotPossition.y);

    }

    /**
     * Drop onto the free spot nearest the drop point, reserved before moving.
     */
    private void playDropAnimation(UEDeviceView droppedView, float x, float y) {
        UEDeviceView.DisplayMode displayMode = getSlaveDisplayMode(spiderContainer.getDisplayMode());
        int spotNumber = spiderContainer.getClosestFreeSpot(x, y);
        spiderContainer.reserveSpot(spotNumber, droppedView);

        PointF spotPossition = spiderContainer.getSpotPosition(spotNumber, droppedView);
        playSpeakerMoveAndRescaleAnimation(droppedView, displayMode, spotPossition.x, spotPossition.y);
    }

    /**
     * Animates the view to (x, y) and to the scale at which its current size matches the target
     * mode's dimensions. Example: a 200 × 100 px target on a view now 100 × 50 px gives scale 2.0.
     * Returns false when the view is already there in that mode. The mode itself is switched only
     * when the animation ends.
     */
    private boolean playSpeakerMoveAndRescaleAnimation(UEDeviceView child, UEDeviceView.DisplayMode mode, float x, float y) {

        Point p = UEDeviceView.getDeviceDimensions(mode, child.getDeviceColor(), getContext());

        float newScaleX = p.x * 1.0f / child.getWidth();
        float newScaleY = p.y * 1.0f / child.getHeight();

        if (Utils.equalsFloat(child.getX(), x)
                && Utils.equalsFloat(child.getY(), y)
                && Utils.equalsFloat(child.getScaleX(), newScaleX)
                && Utils.equalsFloat(child.getScaleY(), newScaleY)
                && child.getMode() == mode
                ) {
            return false;
        }

        // If an animation is running toward the same four values, it is left alone and false is
        // returned. Otherwise the old set is cancelled, and its listener's cancelled flag stops it
        // from resetting scale and mode.
        Animator prev = AnimUtils.getAnimator(child);
        Float[] newValues = {x, y, newScaleX, newScaleY};
        if (prev != null && prev instanceof AnimatorSet) {
            AnimatorSet animatorSet = (AnimatorSet) prev;
            Object val = AnimUtils.getAnimatorValue(child);

            if (val instanceof Float[]) {
                Float[] values = (Float[]) val;
                // The running animation already heads to the same target
                if (Utils.equalsFloat(values[0], newValues[0]) && Utils.equalsFloat(values[1], newValues[1]) && Utils.equalsFloat(values[2], newValues[2]) && Utils.equalsFloat(values[3], newValues[3])) {

                    return false;

                } else {
                    animatorSet.cancel();
                }
            }
        }

        // The pulse is stopped because it animates the same scale properties.
        stopPulseAnimation(child);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(child, View.X, x),
                ObjectAnimator.ofFloat(child, View.Y, y),
                ObjectAnimator.ofFloat(child, View.SCALE_X, newScaleX),
                ObjectAnimator.ofFloat(child, View.SCALE_Y, newScaleY)
        );
        animatorSet.setDuration(TRANSITION_TIME);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            boolean isCanceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                isCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                AnimUtils.detachAnimatorFromView(child, animation);
                if (!isCanceled) {
                    resetViewScaleAndAdjustBounds(child, mode);
                }
            }
        });

        // The target values are stored with the animator so a later call can tell whether it is
        // already heading there.
        AnimUtils.attacheAnimatorToView(child, animatorSet, newValues);
        animatorSet.start();

        return true;
    }

    /**
     * Runs after a finished move. It switches the real mode, which changes the view's size, and
     * then, in a posted runnable after the new size is known, puts the centre back where it was
     * and resets the scale to 1. The runnable is skipped if the mode has changed again in the
     * meantime.
     */
    private void resetViewScaleAndAdjustBounds(UEDeviceView child, UEDeviceView.DisplayMode mode) {
        if (child.getMode() != mode || !Utils.equalsFloat(child.getScaleX(), 1.0f) || !Utils.equalsFloat(child.getScaleY(), 1.0f)) {
            final float childCenterX = getViewCenterX(child);
            final float childCenterY = getViewCenterY(child);
            child.setMode(mode);
            child.post(() -> {
                if (child.getMode() == mode) {
                    setViewCenterX(child, childCenterX);
                    setViewCenterY(child, childCenterY);
                    child.setScaleX(1.0f);
                    child.setScaleY(1.0f);
                }
            });
        }

    }

    /**
     * Cancels the stored pulse set and clears the tag, so a later transition may start a new
     * pulse.
     */
    private void stopPulseAnimation(UEDeviceView child) {
        Animator previousPulseAnimator = (Animator) child.getTag(R.id.infinity_animation);
        if (previousPulseAnimator != null) {
            previousPulseAnimator.cancel();
            child.setTag(R.id.infinity_animation, null);
        }
    }


    /**
     * Two speakers match when the device types derived from their colours are equal.
     */
    private boolean areSpeakersInPerfectDoubleUpState(int deviceA, int deviceB) {
        return DeviceType.byColor(deviceA).equals(DeviceType.byColor(deviceB));
    }

    /**
     * Width in pixels of the default display, or 0 when the fragment has no activity.
     */
    private int getDisplayWidth() {
        if (getActivity() != null) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            return size.x;
        }
        return 0;
    }


    /**
     * Example: 1 child gives Solo, 2 gives DoubleUP, 3 to 50 give MegaUP, and any other count,
     * including 0 and 51, gives MonsterUP.
     */
    private SpiderFrameLayout.DisplayMode recheckContainerState() {
        int speakersCount = spiderContainer.getChildCount();
        if (speakersCount == 1) {
            return SpiderFrameLayout.DisplayMode.Solo;
        } else if (speakersCount == 2) {
            return SpiderFrameLayout.DisplayMode.DoubleUP;
        } else if (speakersCount > 2 && speakersCount <= 50) {
            return SpiderFrameLayout.DisplayMode.MegaUP;
        } else {
            return SpiderFrameLayout.DisplayMode.MonsterUP;
        }
    }

    /**
     * Returns MODE_NORMAL for every mode.
     */
    private UEDeviceView.DisplayMode getMasterDisplayMode(SpiderFrameLayout.DisplayMode mode) {
        switch (mode) {
            case Solo:
                return UEDeviceView.DisplayMode.MODE_NORMAL;
            case DoubleUP:
                return UEDeviceView.DisplayMode.MODE_NORMAL;
            case MegaUP:
                return UEDeviceView.DisplayMode.MODE_NORMAL;
            case MonsterUP:
                return UEDeviceView.DisplayMode.MODE_NORMAL;
            default:
                return UEDeviceView.DisplayMode.MODE_NORMAL;
        }
    }

    /**
     * Solo and DoubleUP use MODE_NORMAL; MegaUP, MonsterUP and any other mode use MODE_DOT.
     */
    private UEDeviceView.DisplayMode getSlaveDisplayMode(SpiderFrameLayout.DisplayMode mode) {
        switch (mode) {
            case Solo:
                return UEDeviceView.DisplayMode.MODE_NORMAL;
            case DoubleUP:
                return UEDeviceView.DisplayMode.MODE_NORMAL;
            case MegaUP:
                return UEDeviceView.DisplayMode.MODE_DOT;
            case MonsterUP:
                return UEDeviceView.DisplayMode.MODE_DOT;
            default:
                return UEDeviceView.DisplayMode.MODE_DOT;
        }
    }

    /**
     * Returns the first child whose tag equals the address, or null. address must not be null,
     * since equals is called on it.
     */
    private UEDeviceView getViewByMember(String address) {
        for (int i = 0; i < spiderContainer.getChildCount(); i++) {
            if (address.equals(spiderContainer.getChildAt(i).getTag())) {
                return (UEDeviceView) spiderContainer.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * getWidth() / 2 is integer division: a view at x 100 with width 101 has centre 150.
     */
    private float getViewCenterX(View view) {
        return view.getX() + view.getWidth() / 2;
    }

    private float getViewCenterY(View view) {
        return view.getY() + view.getHeight() / 2;
    }

    /**
     * Inverse of getViewCenterX with the same integer half-width, so a set followed by a get gives
     * back the same centre.
     */
    private void setViewCenterX(View view, float value) {
        view.setX(value - view.getWidth() / 2);
    }

    private void setViewCenterY(View view, float value) {
        view.setY(value - view.getHeight() / 2);
    }

    /**
     * Position 0 is a dummy item, and positions 1 to n map to the presenter's drawer members at
     * index position - 1.
     */
    public class DeviceDrawerAdapter extends RecyclerView.Adapter<DeviceDrawerAdapter.ViewHolder> {
        public static final int ITEM_TYPE_DEVICE = 0;
        public static final int ITEM_TYPE_DUMMY_DEVICE = 1;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder holder;
            if (viewType == ITEM_TYPE_DEVICE) {
                View deviceView = View.inflate(parent.getContext(), R.layout.drawer_device_item, null);
                holder = new DeviceHolder(deviceView);
            } else {
                View deviceView = View.inflate(parent.getContext(), R.layout.drawer_dummy_item, null);
                holder = new DummyDeviceHolder(deviceView);
            }
            return holder;
        }

        /**
         * The id comes from the hash of the address at that position.
         */
        @Override
        public long getItemId(int position) {
            return getDeviceAddress(position).hashCode();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.update(getMember(position));
        }

        /**
         * Position 0 yields null; the dummy holder's update ignores it.
         */
        private GroupingMember getMember(int position) {
            if (position == 0) {
                return null;
            }

            return mPresenter.getMember(getDeviceAddress(position));
        }

        /**
         * Positions past the end of the presenter's list map to an empty address instead of
         * failing.
         */
        private String getDeviceAddress(int position) {
            int deviceNumber = position - 1;
            String deviceAddress;
            if (deviceNumber < mPresenter.getDrawerMembersSize()) {
                deviceAddress = mPresenter.getDrawerMember(deviceNumber);
            } else {
                deviceAddress = "";
            }
            return deviceAddress;
        }

        /**
         * Always one more than the presenter's member count, so an empty drawer still shows the
         * dummy item.
         */
        @Override
        public int getItemCount() {
            return mPresenter.getDrawerMembersSize() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return ITEM_TYPE_DUMMY_DEVICE;
            } else {
                return ITEM_TYPE_DEVICE;
            }
        }

        public abstract class ViewHolder extends RecyclerView.ViewHolder {

            public ViewHolder(View itemView) {
                super(itemView);
            }

            public abstract void update(GroupingMember groupingMember);
        }

        /**
         * A long press starts a drag only when the drawer is not scrolling, and it also asks the
         * presenter for the host name. The inner device view is disabled.
         */
        public class DeviceHolder extends ViewHolder {

            UEDeviceView deviceView;
            GroupingMember member;

            public DeviceHolder(View itemView) {
                super(itemView);
                deviceView = (UEDeviceView) itemView.findViewById(R.id.device_view);
                itemView.setOnTouchListener(new LongPressGestureDetector() {
                    @Override
                    public void onLongPress(View view, MotionEvent e) {
                        if (drawerRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                            beginMemberDragFromDrawer(member, itemView);
                            mPresenter.onHostNameRequest();
                        }
                    }
                });
                deviceView.setEnabled(false);
            }

            @Override
            public void update(GroupingMember groupingMember) {
                // A null member leaves the holder unchanged.
                if (groupingMember != null) {
                    this.member = groupingMember;
                    itemView.setVisibility(View.VISIBLE);
                    deviceView.setDeviceColor(groupingMember.getColor());
                }
            }
        }

        /**
         * Tapping the dummy item notifies the presenter.
         */
        public class DummyDeviceHolder extends ViewHolder {

            public DummyDeviceHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(v -> mPresenter.onDummyDevicePressed());
            }

            @Override
            public void update(GroupingMember groupingMember) {

            }
        }
    }

    /**
     * Added items start shifted right by the drawer's width and slide to their place over the long
     * animation time, then report completion to the RecyclerView through
     * dispatchAnimationFinished.
     */
    private class DrawableChangeAnimator extends DefaultItemAnimator {
        @Override
        public boolean animateAdd(RecyclerView.ViewHolder holder) {
            holder.itemView.setTranslationX(drawerRecyclerView.getWidth());
            holder.itemView.animate().translationX(0).setDuration(AnimUtils.getAndroidLongAnimationTime(getContext())).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    dispatchAnimationFinished(holder);
                }
            });

            return true;
        }
    }
}
