package com.garnelix.logiux.newjackcity.fragment;

/**
 * Implemented by onboarding screens that deal with a lost speaker connection themselves, for
 * example while the speaker restarts or re-pairs. OnboardingActivity asks the current screen before
 * it shows its own "speaker disconnected" overlay.
 */
public interface ISpeakerDisconnectHandler {

    /**
     * True when this screen handles the disconnection, so the activity shows no overlay.
     */
    boolean canHandleSpeakerDisconnected();
}
