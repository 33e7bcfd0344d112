/*
 * Holds a named equalizer setting as five band levels from bass to treble, which Jackson reads
 * through the annotated constructor and writes through the annotated fields. Instances are mutable
 * through their setters. They compare by value: equals and hashCode both use the profile name and
 * all five bands, so two profiles match only when all six fields match.
 */
package com.garnelix.logiux.newjackcity.model;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;

import java.util.Objects;

public class EqualizerProfile {

    /**
     * Integer codes 0 to 4 for four preset equalizer modes and one custom mode; they are plain
     * constants that nothing in this class reads.
     */
    public static final int EQ_MODE_VOICES = 0;
    public static final int EQ_MODE_CRAMPED_SPACES = 1;
    public static final int EQ_MODE_BASS_JUMP = 2;
    public static final int EQ_MODE_STANDARD = 3;
    public static final int EQ_MODE_CUSTOM = 4;

    /**
     * Each JSON key matches its field name, so output uses the keys profile, bass, midBass, mid,
     * midTreble and treble.
     */
    @JsonProperty("profile")
    private String profile;
    @JsonProperty("bass")
    private int bass;
    @JsonProperty("midBass")
    private int midBass;
    @JsonProperty("mid")
    private int mid;
    @JsonProperty("midTreble")
    private int midTreble;
    @JsonProperty("treble")
    private int treble;

    /**
     * Jackson builds instances through this constructor, binding each JSON key to the parameter
     * annotated with the same name.
     */
    @JsonCreator
    public EqualizerProfile(@JsonProperty("profile") String profile, @JsonProperty("bass") int bass,
                            @JsonProperty("midBass") int midBass, @JsonProperty("mid") int mid,
                            @JsonProperty("midTreble") int midTreble, @JsonProperty("treble") int treble) {
        this.profile = profile;
        this.bass = bass;
        this.midBass = midBass;
        this.mid = mid;
        this.midTreble = midTreble;
        this.treble = treble;
    }

    public String getProfile() {
        return profile;
    }

    public int getBass() {
        return bass;
    }

    public int getMidBass() {
        return midBass;
    }

    public int getMid() {
        return mid;
    }

    public int getMidTreble() {
        return midTreble;
    }

    public int getTreble() {
        return treble;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public void setBass(int bass) {
        this.bass = bass;
    }

    public void setMidBass(int midBass) {
        this.midBass = midBass;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public void setMidTreble(int midTreble) {
        this.midTreble = midTreble;
    }

    public void setTreble(int treble) {
        this.treble = treble;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj != null && obj instanceof EqualizerProfile) {
            EqualizerProfile comparingProfile = (EqualizerProfile) obj;
            // Names are compared with String.equals, so a null profile on this side throws
            // NullPointerException, while a null profile on the other side just gives false.
            return this.getProfile().equals(comparingProfile.getProfile()) &&
                    this.getBass() == comparingProfile.getBass() &&
                    this.getMidBass() == comparingProfile.getMidBass() &&
                    this.getMid() == comparingProfile.getMid() &&
                    this.getMidTreble() == comparingProfile.getMidTreble() &&
                    this.getTreble() == comparingProfile.getTreble();

        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal profiles hash alike;
        // Objects.hash also accepts a null profile.
        return Objects.hash(profile, bass, midBass, mid, midTreble, treble);
    }
}
