package com.garnelix.logiux.newjackcity.eventbus.event;

/**
 * Stateless marker; receivers react only to this type, with no data.
 */
public class SkipOnboardingEvent {
  // This event is fired when the Main App skips onboarding because it launched
  // without a speaker. This will be handled by OnboardingActivity in order to
  // finish the Activity.
  // This is only used in the Main App project.
}
