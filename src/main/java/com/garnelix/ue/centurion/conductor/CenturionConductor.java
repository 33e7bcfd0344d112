/*
 * Sends command messages over a connection and matches incoming bytes to the command awaiting a
 * reply. executeCommand tags each message with a rolling id, checks the connection, sends the
 * built data and waits up to ten seconds for the first matching reply, retrying on timeout and
 * turning device error replies into exceptions. Received data goes through onDataReceived, which
 * tries in turn an error reply to the current message, a normal reply, the registered notificators
 * and an authorization response, and otherwise just logs it. The current message and the reply
 * subject are shared between the sending path and the receive callback.
 */
package com.garnelix.ue.centurion.conductor;

import com.google.common.base.Preconditions;
import com.garnelix.ue.centurion.connection.IConnection;
import com.garnelix.ue.centurion.device.IMessage;
import com.garnelix.ue.centurion.device.Priority;
import com.garnelix.ue.centurion.eventbus.CenturionEventBus;
import com.garnelix.ue.centurion.eventbus.event.AuthorizationFailedEvent;
import com.garnelix.ue.centurion.eventbus.event.AuthorizationStatus;
import com.garnelix.ue.centurion.exceptions.BusyException;
import com.garnelix.ue.centurion.exceptions.ConnectionException;
import com.garnelix.ue.centurion.exceptions.MessageErrorResultException;
import com.garnelix.ue.centurion.exceptions.OperationException;
import com.garnelix.ue.centurion.exceptions.OperationTimeOutException;
import com.garnelix.ue.centurion.notification.notificator.INotificator;
import com.garnelix.ue.centurion.utils.CenturionUtils;
import com.garnelix.ue.centurion.utils.LogUtils;
import com.garnelix.ue.centurion.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.subjects.ReplaySubject;
import rx.subscriptions.CompositeSubscription;

/**
 * Class responsible for passing messages from device to and from endpoint.
 */
public class CenturionConductor implements IConductor {
    /**
     * sw id counter wraps back to 1 when it reaches this value
     */
    public static final int SW_ID_MAX_VALUE = 16;
    /**
     * Number of attempts for a command that timed out
     */
    public static final int RETRY_COUNTER = 3;
    /**
     * Milliseconds to wait for a reply before one send attempt fails with
     * OperationTimeOutException.
     */
    public static final int CENTURION_COMMAND_TIMEOUT = 10000;
    private static final String TAG = CenturionConductor.class.getSimpleName();
    protected CompositeSubscription mSubscription = new CompositeSubscription();
    /**
     * Currently expected Message.
     */
    protected ReplaySubject<byte[]> mExpectedResponse = ReplaySubject.create();
    protected IConnection mConnection;
    /**
     * Last id handed out by generateSWId, which is the only place that changes it, under its lock.
     */
    protected volatile byte mSWIdCounter;
    private final ArrayList<INotificator> mNotificatorList = new ArrayList<>();
    /**
     * Message whose reply is awaited, replaced on every send and read by the receive callback to
     * classify bytes; while it is null, no received data counts as a reply.
     */
    private IMessage mCurrentMessage = null;

    public CenturionConductor(IConnection connection) {
        mConnection = connection;
        // The empty error handlers stop a stream error from being rethrown by RxJava as an
        // unhandled error.
        mSubscription.add(mConnection.observeDataReceive().subscribe(this::onDataReceived, throwable -> {
        }));
        mSubscription.add(mConnection.observeDataSent().subscribe(this::onDataSent, throwable -> {
        }));

    }

    @Override
    public Observable<IMessage> executeCommand(IMessage message) {
        return executeCommand(message, Priority.Normal);
    }

    /**
     * @param message - message to be sent
     *
     * @return Observable, equivalent of read response
     */
    @Override
    public Observable<IMessage> executeCommand(IMessage message, Priority priority) {
        Preconditions.checkNotNull(message);
        Preconditions.checkNotNull(priority);
        // The id is set once, before subscription, so every retry resends the message with the
        // same id.
        message.setSWId(generateSWId());
        return Observable.just(message)
                         .flatMap(message1 -> {
                             // This check runs on each subscription, so it is repeated on every
                             // retry.
                             if (!mConnection.isConnected()) {
                                 LogUtils.LOGE(TAG,
                                               "Can't execute command because device is not connected. Command name: " +
                                                       message1.getName());
                                 return Observable.error(new ConnectionException(
                                         "Connection is not connected. Call open connection first"));
                             } else {
                                 return sendMessageAndWaitResponse(message1, CENTURION_COMMAND_TIMEOUT);
                             }
                         })
                         .flatMap(bytes -> {
                             // Bytes that matched the current message as an error reply become an
                             // OperationException here rather than a response.
                             if (checkErrorMessage(bytes)) {
                                 OperationException exception = buildError(bytes);
                                 // error code 14 means the device rejected the authorization
                                 if (exception.getErrorCode() == 14) {
                                     CenturionEventBus.get().post(new AuthorizationFailedEvent(mConnection.getAddress()));
                                 }
                                 return Observable.error(exception);
                             }
                             // message1 is the same object as message, so the response is built
                             // from the message that was sent.
                             return Observable.just(message.buildResponse(bytes));
                         })
                         .retry((integer, throwable) -> {
                             // RxJava counts attempts from 1, so timeouts on the first and second
                             // attempts are retried and a third is passed on, for at most three
                             // sends; any other error fails at once.
                             return integer < CenturionConductor.RETRY_COUNTER &&
                                     throwable instanceof OperationTimeOutException;
                         })
                         .doOnSubscribe(() -> {
                             LogUtils.LOGD(TAG, "Executing start. Command name: " + message.getName());
                         })
                         .doOnNext(message2 -> {
                             LogUtils.LOGD(TAG, String.format(Locale.US,
                                                              "Execution success. Command name: %s",
                                                              message.getName()));
                         })
                         .doOnError(throwable -> {
                             LogUtils.LOGW(TAG,
                                           String.format(Locale.US,
                                                         "Execution failed. Command name: %s",
                                                         message.getName()),
                                           throwable);
                         });
    }

