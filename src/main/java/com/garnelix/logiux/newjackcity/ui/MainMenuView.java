/*
 * Builds the side menu from fixed entries (add speaker, help, Spotify, developer options and two
 * promos) plus one row per speaker, created from DeviceRec records. Clicks become Listener calls:
 * a MainMenuItem for fixed entries, or a list index for speaker rows. Highlighting lives in each
 * view's selected state. mSelectedSpeakerIndex remembers the highlighted speaker row so
 * setSpeakerItems can restore it after rebuilding the rows. Choosing a fixed entry resets it to
 * -1.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.manager.DeviceRec;
import com.garnelix.logiux.newjackcity.model.DeviceColourHelper;

import java.util.List;

public class MainMenuView extends FrameLayout {
    @BindView(R.id.addSpeaker) DrawerMenuItemView mAddSpeakerItem;
    @BindView(R.id.amuPromo) DrawerAMUPromoView mAmuPromoItem;
    @BindView(R.id.deezerPromo) DrawerDeezerPromoView mDeezerPromoItem;
    @BindView(R.id.devOptions) DrawerMenuItemView mDevOptionsItem;
    @BindView(R.id.help) DrawerMenuItemView mHelpItem;
    @BindView(R.id.speakerItemsContainer) LinearLayout mSpeakerItemsContainer;
    @BindView(R.id.spotify) DrawerMenuItemView mSpotifyItem;
    /**
     * -1 when no speaker row is highlighted; otherwise an index into mSpeakerItemsContainer's
     * children.
     */
    private int mSelectedSpeakerIndex;
    private Listener mListener;

    public MainMenuView(Context context) {
        this(context, null);
    }

    public MainMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(getContext(), R.layout.view_menu_main, this);
        ButterKnife.bind(this);

        mAddSpeakerItem.setImage(R.drawable.icon_add_speaker);
        mHelpItem.setImage(R.drawable.icon_support);
        mSpotifyItem.setImage(R.drawable.ic_spotify_small_green);
        // Hidden until showDevOptions(true) is called
        mDevOptionsItem.setVisibility(GONE);
    }

    @OnClick(R.id.addSpeaker)
    void onAddSpeakerSelected() {
        if (mListener != null) {
            mListener.onItemSelected(MainMenuItem.ADD_SPEAKER);
        }
    }

    @OnClick(R.id.help)
    void onSupportSelected() {
        if (mListener != null) {
            mListener.onItemSelected(MainMenuItem.HELP);
        }
    }

    @OnClick(R.id.spotify)
    void onSpotifySelected() {
        if (mListener != null) {
            mListener.onItemSelected(MainMenuItem.SPOTIFY);
        }
    }

    @OnClick(R.id.devOptions)
    void onDevOptionsSelected() {
        if (mListener != null) {
            mListener.onItemSelected(MainMenuItem.DEV_OPTIONS);
        }
    }

    @OnClick(R.id.amuPromo)
    public void onAmuPromoPressed() {
        if (mListener != null) {
            mListener.onItemSelected(MainMenuItem.AMU_PROMO);
        }
    }

    @OnClick(R.id.deezerPromo)
    public void onDeezerPromoPressed() {
        if (mListener != null) {
            mListener.onItemSelected(MainMenuItem.DEEZER_PROMO);
        }
    }

    public void showAmazonPromo(boolean show) {
        mAmuPromoItem.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showDeezerPromo(boolean show) {
        mDeezerPromoItem.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showDevOptions(boolean show) {
        // Works in one direction only: passing false never hides the item once it is shown.
        if (show && mDevOptionsItem.getVisibility() == GONE) {
            mDevOptionsItem.setVisibility(View.VISIBLE);
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setSpeakerItems(List<DeviceRec> speakers) {
        // Rows are rebuilt from scratch, so the previous rows and their click listeners are
        // discarded.
        mSpeakerItemsContainer.removeAllViews();

        for ( int i = 0; i < speakers.size(); i++) {
            // Copied to a final local so each click lambda reports its own row index.
            final int index = i;
            DeviceRec rec = speakers.get(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            DrawerMenuItemView view = getDeviceRecView(rec);
            mSpeakerItemsContainer.addView(view, params);
            view.setOnClickListener((v) -> {
                if (mListener != null) {
                    mListener.onSpeakerSelected(index);
                }
            });
        }

        // Restores the earlier highlight. If the new list is shorter, for example index 4 with
        // three speakers, no row is highlighted and the index becomes -1.
        setSpeakerSelectedAtIndex(mSelectedSpeakerIndex);
    }

    public void updateSpeakerItem(int index, DeviceRec rec) {
        // index must be below the row count set by the last setSpeakerItems call; getChildAt
        // returns null for any other index.
        updateDeviceRecView((DrawerMenuItemView) mSpeakerItemsContainer.getChildAt(index), rec);
    }

    public void setItemSelected(MainMenuItem item) {
        mAddSpeakerItem.setSelected(item == MainMenuItem.ADD_SPEAKER);
        mHelpItem.setSelected(item == MainMenuItem.HELP);
        mSpotifyItem.setSelected(item == MainMenuItem.SPOTIFY);
        // The promo items are not touched here; only deselectAllItems clears them.
        mDevOptionsItem.setSelected(item == MainMenuItem.DEV_OPTIONS);

        // If we set another item to selected and we have a speaker item selected, deselect it!
        mSelectedSpeakerIndex = -1;
        deselectSpeakerItems();
    }

    public void setSpeakerSelectedAtIndex(int index) {
        if (index >= 0 && index < mSpeakerItemsContainer.getChildCount()) {
            // This clears every fixed and speaker highlight and also resets the index to -1, so
            // the assignment below must come after it.
            deselectAllItems();
            View view = mSpeakerItemsContainer.getChildAt(index);
            ((DrawerMenuItemView) view).setSelected(true);
            mSelectedSpeakerIndex = index;
        } else {
            deselectSpeakerItems();
        }
    }

    public void deselectSpeakerItems() {
        mSelectedSpeakerIndex = -1;

        for (int i=0; i < mSpeakerItemsContainer.getChildCount(); i++) {
            View child = mSpeakerItemsContainer.getChildAt(i);
            child.setSelected(false);
        }
    }

    /**
     * Row views are built in code, not inflated, and are then filled through the same path that
     * updateSpeakerItem uses.
     */
    private DrawerMenuItemView getDeviceRecView(DeviceRec rec) {
        DrawerMenuItemView view = new DrawerMenuItemView(getContext());
        return updateDeviceRecView(view, rec);
    }

    private DrawerMenuItemView updateDeviceRecView(DrawerMenuItemView view, DeviceRec rec) {
        view.setTitle(rec.getName());
        // XXX: need mutate() to prevent color filter cumulation
        Drawable drawable = getContext().getDrawable(rec.isConnectable() ? R.drawable.ic_circle : R.drawable.ic_ring).getConstantState().newDrawable().mutate();
        // SRC_ATOP paints the speaker's background colour only over the drawable's opaque pixels,
        // which keeps the circle or ring shape.
        drawable.setColorFilter(DeviceColourHelper.getSpeakerColor(rec.getColor()).getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        // Connectable speakers get a filled circle and a black title; the others get a ring and a
        // light gray title.
        view.setTitleColor(rec.isConnectable() ? getResources().getColor(R.color.black) : getResources().getColor(R.color.gray_light));
        view.setImage(drawable);
        return view;
    }

    private void deselectAllItems() {
        mAddSpeakerItem.setSelected(false);
        mHelpItem.setSelected(false);
        mSpotifyItem.setSelected(false);
        mDevOptionsItem.setSelected(false);
        mAmuPromoItem.setSelected(false);
        mDeezerPromoItem.setSelected(false);

        // Deselect speaker views
        deselectSpeakerItems();
    }

    public interface Listener {
        void onItemSelected(MainMenuItem item);
        void onSpeakerSelected(int index);
    }

    public enum MainMenuItem {
        ADD_SPEAKER,
        HELP,
        SPOTIFY,
        DEV_OPTIONS,
        AMU_PROMO,
        DEEZER_PROMO
    }
}
