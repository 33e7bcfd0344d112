package com.garnelix.logiux.newjackcity.view.base;

import android.content.DialogInterface;

/**
 * {@link IView} interface defines the UI functionality required by the presenter in order to process the supported UI event and present
 * a UI interpretation of its internal state.
 */
public interface IView {

    /**
     * formatArgs fill the placeholders of the string resource textResId.
     */
    void showInfoToast(int textResId, Object... formatArgs);
    void showInfoToast(String text);
    void showErrorToast(int textResId, Object... formatArgs);
    void showErrorToast(String text);
    void showProgressDialog();
    void showProgressDialog(int id);
    void showProgressDialog(String message);
    /**
     * cancelListener runs when the user cancels the dialog, for example with the back button.
     */
    void showCancellableProgressDialog(int messageResId, DialogInterface.OnCancelListener cancelListener);
    void showCancellableProgressDialog(String message, DialogInterface.OnCancelListener cancelListener);
    void dismissProgressDialog();
    void showCenturionErrorModal(int errorCode, String message);
    void showAuthorizationScreen();
    void closeAuthorizationScreen();
    void openApp(String packageName);
    void openUrl(String url);
    void close();

    boolean arePermissionsGranted(String permission);
    /**
     * requestCode is returned with the permission result so the caller can match it to this
     * request.
     */
    void requestPermissions(String[] permissions, int requestCode);
}
