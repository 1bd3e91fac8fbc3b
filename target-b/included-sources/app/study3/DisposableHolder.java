package app.study3;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * A static singleton class, that holds and disposes all RX disposables.
 */
public class DisposableHolder {

    /**
     * Static, so every addDisposable call shares one instance.
     */
    private static CompositeDisposable disposables;

    public static void addDisposable(Disposable disposable) {
        getDisposables().add(disposable);
    }

    /**
     * Disposes everything added so far. The next add goes to a new instance, because
     * getDisposables replaces a disposed one.
     */
    public static void disposeAll() {
        getDisposables().dispose();
    }

    public static CompositeDisposable getDisposables() {
        if (disposables == null || disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }
        return disposables;
    }
}
