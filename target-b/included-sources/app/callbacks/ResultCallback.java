package app.callbacks;

/**
 * Receives the single result of an asynchronous step, e.g. whether a sync or sign-in succeeded.
 */
public interface ResultCallback<T> {

    void onResult(T result);
}
