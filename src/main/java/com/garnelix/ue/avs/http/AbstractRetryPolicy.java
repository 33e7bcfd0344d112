/*
 * Runs a callable up to maxAttempts times, sleeping getDelay(attempts) between tries when a
 * failure is of the retriable class; any other failure, or the last one, is rethrown. Example:
 * maxAttempts 3 with three retriable failures sleeps getDelay(1) and getDelay(2), then rethrows
 * the third. If maxAttempts is 0 or less, the callable never runs and tryCall returns normally.
 */
package com.garnelix.ue.avs.http;

import java.util.concurrent.Callable;

public abstract class AbstractRetryPolicy implements RetryPolicy {

    /**
     * The maximum number of attempts to try a retriable operation before complete failure.
     */
    private int maxAttempts;

    public AbstractRetryPolicy(int maxAttempts) {
        this.maxAttempts = maxAttempts;
    }

    @Override
    public void tryCall(Callable<Void> callable, Class<? extends Throwable> retriableErrorClass) throws Exception {

        int attempts = 0;

        while (attempts < maxAttempts) {

            try {
                callable.call();
                break; // success!
            } catch (Exception e) {
                attempts++;
                // A subclass of the retriable class also counts as retriable; a null class makes
                // every failure rethrow at once.
                if (retriableErrorClass != null && retriableErrorClass.isAssignableFrom(e.getClass()) && attempts < maxAttempts) { // retriable
                    Thread.sleep(getDelay(attempts));
                    continue; // retry!
                }
                throw e; // rethrow
            }
        }
    }

    protected abstract long getDelay(int attempts);
}
