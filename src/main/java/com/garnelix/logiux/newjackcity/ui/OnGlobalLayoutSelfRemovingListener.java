/*
 * Runs a subclass's onHandleGlobalLayout once, on the first global layout of the host view, then
 * unregisters itself from that view's tree observer.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.view.View;
import android.view.ViewTreeObserver;

public abstract class OnGlobalLayoutSelfRemovingListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private View mHostView;

    public OnGlobalLayoutSelfRemovingListener(View hostView) {
        mHostView = hostView;
    }

    @Override
    public final void onGlobalLayout() {
        // Nulling mHostView makes any later callback a no-op, and the isAlive check avoids using
        // an observer that is no longer valid.
        if (mHostView != null && mHostView.getViewTreeObserver().isAlive()) {
            mHostView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            mHostView = null;
            onHandleGlobalLayout();
        }
    }

    public abstract void onHandleGlobalLayout();
}
