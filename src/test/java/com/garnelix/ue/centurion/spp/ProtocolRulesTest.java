/*
 * Unit tests, run under Robolectric, for the byte-level rules the speaker device layer depends on:
 * the CRC-16/MCRF4XX check value, a message packed and read back, SPP frames joined across reads
 * with bad-CRC frames rejected, MAC address text and equality, and the retry count of
 * RetryWithDelay. Each test builds its own input and shares no state with the others. Only the SPP
 * test initialises CenturionConfig, with the test application, before it creates a connection.
 */
package com.garnelix.ue.centurion.spp;

import com.garnelix.ue.centurion.CenturionConfig;
import com.garnelix.ue.centurion.DataPacker;
import com.garnelix.ue.centurion.DataUnpacker;
import com.garnelix.ue.centurion.SimpleDeviceFactory;
import com.garnelix.ue.centurion.device.CenturionMessage;
import com.garnelix.ue.centurion.feature.Features;
import com.garnelix.ue.centurion.utils.MAC;
import com.garnelix.ue.centurion.utils.RetryWithDelay;
import com.garnelix.ue.centurion.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The rules the device layer rests on: CRC, message packing, SPP framing, MAC addresses, retries. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest {

    @Test
    public void crc16Mcrf4xxGivesItsCheckValue() {
        byte[] check = "123456789".getBytes(StandardCharsets.US_ASCII);
        // 0x6F91 is the published check value of CRC-16/MCRF4XX for the ASCII text "123456789", so
        // this pins the init value, the reflected polynomial and the lack of a final xor all at
        // once.
        assertEquals(0x6F91, Utils.CRC16MCRF4XX(check, 0, check.length));
    }

    @Test
    public void packedMessageReadsBack() {
        byte[] paydata = new DataPacker().add("Kitchen").add(300).add(true).addUnsignedByte(200).build();
        CenturionMessage message = new CenturionMessage(4, Features.Root.Functions.GET_FEATURE, paydata);
        message.setSWId(7);

        CenturionMessage read = new CenturionMessage(message.buildData());
        assertEquals(4, read.getFeature());
        assertEquals(Features.Root.Functions.GET_FEATURE.getId(), read.getFunctionId());
        assertEquals(7, read.getSWId());
        DataUnpacker unpacker = new DataUnpacker(read.getPaydata());
        assertEquals("Kitchen", unpacker.getString());
        assertEquals(300, unpacker.getInt());
        // The boolean true packed by add(true) reads back as one unsigned byte of value 1, so it
        // is read here with getUnsignedByte.
        assertEquals(1, unpacker.getUnsignedByte());
        assertEquals(200, unpacker.getUnsignedByte());
    }

    @Test
    public void sppFrameIsReassembledAndBadCrcDropped() {
        new CenturionConfig.Builder().deviceFactory(new SimpleDeviceFactory()).build()
                .init(RuntimeEnvironment.getApplication()).subscribe();
        CenturionSPPConnection connection = new CenturionSPPConnection(new MAC("00:02:5B:00:00:01"));
        List<byte[]> received = new ArrayList<>();
        connection.observeDataReceive().subscribe(received::add);

        // "feature 1 is at index 1, type 0, version 1", split over two reads
        connection.onDataReceived(new byte[]{0x13, (byte) 0xA0, 0x06, 0x00, 0x00});
        // Only after this second read is the 11-byte frame complete, so the listener should get
        // nothing from the first read alone.
        connection.onDataReceived(new byte[]{0x01, 0x01, 0x00, 0x01, (byte) 0xBA, 0x15});
        // the same frame with a broken CRC
        connection.onDataReceived(new byte[]{0x13, (byte) 0xA0, 0x06, 0x00, 0x00, 0x01, 0x01, 0x00, 0x01, (byte) 0xBA, 0x16});

        // The frame with the broken CRC differs from the good one only in its last byte and must
        // add nothing, so exactly one payload arrives.
        assertEquals(1, received.size());
        assertArrayEquals(new byte[]{0x00, 0x01, 0x01, 0x00, 0x01}, received.get(0));
    }

    @Test
    public void macHasUpperCaseTextAndValueEquality() {
        MAC parsed = new MAC("00:02:5b:aa:bb:0c");
        MAC raw = new MAC(new byte[]{0x00, 0x02, 0x5B, (byte) 0xAA, (byte) 0xBB, 0x0C});
        assertEquals("00:02:5B:AA:BB:0C", parsed.toString());
        assertEquals(parsed.getAddress(), parsed.toString());
        // A MAC parsed from lower-case text equals one built from the same six bytes, and the
        // HashMap lookup below shows that their hash codes agree too.
        assertEquals(parsed, raw);
        Map<MAC, String> byAddress = new HashMap<>();
        byAddress.put(parsed, "speaker");
        assertEquals("speaker", byAddress.get(raw));
    }

    @Test
    public void retryWithDelayRetriesTheGivenNumberOfTimes() {
        AtomicInteger subscriptions = new AtomicInteger();
        RuntimeException failure = new RuntimeException("link down");
        try {
            Observable.fromCallable(() -> {
                subscriptions.incrementAndGet();
                throw failure;
            }).retryWhen(new RetryWithDelay(2, 10)).toBlocking().single();
            fail("the error must come through once the retries are used up");
        } catch (RuntimeException e) {
            // The blocking call may rethrow the error as it is or wrapped in another exception, so
            // both forms are accepted.
            assertTrue(e == failure || e.getCause() == failure);
        }
        // RetryWithDelay(2, 10) allows two retries, so the source is subscribed three times: the
        // first attempt plus two retries.
        assertEquals(3, subscriptions.get());
    }
}
