/*
 * Shows one step of the Alexa command tutorial. It has a title, a description, an optional "say"
 * label and an optional opening quote mark, all chosen by the arguments from one of the two
 * newInstance overloads. When a link resource is given, that text is inserted into the description
 * and the matching part becomes a tappable span. A tap pops the back stack and then informs the
 * presenter. createPresenter supplies the TutorialAlexaCommandsPresenter for the NJCFragment base.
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

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.presenter.ITutorialAlexaCommandsPresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.TutorialAlexaCommandsPresenter;
import com.garnelix.logiux.newjackcity.view.ITutorialAlexaCommandsView;

/**
 * Screen that shows how a command for Alexa is structured.
 */
public class TutorialAlexaCommandsFragment extends NJCFragment<ITutorialAlexaCommandsPresenter> implements ITutorialAlexaCommandsView {

  /**
   * Argument keys. Only the five-parameter newInstance sets ARG_LINK.
   */
  public static final String ARG_TITLE = "arg_title";
  public static final String ARG_DESCRIPTION = "arg_description";
  public static final String ARG_LINK = "arg_link";
  public static final String ARG_SHOW_SAY_ACTION = "arg_show_say_action";
  public static final String ARG_SHOW_PRIME_MARKS = "arg_show_prime_marks";

  @BindView(R.id.titleText) TextView mTitleText;
  @BindView(R.id.descriptionText) TextView mDescriptionText;
  @BindView(R.id.startQuoteText) TextView mStartQuoteText;
  @BindView(R.id.sayText) TextView mSayText;

  /**
   * Variant without a link: ARG_LINK is left out, onCreateView reads it as 0, and the description
   * is shown as plain text.
   */
  public static final TutorialAlexaCommandsFragment newInstance(@StringRes int title,
      @StringRes int description, boolean showSayAction, boolean showPrimeMarks) {
    Bundle args = new Bundle();
    args.putInt(ARG_TITLE, title);
    args.putInt(ARG_DESCRIPTION, description);
    args.putBoolean(ARG_SHOW_SAY_ACTION, showSayAction);
    args.putBoolean(ARG_SHOW_PRIME_MARKS, showPrimeMarks);
    TutorialAlexaCommandsFragment fragment = new TutorialAlexaCommandsFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Variant with a link: link is a string resource whose text is inserted into the description
   * format string and then made clickable.
   */
  public static final TutorialAlexaCommandsFragment newInstance(@StringRes int title,
      @StringRes int description, @StringRes int link, boolean showSayAction, boolean showPrimeMarks) {
    Bundle args = new Bundle();
    args.putInt(ARG_TITLE, title);
    args.putInt(ARG_DESCRIPTION, description);
    args.putBoolean(ARG_SHOW_SAY_ACTION, showSayAction);
    args.putBoolean(ARG_SHOW_PRIME_MARKS, showPrimeMarks);
    args.putInt(ARG_LINK, link);
    TutorialAlexaCommandsFragment fragment = new TutorialAlexaCommandsFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_tutorial_alexa_commands, container, false);
    ButterKnife.bind(this, v);

    // Missing booleans read as false, so both the say label and the quote mark are hidden unless
    // they are set.
    mSayText.setVisibility(getArguments().getBoolean(ARG_SHOW_SAY_ACTION) ? View.VISIBLE : View.GONE);
    // The int overload of setText takes the resource id directly, so no getString is needed.
    mTitleText.setText(getArguments().getInt(ARG_TITLE));
    // getInt returns 0 for a missing key, so 0 is the value that means no link was given. For
    // example, the four-parameter newInstance always takes this branch.
    if (getArguments().getInt(ARG_LINK) == 0) {
      mDescriptionText.setText(getArguments().getInt(ARG_DESCRIPTION));
    } else {
      buildDescriptionWithLink(getArguments().getInt(ARG_DESCRIPTION), getArguments().getInt(ARG_LINK));
    }
    mStartQuoteText.setVisibility(getArguments().getBoolean(ARG_SHOW_PRIME_MARKS) ? View.VISIBLE : View.GONE);

    return v;
  }

  @Override protected ITutorialAlexaCommandsPresenter createPresenter() {
    return new TutorialAlexaCommandsPresenter();
  }

  /**
   * The second parameter is the id of the text to link, and the first must be a format string that
   * takes that text as its argument. The method formats the string, finds the first occurrence of
   * the inserted text and spans it.
   */
  private void buildDescriptionWithLink(int fullMessageId, int appNameId) {
    String appName = getString(appNameId);
    String fullMessage = getString(fullMessageId, appName);

    SpannableString spannableString = new SpannableString(fullMessage);

    ClickableSpan span = new ClickableSpan() {
      @Override public void onClick(final View widget) {
        FireLog.i(this, "USER - Pressed Alexa App download link.");
        // The back stack pop is requested before the presenter is told about the tap.
        getActivity().getSupportFragmentManager().popBackStack();
        mPresenter.onLinkPressed();
      }

      @Override public void updateDrawState(final TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        // Shows the link in the blue link color without an underline.
        ds.setColor(ContextCompat.getColor(getContext(), R.color.blue_link));
      }
    };

    // For example, inserted text of 9 characters starting at index 12 gives a span from 12 to 21.
    // Text inserted at either edge later would not join the link.
    int appStart = fullMessage.indexOf(appName);
    spannableString.setSpan(span,
        appStart,
        appStart + appName.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    mDescriptionText.setText(spannableString);
    // Needed so that taps reach the ClickableSpan. The transparent highlight hides the selection
    // color while pressing.
    mDescriptionText.setMovementMethod(LinkMovementMethod.getInstance());
    mDescriptionText.setHighlightColor(Color.TRANSPARENT);
  }
}
