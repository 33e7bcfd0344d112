/*
 * Carries a speakerModel string in a final public field, stored unchecked.
 */
package com.garnelix.logiux.newjackcity.eventbus.event;

public class SpeakerModelHelpEvent {

    public final String speakerModel;

    public SpeakerModelHelpEvent(String speakerModel) {
        this.speakerModel = speakerModel;
    }
}
