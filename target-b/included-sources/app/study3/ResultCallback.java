package app.study3;

/**
 * Outcome callback without payload. onFailed carries no error detail.
 */
public interface ResultCallback {

    void onSuccess();

    void onFailed();
}
