package com.garnelix.ue.centurion.device;

/**
 * Priorities for commands transmission
 */

public enum Priority {
    /**
     * Declaration order fixes ordinal() and compareTo(), giving Low < Normal < High < Urgent.
     * Reordering the constants changes both.
     */
    Low,
    Normal,
    High,
    Urgent,
}
