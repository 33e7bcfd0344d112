package com.garnelix.logiux.newjackcity.eventbus.event;

/**
 * Stateless marker; the class is the only signal subscribers get.
 */
public class OnboardingUsernameSetupStartEvent {
  // this event is fired when setup is finished and speaker is online
  // this is only to switch to pandora/etc. screen while waiting for
  // call directory promotion to finish
}
