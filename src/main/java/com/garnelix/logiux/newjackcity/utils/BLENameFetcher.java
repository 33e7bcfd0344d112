/*
 * Fetches a device's name over BLE: connects to the given MAC address, builds a device on that
 * connection, reads its name, and disconnects before emitting either the name or the failure.
 */
package com.garnelix.logiux.newjackcity.utils;

import com.garnelix.ue.centurion.SimpleDeviceFactory;
import com.garnelix.ue.centurion.ble.BLEConnection;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.utils.MAC;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Scheduler;
import rx.internal.schedulers.ExecutorScheduler;

public class BLENameFetcher {

  private static final int MAX_CONCURRENT_CONNECTIONS = 2;

  /**
   * Fixed pool of two threads with an unbounded queue, so at most two connection subscriptions
   * start at once and later ones wait.
   */
  private Scheduler scheduler = new ExecutorScheduler(new ThreadPoolExecutor(MAX_CONCURRENT_CONNECTIONS, MAX_CONCURRENT_CONNECTIONS, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()));

  private SimpleDeviceFactory deviceFactory = new SimpleDeviceFactory();

  public Observable<String> fetchName(String macAddress) {
    final BLEConnection connection = new BLEConnection(new MAC(macAddress));
    // Both branches disconnect first; on a build or name failure the original error is re-emitted
    // after disconnecting.
    return connection.connect().subscribeOn(scheduler)
            .flatMap(ignoredVoid -> deviceFactory.buildDevice(connection).flatMap(Device::getName)
                    .onErrorResumeNext(error -> connection.disconnect().flatMap(ignored -> Observable.<String>error(error))))
            .flatMap(name -> connection.disconnect().flatMap(ignoredVoid -> Observable.just(name)));
  }
}
