/*
 * Stand-in for the speaker (test and start-up use only; no real speaker is rebuilt here).
 * The speaker's end of one RFCOMM (SPP) link: it reads the phone's bytes from the socket's piped
 * output, unframes them (SppFraming, CplChunks) into whole messages for the SpeakerCore, and
 * writes the core's answers, framed, into the socket's piped input. Each direction has one
 * long-lived thread, because a pipe counts a side as dead once the thread that last used it ends.
 */
package com.garnelix.standin.speaker;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

final class SppLink implements SpeakerLink {

    private static final byte[] END = new byte[0];

    private final SpeakerCore core;
    private final InputStream fromPhone;
    private final OutputStream toPhone;
    private final BlockingQueue<byte[]> outgoing = new LinkedBlockingQueue<>();
    private volatile boolean open = true;
    private Thread reader;

    SppLink(SpeakerCore core, InputStream fromPhone, OutputStream toPhone) {
        this.core = core;
        this.fromPhone = fromPhone;
        this.toPhone = toPhone;
    }

    void start() {
        core.attach(this);
        reader = new Thread(this::readLoop, "stand-in SPP read " + core.address());
        Thread writer = new Thread(this::writeLoop, "stand-in SPP write " + core.address());
        reader.setDaemon(true);
        writer.setDaemon(true);
        reader.start();
        writer.start();
    }

    @Override
    public void send(byte[] message) {
        if (!open) {
            return;
        }
        for (byte[] chunk : CplChunks.split(message)) {
            outgoing.add(SppFraming.frame(chunk));
        }
    }

    @Override
    public boolean isBle() {
        return false;
    }

    /** The speaker closes its end: the phone reads the end of the stream. */
    @Override
    public void drop() {
        close();
    }

    private synchronized void close() {
        if (open) {
            open = false;
            core.detach(this);
            outgoing.add(END);
            if (Thread.currentThread() != reader) {
                reader.interrupt(); // it may be waiting on a pipe the phone never closes
            }
        }
    }

    private void readLoop() {
        SppFraming.Deframer deframer = new SppFraming.Deframer();
        CplChunks.Joiner joiner = new CplChunks.Joiner();
        byte[] buffer = new byte[1024];
        while (open) {
            int n;
            try {
                n = fromPhone.read(buffer);
            } catch (IOException e) {
                if (isPipeIdle(e)) {
                    pause(); // the phone's last writing thread has ended; the link is still up
                    continue;
                }
                break;
            }
            if (n < 0) {
                break; // the phone closed its end
            }
            for (byte[] payload : deframer.push(buffer, n)) {
                byte[] message = joiner.push(payload);
                if (message != null) {
                    try {
                        core.receive(this, message);
                    } catch (RuntimeException e) {
                        // kept on this thread: an uncaught one would reach the app's handler
                        System.err.println("stand-in SPP link " + core.address() + ": " + e);
                    }
                }
            }
        }
        close();
    }

    private void writeLoop() {
        try {
            while (true) {
                byte[] frame = outgoing.take();
                if (frame == END) {
                    break;
                }
                toPhone.write(frame);
                toPhone.flush();
            }
        } catch (IOException | InterruptedException | RuntimeException e) {
            // the phone closed its end (or the environment is being torn down)
        } finally {
            close();
            try {
                toPhone.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The socket's output as the app sees it: each write wakes the speaker's reader at once. */
    static final class PhoneOutput extends PipedOutputStream {
        PhoneOutput(PipedInputStream speakerSide) throws IOException {
            super(speakerSide);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            super.write(b, off, len);
            flush();
        }

        @Override
        public void write(int b) throws IOException {
            super.write(b);
            flush();
        }
    }

    private static boolean isPipeIdle(IOException e) {
        String text = String.valueOf(e.getMessage());
        return text.contains("Write end dead") || text.contains("Pipe broken");
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
