/*
 * Generic host screen started by BaseActivity.startToolBarActivity. It reads four intent extras,
 * hides the toolbar or sets its title, and on first creation adds the fragment chosen by the
 * FragmentClass extra, forwarding the nested arguments Bundle. FragmentClass has one value, mapped
 * to FirmwareUpdateFragment.
 */
package com.garnelix.logiux.newjackcity.activity.base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.garnelix.logiux.newjackcity.fragment.FirmwareUpdateFragment;
import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

public class ToolBarFragmentActivity extends ToolBarActivity {

    public enum FragmentClass {
        SPEAKER_UPDATE
    }

    /**
     * These keys must match the ones BaseActivity writes when it builds the launch Bundle.
     */
    public static final String ARG_TOOLBAR_HIDDEN = "toolbar_hidden";
    public static final String ARG_TOOLBAR_TITLE = "toolbar_title";
    public static final String ARG_FRAGMENT_CLASS = "fragment_class";
    public static final String ARG_FRAGMENT_ARGS = "fragment_args";

    @Override
    protected IPresenter createPresenter() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean hideToolbar = getIntent().getBooleanExtra(ARG_TOOLBAR_HIDDEN, false);
        FragmentClass fragmentClass = (FragmentClass) getIntent().getSerializableExtra(ARG_FRAGMENT_CLASS);
        Bundle arguments = getIntent().getBundleExtra(ARG_FRAGMENT_ARGS);
        String title = getIntent().getStringExtra(ARG_TOOLBAR_TITLE);

        // The hidden flag wins over a title. With neither extra, the toolbar stays as
        // ToolBarActivity left it.
        if (hideToolbar) {
            getToolbar().setVisibility(View.GONE);
        } else if (title != null) {
            setTitle(title);
        }

        // After recreation the fragment manager restores the existing fragment, so adding one
        // again would put a duplicate in the container.
        if (savedInstanceState != null) {
            return;
        }

        Fragment fragment = getFragmentForClass(fragmentClass, arguments);

        // Added with no tag and not to the back stack.
        getSupportFragmentManager().beginTransaction().add(CONTAINER_VIEW_ID, fragment, null).commit();
    }

    private Fragment getFragmentForClass(FragmentClass fragmentClass, Bundle arguments) {
        Fragment fragment = null;
        // The arguments Bundle is passed through unchanged, even when the launcher supplied none.
        switch (fragmentClass) {
            case SPEAKER_UPDATE:
                fragment = new FirmwareUpdateFragment();
                fragment.setArguments(arguments);
                break;
        }

        return fragment;
    }

}
