package com.garnelix.ue.centurion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garnelix.standin.speaker.SpeakerCore;
import com.garnelix.standin.speaker.StandInSpeakers;
import com.garnelix.ue.centurion.ble.BLEDiscoverer;
import com.garnelix.ue.centurion.connection.ConnectionType;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.devicedata.FileReadData;
import com.garnelix.ue.centurion.discovery.GenericDiscoveryInfo;
import com.garnelix.ue.centurion.eventbus.event.AuthorizationFailedEvent;
import com.garnelix.ue.centurion.eventbus.event.AuthorizationStatus;
import com.garnelix.ue.centurion.eventbus.event.DeviceConnectedEvent;
import com.garnelix.ue.centurion.eventbus.event.DeviceFoundEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** The device layer over BLE (RxAndroidBle on Robolectric's LE shadows) against stand-in speakers. */
@RunWith(RobolectricTestRunner.class)
public class BleSpeakerTest {

    private static final String FIRST = "C0:28:8D:00:00:11";
    private static final String SECOND = "88:C6:26:00:00:22";
    /**
     * Assigned by each test's install and uninstalled in tearDown.
     */
    private StandInSpeakers speakers;

    @After
    public void tearDown() {
        speakers.uninstall();
    }

    @Test
    public void discoveryFindsBothSpeakersAndOneConnects() throws Exception {
        speakers = StandInSpeakers.install(StandInSpeakers.speaker(FIRST, "Left"),
                StandInSpeakers.speaker(SECOND, "Right"));
        BusRecorder bus = BusRecorder.listen();

        BLEDiscoverer.getInstance().beginDeviceSearch();

        Set<String> found = new HashSet<>();
        // Taking the first and second found events into a set makes their order irrelevant; a
        // speaker reported twice would shrink the set and fail the equality.
        found.add(bus.await(DeviceFoundEvent.class, 1).discoveryInfo.getAddress());
        found.add(bus.await(DeviceFoundEvent.class, 2).discoveryInfo.getAddress());
        assertEquals(new HashSet<>(Arrays.asList(FIRST, SECOND)), found);
        // Picks SECOND's event from everything recorded, whatever order the events arrived in.
        GenericDiscoveryInfo second = (GenericDiscoveryInfo) bus.all(DeviceFoundEvent.class).stream()
                .filter(e -> e.discoveryInfo.getAddress().equals(SECOND)).findFirst().get().discoveryInfo;
        assertEquals(0x302, second.getModel());

        // Connects from the discovery info, not from an address; first() takes the first device
        // emitted.
        Device device = DeviceManager.getInstance().connectToDevice(second)
                .timeout(20, TimeUnit.SECONDS).toBlocking().first();
        assertEquals(SECOND, device.getAddress());
        assertEquals(ConnectionType.BLE, device.getConnection().getConnectionType());
        assertEquals("Right", device.getName().toBlocking().single());
        assertEquals(1, speakers.speaker(SECOND).linkCount());
    }

    @Test
    public void replyLongerThanTheLinkCarriesArrivesWhole() throws Exception {
        byte[] file = new byte[1200];
        for (int i = 0; i < file.length; i++) {
            // Multiplying by 7 gives each byte a distinct value within every 256-byte span (byte
            // 300 holds 2100 mod 256 = 52), so a misplaced or repeated chunk fails the comparison.
            file[i] = (byte) (i * 7);
        }
        speakers = StandInSpeakers.install(StandInSpeakers.speaker(FIRST, "Small")
                .with(state -> { state.bleMaxMtu = 185; state.files.put(3, file); }));
        Device device = DeviceManager.getInstance().connectToDevice(ConnectionType.BLE, FIRST)
                .timeout(20, TimeUnit.SECONDS).toBlocking().first();

        // The file is opened before it is read.
        device.fileOpen(3, 0).toBlocking().single();
        FileReadData read = device.fileRead(3, 1000).toBlocking().single();

        // two chunks, each read from the long-response characteristic
        assertArrayEquals(Arrays.copyOf(file, 1000), read.fileData);
    }

    @Test
    public void speakerAuthorizesThePhoneWhenItsButtonIsPressed() throws Exception {
        speakers = StandInSpeakers.install(StandInSpeakers.speaker(FIRST, "Guarded").requireAuthorization());
        SpeakerCore speaker = speakers.speaker(FIRST);
        BusRecorder bus = BusRecorder.listen();

        // Empty handlers keep the refused first attempt from being rethrown; progress is followed
        // on the bus.
        DeviceManager.getInstance().connectToDevice(ConnectionType.BLE, FIRST).subscribe(d -> { }, e -> { });

        // The sequence is refusal for this address, then the button press, then an authorized
        // status, then the connected event.
        assertEquals(FIRST, bus.await(AuthorizationFailedEvent.class).address);
        speaker.pressButton();
        assertTrue(bus.await(AuthorizationStatus.class).isAuthorized());
        Device device = bus.await(DeviceConnectedEvent.class).device;
        assertEquals(FIRST, device.getAddress());
        // After the press the speaker lists exactly one authorized phone.
        synchronized (speaker) {
            assertEquals(1, speaker.state().authorizedPhones.size());
        }
    }
}
