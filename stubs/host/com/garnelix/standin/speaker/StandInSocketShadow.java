/*
 * Stand-in for the speaker (test and start-up use only; no real speaker is rebuilt here).
 * Robolectric shadow of BluetoothSocket: when the app connects an RFCOMM socket to the address of
 * an installed stand-in speaker, the socket's pipes are joined to that speaker (SppLink); a
 * speaker that is off, rebooting or absent refuses the connection as a real one would. With no
 * stand-in installed, it behaves as Robolectric's own socket shadow.
 */
package com.garnelix.standin.speaker;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.PipedInputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBluetoothSocket;

@Implements(BluetoothSocket.class)
public class StandInSocketShadow extends ShadowBluetoothSocket {

    @RealObject private BluetoothSocket socket;

    @Implementation
    @Override
    protected void connect() throws IOException {
        StandInSpeakers speakers = StandInSpeakers.current();
        if (speakers == null || socket.getRemoteDevice() == null) {
            super.connect();
            return;
        }
        SpeakerCore speaker = speakers.classicSpeaker(socket.getRemoteDevice().getAddress());
        if (speaker == null || !speaker.isReachable()) {
            close();
            throw new IOException("read failed, socket might closed or timeout, read ret: -1");
        }
        super.connect();
        // what the app writes reaches the speaker at once, as over a real socket
        PipedInputStream fromPhone = new PipedInputStream(4096);
        setOutputStream(new SppLink.PhoneOutput(fromPhone));
        new SppLink(speaker, fromPhone, getInputStreamFeeder()).start();
    }

    /** Where Robolectric resets shadows after a test, the stand-in speakers go with it. */
    @Resetter
    public static void reset() {
        StandInSpeakers.uninstallCurrent();
    }
}
