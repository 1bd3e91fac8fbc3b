package app.rxutil;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.Callable;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;

/**
 * A source which invokes {@link Callable#call()} when subscribed.
 * <p>
 * A null result completes the observer without a value. If the function throws, the exception is
 * delivered to the observer's onError method, or reported as undeliverable once disposed.
 *
 * @param <T> the value type
 */
public final class CallableSingle<T> extends Maybe<T> implements Callable<T> {

    final Callable<? extends T> callable;

    public CallableSingle(Callable<? extends T> callable) {

        this.callable = callable;
    }

    @Override
    protected void subscribeActual(MaybeObserver<? super T> observer) {
        Disposable d = io.reactivex.disposables.Disposables.empty();

        // The observer may dispose inside onSubscribe, and then the callable never runs.
        observer.onSubscribe(d);
        if (d.isDisposed()) {

            return;
        }

        T value;

        try {
            value = callable.call();
        } catch (Throwable e) {
            io.reactivex.exceptions.Exceptions.throwIfFatal(e);
            if (!d.isDisposed()) {
                observer.onError(e);
            } else {
                io.reactivex.plugins.RxJavaPlugins.onError(e);
            }
            return;
        }

        // A value produced after disposal is dropped.
        if (!d.isDisposed()) {
            if (value == null) {
                observer.onComplete();
            } else {
                observer.onSuccess(value);
            }
        }
    }

    /**
     * Runs the callable directly without disposal checks, and a null result is returned as is.
     */
    @Override
    public T call() throws Exception {
        return callable.call();
    }
}
