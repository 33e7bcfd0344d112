/*
 * Shows a single tab cell with the icon that TabBar supplies, and shows selection as icon opacity:
 * full when selected, 0.3 otherwise.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garnelix.logiux.newjackcity.R;

public class TabBarItemView extends FrameLayout {

    private ImageView mIconView;

    public TabBarItemView(Context context) {
        super(context);
        init();
    }

    public TabBarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TabBarItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_tabbar_item, this);
        mIconView = (ImageView)findViewById(R.id.icon);
    }

    public void setIcon(int drawableRes) {
        mIconView.setImageResource(drawableRes);
    }

    public void setIcon(Drawable drawable) {
        // mutate() keeps state changes on this drawable from being shared with other drawables
        // loaded from the same resource; a null argument throws here.
        mIconView.setImageDrawable(drawable.mutate());
    }

    @Override
    public void setSelected(boolean selected) {
        // Calling super keeps the view's own selected state in step, as well as the icon alpha.
        super.setSelected(selected);

        // The alpha is set on the ImageView rather than on the drawable, so it works the same for
        // both setIcon forms.
        mIconView.setAlpha(selected ? 1.0f : 0.3f);
    }
}
