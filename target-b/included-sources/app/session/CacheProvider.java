package app.session;

/**
 * Backs a key in place of preferences. clearAll sends update(null).
 */
public interface CacheProvider<T> {
  T get();
  void update(T value);
}
