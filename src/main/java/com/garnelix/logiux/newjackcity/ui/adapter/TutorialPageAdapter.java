package com.garnelix.logiux.newjackcity.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * Pages of the first-use tutorial, one fragment per page in list order, paged as the tour's.
 */
public class TutorialPageAdapter extends TourPageAdapter {

    public TutorialPageAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager, fragments);
    }
}
