package com.garnelix.logiux.newjackcity.eventbus.event;

/**
 * Event that can be produced by a Fragment, handled by SpeakerSetupHelpActivity.
 */
public class AllSpeakerModelsHelpEvent {
}
