/*
 * Keeps a list of scanned networks, re-sorting it and refreshing the whole list on each add or
 * replace, and feeds a two-section layout to SectionedRecyclerViewAdapter, which asks for section
 * counts, layouts and holders and calls back to bind rows. Binding puts a click listener on each
 * row that reports the network, or the other-network row, to the registered listener.
 */
package com.garnelix.logiux.newjackcity.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.model.WiFi;
import com.garnelix.logiux.newjackcity.ui.adapter.base.SectionedRecyclerViewAdapter;
import com.garnelix.ue.centurion.device.WifiSecurityType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Wi-Fi networks a speaker can join. Section 0 lists the networks under a header, the connected
 * one first, then saved ones, then by signal strength; section 1 is a single header-less row to
 * enter another (hidden) network. Networks are matched as in WiFi.equals (SSID and security type).
 */
public class WifiScanListAdapter extends SectionedRecyclerViewAdapter {

    /**
     * onOtherSelected fires for the single row of section 1 and carries no network.
     */
    public interface OnWifiSelectedListener {
        void onWifiSelected(WiFi wifi);

        void onOtherSelected();
    }

    private static final int SECTION_NETWORKS = 0;
    private static final int SECTION_OTHER = 1;

    /**
     * Connected beats not connected, then saved beats unsaved, then stronger signal first: with
     * equal flags, RSSI -40 sorts before -70 because b is compared to a.
     */
    private static final Comparator<WiFi> WIFI_ORDER = (a, b) -> {
        if (a.isConnected() != b.isConnected()) {
            return a.isConnected() ? -1 : 1;
        }
        if (a.isAssociated() != b.isAssociated()) {
            return a.isAssociated() ? -1 : 1;
        }
        return Integer.compare(b.getRSSI(), a.getRSSI());
    };

    private final Context mContext;
    private final List<WiFi> mWifis = new ArrayList<>();
    /**
     * Null until set; taps made while it is null do nothing, and since it is read at tap time,
     * setting it later covers rows already bound.
     */
    private OnWifiSelectedListener mListener;

    public WifiScanListAdapter(Context context) {
        super(context);
        mContext = context;
    }

    public void setOnWifiSelectedListener(OnWifiSelectedListener listener) {
        mListener = listener;
    }

    public void clear() {
        mWifis.clear();
        notifyDataSetChanged();
    }

    /**
     * No duplicate check here; addOrUpdateItem avoids adding a network twice.
     */
    public void addItem(WiFi wifi) {
        mWifis.add(wifi);
        sortAndRefresh();
    }

    /**
     * Replaces the matching network with the given one. An unknown network is ignored.
     */
    public void updateItem(WiFi wifi) {
        // indexOf matches by equals, so the new object with fresh signal and state takes the old
        // one's place, and the list is re-sorted as its rank may change.
        int index = mWifis.indexOf(wifi);
        if (index >= 0) {
            mWifis.set(index, wifi);
            sortAndRefresh();
        }
    }

    public void addOrUpdateItem(WiFi wifi) {
        if (mWifis.contains(wifi)) {
            updateItem(wifi);
        } else {
            addItem(wifi);
        }
    }

    /**
     * The whole list is redrawn since sorting can move any row.
     */
    private void sortAndRefresh() {
        Collections.sort(mWifis, WIFI_ORDER);
        notifyDataSetChanged();
    }

    @Override
    protected int numberOfSections() {
        return 2;
    }

    @Override
    protected boolean showHeaderForSection(int section) {
        return section == SECTION_NETWORKS;
    }

    @Override
    protected int numberOfItemsInSection(int section) {
        // Section 1 always has its one row, even with no networks found.
        return section == SECTION_NETWORKS ? mWifis.size() : 1;
    }

    @Override
    protected int layoutResourceForItemsInSection(int section) {
        // Both sections use this layout, which is why every item holder is an ItemViewHolder and
        // the cast in bindViewHolderForIndexPath holds.
        return R.layout.list_item_wifi;
    }

    @Override
    protected int layoutResourceForHeader() {
        return R.layout.list_header_item;
    }

    @Override
    protected RecyclerView.ViewHolder viewHolderForItemInSection(int section, View itemView) {
        return new ItemViewHolder(itemView);
    }

    @Override
    protected RecyclerView.ViewHolder viewHolderForSectionHeader(View itemView) {
        return new HeaderViewHolder(itemView);
    }

    @Override
    protected void bindViewHolderForIndexPath(RecyclerView.ViewHolder viewHolder, IndexPath indexPath) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        if (indexPath.section == SECTION_OTHER) {
            // A null status hides the status line for this row.
            holder.bind(mContext.getString(R.string.wifi_select_other_network), null);
            holder.itemView.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onOtherSelected();
                }
            });
            return;
        }

        // indexPath.item is the position within section 0, matching mWifis order after the last
        // sort; the network is captured so the click reports the object bound here.
        final WiFi wifi = mWifis.get(indexPath.item);
        holder.bind(wifi.getSSID(), getStatus(wifi));
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onWifiSelected(wifi);
            }
        });
    }

    @Override
    protected void bindHeaderToViewHolder(int section, RecyclerView.ViewHolder viewHolder) {
        ((HeaderViewHolder) viewHolder).bind(mContext.getString(R.string.wifi_select_list_header));
    }

    /**
     * Checked in the comparator's order; an open network that is neither connected nor saved gets
     * null, so no status shows.
     */
    private String getStatus(WiFi wifi) {
        if (wifi.isConnected()) {
            return mContext.getString(R.string.wifi_select_status_connected);
        }
        if (wifi.isAssociated()) {
            return mContext.getString(R.string.wifi_select_status_saved);
        }
        if (!isOpen(wifi.getSecurityType())) {
            return mContext.getString(R.string.wifi_select_status_secured);
        }
        return null;
    }

    /**
     * Any security type other than these three counts as secured.
     */
    private static boolean isOpen(int securityType) {
        return securityType == WifiSecurityType.OPEN
                || securityType == WifiSecurityType.IBSS_OPEN
                || securityType == WifiSecurityType.WPS_OPEN;
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.wifiHeaderTitle);
        }

        void bind(String title) {
            titleView.setText(title);
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView statusView;

        ItemViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.wifiName);
            statusView = itemView.findViewById(R.id.wifiStatus);
        }

        void bind(String name, String status) {
            nameView.setText(name);
            statusView.setText(status);
            // GONE rather than INVISIBLE, so an empty status takes no room.
            statusView.setVisibility(status == null ? View.GONE : View.VISIBLE);
        }
    }
}