    private Observable<byte[]> sendMessageAndWaitResponse(IMessage message, int timeOutMills) {
        // Both fields are replaced before sending, so a reply that arrives while sendData is still
        // running already finds the new message and subject; the ReplaySubject keeps such an early
        // reply until take(1) subscribes.
        mCurrentMessage = message;
        mExpectedResponse = ReplaySubject.create();
        // The timeout only starts once sendData emits, so the wait is measured from the send, not
        // from the call.
        return mConnection.sendData(message.buildData())
                          .flatMap(aVoid -> mExpectedResponse.take(1)
                                                             .timeout(timeOutMills,
                                                                      TimeUnit.MILLISECONDS,
                                                                      Observable.error(
                                                                              new OperationTimeOutException(
                                                                                      message.buildData()))));
    }

    @SuppressWarnings({"UnusedParameters", "EmptyMethod"})
    private void onDataSent(byte[] data) {

    }

    /**
     * Order matters: error and normal replies for the current message are tested before the
     * notificators, so bytes that match the awaited command are never handed to a notificator.
     */
    private void onDataReceived(byte[] data) {
        if (processExpectedErrorMessage(data)) {
            LogUtils.LOGD(TAG, "Expected message error received. Check whether  it is a response for a request");

        } else if (processExpectedMessage(data)) {
            LogUtils.LOGD(TAG, "Expected message received");
        } else if (processNotifications(data)) {
            LogUtils.LOGD(TAG, "Notification received");
        } else if (processWhitelistEvent(data)) {
            LogUtils.LOGD(TAG, "Auth Response Received");
        } else {
            processUnexpectedMessage(data);
        }
    }

    /**
     * AuthorizationStatus decides what counts as an authorization response; such data is only
     * logged here.
     */
    private boolean processWhitelistEvent(byte[] data) {
        return AuthorizationStatus.isAuthorizationResponse(data);
    }

    @Override
    public void addNotificator(INotificator notificator) {
        mNotificatorList.add(notificator);
    }

    /**
     * Both matchers compare the bytes with the current message's feature, function id and sw id
     * through CenturionUtils.
     */
    private boolean checkErrorMessage(byte[] bytes) {
        return mCurrentMessage != null && CenturionUtils.checkErrorMessage(bytes,
                                                mCurrentMessage.getFeature(),
                                                mCurrentMessage.getFunctionId(),
                                                mCurrentMessage.getSWId());
    }

    private boolean checkExpectedMessage(byte[] bytes) {
        return mCurrentMessage != null && CenturionUtils.checkExpectedMessage(bytes,
                                                   mCurrentMessage.getFeature(),
                                                   mCurrentMessage.getFunctionId(),
                                                   mCurrentMessage.getSWId());
    }

    /**
     * The byte at index 3 decides the type: 9 gives a BusyException holding the whole reply, and
     * any other value gives a MessageErrorResultException with that code, which executeCommand
     * then checks for 14.
     */
    private OperationException buildError(byte[] data) {
        OperationException exception;
        if (data[3] != 9) {
            exception = new MessageErrorResultException(data[3]);
        } else {
            exception = new BusyException(data);
        }
        LogUtils.LOGD(TAG, " error type: " + exception.getClass().getSimpleName());
        return exception;
    }

    private boolean processExpectedErrorMessage(byte[] bytes) {
        if (checkErrorMessage(bytes)) {
            // Emits on the subject of the latest send, where take(1) in sendMessageAndWaitResponse
            // picks it up.
            mExpectedResponse.onNext(bytes);
            return true;
        } else {
            return false;
        }
    }

    private boolean processExpectedMessage(byte[] bytes) {
        if (checkExpectedMessage(bytes)) {
            mExpectedResponse.onNext(bytes);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Notificators are asked in the order they were added, and the first one to return true claims
     * the bytes; one that throws is logged and the next one is tried.
     */
    private boolean processNotifications(byte[] bytes) {
        for (INotificator notificator : mNotificatorList) {
            try {
                if (notificator.processNotification(bytes)) {
                    return true;
                }
            } catch (Exception e) {
                LogUtils.LOGE(TAG,
                              String.format("Notificator %s failed to process %s",
                                            notificator.getClass().getSimpleName(),
                                            Utils.byteArrayToFancyHexString(bytes)),
                              e);
            }
        }
        return false;
    }

    private void processUnexpectedMessage(byte[] bytes) {
        LogUtils.LOGD(TAG, "Unexpected message received. Message: " + Utils.byteArrayToFancyHexString(bytes));
    }

    /**
     * The counter is incremented first and then wrapped, so ids run from 1 to 15: after 15 it
     * reaches 16 and is reset to 1, and 0 is never returned.
     */
    private synchronized byte generateSWId() {
        mSWIdCounter++;
        mSWIdCounter = (mSWIdCounter != SW_ID_MAX_VALUE) ? mSWIdCounter : 1;
        return mSWIdCounter;
    }
}
