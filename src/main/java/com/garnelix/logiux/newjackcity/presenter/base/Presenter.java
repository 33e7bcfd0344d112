/*
 * Base presenter that holds the attached view of type V from onViewCreated until onDestroyView,
 * with the other lifecycle methods left as empty hooks for subclasses. It also declares two
 * EventBus handlers for authorization events. The base never registers itself on a bus, so these
 * handlers fire only for subclasses that do. Subscriber methods declared in a superclass are found
 * when the subclass registers.
 */
package com.garnelix.logiux.newjackcity.presenter.base;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.common.base.Preconditions;
import com.garnelix.logiux.newjackcity.utils.schedulers.SchedulerProvider;
import com.garnelix.logiux.newjackcity.view.base.IView;
import com.garnelix.ue.centurion.eventbus.event.AuthorizationFailedEvent;
import com.garnelix.ue.centurion.eventbus.event.AuthorizationStatus;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;

public class Presenter<V extends IView> implements IPresenter {

    @SuppressWarnings("NullableProblems")
    @Nullable
    protected V mView;

    @Override
    public void onStart() {
        //No op here
    }

    @Override
    public void onStop() {
        //No op here
    }

    @CallSuper
    @Override
    public void onDestroy() {
        //No op here
    }

    @CallSuper
    @Override
    public void onViewCreated(@NonNull IView view) {
        // checkNotNull throws on a null view. The cast to V is not checked at runtime, so a view
        // of the wrong type fails only where a V method is used.
        this.mView = (V) Preconditions.checkNotNull(view);
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        this.mView = null;
    }

    @CallSuper
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        //No op here
    }

    /**
     * Priority 1 delivers the event to this handler before default-priority subscribers that share
     * its thread mode.
     */
    @CallSuper
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onAuthorizationFailed(AuthorizationFailedEvent event) {
        // The view is read once into a local, so the null check and the call use the same
        // reference even if onDestroyView runs in between.
        V view = mView;
        if (view != null) {
            view.showAuthorizationScreen();
        }
    }

    @CallSuper
    @Subscribe(priority = 1, threadMode = ThreadMode.BACKGROUND)
    public void onAuthorizationStatusChanged(AuthorizationStatus status) {
        // This handler runs on a background thread. The 250 ms timer delays closing the
        // authorization screen, and mView is read only when the timer fires, so a view detached in
        // that gap is skipped.
        Observable.timer(250, TimeUnit.MILLISECONDS)
                .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                .subscribe(tick -> {
                    IView view = mView;
                    if (view != null) {
                        view.closeAuthorizationScreen();
                    }
                });
    }
}
