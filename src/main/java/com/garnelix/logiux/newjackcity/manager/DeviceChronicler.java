package com.garnelix.logiux.newjackcity.manager;

import com.google.common.base.Preconditions;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.ChroniclerUpdatedEvent;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.ue.centurion.connection.ConnectionType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Keeps every device ever recorded, keyed by address, and writes the whole set to Prefs as one
 * JSON array after each change.
 */
public class DeviceChronicler {

    private static final String TAG = "DeviceChronicler";
    /**
     * volatile so the double-checked get() never hands out a partly constructed instance.
     */
    private static volatile DeviceChronicler mInstance;

    // ----------------------------------------------------------------------
    // region Members
    // ----------------------------------------------------------------------

    /**
     * Map of recorded devices keyed by address for quick access
     */
    private Map<String, DeviceRec> mDeviceSessionMap = new HashMap<String, DeviceRec>();

    // endregion

    // ----------------------------------------------------------------------
    // region Methods - Static Lifecycle
    // ----------------------------------------------------------------------

    /**
     * Returns a singleton instance of DeviceChronicler.
     *
     * @return The singleton instance.
     */
    public static DeviceChronicler get() {
        // The first call loads the stored records from Prefs, so Prefs.get() must be usable by
        // then.
        if (mInstance == null) {
            synchronized (DeviceChronicler.class) {
                if (mInstance == null) {
                    mInstance = new DeviceChronicler();
                }
            }
        }
        return mInstance;
    }

    // endregion

    // ----------------------------------------------------------------------
    // region Methods - Lifecycle
    // ----------------------------------------------------------------------

    /**
     * Constructor
     */
    private DeviceChronicler() {
        List<DeviceRec> deviceRecs = loadDevices();
        for (DeviceRec deviceRec : deviceRecs) {
            // If stored data holds the same address twice, the later entry wins.
            addDeviceRec(deviceRec);
        }
    }

    // endregion

    // ----------------------------------------------------------------------
    // region Methods - Public
    // ----------------------------------------------------------------------

    /**
     * Records a device in the DeviceChronicler.
     *
     * @param deviceIdentifierRec The device to record.
     * @return True if added, false otherwise.
     */
    public boolean recordDevice(final DeviceRec deviceIdentifierRec) {
        boolean added = false;
        // An address already known keeps its stored record; the passed record is dropped, not
        // merged.
        if (mDeviceSessionMap.containsKey(Preconditions.checkNotNull(deviceIdentifierRec).getAddress()) == false) {
            mDeviceSessionMap.put(deviceIdentifierRec.getAddress(), deviceIdentifierRec);

            saveDevices(mDeviceSessionMap.values());

            added = true;
        } else {
            // The unchanged map is still saved and the event below is still posted, so listeners
            // see an update either way.
            saveDevices(mDeviceSessionMap.values());
        }
        // Posted after the save, for new and already known addresses alike.
        NJCEventBus.get().post(new ChroniclerUpdatedEvent(deviceIdentifierRec.getAddress()));
        return added;
    }


    /**
     * Record a device in the DeviceChronicler.
     *
     * @param address                  Address of the device.
     * @param connectionType           Device's connection type.
     * @param name                     Device name.
     * @param color                    Device color.
     * @param model                    Device Model
     * @param serialNumber             Device serial number
     * @param addedTime                Datestamp for when you first met this device.
     * @param isRemotePowerOnSupported Does the device support remote power on.
     * @param isRemotePowerOnEnabled   Whether we should power you on remotely.
     * @param isSpeakerSoundsEnabled   Whether speaker sounds are enabled for this device
     * @param bleBeaconVersion         What beacon version does this device support
     * @return True if added, false otherwise.
     */
    public boolean recordDevice(String address,
                                ConnectionType connectionType,
                                String name,
                                int color,
                                int model,
                                String serialNumber,
                                long addedTime,
                                boolean isRemotePowerOnSupported,
                                boolean isRemotePowerOnEnabled,
                                boolean isSpeakerSoundsEnabled,
                                int bleBeaconVersion) {

        DeviceRec deviceRec = new DeviceRec(Preconditions.checkNotNull(address),
                Preconditions.checkNotNull(connectionType),
                Preconditions.checkNotNull(name),
                color,
                model,
                serialNumber,
                addedTime,
                isRemotePowerOnSupported,
                isRemotePowerOnEnabled,
                isSpeakerSoundsEnabled,
                bleBeaconVersion);

        return recordDevice(deviceRec);
    }


