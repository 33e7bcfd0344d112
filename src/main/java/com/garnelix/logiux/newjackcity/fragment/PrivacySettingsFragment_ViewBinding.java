/*
 * Binds the privacy settings screen's footer text and diagnostic toggle to the fragment's fields,
 * throwing if either id is missing or has another type, and clears both in unbind. No listeners
 * are set here, because the fragment attaches the toggle listener itself. unbind throws if called
 * twice.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.ui.FormToggleView;

public class PrivacySettingsFragment_ViewBinding implements Unbinder {
    private PrivacySettingsFragment target;

    @UiThread
    public PrivacySettingsFragment_ViewBinding(PrivacySettingsFragment target, View source) {
        this.target = target;

        target.mFooterView = Utils.findRequiredViewAsType(source, R.id.footerText, "field 'mFooterView'", TextView.class);
        target.mEnableDiagnosticCollectionAction = Utils.findRequiredViewAsType(source, R.id.enableDiagnosticCollectionAction, "field 'mEnableDiagnosticCollectionAction'", FormToggleView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        PrivacySettingsFragment target = this.target;
        // A null target means unbind already ran.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mFooterView = null;
        target.mEnableDiagnosticCollectionAction = null;
    }
}
