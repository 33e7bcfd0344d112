/*
 * Acts as an RxJava retryWhen handler that holds a failed request until an authorization result
 * arrives on the event bus. The constructor registers the instance; onAuthorizationStatus stores
 * the status and opens a one-shot latch. call waits on that latch when the cause is a
 * MessageErrorResultException with error code 14. After a short pause, status 0 lets the retry
 * proceed, and any other outcome becomes an error. The instance unregisters itself on either
 * branch or on unsubscribe.
 */
package com.garnelix.ue.centurion;

import com.garnelix.ue.centurion.eventbus.CenturionEventBus;
import com.garnelix.ue.centurion.eventbus.event.AuthorizationStatus;
import com.garnelix.ue.centurion.exceptions.CenturionException;
import com.garnelix.ue.centurion.exceptions.MessageErrorResultException;

import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.functions.Func1;

public class AuthorizationRetry implements Func1<Observable<? extends Throwable>, Observable<?>> {
    public static final long INIT_WAIT_TIME = 250;
    private CountDownLatch authWaitingLatch = new CountDownLatch(1);
    private AuthorizationStatus event;

    public AuthorizationRetry() {
        CenturionEventBus.get().register(this);
    }

    @Override
    public Observable<?> call(Observable<? extends Throwable> attempts) {
        return attempts.flatMap(throwable -> {
            // On error code 14 wait for the authorization result and resubscribe if it succeeded
            if (throwable.getCause() instanceof MessageErrorResultException && ((CenturionException)throwable.getCause()).getErrorCode() == 14) {
                try {
                    // Blocks the thread running the flatMap until the first status event arrives;
                    // the latch starts at one and is never replaced, so later waits return at
                    // once.
                    authWaitingLatch.await();
                    Thread.sleep(INIT_WAIT_TIME);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                if(event != null && event.status == 0) {
                    unregister();
                    return attempts;
                }
            }
            unregister();

            return Observable.error(throwable);
        }).doOnUnsubscribe(this::unregister);
    }

    @Subscribe(priority = 3, threadMode = ThreadMode.BACKGROUND)
    public void onAuthorizationStatus(AuthorizationStatus event){
        this.event = event;
        if(authWaitingLatch != null) {
            authWaitingLatch.countDown();
        }
    }

    private void unregister() {
        if(CenturionEventBus.get().isRegistered(this)) {
            CenturionEventBus.get().unregister(this);
        }
    }
}
