/*
 * Counts errors in one field shared by every subscription of the instance and answers each with a
 * timer, which makes retryWhen resubscribe, or with the error itself, which ends the stream.
 */
package com.garnelix.ue.centurion.utils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

/** For retryWhen: resubscribes up to maxRetries times, each after delayMillis, while onRetry allows it. */
public class RetryWithDelay implements Func1<Observable<? extends Throwable>, Observable<?>> {
	private final int maxRetries;
	private final long delayMillis;
	private int retryCount;

	public RetryWithDelay(int maxRetries, long delayMillis) {
		this.maxRetries = maxRetries;
		this.delayMillis = delayMillis;
	}

	public boolean onRetry(int retryCount, Throwable throwable) {
		return true;
	}

	@Override
	public Observable<?> call(Observable<? extends Throwable> errors) {
		return errors.flatMap(throwable -> {
			// The count is never reset; with maxRetries 2, errors one and two each resubscribe
			// after the delay, and the third passes through.
			if (++retryCount <= maxRetries && onRetry(retryCount, throwable)) {
				return Observable.timer(delayMillis, TimeUnit.MILLISECONDS);
			}
			return Observable.error(throwable);
		});
	}
}
