package com.garnelix.logiux.newjackcity.utils.schedulers;

import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The app's schedulers: background work on the io pool, results on the Android main thread.
 */
public class SchedulerProvider implements BaseSchedulerProvider {

    private static SchedulerProvider instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized SchedulerProvider get() {
        if (instance == null) {
            instance = new SchedulerProvider();
        }
        return instance;
    }

    private SchedulerProvider() {
    }

    @Override
    public Scheduler computation() {
        return Schedulers.computation();
    }

    @Override
    public Scheduler io() {
        return Schedulers.io();
    }

    @Override
    public Scheduler ui() {
        return AndroidSchedulers.mainThread();
    }

    /**
     * Subscribes on io and delivers on the main thread.
     */
    public <T> Observable.Transformer<T, T> applyBackgroundTaskSchedulers() {
        return observable -> observable.subscribeOn(io()).observeOn(ui());
    }
}
