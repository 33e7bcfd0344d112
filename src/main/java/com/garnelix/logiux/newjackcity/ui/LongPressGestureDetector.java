package com.garnelix.logiux.newjackcity.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener that reports a long press on the view it is set on. The press counts once the
 * finger has stayed down, within the touch slop, for the system long-press time; lifting, moving
 * away or a cancelled gesture (for example a parent that starts scrolling) drops it.
 */
public abstract class LongPressGestureDetector implements View.OnTouchListener {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mPendingLongPress;
    private MotionEvent mDownEvent;
    private float mDownX;
    private float mDownY;

    public abstract void onLongPress(View view, MotionEvent e);

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                cancelPending();
                // The down event is recycled after dispatch, so a copy is handed to onLongPress.
                mDownEvent = MotionEvent.obtain(event);
                mPendingLongPress = () -> {
                    MotionEvent downEvent = mDownEvent;
                    mPendingLongPress = null;
                    mDownEvent = null;
                    onLongPress(view, downEvent);
                    downEvent.recycle();
                };
                mHandler.postDelayed(mPendingLongPress, ViewConfiguration.getLongPressTimeout());
                // Consumed, so the rest of the gesture reaches this listener.
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                if (Math.abs(event.getRawX() - mDownX) > slop || Math.abs(event.getRawY() - mDownY) > slop) {
                    cancelPending();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancelPending();
                return true;
            default:
                return true;
        }
    }

    private void cancelPending() {
        if (mPendingLongPress != null) {
            mHandler.removeCallbacks(mPendingLongPress);
            mPendingLongPress = null;
        }
        if (mDownEvent != null) {
            mDownEvent.recycle();
            mDownEvent = null;
        }
    }
}
