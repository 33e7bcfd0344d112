/*
 * Wraps a command with its priority and a creation sequence number, and serves as the Observer
 * through which that command's responses arrive. onNext, onCompleted and onError are each
 * forwarded to a ReplaySubject. As a result, a subscriber to asObservable() gets every earlier
 * response and the terminal event even if it subscribes late.
 */
package com.garnelix.ue.centurion.device;

import java.util.concurrent.atomic.AtomicLong;

import rx.Observable;
import rx.Observer;
import rx.subjects.ReplaySubject;

/**
 * A request to send a command to the device.
 */
public class MessageRequest implements Observer<IMessage> {

    /**
     * Shared by all instances; getAndIncrement keeps sequence numbers unique even when requests
     * are created on several threads.
     */
    private static final AtomicLong sNextSequence = new AtomicLong();

    private IMessage mCommand;
    private Priority mPriority;
    /** Creation order, which keeps requests of equal priority first in, first out. */
    private final long mSequence = sNextSequence.getAndIncrement();
    private ReplaySubject<IMessage> mSubject;

    public MessageRequest(IMessage command, Priority priority) {
        mSubject = ReplaySubject.create();
        mCommand = command;
        mPriority = priority;
    }

    public MessageRequest(IMessage command) {
        this(command, Priority.Normal);
    }

    public IMessage getCommand() {
        return mCommand;
    }

    public Priority getPriority() {
        return mPriority;
    }

    public long getSequence() {
        return mSequence;
    }

    @Override
    public final void onNext(IMessage response) {
        mSubject.onNext(response);
    }

    @Override
    public final void onCompleted() {
        mSubject.onCompleted();
    }

    @Override
    public final void onError(Throwable e) {
        mSubject.onError(e);
    }

    public Observable<IMessage> asObservable() {
        return mSubject;
    }
}
