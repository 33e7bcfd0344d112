/*
 * A drawer menu row made of a background, an icon and a title, inflated into the view itself. The
 * three-argument constructor, which the others chain to, calls init. Init inflates the layout,
 * binds the three views, takes the title from the first attribute of the DrawerMenuItemView
 * styleable, and routes clicks on the whole row to an optional OnSelectedListener. The setters may
 * be called afterwards to override the icon and the title.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garnelix.logiux.newjackcity.R;

/**
 * View with icon, title and OnSelectedListener.
 * Used in NavigationDrawer.
 * Methods:
 * - setImage - to set resource for ImageView
 * - setTitle - to set Title for View
 * - setTitleColor - to set color for Title
 * - setOnSelectedListener - to set OnSelectedListener and detect if element was clicked
 * - init - initialize and show MenuItemView
 */
public class DrawerMenuItemView extends FrameLayout {

    public DrawerMenuItemView(@NonNull Context context) {
        this(context, null);
    }

    public DrawerMenuItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawerMenuItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    @BindView(R.id.background)
    LinearLayout mBackgroundLayout;
    /**
     * Bound during init, so setImage and setTitle are only usable once construction has finished.
     */
    @BindView(R.id.image)
    ImageView mImageView;
    @BindView(R.id.title)
    TextView mTitleView;

    public void setImage(@DrawableRes int resID) {
        mImageView.setImageResource(resID);
    }

    public void setImage(Drawable image) {
        mImageView.setImageDrawable(image);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    /**
     * The value goes straight to setTextColor, so it is taken as a resolved ARGB color, not a
     * color resource id.
     */
    public void setTitleColor(int colorId) {
        mTitleView.setTextColor(colorId);
    }

    public interface OnSelectedListener {
        void onSelected();
    }

    /**
     * At most one listener is kept. It is read when a click happens, so setting it after inflation
     * still takes effect.
     */
    private OnSelectedListener mListener;

    public void setOnSelectedListener(OnSelectedListener listener) {
        mListener = listener;
    }

    public void init(AttributeSet attrs, int defStyle) {
        inflate(getContext(), R.layout.view_drawer_menu_item, this);
        ButterKnife.bind(this);
        // obtainStyledAttributes accepts a null attrs, which the one-argument constructor passes.
        // In that case the lookup finds no title.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DrawerMenuItemView, defStyle, 0);
        // Index 0 is the first attribute declared in the styleable. If the attribute is absent,
        // title is null and the TextView shows no text.
        String title = a.getString(0);
        // The string has already been copied out, so recycling here, before setTitle, loses
        // nothing.
        a.recycle();
        setTitle(title);
        setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onSelected();
            }
        });
    }

}
