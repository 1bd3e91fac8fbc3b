package model;

/**
 * Plain mutable holder with no validation. Fields stay null or false until their setters run, and
 * the setters accept null.
 */
public class ConnectionInfo {
  private String name;
  private String title;
  private boolean enabled;
  private String url;
  private String host;
  private String path;
  private String label;
  /**
   * Boxed, unlike enabled and active, so it can be null when unset. Unboxing getFlag() into a
   * boolean then throws NullPointerException.
   */
  private Boolean flag;
  private String tag;
  private String region;
  private boolean active;

  public String getPath() {
    return path;
  }

  public String getTag() {
    return tag;
  }

  public String getName() {
    return name;
  }

  public String getTitle() {
    return title;
  }

  public String getLabel() {
    return label;
  }

  public Boolean getFlag() {
    return flag;
  }

  public String getUrl() {
    return url;
  }

  public String getHost() {
    return host;
  }

  public String getRegion() {
    return region;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public boolean isActive() {
    return active;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setFlag(Boolean flag) {
    this.flag = flag;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public void setRegion(String region) {
    this.region = region;
  }
}
