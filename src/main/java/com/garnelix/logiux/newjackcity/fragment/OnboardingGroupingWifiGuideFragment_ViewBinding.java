/*
 * Extends the parent guide binding with the one extra button field of the onboarding subclass. The
 * constructor binds the parent's views first, and unbind clears its own field before handing off
 * to the parent's unbind.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;
import android.widget.Button;

import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class OnboardingGroupingWifiGuideFragment_ViewBinding extends GroupingWifiGuideFragment_ViewBinding {
    private OnboardingGroupingWifiGuideFragment target;

    public OnboardingGroupingWifiGuideFragment_ViewBinding(OnboardingGroupingWifiGuideFragment target, View source) {
        super(target, source);

        this.target = target;

        target.gotItButton = Utils.findRequiredViewAsType(source, R.id.gotItButton, "field 'gotItButton'", Button.class);
    }

    @Override
    public void unbind() {
        OnboardingGroupingWifiGuideFragment target = this.target;
        // This class keeps its own target copy, so its double-unbind check is independent of the
        // parent's.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.gotItButton = null;

        super.unbind();
    }
}
