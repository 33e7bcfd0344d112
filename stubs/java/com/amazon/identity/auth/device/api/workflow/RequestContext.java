/*
 * Stand-in for the sign-in SDK class com.amazon.identity.auth.device.api.workflow.RequestContext,
 * which no package registry serves: the app's context plus the listeners that receive the outcome
 * of the authorize requests made with it.
 */
package com.amazon.identity.auth.device.api.workflow;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;

import java.util.ArrayList;
import java.util.List;

public class RequestContext {

    private final Context context;
    private final List<AuthorizeListener> listeners = new ArrayList<>();

    private RequestContext(Context context) {
        this.context = context;
    }

    public static RequestContext create(Context context) {
        return new RequestContext(context);
    }

    public static RequestContext create(Fragment fragment) {
        return new RequestContext(fragment.requireContext());
    }

    public void registerListener(AuthorizeListener listener) {
        listeners.add(listener);
    }

    /**
     * The stand-in delivers results as soon as a request completes, so nothing is pending here.
     */
    public void onResume() {
    }

    public Context getContext() {
        return context;
    }

    public List<AuthorizeListener> getListeners() {
        return new ArrayList<>(listeners);
    }
}
