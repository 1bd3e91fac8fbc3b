package f2;

/**
 * Tells once whether a Sydalio update or sync of translations succeeded.
 */
public interface SydalioCallback {
    void onComplete(boolean success);
}
