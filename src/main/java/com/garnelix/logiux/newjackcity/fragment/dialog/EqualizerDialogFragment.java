/*
 * Shows a full-screen dialog for viewing and changing the connected device's equalizer. The arrows
 * cycle through the preset profiles from PresetProfiles, and the five seek bars edit band values.
 * On resume it draws a placeholder with every band at -128, then reads the device's mode and bands
 * and animates the bars to them. Each change is written to the device through setEQ. While a write
 * is pending, mIsChangingEqualizer blocks new writes so that only mNextEqualizerProfile changes,
 * and after a successful write onEqualizerSet sends the latest profile if it differs. Closing
 * reports the mode to the caller's listener through the close button's tag.
 */
package com.garnelix.logiux.newjackcity.fragment.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.helper.EQHelper;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.manager.PresetProfiles;
import com.garnelix.logiux.newjackcity.model.EqualizerProfile;
import com.garnelix.logiux.newjackcity.ui.EqualizerSeekBar;
import com.garnelix.logiux.newjackcity.utils.schedulers.SchedulerProvider;
import com.garnelix.ue.centurion.DeviceManager;
import com.garnelix.ue.centurion.device.Device;

import java.util.ArrayList;

public class EqualizerDialogFragment extends DialogFragment {

    public static String TAG = EqualizerDialogFragment.class.getSimpleName();
    public static String ARG_DEVICE_ADDRESS = "arg_device_address";
    /**
     * Duration of each bar animation, in milliseconds.
     */
    private static final int MILLI_SEC_ANIMATION = 300;

    @BindView(R.id.equalizerModalCloseButton)
    ImageButton mCloseButton;

    @BindView(R.id.equalizerProfileText)
    TextView mProfileTitleText;

    @BindView(R.id.bassEQ)
    EqualizerSeekBar mBassEQBar;

    @BindView(R.id.midBassEQ)
    EqualizerSeekBar mMidBassEQBar;

    @BindView(R.id.midEQ)
    EqualizerSeekBar mMidEQBar;

    @BindView(R.id.midTrebleEQ)
    EqualizerSeekBar mMidTrebleEQBar;

    @BindView(R.id.trebleEQ)
    EqualizerSeekBar mTrebleEQBar;

    @BindView(R.id.leftArrow)
    ImageButton mLeftArrowButton;

    @BindView(R.id.rightArrow)
    ImageButton mRightArrowButton;

    @BindView(R.id.modalTitle)
    TextView mModalTitleText;

    /**
     * Working list of preset profiles. The arrows index into it through mCurrentPreset, and bar
     * edits are written back into it by name.
     */
    private ArrayList<EqualizerProfile> mPresets;
    private int mCurrentPreset = 0;
    /**
     * mNextEqualizerProfile is what the bars show and edit. mCurrentEqualizerProfile is the last
     * profile read from the device or confirmed by it, and onEqualizerSet compares the two.
     */
    private EqualizerProfile mNextEqualizerProfile;
    private EqualizerProfile mCurrentEqualizerProfile;
    /**
     * Held only in this field and not in the arguments, so a recreated fragment has no listener
     * and closing then only dismisses.
     */
    private View.OnClickListener mCloseClickedListener;
    private Device mDevice;
    /**
     * True while a setEQ write is pending; while it is set, changes only update
     * mNextEqualizerProfile.
     */
    private boolean mIsChangingEqualizer;

    public EqualizerDialogFragment() {
        // Only default constructor.
    }

