package com.garnelix.ue.centurion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garnelix.standin.speaker.SpeakerCore;
import com.garnelix.standin.speaker.SpeakerState;
import com.garnelix.standin.speaker.StandInSocketShadow;
import com.garnelix.standin.speaker.StandInSpeakers;
import com.garnelix.ue.centurion.conductor.QueueConductor;
import com.garnelix.ue.centurion.connection.ConnectionFactory;
import com.garnelix.ue.centurion.connection.ConnectionType;
import com.garnelix.ue.centurion.connection.IConnection;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.device.GenericDevice;
import com.garnelix.ue.centurion.discovery.DiscoveryInfo;
import com.garnelix.ue.centurion.eventbus.event.BatteryStatusChangedEvent;
import com.garnelix.ue.centurion.eventbus.event.DeviceDisconnectedEvent;
import com.garnelix.ue.centurion.eventbus.event.DeviceFoundEvent;
import com.garnelix.ue.centurion.exceptions.MessageErrorResultException;
import com.garnelix.ue.centurion.spp.SPPDiscoverer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.observers.TestSubscriber;

/** The device layer over classic Bluetooth (SPP) against a stand-in speaker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInSocketShadow.class)
public class SppSpeakerTest {

    private static final String ADDRESS = "C0:28:8D:10:20:30";
    private StandInSpeakers speakers;
    private SpeakerCore speaker;
    private BusRecorder bus;

    @Before
    public void setUp() {
        speakers = StandInSpeakers.install(StandInSpeakers.speaker(ADDRESS, "Kitchen").audioLink());
        speaker = speakers.speaker(ADDRESS);
        // Registered before any test acts, so discovery and later events are all recorded.
        bus = BusRecorder.listen();
    }

    @After
    public void tearDown() {
        speakers.uninstall();
    }

    /** As the app does: SPP discovery finds the speaker, DeviceManager connects and builds it. */
    private Device connect() throws InterruptedException {
        SPPDiscoverer.getInstance().beginDeviceSearch();
        // Only the first found event is used; with one speaker installed it must be this address.
        DeviceFoundEvent found = bus.await(DeviceFoundEvent.class);
        assertEquals(ADDRESS, found.discoveryInfo.getAddress());
        return DeviceManager.getInstance().connectToDevice(found.discoveryInfo)
                .timeout(20, TimeUnit.SECONDS).toBlocking().first();
    }

    @Test
    public void featuresAreDiscoveredAtTheSpeakersIndices() throws Exception {
        Device device = connect();

        // the speaker's list takes two pages; every feature lands at the index the speaker uses
        for (int i = 0; i < speaker.state().features.size(); i++) {
            // Each position i in the speaker's feature list must map back to index i.
            assertEquals(i, device.getFeatureMapper().getFeatureIndex(speaker.state().features.at(i).id));
        }
        assertEquals("1.4.120", device.getFirmwareRevision().toBlocking().single());
    }

    @Test
    public void nameVolumeAndEqReachTheSpeaker() throws Exception {
        Device device = connect();

        device.setName("Patio").toBlocking().single();
        device.setVolumeLevel(22).toBlocking().single();
        device.setEQ(4, 3, -2, 0, 1, 5).toBlocking().single();

        // The state object is fetched outside the lock and its fields read inside it.
        SpeakerState state = speaker.state();
        synchronized (speaker) {
            assertEquals("Patio", state.name);
            assertEquals(22, state.volume);
            assertEquals(4, state.eqMode);
            assertArrayEquals(new int[]{3, -2, 0, 1, 5}, state.eqBands);
        }
        assertEquals("Patio", device.getName().toBlocking().single());
    }

    @Test
    public void commandsQueuedTogetherReachTheSpeakerInTheirOrder() throws Exception {
        Device device = connect();

        // merge subscribes to all five at once, so they queue together; only the final volume is
        // checked, and 14 shows the last one queued was applied last.
        Observable.merge(device.setVolumeLevel(10), device.setVolumeLevel(11), device.setVolumeLevel(12),
                device.setVolumeLevel(13), device.setVolumeLevel(14)).toList().toBlocking().single();

        synchronized (speaker) {
            assertEquals(14, speaker.state().volume);
        }
    }

    @Test
    public void batteryChangeIsPostedOnTheBus() throws Exception {
        Device device = connect();

        // The event must report 40 as the user state of charge and 1 as the charging state.
        speaker.setBattery(41, 40, 1);

        BatteryStatusChangedEvent event = bus.await(BatteryStatusChangedEvent.class);
        assertEquals(40, event.batteryStatus.getUserSOC());
        assertEquals(1, event.batteryStatus.getChargingState());
        // Identity check: the event carries the very Device returned by connect.
        assertTrue(event.device == device);
    }

    @Test
    public void speakerErrorReachesTheCaller() throws Exception {
        Device device = connect();

        try {
            // The speaker rejects 40; the error arrives as the cause of the RuntimeException from
            // the blocking call, with error code 5.
            device.setVolumeLevel(40).toBlocking().single();
            fail("volume 40 accepted");
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof MessageErrorResultException);
            assertEquals(5, ((MessageErrorResultException) e.getCause()).getErrorCode());
        }
        synchronized (speaker) {
            // After the rejection the stored volume is checked against 15.
            assertEquals(15, speaker.state().volume);
        }
    }

    @Test
    public void lostLinkIsReportedAsDisconnected() throws Exception {
        connect();

        speaker.dropLinks(); // the speaker closes its end of the socket

        // The disconnect event names the address and the SPP connection type.
        DeviceDisconnectedEvent event = bus.await(DeviceDisconnectedEvent.class);
        assertEquals(ADDRESS, event.address);
        assertEquals(ConnectionType.SPP, event.connectionType);
    }

    @Test
    public void notificationBeforeTheFirstCommandDoesNotStopReplies() throws Exception {
        // Built directly, bypassing discovery and DeviceManager, so nothing is sent to the speaker
        // before the volume press below.
        IConnection connection = ConnectionFactory.getConnection(
                new DiscoveryInfo(ConnectionType.SPP, ADDRESS, System.currentTimeMillis(), true, 1));
        connection.connect().toBlocking().single();
        GenericDevice device = new GenericDevice(connection, new QueueConductor(connection));
        TestSubscriber<byte[]> heard = new TestSubscriber<>();
        // Subscribed before the press, so awaitValueCount can wait up to 5 s for the unsolicited
        // bytes.
        connection.observeDataReceive().subscribe(heard);
        speaker.pressVolume(9); // arrives before the app has asked anything
        heard.awaitValueCount(1, 5, TimeUnit.SECONDS);

        // The first command after the unsolicited data must still get its reply, feature 1 at
        // index 1, within 5 s.
        assertEquals(1, device.getFeature(1).timeout(5, TimeUnit.SECONDS).toBlocking().single().getIndex());
    }
}
