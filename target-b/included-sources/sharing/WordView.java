package sharing;

/**
 * The spread-the-word screen as its presenter sees it.
 */
public interface WordView {
}
