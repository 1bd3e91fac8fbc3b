package com.thread.TURBO.utils;

import cf.d_2;

import java.util.concurrent.TimeUnit;

import xe.l_2;

/**
 * retryCount is shared across every apply call and is never reset. With maxRetries 3, the first
 * two errors each retry after retryDelayMillis and the third is passed on.
 */
public class RetryWithDelay implements d_2<l_2<? extends Throwable>, l_2<?>> {

    private final int maxRetries;
    private final int retryDelayMillis;
    private int retryCount;

    public RetryWithDelay(final int maxRetries, final int retryDelayMillis) {
        this.maxRetries = maxRetries;
        this.retryDelayMillis = retryDelayMillis;
        this.retryCount = 0;
    }

    @Override
    public l_2<?> apply(final l_2<? extends Throwable> attempts) {
        return attempts
                .t(throwable -> {
                    if (++retryCount < maxRetries) {
                        // When this Observable calls onNext, the original
                        // Observable will be retried (i.e. re-subscribed).
                        return l_2.P(retryDelayMillis,
                                TimeUnit.MILLISECONDS);
                    }

                    // Max retries hit. Just pass the error along.
                    return l_2.q(throwable);
                });
    }
}
