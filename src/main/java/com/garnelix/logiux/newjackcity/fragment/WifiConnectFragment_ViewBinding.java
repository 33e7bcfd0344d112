/*
 * Connects a WifiConnectFragment's fields and handlers to the views of an inflated layout, then
 * undoes that connection. The constructor looks up each view by resource id in the given source
 * view and assigns it to the fragment's field after checking its type. It then attaches click,
 * text-change, item-selection and editor-action listeners that forward straight to the fragment's
 * methods. Views that carry listeners, and the TextWatcher instances, are also kept in this object
 * so that unbind() can detach exactly those listeners later. unbind() must follow the constructor
 * and may run only once; a second call throws.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.garnelix.logiux.newjackcity.R;

/**
 * Implements ButterKnife's Unbinder, whose unbind() releases everything the constructor attached.
 */
public class WifiConnectFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first in unbind(); a null value marks the bindings as
   * already released.
   */
  private WifiConnectFragment target;

  /**
   * These views and watchers are kept only for unbind(). removeTextChangedListener needs the same
   * watcher instance that was added, so the anonymous watchers cannot be recreated there.
   */
  private View helpButtonView;
  private View backButtonView;
  private TextWatcher networkNameWatcher;
  private View networkNameInputView;
  private View securityTypeSelectorView;
  private TextWatcher usernameWatcher;
  private View usernameInputView;
  private TextWatcher passwordWatcher;
  private View passwordInputView;
  private View connectButtonView;
  private View finishButtonView;

  public WifiConnectFragment_ViewBinding(final WifiConnectFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source, so a layout missing any of these
    // ids fails during binding rather than later through a null field; the descriptive string only
    // feeds the error message.
    target.mToolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    view = Utils.findRequiredView(source, R.id.toolbar_help, "field 'mHelpButton' and method 'onHelpButtonPressed'");
    // castView rejects a view whose class does not match the expected type, here TextView.
    target.mHelpButton = Utils.castView(view, R.id.toolbar_help, "field 'mHelpButton'", TextView.class);
    helpButtonView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has processed its
    // pending re-enable, so a rapid double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHelpButtonPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbar_back, "field 'mBackButton' and method 'onBackButtonPressed'");
    target.mBackButton = Utils.castView(view, R.id.toolbar_back, "field 'mBackButton'", ImageButton.class);
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackButtonPressed();
      }
    });
    // Fields without handlers use findRequiredViewAsType, which combines the lookup and the type
    // check in one call.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", TextView.class);
    target.mDescriptionView = Utils.findRequiredViewAsType(source, R.id.descriptionView, "field 'mDescriptionView'", TextView.class);
    target.mFormView = Utils.findRequiredView(source, R.id.form, "field 'mFormView'");
    target.mNetworkNameLayout = Utils.findRequiredViewAsType(source, R.id.networkNameLayout, "field 'mNetworkNameLayout'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.networkNameInput, "field 'mNetworkNameInput' and method 'onNetworkNameChanged'");
    target.mNetworkNameInput = Utils.castView(view, R.id.networkNameInput, "field 'mNetworkNameInput'", TextInputEditText.class);
    networkNameInputView = view;
    // Only afterTextChanged forwards, passing the Editable after the change has been applied; the
    // other two callbacks are empty, so the fragment gets one call per edit.
    networkNameWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.onNetworkNameChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(networkNameWatcher);
    target.mSecurityTypeLayout = Utils.findRequiredViewAsType(source, R.id.securityTypeLayout, "field 'mSecurityTypeLayout'", LinearLayout.class);
    target.mSecurityTitle = Utils.findRequiredViewAsType(source, R.id.securityTypeTitle, "field 'mSecurityTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.securityTypeSelector, "field 'mSecurityTypeSelector' and method 'onItemSelected'");
    target.mSecurityTypeSelector = Utils.castView(view, R.id.securityTypeSelector, "field 'mSecurityTypeSelector'", Spinner.class);
    securityTypeSelectorView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onItemSelected(p2);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    target.mUsernameLayout = Utils.findRequiredViewAsType(source, R.id.usernameLayout, "field 'mUsernameLayout'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.usernameInput, "field 'mUsernameInput' and method 'onUsernameChanged'");
    target.mUsernameInput = Utils.castView(view, R.id.usernameInput, "field 'mUsernameInput'", TextInputEditText.class);
    usernameInputView = view;
    // Same pattern as the network-name watcher: each edit reaches onUsernameChanged once, after it
    // is applied.
    usernameWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.onUsernameChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(usernameWatcher);
    // The password field carries two listeners, an editor action listener and a text watcher, and
    // unbind() has to remove both.
    view = Utils.findRequiredView(source, R.id.passwordInput, "field 'mPasswordInput', method 'onPasswordAction', and method 'onPasswordChanged'");
    target.mPasswordInput = Utils.castView(view, R.id.passwordInput, "field 'mPasswordInput'", TextInputEditText.class);
    passwordInputView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // The fragment's boolean is handed back to TextView: true means the IME action was
        // consumed, and false lets the default handling run.
        return target.onPasswordAction(p0, p1, p2);
      }
    });
    passwordWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.onPasswordChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(passwordWatcher);
    target.mPasswordLayout = Utils.findRequiredViewAsType(source, R.id.passwordLayout, "field 'mPasswordLayout'", LinearLayout.class);
    target.mProgressLayout = Utils.findRequiredViewAsType(source, R.id.progressLayout, "field 'mProgressLayout'", RelativeLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    target.mStatusText = Utils.findRequiredViewAsType(source, R.id.statusText, "field 'mStatusText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.connectButton, "field 'mConnectButton' and method 'onConnectButtonPressed'");
    target.mConnectButton = Utils.castView(view, R.id.connectButton, "field 'mConnectButton'", Button.class);
    connectButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConnectButtonPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.finishButton, "field 'mFinishButton' and method 'onFinishButtonPressed'");
    target.mFinishButton = Utils.castView(view, R.id.finishButton, "field 'mFinishButton'", Button.class);
    finishButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFinishButtonPressed();
      }
    });
    target.mCompleteLayout = Utils.findRequiredViewAsType(source, R.id.completeLayout, "field 'mCompleteLayout'", RelativeLayout.class);
    target.mCompleteAnimationView = Utils.findRequiredViewAsType(source, R.id.completeAnimationView, "field 'mCompleteAnimationView'", LottieAnimationView.class);
  }

  @Override
  public void unbind() {
    // Read into a local before this.target is cleared, so the statements below can still reach the
    // fragment.
    WifiConnectFragment target = this.target;
    // Guards against a second unbind(); the view fields below are already null by then and would
    // otherwise fail with a NullPointerException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields drops its references to the old view hierarchy, so any
    // fragment code that reads them after unbind() sees null.
    target.mToolbar = null;
    target.mHelpButton = null;
    target.mBackButton = null;
    target.mTitleView = null;
    target.mDescriptionView = null;
    target.mFormView = null;
    target.mNetworkNameLayout = null;
    target.mNetworkNameInput = null;
    target.mSecurityTypeLayout = null;
    target.mSecurityTitle = null;
    target.mSecurityTypeSelector = null;
    target.mUsernameLayout = null;
    target.mUsernameInput = null;
    target.mPasswordInput = null;
    target.mPasswordLayout = null;
    target.mProgressLayout = null;
    target.mProgressBar = null;
    target.mStatusText = null;
    target.mConnectButton = null;
    target.mFinishButton = null;
    target.mCompleteLayout = null;
    target.mCompleteAnimationView = null;

    // Listeners are detached from the views themselves, so a view that outlives this binding no
    // longer calls into the fragment through them.
    helpButtonView.setOnClickListener(null);
    helpButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    ((TextView) networkNameInputView).removeTextChangedListener(networkNameWatcher);
    networkNameWatcher = null;
    networkNameInputView = null;
    ((AdapterView<?>) securityTypeSelectorView).setOnItemSelectedListener(null);
    securityTypeSelectorView = null;
    ((TextView) usernameInputView).removeTextChangedListener(usernameWatcher);
    usernameWatcher = null;
    usernameInputView = null;
    ((TextView) passwordInputView).setOnEditorActionListener(null);
    ((TextView) passwordInputView).removeTextChangedListener(passwordWatcher);
    passwordWatcher = null;
    passwordInputView = null;
    connectButtonView.setOnClickListener(null);
    connectButtonView = null;
    finishButtonView.setOnClickListener(null);
    finishButtonView = null;
  }
}
