package app.rxutil;

import af.b_2;

import java.util.concurrent.Callable;

import xe.i_2;
import xe.j_2;

/**
 * A source which invokes {@link Callable#call()} when subscribed.
 * <p>
 * A null result completes the observer without a value. If the function throws, the exception is
 * delivered to the observer's onError method, or reported as undeliverable once disposed.
 *
 * @param <T> the value type
 */
public final class CallableSingle<T> extends i_2<T> implements Callable<T> {

    final Callable<? extends T> callable;

    public CallableSingle(Callable<? extends T> callable) {

        this.callable = callable;
    }

    @Override
    protected void c(j_2<? super T> observer) {
        b_2 d = io.reactivex.disposables.a_2.b();

        // The observer may dispose inside onSubscribe, and then the callable never runs.
        observer.onSubscribe(d);
        if (d.isDisposed()) {

            return;
        }

        T value;

        try {
            value = callable.call();
        } catch (Throwable e) {
            bf.a_2.b(e);
            if (!d.isDisposed()) {
                observer.onError(e);
            } else {
                if_.a_2.o(e);
            }
            return;
        }

        // A value produced after disposal is dropped.
        if (!d.isDisposed()) {
            if (value == null) {
                observer.a();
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
