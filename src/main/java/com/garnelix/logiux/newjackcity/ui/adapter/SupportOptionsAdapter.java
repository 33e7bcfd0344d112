/*
 * Lists support options as sections with optional sub-items, built on
 * SectionedRecyclerViewAdapter. Sections come from a list, and sub-items come from a map keyed by
 * section id. A section whose id has a map entry gets a chevron header that expands or collapses;
 * a section without one acts as an option itself and reports its own id when tapped. Expansion is
 * one flag shared by all sections, so toggling any header opens or closes every expandable section
 * at once. Selected ids from either kind of row go to the OptionsListener.
 */
package com.garnelix.logiux.newjackcity.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.base.Preconditions;
import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.model.SupportSectionItem;
import com.garnelix.logiux.newjackcity.ui.adapter.base.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class SupportOptionsAdapter extends SectionedRecyclerViewAdapter {

    public interface OptionsListener {
        void onOptionSelected(int optionId);
    }

    private OptionsListener mOptionsListener;
    private ArrayList<SupportSectionItem> mSupportOptionsSections = new ArrayList<>();
    private HashMap<Integer, ArrayList<SupportSectionItem>> mSubSectionLists = new HashMap<>();
    /**
     * Shared expand flag. false means collapsed, so every section starts with zero item rows.
     */
    private boolean chevronState = false;

    /**
     * Stores the given list and map as they are, without copying them.
     */
    public SupportOptionsAdapter(Context context, ArrayList<SupportSectionItem> mSupportOptionsSections, HashMap<Integer, ArrayList<SupportSectionItem>> mSupportOptionsItems) {
        super(Preconditions.checkNotNull(context));
        this.mSupportOptionsSections = mSupportOptionsSections;
        this.mSubSectionLists = mSupportOptionsItems;
        notifyDataSetChanged();
    }

    public void setOptionsListener(OptionsListener optionsListener) {
        mOptionsListener = optionsListener;
    }

    @Override
    protected int numberOfSections() {
        return mSupportOptionsSections.size();
    }

    @Override
    protected int numberOfItemsInSection(int section) {
        // Example: sections with ids [10,20] and map {10:[a,b]}. Collapsed, this returns 0 for
        // both sections; expanded, it returns 2 for section 0 and 0 for section 1, which has no
        // map entry.
        if(chevronState) {
            int supportSectionId = mSupportOptionsSections.get(section).getId();
            if(mSubSectionLists.containsKey(supportSectionId)) {
                return mSubSectionLists.get(supportSectionId).size();
            } else {
                return 0;
            }

        } else {
            return 0;
        }
    }

    @Override
    protected int layoutResourceForHeader() {
        return R.layout.list_item_support_section;
    }

    @Override
    protected int layoutResourceForItemsInSection(int section) {
        return R.layout.list_item_support_item;
    }

    @Override
    protected RecyclerView.ViewHolder viewHolderForItemInSection(int stringId, View view) {
        return new ItemViewHolder(view);
    }

    @Override
    protected RecyclerView.ViewHolder viewHolderForSectionHeader(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    protected void bindViewHolderForIndexPath(RecyclerView.ViewHolder viewHolder, IndexPath indexPath) {
        if (viewHolder instanceof ItemViewHolder) {
            ItemViewHolder supportOptionsViewHolder = (ItemViewHolder) viewHolder;
            // Item rows are bound only for sections whose id has a sub-item list. A null entry
            // skips both text and click setup for that row.
            int supportSectionId = mSupportOptionsSections.get(indexPath.section).getId();
            if(mSubSectionLists.containsKey(supportSectionId)) {
                ArrayList<SupportSectionItem> supportSubSectionList = mSubSectionLists.get(supportSectionId);
                if(supportSubSectionList.get(indexPath.item) != null) {
                    supportOptionsViewHolder.bind(supportSubSectionList.get(indexPath.item).getTitle());
                    supportOptionsViewHolder.itemView.setOnClickListener(v -> {
                        if (mOptionsListener != null) {
                            // Re-reads the item when tapped, using the section and item index
                            // captured at bind time.
                            mOptionsListener.onOptionSelected(supportSubSectionList.get(indexPath.item).getId());
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void bindHeaderToViewHolder(int section, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof HeaderViewHolder) {
            HeaderViewHolder sectionViewHolder = (HeaderViewHolder) viewHolder;
            // Expandable header. bind() resets the chevron to -90, so the next line must run after
            // it to show the current shared state.
            if(mSubSectionLists.containsKey(mSupportOptionsSections.get(section).getId())) {
                sectionViewHolder.bind(mSupportOptionsSections.get(section).getTitle(), mSubSectionLists.containsKey(mSupportOptionsSections.get(section).getId()));
                sectionViewHolder.sectionChevron.setRotation(chevronState ? 90 : -90);
                // The toggle listener sits on the inner section layout, not on itemView.
                sectionViewHolder.supportSectionLayout.setOnClickListener(v -> {
                    chevronState = !chevronState;
                    if(chevronState) {
                        // The full refresh recomputes item counts, so the rows of every expandable
                        // section appear or disappear. The rotation is set on this holder
                        // immediately.
                        notifyDataSetChanged();
                        sectionViewHolder.sectionChevron.setRotation(90);
                    } else {
                        notifyDataSetChanged();
                        sectionViewHolder.sectionChevron.setRotation(-90);
                    }
                });
            } else {
                sectionViewHolder.bind(mSupportOptionsSections.get(section).getTitle(), false);
                // Non-expandable header: the whole row is the tap target, and the section's id is
                // reported as the option id.
                sectionViewHolder.itemView.setOnClickListener(v -> {
                    if (mOptionsListener != null) {
                        mOptionsListener.onOptionSelected(mSupportOptionsSections.get(section).getId());
                    }
                });
            }
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.support_section_layout)
        RelativeLayout supportSectionLayout;

        @BindView(R.id.support_section_text)
        TextView sectionTitleView;

        @BindView(R.id.support_section_chevron)
        ImageView sectionChevron;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * GONE when showChevron is false, so the title also gets the chevron's space.
         */
        void bind(String text, boolean showChevron) {
            sectionTitleView.setText(text);
            if(showChevron) {
                sectionChevron.setVisibility(View.VISIBLE);
                sectionChevron.setEnabled(true);
                sectionChevron.setRotation(-90);
            } else {
                sectionChevron.setVisibility(View.GONE);
                sectionChevron.setEnabled(false);
            }
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.support_item_text)
        TextView itemTitleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bind(String text) {
            itemTitleView.setText(text);
        }
    }
}
