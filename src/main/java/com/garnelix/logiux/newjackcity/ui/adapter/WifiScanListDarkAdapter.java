/*
 * Dark variant of WifiScanListAdapter that only swaps the header and row layouts; all data and
 * behaviour come from the parent.
 */
package com.garnelix.logiux.newjackcity.ui.adapter;

import android.content.Context;

import com.garnelix.logiux.newjackcity.R;

public class WifiScanListDarkAdapter extends WifiScanListAdapter {
    public WifiScanListDarkAdapter(Context context) {
        super(context);
    }

    @Override
    protected int layoutResourceForHeader() {
        return R.layout.list_header_item_dark;
    }

    @Override
    protected int layoutResourceForItemsInSection(int section) {
        return R.layout.list_item_wifi_dark;
    }
}
