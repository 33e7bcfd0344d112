/*
 * Adds the header title field of OnboardingWifiConnectionInfoFragment on top of the parent
 * binding. The parent's views are bound first, and unbind clears the header field before
 * delegating to the parent's unbind.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class OnboardingWifiConnectionInfoFragment_ViewBinding extends WifiConnectionInfoFragment_ViewBinding {
    private OnboardingWifiConnectionInfoFragment target;

    public OnboardingWifiConnectionInfoFragment_ViewBinding(OnboardingWifiConnectionInfoFragment target, View source) {
        super(target, source);

        this.target = target;

        target.mHeaderView = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'mHeaderView'", TextView.class);
    }

    @Override
    public void unbind() {
        OnboardingWifiConnectionInfoFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mHeaderView = null;

        // Called last, so the parent clears its own fields and target only after this level's
        // check has passed.
        super.unbind();
    }
}
