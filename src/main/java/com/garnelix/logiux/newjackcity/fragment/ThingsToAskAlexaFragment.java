/*
 * Builds the screen of things to ask Alexa: onCreateView inflates the layout, binds the views with
 * ButterKnife, shows the finish button only when the SHOW_BUTTON argument is true, and then fills
 * the footer. In the footer, the Alexa app name becomes a blue, non-underlined clickable span, and
 * a tap on it goes to mPresenter. The finish button pops the back stack. createPresenter supplies
 * the ThingsToAskAlexaPresenter for the NJCFragment base.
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
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.presenter.IThingsToAskAlexaPresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.ThingsToAskAlexaPresenter;
import com.garnelix.logiux.newjackcity.view.IThingsToAskAlexaView;

public class ThingsToAskAlexaFragment extends NJCFragment<IThingsToAskAlexaPresenter> implements IThingsToAskAlexaView {

  /**
   * Argument key read in onCreateView; a missing key reads as false, so the button stays hidden
   * unless a caller sets it to true.
   */
  public static final String SHOW_BUTTON = "show_button";

  @BindView(R.id.finishButton) public Button mFinishButton;
  @BindView(R.id.footer) public TextView mFooterView;

  @Override public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_things_to_ask_alexa, container, false);
    // Binding has to happen first because the lines below use mFinishButton and mFooterView.
    ButterKnife.bind(this, v);

    mFinishButton.setVisibility(getArguments().getBoolean(SHOW_BUTTON) ? View.VISIBLE : View.GONE);
    fillFooter();
    return v;
  }

  @Override protected IThingsToAskAlexaPresenter createPresenter() {
    return new ThingsToAskAlexaPresenter();
  }

  @OnClick(R.id.finishButton) public void onFinishButtonPressed() {
    // Uses the fragment manager that holds this fragment, so the back stack entry on top of it is
    // removed.
    getFragmentManager().popBackStack();
  }

  private void fillFooter() {
    String appName = getString(R.string.general_alexa_app);
    // The app name is put into the footer format string, and that same name is searched for below
    // to place the link.
    String fullMessage = getString(R.string.alexa_footer_text, appName);

    SpannableString spannableString = new SpannableString(fullMessage);

    ClickableSpan span = new ClickableSpan() {
      @Override public void onClick(final View widget) {
        mPresenter.onDownloadAlexaAppSelected();
      }

      @Override public void updateDrawState(final TextPaint ds) {
        super.updateDrawState(ds);
        // The underline is dropped and the link color is set here. When the fragment has no
        // context, the paint keeps the color that super set.
        ds.setUnderlineText(false);

        if (getContext() == null) {
          return;
        }
        ds.setColor(ContextCompat.getColor(getContext(), R.color.blue_link));
      }
    };

    // indexOf finds the first occurrence of the name. For example, a name of 9 characters starting
    // at index 8 gives a span from 8 to 17. With EXCLUSIVE_EXCLUSIVE, text inserted at either edge
    // is not part of the link.
    int appStart = fullMessage.indexOf(appName);
    spannableString.setSpan(span,
        appStart,
        appStart + appName.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    mFooterView.setText(spannableString);
    // Without LinkMovementMethod the ClickableSpan gets no taps. The transparent highlight hides
    // the selection color shown while pressing.
    mFooterView.setMovementMethod(LinkMovementMethod.getInstance());
    mFooterView.setHighlightColor(Color.TRANSPARENT);
  }
}
