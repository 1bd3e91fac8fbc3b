package base;

/**
 * A screen that can show and hide its loading indicator while a request runs.
 */
public interface LoadingView {

    void showLoading();

    void hideLoading();
}
