/*
 * Gives each screen a presenter driven by the activity lifecycle and one shared implementation of
 * the view calls presenters make: toasts, a single reusable progress dialog, the speaker error
 * modal, opening apps and links, closing and permission checks. mViewCreated pairs the presenter's
 * onViewCreated with one onDestroyView. Subclasses supply createPresenter and their layout.
 */
package com.garnelix.logiux.newjackcity.activity.base;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.fragment.dialog.CenturionErrorModalDialogFragment;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;
import com.garnelix.logiux.newjackcity.ui.ToastView;
import com.garnelix.logiux.newjackcity.view.base.IView;

import java.util.List;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Activity side of the presenter/view pair. The presenter comes from createPresenter() in onCreate
 * (it may be null) and gets onViewCreated once, at the first onStart, when the subclass has set its
 * content view; onStart, onStop, onDestroyView/onDestroy and permission results follow the activity.
 * Back is offered first to the visible NJCFragment on top.
 */
public abstract class NJCActivity<P extends IPresenter> extends BaseActivity implements IView {

    /**
     * Null when createPresenter returns null; every lifecycle forward below checks for that.
     */
    protected P mPresenter;

    /**
     * At most one dialog at a time; built lazily by showProgress and dropped by
     * dismissProgressDialog.
     */
    private ProgressDialog mProgressDialog;
    /**
     * True from the presenter's onViewCreated until its onDestroyView, so a restart after onStop
     * does not call onViewCreated again.
     */
    private boolean mViewCreated = false;

    protected abstract P createPresenter();

    /**
     * Views are inflated through ViewPump, so the fonts set up in NJCApplication apply.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any subclass code that follows super.onCreate, so click listeners created
        // there can use mPresenter.
        mPresenter = createPresenter();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mPresenter != null) {
            // Subclasses set their content view after super.onCreate, so the view is complete here.
            if (!mViewCreated) {
                mViewCreated = true;
                mPresenter.onViewCreated(this);
            }
            // On the first start onStart follows onViewCreated; on later starts, such as returning
            // from another activity, it comes alone.
            mPresenter.onStart();
        }
    }

    @Override
    protected void onStop() {
        if (mPresenter != null) {
            // The presenter stops before the activity's own onStop, the reverse of the order in
            // onStart.
            mPresenter.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Dismissed first so the dialog window does not outlive the activity.
        dismissProgressDialog();
        if (mPresenter != null) {
            // onDestroyView only if onViewCreated ran; an activity destroyed before its first
            // onStart goes straight to onDestroy.
            if (mViewCreated) {
                mPresenter.onDestroyView();
                mViewCreated = false;
            }
            mPresenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPresenter != null) {
            mPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        NJCFragment fragment = getTopFragment();
        // true means the fragment handled Back itself; false lets the activity pop its back stack
        // or finish.
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * The last added, visible NJCFragment of this activity's fragment manager, or null.
     */
    protected NJCFragment getTopFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Walks from the end of the list so the most recently added fragment wins; hidden
        // fragments and those not of type NJCFragment are skipped.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof NJCFragment && fragment.isVisible()) {
                return (NJCFragment) fragment;
            }
        }
        return null;
    }

    /*
        IView implementation
     */

    @Override
    public void showInfoToast(int textResId, Object... formatArgs) {
        // formatArgs fill the string's placeholders through getString; with none the resource text
        // is used as is.
        showInfoToast(getString(textResId, formatArgs));
    }

    @Override
    public void showInfoToast(String text) {
        showToast(ToastView.info(this, text));
    }

    @Override
    public void showErrorToast(int textResId, Object... formatArgs) {
        showErrorToast(getString(textResId, formatArgs));
    }

    @Override
    public void showErrorToast(String text) {
        showToast(ToastView.error(this, text));
    }

    private void showToast(ToastView view) {
        // Built on the application context, so the toast does not depend on this activity's
        // window.
        Toast toast = new Toast(getApplicationContext());
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void showProgressDialog() {
        // No message: the dialog shows only its spinner.
        showProgressDialog((String) null);
    }

    @Override
    public void showProgressDialog(int id) {
        showProgressDialog(getString(id));
    }

    @Override
    public void showProgressDialog(String message) {
        showProgress(message, false, null);
    }

    @Override
    public void showCancellableProgressDialog(int messageResId, DialogInterface.OnCancelListener cancelListener) {
        showCancellableProgressDialog(getString(messageResId), cancelListener);
    }

    @Override
    public void showCancellableProgressDialog(String message, DialogInterface.OnCancelListener cancelListener) {
        showProgress(message, true, cancelListener);
    }

    private void showProgress(String message, boolean cancellable, DialogInterface.OnCancelListener cancelListener) {
        // No dialog is opened for an activity that is already finishing.
        if (isFinishing()) {
            return;
        }
        // One dialog at a time: a second call replaces the text and the cancel behaviour.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setIndeterminate(true);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.setCancelable(cancellable);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // The listener is replaced on every call, so the non-cancellable path's null clears a
        // listener set by an earlier cancellable call.
        mProgressDialog.setOnCancelListener(cancelListener);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    @Override
    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Cleared even when nothing was showing, so the next show builds a fresh dialog.
        mProgressDialog = null;
    }

    @Override
    public void showCenturionErrorModal(int errorCode, String message) {
        FireLog.e(this, "UI - Show speaker error %d: %s", errorCode, message);
        // Every error gets the general title; errorCode only reaches the log.
        CenturionErrorModalDialogFragment.newInstance(R.string.centurion_error_title_general, message)
                .show(getSupportFragmentManager(), CenturionErrorModalDialogFragment.TAG);
    }

    /**
     * Only activities with a fragment container (NJCFragmentActivity) can show the authorization
     * screen; elsewhere the request is only logged.
     */
    @Override
    public void showAuthorizationScreen() {
        FireLog.w(this, "UI - No authorization screen in this activity.");
    }

    @Override
    public void closeAuthorizationScreen() {
        // Nothing shown, nothing to close.
    }

    @Override
    public void openApp(String packageName) {
        // null when the package is not installed or has no launcher activity.
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            // Not installed: show the app in the store instead.
            openUrl("market://details?id=" + packageName);
            return;
        }
        FireLog.i(this, "Open app: %s", packageName);
        startActivity(intent);
    }

    @Override
    public void openUrl(String url) {
        FireLog.i(this, "Open url: %s", url);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            FireLog.e(this, "No app can open %s", url);
            showErrorToast(R.string.general_no_app_for_link);
        }
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public boolean arePermissionsGranted(String permission) {
        // Checks one permission; true only for PERMISSION_GRANTED.
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    // requestPermissions(String[], int) of IView is Activity's own final method.
}
