package applogger;

/**
 * One log entry with the study context it was written in; passed as JSON from JsonLogger to
 * LogMessageHandler.
 */
public class LogModel {

    private String message;
    private String tag;
    private String participantId;
    private int level;
    private String dateTime;
    private String clientId;
    private String siteId;
    private String studyId;
    private String studyVersionId;
    private String deviceTimezone;
    private String deviceId;
    private String moduleName;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getStudyId() {
        return studyId;
    }

    public void setStudyId(String studyId) {
        this.studyId = studyId;
    }

    public String getStudyVersionId() {
        return studyVersionId;
    }

    public void setStudyVersionId(String studyVersionId) {
        this.studyVersionId = studyVersionId;
    }

    public String getDeviceTimezone() {
        return deviceTimezone;
    }

    public void setDeviceTimezone(String deviceTimezone) {
        this.deviceTimezone = deviceTimezone;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * No writer sets it yet, so entries carry null.
     */
    public String getModuleName() {
        return moduleName;
    }
}
