/*
 * Connects OnboardingSetupDoneFragment to its inflated layout. Two fields are filled from required
 * views, and the setup-another and done buttons get debouncing click listeners that call the
 * fragment's handlers. unbind reverses this once, clearing both fields and both listeners, and
 * throws if the binding was already cleared.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class OnboardingSetupDoneFragment_ViewBinding implements Unbinder {
    private OnboardingSetupDoneFragment target;

    private View setupAnotherView;
    private View doneView;

    public OnboardingSetupDoneFragment_ViewBinding(final OnboardingSetupDoneFragment target, View source) {
        this.target = target;

        View view = Utils.findRequiredView(source, R.id.setupAnotherButton, "field 'mSetupAnotherButton' and method 'onSetupAnotherButtonClicked'");
        target.mSetupAnotherButton = Utils.castView(view, R.id.setupAnotherButton, "field 'mSetupAnotherButton'", Button.class);
        setupAnotherView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSetupAnotherButtonClicked();
            }
        });
        // Bound as a plain View because the fragment only toggles its visibility.
        target.mSpeakerOpacityFilter = Utils.findRequiredView(source, R.id.speakerOpacityFilter, "field 'mSpeakerOpacityFilter'");
        // The done button has no field on the fragment, so only its click handler is wired. The
        // view is kept solely so unbind can remove that handler.
        view = Utils.findRequiredView(source, R.id.doneButton, "method 'onDoneButtonPressed'");
        doneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDoneButtonPressed();
            }
        });
    }

    @Override
    public void unbind() {
        OnboardingSetupDoneFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSetupAnotherButton = null;
        target.mSpeakerOpacityFilter = null;

        setupAnotherView.setOnClickListener(null);
        setupAnotherView = null;
        doneView.setOnClickListener(null);
        doneView = null;
    }
}
