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

  /**
   * The language vocabulary the selection screen uses, over the same fields the list rows read:
   * name is key, languageName (the display name) is source, culture is label, id is value and
   * draft is running.
   */
  public String getName() {
    return key;
  }

  public void setName(String name) {
    this.key = name;
  }

  public String getDisplayName() {
    return source;
  }

  public String getLanguageName() {
    return source;
  }

  public void setLanguageName(String languageName) {
    this.source = languageName;
  }

  public String getLanguageCulture() {
    return label;
  }

  public void setLanguageCulture(String languageCulture) {
    this.label = languageCulture;
  }

  public String getLanguageId() {
    return value;
  }

  public void setLanguageId(String languageId) {
    this.value = languageId;
  }

  public boolean isDraft() {
    return running;
  }

  public void setDraft(boolean draft) {
    this.running = draft;
  }
}
