/*
 * Records one device seen during discovery: its connection type, address, observation time, power
 * state and version. Identity rests on the address alone, so equals and hashCode ignore every
 * other field, and a GenericDiscoveryInfo equals a plain DiscoveryInfo with the same address.
 */
package com.garnelix.ue.centurion.discovery;

import static com.google.common.base.Preconditions.checkNotNull;

import com.garnelix.ue.centurion.connection.ConnectionType;

public class DiscoveryInfo implements IDiscoveryInfo{

    private ConnectionType mConnectionType;
    private String mAddress;
    private long mObservationTime;
    private boolean mIsPowerOn;
    private int mVersion;

    /**
     * Connection type and address must be non-null; checkNotNull throws otherwise.
     */
    public DiscoveryInfo(ConnectionType connectionType, String address, long observationTime, boolean isPowerOn, int version){
        mConnectionType = checkNotNull(connectionType);
        mAddress = checkNotNull(address);
        mObservationTime = observationTime;
        mIsPowerOn = isPowerOn;
        mVersion = version;
    }

    @Override
    public ConnectionType getConnectionType() {
        return mConnectionType;
    }

    @Override
    public void setConnectionType(ConnectionType connectionType) {
        mConnectionType = connectionType;
    }

    @Override
    public String getAddress(){
        return mAddress;
    }

    @Override
    public boolean isPowerOn(){
        return mIsPowerOn;
    }

    @Override
    public long getObservationTime(){
        return mObservationTime;
    }

    /**
     * Lets a repeat sighting refresh the timestamp without changing equality.
     */
    public void setObservationTime(long t) {
        this.mObservationTime = t;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null) return false;

        if (!(obj instanceof DiscoveryInfo)) return false;

        DiscoveryInfo di = (DiscoveryInfo) obj;
        // The address cannot change after construction, so the hash stays stable while the object
        // sits in a hash set or map.
        return this.getAddress().equals(di.getAddress());
    }

    @Override
    public int hashCode() {
        return getAddress().hashCode();
    }

    @Override
    public int getVersion() {
        return mVersion;
    }
}
