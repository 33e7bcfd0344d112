/*
 * Listens for UDP broadcasts on a fixed port to find devices, keeps each sender as a
 * WiFiConnection, and drops it once no broadcast has refreshed it for WIFI_LIFE_TIMEOUT ms. The
 * single shared instance needs a Context through init before beginDeviceSearch, because the
 * listener thread uses that Context for a Wi-Fi lock and registration posts to the checker Handler
 * created there. The ListenerThread validates each datagram, then refreshes a known sender's
 * timestamp or registers a new one, stops the search and posts a DeviceFoundEvent. The checker
 * Handler's thread revisits each device after a delay and removes it when its timestamp is too
 * old, disconnecting it if connected.
 */
package com.garnelix.ue.centurion.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.common.base.Preconditions;
import com.garnelix.ue.centurion.connection.ConnectionType;
import com.garnelix.ue.centurion.discovery.DiscoveryInfo;
import com.garnelix.ue.centurion.discovery.GenericDiscoveryInfo;
import com.garnelix.ue.centurion.discovery.IDiscoverer;
import com.garnelix.ue.centurion.eventbus.CenturionEventBus;
import com.garnelix.ue.centurion.eventbus.event.DeviceFoundEvent;
import com.garnelix.ue.centurion.threading.CenturionSchedulerProvider;
import com.garnelix.ue.centurion.utils.CenturionUtils;
import com.garnelix.ue.centurion.utils.LogUtils;
import com.garnelix.ue.centurion.utils.Utils;

