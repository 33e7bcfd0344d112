/*
 * Attaches debouncing click listeners to the instructions and continue buttons of
 * OnboardingWifi5GhzIntroFragment, forwarding taps to onInstructionClicker and onContinueClicker.
 * No fragment fields are set. The two views are kept privately only so unbind can detach their
 * listeners.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class OnboardingWifi5GhzIntroFragment_ViewBinding implements Unbinder {
    private OnboardingWifi5GhzIntroFragment target;

    private View instructionsView;
    private View continueView;

    public OnboardingWifi5GhzIntroFragment_ViewBinding(final OnboardingWifi5GhzIntroFragment target, View source) {
        this.target = target;

        View view = Utils.findRequiredView(source, R.id.instructionsButton, "method 'onInstructionClicker'");
        instructionsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onInstructionClicker();
            }
        });
        view = Utils.findRequiredView(source, R.id.continueButton, "method 'onContinueClicker'");
        continueView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onContinueClicker();
            }
        });
    }

    @Override
    public void unbind() {
        OnboardingWifi5GhzIntroFragment target = this.target;
        // target is set to null before the listeners are removed. A repeated unbind therefore
        // fails at this check instead of calling setOnClickListener on views that are already
        // null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        instructionsView.setOnClickListener(null);
        instructionsView = null;
        continueView.setOnClickListener(null);
        continueView = null;
    }
}
