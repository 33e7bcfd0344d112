/*
 * Final Alexa onboarding screen with a done button, a toolbar back button and a footer sentence in
 * which the app name is a tappable link. Each interaction is logged and passed to an
 * IOnboardingAlexaReadyPresenter. The footer is rebuilt every time the view is created: the app
 * name is formatted into a string resource, and a ClickableSpan covers just that name.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.presenter.IOnboardingAlexaReadyPresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.OnboardingAlexaReadyPresenter;
import com.garnelix.logiux.newjackcity.view.IOnboardingAlexaReadyView;

public class OnboardingAlexaReadyFragment extends NJCFragment<IOnboardingAlexaReadyPresenter> implements IOnboardingAlexaReadyView {

    @BindView(R.id.toolbar)
    View mToolbar;

    @BindView(R.id.toolbar_back)
    ImageButton mBackButton;

    @BindView(R.id.toolbar_help)
    TextView mHelpButton;

    @BindView(R.id.footer)
    TextView mFooterView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alexa_ready, container, false);

        ButterKnife.bind(this, view);

        // fillFooter writes to mFooterView, so it must run after ButterKnife.bind.
        fillFooter();

        // The help entry in the toolbar is hidden on this screen.
        mHelpButton.setVisibility(View.GONE);

        return view;
    }

    @OnClick(R.id.doneButton)
    void onDoneButtonPressed() {
        FireLog.i(this, "USER - Pressed done button");

        mPresenter.onDonePressed();
    }

    @OnClick(R.id.toolbar_back)
    public void onToolbarBackPressed() {
        FireLog.i(this, "USER - Pressed toolbar back button");

        mPresenter.onToolbarBackPressed();
    }

    @Override
    protected IOnboardingAlexaReadyPresenter createPresenter() {
        return new OnboardingAlexaReadyPresenter();
    }

    private void fillFooter() {

        String appName = getString(R.string.general_alexa_app);
        // The app name is put into the footer template. For example, a template "Get the %1$s"
        // with the name "X App" gives "Get the X App".
        String footerText = getString(R.string.alexa_footer_text, appName);

        SpannableString spannableString = new SpannableString(footerText);

        ClickableSpan appLinkSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                mPresenter.onDownloadAlexaAppSelected();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Turns off the underline and uses R.color.blue_link for the link colour, applied
                // each time the span is drawn.
                ds.setUnderlineText(false);
                ds.setColor(ContextCompat.getColor(getContext(), R.color.blue_link));
            }

        };

        // The first occurrence of the name becomes the link, so the formatted footer must contain
        // the name. If it does not, indexOf gives -1 and setSpan throws. For "Get the X App", the
        // span starts at 8 and ends at 8 + 5 = 13.
        int appStartIndex = footerText.indexOf(appName);
        spannableString.setSpan(appLinkSpan, appStartIndex, appStartIndex + appName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mFooterView.setText(spannableString);
        // LinkMovementMethod makes the ClickableSpan respond to taps. The transparent highlight
        // removes the coloured flash while the link is pressed.
        mFooterView.setMovementMethod(LinkMovementMethod.getInstance());
        mFooterView.setHighlightColor(Color.TRANSPARENT);
    }
}