import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class WiFiDiscoverer implements IDiscoverer {
    /**
     * Port bound by the listener socket, and also the local port of each WiFiConnection's socket.
     */
    public static final int DEFAULT_SCAN_PORT = 26756;

    private static final String TAG = LogUtils.makeLogTag(WiFiDiscoverer.class);
    /**
     * Milliseconds a device stays registered after its last valid broadcast; also the delay before
     * its first life check.
     */
    private static final int WIFI_LIFE_TIMEOUT = 10000;
    /**
     * volatile lets the double-checked lazy creation in getInstance publish a fully built object
     * to other threads.
     */
    private static volatile WiFiDiscoverer mInstance = null;
    /**
     * Shared by the listener thread, the checker thread and callers; iteration and check-then-act
     * steps hold its lock, as synchronizedList requires.
     */
    private final List<WiFiDevice> mDiscoveredDevices =
            Collections.synchronizedList(new ArrayList<>());
    private Context mContext;
    private MulticastSocket mSocket;
    private volatile ListenerThread mListenerThread;
    private Handler mConnectionChecker;
    private WifiManager.WifiLock mWifiLock;
    private volatile boolean mIsSearching;
    private volatile boolean mIsInited;

    private WiFiDiscoverer() {
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static WiFiDiscoverer getInstance() {
        if (mInstance == null) {
            synchronized (WiFiDiscoverer.class) {
                if (mInstance == null) {
                    mInstance = new WiFiDiscoverer();
                }
            }
        }
        return mInstance;
    }

    /**
     * synchronized together with the isReady check makes repeat calls no-ops, so only the first
     * Context is kept.
     */
    public synchronized void init(Context context) {
        Preconditions.checkNotNull(context);
        if (isReady()) {
            LogUtils.LOGW(TAG, "Discovery manager has already been initialised");
            return;
        }
        mContext = context;
        mIsInited = true;

        HandlerThread connectionCheckerThread = new HandlerThread("wifi_connection_checker");
        connectionCheckerThread.start();
        // Life-check messages run through handleLifeCheckMessage on this dedicated thread, apart
        // from the listener thread.
        mConnectionChecker = new Handler(connectionCheckerThread.getLooper(),
                this::handleLifeCheckMessage);
        LogUtils.LOGD(TAG, "Begin discovery manager initialisation");
    }

    public boolean isReady() {
        return mIsInited;
    }

    @Override
    public boolean isSearching() {
        return mIsSearching;
    }

    @Override
    public void beginDeviceSearch() {
        // A non-null listener thread means a search is running, so a second call starts nothing.
        if (mListenerThread != null) {
            LogUtils.LOGD(TAG, "Manager is already scanning");
            return;
        }
        LogUtils.LOGD(TAG, "Begin wifi scanning of the port " + DEFAULT_SCAN_PORT);
        mIsSearching = true;
        mListenerThread = new ListenerThread();
        mListenerThread.start();
    }

    @Override
    public void stopDeviceSearch() {
        if (!mIsSearching) {
            LogUtils.LOGD(TAG, "Manager is not searching");
            return;
        }
        LogUtils.LOGD(TAG, "Stop search");
        // Interrupt alone does not end a blocked receive, but closing mSocket below does; when the
        // listener thread calls this itself, the flag set here ends its loop at the next check.
        mListenerThread.interrupt();
        if (mWifiLock != null) {
            // The lock is not reference-counted, so one release frees it however many times it was
            // acquired.
            mWifiLock.release();
        }
        if (mSocket != null) {
            mSocket.close();
        }
        mIsSearching = false;
        mListenerThread = null;
    }

    @Override
    public List<DiscoveryInfo> getFoundDevices() {
        List<DiscoveryInfo> result = new ArrayList<>();
        synchronized (mDiscoveredDevices) {
            for (WiFiDevice device : mDiscoveredDevices) {
                // Every entry carries the same fixed values and the current time, not the time the
                // device was found.
                result.add(new GenericDiscoveryInfo(ConnectionType.WIFI, device.connection.getAddress(),
                        256, 6,
                        "Emulator", System.currentTimeMillis(), true, 1));
            }
        }
        return result;
    }

    /**
     * Matches by InetSocketAddress equality, so both IP and port must agree; returns null when no
     * registered device has that sender.
     */
    private WiFiConnection getConnection(InetSocketAddress address) {
        Preconditions.checkNotNull(address);
        synchronized (mDiscoveredDevices) {
            for (WiFiDevice wiFiDevice : mDiscoveredDevices) {
                if (wiFiDevice.connection.getInetAddress().equals(address)) {
                    return wiFiDevice.connection;
                }
            }
        }
        return null;
    }

    private void registerDevice(WiFiConnection connection) {
        Preconditions.checkNotNull(connection);
        LogUtils.LOGD(TAG, "New device found. Register the device. Address: " + connection.getAddress());
        WiFiDevice wiFiDevice = new WiFiDevice();
        wiFiDevice.connection = connection;
        wiFiDevice.lifeTimestamp = System.currentTimeMillis();
        mDiscoveredDevices.add(wiFiDevice);
        // Queues the first life check WIFI_LIFE_TIMEOUT ms from now, with what 0 and the device as
        // obj, the pair that removeMessages later matches.
        mConnectionChecker.sendMessageDelayed(
                Message.obtain(mConnectionChecker, 0, wiFiDevice), WIFI_LIFE_TIMEOUT);
    }

    /**
     * Returning true marks each message handled, so the Handler does nothing more with it.
     */
    private boolean handleLifeCheckMessage(Message msg) {
        WiFiDevice wiFiDevice = (WiFiDevice) msg.obj;
        synchronized (mDiscoveredDevices) {
            // A check for a device that was already removed is dropped and not rescheduled.
            if (!mDiscoveredDevices.contains(wiFiDevice)) {
                return true;
            }
            long lifeInterval = System.currentTimeMillis() - wiFiDevice.lifeTimestamp;
            // Example: a timestamp refreshed 12000 ms ago gives 12000 > 10000, so the device is
            // removed; at exactly 10000 ms it is kept and rescheduled with a 0 ms delay.
            if (lifeInterval > WIFI_LIFE_TIMEOUT) {
                LogUtils.LOGD(TAG, "Device connection timeout. Address: " + wiFiDevice.connection.getAddress());
                mDiscoveredDevices.remove(wiFiDevice);
                if (wiFiDevice.connection.isConnected()) {
                    wiFiDevice.connection.disconnect()
                            .compose(CenturionSchedulerProvider.get().applyConnectivityTaskSchedulers())
                            .subscribe(x -> {
                            }, t -> {
                            });
                }
            } else {
                LogUtils.LOGD(TAG, "Device connection FINE. Address: " + wiFiDevice.connection.getAddress());
                // Keeps a single queued check per device. The next check runs when the remaining
                // lifetime ends; if the timestamp was refreshed 3000 ms ago, it runs in 7000 ms.
                mConnectionChecker.removeMessages(0, wiFiDevice);
                mConnectionChecker.sendMessageDelayed(
                        Message.obtain(mConnectionChecker, 0, wiFiDevice),
                        WIFI_LIFE_TIMEOUT - lifeInterval);
            }
        }
        return true;
    }

    /**
     * Compares by identity with the object getConnection returned; the new timestamp delays
     * removal at the next scheduled check rather than rescheduling now.
     */
    private void extendConnectionLifeTime(WiFiConnection connection) {
        synchronized (mDiscoveredDevices) {
            for (WiFiDevice wiFiDevice : mDiscoveredDevices) {
                if (wiFiDevice.connection == connection) {
                    LogUtils.LOGD(TAG, "Extend connection lifetime. Address: " + connection.getAddress());
                    wiFiDevice.lifeTimestamp = System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * lifeTimestamp is the wall-clock time of registration or of the last refresh, read and
     * refreshed under the list lock once the device is listed.
     */
    private class WiFiDevice {
        long lifeTimestamp;
        WiFiConnection connection;
    }

    private class ListenerThread extends Thread {
        @Override
        public void run() {
            LogUtils.LOGD(TAG, "Start scanner thread");
            byte[] buffer = new byte[1024];
            LogUtils.LOGD(TAG, "Acquire wifi lock");
            WifiManager wifiMgr =
                    (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Kept as a local so finally releases this thread's own lock; mWifiLock is the one
            // stopDeviceSearch releases.
            final WifiManager.WifiLock wifiLock = wifiMgr.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);
            wifiLock.setReferenceCounted(false);
            mWifiLock = wifiLock;
            try {
                wifiLock.acquire();
                mSocket = new MulticastSocket(null);
                mSocket.setReuseAddress(true);
                mSocket.setBroadcast(true);
                // Bound to the wildcard address on the scan port with broadcast enabled, so
                // broadcasts sent to that port reach it.
                mSocket.bind(new InetSocketAddress(DEFAULT_SCAN_PORT));
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                // Thread.interrupted clears the flag as it tests it; a stopDeviceSearch call
                // inside this loop sets the flag, ending the loop after the current datagram.
                while (!Thread.interrupted()) {
                    mSocket.receive(packet);
                    // Only the received length is checked, since bytes past it are left over from
                    // earlier datagrams.
                    if (CenturionUtils.isNopBroadcastMessage(buffer, packet.getLength())) {
                        LogUtils.LOGD(TAG, "Device valid package received. Package: " +
                                Utils.byteArrayToFancyHexString(buffer, 0, packet.getLength()));
                        InetSocketAddress discoveryInfoAddress =
                                new InetSocketAddress(packet.getAddress(), packet.getPort());
                        // The sender's address and port together identify the device.
                        WiFiConnection connection = getConnection(discoveryInfoAddress);
                        if (connection != null) {
                            extendConnectionLifeTime(connection);
                        } else {
                            WiFiConnection newDevice = new WiFiConnection(
                                    new InetSocketAddress(packet.getAddress(), packet.getPort()));
                            registerDevice(newDevice);
                            // The first new device ends the search: this interrupts this thread
                            // and closes the socket, so the loop exits after the event below is
                            // posted.
                            stopDeviceSearch();
                            GenericDiscoveryInfo discoveryInfo = new GenericDiscoveryInfo(
                                    ConnectionType.WIFI,
                                    String.format(Locale.US, "%s:%d", packet.getAddress().getHostAddress(),
                                            packet.getPort()), 256,
                                    6, "Emulator",
                                    System.currentTimeMillis(), true, 1);
                            CenturionEventBus.get().post(new DeviceFoundEvent(discoveryInfo));
                        }
                    } else {
                        LogUtils.LOGD(TAG, "Device invalid package received. Package: " +
                                Utils.byteArrayToFancyHexString(buffer, 0, packet.getLength()));
                    }
                    // receive shrinks the packet length to each datagram's size; restoring it
                    // keeps the next datagram from being cut to that size.
                    packet.setLength(buffer.length);
                }
                LogUtils.LOGD(TAG, "Scanning ended successfully");
            } catch (Exception e) {
                LogUtils.LOGE(TAG, "Scanning error. Stop scan", e);
                // Also reached when another thread's stopDeviceSearch closes the socket
                // mid-receive; this thread is then no longer the current listener and skips this.
                if (mListenerThread == this) {
                    stopDeviceSearch();
                    mListenerThread = null;
                }
            } finally {
                LogUtils.LOGD(TAG, "Release wifi lock");
                // Runs on every exit path, even when stopDeviceSearch already released the lock. It
                // releases this thread's own lock, since mWifiLock may belong to a newer search.
                wifiLock.release();
            }
        }
    }
}
