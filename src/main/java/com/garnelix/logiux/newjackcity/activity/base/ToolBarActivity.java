/*
 * Presenter-backed activity with a toolbar over a single container, inflated from
 * activity_toolbar. Fragments are placed in the container. The title follows the current
 * NJCFragment after each show and each back stack change, and the options menu is rebuilt each
 * time. It also offers queries and pops over the back stack, which rely on entries being named
 * with the fragment's simple class name, as showFragmentBackStacked does.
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

public abstract class ToolBarActivity<P extends IPresenter> extends NJCActivity<P> {

    protected static final int CONTAINER_VIEW_ID = R.id.container_view;

    Toolbar mToolbar;
    TextView mToolbarTitle;
    FrameLayout mContainerView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View root = LayoutInflater.from(this).inflate(R.layout.activity_toolbar, null);
        // The View overload fills the window with the whole layout. Only the int overload is
        // redirected into the container.
        setContentView(root);

        mToolbar = findViewById(R.id.toolbar);
        mToolbarTitle = findViewById(R.id.toolbar_title);
        // These must be bound before subclasses call setContentView(int), which inflates into
        // mContainerView.
        mContainerView = findViewById(R.id.container_view);

        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);

        // The class does not implement the listener interface itself, so an anonymous listener
        // forwards to the private onBackStackChanged below.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                ToolBarActivity.this.onBackStackChanged();
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mToolbarTitle.setText(title);
        // A null title hides the toolbar with GONE. An empty string keeps it shown.
        showToolbar(title != null);
    }

    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater.from(this).inflate(layoutResID, mContainerView, true);
    }

    protected Toolbar getToolbar() {
        return mToolbar;
    }

    protected void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container_view, fragment, fragment.getClass().getSimpleName()).commit();
        // commit is asynchronous, so the new fragment is handed straight to onFragmentUpdated
        // rather than read from the container.
        onFragmentUpdated(fragment);
    }

    protected void showFragmentBackStacked(Fragment fragment) {
        String tag = fragment.getClass().getSimpleName();

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_view, fragment, tag)
                .addToBackStack(tag)
                .commit();
        onFragmentUpdated(fragment);
    }

    /**
     * Returns the class of the fragment under the entry just below the top. Example: entries A, B
     * with B on top gives index 0 and A's class. Returns null with fewer than two entries or when
     * no fragment carries that entry's name.
     */
    protected Class getBackstackPreviousFragmentClass() {
        FragmentManager fm = getSupportFragmentManager();

        if (fm.getBackStackEntryCount() < 2) {
            return null;
        }

        int index = fm.getBackStackEntryCount() - 2;
        String fragmentName = fm.getBackStackEntryAt(index).getName();
        Fragment fragment = fm.findFragmentByTag(fragmentName);

        return fragment != null ? fragment.getClass() : null;
    }

    protected boolean popToLastFragmentOfClass(Class fragmentClass) {
        FragmentManager fm = getSupportFragmentManager();
        // Skips the top entry and searches downward for an exact class match. Flag 0 then pops
        // everything above the match while keeping the match, and returns true only if something
        // was popped.
        for (int i = fm.getBackStackEntryCount() - 2; i >= 0; i--) {
            Fragment f = fm.findFragmentByTag(fm.getBackStackEntryAt(i).getName());
            if (f.getClass() == fragmentClass) {
                return fm.popBackStackImmediate(fm.getBackStackEntryAt(i).getId(), 0);
            }
        }

        return false;
    }

    private void showToolbar(boolean show) {
        mToolbar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void onFragmentUpdated(Fragment fragment) {
        if (fragment instanceof NJCFragment) {
            NJCFragment njcFragment = ((NJCFragment) fragment);
            setTitle(njcFragment.getTitle());
        }

        supportInvalidateOptionsMenu();
    }

    private void onBackStackChanged() {
        // Reads the container after the change so the title tracks the screen that Back restored.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_view);
        onFragmentUpdated(fragment);
    }

}
