package com.garnelix.logiux.newjackcity.utils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class FragmentUtils {

    /**
     * Raised by callers around a single fragment transaction to show it without the slide
     * animations (read by NJCFragmentActivity).
     */
    public static boolean isAnimationDisabled = false;

    private FragmentUtils() {
    }

    /**
     * Dismisses every dialog fragment held by the manager, also those nested in its fragments.
     */
    public static void dismissAllDialogs(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
            if (fragment.isAdded()) {
                dismissAllDialogs(fragment.getChildFragmentManager());
            }
        }
    }
}
