/*
 * Mutable reconnection settings: the number of tries (default 1) and the delay between tries
 * (default 2000). The setters accept any value without checks.
 */
package com.garnelix.ue.centurion.connection;

public final class ConnectionParams {
    private int reconnectionTryCount = 1;
    private long reconnectionDelay = 2000L;

    public void setReconnectionTryCount(int reconnectionTryCount) {
        this.reconnectionTryCount = reconnectionTryCount;
    }

    public void setReconnectionDelay(long reconnectionDelay) {
        this.reconnectionDelay = reconnectionDelay;
    }

    public int getReconnectionTryCount() {
        return reconnectionTryCount;
    }

    public long getReconnectionDelay() {
        return reconnectionDelay;
    }
}
