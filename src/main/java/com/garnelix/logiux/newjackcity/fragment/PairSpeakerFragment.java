/*
 * Shows the steps of finding and pairing a speaker, with a presenter deciding which step is on
 * screen. Each show method first calls hideEverything and then reveals only that state's views, so
 * states never overlap. Most show methods also post a background event on NJCEventBus. Button
 * clicks, list selections and the back key are passed on to the presenter. The presenter in turn
 * calls back here for system checks (location, Bluetooth permissions) and for work on the UI
 * thread. The Bluetooth and location alerts are kept in fields so that repeated show or hide
 * requests neither stack duplicates nor dismiss a dialog that is not showing.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.ChangeBackgroundEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.FadeInBackgroundEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.FadeOutBackgroundEvent;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.fragment.dialog.YesNoModalDialogFragment;
import com.garnelix.logiux.newjackcity.helper.AlertFactory;
import com.garnelix.logiux.newjackcity.helper.Dimensions;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.model.DeviceColourHelper;
import com.garnelix.logiux.newjackcity.presenter.IPairSpeakerPresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.PairSpeakerPresenter;
import com.garnelix.logiux.newjackcity.ui.adapter.SpeakerSelectAdapter;
import com.garnelix.logiux.newjackcity.view.IPairSpeakerView;
import com.garnelix.ue.centurion.discovery.GenericDiscoveryInfo;
import com.garnelix.ue.centurion.discovery.IDiscoveryInfo;
import com.garnelix.ue.centurion.utils.PermissionUtils;

import java.util.List;

/**
 * Reports canHandleSpeakerDisconnected as true, so it claims disconnect handling for itself.
 */
public class PairSpeakerFragment extends NJCFragment<IPairSpeakerPresenter> implements IPairSpeakerView, ISpeakerDisconnectHandler {

    @BindView(R.id.pairSpeakerBackground)
    RelativeLayout mPairSpeakerBackground;
    @BindView(R.id.descriptionView)
    TextView mDescriptionView;
    @BindView(R.id.helpActionButton)
    Button mHelpActionButton;
    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;
    @BindView(R.id.continueButton)
    Button mContinueButton;
    @BindView(R.id.speakerLayout)
    View mSpeakerLayout;
    @BindView(R.id.speakerImage)
    ImageView mSpeakerImage;
    @BindView(R.id.noSpeakerFoundFrameLayout)
    FrameLayout mNoSpeakerFoundLayout;
    @BindView(R.id.retryButton)
    Button mRetryButton;
    @BindView(R.id.titleView)
    TextView mTitleView;
    @BindView(R.id.toolbar)
    View mToolbar;
    @BindView(R.id.toolbar_help)
    TextView mHelpButton;
    @BindView(R.id.noSpeakerFoundActionButtonsLayout)
    RelativeLayout mNoSpeakerFoundActionButtonsLayout;
    @BindView(R.id.goToSettingsButton)
    Button mGotToSettingsButton;
    @BindView(R.id.toolbar_back)
    ImageButton mBackButton;
    @BindView(R.id.speakersListView)
    RecyclerView mSpeakersListView;
    @BindView(R.id.pairButton)
    Button mPairButton;

    /**
     * Created in onCreateView, so the view methods below assume onCreateView has already run.
     */
    private SpeakerSelectAdapter mAdapter;

    /**
     * Kept so that showBluetoothDisabled and showLocationServicesDisabled can check whether their
     * alert is already on screen.
     */
    private AlertDialog mBTDisabledAlert;
    private AlertDialog mLocationServicesDisabledAlert;

    public static PairSpeakerFragment newInstance() {
        return new PairSpeakerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pair_speaker, container, false);
        // Must run before any bound field is touched below, because the fields stay null until
        // binding.
        ButterKnife.bind(this, view);

        mSpeakersListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Adds 1dp of spacing through ItemSpacesDecoration, with a standard vertical divider drawn
        // as well.
        mSpeakersListView.addItemDecoration(new ItemSpacesDecoration(Dimensions.dpToPx(getResources(), 1)));
        mSpeakersListView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        // A tap on a row is logged and the chosen discovery info goes straight to the presenter.
        mAdapter = new SpeakerSelectAdapter(getContext(), info -> {
            FireLog.i(this, "USER - Selected speaker from list.");
            mPresenter.onSpeakerSelected(info);
        });
        mSpeakersListView.setAdapter(mAdapter);
        
