/*
 * Base for presenter-backed activities whose screens are fragments in one container, given by
 * getContainerId. Every transaction tags the fragment with its class's simple name, and
 * back-stacked ones use the same string as the entry name. Lookups by tag and the walks over back
 * stack entries depend on that naming. Commits use commitAllowingStateLoss, so they do not throw
 * after the state is saved. Slide animations apply unless FragmentUtils.isAnimationDisabled is
 * set. The authorization screen is shown and closed through this same tagged back stack.
 */
package com.garnelix.logiux.newjackcity.activity.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.fragment.AuthorizationFragment;
import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;
import com.garnelix.logiux.newjackcity.utils.FragmentUtils;

public abstract class NJCFragmentActivity<P extends IPresenter> extends NJCActivity<P> {

    /**
     * Container that showAuthorizationScreen puts the authorization fragment into.
     */
    public abstract int getContainerId();

    protected boolean isShowingFragment(int containerId) {
        // True when any fragment currently sits in the given container.
        return getSupportFragmentManager().findFragmentById(containerId) != null;
    }

    /**
     * Clears the back stack first, unless the state is already saved, so the new fragment becomes
     * the root screen and Back does not reveal earlier ones.
     */
    protected void showFragment(Fragment fragment, int containerId) {
        if (!getSupportFragmentManager().isStateSaved()) {
            clearFragmentStack();
        }
        if (FragmentUtils.isAnimationDisabled) {
            getSupportFragmentManager().beginTransaction().replace(containerId, fragment, fragment.getClass().getSimpleName()).commitAllowingStateLoss();
        } else {
            // The four animations are enter from the right and exit to the left, then the reverse
            // pair when the transaction is popped.
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right)
                    .replace(containerId, fragment, fragment.getClass().getSimpleName())
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Like showFragment, but existing back stack entries are kept. The replace itself is not
     * recorded, so Back does not bring the replaced fragment back.
     */
    protected void replaceFragment(Fragment fragment, int containerId) {
        if (FragmentUtils.isAnimationDisabled) {
            getSupportFragmentManager().beginTransaction()
                    .replace(containerId, fragment, fragment.getClass().getSimpleName())
                    .commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right)
                    .replace(containerId, fragment, fragment.getClass().getSimpleName())
                    .commitAllowingStateLoss();
        }
    }

    /**
     * The replace is recorded under the class-name tag, so Back undoes it and restores the
     * previous fragment.
     */
    protected void showFragmentBackStacked(Fragment fragment, int containerId) {
        String tag = fragment.getClass().getSimpleName();

        if (FragmentUtils.isAnimationDisabled) {
            getSupportFragmentManager().beginTransaction()
                    .replace(containerId, fragment, tag)
                    .addToBackStack(tag)
                    .commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right)
                    .replace(containerId, fragment, tag)
                    .addToBackStack(tag)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * add leaves the fragment beneath still attached in the container, behind the new one. Back
     * removes only the added fragment.
     */
    protected void addFragmentAtTop(Fragment fragment, int containerId) {
        String tag = fragment.getClass().getSimpleName();

        if (FragmentUtils.isAnimationDisabled) {
            getSupportFragmentManager().beginTransaction()
                    .add(containerId, fragment, tag)
                    .addToBackStack(tag)
                    .commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right)
                    .add(containerId, fragment, tag)
                    .addToBackStack(tag)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Nothing happens if a fragment with the same simple class name is already in the manager.
     * Example: two calls, each with a new AuthorizationFragment, show only the first.
     */
    protected void showFragmentBackStackedOnce(Fragment fragment, int containerId) {
        String tag = fragment.getClass().getSimpleName();
        Fragment foundFragment = getSupportFragmentManager().findFragmentByTag(tag);

        if (foundFragment == null) {
            showFragmentBackStacked(fragment, containerId);
        }
    }

    protected void clearFragmentStack() {
        FragmentManager fm = getSupportFragmentManager();
        while (fm.getBackStackEntryCount() > 0) {
            // Popping the oldest entry inclusively also removes every entry above it, and runs at
            // once, so the count is current each time the loop checks it.
            fm.popBackStackImmediate(fm.getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    protected boolean popToLastFragmentOfClass(Class fragmentClass) {
        FragmentManager fm = getSupportFragmentManager();
        // Starts at count-2 to skip the top entry, which is the current screen, and searches down
        // for the latest earlier entry whose tagged fragment has exactly this class. Subclasses do
        // not match. Example: entries A, B, C with C on top; i goes 1 (B), then 0 (A).
        for (int i = fm.getBackStackEntryCount() - 2; i >= 0; i--) {
            Fragment f = fm.findFragmentByTag(fm.getBackStackEntryAt(i).getName());
            if (f.getClass() == fragmentClass) {
                // Flag 0 pops the entries above index i but keeps entry i. In the example, asking
                // for B leaves A, B.
                return fm.popBackStackImmediate(fm.getBackStackEntryAt(i).getId(), 0);
            }
        }

        return false;
    }

    protected boolean isFragmentInBackstackOfClass(Class fragmentClass) {
        FragmentManager fm = getSupportFragmentManager();
        // Same downward walk without popping, so the top entry never counts as a match.
        for (int i = fm.getBackStackEntryCount() - 2; i >= 0; i--) {
            Fragment f = fm.findFragmentByTag(fm.getBackStackEntryAt(i).getName());
            if (f.getClass() == fragmentClass) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void showAuthorizationScreen() {
        // Every started presenter asks for the screen at the same failure: a screen still being
        // added counts as shown.
        getSupportFragmentManager().executePendingTransactions();
        // This literal matches the tag that showFragmentBackStacked gives a fragment whose simple
        // class name is AuthorizationFragment.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("AuthorizationFragment");

        if (fragment == null || !fragment.isAdded()) {
            showFragmentBackStacked(AuthorizationFragment.newInstance(), getContainerId());
        }
    }

    @Override
    public void closeAuthorizationScreen() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("AuthorizationFragment");

        if (fragment != null && fragment.isAdded()) {
            // Pops only the top entry, queued rather than immediate. This undoes the authorization
            // screen when it is the latest transaction.
            getSupportFragmentManager().popBackStack();
        }
    }

}
