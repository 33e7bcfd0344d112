/*
 * Specialises the firmware-update screen for a grouping device. It passes the device address from
 * the fragment arguments to its own presenter and shows update failures as a yes/no dialog. It
 * dismisses that dialog whenever the presenter moves the screen to another state.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.google.common.base.Preconditions;
import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.helper.AlertFactory;
import com.garnelix.logiux.newjackcity.presenter.GroupingFirmwareUpdatePresenter;
import com.garnelix.logiux.newjackcity.presenter.IFirmwareUpdatePresenter;
import com.garnelix.ue.centurion.connection.ConnectionType;

public class GroupingFirmwareUpdateFragment extends FirmwareUpdateFragment {

  /**
   * The currently tracked failure dialog; replaced on each failure and dismissed by
   * hideUpdateFailedMessage.
   */
  private DialogFragment errorDialog;

  public static GroupingFirmwareUpdateFragment newInstance(String groupingDeviceAddress) {
    GroupingFirmwareUpdateFragment fragment = new GroupingFirmwareUpdateFragment();
    Bundle args = new Bundle();
    // checkNotNull throws NullPointerException at creation time, so a null address never reaches
    // the presenter.
    args.putString("address", Preconditions.checkNotNull(groupingDeviceAddress));
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected IFirmwareUpdatePresenter createPresenter() {
    // Reads the address that newInstance stored under the same key.
    return new GroupingFirmwareUpdatePresenter(getArguments().getString("address"));
  }

  @Override
  public void showUpdateFailed(int reason) {
    // Ignored when the fragment is detached, as getString and getChildFragmentManager need an
    // attached fragment.
    if (!isAdded()) {
      return;
    }
    // Dismisses any earlier dialog first, so repeated failures show one dialog rather than
    // stacking them.
    hideUpdateFailedMessage();

    // The two callbacks follow the order of the two labels: maybe-later finishes the flow,
    // try-again asks the presenter to retry.
    errorDialog = AlertFactory.createYesNoDialogFragment(
        getString(R.string.grouping_update_fw_fail_title),
        getString(R.string.grouping_update_fw_fail_message),
        R.string.general_maybe_later,
        R.string.general_try_again,
        view -> mPresenter.onFinishPressed(),
        view -> mPresenter.onTryAgainAfterError());
    errorDialog.show(getChildFragmentManager(), "UpdateFailDialog");
  }

  private void hideUpdateFailedMessage() {
    // Only dismisses a dialog that is actually showing; dismissAllowingStateLoss avoids an
    // exception if the fragment state was already saved.
    if (errorDialog != null
        && errorDialog.getDialog() != null
        && errorDialog.getDialog().isShowing()) {
      errorDialog.dismissAllowingStateLoss();
    }
  }

  @Override
  public void showUpdateFailedAgain(int reason) {
    // A repeated failure is shown the same way as the first.
    showUpdateFailed(reason);
  }

  @Override
  public void showInstalling() {
    // Each progress or result state below clears the failure dialog before updating the screen, so
    // a retry that moves on removes the error.
    hideUpdateFailedMessage();
    super.showInstalling();
  }

  @Override
  public void showInstallingProgress(int percent) {
    hideUpdateFailedMessage();
    super.showInstallingProgress(percent);
  }

  @Override
  public void showDownloading() {
    hideUpdateFailedMessage();
    super.showDownloading();
  }

  @Override
  public void showCheckingForUpdate() {
    hideUpdateFailedMessage();
    super.showCheckingForUpdate();
  }

  @Override
  public void showUpdateSuccessful() {
    hideUpdateFailedMessage();
    super.showUpdateSuccessful();
  }

  @Override
  public void setFinishButtonText(ConnectionType connectionType) {
    // Shows the same label regardless of connection type.
    mFinishButton.setText(R.string.general_got_it);
  }
}
