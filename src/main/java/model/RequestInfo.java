package model;

/**
 * Plain mutable holder with no validation. Strings start null and both booleans start false until
 * set.
 */
public class RequestInfo {
  private String value;
  private String source;
  private String key;
  private boolean visible;
  private String label;
  private boolean running;

  public String getKey() {
    return key;
  }

  public String getValue() {
    return value;
  }

  public String getSource() {
    return source;
  }

  public String getLabel() {
    return label;
  }

  public boolean isRunning() {
    return running;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setRunning(boolean running) {
    this.running = running;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public void setSource(String source) {
    this.source = source;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }
}
