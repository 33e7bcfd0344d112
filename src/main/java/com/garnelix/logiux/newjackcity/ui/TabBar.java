/*
 * Builds a horizontal strip of equal-width icon tabs with single selection. setTabBarItems stores
 * a callback and the items, then rebuilds one TabBarItemView per item inside the bound container.
 * A tap on a view and a call from code both go through setSelectedTabIndex, which updates every
 * view's selected state and tells the callback whether a user caused the change. After a rebuild
 * no tab is selected until setSelectedTabIndex is called, and mItems and mItemViews stay
 * index-aligned.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garnelix.logiux.newjackcity.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TabBar extends LinearLayout {

    /**
     * Filled in by ButterKnife.bind in init, so it is set before createView can use it.
     */
    @BindView(R.id.itemViewContainer) LinearLayout mItemViewContainer;

    private List<TabBarItem>    mItems      = new ArrayList<>();
    private List<TabBarItemView> mItemViews = new ArrayList<>();
    /**
     * -1 means no tab is selected, and createView resets it to that.
     */
    private int                 mSelectedIndex = -1;
    private Callback            mCallback;

    public interface Callback {
        void onTabSelected(int index, boolean byUser);
    }

    /**
     * The tab bar itself reads only iconResId when it builds views.
     */
    public static class TabBarItem {

        public TabBarItem(int id, int iconResId) {
            this.id = id;
            this.iconResId = iconResId;
        }
        int id;
        int iconResId;
    }

    public TabBar(Context context) {
        super(context);
        init();
    }

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The layout must be inflated before binding, because the binding requires
        // itemViewContainer to be found in this view.
        inflate(getContext(), R.layout.view_tab_bar, this);
        ButterKnife.bind(this);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
    }

    /**
     * This does not select a tab, so call setSelectedTabIndex afterwards to highlight one; empty
     * varargs leave an empty bar.
     */
    public void setTabBarItems(Callback callback, TabBarItem ... items) {
        mCallback = callback;
        mItems.clear();
        mItems.addAll(Arrays.asList(items));

        createView();
    }

    public void setSelectedTabIndex(int index, boolean byUser) {

        // Indexes out of range are ignored, including -1 from indexOf; for example, with 3 items,
        // index 3 does nothing.
        if (index >= 0 && index < mItems.size()) {

            // Picking the current tab again changes nothing and does not fire the callback.
            if (mSelectedIndex == index) {
                return;
            }

            for (int i = 0; i < mItemViews.size(); i++) {
                mItemViews.get(i).setSelected(i == index);
            }
            mSelectedIndex = index;

            if (mCallback != null) {
                mCallback.onTabSelected(index, byUser);
            }
        }
    }

    private void createView() {

        // Clearing the old views first keeps repeated setTabBarItems calls from stacking tabs.
        mItemViewContainer.removeAllViews();
        mItemViews.clear();
        // new tab views start unselected
        mSelectedIndex = -1;

        for (int i = 0; i < mItems.size(); i++) {
            addTabForItem(mItems.get(i));
        }
    }

    private void addTabForItem(TabBarItem item) {

        TabBarItemView tabBarItemView = new TabBarItemView(getContext());
        tabBarItemView.setSelected(false);
        tabBarItemView.setIcon(item.iconResId);
        // The position is looked up when the click happens; a view dropped by a later rebuild
        // gives -1, which setSelectedTabIndex ignores.
        tabBarItemView.setOnClickListener(v -> setSelectedTabIndex(mItemViews.indexOf(tabBarItemView), true));
        mItemViews.add(tabBarItemView);

        // Width 0 with weight 1 splits the width evenly, so 4 tabs each get a quarter.
        LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        mItemViewContainer.addView(tabBarItemView, lp);
    }

}
