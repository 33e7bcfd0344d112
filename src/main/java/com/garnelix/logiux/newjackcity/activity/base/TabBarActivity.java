/*
 * Presenter-backed activity with a toolbar, a tab bar and a content container, all inflated from
 * activity_tab_bar. Fragments go into the container. After each show and each back stack change,
 * the activity takes the title of the current fragment when it is an NJCFragment, then rebuilds
 * the options menu. A null title hides the toolbar. setContentView(int) inflates into the
 * container, so a subclass's own layout appears under the toolbar.
 */
package com.garnelix.logiux.newjackcity.activity.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;
import com.garnelix.logiux.newjackcity.ui.TabBar;

public abstract class TabBarActivity<P extends IPresenter> extends NJCActivity<P>
        implements FragmentManager.OnBackStackChangedListener {


    protected static final int CONTAINER_VIEW_ID = R.id.container_view;

    private Toolbar mToolbar;
    private TextView mToolbarTitle;
    private TabBar mTabBar;
    private FrameLayout mContainerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View root = LayoutInflater.from(this).inflate(R.layout.activity_tab_bar, null);
        // This calls the View overload, which is not overridden, so the whole frame fills the
        // window. Only the int overload below is redirected into the container.
        setContentView(root);

        mToolbar = findViewById(R.id.toolbar);
        mToolbarTitle = findViewById(R.id.toolbar_title);
        mTabBar = findViewById(R.id.tabBar);
        // The views must be bound here, before subclasses call setContentView(int), because that
        // method inflates into mContainerView.
        mContainerView = findViewById(R.id.container_view);

        // Blanks the framework title so that only the custom title TextView shows text.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);

        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mToolbarTitle.setText(title);
        // A null title sets the toolbar to GONE. An empty string keeps it visible.
        showToolbar(title != null);
    }

    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater.from(this).inflate(layoutResID, mContainerView, true);
    }

    protected Toolbar getToolbar() {
        return mToolbar;
    }

    protected TabBar getTabBar() {
        return mTabBar;
    }

    @Override
    public void onBackStackChanged() {
        // Reads whatever fragment now fills the container, so after Back the title follows the
        // restored screen.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_view);
        onFragmentUpdated(fragment);
    }

    protected void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container_view, fragment, fragment.getClass().getSimpleName()).commit();
        // commit is asynchronous, so the new fragment is passed in directly instead of being read
        // from the container.
        onFragmentUpdated(fragment);
    }

    protected void showFragmentBackStacked(Fragment fragment) {
        String tag = fragment.getClass().getSimpleName();

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_view, fragment, tag)
                .addToBackStack(tag)
                .commit();
        // The added back stack entry also fires onBackStackChanged once the commit runs, which
        // applies the title a second time.
        onFragmentUpdated(fragment);
    }

    private void showToolbar(boolean show) {
        mToolbar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void onFragmentUpdated(Fragment fragment) {
        if (fragment instanceof NJCFragment) {
            NJCFragment njcFragment = ((NJCFragment) fragment);
            setTitle(njcFragment.getTitle());
        }

        // The menu is rebuilt even when the fragment is not an NJCFragment and the title stays the
        // same.
        supportInvalidateOptionsMenu();
    }
}
