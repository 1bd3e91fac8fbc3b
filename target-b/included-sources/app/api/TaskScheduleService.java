package app.api;

import com.thread.TURBO.bridge.body.TaskScheduleBody;
import com.thread.TURBO.bridge.body.TaskScheduleRequest;

import java.util.Map;
import java.util.WeakHashMap;

import app.study3.StudyDataProvider;

import okhttp3.ResponseBody;

import retrofit2.Response;

import io.reactivex.Single;

/**
 * Service that communicates with the study participant API to retrieve and submit the task schedules
 */
public class TaskScheduleService extends StudyParamsBase {

    public TaskScheduleService(StudyDataProvider studyDataProvider) {
        super(studyDataProvider);
    }

    /**
     * A new map is built on each call, so submitTaskSchedule can add its extra keys without
     * affecting the map used by scheduleTasks.
     */
    private Map<String, String> buildParams() {
        Map<String, String> params = new WeakHashMap<>();
        params.put("participantId", getParticipantId());
        params.put("studyId", getStudyId());
        return params;
    }

    public Single<Response<TaskScheduleBody>> scheduleTasks(TaskScheduleRequest requestBody) {
        return ApiClient.getApi().getTaskSchedulesByIds(getParticipantParams(), buildParams(), true, requestBody);
    }

    public Single<Response<ResponseBody>> submitTaskSchedule(TaskScheduleBody requestBody) {
        Map<String, String> params = buildParams();
        // Submitting also sends device and site identity. Fetching schedules sends only the
        // participant and study ids.
        params.put("deviceId", getDeviceId());
        params.put("siteId", getSiteId());
        params.put("siteName", getSiteName());
        return ApiClient.getApi().postTaskSchedules(getParticipantParams(), params, requestBody);
    }
}
