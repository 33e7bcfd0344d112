/*
 * Wraps an Exception in a final public field so subscribers receive the failure.
 */
package com.garnelix.logiux.newjackcity.eventbus.event;

public class ErrorEvent {
  public final Exception exception;

  public ErrorEvent(Exception exception) {
    this.exception = exception;
  }
}
