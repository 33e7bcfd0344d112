package com.garnelix.logiux.newjackcity.eventbus.event;

import com.garnelix.logiux.newjackcity.R;

public class PrivacyPolicyEvent {

    // This event is fired when the user selects the Privacy Policy in the
    // settings.
    // This is only used in the Main App project.

    public final int urlId;

    /**
     * urlId is a string resource id, not the URL; resolve it via getString.
     */
    public PrivacyPolicyEvent() {
        urlId = R.string.support_privacy_policy_url;
    }
}
