package com.garnelix.logiux.newjackcity.fragment.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.fragment.dialog.CenturionErrorModalDialogFragment;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;
import com.garnelix.logiux.newjackcity.view.base.IView;

/**
 * Fragment side of the presenter/view pair. The presenter comes from createPresenter() in onCreate
 * (it may be null); onViewCreated, onStart, onStop, onDestroyView, onDestroy and permission results
 * are forwarded to it. The title is kept for the hosting activity's toolbar.
 */
public abstract class NJCFragment<P extends IPresenter> extends BaseFragment implements IView {

    protected P mPresenter;

    private String mTitle;
    private ProgressDialog mProgressDialog;

    protected abstract P createPresenter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mPresenter != null) {
            mPresenter.onViewCreated(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPresenter != null) {
            mPresenter.onStart();
        }
    }

    @Override
    public void onStop() {
        if (mPresenter != null) {
            mPresenter.onStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        dismissProgressDialog();
        if (mPresenter != null) {
            mPresenter.onDestroyView();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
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

    /**
     * Title shown in the host's toolbar; null shows none.
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Whether the host's navigation drawer may be used while this screen shows.
     */
    public boolean isNavigationMenuSupported() {
        return true;
    }

    /**
     * Called by the host activity on Back. True means the fragment handled it and the activity
     * does nothing more.
     */
    public boolean onBackPressed() {
        return false;
    }

    /*
        IView implementation
     */

    /*
        Toasts and links are the host activity's (an NJCActivity), as is the authorization screen.
     */

    @Override
    public void showInfoToast(int textResId, Object... formatArgs) {
        if (getActivity() instanceof IView) {
            ((IView) getActivity()).showInfoToast(textResId, formatArgs);
        }
    }

    @Override
    public void showInfoToast(String text) {
        if (getActivity() instanceof IView) {
            ((IView) getActivity()).showInfoToast(text);
        }
    }

    @Override
    public void showErrorToast(int textResId, Object... formatArgs) {
        if (getActivity() instanceof IView) {
            ((IView) getActivity()).showErrorToast(textResId, formatArgs);
        }
    }

    @Override
    public void showErrorToast(String text) {
        if (getActivity() instanceof IView) {
            ((IView) getActivity()).showErrorToast(text);
        }
    }

    @Override
    public void showProgressDialog() {
        showProgressDialog((String) null);
    }

    @Override
    public void showProgressDialog(int id) {
        if (getContext() != null) {
            showProgressDialog(getString(id));
        }
    }

    @Override
    public void showProgressDialog(String message) {
        showProgress(message, false, null);
    }

    @Override
    public void showCancellableProgressDialog(int messageResId, DialogInterface.OnCancelListener cancelListener) {
        if (getContext() != null) {
            showCancellableProgressDialog(getString(messageResId), cancelListener);
        }
    }

    @Override
    public void showCancellableProgressDialog(String message, DialogInterface.OnCancelListener cancelListener) {
        showProgress(message, true, cancelListener);
    }

    private void showProgress(String message, boolean cancellable, DialogInterface.OnCancelListener cancelListener) {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // One dialog at a time: a second call replaces the text and the cancel behaviour.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setIndeterminate(true);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.setCancelable(cancellable);
        mProgressDialog.setCanceledOnTouchOutside(false);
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
        mProgressDialog = null;
    }

    @Override
    public void showCenturionErrorModal(int errorCode, String message) {
        if (!isAdded()) {
            return;
        }
        FireLog.e(this, "UI - Show speaker error %d: %s", errorCode, message);
        CenturionErrorModalDialogFragment.newInstance(R.string.centurion_error_title_general, message)
                .show(getChildFragmentManager(), CenturionErrorModalDialogFragment.TAG);
    }

    /**
     * The authorization screen belongs to the host activity.
     */
    @Override
    public void showAuthorizationScreen() {
        if (getActivity() instanceof IView) {
            ((IView) getActivity()).showAuthorizationScreen();
        }
    }

    @Override
    public void closeAuthorizationScreen() {
        if (getActivity() instanceof IView) {
            ((IView) getActivity()).closeAuthorizationScreen();
        }
    }

    @Override
    public void openApp(String packageName) {
        if (getActivity() instanceof IView) {
            ((IView) getActivity()).openApp(packageName);
        }
    }

    @Override
    public void openUrl(String url) {
        if (getActivity() instanceof IView) {
            ((IView) getActivity()).openUrl(url);
        }
    }

    /**
     * Leaves this screen: pops the back stack, or finishes the activity when this is its root
     * screen (a nested fragment never finishes it).
     */
    @Override
    public void close() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null || fragmentManager.isStateSaved()) {
            return;
        }
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else if (getParentFragment() == null && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public boolean arePermissionsGranted(String permission) {
        Context context = getContext();
        return context != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    // requestPermissions(String[], int) of IView is Fragment's own final method; the result comes
    // back through onRequestPermissionsResult above.
}
