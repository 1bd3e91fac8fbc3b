package f2;

/**
 * Receives one result from the Sydalio SDK, e.g. a visited view or an upload outcome.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
