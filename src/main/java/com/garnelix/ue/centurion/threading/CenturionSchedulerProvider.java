/*
 * One process-wide provider of RxJava schedulers: the shared computation and io pools, plus a
 * connection scheduler backed by a single-thread executor. applyConnectivityTaskSchedulers makes
 * both the subscription and the emissions of a stream run on that one thread, so connection tasks
 * run one at a time, in the order they were queued.
 */
package com.garnelix.ue.centurion.threading;

import java.util.concurrent.Executors;

import rx.Observable;
import rx.Scheduler;
import rx.schedulers.Schedulers;

public class CenturionSchedulerProvider
{
    private Scheduler mConnectionScheduler;

    private static CenturionSchedulerProvider instance;

    /**
     * Synchronized so that two threads calling get at the same moment cannot each build a provider
     * with its own connection thread.
     */
    public static synchronized CenturionSchedulerProvider get()
    {
        if (instance == null)
        {
            instance = new CenturionSchedulerProvider();
        }
        return instance;
    }

    private CenturionSchedulerProvider()
    {
        mConnectionScheduler = Schedulers.from(Executors.newSingleThreadExecutor());
    }

    public Scheduler computation()
    {
        return Schedulers.computation();
    }

    public Scheduler io()
    {
        return Schedulers.io();
    }

    public Scheduler connection()
    {
        return mConnectionScheduler;
    }

    public <T> Observable.Transformer<T, T> applyConnectivityTaskSchedulers()
    {
        return tObservable -> tObservable.subscribeOn(CenturionSchedulerProvider.get().connection())
            .observeOn(CenturionSchedulerProvider.get().connection());
    }
}
