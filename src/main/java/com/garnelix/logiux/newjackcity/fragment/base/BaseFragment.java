/*
 * Base fragment that logs through FireLog each time any subclass starts, after the framework's own
 * onStart has run.
 */
package com.garnelix.logiux.newjackcity.fragment.base;

import androidx.fragment.app.Fragment;

import com.garnelix.logiux.newjackcity.logging.FireLog;

public class BaseFragment extends Fragment {

    @Override
    public void onStart() {
        super.onStart();
        FireLog.i(this, "Fragment start.");
    }
}
