package app.study3;

import af.a_2;
import af.b_2;

/**
 * A static singleton class, that holds and disposes all RX disposables.
 */
public class DisposableHolder {

    /**
     * Static, so every addDisposable call shares one instance.
     */
    private static a_2 disposables;

    public static void addDisposable(b_2 disposable) {
        getDisposables().b(disposable);
    }

    /**
     * Disposes everything added so far. The next add goes to a new instance, because
     * getDisposables replaces a disposed one.
     */
    public static void disposeAll() {
        getDisposables().dispose();
    }

    public static a_2 getDisposables() {
        if (disposables == null || disposables.isDisposed()) {
            disposables = new a_2();
        }
        return disposables;
    }
}
