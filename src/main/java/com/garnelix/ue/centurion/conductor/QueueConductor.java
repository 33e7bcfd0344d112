package com.garnelix.ue.centurion.conductor;

import com.garnelix.ue.centurion.connection.IConnection;
import com.garnelix.ue.centurion.device.IMessage;
import com.garnelix.ue.centurion.device.MessageRequest;
import com.garnelix.ue.centurion.device.Priority;
import com.garnelix.ue.centurion.threading.CenturionSchedulerProvider;
import com.garnelix.ue.centurion.utils.LogUtils;

import java.util.Queue;
import java.util.concurrent.PriorityBlockingQueue;

import rx.Observable;
import rx.Scheduler;

/**
 * Class responsible for queueing messages and sending them one by one, each after the previous message is resolved.
 */
public class QueueConductor extends CenturionConductor {
    private static final String TAG = QueueConductor.class.getSimpleName();
    private Queue<MessageRequest> mRequestQueue;
    private volatile State mState = State.idle;

    public QueueConductor(IConnection connection) {
        super(connection);
        // Higher Priority runs first. A PriorityBlockingQueue keeps no order among equal
        // priorities, so those are ordered by when they were queued.
        mRequestQueue = new PriorityBlockingQueue<>(16, (cr1, cr2) -> {
            int order = cr2.getPriority().ordinal() - cr1.getPriority().ordinal();
            return order != 0 ? order : Long.compare(cr1.getSequence(), cr2.getSequence());
        });
    }

    @Override
    public Observable<IMessage> executeCommand(IMessage message) {
        return executeCommand(message, Priority.Normal);
    }

    @Override
    public Observable<IMessage> executeCommand(IMessage message, Priority priority) {
        LogUtils.LOGD(TAG, "Add message to queue. Command name: " + message.getName());
        MessageRequest request = new MessageRequest(message, priority);
        mRequestQueue.add(request);
        checkCommandExecutor();
        return request.asObservable();
    }

    private void checkCommandExecutor() {
        synchronized (this) {
            // Flipping to pending under the lock lets only one worker drain the queue.
            if (mState == State.idle) {
                setState(State.pending);
                Scheduler.Worker worker = CenturionSchedulerProvider.get().io().createWorker();
                worker.schedule(() -> {
                    sendAllMessages();
                    // Hands the io thread back to the pool once the queue has drained.
                    worker.unsubscribe();
                });
            }
        }
    }

    private void setState(State newState) {
        synchronized (this) {
            LogUtils.LOGD(TAG, "Change conductor state to " + newState);
            mState = newState;
        }
    }

    private void sendAllMessages() {
        while (true) {
            synchronized (this) {
                // The empty check and the switch to idle share the lock with checkCommandExecutor.
                // A request added meanwhile is either seen by this loop or starts a new worker.
                if(mRequestQueue.isEmpty()) {
                    setState(State.idle);
                    return;
                }
            }
            // Stays queued while it runs; a request of higher priority queued meanwhile becomes
            // the head, so the one that ran is removed by identity.
            MessageRequest messageRequest = mRequestQueue.peek();
            try {
                // Blocks this worker until the command, retries included, succeeds or fails, so
                // commands run strictly one at a time.
                messageRequest.onNext(super.executeCommand(messageRequest.getCommand(),
                                                           messageRequest.getPriority())
                                            .toBlocking()
                                            .single());
                messageRequest.onCompleted();
            } catch (Throwable t) {
                messageRequest.onError(t);
            }
            mRequestQueue.remove(messageRequest);
        }
    }

    /**
     * idle means no worker is scheduled; pending means a worker is scheduled or draining.
     */
    private enum State {
        idle,
        pending
    }
}
