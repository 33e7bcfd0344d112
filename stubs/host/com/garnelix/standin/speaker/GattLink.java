/*
 * Stand-in for the speaker (test and start-up use only; no real speaker is rebuilt here).
 * The speaker's GATT side of one BLE link, over Robolectric's BluetoothGatt shadow: it offers the
 * speaker's services (command/notify, long response, authorize/power), takes the phone's
 * characteristic writes, and answers with notifications, or for a chunk longer than the
 * negotiated MTU allows, with its length on the long-response characteristic for the phone to read.
 * All its own traffic runs on one thread per link.
 */
package com.garnelix.standin.speaker;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowBluetoothGatt;

final class GattLink implements SpeakerLink {

    static final UUID MAIN_SERVICE = UUID.fromString("7FD36E38-4680-4A77-BEA3-BEEAEECBF592");
    static final UUID POWER_SERVICE = UUID.fromString("1b7e8251-2877-41c3-b46e-cf057c562023");
    static final UUID COMMAND = UUID.fromString("748E2216-8B9A-4598-A0C6-2DEE1AF454DB");
    static final UUID LONG_RESPONSE = UUID.fromString("8F83DD07-E637-5CEA-A223-F1F3B64B73EE");
    static final UUID AUTHORIZE_POWER = UUID.fromString("5E9BF2A8-F93F-4481-A67E-3B2F4A07891A");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int DEFAULT_MTU = 23;
    private static final int GATT_ERROR = 133;

    private final SpeakerCore core;
    private final BluetoothGatt gatt;
    private final ShadowBluetoothGatt shadow;
    private final BluetoothGattCallback phone;
    private final String address;
    private final ScheduledExecutorService thread;
    private final CplChunks.Joiner joiner = new CplChunks.Joiner();
    private final BluetoothGattCharacteristic longResponse;
    // Notifications go out through twins of the offered characteristics (same UUID and instance),
    // so they never touch the value the phone is writing into at the same time.
    private final BluetoothGattCharacteristic commandOut;
    private final BluetoothGattCharacteristic longResponseOut;
    private final Semaphore longRead = new Semaphore(0);
    private volatile int mtu = DEFAULT_MTU;
    private volatile boolean open;

    private GattLink(SpeakerCore core, BluetoothGatt gatt, String address) {
        this.core = core;
        this.gatt = gatt;
        this.shadow = shadowOf(gatt);
        this.phone = shadow.getGattCallback();
        this.address = address;
        this.thread = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "stand-in BLE " + address);
            t.setDaemon(true);
            return t;
        });
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        BluetoothGattService main = new BluetoothGattService(MAIN_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic command = characteristic(COMMAND, write | notify);
        longResponse = characteristic(LONG_RESPONSE, BluetoothGattCharacteristic.PROPERTY_READ | notify);
        main.addCharacteristic(command);
        main.addCharacteristic(longResponse);
        BluetoothGattService power = new BluetoothGattService(POWER_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic authorize = characteristic(AUTHORIZE_POWER, write | notify);
        power.addCharacteristic(authorize);
        shadow.addDiscoverableService(main);
        shadow.addDiscoverableService(power);
        shadow.allowCharacteristicNotification(command);
        shadow.allowCharacteristicNotification(longResponse);
        shadow.allowCharacteristicNotification(authorize);
        commandOut = characteristic(COMMAND, write | notify);
        longResponseOut = characteristic(LONG_RESPONSE, BluetoothGattCharacteristic.PROPERTY_READ | notify);
        shadow.setGattCallback(new Relay());
    }

    /** Called when the phone's connectGatt reaches a stand-in speaker's device. */
    static void accept(SpeakerCore core, BluetoothGatt gatt, String address) {
        GattLink link = new GattLink(core, gatt, address);
        if (core.acceptsBleLinks()) {
            link.open = true;
            core.attach(link);
            link.run(() -> link.shadow.notifyConnection(address));
            // a phone that closes its GATT client without disconnecting first ends the link too
            link.thread.scheduleWithFixedDelay(() -> {
                if (link.open && link.shadow.isClosed()) {
                    link.closed();
                }
            }, 50, 50, TimeUnit.MILLISECONDS);
        } else {
            link.run(() -> link.phone.onConnectionStateChange(gatt, GATT_ERROR,
                    BluetoothProfile.STATE_DISCONNECTED));
        }
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    @Override
    public void send(byte[] message) {
        if (open) {
            run(() -> transmit(message));
        }
    }

    @Override
    public boolean isBle() {
        return true;
    }

    /** The speaker leaves: the phone sees the GATT link disconnect. */
    @Override
    public void drop() {
        run(() -> shadow.notifyDisconnection(address));
    }

    /**
     * Runs on the link's thread; once the link has closed there is nothing left to do. A failure
     * stays on this thread (an uncaught one would reach whatever handler the app installed).
     */
    private void run(Runnable work) {
        try {
            thread.execute(() -> {
                try {
                    work.run();
                } catch (RuntimeException e) {
                    System.err.println("stand-in BLE link " + address + ": " + e);
                }
            });
        } catch (RejectedExecutionException closed) {
            // the link is already gone
        }
    }

    private void transmit(byte[] message) {
        for (byte[] chunk : CplChunks.split(message)) {
            if (!open) {
                return;
            }
            if (chunk.length <= mtu - 3) {
                notifyPhone(commandOut, chunk);
            } else {
                longResponse.setValue(chunk);
                longRead.drainPermits();
                notifyPhone(longResponseOut, new byte[]{(byte) (chunk.length >> 8), (byte) chunk.length});
                try {
                    longRead.tryAcquire(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private void notifyPhone(BluetoothGattCharacteristic twin, byte[] value) {
        twin.setValue(value);
        phone.onCharacteristicChanged(gatt, twin);
    }

    private synchronized void closed() {
        if (open) {
            open = false;
            core.detach(this);
        }
        thread.shutdown();
    }

    /** Sits between the GATT shadow and the phone's callback: the speaker sees what the phone does. */
    private final class Relay extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            phone.onConnectionStateChange(g, status, newState);
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                closed();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue() == null ? new byte[0] : c.getValue().clone();
            if (open && COMMAND.equals(c.getUuid())) {
                run(() -> {
                    byte[] message = joiner.push(value);
                    if (message != null) {
                        core.receive(GattLink.this, message);
                    }
                });
            } else if (open && AUTHORIZE_POWER.equals(c.getUuid())) {
                run(() -> core.authorizeWrite(GattLink.this, value));
            }
            phone.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            phone.onCharacteristicRead(g, c, status);
            if (LONG_RESPONSE.equals(c.getUuid())) {
                longRead.release();
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int requested, int status) {
            int agreed;
            synchronized (core) {
                agreed = Math.min(requested, core.state().bleMaxMtu);
            }
            mtu = agreed;
            phone.onMtuChanged(g, agreed, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            phone.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            phone.onCharacteristicChanged(g, c);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            phone.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            phone.onDescriptorRead(g, d, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            phone.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt g, int status) {
            phone.onReliableWriteCompleted(g, status);
        }
    }
}
