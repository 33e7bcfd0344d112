/*
 * Retry handler for use with retryWhen. Each error caused by a BusyException becomes a one-second
 * timer, which makes the source resubscribe, and any other error is passed on and ends the stream.
 * The first busy error sets the retry budget, and each retry adds DELAY to a running count held in
 * the instance. Nothing ever resets that count, so a reused instance starts from its earlier
 * total.
 */
package com.garnelix.ue.centurion.utils;

import com.garnelix.ue.centurion.exceptions.BusyException;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

public class FirmwareBusyRetry implements Func1<Observable<? extends Throwable>, Observable<?>> {
	private static final String TAG = "FirmwareBusyRetry";
	private static int DELAY = 1; // 1 second
	private boolean isIntialized;
	private int maxBusyTime;
	private int maxAvailableTime;
	private int maxRetryCountAfterFree;
	private int actualRetryTimeCount;
	private static int MAX_RETRY_AFTER_FREE = 5;

	@Override
	public Observable<?> call(Observable<? extends Throwable> observable) {
		return observable.flatMap(e -> {
			if (e.getCause() instanceof BusyException) {
				BusyException busyException = (BusyException) e.getCause();
				if (!isIntialized) {
					maxBusyTime = busyException.getMaxBusyTime();
					maxAvailableTime = busyException.getMaxAvailableTime();
					// The count after free time is maxAvailableTime capped at 5. For example,
					// maxBusyTime 10 and maxAvailableTime 8 give 10 + 5 = 15, so retries run while
					// the count is 1 to 15 and the error is passed on once it reaches 16.
					maxRetryCountAfterFree = maxAvailableTime > MAX_RETRY_AFTER_FREE ? MAX_RETRY_AFTER_FREE : maxAvailableTime;
					isIntialized = true;
				} else if (isIntialized) {
					if (actualRetryTimeCount > (maxBusyTime + maxRetryCountAfterFree)) {
						return Observable.error(e);
					}
				}
				actualRetryTimeCount += DELAY;
				LogUtils.LOGD(TAG, "retrying the operation : " + actualRetryTimeCount);
				return Observable.timer(DELAY, TimeUnit.SECONDS);
			} else {
				return Observable.error(e);
			}
		});
	}
}
