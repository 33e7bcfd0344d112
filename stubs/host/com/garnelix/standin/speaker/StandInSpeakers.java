/*
 * Stand-in for the speaker (test and start-up use only; no real speaker is rebuilt here).
 * Entry point: puts stand-in speakers around the phone Robolectric simulates. It switches the
 * phone's Bluetooth adapter on (with the permissions, location and device id the app needs),
 * lists speakers with an audio link in the A2DP profile proxy (found by the app's SPP discovery,
 * reached over an RFCOMM socket through StandInSocketShadow), and makes BLE speakers advertise to
 * the LE scanner and answer GATT connections (GattLink).
 *
 * Call install(...) before the app initialises its Bluetooth layer; register StandInSocketShadow
 * as a Robolectric shadow (@Config(shadows = StandInSocketShadow.class) or robolectric.properties)
 * for SPP; call uninstall() after the test.
 */
package com.garnelix.standin.speaker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothA2dp;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

public final class StandInSpeakers {

    /** How one speaker is set up before it is installed. */
    public static final class Spec {
        final String address;
        final String name;
        boolean audioLink = false;
        boolean ble = true;
        final List<Consumer<SpeakerState>> setup = new ArrayList<>();

        Spec(String address, String name) {
            this.address = address.toUpperCase();
            this.name = name;
        }

        /** The phone has an audio (A2DP) link to it, so the app finds it over SPP. */
        public Spec audioLink() {
            audioLink = true;
            return this;
        }

        /** It has no BLE radio: it neither advertises nor accepts GATT connections. */
        public Spec noBle() {
            ble = false;
            return this;
        }

        /** It asks for the button to be pressed before a phone may talk to it over BLE. */
        public Spec requireAuthorization() {
            return with(state -> state.requireAuthorization = true);
        }

        public Spec features(FeatureTable table) {
            return with(state -> state.features = table);
        }

        public Spec networks(WifiNetwork... networks) {
            return with(state -> Collections.addAll(state.networksInRange, networks));
        }

        /** Any other starting state. */
        public Spec with(Consumer<SpeakerState> change) {
            setup.add(change);
            return this;
        }
    }

    /** A speaker at this address (one of the vendor prefixes the app accepts, e.g. C0:28:8D). */
    public static Spec speaker(String address, String name) {
        return new Spec(address, name);
    }

    private static volatile StandInSpeakers current;

    private final Application application;
    private final Air air = new Air();
    private final Map<String, SpeakerCore> speakers = new LinkedHashMap<>();
    private final Map<String, Spec> specs = new LinkedHashMap<>();
    private final BluetoothA2dp a2dp;
    private final Thread advertiser;
    private volatile boolean running = true;
    private boolean warned;

