/*
 * Builds the connection that matches a discovery result's type. For BLE and SPP the address is
 * parsed as a MAC; for WIFI it is split into host and port. Any other type, including UNKNOWN,
 * leaves the result null.
 */
package com.garnelix.ue.centurion.connection;

import com.garnelix.ue.centurion.ble.BLEConnection;
import com.garnelix.ue.centurion.discovery.IDiscoveryInfo;
import com.garnelix.ue.centurion.spp.CenturionSPPConnection;
import com.garnelix.ue.centurion.utils.MAC;
import com.garnelix.ue.centurion.wifi.WiFiConnection;

import java.net.InetSocketAddress;

public class ConnectionFactory {

    public static IConnection getConnection(IDiscoveryInfo discoveryInfo) {
        CPLConnection connection = null;
        switch (discoveryInfo.getConnectionType()) {
            case BLE:
                MAC macDev = new MAC(discoveryInfo.getAddress());
                connection = new BLEConnection(macDev);
                break;
            case SPP:
                MAC mac = new MAC(discoveryInfo.getAddress());
                connection = new CenturionSPPConnection(mac);
                break;
            case WIFI:
                // address has the form host:port
                String[] mSplit = discoveryInfo.getAddress().split(":");
                // A non-numeric port makes parseInt throw NumberFormatException, and an address
                // with no colon throws ArrayIndexOutOfBoundsException on mSplit[1].
                InetSocketAddress inetSocketAddress = new InetSocketAddress(mSplit[0], Integer.parseInt(mSplit[1]));
                connection = new WiFiConnection(inetSocketAddress);
                break;
        }
        return connection;
    }
}
