package app.session;

public final class Checks {

  /**
   * Fails with AssertionError rather than NullPointerException on null.
   */
  public static <T> T requireNonNull(T obj) {
    if (obj == null) {
      throw new AssertionError();
    }
    return obj;
  }
}