    private StandInSpeakers(Application application, Spec... list) {
        this.application = application;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean wasOn = adapter.isEnabled();
        preparePhone(application);
        a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        for (Spec spec : list) {
            SpeakerState state = new SpeakerState(spec.address, spec.name);
            state.a2dpConnected = spec.audioLink;
            for (Consumer<SpeakerState> change : spec.setup) {
                change.accept(state);
            }
            SpeakerCore core = new SpeakerCore(state, air);
            speakers.put(spec.address, core);
            specs.put(spec.address, spec);
            BluetoothDevice device = adapter.getRemoteDevice(spec.address);
            shadowOf(device).setName(spec.name);
            if (spec.audioLink) {
                shadowOf(a2dp).addDevice(device, BluetoothProfile.STATE_CONNECTED);
            }
            if (spec.ble) {
                shadowOf(device).setGattConnectionInterceptor(
                        gatt -> GattLink.accept(core, gatt, spec.address));
            }
            core.addListener(this::reachabilityChanged);
        }
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        // as on a phone: Bluetooth comes on, then the speakers' audio links come up
        if (!wasOn) {
            application.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_OFF)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        }
        for (Spec spec : list) {
            if (spec.audioLink) {
                announceAudioLink(adapter.getRemoteDevice(spec.address), true);
            }
        }
        advertiser = new Thread(this::advertise, "stand-in speakers advertising");
        advertiser.setDaemon(true);
        advertiser.start();
    }

    /** Puts these speakers around the phone, replacing any installed before. */
    public static synchronized StandInSpeakers install(Spec... list) {
        uninstallCurrent();
        current = new StandInSpeakers(RuntimeEnvironment.getApplication(), list);
        return current;
    }

    public static StandInSpeakers current() {
        return current;
    }

    public static synchronized void uninstallCurrent() {
        if (current != null) {
            current.uninstall();
        }
    }

    /** Switches every speaker off for good and stops advertising. */
    public synchronized void uninstall() {
        running = false;
        advertiser.interrupt();
        // A round under way still calls into the scans; the next test's app must not start meanwhile.
        try {
            advertiser.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (SpeakerCore core : speakers.values()) {
            core.dropLinks();
        }
        air.shutdown();
        if (current == this) {
            current = null;
        }
    }

    /** The speaker at this address (its state and its knobs), or null. */
    public SpeakerCore speaker(String address) {
        return speakers.get(address.toUpperCase());
    }

    /** The user pairs this speaker in the phone's Bluetooth settings: its audio link comes up, as audioLink() gives. */
    public synchronized void pairClassic(String address) {
        Spec spec = specs.get(address.toUpperCase());
        SpeakerCore core = speakers.get(address.toUpperCase());
        spec.audioLink = true;
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(spec.address);
        shadowOf(a2dp).addDevice(device, BluetoothProfile.STATE_CONNECTED);
        synchronized (core) {
            core.state().a2dpConnected = true;
        }
        announceAudioLink(device, true);
    }

    public List<SpeakerCore> speakers() {
        return new ArrayList<>(speakers.values());
    }

    /** The speaker the phone can open an RFCOMM link to at this address, or null. */
    SpeakerCore classicSpeaker(String address) {
        Spec spec = specs.get(address.toUpperCase());
        return spec != null && spec.audioLink ? speakers.get(spec.address) : null;
    }

    /** The phone's side: Bluetooth on, permissions granted, location on, a device id. */
    private static void preparePhone(Application application) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(application).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putInt(application.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        LocationManager location = (LocationManager) application.getSystemService(android.content.Context.LOCATION_SERVICE);
        if (location != null) {
            shadowOf(location).setLocationEnabled(true);
            shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        }
        String id = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.length() < 12) {
            Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "5a17e0c2d9b34f61");
        }
    }

    /** A speaker with an audio link drops it while it is off or rebooting, and takes it up again. */
    private void reachabilityChanged(SpeakerCore core, boolean reachable) {
        Spec spec = specs.get(core.address());
        if (spec == null || !spec.audioLink || !running) {
            return;
        }
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(core.address());
        ShadowBluetoothA2dp shadow = shadowOf(a2dp);
        if (reachable) {
            shadow.addDevice(device, BluetoothProfile.STATE_CONNECTED);
        } else {
            shadow.removeDevice(device);
        }
        synchronized (core) {
            core.state().a2dpConnected = reachable;
        }
        announceAudioLink(device, reachable);
    }

    private void announceAudioLink(BluetoothDevice device, boolean connected) {
        application.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothProfile.EXTRA_STATE,
                        connected ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED)
                .putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE,
                        connected ? BluetoothProfile.STATE_DISCONNECTED : BluetoothProfile.STATE_CONNECTED));
    }

    /** Every BLE speaker that is up sends its advertisement to each running scan, four times a second. */
    private void advertise() {
        while (running) {
            try {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothLeScanner scanner = adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
                if (scanner != null) {
                    ShadowBluetoothLeScanner shadow = Shadow.extract(scanner);
                    List<ScanCallback> scans = new ArrayList<>(shadow.getScanCallbacks());
                    for (SpeakerCore core : speakers.values()) {
                        Spec spec = specs.get(core.address());
                        if (!spec.ble || !core.acceptsBleLinks() || scans.isEmpty()) {
                            continue;
                        }
                        ScanResult result = new ScanResult(adapter.getRemoteDevice(core.address()),
                                ScanRecord.parseFromBytes(core.advertisement()), -55,
                                SystemClock.elapsedRealtimeNanos());
                        for (ScanCallback scan : scans) {
                            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                        }
                    }
                }
                Thread.sleep(250);
            } catch (InterruptedException | Error e) {
                return; // uninstalled, or the test's environment is gone
            } catch (RuntimeException e) {
                // most often a scan started or stopped while the list was read: next round retries
                if (!warned) {
                    warned = true;
                    System.err.println("stand-in speakers: advertising round failed: " + e);
                }
            }
        }
    }
}
