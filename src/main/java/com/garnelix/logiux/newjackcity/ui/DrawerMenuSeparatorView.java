/*
 * A thin drawer divider that inflates its layout in the constructor, binds the line view, and
 * colors it light gray. Because the color is applied in code, it replaces whatever background the
 * layout gave the line.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garnelix.logiux.newjackcity.R;

/**
 * View which show separator.
 * Used in NavigationDrawer.
 * Methods:
 * - init - initialize and show MenuSeparatorView
 */
public class DrawerMenuSeparatorView extends FrameLayout {

    public DrawerMenuSeparatorView(@NonNull Context context) {
        this(context, null);
    }

    public DrawerMenuSeparatorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawerMenuSeparatorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.view_drawer_menu_separator, this);
        ButterKnife.bind(this);
        // This must follow the bind. Until then mSeparatorLine is null and this call would throw.
        mSeparatorLine.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.light_gray));
    }

    /**
     * Although it is declared after the constructor, the field is filled by the bind call inside
     * it.
     */
    @BindView(R.id.separatorLine)
    View mSeparatorLine;
}
