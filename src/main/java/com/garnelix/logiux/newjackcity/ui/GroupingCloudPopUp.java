/*
 * Base class for a popup frame whose body comes from a subclass. init inflates a shared frame
 * holding a container and two arrow views, then places getContentLayout() into the container.
 * showArrowUp and showArrowDown each make exactly one arrow visible, and updateArrowPosition moves
 * both arrows horizontally together. The address string is only stored and returned for callers;
 * the layout does not use it.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.garnelix.logiux.newjackcity.R;

public abstract class GroupingCloudPopUp extends FrameLayout  {
    @BindView(R.id.container) FrameLayout container;
    @BindView(R.id.triangleViewUp) View triangleViewUp;
    @BindView(R.id.triangleViewDown) View triangleViewDown;
    private String address;

    public GroupingCloudPopUp(Context context) {
        super(context);
        init();
    }

    public GroupingCloudPopUp(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GroupingCloudPopUp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_crouping_cloud_popup, this);
        container = findViewById(R.id.container);
        // getContentLayout runs inside the superclass constructor, before the subclass's own field
        // initializers, so implementations must not depend on subclass fields.
        container.addView(getContentLayout());
    }

    protected abstract View getContentLayout();

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void showArrowUp() {
        triangleViewUp.setVisibility(VISIBLE);
        triangleViewDown.setVisibility(GONE);
    }

    public void showArrowDown() {
        triangleViewUp.setVisibility(GONE);
        triangleViewDown.setVisibility(VISIBLE);
    }

    /**
     * Centres the arrow under rawX, clamped to this view. Example: rawX 300, getX 100, arrow width
     * 20 gives 300 - 100 - 10 = 190. If the view is 150 wide, 190 + 20 > 150, so the arrow goes to
     * 150 - 20 = 130.
     */
    public void updateArrowPosition(float rawX) {
        float delta = rawX - getX();
        // Both arrows get the same X, so using the wider width keeps either one inside the bounds.
        float width = Math.max(triangleViewUp.getWidth(), triangleViewDown.getWidth());
        float offset = (width / 2);
        float arrowX = delta - offset;
        if (arrowX < 0) {
            arrowX = 0;
        } else if (arrowX + width > getWidth()) {
            arrowX = getWidth() - width;
        }
        triangleViewUp.setX(arrowX);
        triangleViewDown.setX(arrowX);
    }
}
