/*
 * Binds the privacy options dialog's speaker image and footer text to its fields, and sends taps
 * on No and Yes to onNoPressed and onYesPressed through debouncing listeners. The two buttons have
 * no fields on the fragment, so their views are kept here only so that unbind can remove the
 * listeners. unbind runs once and throws on a second call.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class PrivacyOptionsFragment_ViewBinding implements Unbinder {
    private PrivacyOptionsFragment target;

    private View view7f09017a;

    private View view7f09028c;

    @UiThread
    public PrivacyOptionsFragment_ViewBinding(final PrivacyOptionsFragment target, View source) {
        this.target = target;

        View view;
        target.mSpeakerImage = Utils.findRequiredViewAsType(source, R.id.speakerImage, "field 'mSpeakerImage'", ImageView.class);
        target.mFooterView = Utils.findRequiredViewAsType(source, R.id.footerText, "field 'mFooterView'", TextView.class);
        // The description names only the handler method, because no fragment field receives this
        // view.
        view = Utils.findRequiredView(source, R.id.noButton, "method 'onNoPressed'");
        view7f09017a = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNoPressed();
            }
        });
        view = Utils.findRequiredView(source, R.id.yesButton, "method 'onYesPressed'");
        view7f09028c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onYesPressed();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        // Clears this.target before the rest of the work, so a repeated unbind throws at the null
        // check.
        PrivacyOptionsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSpeakerImage = null;
        target.mFooterView = null;

        view7f09017a.setOnClickListener(null);
        view7f09017a = null;
        view7f09028c.setOnClickListener(null);
        view7f09028c = null;
    }
}
