/*
 * Wires the pair-speaker screen's views to fields on a PairSpeakerFragment and sends taps on seven
 * controls to its handler methods, as a ButterKnife Unbinder. The constructor looks up each view
 * under the given root, casts it to the declared widget type and stores it on the target. Each
 * clickable view is also kept in a private field here, so that unbind can detach its listener
 * later. Every listener is a DebouncingOnClickListener that calls one fixed method on the target.
 * unbind may run once after construction: it nulls everything the constructor set and throws if
 * called again.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class PairSpeakerFragment_ViewBinding implements Unbinder {
    /**
     * Fragment that receives the views. unbind sets this to null, and the null then marks the
     * binding as already cleared.
     */
    private PairSpeakerFragment target;

    /**
     * Holds the toolbar back button. This field and the six like it keep a clicked view only so
     * that unbind can remove its listener.
     */
    private View view7f09024f;

    /**
     * Holds helpActionButton, which opens the same help handler as the toolbar help view.
     */
    private View view7f090125;

    private View view7f0900ab;

    private View view7f0901af;

    private View view7f090117;

    private View view7f090191;

    /**
     * Holds the toolbar help view.
     */
    private View view7f090250;

    @UiThread
    public PairSpeakerFragment_ViewBinding(final PairSpeakerFragment target, View source) {
        this.target = target;

        View view;
        target.mPairSpeakerBackground = Utils.findRequiredViewAsType(source, R.id.pairSpeakerBackground, "field 'mPairSpeakerBackground'", RelativeLayout.class);
        target.mToolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
        // The view is fetched as a plain View first so the same reference can be cast for the
        // fragment field and also kept here for listener cleanup.
        view = Utils.findRequiredView(source, R.id.toolbar_help, "field 'mHelpButton'");
        target.mHelpButton = Utils.castView(view, R.id.toolbar_help, "field 'mHelpButton'", TextView.class);
        view7f090250 = view;
        // A DebouncingOnClickListener suppresses a rapid second click, so a double tap runs the
        // handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onHelpButtonPressed();
            }
        });
        view = Utils.findRequiredView(source, R.id.toolbar_back, "field 'mBackButton' and method 'onBackToolbarButtonPressed'");
        target.mBackButton = Utils.castView(view, R.id.toolbar_back, "field 'mBackButton'", ImageButton.class);
        view7f09024f = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackToolbarButtonPressed();
            }
        });
        // Plain lookups with no listener, so no view is kept in this class for them.
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", TextView.class);
        target.mDescriptionView = Utils.findRequiredViewAsType(source, R.id.descriptionView, "field 'mDescriptionView'", TextView.class);
        target.mSpeakerLayout = Utils.findRequiredView(source, R.id.speakerLayout, "field 'mSpeakerLayout'");
        target.mSpeakerImage = Utils.findRequiredViewAsType(source, R.id.speakerImage, "field 'mSpeakerImage'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.continueButton, "field 'mContinueButton' and method 'onContinueButtonPressed'");
        target.mContinueButton = Utils.castView(view, R.id.continueButton, "field 'mContinueButton'", Button.class);
        view7f0900ab = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onContinueButtonPressed();
            }
        });
        target.mSpeakersListView = Utils.findRequiredViewAsType(source, R.id.speakersListView, "field 'mSpeakersListView'", RecyclerView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
        target.mNoSpeakerFoundLayout = Utils.findRequiredViewAsType(source, R.id.noSpeakerFoundFrameLayout, "field 'mNoSpeakerFoundLayout'", FrameLayout.class);
        view = Utils.findRequiredView(source, R.id.retryButton, "field 'mRetryButton' and method 'onRetryButtonPressed'");
        target.mRetryButton = Utils.castView(view, R.id.retryButton, "field 'mRetryButton'", Button.class);
        view7f0901af = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRetryButtonPressed();
            }
        });
        view = Utils.findRequiredView(source, R.id.goToSettingsButton, "field 'mGotToSettingsButton' and method 'onGoToSettingsButtonPressed'");
        target.mGotToSettingsButton = Utils.castView(view, R.id.goToSettingsButton, "field 'mGotToSettingsButton'", Button.class);
        view7f090117 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onGoToSettingsButtonPressed();
            }
        });
        view = Utils.findRequiredView(source, R.id.pairButton, "field 'mPairButton' and method 'onPairButtonPressed'");
        target.mPairButton = Utils.castView(view, R.id.pairButton, "field 'mPairButton'", Button.class);
        view7f090191 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPairButtonPressed();
            }
        });
        view = Utils.findRequiredView(source, R.id.helpActionButton, "field 'mHelpActionButton'");
        target.mHelpActionButton = Utils.castView(view, R.id.helpActionButton, "field 'mHelpActionButton'", Button.class);
        view7f090125 = view;
        // This button calls the same onHelpButtonPressed as the toolbar help view, so both
        // controls lead to one handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onHelpButtonPressed();
            }
        });
        // Last lookup; it has no listener, so unbind only has to null its field on the target.
        target.mNoSpeakerFoundActionButtonsLayout = Utils.findRequiredViewAsType(source, R.id.noSpeakerFoundActionButtonsLayout, "field 'mNoSpeakerFoundActionButtonsLayout'", RelativeLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        PairSpeakerFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Drops every view reference the constructor stored on the target, so the fragment no
        // longer holds its old view hierarchy.
        target.mPairSpeakerBackground = null;
        target.mToolbar = null;
        target.mHelpButton = null;
        target.mBackButton = null;
        target.mTitleView = null;
        target.mDescriptionView = null;
        target.mSpeakerLayout = null;
        target.mSpeakerImage = null;
        target.mContinueButton = null;
        target.mSpeakersListView = null;
        target.mProgressBar = null;
        target.mNoSpeakerFoundLayout = null;
        target.mRetryButton = null;
        target.mGotToSettingsButton = null;
        target.mPairButton = null;
        target.mHelpActionButton = null;
        target.mNoSpeakerFoundActionButtonsLayout = null;

        // Each listener is removed through its stored view before that field is nulled; the field
        // is the only path back to the view.
        view7f090250.setOnClickListener(null);
        view7f090250 = null;
        view7f09024f.setOnClickListener(null);
        view7f09024f = null;
        view7f0900ab.setOnClickListener(null);
        view7f0900ab = null;
        view7f0901af.setOnClickListener(null);
        view7f0901af = null;
        view7f090117.setOnClickListener(null);
        view7f090117 = null;
        view7f090191.setOnClickListener(null);
        view7f090191 = null;
        view7f090125.setOnClickListener(null);
        view7f090125 = null;
    }
}
