package com.garnelix.logiux.newjackcity;

import com.garnelix.standin.speaker.StandInSpeakers;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric makes a new Application for every test but keeps the classes, so the app's process-wide
 * singletons would outlive a test with the previous test's context. Before each test's application is
 * created this drops them, as a new process would, so that NJCApplication sets the app up anew.
 * Registered in META-INF/services.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {

    private static final String[][] SINGLETONS = {
            {"com.garnelix.logiux.newjackcity.NJCApplication", "sInstance"},
            {"com.garnelix.logiux.newjackcity.manager.ConfigManager", "mInstance"},
            {"com.garnelix.logiux.newjackcity.manager.PresetProfiles", "mInstance"},
            {"com.garnelix.logiux.newjackcity.manager.Prefs", "mInstance"},
            {"com.garnelix.logiux.newjackcity.manager.DeviceChronicler", "mInstance"},
            {"com.garnelix.logiux.newjackcity.helper.ReceiverCache", "sCacher"},
            {"com.garnelix.logiux.newjackcity.logging.FireLog", "mHooks"},
            {"com.garnelix.logiux.newjackcity.utils.GeoIPFetcher", "instance"},
            {"com.garnelix.logiux.newjackcity.analytics.AnalyticsManager", "mInstance"},
            {"com.garnelix.logiux.newjackcity.eventbus.NJCEventBus", "sharedInstance"},
            {"org.greenrobot.eventbus.EventBus", "defaultInstance"},
            {"com.garnelix.ue.avs.auth.AuthorizationManager", "sInstance"},
            {"com.garnelix.ue.avs.tools.AVSPrefs", "mInstance"},
            {"com.garnelix.ue.centurion.DeviceManager", "mInstance"},
            {"com.garnelix.ue.centurion.grouping.ReceiverManager", "mInstance"},
            {"com.garnelix.ue.centurion.ble.BLEDiscoverer", "mInstance"},
            {"com.garnelix.ue.centurion.ble.BLERxClient", "mInstance"},
            {"com.garnelix.ue.centurion.spp.SPPDiscoverer", "mInstance"},
            {"com.garnelix.ue.centurion.wifi.WiFiDiscoverer", "mInstance"},
            {"com.garnelix.ue.centurion.CenturionConfig", "mCenturionConfig"},
            {"com.garnelix.ue.centurion.eventbus.CenturionEventBus", "instance"},
    };

    @Override
    public void onSetupApplicationState() {
        StandInSpeakers.uninstallCurrent();
        // An earlier test's app may have installed a crash handler that ends the process (the test JVM).
        Thread.setDefaultUncaughtExceptionHandler(null);
        for (String[] singleton : SINGLETONS) {
            try {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                if (Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    if (field.get(null) instanceof java.util.Collection) {
                        ((java.util.Collection<?>) field.get(null)).clear();
                    } else {
                        field.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError("no singleton " + singleton[0] + "." + singleton[1], e);
            }
        }
    }
}