    /**
     * Forget a device in the DeviceChronicler.  This will remove the
     * device from the list of devices ever recorded.
     *
     * @param deviceAddress The address of the device to forget.
     * @return True if removed, false otherwise.
     */
    public boolean forgetDevice(final String deviceAddress) {
        boolean removed = false;

        // A null address throws NullPointerException. Storage is rewritten only when something was
        // removed, and no event is posted.
        if (mDeviceSessionMap.remove(Preconditions.checkNotNull(deviceAddress)) != null) {
            removed = true;
        }

        if (removed) {
            saveDevices(mDeviceSessionMap.values());
        }

        return removed;
    }

    /**
     * Returns the recorded device with the given address.
     *
     * @param deviceAddress Address of the device.
     * @return The device record, or null if the address is null or unknown.
     */
    public DeviceRec getDeviceRec(final String deviceAddress) {
        DeviceRec deviceRec = null;

        // Unlike isDeviceKnown, a null address returns null instead of throwing.
        if (deviceAddress != null) {
            deviceRec = mDeviceSessionMap.get(deviceAddress);
        }

        return deviceRec;
    }

    /**
     * Queries whether a device is already known to us.
     *
     * @param id Hardware address of the device.
     * @return True if known, false otherwise.
     */
    public boolean isDeviceKnown(final String id) {
        return mDeviceSessionMap.containsKey(Preconditions.checkNotNull(id));
    }

    /**
     * @return A list of all recorded devices.
     */
    public List<DeviceRec> getDeviceRecs() {
        // A new list, but the DeviceRec objects are shared; changing one alters the in-memory
        // record and reaches storage only at the next save.
        return new ArrayList<>(mDeviceSessionMap.values());
    }

    /**
     * @return The last recorded device added
     */
    public DeviceRec getLastAddedDeviceRec() {
        // Requires at least one record: with none, get(0) throws IndexOutOfBoundsException. On
        // equal addedTime the first record in map order is kept, and HashMap order is unspecified.
        DeviceRec lastAdded = getDeviceRecs().get(0);
        for (DeviceRec dr : getDeviceRecs()) {
            if (lastAdded.getAddedTime() < dr.getAddedTime()) {
                lastAdded = dr;
            }
        }
        return lastAdded;
    }

    // endregion

    // ----------------------------------------------------------------------
    // region Methods - Private
    // ----------------------------------------------------------------------

    /**
     * Internally adds a new DeviceRec to the session. This is to make
     * accessing the device records a little easier.
     *
     * @param deviceRec The device record to add.
     */
    private void addDeviceRec(final DeviceRec deviceRec) {
        // The address is the key; changing it later through setAddress leaves the record under its
        // old key.
        mDeviceSessionMap.put(deviceRec.getAddress(), deviceRec);
    }

    /**
     * Saves the discovered devices to preferences.
     *
     * @param devicRecrs The devices to save.
     */
    private void saveDevices(final Collection<DeviceRec> devicRecrs) {
        try {
            // If serialization fails nothing is written and the in-memory map still holds the
            // change.
            ObjectMapper om = new ObjectMapper();
            Prefs.get().setDeviceRecCollection(om.writeValueAsString(devicRecrs));
        } catch (IOException e) {
            FireLog.e(TAG, e, "Failed to save device records to preferences");
        }
    }

    /**
     * Loads the discovered devices from preferences.
     *
     * @return The devices that were loaded.
     */
    private List<DeviceRec> loadDevices() {
        String deviceJson = Prefs.get().getDeviceRecCollection();
        List<DeviceRec> recs = new ArrayList<>();

        try {
            // No stored value gives an empty list.
            if (deviceJson != null) {
                ObjectMapper om = new ObjectMapper();
                DeviceRec[] dirs = om.readValue(deviceJson, DeviceRec[].class);
                // Arrays.asList gives a fixed-size list; the constructor only iterates it.
                recs = Arrays.asList(dirs);
            }
        } catch (IOException e) {
            // Unreadable JSON is logged and gives an empty list, so the chronicler starts with no
            // devices.
            FireLog.e(TAG, e, "Failed to load device records to preferences");
        }

        return recs;
    }

    //endregion
}
