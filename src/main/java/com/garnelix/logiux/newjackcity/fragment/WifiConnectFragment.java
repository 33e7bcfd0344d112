/*
 * Collects Wi-Fi credentials and shows connection progress, acting as the passive view for a
 * WifiConnectPresenter built from this fragment's arguments. newInstance packs a device address
 * and an optional WiFi into the argument bundle, and createPresenter unpacks them. Text edits,
 * security-type picks and button or keyboard actions are passed to the presenter. The presenter
 * calls back through the IWifiConnectView methods to read typed values, toggle inputs and dialogs,
 * and switch between the form, connecting and connected states. The isConnecting flag, set by
 * those state methods, decides whether backing out posts a forget-network event.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnItemSelected;
import butterknife.OnTextChanged;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.NetworkForgetSuccessEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.ShowHelpEvent;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.helper.AlertFactory;
import com.garnelix.logiux.newjackcity.helper.InputHelper;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.model.WiFi;
import com.garnelix.logiux.newjackcity.presenter.IWifiConnectPresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.WifiConnectPresenter;
import com.garnelix.logiux.newjackcity.view.IWifiConnectView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.parceler.Parcels;

public class WifiConnectFragment extends NJCFragment<IWifiConnectPresenter> implements IWifiConnectView {

    /**
     * Bundle keys shared by newInstance, which writes them, and createPresenter, which reads them.
     * Both sides must use the same constant, or the presenter receives null.
     */
    protected static final String ARG_ADDRESS = "address";
    protected static final String ARG_WIFI = "wifi";

    /**
     * The WiFi model is put into the Bundle through Parcels.wrap. When wifi is null the key is
     * left out entirely, so createPresenter reads back a null parcel and passes a null WiFi to the
     * presenter.
     */
    public static WifiConnectFragment newInstance(String address, WiFi wifi) {
        WifiConnectFragment fragment = new WifiConnectFragment();

        Bundle args = new Bundle();
        args.putString(ARG_ADDRESS, address);
        if (wifi != null) {
            args.putParcelable(ARG_WIFI, Parcels.wrap(wifi));
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * ButterKnife.bind in onCreateView assigns every field below. They stay null until then, so
     * any view method that touches them must run after the view is created.
     */
    @BindView(R.id.toolbar) View mToolbar;
    @BindView(R.id.toolbar_back) ImageButton mBackButton;
    @BindView(R.id.toolbar_help) TextView mHelpButton;
    @BindView(R.id.progressLayout) RelativeLayout mProgressLayout;
    @BindView(R.id.progressBar) ProgressBar mProgressBar;
    @BindView(R.id.statusText) TextView mStatusText;
    @BindView(R.id.completeLayout) RelativeLayout mCompleteLayout;
    @BindView(R.id.completeAnimationView) LottieAnimationView mCompleteAnimationView;
    @BindView(R.id.form) View mFormView;
    @BindView(R.id.titleView) TextView mTitleView;
    @BindView(R.id.descriptionView)
    TextView mDescriptionView;
    @BindView(R.id.networkNameLayout) TextInputLayout mNetworkNameLayout;
    @BindView(R.id.networkNameInput) TextInputEditText mNetworkNameInput;
    @BindView(R.id.securityTypeLayout) LinearLayout mSecurityTypeLayout;
    @BindView(R.id.securityTypeTitle) TextView mSecurityTitle;
    @BindView(R.id.securityTypeSelector) Spinner mSecurityTypeSelector;
    @BindView(R.id.usernameLayout) TextInputLayout mUsernameLayout;
    @BindView(R.id.usernameInput) TextInputEditText mUsernameInput;
    @BindView(R.id.passwordLayout) LinearLayout mPasswordLayout;
    @BindView(R.id.passwordInput) TextInputEditText mPasswordInput;
    @BindView(R.id.connectButton) Button mConnectButton;
    @BindView(R.id.finishButton) Button mFinishButton;

    /**
     * The three failure dialogs are each built on first use and then reused. Repeated failures
     * show the same instance again rather than creating new dialogs.
     */
    private AlertDialog mCenturionWiFiAssociationFailDialog;

    private AlertDialog mAuthenticationFailAlert;
    private AlertDialog mAssociationFailAlert;

    /**
     * True only between showConnecting and the next showForm or showConnected. onBackPressed reads
     * it to decide whether to post the forget event.
     */
    private boolean isConnecting = false;
    private boolean isShowingPassword = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifi_connect, container, false);

        // Binding has to come before showForm, because showForm changes the visibility of the
        // bound views.
        ButterKnife.bind(this, view);

        // Every new view starts in the form state: form and connect button visible, progress and
        // complete layouts gone, and isConnecting cleared.
        showForm();

        return view;
    }

    @OnTextChanged(value = R.id.networkNameInput, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onNetworkNameChanged(Editable editable) {
        // The typed network name goes into the log in full. The presenter is then asked to
        // re-check the credentials after every single edit.
        FireLog.i(this, "USER - Network name changed to " + editable.toString());
        mPresenter.onCredentialsChanged();
    }

    @OnTextChanged(value = R.id.usernameInput, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onUsernameChanged(Editable editable) {
        FireLog.i(this, "USER - Username changed");
        mPresenter.onCredentialsChanged();
    }

    @OnTextChanged(value = R.id.passwordInput, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onPasswordChanged(Editable editable) {
        // Unlike the name handler, this one keeps the typed value out of the log.
        FireLog.i(this, "USER - Password changed");
        mPresenter.onCredentialsChanged();
    }

    /**
     * Done on the password keyboard acts like the connect button, but only when the password is
     * non-empty. With an empty password, or any other action id, the method returns false, so the
     * editor keeps its default handling of the action.
     */
    @OnEditorAction(R.id.passwordInput)
    boolean onPasswordAction(TextView view, int actionId, KeyEvent event) {
        boolean consumed = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (getTypedPassword().length() > 0) {
                FireLog.i(this, "USER - Clicked done on keyboard");
                // Only the password field's keyboard is hidden here. onConnectButtonPressed hides
                // the keyboard for all three inputs.
                InputHelper.hideSoftKeyboard(mPasswordInput);
                mPresenter.onConnectPressed();
                consumed = true;
            }
        }
        return consumed;
    }

    @OnItemSelected(R.id.securityTypeSelector)
    void onItemSelected(int position) {
        // The cast to String holds because setSecurityTypeNames fills the adapter with Strings
        // only.
        String securityType = (String) mSecurityTypeSelector.getItemAtPosition(position);
        FireLog.i(this, "USER - Changed security type to: %s.", securityType);
        // The new type is reported before the credentials re-check, so the presenter re-checks
        // against the type the user just chose.
        mPresenter.onSecurityTypeSelected(securityType);
        mPresenter.onCredentialsChanged();
    }

    @OnClick(R.id.toolbar_help)
    void onHelpButtonPressed() {
        FireLog.i(this, "USER - Pressed help button.");
        mPresenter.onHelpPressed();
    }

    @OnClick(R.id.toolbar_back)
    void onBackButtonPressed() {
        FireLog.i(this, "USER - Back pressed");
        // onBackPressed in this class always returns true, so close always runs, after any forget
        // event has been posted.
        if (onBackPressed()) {
            close();
        }
    }

    @OnClick(R.id.connectButton)
    void onConnectButtonPressed() {
        FireLog.i(this, "USER - Pressed connect button.");
        hideKeyboard();
        mPresenter.onConnectPressed();
    }

    @OnClick(R.id.finishButton)
    void onFinishButtonPressed() {
        FireLog.i(this, "USER - Pressed finish button.");
        mPresenter.onFinishPressed();
    }

    @Override
    protected IWifiConnectPresenter createPresenter() {
        // This relies on the fragment having been made through newInstance. Without arguments,
        // getArguments() returns null and both reads throw.
        String address = getArguments().getString(ARG_ADDRESS);
        Parcelable wifiParcel = getArguments().getParcelable(ARG_WIFI);
        WiFi wifi = wifiParcel != null ? Parcels.unwrap(wifiParcel) : null;
        return new WifiConnectPresenter(address, wifi);
    }

    // region - IWifiConnectView

    @Override
    public boolean onBackPressed() {
        // Going back before a connection attempt starts forgets the network
        if(!isConnecting) {
            // The event goes out on the shared bus. The fragment does not wait for any reply
            // before closing.
            NJCEventBus.get().post(new NetworkForgetSuccessEvent());
        }
        // Returns true whether or not the forget event was posted, so the back press always counts
        // as handled.
        return true;
    }

    @Override
    public void showTitle(String title) {
        mTitleView.setText(title);
    }

    @Override
    public void showOtherWifiTitle() {
        // Uses a fixed string resource instead of a caller-supplied title, unlike showTitle.
        mTitleView.setText(getString(R.string.wifi_connect_description_connect_to_wifi));
    }

    @Override
    public void showSecureWifiDescription() {
        FireLog.i(this, "UI - Show secure Wi-Fi description");
        mDescriptionView.setText(R.string.wifi_connect_description_secure_wifi);
    }

    @Override
    public void showEnterpriseWifiDescription() {
        FireLog.i(this, "UI - Show enterprise Wi-Fi description");
        mDescriptionView.setText(R.string.wifi_connect_description_enterprise_wifi);
    }

    @Override
    public void showOtherWifiDescription() {
        FireLog.i(this, "UI - Show other Wi-Fi description");
        mDescriptionView.setText(R.string.wifi_connect_description_other_wifi);
    }

    @Override
    public String getTypedUsername() {
        // getText().toString() returns the current field contents, empty when nothing is typed.
        // Callers get an empty string, never null, for an empty field.
        return mUsernameInput.getText().toString();
    }

    @Override
    public String getTypedPassword() {
        return mPasswordInput.getText().toString();
    }

    @Override
    public void showNetworkNameInput(boolean show) {
        // Hidden inputs use GONE, so they give up their layout space and the remaining fields
        // close up.
        mNetworkNameLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            // Showing a field also forces the soft keyboard open on it, while hiding it leaves the
            // keyboard untouched. When several fields are shown one after another, each call
            // forces the keyboard again.
            InputHelper.forceShowSoftKeyboard(mNetworkNameInput);
        }
    }

    @Override
    public void showSecurityTypeSelector(boolean show) {
        mSecurityTypeLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showUsernameInput(boolean show) {
        mUsernameLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            InputHelper.forceShowSoftKeyboard(mUsernameInput);
        }
    }

    @Override
    public void showPasswordInput(boolean show) {
        mPasswordLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            InputHelper.forceShowSoftKeyboard(mPasswordInput);
        }
    }

    @Override
    public String getTypedNetworkName() {
        return mNetworkNameInput.getText().toString();
    }

    @Override
    public void setSecurityTypeNames(Set<String> securityTypeNames) {
        // Copies the set into a list sorted in natural String order, so the spinner order does not
        // depend on the Set's iteration order. For example, {"WPA2", "Open", "WEP"} is shown as
        // Open, WEP, WPA2.
        List<String> list = new ArrayList<>();
        list.addAll(securityTypeNames);
        Collections.sort(list, String::compareTo);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.view_form_spinner_item, list);
        // The closed spinner and its drop-down list use separate item layouts.
        adapter.setDropDownViewResource(R.layout.view_form_selector_dropdown_item);
        mSecurityTypeSelector.setAdapter(adapter);
    }

    @Override
    public String getSelectedSecurityTypeName() {
        // getSelectedItem returns null when the adapter is empty or not yet set, and toString
        // would then throw. Call this only after setSecurityTypeNames has supplied at least one
        // name.
        return mSecurityTypeSelector.getSelectedItem().toString();
    }

    @Override
    public void setSelectedSecurityTypeName(String securityType) {
        // The name must equal one of the strings given to setSecurityTypeNames, because
        // ArrayAdapter.getPosition matches with equals. The adapter must already be set, or the
        // cast yields null.
        ArrayAdapter adapter = (ArrayAdapter) mSecurityTypeSelector.getAdapter();
        mSecurityTypeSelector.setSelection(adapter.getPosition(securityType));
    }

    @Override
    public void showConnecting() {
        // The form is made INVISIBLE rather than GONE, so its space stays reserved while the
        // progress layout shows. Setting isConnecting stops a back press from posting the forget
        // event during the attempt.
        FireLog.i(this, "Updating UI: Connecting to Wi-Fi.");
        mDescriptionView.setText(R.string.wifi_connect_description_connecting);
        mDescriptionView.setVisibility(View.VISIBLE);
        mFormView.setVisibility(View.INVISIBLE);
        mConnectButton.setVisibility(View.GONE);
        mFinishButton.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
        mCompleteLayout.setVisibility(View.GONE);
        mHelpButton.setVisibility(View.INVISIBLE);
        isConnecting = true;
        hideKeyboard();
    }

    @Override
    public void showConnected() {
        // The complete layout and finish button become visible first, and the Lottie animation
        // starts last. isConnecting is cleared, so a back press from here posts the forget event
        // again.
        FireLog.i(this, "Updating UI: Connected to Wi-Fi.");
        mDescriptionView.setText(R.string.wifi_connect_description_connected);
        mDescriptionView.setVisibility(View.VISIBLE);
        mFormView.setVisibility(View.INVISIBLE);
        mConnectButton.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.GONE);
        mStatusText.setVisibility(View.GONE);
        mCompleteLayout.setVisibility(View.VISIBLE);
        mCompleteAnimationView.setVisibility(View.VISIBLE);
        mStatusText.setVisibility(View.VISIBLE);
        mFinishButton.setVisibility(View.VISIBLE);
        mHelpButton.setVisibility(View.INVISIBLE);
        isConnecting = false;
        hideKeyboard();
        mCompleteAnimationView.playAnimation();
    }

    @Override
    public void showForm() {
        // Returns from either progress state to editing and clears isConnecting. The description
        // text is not changed here; it keeps whatever was last set.
        FireLog.i(this, "Updating UI - Connect to Wi-Fi form.");
        mFormView.setVisibility(View.VISIBLE);
        mConnectButton.setVisibility(View.VISIBLE);
        mFinishButton.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.GONE);
        mCompleteLayout.setVisibility(View.GONE);
        mHelpButton.setVisibility(View.VISIBLE);
        isConnecting = false;
    }

    @Override
    public void showAuthenticationFailMessage() {
        // Each failure method builds its dialog at most once, using the context and strings
        // available at that first call.
        if (mAuthenticationFailAlert == null) {

            mAuthenticationFailAlert = AlertFactory.createAlert(
                    getContext(),
                    getString(R.string.wifi_connect_error_authentication_failed_title),
                    getString(R.string.wifi_connect_error_authentication_failed_message),
                    true,
                    new Pair<String, AlertFactory.AlertActionListener>(
                            getString(R.string.general_ok),
                            dialog -> dialog.dismiss()
                    )
            );
        }

        // The isShowing check keeps a repeated failure report from calling show on a dialog
        // already on screen. applyStyle runs after every show.
        if (!mAuthenticationFailAlert.isShowing()) {
            mAuthenticationFailAlert.show();
            AlertFactory.applyStyle(getContext(), mAuthenticationFailAlert);
        }
    }

    @Override
    public void showAssociationFailMessage() {
        if (mAssociationFailAlert == null) {
            mAssociationFailAlert = AlertFactory.createAlert(
                    getContext(),
                    getString(R.string.wifi_connect_error_association_failed_title),
                    getString(R.string.wifi_connect_error_association_failed_message),
                    true,
                    new Pair<String, AlertFactory.AlertActionListener>(
                            getString(R.string.firmware_update_error_action_change_wifi),
                            dialog -> {
                                mPresenter.onCancelPressed();
                                dialog.dismiss();
                            }
                    ),
                    new Pair<String, AlertFactory.AlertActionListener>(
                            getString(R.string.wifi_connect_error_association_failed_cancel),
                            dialog -> dialog.dismiss()
                    )
            );
        }

        if (!mAssociationFailAlert.isShowing()) {
            mAssociationFailAlert.show();
            AlertFactory.applyStyle(getContext(), mAssociationFailAlert);
        }
    }

    @Override
    public void showCenturionWiFiAssociationError() {
        if (mCenturionWiFiAssociationFailDialog == null) {
            mCenturionWiFiAssociationFailDialog = AlertFactory.createAlert(
                    getContext(),
                    getString(R.string.centurion_error_title_connect_to_wifi),
                    getString(R.string.centurion_error_body_connect_to_wifi),
                    true,
                    new Pair<String, AlertFactory.AlertActionListener>(
                            getString(R.string.general_retry),
                            dialog -> {
                                dialog.dismiss();
                                mPresenter.onRetryAssociationPressed();
                            }
                    ),
                    new Pair<String, AlertFactory.AlertActionListener>(
                            getString(R.string.general_get_help),
                            dialog -> {
                                dialog.dismiss();
                                mPresenter.onGetHelpPressed();
                            }
                    )
            );
        }
        // The same show-once guard and post-show styling as the other two failure dialogs.
        if (!mCenturionWiFiAssociationFailDialog.isShowing()) {
            mCenturionWiFiAssociationFailDialog.show();
            AlertFactory.applyStyle(getContext(), mCenturionWiFiAssociationFailDialog);
        }
    }

    @Override
    public void showHelpButton(boolean show) {
        // This hides the button with GONE, while the state methods hide it with INVISIBLE and keep
        // its toolbar space.
        mHelpButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showHelp(int helpId) {
        // The fragment does not display help itself; it posts the id on the bus for whatever
        // subscriber handles ShowHelpEvent.
        NJCEventBus.get().post(new ShowHelpEvent(helpId));
    }

    @Override
    public void enableConnectButton(boolean enable) {
        // Only the enabled state changes; the button's visibility stays under the control of the
        // state methods.
        mConnectButton.setEnabled(enable);
    }

    /**
     * Hides the keyboard for all three inputs, whichever of them holds focus. Called from the
     * connect button and from both progress states.
     */
    private void hideKeyboard() {
        FireLog.i(this, "Hide keyboard");
        InputHelper.hideSoftKeyboard(mPasswordInput);
        InputHelper.hideSoftKeyboard(mNetworkNameInput);
        InputHelper.hideSoftKeyboard(mUsernameInput);
    }

    // endregion - IWifiConnectView
}
