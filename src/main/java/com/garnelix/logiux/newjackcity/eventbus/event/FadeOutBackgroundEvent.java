/*
 * Field-less event that carries no data, so subscribers match it by type alone.
 */
package com.garnelix.logiux.newjackcity.eventbus.event;

public class FadeOutBackgroundEvent {
}
