package com.garnelix.logiux.newjackcity.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.parceler.Parcel;
import org.parceler.ParcelConverter;
import org.parceler.ParcelPropertyConverter;
import org.parceler.Parcels;

/**
 * A network identified by SSID and security type, holding every access point (BSSID) seen for it,
 * strongest first.
 */
@Parcel
public class WiFi {
  public static final int INVALID_ASSOCIATION_INDEX = -1;
  int mChannel;
  int mSignalStrength;
  boolean mVisible;
  boolean mConnected;
  int mSecurityType;
  String mSSID;
  int mAssociationIndex;
  // List of all the access points (BSSIDs), sorted from strongest to weakest signal strength.
  @ParcelPropertyConverter(AccessPointListParcelConverter.class)
  List<AccessPoint> mAccessPoints = new ArrayList<>();

  public WiFi() {} // Parcel needs the no arg constructor.

  public WiFi(String ssid, boolean isConnected) {
    mSSID = ssid;
    mConnected = isConnected;
  }

  /**
   * The given BSSID and signal strength become the first access point; mSignalStrength is not set
   * here, so getSignalStrength() stays 0 and getRSSI() gives the strongest access point.
   */
  public WiFi(byte[] bssid, int channel, boolean visible, boolean connected, int index,
      String ssid, int signalStrength, int securityCode) {
    mChannel = channel;
    mVisible = visible;
    mConnected = connected;
    mAssociationIndex = index;
    mSSID = ssid;
    mSecurityType = securityCode;

    mAccessPoints.add(new AccessPoint(bssid, signalStrength));
  }

  public int getAssociationIndex() {
    return mAssociationIndex;
  }

  /**
   * Any index other than -1 counts as associated; the other two constructors leave the index at 0.
   */
  public boolean isAssociated() {
    return mAssociationIndex != INVALID_ASSOCIATION_INDEX;
  }

  public List<AccessPoint> getAccessPoints() {
    return mAccessPoints;
  }

  public void addAccessPoint(List<AccessPoint> ap) {
    for (AccessPoint accessPoint : ap) {
      addAccessPoint(accessPoint);
    }
  }

  /**
   * Adds a new AP to the list if it isn't already present. Sorts list by signal strength.
   */
  public void addAccessPoint(AccessPoint ap) {
    // Discard duplicates.
    for (int i = 0; i < mAccessPoints.size(); ++i) {
      // BSSIDs match by content, not by array identity; on a match the access point already in the
      // list and its RSSI are kept.
      if (Arrays.equals(mAccessPoints.get(i).getBSSID(), ap.getBSSID())) {
        return;
      }
    }

    // Find the index in which to insert the AP based on RSSI.
    for (int i = 0; i < mAccessPoints.size(); ++i) {
      // Strict comparison puts a new access point after existing ones of equal RSSI. Example:
      // adding -50 to [-40, -60] gives [-40, -50, -60].
      if (mAccessPoints.get(i).getRSSI() < ap.getRSSI()) {
        mAccessPoints.add(i, ap);
        return;
      }
    }

    // If we got here then this AP must be the weakest.
    mAccessPoints.add(ap);
  }

  public String getSSID() {
    return mSSID;
  }

  public int getRSSI() {
    // An empty list reports 0 rather than failing.
    if (mAccessPoints.size() == 0) {
      return 0;
    } else {
      // Assume the strongest RSSI is the first element in the list.
      return mAccessPoints.get(0).getRSSI();
    }
  }

  /**
   * Gets the strongest AP's BSSID.
   */
  public byte[] getBSSID() {
    // An empty list gives an empty array, never null.
    if (mAccessPoints.size() == 0) {
      return new byte[0];
    } else {
      return mAccessPoints.get(0).getBSSID();
    }
  }

  public int getChannel() {
    return mChannel;
  }

  public boolean isVisible() {
    return mVisible;
  }

  public void setVisible(boolean visible) {mVisible = visible;}

  public boolean isConnected() {
    return mConnected;
  }

  public void setConnected(boolean connected) {mConnected = connected;}

  public int getSignalStrength() {
    return mSignalStrength;
  }

  public int getSecurityType() {
    return mSecurityType;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    WiFi network = (WiFi) o;
    // Equality ignores BSSIDs, channel, visibility and connection state.
    return mSSID.equals(network.getSSID()) && mSecurityType == network.getSecurityType();
  }

  @Override
  public int hashCode() {
    return 31 * (mSSID == null ? 0 : mSSID.hashCode()) + mSecurityType;
  }

  @Parcel
  public static class AccessPoint {
    int mRSSI;
    byte[] mBSSID;

    public AccessPoint() {} // Parcel needs the no arg constructor.

    public AccessPoint(byte[] bssid, int rssi) {
      mBSSID = bssid;
      mRSSI = rssi;
    }

    public byte[] getBSSID() {
      return mBSSID;
    }

    public int getRSSI() {
      return mRSSI;
    }
  }

  // Converter class to parcel List<AccessPoint>.
  public static class AccessPointListParcelConverter implements
      ParcelConverter<List<AccessPoint>> {
    @Override
    public void toParcel(List<AccessPoint> list, android.os.Parcel dest) {
      // A size of -1 marks a null list; fromParcel returns null for any negative size.
      if (list == null) {
        dest.writeInt(-1);
        return;
      }

      dest.writeInt(list.size());
      for (AccessPoint ap : list) {
        // Each access point is written through its own wrapper, so fromParcel must read them back
        // with readParcelable in the same order.
        dest.writeParcelable(Parcels.wrap(ap), 0);
      }
    }

    @Override
    public List<AccessPoint> fromParcel(android.os.Parcel parcel) {
      int listSize = parcel.readInt();
      if (listSize < 0) {
        return null;
      }

      List<AccessPoint> accessPoints = new ArrayList<>();
      for (int i = 0; i < listSize; ++i) {
        accessPoints.add((AccessPoint) Parcels.unwrap(parcel.readParcelable(
            AccessPoint.class.getClassLoader())));
      }
      return accessPoints;
    }
  }
}
