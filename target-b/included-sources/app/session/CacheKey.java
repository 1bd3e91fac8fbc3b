package app.session;

/**
 * Identity is the name alone. Type and flags are ignored by equals and hashCode.
 */
public class CacheKey<T> {

  private final String name;
  private final boolean appConfig;
  private final Class<T> type;
  private final boolean persisted;

  public CacheKey(String name, Class<T> type, boolean appConfig, boolean persisted) {
    this.name = Checks.requireNonNull(name);
    this.type = type;
    this.appConfig = appConfig;
    this.persisted = persisted;
  }

  public String getName() {
    return name;
  }

  /**
   * Always null here. A subclass returns a provider to replace preference storage for the key.
   */
  public CacheProvider<T> getProvider() {
    return null;
  }

  public Class<T> getType() {
    return type;
  }

  public boolean hasProvider() {
    return getProvider() != null;
  }

  public boolean isAppConfig() {
    return appConfig;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null) {
      return false;
    }
    CacheKey<?> cacheKey = (CacheKey<?>)o;
    return name.equals(cacheKey.name);
  }

  public boolean isPersisted() {
    return persisted;
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }

  @Override
  public String toString() {
    return name;
  }
}
