/*
 * Declares an empty class with no state or behaviour of its own.
 */
package com.garnelix.logiux.newjackcity.model;

public class EqualizerStatus {
}
