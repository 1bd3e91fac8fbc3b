package app.api;

import java.util.Map;

import app.study3.StudyDataProvider;

/**
 * Base for the API services. Every getter reads from the shared StudyDataProvider at call time, so
 * ids are never held here.
 */
public class StudyParamsBase {

    protected StudyDataProvider participant;

    StudyParamsBase(StudyDataProvider participant) {
        this.participant = participant;
    }

    String getDeviceId() {
        return participant.getDeviceId();
    }

    /**
     * These are passed as the first argument of every API call made by the subclasses.
     */
    Map<String, String> getParticipantParams() {
        return participant.buildAuthHeaders();
    }

    public String getParticipantId() {
        return participant.getParticipantId();
    }

    public String getSiteId() {
        return participant.getSiteId();
    }

    String getSiteName() {
        return participant.getSiteName();
    }

    public String getStudyId() {
        return participant.getStudyId();
    }
}
