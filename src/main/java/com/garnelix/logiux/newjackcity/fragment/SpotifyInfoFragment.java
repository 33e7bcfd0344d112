/*
 * Builds an info screen with two paragraphs that each contain one tappable link, plus a button and
 * a link view; every tap is forwarded to the presenter. onCreateView inflates the layout and binds
 * the text views, then formats both paragraphs. The formatting helpers write into the bound views,
 * so they must run after binding. The screen supplies an empty title and opts out of the
 * navigation menu.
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

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.presenter.ISpotifyInfoPresenter;
import com.garnelix.logiux.newjackcity.presenter.SpotifyInfoPresenter;
import com.garnelix.logiux.newjackcity.view.ISpotifyInfoView;

public class SpotifyInfoFragment extends NJCFragment<ISpotifyInfoPresenter> implements ISpotifyInfoView {


    @BindView(R.id.licenseLabel)
    TextView mLicenseLabel;
    @BindView(R.id.spotifyPremiumText)
    TextView mSpotifyPremiumText;

    public static SpotifyInfoFragment newInstance() {
        return new SpotifyInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_spotify_info, container, false);

        ButterKnife.bind(this, rootView);
        fillLicenseView();
        fillSpotifyPremiumView();


        return rootView;
    }

    /**
     * Formats the license body with the link text inserted, then makes only that substring
     * clickable. For example, if the body is "See X here" and the link is "X", indexOf returns 4
     * and the span covers characters 4 up to 5. The formatted body must contain the link text,
     * because otherwise indexOf returns -1 and setSpan rejects the range.
     */
    private void fillLicenseView() {
        final String licenseLink = getString(R.string.spotify_license_body_link);
        String body = getString(R.string.spotify_license_body, licenseLink);
        SpannableString spannedLicense = new SpannableString(body);
        // A tap on the span goes to the presenter. Drawing keeps the base link style but changes
        // its color and removes the underline.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                mPresenter.onThirdPartyLicensesClicked();
            }

            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // set to false to remove underline
                ds.setColor(ContextCompat.getColor(getContext(), R.color.blue_link));
            }

        };
        // indexOf finds the first match, so if the link text also appears earlier in the body,
        // that earlier copy gets the span.
        int licenseLabelStart = body.indexOf(licenseLink);
        // With the exclusive-exclusive flag, the span does not grow when text is inserted at
        // either edge.
        spannedLicense.setSpan(clickableSpan, licenseLabelStart, licenseLabelStart + licenseLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mLicenseLabel.setText(spannedLicense);
        // Without LinkMovementMethod, touches on the TextView never reach the ClickableSpan and
        // onClick never fires.
        mLicenseLabel.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the background flash when the link is pressed.
        mLicenseLabel.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Uses the same steps as fillLicenseView, applied to the premium paragraph and its own link
     * text.
     */
    private void fillSpotifyPremiumView() {
        final String premiumLink = getString(R.string.spotify_premium_link);
        String body = getString(R.string.spotify_premium_body, premiumLink);
        SpannableString spannedPremium = new SpannableString(body);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                mPresenter.onPremiumAccountLinkClicked();
            }

            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // set to false to remove underline
                ds.setColor(ContextCompat.getColor(getContext(), R.color.blue_link));
            }

        };
        int premiumLabelStart = body.indexOf(premiumLink);
        spannedPremium.setSpan(clickableSpan, premiumLabelStart, premiumLabelStart + premiumLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSpotifyPremiumText.setText(spannedPremium);
        mSpotifyPremiumText.setMovementMethod(LinkMovementMethod.getInstance());
        mSpotifyPremiumText.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public String getTitle() {
        // Returns an empty title, so the host has no text to show for this screen.
        return "";
    }

    @Override
    protected ISpotifyInfoPresenter createPresenter() {
        return new SpotifyInfoPresenter();
    }

    /**
     * The binding class wires this method through a debounced click listener, so it must not be
     * private.
     */
    @OnClick(R.id.goToSpotifyButton)
    void onGoToSpotifyClicked() {
        mPresenter.onGoToSpotifyClicked();
    }

    @OnClick(R.id.alexaLink)
    void onAlexaLinkClicked() {
        mPresenter.onAlexaLinkClicked();
    }

    @Override
    public boolean isNavigationMenuSupported() {
        return false;
    }

}
