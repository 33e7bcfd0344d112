/*
 * Settings screen with one toggle for diagnostic data collection and a footer linking to the
 * privacy policy, driven by the PrivacySettingsPresenter returned from createPresenter. The view
 * forwards toggle changes and policy-link taps to the presenter. The presenter pushes state back
 * through setDiagnosticCollectionEnabled, which sets the toggle through setCheckedSilent and
 * rewrites its description. Views are bound in onCreateView, so the toggle listener and footer set
 * up in onViewCreated find their fields already filled.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.presenter.IPrivacySettingsPresenter;
import com.garnelix.logiux.newjackcity.presenter.PrivacySettingsPresenter;
import com.garnelix.logiux.newjackcity.ui.FormToggleView;
import com.garnelix.logiux.newjackcity.view.IPrivacySettingsView;

public class PrivacySettingsFragment extends NJCFragment<IPrivacySettingsPresenter> implements IPrivacySettingsView {

    @BindView(R.id.footerText)
    TextView mFooterView;

    @BindView(R.id.enableDiagnosticCollectionAction)
    FormToggleView mEnableDiagnosticCollectionAction;

    public static PrivacySettingsFragment newInstance() {
        return new PrivacySettingsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_privacy_settings, container, false);
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each user change of the toggle is passed to the presenter as a checked boolean.
        mEnableDiagnosticCollectionAction.setOnToggledListener(checked -> {
            mPresenter.onDiagnosticCollectionToggled(checked);
        });
        fillFooter();
    }

    @Override
    protected IPrivacySettingsPresenter createPresenter() {
        return new PrivacySettingsPresenter();
    }

    @Override
    public void setDiagnosticCollectionEnabled(boolean enabled) {
        mEnableDiagnosticCollectionAction.setCheckedSilent(enabled);
        mEnableDiagnosticCollectionAction.setDescription(getString(R.string.privacy_settings_description, getString(enabled ? R.string.general_enabled : R.string.general_disabled)));
    }

    /**
     * Builds the link span the same way as the privacy options dialog. The footer string must
     * contain the link string, or indexOf yields -1 and setSpan throws.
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

        int start = footerText.indexOf(additionalSpannableText);
        spannableString.setSpan(clickableSpan, start, start + additionalSpannableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mFooterView.setText(spannableString);
        mFooterView.setMovementMethod(LinkMovementMethod.getInstance());
        mFooterView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Leaves the handling of the policy link to the presenter.
     */
    private void onPrivacyPolicyClicked() {
        mPresenter.onPrivacyPolicySelected();
    }

}
