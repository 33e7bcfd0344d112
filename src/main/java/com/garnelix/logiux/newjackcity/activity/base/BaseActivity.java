/*
 * Base activity that launches other activities by class. Each launcher checks that the class is
 * non-null, logs the target's simple name through FireLog, builds an explicit Intent, copies any
 * extras into it and hands it to the framework. The tool-bar launchers pack a FragmentClass
 * choice, its arguments and a title or hidden flag into one Bundle, which ToolBarFragmentActivity
 * reads when it is created. Two helpers pop the support fragment back stack.
 */
package com.garnelix.logiux.newjackcity.activity.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.garnelix.logiux.newjackcity.logging.FireLog;

import static com.google.common.base.Preconditions.checkNotNull;

public class BaseActivity extends AppCompatActivity {

    /**
     * Same as the two-argument form with no extras.
     */
    public void startActivity(Class activityClass) {
        startActivity(activityClass, null);
    }

    /**
     * A null args adds no extras; otherwise the Bundle's entries are copied into the intent.
     */
    public void startActivity(Class activityClass, Bundle args) {
        checkNotNull(activityClass);

        FireLog.i(this, "Start activity: " + activityClass.getSimpleName());

        Intent intent = new Intent(this, activityClass);

        if (args != null) {
            intent.putExtras(args);
        }

        startActivity(intent);
    }

    /**
     * The requestCode comes back to this activity's onActivityResult with the started screen's
     * result.
     */
    public void startActivityForResult(Class activityClass, int requestCode) {
        startActivityForResult(activityClass, requestCode, null);
    }

    public void startActivityForResult(Class activityClass, int requestCode, Bundle args) {
        checkNotNull(activityClass);

        FireLog.i(this, "Start activity for result: " + activityClass.getSimpleName());

        Intent intent = new Intent(this, activityClass);

        if (args != null) {
            intent.putExtras(args);
        }

        startActivityForResult(intent, requestCode);
    }

    public void startActivityClean(Class activityClass) {
        checkNotNull(activityClass);
        startActivityClean(activityClass, null);
    }

    /**
     * Launches the target as the root of a fresh task.
     */
    public void startActivityClean(Class activityClass, Bundle args) {
        checkNotNull(activityClass);

        FireLog.i(this, "Start activity clean: " + activityClass.getSimpleName());

        Intent intent = new Intent(this, activityClass);

        if (args != null) {
            intent.putExtras(args);
        }

        // NEW_TASK together with CLEAR_TASK finishes every activity already in the task, including
        // this one, so Back cannot return to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void startToolBarActivity(ToolBarFragmentActivity.FragmentClass fragmentClass, Bundle args) {
        checkNotNull(fragmentClass);
        // A null title makes the started screen hide its toolbar.
        startToolBarActivity(null, fragmentClass, args);
    }

    public void startToolBarActivity(String title, ToolBarFragmentActivity.FragmentClass fragmentClass, Bundle args) {
        checkNotNull(fragmentClass);

        Bundle bundle = new Bundle();
        bundle.putSerializable(ToolBarFragmentActivity.ARG_FRAGMENT_CLASS, fragmentClass);
        bundle.putBundle(ToolBarFragmentActivity.ARG_FRAGMENT_ARGS, args);

        // Only one of the two keys is stored: the title, or the hidden flag when there is no
        // title.
        if (title != null) {
            bundle.putString(ToolBarFragmentActivity.ARG_TOOLBAR_TITLE, title);
        } else {
            bundle.putBoolean(ToolBarFragmentActivity.ARG_TOOLBAR_HIDDEN, true);
        }

        startActivity(ToolBarFragmentActivity.class, bundle);
    }

    protected void popToRootFragment() {
        // A null name with INCLUSIVE pops every entry. The pop is queued, not run at once, so the
        // stack is still full when this returns.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    protected boolean popFragment() {
        // Runs at once and returns true only if an entry was popped, so false means the back stack
        // was already empty.
        return getSupportFragmentManager().popBackStackImmediate();
    }
}
