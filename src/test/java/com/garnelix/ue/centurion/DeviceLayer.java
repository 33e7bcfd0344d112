package com.garnelix.ue.centurion;

import com.garnelix.ue.centurion.ble.BLEDiscoverer;
import com.garnelix.ue.centurion.ble.BLERxClient;
import com.garnelix.ue.centurion.eventbus.CenturionEventBus;
import com.garnelix.ue.centurion.grouping.ReceiverManager;
import com.garnelix.ue.centurion.spp.SPPDiscoverer;
import com.garnelix.ue.centurion.wifi.WiFiDiscoverer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Starts the device layer the way the app does (CenturionConfig with SimpleDeviceFactory). Its
 * singletons outlive a test inside one Robolectric sandbox, so each start begins from new ones.
 */
public final class DeviceLayer {

    private DeviceLayer() {
    }

    /** Forgets the layer's singletons (they keep the first test's Application otherwise). */
    public static void reset() {
        clear(DeviceManager.class, "mInstance");
        clear(ReceiverManager.class, "mInstance");
        clear(BLEDiscoverer.class, "mInstance");
        clear(SPPDiscoverer.class, "mInstance");
        clear(WiFiDiscoverer.class, "mInstance");
        clear(BLERxClient.class, "mInstance");
        clear(CenturionConfig.class, "mCenturionConfig");
        clear(CenturionEventBus.class, "instance");
    }

    /** A fresh layer, initialised as the app's Application does, on the current Application. */
    public static void start() {
        reset();
        new CenturionConfig.Builder()
                .deviceFactory(new SimpleDeviceFactory())
                .setEnableLog(Boolean.getBoolean("centurion.log"))
                .build()
                .init(RuntimeEnvironment.getApplication())
                .toBlocking()
                .single();
    }

    private static void clear(Class<?> owner, String field) {
        try {
            Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
