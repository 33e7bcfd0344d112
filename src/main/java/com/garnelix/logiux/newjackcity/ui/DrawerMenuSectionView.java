package com.garnelix.logiux.newjackcity.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garnelix.logiux.newjackcity.R;

/**
 * This TextView with background has property - TITLE,
 * which will be placed on left side of this View.
 * Used in NavigationDrawer.
 * Methods:
 * - setTitle - to set Title for View
 * - init - initialize and show MenuSectionView
 */
public class DrawerMenuSectionView extends FrameLayout {

    public DrawerMenuSectionView(@NonNull Context context) {
        this(context, null);
    }

    public DrawerMenuSectionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the layout is inflated and bound once.
     */
    public DrawerMenuSectionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    @BindView(R.id.title)
    TextView mTitleView;

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    /**
     * Calling this again would inflate a second copy of the layout into this view.
     */
    public void init(AttributeSet attrs, int defStyle) {
        inflate(getContext(), R.layout.view_drawer_menu_section, this);
        ButterKnife.bind(this);
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DrawerMenuItemView, defStyle, 0);
        // Index 0 is the first attribute of the styleable passed above. It is null if unset,
        // giving an empty title.
        String title = a.getString(0);
        a.recycle();
        setTitle(title);
    }

}
