package handles;

public class HandleProvider {

    /**
     * Always returns null, so callers must treat the handle as absent.
     */
    public static Handle getHandle() {
        return null;
    }

    public interface Handle {
    }
}
