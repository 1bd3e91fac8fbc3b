package app.api;

import com.thread.TURBO.bridge.body.DailySummaryRequest;
import com.thread.TURBO.bridge.body.DailySummaryResponse;

import java.util.Map;
import java.util.WeakHashMap;

import app.study3.StudyDataProvider;

import retrofit2.Response;

import io.reactivex.Single;

public class DailySummaryService extends StudyParamsBase {

    public DailySummaryService(StudyDataProvider studyDataProvider) {
        super(studyDataProvider);
    }

    /**
     * Unlike the task schedule query, the daily summary query always carries siteId as well as the
     * participant and study ids.
     */
    private Map<String, String> buildParams() {
        Map<String, String> params = new WeakHashMap<>();
        params.put("participantId", getParticipantId());
        params.put("studyId", getStudyId());
        params.put("siteId", getSiteId());
        return params;
    }

    /**
     * The params are rebuilt on every call, so a change in the provider's ids shows up in the next
     * request.
     */
    public Single<Response<DailySummaryResponse>> getDailySummary(DailySummaryRequest requestBody) {
        return ApiClient.getApi().getDailySummary(getParticipantParams(), buildParams(), requestBody);
    }
}
