package app.network;

/**
 * Outcome of one backend call: the body on success, the server's message on a non-2xx answer, or
 * the error that stopped the call.
 */
public interface ApiCallback<T> {

    void onSuccess(T response);

    void onFailure(CharSequence message);

    void onError(Throwable throwable);
}
