/*
 * Suppresses directives of a dialog that has been stopped. After stopCurrentRequest is called,
 * isRequestBlocked reports true for any directive whose non-empty dialog request ID the shared
 * DialogRequestIdAuthority still treats as current; blockDirective then only logs the dropped
 * directive.
 */
package com.garnelix.ue.avs.lib.v20160207;

import android.text.TextUtils;

import com.garnelix.ue.avs.lib.v20160207.message.response.Directive;
import com.garnelix.ue.avs.tools.AVSLogUtils;

/**
 * This class tracks the current request and blocks directives belonging to it once it has been stopped
 *
 */
public class CurrentRequestTracker {

    private static final String TAG = CurrentRequestTracker.class.getSimpleName();

    private DialogRequestIdAuthority currentRequestID;
    /**
     * Only ever set to true, by stopCurrentRequest, so blocking stays active for the tracker's
     * lifetime; which directives it hits depends on which ID the authority treats as current.
     */
    private boolean stopCurrentRequest;
    private AVSController avsController;

    public CurrentRequestTracker(DialogRequestIdAuthority currentRequestID, AVSController avsController) {
        this.currentRequestID = currentRequestID;
        this.avsController = avsController;
    }

    public void stopCurrentRequest() {
        this.stopCurrentRequest = true;
    }

    public boolean isRequestBlocked(Directive directive) {
        if (stopCurrentRequest) {
            AVSLogUtils.LOGD(TAG, "dialog id: " + directive.getDialogRequestId());
            // Directives without a dialog request ID are never blocked, even after a stop.
            if (!TextUtils.isEmpty(directive.getDialogRequestId())) {
                if (currentRequestID.isCurrentDialogRequestId(directive.getDialogRequestId())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void blockDirective(Directive directive) {
        AVSLogUtils.LOGD(TAG, "blocked directive: " + directive.getName());
        //SpeechRecognizer.ExpectSpeech directives are dropped silently,
        //SpeechSynthesizer.Speak directives are logged as ignored
        if (directive.getName().equals(AVSAPIConstants.SpeechRecognizer.Directives.ExpectSpeech.NAME)) {

        }
        if (directive.getName().equals(AVSAPIConstants.SpeechSynthesizer.Directives.Speak.NAME)) {
            AVSLogUtils.LOGD(TAG, "ignore speech request");
        }
    }
}
