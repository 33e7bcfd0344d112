package com.garnelix.logiux.newjackcity.eventbus.event;

/**
 * Carries no data; the class alone is what handlers receive.
 */
public class OnboardingCompleteEvent {
  // This event is fired when the Onboarding flow has been completed. (Used in the
  // SpeakerSetupHelpActivity to return to Home)
  // This is only used in the setup/QsJrN project.
}
