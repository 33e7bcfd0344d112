/*
 * Wires an OnboardingEmailFragment's view fields and click handlers to views found under a root
 * view, and later undoes that wiring. The constructor looks up each required view by id and casts
 * it where the field needs a concrete widget type. It stores each view on the fragment. For four
 * clickable views it also keeps a private reference and attaches a debouncing listener that
 * forwards clicks to a fragment method. unbind reverses all of this once: it clears the fragment's
 * fields, detaches the four listeners through the kept references, and throws if it is called
 * again.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.textfield.TextInputEditText;
import com.garnelix.logiux.newjackcity.R;

public class OnboardingEmailFragment_ViewBinding implements Unbinder {
    /**
     * Fragment being bound; unbind sets it to null, which is how a second unbind call is detected.
     */
    private OnboardingEmailFragment target;

    /**
     * Kept only so unbind can detach the skip listener; the other three view fields below do the
     * same for their own buttons.
     */
    private View skipView;
    private View backView;
    private View termsLinkView;
    private View nextView;

    public OnboardingEmailFragment_ViewBinding(final OnboardingEmailFragment target, View source) {
        this.target = target;

        target.mToolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
        // The description names both the field and the method, so a failed lookup reports every
        // member that depends on this id. The same View object is then cast, stored and given a
        // listener.
        View view = Utils.findRequiredView(source, R.id.toolbar_skip, "field 'mSkipButton' and method 'onSkipButtonPressed'");
        target.mSkipButton = Utils.castView(view, R.id.toolbar_skip, "field 'mSkipButton'", TextView.class);
        skipView = view;
        // DebouncingOnClickListener drops clicks that arrive before the previous click's handling
        // is re-enabled, so a rapid double tap calls onSkipButtonPressed only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSkipButtonPressed();
            }
        });
        view = Utils.findRequiredView(source, R.id.toolbar_back, "field 'mBackButton' and method 'onToolbarBackPressed'");
        target.mBackButton = Utils.castView(view, R.id.toolbar_back, "field 'mBackButton'", ImageButton.class);
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onToolbarBackPressed();
            }
        });
        // findRequiredViewAsType does lookup and cast in one step, which is enough for views that
        // need no click listener.
        target.mEmailEntryLayout = Utils.findRequiredViewAsType(source, R.id.emailEntryLayout, "field 'mEmailEntryLayout'", LinearLayout.class);
        target.mEmailInput = Utils.findRequiredViewAsType(source, R.id.emailInput, "field 'mEmailInput'", TextInputEditText.class);
        view = Utils.findRequiredView(source, R.id.terms_and_conditions_link, "field 'mTermsAndConditionsLink' and method 'onTermsAndConditionsPressed'");
        target.mTermsAndConditionsLink = Utils.castView(view, R.id.terms_and_conditions_link, "field 'mTermsAndConditionsLink'", TextView.class);
        termsLinkView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTermsAndConditionsPressed();
            }
        });
        target.mProgressLayout = Utils.findRequiredViewAsType(source, R.id.progressLayout, "field 'mProgressLayout'", RelativeLayout.class);
        target.mCompleteLayout = Utils.findRequiredViewAsType(source, R.id.completeLayout, "field 'mCompleteLayout'", RelativeLayout.class);
        target.mCompleteAnimationView = Utils.findRequiredViewAsType(source, R.id.completeAnimationView, "field 'mCompleteAnimationView'", LottieAnimationView.class);
        view = Utils.findRequiredView(source, R.id.nextButton, "field 'mNextButton' and method 'onNextButtonPressed'");
        target.mNextButton = Utils.castView(view, R.id.nextButton, "field 'mNextButton'", Button.class);
        nextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNextButtonPressed();
            }
        });
    }

    @Override
    public void unbind() {
        OnboardingEmailFragment target = this.target;
        // A null target means unbind has already run, so a second call fails here instead of
        // repeating the release.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields drops the fragment's references to the torn-down view hierarchy, so
        // those views are not kept alive by the fragment.
        target.mToolbar = null;
        target.mSkipButton = null;
        target.mBackButton = null;
        target.mEmailEntryLayout = null;
        target.mEmailInput = null;
        target.mTermsAndConditionsLink = null;
        target.mProgressLayout = null;
        target.mCompleteLayout = null;
        target.mCompleteAnimationView = null;
        target.mNextButton = null;

        // The listeners are removed before the references are dropped because each anonymous
        // listener captures target and would otherwise keep the fragment reachable from its view.
        skipView.setOnClickListener(null);
        skipView = null;
        backView.setOnClickListener(null);
        backView = null;
        termsLinkView.setOnClickListener(null);
        termsLinkView = null;
        nextView.setOnClickListener(null);
        nextView = null;
    }
}
