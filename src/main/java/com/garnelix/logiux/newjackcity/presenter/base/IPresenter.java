/*
 * Contract a screen uses to drive its presenter: start and stop, attaching and detaching the view,
 * destroy, and forwarding permission results.
 */
package com.garnelix.logiux.newjackcity.presenter.base;

import android.support.annotation.NonNull;

import com.garnelix.logiux.newjackcity.view.base.IView;

public interface IPresenter {

    void onStart();

    void onStop();

    void onDestroy();

    void onViewCreated(IView view);

    void onDestroyView();

    void onRequestPermissionsResult(int requestCode,
                                    @NonNull String[] permissions,
                                    @NonNull int[] grantResults);
}
