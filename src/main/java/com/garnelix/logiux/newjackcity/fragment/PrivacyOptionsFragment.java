/*
 * Shows a non-cancelable modal dialog that asks whether to share analytics and speaker logs, with
 * a speaker picture chosen from a colour passed through newInstance. onCreateView binds views,
 * sets the picture, starts a fade-in and builds a footer whose link posts a PrivacyPolicyEvent.
 * Yes and No both record that the options were shown and set the connected speaker's upload mode
 * to 1 or 0. Both then dismiss the dialog, allowing state loss, and post a
 * DismissInstructionEvent. Yes also stores the analytics consent and enables AnalyticsManager.
 * show commits allowing state loss and logs an IllegalStateException instead of throwing it.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.common.base.Preconditions;
import com.garnelix.logiux.newjackcity.NJCApplication;
import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.analytics.AnalyticsManager;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.DismissInstructionEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.PrivacyPolicyEvent;
import com.garnelix.logiux.newjackcity.manager.Prefs;
import com.garnelix.logiux.newjackcity.model.DeviceColourHelper;
import com.garnelix.logiux.newjackcity.utils.schedulers.SchedulerProvider;
import com.garnelix.ue.centurion.DeviceManager;
import com.garnelix.ue.centurion.device.Device;

/**
 * Dialog to enable analytics and speaker log uploads
 */

public class PrivacyOptionsFragment extends DialogFragment {

    /**
     * Bundle key that newInstance writes and onCreateView reads back.
     */
    private static final String ARG_COLOR = "color";

    public static final String TAG = PrivacyOptionsFragment.class.getSimpleName();

    @BindView(R.id.speakerImage)
    ImageView mSpeakerImage;

    @BindView(R.id.footerText)
    TextView mFooterView;

    private Animation mFadeIn;
    private Animation mFadeOut;

    /**
     * Use this factory, because onCreateView reads the colour from the arguments it sets.
     */
    public static final PrivacyOptionsFragment newInstance(int color) {
        Preconditions.checkNotNull(color);
        Bundle args = new Bundle();
        args.putInt(ARG_COLOR, color);

        PrivacyOptionsFragment fragment = new PrivacyOptionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE with the ModalDialog theme gives a dialog without a title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ModalDialog);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Not cancelable, so back presses and outside taps do not close it. Only the two buttons
        // or the policy link dismiss it.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_privacy_options, container, false);

        ButterKnife.bind(this, rootView);

        // Both animations are loaded here; mFadeOut is started on the root view in onPause.
        mFadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        mFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);

        int color = getArguments().getInt(ARG_COLOR);
        setSpeakerColor(color);
        rootView.startAnimation(mFadeIn);
        fillFooter();

        return rootView;
    }

    /**
     * Turns one substring of the footer into a tappable link that is not underlined and is drawn
     * in the blue_link colour.
     */
    private void fillFooter() {
        String additionalSpannableText = getString(R.string.privacy_options_footer_link);
        String footerText = getString(R.string.privacy_options_footer);

        SpannableString spannableString = new SpannableString(footerText);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                onPrivacyPolicyClicked();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(ContextCompat.getColor(getContext(), R.color.blue_link));
            }
        };

        // indexOf returns -1 when the link text is absent, and setSpan then throws, so the footer
        // string must contain the link string. Example: footer "Read our privacy policy" with link
        // "privacy policy" gives start 9 and end 9 + 14 = 23.
        int start = footerText.indexOf(additionalSpannableText);
        spannableString.setSpan(clickableSpan, start, start + additionalSpannableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mFooterView.setText(spannableString);
        // LinkMovementMethod lets the span receive taps, and the transparent highlight hides the
        // pressed-link colour.
        mFooterView.setMovementMethod(LinkMovementMethod.getInstance());
        mFooterView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Leaves opening the policy to whatever handles PrivacyPolicyEvent. Unlike the buttons, it
     * neither marks the options as shown nor posts DismissInstructionEvent.
     */
    private void onPrivacyPolicyClicked() {
        NJCEventBus.get().post(new PrivacyPolicyEvent());
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.noButton)
    public void onNoPressed() {
        // Marks the options as shown but leaves the share-analytics preference as it was.
        Prefs.get().setPrivacyOptionsShown(true);

        setSpeakerLogMode(0);

        dismissAllowingStateLoss();

        notifyAboutDismissing();
    }

    @OnClick(R.id.yesButton)
    public void onYesPressed() {
        // Records that the dialog was answered and stores consent before analytics are enabled.
        Prefs.get().setPrivacyOptionsShown(true);
        Prefs.get().setShareAnalyticsData(true);

        AnalyticsManager.get().enableAnalytics(NJCApplication.getInstance());

        setSpeakerLogMode(1);

        dismissAllowingStateLoss();

        notifyAboutDismissing();
    }

    /**
     * Does nothing when no device is connected. Mode 1 first sets the crash-log host, then sets
     * the upload mode through flatMap; mode 0 sets only the upload mode. Both chains subscribe on
     * the io scheduler and have empty result and error handlers, so the caller never learns
     * whether the speaker applied the mode.
     */
    private void setSpeakerLogMode(int mode) {
        Device device = DeviceManager.getInstance().getConnectedDevice();
        if (device != null) {
            if(mode == 1) {
                device.setCrashLogHost("crash-log-host.example")
                        .onErrorReturn(t -> {
                            return null;
                        })
                        .flatMap((result) -> device.setUploadMode(mode))
                        .subscribeOn(SchedulerProvider.get().io())
                        .subscribe(result -> {
                        }, throwable -> {
                        });
            } else {
                device.setUploadMode(mode)
                        .subscribeOn(SchedulerProvider.get().io())
                        .subscribe(result -> {
                        }, throwable -> {
                        });
            }
        }
    }

    /**
     * Posts the event after the dialog is dismissed, for code elsewhere that is waiting for this
     * step to finish.
     */
    private void notifyAboutDismissing() {
        DismissInstructionEvent event = new DismissInstructionEvent();
        NJCEventBus.get().post(event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // getView() returns the root built in onCreateView; the fade-out starts as the dialog
        // pauses.
        getView().startAnimation(mFadeOut);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Log.d(TAG, "Can't show DialogFragment", e);
        }
    }

    /**
     * Maps the colour value to an image resource through DeviceColourHelper and shows it.
     */
    private void setSpeakerColor(int colourId) {
        mSpeakerImage.setImageResource(DeviceColourHelper.getSpeakerColor(colourId).getImageResId());
    }
}
