/*
 * Shows the control screen for one speaker and acts as the view half of a presenter pair: button
 * presses, the volume bar and link taps are forwarded to the presenter, and the presenter drives
 * what is shown by calling the show/hide methods of ISpeakerControlsView. Which modal dialog is
 * open is tracked in mCurrentModalShown, and onViewCreated reopens whatever that field records.
 * The power and microphone modals share one toggle dialog field. Connection changes switch between
 * the establishing, disconnected and connected layouts with fade and slide animations. The
 * presenter is built from the speaker address that newInstance places in the arguments.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.fragment.dialog.EqualizerDialogFragment;
import com.garnelix.logiux.newjackcity.fragment.dialog.NJCDialogFragment;
import com.garnelix.logiux.newjackcity.fragment.dialog.SpeakerControlToggleDialogFragment;
import com.garnelix.logiux.newjackcity.fragment.dialog.SpeakerStatusDialogFragment;
import com.garnelix.logiux.newjackcity.helper.AlertFactory;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.presenter.ISpeakerControlsPresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.SpeakerControlsPresenter;
import com.garnelix.logiux.newjackcity.ui.VolumeSeekBar;
import com.garnelix.logiux.newjackcity.utils.FragmentUtils;
import com.garnelix.logiux.newjackcity.view.ISpeakerControlsView;
import com.garnelix.logiux.newjackcity.view.MicButtonAnimatedView;

public class SpeakerControlsFragment extends NJCFragment<ISpeakerControlsPresenter> implements ISpeakerControlsView {

    /**
     * Codes stored in mCurrentModalShown; the power and mic codes are also handed to the
     * presenter's onOnOffButtonPressed so it can tell which toggle was answered.
     */
    public static final int MODAL_NONE = 0;
    public static final int MODAL_POWER = 1;
    public static final int MODAL_MIC = 2;
    public static final int MODAL_EQ = 3;
    public static final int MODAL_STATUS = 4;

    /**
     * Bundle key written by newInstance and read back in createPresenter.
     */
    public static final String ARG_SPEAKER_ADDRESS = "address";

    @BindView(R.id.speakerImage)
    ImageView mSpeakerImage;
    @BindView(R.id.speakerNameText)
    TextView mSpeakerNameText;
    @BindView(R.id.speakerDisabledView)
    View mSpeakerDisabledView;
    @BindView(R.id.speakerDisconnectedView)
    View mSpeakerDisconnectedView;
    @BindView(R.id.getHelpLink)
    TextView mGetHelpLink;
    @BindView(R.id.establishingConnectionLayout)
    RelativeLayout mEstablishConnectionLayout;
    @BindView(R.id.microphoneButton)
    FloatingActionButton mMicrophoneButton;
    @BindView(R.id.equalizerButton)
    FloatingActionButton mEqualizerButton;
    @BindView(R.id.statusButton)
    FloatingActionButton mStatusButton;
    @BindView(R.id.navigationBar)
    LinearLayout mNavigationBar;
    @BindView(R.id.triangleView)
    View mTriangleView;

    /**
     * Animated hint over the mic button, started by showMicTip and cancelled by hideMicTip.
     */
    @BindView(R.id.micButtonAnimatedView)
    MicButtonAnimatedView mMicButtonAnimatedView;
    @BindView(R.id.micTipLayout)
    View mMicTipLayout;
    /**
     * Full-area layer whose touch listener, set in initMicTipsLayout, closes the mic tip.
     */
    @BindView(R.id.touchInterceptLayout)
    View touchInterceptLayout;
    @BindView(R.id.equalizerButtonView)
    View mEqualizerButtonView;
    @BindView(R.id.volumeView)
    VolumeSeekBar mVolumeView;
    @BindView(R.id.groupingButton)
    FloatingActionButton mGroupingButton;

    @BindView(R.id.groupingLayout)
    View mGroupingLayout;

    /**
     * Shared by the power and microphone modals, so it always holds whichever of the two was shown
     * last, and a hide call for either dismisses that one.
     */
    SpeakerControlToggleDialogFragment mSpeakerControlToggleDialogfragment;
    SpeakerStatusDialogFragment mSpeakerStatusDialogFragment;

    EqualizerDialogFragment mEqualizerDialogFragment;

    /**
     * Kept so showVolumeNotSupportedMessage can skip creating a second copy while one is still
     * showing.
     */
    private NJCDialogFragment mGroupingNotSupportedDialog;
    private NJCDialogFragment mVolumeNotSupportedDialog;
    /**
     * Kept so hideGroupingFwUpdateDialog can close it when the connection state changes.
     */
    private DialogFragment mGroupingFwUpdateDialog;

    /**
     * Last power state reported by the presenter; only used as the starting toggle position of the
     * power modal.
     */
    private boolean mPowerState = false;
    /**
     * True when the mic is muted; the mic modal shows the inverse of this as its toggle state.
     */
    private boolean mMicrophoneState = false;

    /**
     * Written by enableMicButton and read by showMicMuted.
     */
    private boolean mMicroEnabled = true;

    /**
     * Reset to MODAL_NONE by every dialog callback and every hide path, so it names a modal only
     * while that modal is open.
     */
    private int mCurrentModalShown = MODAL_NONE;

    /**
     * The address is passed through arguments rather than a constructor so createPresenter can
     * read it after the fragment is recreated.
     */
    public static SpeakerControlsFragment newInstance(String speakerAddress) {
        SpeakerControlsFragment fragment = new SpeakerControlsFragment();

        Bundle args = new Bundle();
        args.putString(ARG_SPEAKER_ADDRESS, speakerAddress);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_speaker_controls, container, false);
        // Views must be bound here, before onViewCreated runs, since every setup step there reads
        // the bound fields.
        ButterKnife.bind(this, fragmentView);
        // Without this flag onCreateOptionsMenu and onOptionsItemSelected would never be called.
        setHasOptionsMenu(true);
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup order: the volume listener and link are wired before restoreCurrentModalState,
        // which may open a dialog straight away.
        initVolumeBar();
        setTriangleMargin();
        fillGetHelpLink();
        restoreCurrentModalState();
        initMicTipsLayout();
    }

    private void initMicTipsLayout() {
        // While the tip is visible the first touch only hides it and is consumed by returning
        // true; otherwise false lets the touch reach the views beneath.
        touchInterceptLayout.setOnTouchListener((view, motionEvent) -> {
            if (mMicTipLayout.getVisibility() == View.VISIBLE) {
                hideMicTip();
                return true;
            }
            return false;
        });
    }

    private void setTriangleMargin() {
        // Center the tip triangle under the microphone button once it has been laid out
        mTriangleView.post(() -> {
            Rect micRect = new Rect();
            mMicrophoneButton.getGlobalVisibleRect(micRect);

            // Example: a button spanning x 300 to 400 gives a centre of 350; with a 40-wide
            // triangle the start margin is 350 - 20 - 20 = 310. Running inside post makes the
            // widths valid, since both are zero before layout.
            final int targetCenter = micRect.left + micRect.width() / 2;

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTriangleView.getLayoutParams();
            int newLeftMargin = targetCenter - mTriangleView.getWidth() / 2 - 20;
            params.setMarginStart(newLeftMargin);
            mTriangleView.setLayoutParams(params);
        });
    }

    private void restoreCurrentModalState() {
        // Each stored code reopens its modal with true; unknown codes fall back to
        // showSpeakerControls, which also resets the field to MODAL_NONE.
        switch (mCurrentModalShown) {
            case MODAL_NONE:
                showSpeakerControls();
                break;
            case MODAL_POWER:
                showPowerModal(true);
                break;
            case MODAL_MIC:
                showMicrophoneModal(true);
                break;
            case MODAL_EQ:
                showEqualizerModal(true);
                break;
            case MODAL_STATUS:
                showStatusModal(true);
                break;
            default:
                showSpeakerControls();
        }
    }

    private void initVolumeBar() {
        // Progress therefore runs from 0 to 31, the range the presenter receives.
        mVolumeView.setMax(31);
        mVolumeView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user are forwarded, so setProgress calls from
                // showSpeakerVolume do not echo back to the presenter.
                if (fromUser) {
                    mPresenter.onVolumeChangedByUser(progress);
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

    @Override
    public void hideMicTip() {
        // The animation is cancelled before the view is hidden, so it does not keep running while
        // out of sight.
        mMicButtonAnimatedView.cancelAnimation();
        mMicButtonAnimatedView.setVisibility(View.GONE);
        mMicTipLayout.setVisibility(View.GONE);
    }

    @Override
    public void showTutorial(int pageId) {
        // Looking the tag up first stops a second tutorial from opening while one is already
        // added.
        if (getFragmentManager().findFragmentByTag(TutorialFragment.TAG) == null) {
            // The static flag is raised only around creating and showing the dialog, then lowered
            // again.
            FragmentUtils.isAnimationDisabled = true;
            DialogFragment fragment = TutorialFragment.newInstance(pageId);
            // Setting the target lets the tutorial find this fragment through getTargetFragment.
            fragment.setTargetFragment(this, 0);
            fragment.show(getFragmentManager(), TutorialFragment.TAG);
            FragmentUtils.isAnimationDisabled = false;
        }
    }

    @Override
    public void showBLENotConnectedSnackbar() {
        // Needs the fragment's view to exist, since getView() is the snackbar's anchor; the action
        // button routes to the presenter.
        Snackbar snack = Snackbar.make(getView(), R.string.speaker_controls_ble_disabled_snack_bar_description, Snackbar.LENGTH_SHORT)
                .setAction(R.string.general_learn_more, v -> mPresenter.onSnackbarLearnMorePressed())
                .setActionTextColor(ContextCompat.getColor(getActivity(), R.color.blue_link));
        // The message text view is looked up inside the snackbar's own view so its text style can
        // be replaced.
        TextView textView = snack.getView().findViewById(com.garnelix.logiux.newjackcity.R.id.snackbar_text);
        TextViewCompat.setTextAppearance(textView, R.style.Text_Snackbar);
        snack.show();
    }

    @Override
    public void showControlsInactive(boolean isInactive) {
        // Both colours are read on every call and applied with MULTIPLY, which tints each icon
        // instead of replacing it.
        int enabledIconColor = ContextCompat.getColor(getContext(), R.color.speaker_controls_icon_color);
        int disabledIconColor = ContextCompat.getColor(getContext(), R.color.opacity_white_40_percent);
        mMicrophoneButton.setColorFilter(isInactive ? disabledIconColor : enabledIconColor, PorterDuff.Mode.MULTIPLY);
        mEqualizerButton.setColorFilter(isInactive ? disabledIconColor : enabledIconColor, PorterDuff.Mode.MULTIPLY);
        mGroupingButton.setColorFilter(isInactive ? disabledIconColor : enabledIconColor, PorterDuff.Mode.MULTIPLY);
        mStatusButton.setColorFilter(isInactive ? disabledIconColor : enabledIconColor, PorterDuff.Mode.MULTIPLY);

        // The volume bar handles its own inactive look.
        mVolumeView.setInactive(isInactive);
    }

    @Override
    public void showPrivacyOptions(int pageId) {
        // Same guard as showTutorial: the tag check prevents duplicates and the animation flag is
        // lowered after show.
        if (getFragmentManager().findFragmentByTag(PrivacyOptionsFragment.TAG) == null) {
            FragmentUtils.isAnimationDisabled = true;
            DialogFragment fragment = PrivacyOptionsFragment.newInstance(pageId);
            fragment.setTargetFragment(this, 0);
            fragment.show(getFragmentManager(), PrivacyOptionsFragment.TAG);
            FragmentUtils.isAnimationDisabled = false;
        }
    }

    @Override
    public void showGroupingButton(boolean isVisible) {
        // GONE also releases the layout space, unlike INVISIBLE.
        mGroupingLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }


    @Override
    public void showVolumeNotSupportedMessage() {

        // Returns while a previous copy is still showing, so repeated presenter calls do not stack
        // dialogs.
        if (mVolumeNotSupportedDialog != null && mVolumeNotSupportedDialog.isShowing()) {
            return;
        }

        mVolumeNotSupportedDialog = AlertFactory.createDialogFragment(
                getString(R.string.home_screen_volume_not_supported_title),
                getString(R.string.home_screen_volume_not_supported_message),
                false,
                new Pair<>(
                        getString(R.string.general_settings),
                        dialog -> {
                            dialog.dismiss();
                            mPresenter.onSettingsPressed();
                        }
                ),
                new Pair<>(
                        getString(R.string.general_cancel),
                        dialog -> dialog.dismiss()
                )
        );
        mVolumeNotSupportedDialog.show(getChildFragmentManager(), "VolumeNotSupportedDialog");
    }


    @Override
    public void showGroupingFwUpdateDialog() {


        // getString and getChildFragmentManager need the fragment attached to its activity, so
        // detached calls are ignored.
        if (!isAdded()) return;

        // A new dialog replaces the field on every call; the two callbacks report the user's
        // choice to the presenter.
        mGroupingFwUpdateDialog = AlertFactory.createYesNoDialogFragment(
                getString(R.string.grouping_update_fw_title),
                getString(R.string.grouping_update_fw_message),
                R.string.general_maybe_later,
                R.string.general_update_now,
                v -> mPresenter.onGroupingFwUpdateCanceled(),
                v -> mPresenter.onGroupingFwUpdateConfirmed());

        mGroupingFwUpdateDialog.show(getChildFragmentManager(), "GroupingFwUpdateDialog");
    }

    private void hideGroupingFwUpdateDialog() {

        // Checks the underlying Dialog because the fragment can exist while no dialog is on
        // screen.
        if (mGroupingFwUpdateDialog != null && (mGroupingFwUpdateDialog.getDialog() != null && mGroupingFwUpdateDialog.getDialog().isShowing())) {
            // Allowing state loss lets this run from showConnected even after the activity has
            // saved its state.
            mGroupingFwUpdateDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void showPartyIsOverDialog() {
        // The button callback does nothing more, and the dialog is not kept in a field, so nothing
        // can close it from code later.
        NJCDialogFragment mGroupingCanceleddDialog = AlertFactory.createYesOnlyDialogFragment(
                getString(R.string.party_up_stop_broadcaster_title),
                getString(R.string.party_up_stop_broadcaster_canceled_message),
                R.string.general_got_it,
                v -> {
                });

        mGroupingCanceleddDialog.show(getChildFragmentManager(), "GroupingCanceledMessage");
    }

    /**
     * Turns the whole help sentence into one clickable link that reports to the presenter.
     */
    private void fillGetHelpLink() {
        String description = getString(R.string.speaker_controls_status_speaker_connection_not_connected_help);
        SpannableString ss = new SpannableString(description);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                FireLog.i(this, "USER - pressed get help link");
                mPresenter.onGetHelpLinkPressed();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Drawn as coloured text without an underline.
                ds.setUnderlineText(false);
                ds.setColor(ContextCompat.getColor(getContext(), R.color.blue_link));
            }
        };
        // The span covers characters 0 to the string's length, so a tap anywhere on the text
        // counts.
        ss.setSpan(clickableSpan, 0, description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mGetHelpLink.setText(ss);
        // ClickableSpan receives taps only when the TextView uses a link movement method.
        mGetHelpLink.setMovementMethod(LinkMovementMethod.getInstance());
        // Hides the highlight the movement method draws behind a tapped link.
        mGetHelpLink.setHighlightColor(Color.TRANSPARENT);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_speaker_controls, menu);
        // The tracked modal is reset when the options menu is built, unless the power or
        // microphone modal is open, since their on/off presses pass it to the presenter.
        if (mCurrentModalShown != MODAL_POWER && mCurrentModalShown != MODAL_MIC) {
            mCurrentModalShown = MODAL_NONE;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the overflow item is handled here and opens settings; any other item goes to the
        // superclass.
        if (item.getItemId() == R.id.action_overflow) {
            mPresenter.onSettingsPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.microphoneButton)
    public void onMicButtonPressed() {
        FireLog.i(this, "USER - Pressed microphone button.");
        // Each click handler only logs and delegates; the presenter decides which modal or message
        // follows.
        mPresenter.onMicPressed();
    }

    @OnClick(R.id.groupingButton)
    public void onGroupingButtonPressed() {
        FireLog.i(this, "USER - Pressed grouping button.");
        mPresenter.onGroupingPressed();
    }


    @OnClick(R.id.statusButton)
    public void onStatusButtonPressed() {
        FireLog.i(this, "USER - Pressed status button.");
        mPresenter.onStatusPressed();
    }

    @OnClick(R.id.equalizerButton)
    public void onEqualizerButtonPressed() {
        FireLog.i(this, "User = Pressed equalizer button.");
        mPresenter.onEqualizerPressed();
    }

    public void changeActiveDevice(String deviceAddress) {
        // Points the existing presenter at another speaker without recreating the fragment.
        mPresenter.setDeviceAddress(deviceAddress);
    }

    @Override
    public void showTitle(String title) {
        // A null title leaves the current text unchanged.
        if (title != null) {

            // The name is compared ignoring case against one model string and, on a match,
            // replaced by its hyphenated resource form.
            if (title.equalsIgnoreCase(getString(R.string.speaker_models_megablast))) {
                title = getString(R.string.speaker_models_megablast_with_hyphen);
            }
            mSpeakerNameText.setText(title);
        }
    }

    @Override
    public void showPoweredOn(boolean isPoweredOn) {
        // Only stored; nothing changes on screen until the power modal is opened with this value.
        mPowerState = isPoweredOn;
    }

    @Override
    public void showDeepSleepMode() {
        // Deep sleep disables every control but keeps the navigation bar visible, unlike
        // showConnected(false), which makes it invisible.
        enableStatusButton(false);
        enableMicButton(false);
        enableEqualizerButton(false);
        enableGroupingButton(false);
        enableVolumeControl(false);
        // The volume bar stays visible only when the presenter reports volume support, though it
        // cannot be moved.
        showVolumeControl(mPresenter.isSetVolumeFeatureSupported());
        mNavigationBar.setVisibility(View.VISIBLE);

        // Icons use the same dimmed tint as showControlsInactive(true).
        int disabledIconColor = ContextCompat.getColor(getContext(), R.color.opacity_white_40_percent);
        mMicrophoneButton.setColorFilter(disabledIconColor, PorterDuff.Mode.MULTIPLY);
        mEqualizerButton.setColorFilter(disabledIconColor, PorterDuff.Mode.MULTIPLY);
        mGroupingButton.setColorFilter(disabledIconColor, PorterDuff.Mode.MULTIPLY);
        mStatusButton.setColorFilter(disabledIconColor, PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void showMicEnabled(boolean isMicEnabled) {
        // Also refreshes the mic icon, since enableMicButton redraws it.
        enableMicButton(isMicEnabled);
    }

    @Override
    public void showMicMuted(boolean isMicMuted) {
        // Stored so the mic modal and enableMicButton can use it later.
        mMicrophoneState = isMicMuted;

        if (mMicroEnabled) {
            // Muted selects the mic-off icon and unmuted the active one.
            mMicrophoneButton.setImageResource(mMicrophoneState ? R.drawable.ic_icon_navbar_mic_off : R.drawable.ic_icon_navbar_mic_active);
        } else {
            mMicrophoneButton.setImageResource(mMicrophoneState ? R.drawable.ic_icon_navbar_mic_off : R.drawable.ic_icon_navbar_mic_active);
        }
    }

    @Override
    public void showEstablishConnection(boolean isEstablishConnection) {
        // The connecting layout is shown or hidden first; the remaining views change only in one
        // branch each.
        mEstablishConnectionLayout.setVisibility(isEstablishConnection ? View.VISIBLE : View.GONE);

        if (isEstablishConnection) {
            // While connecting, the name, navigation bar and disconnected overlay are all removed;
            // the navigation bar comes back through showConnected or showDeepSleepMode, not here.
            mSpeakerNameText.setVisibility(View.GONE);
            mNavigationBar.setVisibility(View.GONE);
            mSpeakerDisconnectedView.setVisibility(View.GONE);
        } else {
            // Leaving the connecting state slides the name in over 500 ms; the name is made
            // visible when the animation starts so it does not appear before sliding.
            AnimationSet animationSet = translateXFadeInAnimation(mSpeakerNameText, 500);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mSpeakerNameText.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            mSpeakerNameText.startAnimation(animationSet);
        }
    }

    @Override
    public void showConnected(boolean connected) {
        FireLog.i(this, "UI - Show %s", connected ? "connected" : "disconnected");
        // Any open firmware update prompt for grouping is closed on every connection change,
        // either way.
        hideGroupingFwUpdateDialog();
        enableStatusButton(connected);
        // INVISIBLE keeps the layout space, so the screen does not reflow while disconnected.
        mVolumeView.setVisibility(connected ? View.VISIBLE : View.INVISIBLE);
        mNavigationBar.setVisibility(connected ? View.VISIBLE : View.INVISIBLE);
        enableMicButton(connected);
        enableSpeaker(connected);
        enableEqualizerButton(connected);
        enableGroupingButton(connected);
        enableVolumeControl(connected);

        // The icon tint is set to the enabled colour for both values of connected; dimming is left
        // to showControlsInactive and showDeepSleepMode.
        int enabledIconColor = ContextCompat.getColor(getContext(), R.color.speaker_controls_icon_color);
        mMicrophoneButton.setColorFilter(enabledIconColor, PorterDuff.Mode.MULTIPLY);
        mEqualizerButton.setColorFilter(enabledIconColor, PorterDuff.Mode.MULTIPLY);
        mGroupingButton.setColorFilter(enabledIconColor, PorterDuff.Mode.MULTIPLY);
        mStatusButton.setColorFilter(enabledIconColor, PorterDuff.Mode.MULTIPLY);

    }

    @Override
    public void showEqualizerButton(boolean isEquEnabled) {
        // GONE removes the equalizer button's space from the navigation bar.
        mEqualizerButtonView.setVisibility(isEquEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showNoSpeakers() {
        // Clears the screen for the case where no speaker is available: empty title, disabled
        // image, mic and status off, and no volume bar.
        setTitle("");
        setSpeakerColor(R.drawable.speaker_full_disabled);
        enableMicButton(false);
        enableStatusButton(false);
        showVolumeControl(false);
    }

    @Override
    public void showSpeakerControls() {
        // showMicrophoneModal(false) dismisses the shared toggle dialog, so an open power modal
        // closes too; the equalizer dialog is not touched here.
        mCurrentModalShown = MODAL_NONE;
        showMicrophoneModal(false);
        showStatusModal(false);
    }

    @Override
    public void showPowerModal(boolean isShown) {

        if (isShown) {
            // Recorded before the dialog is built, so the button callbacks below pass MODAL_POWER
            // to the presenter.
            mCurrentModalShown = MODAL_POWER;

            mSpeakerControlToggleDialogfragment = SpeakerControlToggleDialogFragment.newInstance(
                    getString(R.string.speaker_power_title),//Title
                    mPowerState, //Toggle state
                    v -> {//On Press
                        // The presenter is called before the field is reset; reversing these steps
                        // would send MODAL_NONE.
                        mPresenter.onOnOffButtonPressed(true, mCurrentModalShown);
                        mCurrentModalShown = MODAL_NONE;
                    }, //onPressed
                    v -> {//Off Press
                        mPresenter.onOnOffButtonPressed(false, mCurrentModalShown);
                        mCurrentModalShown = MODAL_NONE;
                    }, //Off Press
                    v -> mCurrentModalShown = MODAL_NONE);//Cancel Press

            // Not cancelable, so the dialog closes only through its buttons, each of which resets
            // the field.
            mSpeakerControlToggleDialogfragment.setCancelable(false);
            mSpeakerControlToggleDialogfragment.show(getChildFragmentManager(), SpeakerControlToggleDialogFragment.TAG);
        } else {

            if (mSpeakerControlToggleDialogfragment != null) {
                // Allowing state loss lets the dismiss run after the activity has saved its state.
                mSpeakerControlToggleDialogfragment.dismissAllowingStateLoss();

            }
            mCurrentModalShown = MODAL_NONE;
        }
    }

    @Override
    public void showPowerButton(boolean isShown) {
    }

    @Override
    public void showMicrophoneModal(boolean isShown) {
        if (isShown) {
            mCurrentModalShown = MODAL_MIC;

            // Toggle state is the inverse of mMicrophoneState, so muted true shows the toggle as
            // off and unmuted shows it on.
            mSpeakerControlToggleDialogfragment = SpeakerControlToggleDialogFragment.newInstance(
                    getString(R.string.speaker_alexa_mic_title),//Title
                    !mMicrophoneState, //Toggle state
                    v -> {//On Press
                        // As in the power modal, the presenter gets MODAL_MIC before the field is
                        // reset.
                        mPresenter.onOnOffButtonPressed(true, mCurrentModalShown);
                        mCurrentModalShown = MODAL_NONE;
                    }, //onPressed
                    v -> {//Off Press
                        mPresenter.onOnOffButtonPressed(false, mCurrentModalShown);
                        mCurrentModalShown = MODAL_NONE;
                    }, //Off Press
                    v -> mCurrentModalShown = MODAL_NONE);//Cancel Press

            mSpeakerControlToggleDialogfragment.setCancelable(false);
            mSpeakerControlToggleDialogfragment.show(getChildFragmentManager(), SpeakerControlToggleDialogFragment.TAG);
        } else {
            if (mSpeakerControlToggleDialogfragment != null) {
                mSpeakerControlToggleDialogfragment.dismissAllowingStateLoss();
            }
            mCurrentModalShown = MODAL_NONE;
        }
    }

    @Override
    public void showStatusModal(boolean isShown) {
        if (isShown) {
            FireLog.i(this, "UI - Showing status modal.");
            mCurrentModalShown = MODAL_STATUS;

            // The only callback returns the field to MODAL_NONE; the status content itself lives
            // in the dialog fragment.
            mSpeakerStatusDialogFragment = SpeakerStatusDialogFragment.newInstance(
                    getString(R.string.speaker_status_title),
                    v -> mCurrentModalShown = MODAL_NONE
            );

            mSpeakerStatusDialogFragment.setCancelable(false);
            mSpeakerStatusDialogFragment.show(getChildFragmentManager(), SpeakerStatusDialogFragment.TAG);
        } else {
            if (mSpeakerStatusDialogFragment != null) {
                mSpeakerStatusDialogFragment.dismissAllowingStateLoss();
            }
            mCurrentModalShown = MODAL_NONE;
        }
    }

    @Override
    public void showEqualizerModal(boolean isShown) {
        if (isShown) {
            FireLog.i(this, "UI - Showing equalizer modal.");
            mCurrentModalShown = MODAL_EQ;

            mEqualizerDialogFragment = EqualizerDialogFragment.newInstance(
                    mPresenter.getDeviceAddress(),
                    v -> {
                        if (v.getTag() != null && v.getTag() instanceof Integer) {
                            mPresenter.sendEQAnalyticEvent((Integer) v.getTag());
                        }
                        // The field is reset whether or not an event was sent.
                        mCurrentModalShown = MODAL_NONE;
                    });

            mEqualizerDialogFragment.setCancelable(false);
            mEqualizerDialogFragment.show(getChildFragmentManager(), EqualizerDialogFragment.TAG);
        } else {
            if (mEqualizerDialogFragment != null) {
                mEqualizerDialogFragment.dismissAllowingStateLoss();
            }
            mCurrentModalShown = MODAL_NONE;
        }
    }

    @Override
    public void showSpeakerVolume(int volume) {
        // Ignored when volume is unsupported or the fragment is detached, because getActivity()
        // would be null then.
        if (mPresenter.isSetVolumeFeatureSupported() && isAdded()) {
            // Posting through runOnUiThread lets the presenter call this from any thread; on the
            // UI thread it runs at once.
            getActivity().runOnUiThread(() -> {
                // Skips setProgress when the value already matches, avoiding a redundant redraw
                // while the user holds the bar.
                if (volume != mVolumeView.getProgress()) {
                    mVolumeView.setProgress(volume);
                }
            });
        }
    }

    @Override
    public void showMicError() {

        // Error dialog with an OK button and a help button that reports to the presenter.
        showGetHelpError(
                getString(R.string.speaker_controls_error_mute_title),
                getString(R.string.speaker_controls_error_mute_description),
                getString(R.string.general_ok));
    }

    @Override
    public void showMicTip() {
        // The tip stays until hideMicTip, which the touch layer from initMicTipsLayout calls on
        // the next touch.
        mMicTipLayout.setVisibility(View.VISIBLE);
        mMicButtonAnimatedView.setVisibility(View.VISIBLE);
        mMicButtonAnimatedView.startAnimation();

    }

    /**
     * Builds a non-fragment AlertDialog, so unlike the dialog fragments above it is not recreated
     * with the fragment.
     */
    private void showGetHelpError(String title, String description, String buttonText) {
        AlertDialog alertDialog = AlertFactory.createAlert(
                getContext(),
                title,
                description,
                false,
                new Pair<>(
                        buttonText,
                        dialog -> dialog.dismiss()
                ),
                new Pair<>(
                        getString(R.string.general_help),
                        dialog -> {
                            dialog.dismiss();
                            // The presenter is checked for null because this callback can fire
                            // after the dialog has outlived its setup.
                            if (mPresenter != null) {
                                mPresenter.onMicErrorGetHelpLinkPressed();
                            }
                        }
                ),
                null
        );
        alertDialog.show();
        // The style is applied only after show().
        AlertFactory.applyStyle(getContext(), alertDialog);
    }

    @Override
    public void setSpeakerColor(int speakerColorResId) {
        FireLog.i(this, "UI - updating speaker color");
        mSpeakerImage.setImageResource(speakerColorResId);
    }

    private void enableMicButton(boolean enabled) {
        // Records the enabled flag, sets the button state, then redraws the icon from the last
        // muted value.
        mMicroEnabled = enabled;
        mMicrophoneButton.setEnabled(enabled);

        if (mMicroEnabled) {
            // Muted selects the mic-off icon and unmuted the active one.
            mMicrophoneButton.setImageResource(mMicrophoneState ? R.drawable.ic_icon_navbar_mic_off : R.drawable.ic_icon_navbar_mic_active);
        } else {
            mMicrophoneButton.setImageResource(mMicrophoneState ? R.drawable.ic_icon_navbar_mic_off : R.drawable.ic_icon_navbar_mic_active);
        }
    }

    private void enableStatusButton(boolean enabled) {
        mStatusButton.setEnabled(enabled);
    }

    private void enableEqualizerButton(boolean enabled) {
        mEqualizerButton.setEnabled(enabled);
    }

    private void enableGroupingButton(boolean enabled) {
        mGroupingButton.setEnabled(enabled);
    }


    private void enableVolumeControl(boolean enabled) {
        mVolumeView.setEnabled(enabled);
    }

    @Override
    public void showVolumeControl(boolean enabled) {
        // Unsupported volume keeps the bar hidden whatever the caller asks.
        if (mPresenter.isSetVolumeFeatureSupported()) {
            mVolumeView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        } else {
            mVolumeView.setVisibility(View.GONE);
        }
    }

    private void enableSpeaker(boolean enabled) {
        // The disabled overlay's visibility is set at once; the animations below then fade it and
        // the disconnected overlay.
        mSpeakerDisabledView.setVisibility(enabled ? View.GONE : View.VISIBLE);
        if (enabled) {
            // Connecting fades both overlays from full to zero opacity over 300 ms and removes
            // them when the fade ends.
            Animation alfaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alfaAnimation.setDuration(300);
            alfaAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mSpeakerDisconnectedView.setVisibility(View.GONE);
                    mSpeakerDisabledView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mSpeakerDisconnectedView.startAnimation(alfaAnimation);
            mSpeakerDisabledView.startAnimation(alfaAnimation);
        } else {
            // Disconnecting fades both overlays from zero to full over 300 ms and makes them
            // visible as the fade starts, so they are not seen before it.
            Animation alfaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alfaAnimation.setDuration(300);
            alfaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mSpeakerDisconnectedView.setVisibility(View.VISIBLE);
                    mSpeakerDisabledView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mSpeakerDisconnectedView.startAnimation(alfaAnimation);
            mSpeakerDisabledView.startAnimation(alfaAnimation);
        }

        if (enabled) {
            // After connecting, the navigation bar and volume bar slide in over 800 ms; after
            // disconnecting, the disconnected overlay does.
            mNavigationBar.startAnimation(translateXFadeInAnimation(mNavigationBar, 800));
            mVolumeView.startAnimation(translateXFadeInAnimation(mVolumeView, 800));
        } else {
            mSpeakerDisconnectedView.startAnimation(translateXFadeInAnimation(mSpeakerDisconnectedView, 800));
        }
    }

    @Override
    protected ISpeakerControlsPresenter createPresenter() {
        // Requires the arguments set by newInstance, since getArguments() is read without a check.
        return new SpeakerControlsPresenter(getArguments().getString(ARG_SPEAKER_ADDRESS));
    }

    private AnimationSet translateXFadeInAnimation(View view, long duration) {

        // Passing true makes both child animations share the set's interpolator.
        AnimationSet animationSet = new AnimationSet(true);

        // Starts 50 pixels to the right of the view's own place and slides back to it while the
        // alpha rises from 0 to 1 over the same duration.
        Animation translate = new TranslateAnimation(50, 0, 0, 0);
        translate.setDuration(duration);
        animationSet.addAnimation(translate);

        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(duration);
        animationSet.addAnimation(fadeIn);

        return animationSet;
    }
}