    public static EqualizerDialogFragment newInstance(String deviceAddress, View.OnClickListener closeClickedListener) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_DEVICE_ADDRESS, deviceAddress);
        EqualizerDialogFragment equalizerDialogFragment = new EqualizerDialogFragment();
        equalizerDialogFragment.setArguments(bundle);
        equalizerDialogFragment.mCloseClickedListener = closeClickedListener;
        return equalizerDialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_equalizer_modal, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.speaker_control_toggle_dialog);
        // The presets and the device are read once per creation, so a device connected later is
        // not picked up by this dialog.
        mPresets = PresetProfiles.get(getContext()).getPresetProfiles();
        mDevice = DeviceManager.getInstance().getConnectedDevice();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not being shown as a dialog, and the window setup
        // is then skipped.
        if (getDialog() == null) {
            return;
        }
        getDialog().getWindow().setWindowAnimations(R.style.enter_exit_dialog_animation);
        // Stretches the dialog window to fill the screen.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Placeholder with an empty name and every band at -128, which is progress 0 on the bars.
        // It stays on screen until the device answers, and the read below replaces both profiles.
        mNextEqualizerProfile = new EqualizerProfile("", -128, -128, -128, -128, -128);
        mCurrentEqualizerProfile = mNextEqualizerProfile;
        showEqualizerProfile(mCurrentEqualizerProfile, mCurrentEqualizerProfile.getProfile());
        // With no device, the placeholder stays on screen.
        getCurrentEqualizerProfile(mDevice);
    }

    @OnClick(R.id.equalizerModalCloseButton)
    public void onCloseClicked() {
        FireLog.i(this, "UI - Pressed Closed Button.");
        if (mCloseClickedListener != null) {
            if (mCurrentEqualizerProfile != null) {
                // The mode is derived from the current profile's name and set as the close
                // button's tag, so the listener, which receives that button, can read it.
                int mode = EQHelper.getModeFromName(mCurrentEqualizerProfile.getProfile(), getContext());
                mCloseButton.setTag(mode);
            }
            mCloseClickedListener.onClick(mCloseButton);
        }
        // Dismisses whether or not a listener is set.
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.rightArrow)
    public void onRightArrowClicked() {
        int previousPreset = mCurrentPreset;
        // Wraps around: with 4 presets, index 3 goes to 0. The left arrow mirrors this and takes 0
        // to 3.
        if (mCurrentPreset < mPresets.size() - 1) {
            mCurrentPreset++;
        } else {
            mCurrentPreset = 0;
        }
        // The list entry itself becomes the next profile, so later bar edits change that preset
        // object in place.
        mNextEqualizerProfile = mPresets.get(mCurrentPreset);
        // While a write is pending, only the next profile is recorded, and onEqualizerSet sends it
        // once the pending write succeeds.
        if (!mIsChangingEqualizer) {
            setEQ(mNextEqualizerProfile);
        }
        // The previous preset's name is passed so the animations can tell whether the user is
        // leaving the custom profile.
        showEqualizerProfile(mNextEqualizerProfile, mPresets.get(previousPreset).getProfile());
    }

    @OnClick(R.id.leftArrow)
    public void onLeftArrowClicked() {
        int previousPreset = mCurrentPreset;
        if (mCurrentPreset > 0) {
            mCurrentPreset--;
        } else {
            mCurrentPreset = mPresets.size() - 1;
        }
        mNextEqualizerProfile = mPresets.get(mCurrentPreset);
        if (!mIsChangingEqualizer) {
            setEQ(mNextEqualizerProfile);
        }
        showEqualizerProfile(mNextEqualizerProfile, mPresets.get(previousPreset).getProfile());
    }

    @OnTouch({R.id.bassEQ,
              R.id.trebleEQ,
              R.id.midTrebleEQ,
              R.id.midBassEQ,
              R.id.midEQ})
    public boolean onEQBarTouched(EqualizerSeekBar equalizerSeekBar, MotionEvent motionEvent) {
        // Bar progress is the band value shifted by 128: progress 128 means 0 and progress 0 means
        // -128.
        int value = equalizerSeekBar.getProgress() - 128;
        if (equalizerSeekBar.getId() == R.id.bassEQ) {
            mNextEqualizerProfile.setBass(value);
        } else if (equalizerSeekBar.getId() == R.id.midBassEQ) {
            mNextEqualizerProfile.setMidBass(value);
        } else if (equalizerSeekBar.getId() == R.id.midEQ) {
            mNextEqualizerProfile.setMid(value);
        } else if (equalizerSeekBar.getId() == R.id.midTrebleEQ) {
            mNextEqualizerProfile.setMidTreble(value);
        } else if (equalizerSeekBar.getId() == R.id.trebleEQ) {
            mNextEqualizerProfile.setTreble(value);
        }
        // Replaces any preset with the same name, so edited values stay when the user arrows away
        // and back.
        updateEQPreset(mNextEqualizerProfile);
        if (!mIsChangingEqualizer) {
            setEQ(mNextEqualizerProfile);
        }
        // Returning false lets the seek bar handle the touch itself, so dragging still moves it.
        return false;
    }

    public void showEqualizerProfile(EqualizerProfile nextEqualizerProfile, String currentProfile) {
        // Update profile name title
        mProfileTitleText.setText(nextEqualizerProfile.getProfile());

        // Animate Bass
        animateProgressChange(mBassEQBar, nextEqualizerProfile.getBass(), mBassEQBar.getProgress(), nextEqualizerProfile.getProfile(), currentProfile).start();

        // Animate Mid-Bass
        animateProgressChange(mMidBassEQBar, nextEqualizerProfile.getMidBass(), mMidBassEQBar.getProgress(), nextEqualizerProfile.getProfile(), currentProfile).start();

        // Animate Mid
        animateProgressChange(mMidEQBar, nextEqualizerProfile.getMid(), mMidEQBar.getProgress(), nextEqualizerProfile.getProfile(), currentProfile).start();

        // Animate Mid-Treble
        animateProgressChange(mMidTrebleEQBar, nextEqualizerProfile.getMidTreble(), mMidTrebleEQBar.getProgress(), nextEqualizerProfile.getProfile(), currentProfile).start();

        // Animate Treble
        animateProgressChange(mTrebleEQBar, nextEqualizerProfile.getTreble(), mTrebleEQBar.getProgress(), nextEqualizerProfile.getProfile(), currentProfile).start();
    }

    /**
     * Animate a seek bar from the current progress value to the target value
     *
     * @param equalizerSeekBar the bar that is to be animated
     * @param targetValue      the target profile value
     * @param currentBarValue  the current bar value
     * @param targetProfile    the name of the target profile
     * @param currentProfile   the name of the previously selected profile
     * @return the animator
     */
    private ValueAnimator animateProgressChange(EqualizerSeekBar equalizerSeekBar, int targetValue, int currentBarValue, String targetProfile, String currentProfile) {
        // The animator works in progress units, so the target band value is shifted by 128; for
        // example, a target of -6 animates to progress 122.
        ValueAnimator animator = ValueAnimator.ofInt(currentBarValue, targetValue + 128);
        animator.setDuration(MILLI_SEC_ANIMATION);
        animator.addUpdateListener(animation -> equalizerSeekBar.setProgress((int) animation.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            // Both flags compare profile names, ignoring case, against the eq_custom string. They
            // are computed when the listener is built, and getString there needs the fragment to
            // be attached.
            boolean isCurrentCustom = targetProfile.equalsIgnoreCase(getString(R.string.eq_custom));
            boolean isPreviousCustom = currentProfile.equalsIgnoreCase(getString(R.string.eq_custom));

            @Override
            public void onAnimationStart(Animator animation) {
                // When leaving the custom profile, the thumb is hidden and the bar disabled at
                // once; when entering it, the change waits for onAnimationEnd.
                if (isPreviousCustom) {
                    equalizerSeekBar.getThumb().mutate().setAlpha(isCurrentCustom ? 255 : 0);
                    equalizerSeekBar.setEnabled(isCurrentCustom);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the custom profile shows a thumb and accepts drags, so every other profile
                // is view-only.
                equalizerSeekBar.getThumb().mutate().setAlpha(isCurrentCustom ? 255 : 0);
                equalizerSeekBar.setEnabled(isCurrentCustom);
            }
        });
        return animator;
    }

    private void updateEQPreset(EqualizerProfile currentEqualizerProfile) {
        // Matches names ignoring case and replaces every match, not just the first.
        for (int i = 0; i < mPresets.size(); i++) {
            if (currentEqualizerProfile.getProfile().equalsIgnoreCase(mPresets.get(i).getProfile())) {
                mPresets.set(i, currentEqualizerProfile);
            }
        }
    }

    /**
     * Passing the profile's own name as the previous one means the thumb state is set only at the
     * end of the animation.
     */
    private void updateCurrentProfileDisplayed() {
        showEqualizerProfile(mCurrentEqualizerProfile, mCurrentEqualizerProfile.getProfile());
    }

    /**
     * Get the current Equalizer mode and bands from a device.
     *
     * @param device - The device to read the equalizer profile values from.
     */
    private void getCurrentEqualizerProfile(Device device) {
        if (device != null) {
            // Both profiles are separate objects built from the same reading, so edits to the next
            // one do not alter the current one that onEqualizerSet compares against.
            device.getEQ().compose(SchedulerProvider.get().applyBackgroundTaskSchedulers()).subscribe(eqInfo -> {
                int[] eqBands = eqInfo.getBands();
                // Bands follow the constructor order of bass, mid-bass, mid, mid-treble and
                // treble, so indices 0 to 4 are read and the array must hold at least five values.
                mCurrentEqualizerProfile = new EqualizerProfile(EQHelper.getNameFromMode(eqInfo.getMode(), getContext()),
                        eqBands[0],
                        eqBands[1],
                        eqBands[2],
                        eqBands[3],
                        eqBands[4]);
                mNextEqualizerProfile = new EqualizerProfile(EQHelper.getNameFromMode(eqInfo.getMode(), getContext()),
                        eqBands[0],
                        eqBands[1],
                        eqBands[2],
                        eqBands[3],
                        eqBands[4]);
                updateCurrentProfileDisplayed();

            }, error -> FireLog.d(this, "Device was unable to get EQ information"));
        }
    }

    /**
     * Set the current equalizer profile info to the device
     *
     * @param profile - Profile name and EQ band values to be set.
     */
    private void setEQ(EqualizerProfile profile) {
        if (mDevice != null) {
            // Set before subscribing, so any change made while the write is pending is held in
            // mNextEqualizerProfile instead of starting a second write.
            mIsChangingEqualizer = true;
            // A copy of what is sent: the bars go on changing profile while the write is under way.
            EqualizerProfile sent = new EqualizerProfile(profile.getProfile(), profile.getBass(),
                    profile.getMidBass(), profile.getMid(), profile.getMidTreble(), profile.getTreble());
            // The device mode comes from the profile's name through EQHelper. The five bands are
            // sent as they are, without the 128 shift used by the bars.
            mDevice.setEQ(EQHelper.getModeFromName(profile.getProfile(), getContext()),
                    profile.getBass(), profile.getMidBass(),
                    profile.getMid(), profile.getMidTreble(),
                    profile.getTreble())
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(success -> {
                                FireLog.e(this, "Success to set EQ mode and bands.");
                                mIsChangingEqualizer = false;
                                // Only a successful write updates the confirmed profile, after
                                // which any edit made while it was pending is sent.
                                mCurrentEqualizerProfile = sent;
                                onEqualizerSet();
                            },
                            error -> {
                                // After a failure the pending edit is not resent; the next user
                                // change starts a new write.
                                mIsChangingEqualizer = false;
                                FireLog.e(this, "Failed to set EQ mode and bands.");
                            });
        }
    }

    private void onEqualizerSet() {
        // Compares the two with EqualizerProfile.equals. If they differ, the latest profile is
        // written, and each success repeats the check until they match.
        if (!mCurrentEqualizerProfile.equals(mNextEqualizerProfile)) {
            setEQ(mNextEqualizerProfile);
        }
    }

}
