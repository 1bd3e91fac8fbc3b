package base;

/**
 * A presenter bound to one view; setView must be called before the presenter touches the view.
 */
public interface BasePresenter<V> {

    void setView(V view);
}
