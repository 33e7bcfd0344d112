/*
 * Attaches the settings fragment's six view fields to views in the inflated layout and wires the
 * sign-in view to onSignInButtonPressed; unbind undoes both. findRequiredView and
 * findRequiredViewAsType throw with the quoted description when an id is missing or, for the typed
 * lookup, has the wrong type, so such a layout fails at construction.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.ui.FormActionLinkView;
import com.garnelix.logiux.newjackcity.ui.FormActionView;
import com.garnelix.logiux.newjackcity.ui.FormSelectorView;

public class AlexaSettingsFragment_ViewBinding implements Unbinder {
  private AlexaSettingsFragment target;

  /**
   * Held so unbind can remove the click listener it installed.
   */
  private View signInButtonView;

  public AlexaSettingsFragment_ViewBinding(final AlexaSettingsFragment target, View source) {
    this.target = target;

    target.mLogOutActionView = Utils.findRequiredViewAsType(source, R.id.logOutAction, "field 'mLogOutActionView'", FormActionLinkView.class);
    target.mThingsToAskAlexaActionView = Utils.findRequiredViewAsType(source, R.id.thingsToAskAlexaAction, "field 'mThingsToAskAlexaActionView'", FormActionView.class);
    target.mAlexaLanguageSelector = Utils.findRequiredViewAsType(source, R.id.alexaLanguageSelector, "field 'mAlexaLanguageSelector'", FormSelectorView.class);
    target.mFooterView = Utils.findRequiredViewAsType(source, R.id.footer, "field 'mFooterView'", TextView.class);
    target.mAlexaIntroFooter = Utils.findRequiredViewAsType(source, R.id.footer2, "field 'mAlexaIntroFooter'", TextView.class);
    target.mAlexaIntro = Utils.findRequiredView(source, R.id.alexaIntro, "field 'mAlexaIntro'");
    View view = Utils.findRequiredView(source, R.id.signInButton, "method 'onSignInButtonPressed'");
    signInButtonView = view;
    // DebouncingOnClickListener drops clicks that follow too quickly, so a double tap calls
    // onSignInButtonPressed once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignInButtonPressed();
      }
    });
  }

  @Override
  public void unbind() {
    AlexaSettingsFragment target = this.target;
    // A second unbind throws because target was already nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLogOutActionView = null;
    target.mThingsToAskAlexaActionView = null;
    target.mAlexaLanguageSelector = null;
    target.mFooterView = null;
    target.mAlexaIntroFooter = null;
    target.mAlexaIntro = null;

    // Removing the listener releases its reference to the fragment held through target.
    signInButtonView.setOnClickListener(null);
    signInButtonView = null;
  }
}
