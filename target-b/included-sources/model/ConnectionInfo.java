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

  /**
   * The country's own data as the selection screen stores it; name above is the country name.
   */
  private String countryId;
  private boolean pinpointEnable;
  private String isoCode2;
  private String isoCode3;
  private boolean telehealthEnabled;
  private String baseUrlServerless;
  private String baseUrl;
  private String groupName;
  private String serverlessWebSocketUrl;

  public String getCountryId() {
    return countryId;
  }

  public void setCountryId(String countryId) {
    this.countryId = countryId;
  }

  public boolean isPinpointEnable() {
    return pinpointEnable;
  }

  public void setPinpointEnable(boolean pinpointEnable) {
    this.pinpointEnable = pinpointEnable;
  }

  public String getIsoCode2() {
    return isoCode2;
  }

  public void setIsoCode2(String isoCode2) {
    this.isoCode2 = isoCode2;
  }

  public String getIsoCode3() {
    return isoCode3;
  }

  public void setIsoCode3(String isoCode3) {
    this.isoCode3 = isoCode3;
  }

  public boolean isTelehealthEnabled() {
    return telehealthEnabled;
  }

  public void setTelehealthEnabled(boolean telehealthEnabled) {
    this.telehealthEnabled = telehealthEnabled;
  }

  public String getBaseUrlServerless() {
    return baseUrlServerless;
  }

  public void setBaseUrlServerless(String baseUrlServerless) {
    this.baseUrlServerless = baseUrlServerless;
  }

  public String getBaseUrl() {
    return baseUrl;
  }

  public void setBaseUrl(String baseUrl) {
    this.baseUrl = baseUrl;
  }

  public String getGroupName() {
    return groupName;
  }

  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }

  public String getServerlessWebSocketUrl() {
    return serverlessWebSocketUrl;
  }

  public void setServerlessWebSocketUrl(String serverlessWebSocketUrl) {
    this.serverlessWebSocketUrl = serverlessWebSocketUrl;
  }
}
