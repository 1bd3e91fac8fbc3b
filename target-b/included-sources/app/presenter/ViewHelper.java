package app.presenter;

/**
 * Declared final with only a static method, so it is used without an instance.
 */
public final class ViewHelper {

    public static void bindView(AccountView view) {
    }
}
