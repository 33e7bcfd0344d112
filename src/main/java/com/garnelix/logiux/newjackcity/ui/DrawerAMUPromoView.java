/*
 * A clickable drawer entry that inflates its promo layout into itself during construction and
 * forwards every click on the whole view to an optional OnSelectedListener. Each constructor
 * funnels into the three-argument form, so init runs exactly once per instance. A listener can be
 * set or replaced at any time after construction.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.garnelix.logiux.newjackcity.R;

/**
 * Promo view for AMU. It is located in Navigation Drawer.
 * Methods:
 * - setOnSelectedListener - to set OnSelectedListener and detect if element was clicked
 * - init - initialize and show AMUPromoView
 */
public class DrawerAMUPromoView extends FrameLayout {

    public DrawerAMUPromoView(@NonNull Context context) {
        this(context, null);
    }

    public DrawerAMUPromoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawerAMUPromoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public interface OnSelectedListener {
        void onSelected();
    }

    /**
     * Holds at most one listener. Setting a new one replaces the old, and null disables the
     * callback.
     */
    private OnSelectedListener mListener;

    public void setOnSelectedListener(OnSelectedListener listener) {
        mListener = listener;
    }

    private void init() {
        inflate(getContext(), R.layout.view_drawer_menu_amu_promo, this);
        ButterKnife.bind(this);
        // The listener is read at click time rather than captured. A click that arrives before any
        // listener is set, or after it is set to null, is ignored.
        setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onSelected();
            }
        });
    }

}
