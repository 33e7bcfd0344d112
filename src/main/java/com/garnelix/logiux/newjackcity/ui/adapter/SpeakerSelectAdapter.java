/*
 * Shows discovered speakers as a RecyclerView list with one row per GenericDiscoveryInfo. Each row
 * has a colour-specific speaker image, the name, a description that is visible only when
 * DeviceChronicler reports the address as known, and a progress spinner. setOrUpdateSpeakers
 * replaces the backing list and keeps rows that are still present in their previous order. Tapping
 * a row passes its device to the Callback and shows that row's spinner, unless setClickable(false)
 * has blocked taps. Rows load images through the Context stored by the constructor, so an adapter
 * must be constructed before any row is bound.
 */
package com.garnelix.logiux.newjackcity.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.manager.DeviceChronicler;
import com.garnelix.logiux.newjackcity.model.DeviceColourHelper;
import com.garnelix.logiux.newjackcity.ui.adapter.base.SpeakersViewAdapter;
import com.garnelix.ue.centurion.discovery.GenericDiscoveryInfo;

import java.util.ArrayList;
import java.util.List;

public class SpeakerSelectAdapter extends SpeakersViewAdapter {

    /**
     * Receives the device of a tapped row, and only when a callback was supplied and taps are
     * enabled.
     */
    public interface Callback {
        void onSpeakerSelected(GenericDiscoveryInfo device);
    }

    private Callback mCallback;

    /**
     * Looks up the row's views once, at creation, so each later bind only sets content.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private LinearLayout descriptionLayout;
        private TextView descriptionText;
        private ImageView speakerImageView;
        private ProgressBar progressBar;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.titleView);
            descriptionLayout = itemView.findViewById(R.id.descriptionLayout);
            descriptionText = itemView.findViewById(R.id.descriptionText);
            speakerImageView = itemView.findViewById(R.id.speakerImage);
            progressBar = itemView.findViewById(R.id.progressBar);
        }

        /**
         * Resets every row state on each bind. A spinner shown by a tap is hidden again whenever
         * the row is rebound, for example after setOrUpdateSpeakers calls notifyDataSetChanged.
         */
        public void bindTo(GenericDiscoveryInfo info) {
            updateSpeakerColor(info.getDeviceColor());
            updateSpeakerName(info.getName());
            showDescription(DeviceChronicler.get().isDeviceKnown(info.getAddress()));
            showProgress(false);
        }

        /**
         * INVISIBLE rather than GONE keeps the spinner's space, so the row layout does not shift
         * when it toggles.
         */
        public void showProgress(boolean show) {
            progressBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }

        public void showDescription(boolean show) {
            descriptionLayout.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * Maps the raw colour value to a speaker colour entry and loads that entry's image through
         * the Context held in the static field.
         */
        private void updateSpeakerColor(int deviceColor) {
            speakerImageView.setImageDrawable(ContextCompat.getDrawable(mContext, DeviceColourHelper.getSpeakerColor(deviceColor).getImageResId()));
        }

        private void updateSpeakerName(String name) {
            titleView.setText(name);
        }
    }

    /**
     * Static so the static holder can reach it; each new adapter overwrites it with its own
     * context.
     */
    private static Context mContext;

    /**
     * Rows in display order. setOrUpdateSpeakers replaces this list with a new one instead of
     * editing it.
     */
    private ArrayList<GenericDiscoveryInfo> mSpeakers = new ArrayList<>();
    /**
     * Read at tap time, so changing it affects rows that are already bound.
     */
    private boolean isClickable = true;
    
    public SpeakerSelectAdapter(Context context, Callback callback) {
        super();
        mContext = context;
        mCallback = callback;
    }
    
    // Keeps already listed speakers in their current order and appends the new ones
    public void setOrUpdateSpeakers(List<GenericDiscoveryInfo> speakers) {
        // Works on a copy so the removals below leave the caller's list untouched. Matching uses
        // equals(). Example: with current [A,B,C] and incoming [C,D,A], the loop keeps [A,C] and
        // removes them from the copy, then D is appended, giving [A,C,D].
        List<GenericDiscoveryInfo> devices = new ArrayList<>(speakers);
        List<GenericDiscoveryInfo> mSortedDevices = new ArrayList<>();
        for (GenericDiscoveryInfo currentDevice : mSpeakers
        ) {
            if (devices.contains(currentDevice)) {
                mSortedDevices.add(currentDevice);
                devices.remove(currentDevice);
            }
        }
        // What remains in the copy are the devices not listed before, in their incoming order.
        mSortedDevices.addAll(devices);
        mSpeakers = new ArrayList<>(mSortedDevices);
        notifyDataSetChanged();
    }

    public void setClickable(boolean clickable) {
        isClickable = clickable;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(mContext).inflate(R.layout.list_item_speaker, parent,false);

        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        GenericDiscoveryInfo info = mSpeakers.get(position);
        itemViewHolder.bindTo(mSpeakers.get(position));
        // The listener is rebuilt on every bind so that it captures the current item and holder of
        // a recycled row.
        holder.itemView.setOnClickListener(onClickListener(itemViewHolder, info));
    }


    private View.OnClickListener onClickListener(ItemViewHolder viewHolder, GenericDiscoveryInfo item) {
        return v -> {
            // The spinner appears only after the callback has fired. Nothing here hides it except
            // a rebind of the row.
            if (mCallback != null && isClickable) {
                mCallback.onSpeakerSelected(item);
                viewHolder.showProgress(true);
            }
        };
    }

    @Override
    public int getItemCount() {
        return mSpeakers.size();
    }
}
