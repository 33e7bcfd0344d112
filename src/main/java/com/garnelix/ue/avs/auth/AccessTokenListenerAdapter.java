package com.garnelix.ue.avs.auth;

/**
 * Adapter used for the {@link AccessTokenListener}.
 */
public class AccessTokenListenerAdapter implements AccessTokenListener {
  /**
   * Both callbacks do nothing, so subclasses override only the one they need.
   */
  @Override
  public void onAccessTokenReceived(String accessToken) {
  }

  @Override
  public void onAccessTokenFailed() {
  }
}
