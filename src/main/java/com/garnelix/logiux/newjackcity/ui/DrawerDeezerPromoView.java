package com.garnelix.logiux.newjackcity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garnelix.logiux.newjackcity.R;

/**
 * Promo item for Deezer in the navigation drawer. The drawer menu handles its clicks and shows or
 * hides it.
 */
public class DrawerDeezerPromoView extends FrameLayout {

    public DrawerDeezerPromoView(@NonNull Context context) {
        this(context, null);
    }

    public DrawerDeezerPromoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawerDeezerPromoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.view_drawer_menu_deezer_promo, this);
    }
}