        // Starts in the searching state with only the help button and progress bar visible, before
        // the presenter reports any result.
        showSearchingSpeakers();
        
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fades in the background image here; onPause posts the matching fade out.
        NJCEventBus.get().post(new FadeInBackgroundEvent(R.drawable.background_image));
    }

    @Override
    public void onPause() {
        NJCEventBus.get().post(new FadeOutBackgroundEvent());
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        // Fades out the list only when it is on screen, because animating a hidden list would have
        // no visible effect.
        if (mSpeakersListView.getVisibility() == View.VISIBLE) {
            mSpeakersListView.startAnimation(animation);
        }
        super.onPause();
    }

    @OnClick(R.id.pairButton)
    void onPairButtonPressed() {
        FireLog.i(this, "USER - Pressed pair button.");
        mPresenter.onPairPressed();
    }

    @OnClick(R.id.continueButton)
    void onContinueButtonPressed() {
        FireLog.i(this, "USER - Pressed continue button.");
        // Guards against double taps: the button is disabled after the first press and is only
        // enabled again when a showSpeakerFound call runs.
        if (mContinueButton.isEnabled()) {
            mPresenter.onContinuePressed();
            mContinueButton.setEnabled(false);
        }
    }

    @OnClick(R.id.retryButton)
    void onRetryButtonPressed() {
        FireLog.i(this, "USER - Pressed retry button.");
        mPresenter.onRetryPressed();
    }

    @OnClick(R.id.goToSettingsButton)
    public void onGoToSettingsButtonPressed() {
        FireLog.i(this, "USER - Pressed go to settings Button.");
        mPresenter.onGoToSettingsPressed();
    }

    @OnClick({R.id.toolbar_help, R.id.helpActionButton})
    @Optional
    void onHelpButtonPressed() {
        FireLog.i(this, "USER - Pressed help button.");
        mPresenter.onHelpPressed();
    }

    @OnClick(R.id.toolbar_back)
    void onBackToolbarButtonPressed() {
        FireLog.i(this, "USER - toolbar Back Button Pressed.");
        close();
    }

    @Override
    public boolean onBackPressed() {
        // Whether the back press is consumed is decided entirely by the presenter.
        return mPresenter.onBackPressed();
    }

    @Override
    public void showBluetoothDisabled(boolean show) {
        // Acts only on a change: with show true and no alert on screen it builds a new one; with
        // show false and an alert showing it dismisses it. Any other combination does nothing.
        boolean shown = mBTDisabledAlert != null && mBTDisabledAlert.isShowing();
        if (!shown && show) {
            FireLog.i(this, "UI - Show BT disabled alert.");
            // A new alert is built on each show, replacing the previous reference. Its action
            // dismisses the dialog and then opens the system Bluetooth settings.
            mBTDisabledAlert = AlertFactory.createAlert(getContext(),
                    getString(R.string.pair_speaker_bt_disable_alert_title),
                    getString(R.string.pair_speaker_bt_disable_alert_message),
                    false,
                    new Pair<>(getString(R.string.pair_speaker_bt_disable_alert_action),
                            dialog -> {
                                dialog.dismiss();
                                openBluetoothSettings();
                            }));
            mBTDisabledAlert.show();
            // The style is applied after show(), once the dialog has created its views.
            AlertFactory.applyStyle(getContext(), mBTDisabledAlert);
        } else if (shown && !show) {
            mBTDisabledAlert.dismiss();
        }
    }

    @Override
    public void showSearchingSpeakers() {
        FireLog.i(this, "UI - Show searching speakers.");
        hideEverything();
        mTitleView.setText(R.string.pair_speaker_searching_title);
        mDescriptionView.setText(R.string.pair_speaker_searching_description);
        mHelpButton.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSpeakerFound(int speakerColor, int productId, boolean hideBackButton, boolean alreadyPaired) {
        mTitleView.setText(getString(R.string.pair_speaker_selected_title, getDeviceModelName(productId)));
        if (alreadyPaired) {
            mDescriptionView.setText(R.string.pair_speaker_already_paired_single_speaker_description);
        } else {
            mDescriptionView.setText(R.string.pair_speaker_found_description);
        }

        hideEverything();

        NJCEventBus.get().post(new ChangeBackgroundEvent(R.color.black));

        FireLog.i(this, "Speaker Color: %d", speakerColor);
        mSpeakerImage.setImageResource(DeviceColourHelper.getSpeakerColor(speakerColor).getImageResId());
        mSpeakerLayout.setVisibility(View.VISIBLE);

        mContinueButton.setVisibility(View.VISIBLE);
        mContinueButton.setEnabled(true);
        // INVISIBLE rather than GONE keeps the back button's space in the toolbar, so the layout
        // does not shift.
        mBackButton.setVisibility(hideBackButton ? View.INVISIBLE : View.VISIBLE);
        mHelpButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSpeakerFound(GenericDiscoveryInfo speaker, boolean alreadyPaired) {
        hideEverything();

        NJCEventBus.get().post(new ChangeBackgroundEvent(R.color.black));

        mTitleView.setText(speaker.getName());
        if (alreadyPaired) {
            mDescriptionView.setText(R.string.pair_speaker_already_paired_single_speaker_description);
        } else {
            mDescriptionView.setText(R.string.pair_speaker_found_description);
        }

        mSpeakerImage.setImageResource(DeviceColourHelper.getSpeakerColor(speaker.getDeviceColor()).getImageResId());
        mSpeakerLayout.setVisibility(View.VISIBLE);
        mContinueButton.setVisibility(View.VISIBLE);
        mContinueButton.setEnabled(true);
        mHelpButton.setVisibility(View.VISIBLE);
        mBackButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSpeakersFound(List<GenericDiscoveryInfo> speakers) {
        FireLog.i(this, "UI - Show speakers found.");
        hideEverything();

        // The adapter gets the new list before the list view is made visible.
        mAdapter.setOrUpdateSpeakers(speakers);

        NJCEventBus.get().post(new ChangeBackgroundEvent(R.color.black));

        mTitleView.setText(R.string.pair_speaker_found_multiple_title);
        mDescriptionView.setText(R.string.pair_speaker_found_multiple_description);

        mHelpButton.setVisibility(View.VISIBLE);
        mSpeakersListView.setVisibility(View.VISIBLE);
        mBackButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNoSpeakerFound() {
        FireLog.i(this, "UI - No speakers found.");
        hideEverything();
        NJCEventBus.get().post(new ChangeBackgroundEvent(R.color.black));
        mTitleView.setText(R.string.pair_speaker_no_speaker_found_title);
        mDescriptionView.setText(R.string.pair_speaker_no_speaker_found_description);
        mNoSpeakerFoundLayout.setVisibility(View.VISIBLE);
        mNoSpeakerFoundActionButtonsLayout.setVisibility(View.VISIBLE);
        mBackButton.setVisibility(View.VISIBLE);
        mRetryButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSpeakerFailedToConnect() {
        FireLog.i(this, "UI - No speakers found.");
        hideEverything();
        NJCEventBus.get().post(new ChangeBackgroundEvent(R.color.black));
        mTitleView.setText(R.string.pair_speaker_speaker_failed_to_connect_title);
        mDescriptionView.setText(R.string.pair_speaker_no_speaker_found_description);
        mNoSpeakerFoundLayout.setVisibility(View.VISIBLE);
        mNoSpeakerFoundActionButtonsLayout.setVisibility(View.VISIBLE);
        mBackButton.setVisibility(View.VISIBLE);
        mRetryButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDeniedLocationNoSpeakerConnected() {
        FireLog.i(this, "UI - No speakers found.");
        hideEverything();
        NJCEventBus.get().post(new ChangeBackgroundEvent(R.color.black));
        mTitleView.setText(R.string.pair_speaker_location_services_denied_no_speaker_connected_title);
        mDescriptionView.setText(R.string.pair_speaker_location_services_denied_no_speaker_connected_description);
        mNoSpeakerFoundLayout.setVisibility(View.VISIBLE);
        mNoSpeakerFoundActionButtonsLayout.setVisibility(View.VISIBLE);
        mBackButton.setVisibility(View.VISIBLE);
        // Retry stays INVISIBLE so it keeps its space while the go-to-settings button is offered
        // instead.
        mRetryButton.setVisibility(View.INVISIBLE);
        mGotToSettingsButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void openBluetoothSettings() {
        FireLog.i(this, "Show - System Bluetooth settings.");
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(intent);
    }

    @Override
    public void enableSpeakerList(boolean enable) {
        FireLog.i(this, "UI - Speaker selected from list, disable other options.");
        // Both the view and the adapter are toggled, since list row taps are handled by the
        // adapter's clickable state.
        mSpeakersListView.setEnabled(enable);
        mAdapter.setClickable(enable);
    }

    /**
     * Hides every state-specific view so each show method starts from a blank screen. The title
     * and description views are not touched and keep their text until the next show call
     * overwrites it.
     */
    private void hideEverything() {
        mHelpButton.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mSpeakerLayout.setVisibility(View.GONE);
        mSpeakersListView.setVisibility(View.GONE);
        mContinueButton.setVisibility(View.GONE);
        mNoSpeakerFoundLayout.setVisibility(View.GONE);
        mNoSpeakerFoundActionButtonsLayout.setVisibility(View.GONE);
        mBackButton.setVisibility(View.GONE);
        mNoSpeakerFoundActionButtonsLayout.setVisibility(View.GONE);
        mPairButton.setVisibility(View.GONE);
        mGotToSettingsButton.setVisibility(View.GONE);
    }

    @Override
    public boolean isLocationServicesEnabled() {
        // Returns true if either provider is on. For example, GPS off and network on gives true;
        // only both off gives false.
        LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps_enabled || network_enabled;
    }

    @Override
    public boolean areBluetoothPermissionsGranted() {
        // Every permission must be granted, and the first missing one returns false at once. An
        // empty list returns true.
        for (String permission : PermissionUtils.getBluetoothPermissions()) {
            if (!arePermissionsGranted(permission)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void showConnectToKnownSpeakerConfirmation(IDiscoveryInfo speaker) {
        // The "no" button does nothing and the dialog just closes. "Yes" hands the same speaker
        // back to the presenter for the confirmed connection.
        AlertFactory.createYesNoDialogFragment(R.string.pair_speaker_known_confirmation_title,
                R.string.pair_speaker_known_confirmation_info,
                R.string.pair_speaker_known_confirmation_no,
                R.string.pair_speaker_known_confirmation_yes,
                view -> {
                    //do nothing
                },
                view -> mPresenter.onConnectToKnownSpeakerConfirmed(speaker))
                .show(getChildFragmentManager(), YesNoModalDialogFragment.TAG);
    }

    @Override
    public void runOnUIThread(Runnable runnable) {
        // The runnable is dropped, not queued, when the fragment is not visible. Otherwise it is
        // posted to the activity's UI thread, or run at once if the caller is already on it.
        if (isVisible()) {
            getActivity().runOnUiThread(runnable);
        }
    }

    @Override
    public void showLocationServicesDisabled(boolean show) {
        // Uses the same change-only logic as showBluetoothDisabled. Here the action opens the
        // system location settings and then dismisses the dialog.
        boolean shown = mLocationServicesDisabledAlert != null && mLocationServicesDisabledAlert.isShowing();
        if (!shown && show) {
            FireLog.i(this, "UI - Show Location Services disabled alert.");
            mLocationServicesDisabledAlert = AlertFactory.createAlert(getContext(),
                    getString(R.string.pair_speaker_location_services_disable_alert_title),
                    getString(R.string.pair_speaker_location_services_disable_alert_message),
                    true,
                    new Pair<>(getString(R.string.pair_speaker_location_services_disable_alert_action),
                            dialog -> {
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                dialog.dismiss();
                            }));
            mLocationServicesDisabledAlert.show();
            AlertFactory.applyStyle(getContext(), mLocationServicesDisabledAlert);
        } else if (shown && !show) {
            mLocationServicesDisabledAlert.dismiss();
        }
    }

    @Override
    protected IPairSpeakerPresenter createPresenter() {
        return new PairSpeakerPresenter();
    }

    private String getDeviceModelName(int productId) {
        // Only productId 5 maps to "MEGABLAST"; every other id, including 0 and negatives, gives
        // "BLAST".
        return productId == 5 ? "MEGABLAST" : "BLAST";
    }

    @Override
    public boolean canHandleSpeakerDisconnected() {
        return true;
    }

    /**
     * Gives the first row spacing above and below, and every other row spacing only below. The
     * result is an even gap at the top and between all rows.
     */
    private class ItemSpacesDecoration extends RecyclerView.ItemDecoration {
        private int mSpacing;

        private ItemSpacesDecoration(int spacing) {
            mSpacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // For a spacing of 3px, row 0 gets top 3 and bottom 3, while row 1 gets top 0 and
            // bottom 3, so each gap between rows is 3px rather than 6px.
            outRect.top = parent.getChildAdapterPosition(view) == 0 ? mSpacing : 0;
            outRect.bottom = mSpacing;
        }
    }
}
