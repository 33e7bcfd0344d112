/*
 * Binds OnboardingUsernameFragment's username input field and routes taps on the toolbar skip view
 * to onSkipButtonPressed through a debouncing listener. unbind clears the field and the listener
 * once, and throws on a second call.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.garnelix.logiux.newjackcity.R;

public class OnboardingUsernameFragment_ViewBinding implements Unbinder {
    private OnboardingUsernameFragment target;

    private View skipView;

    public OnboardingUsernameFragment_ViewBinding(final OnboardingUsernameFragment target, View source) {
        this.target = target;

        target.mUsernameInput = Utils.findRequiredViewAsType(source, R.id.usernameInput, "field 'mUsernameInput'", TextInputEditText.class);
        // The fragment has no field for the skip view, so skipView is the only reference unbind
        // can use to remove its listener.
        View view = Utils.findRequiredView(source, R.id.toolbar_skip, "method 'onSkipButtonPressed'");
        skipView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSkipButtonPressed();
            }
        });
    }

    @Override
    public void unbind() {
        OnboardingUsernameFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mUsernameInput = null;

        skipView.setOnClickListener(null);
        skipView = null;
    }
}
