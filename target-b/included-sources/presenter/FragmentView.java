package presenter;

/**
 * The learn screen as its presenter sees it.
 */
public interface FragmentView {
}
