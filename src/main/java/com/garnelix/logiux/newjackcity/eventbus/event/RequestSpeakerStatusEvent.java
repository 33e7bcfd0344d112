package com.garnelix.logiux.newjackcity.eventbus.event;

// This event was made for the QsJrN project. After reconnecting to a device
// it will be the replacement for the SpeakerStatusRequestEvent in the Main App
// project to prevent unsichronized or conflicting events originating from different
// EventBus instances.
public class RequestSpeakerStatusEvent {
}
