/*
 * Builds the upload record for one finished activity from a TaskResult. Identity fields come from
 * the shared API client in MainApp.storageComponents, timing comes from the task's start and end
 * dates, and responseData holds the answers as a string. The static create method picks a branch
 * by activity type, turns that type's step results into the response string, reads the title from
 * the resource manager's task schedule, and returns one of the nested subclasses. Each subclass
 * runs the three-argument constructor and then fills activityName and activityKey.
 */
package com.thread.TURBO.bridge.body;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.model.GpSkinResult;
import com.thread.TURBO.model.SpiroReading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.utils.DateUtilsISO;
import org.talberia.backbone.utils.FormatHelper;

/**
 * Public fields with no annotations, so Gson writes them under these exact field names.
 */
public class ActivityAnswer {
    public String studyVersionId;
    public String responseData;

    public String studyId;
    public String participantId;
    public String activityId;
    public String activityName;
    public String timeTaken;
    public String startTime;
    public String endTime;
    public String activityKey;
    public String status;
    public String studyCode;
    public String taskInstanceId;
    public String deviceId;
    public String activitySchedulingMode;

    /**
     * Two-argument form. It serializes the whole result map with a default Gson into responseData,
     * formats times with FormatHelper.DEFAULT_FORMAT and also sets activitySchedulingMode.
     * activityName and activityKey stay null.
     */
    public ActivityAnswer(TaskResult taskResult, String taskInstanceId) {
        studyId = MainApp.storageComponents.getApiClient().getStudyId();
        participantId = MainApp.storageComponents.getApiClient().getParticipantId();
        activityId = taskResult.getIdentifier();
        // Elapsed milliseconds become whole seconds by truncation: 90500 ms gives "90". An end
        // date before the start gives a negative count.
        timeTaken = String.valueOf(TimeUnit.SECONDS.convert(
                taskResult.getEndDate().getTime() - taskResult.getStartDate().getTime(),
                TimeUnit.MILLISECONDS));
        startTime = FormatHelper.DEFAULT_FORMAT
                .format(taskResult.getStartDate());
        endTime = FormatHelper.DEFAULT_FORMAT.format(taskResult.getEndDate());
        status = "Completed";
        studyCode = "";
        // A default Gson escapes HTML characters such as < and & as unicode escapes, unlike the
        // builders used in create.
        responseData = new Gson().toJson(taskResult.getResults());
        this.taskInstanceId = taskInstanceId;
        deviceId = MainApp.storageComponents.getApiClient().getDeviceId();

        studyVersionId = MainApp.storageComponents.getApiClient().getStudyVersion();
        activitySchedulingMode = MainApp.storageComponents.getApiClient().getStudyVersionId();
    }

    /**
     * Form used by every subclass. responseData is the caller's string as given. Each time is
     * ISO-formatted first and then passed through the time zone conversion, which takes the
     * formatted string, so the order matters. activitySchedulingMode is not set here and stays
     * null.
     */
    public ActivityAnswer(TaskResult taskResult, String response, String taskInstanceId) {
        studyId = MainApp.storageComponents.getApiClient().getStudyId();
        participantId = MainApp.storageComponents.getApiClient().getParticipantId();
        activityId = taskResult.getIdentifier();
        timeTaken = String.valueOf(TimeUnit.SECONDS.convert(
                taskResult.getEndDate().getTime() - taskResult.getStartDate().getTime(),
                TimeUnit.MILLISECONDS));
        startTime = DateUtilsISO.INSTANCE.formatDateInISOFormat(taskResult.getStartDate());
        startTime = DateUtilsISO.INSTANCE.doTimeZoneConversion(startTime);

        endTime = DateUtilsISO.INSTANCE.formatDateInISOFormat(taskResult.getEndDate());
        endTime = DateUtilsISO.INSTANCE.doTimeZoneConversion(endTime);

        status = "Completed";
        studyCode = "";
        responseData = response;

        this.taskInstanceId = taskInstanceId;
        deviceId = MainApp.storageComponents.getApiClient().getDeviceId();
        studyVersionId = MainApp.storageComponents.getApiClient().getStudyVersion();
    }

    /**
     * Matches the exact, case-sensitive activity type. A null type throws NullPointerException
     * from the string switch, and an unknown type throws RuntimeException. Every branch
     * dereferences the task schedule looked up by the task identifier to read its title.
     */
    public static ActivityAnswer create(TaskResult taskResult,
                                        String activityType, String taskInstanceId) {
        switch (activityType) {
            case "Skin Health Activity":
                String title = MainApp.appComponents.getResourceManager().getTaskSchedule(taskResult.getIdentifier()).taskTitle;
                Map<String, Object> answers = new HashMap<>();
                // Only the first step result is read
                Iterator<StepResult> iterator = taskResult.getResults().values().iterator();
                if (iterator.hasNext()) {
                    StepResult stepResult = iterator.next();
                    if (stepResult.getResult() != null) {
                        // The step result's toString must be GpSkinResult JSON, and only its
                        // gpskin field is kept. With no step, or a null result, the map has no
                        // gpskin key.
                        GpSkinResult gpSkinResult = new Gson().fromJson(stepResult.getResult().toString(), GpSkinResult.class);
                        answers.put("gpskin", gpSkinResult.gpskin);
                    }
                }
                // Epoch seconds by integer division: an end time of 12345 ms gives 12.
                answers.put("timestamp", taskResult.getEndDate().getTime() / 1000);
                answers.put("deviceName", "gpskin Barrier PRO");
                // HTML escaping is off so characters such as < or = stay literal in the JSON
                // string.
                String json = new GsonBuilder().disableHtmlEscaping().create()
                        .toJson(answers);
                return new GpSkinActivity(taskResult, json, activityType, title, taskInstanceId);
            case "Psoriasis Report":
                String skinTrackerTitle = MainApp.appComponents.getResourceManager().getTaskSchedule(taskResult.getIdentifier()).taskTitle;
                // An empty string is sent when neither step yields a value.
                String result = "";
                // The upload step takes precedence when present. Otherwise the value comes from
                // the area step, which must then be present.
                if (null == taskResult.getStepResult("PsoriasisUploadSkinTracker")) {
                    if (taskResult.getStepResult("PsoriasisAreaStepSkinTracker").getResultForIdentifier("finalrresult") != null && taskResult.getStepResult("PsoriasisAreaStepSkinTracker").getResultForIdentifier("finalrresult") != "null") {
                        result = String.valueOf(taskResult.getStepResult("PsoriasisAreaStepSkinTracker")
                                .getResultForIdentifier("finalrresult"));
                    }
                } else {
                    if (taskResult.getStepResult("PsoriasisUploadSkinTracker")
                            .getResultForIdentifier("finalSkinTrackerResult") != null && !"null".equals(taskResult.getStepResult("PsoriasisUploadSkinTracker")
                            .getResultForIdentifier("finalSkinTrackerResult"))) {
                        result = String.valueOf(taskResult.getStepResult("PsoriasisUploadSkinTracker")
                                .getResultForIdentifier("finalSkinTrackerResult"));
                    }
                }
                return new SkinTracker(taskResult, result, activityType, skinTrackerTitle, taskInstanceId);
            case "iHealth Track BPM":
                String iHealthTitle = MainApp.appComponents.getResourceManager().getTaskSchedule(taskResult.getIdentifier()).taskTitle;
                // There is no null check here, so UploaddataStep must be present.
                String iHealthResult = String.valueOf(taskResult.getStepResult("UploaddataStep")
                        .getResultForIdentifier("finalresult"));
                return new iHealth(taskResult, iHealthResult, activityType, iHealthTitle, taskInstanceId);
            case "Target Lesion":
                String targetLesionTitle = MainApp.appComponents.getResourceManager().getTaskSchedule(taskResult.getIdentifier()).taskTitle;
                // With the photo skipped there is no upload step and result stays empty.
                String targetLesionResult = "";
                // Both the upload step and its finalresult must be non-null before toString is
                // called. Otherwise the result stays empty.
                if (null != taskResult.getStepResult("TargetLesionUploadLayout")
                        && null != taskResult.getStepResult("TargetLesionUploadLayout").getResultForIdentifier("finalresult"))
                    targetLesionResult = taskResult.getStepResult("TargetLesionUploadLayout")
                            .getResultForIdentifier("finalresult").toString();
                return new TargetLesionActivity(taskResult, targetLesionResult, activityType, targetLesionTitle, taskInstanceId);
            case "MirSpirometer":
            case "MirSpirometerFVC":
            case "MirSpirometerFEV1":
                String spirometerTitle = MainApp.appComponents.getResourceManager().getTaskSchedule(taskResult.getIdentifier()).taskTitle;
                Map<String, Object> answer = new HashMap<>();
                // Step ids match ignoring case. A step missing from the results leaves its key out
                // of the map, and a repeated id keeps the last match in iteration order.
                // PatientInfo is stored as its raw result object.
                for (StepResult stepResult : taskResult.getResults().values()) {
                    if (stepResult.getIdentifier().equalsIgnoreCase("PatientInfo"))
                        answer.put("patient_info", stepResult.getResult());
                    if (stepResult.getIdentifier().equalsIgnoreCase("StartFvcTest")) {
                        ArrayList<HashMap<String, Object>> fvc = result(stepResult);
                        answer.put("fvc", fvc);
                    } else if (stepResult.getIdentifier().equalsIgnoreCase("StartPefTest")) {
                        ArrayList<HashMap<String, Object>> pef_fev = result(stepResult);
                        answer.put("pef_fev1", pef_fev);
                    }
                }
                // Same epoch-seconds truncation as the skin branch.
                answer.put("timestamp", taskResult.getEndDate().getTime() / 1000);
                answer.put("deviceName", "MIR Spirometer SmartBank");
                String spirometerJson = new GsonBuilder().disableHtmlEscaping().create()
                        .toJson(answer);
                return new Spirometer(taskResult, spirometerJson, activityType, spirometerTitle, taskInstanceId);
            default:
                throw new RuntimeException("Not supported Activity type " + activityType);
        }
    }

    /**
     * Splits a step's string result on literal pipes and parses each piece as a SpiroReading. The
     * escape is needed because a bare | regex would split between every character. Readings are
     * numbered from "1" as strings, so "x|y" yields [{reading "1", result x}, {reading "2", result
     * y}]. The result must be a String, or the cast throws ClassCastException, and split drops
     * trailing empty pieces.
     */
    private static ArrayList<HashMap<String, Object>> result(StepResult stepResult) {
        String[] arrayRes = ((String) stepResult.getResult()).split("\\|");
        ArrayList<HashMap<String, Object>> listRes = new ArrayList<>();
        int i = 0;
        for (String arrayRe : arrayRes) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("reading", String.valueOf(++i));
            hashMap.put("result", new GsonBuilder().disableHtmlEscaping().create().fromJson(
                    arrayRe, SpiroReading.class));
            listRes.add(hashMap);
        }
        return listRes;
    }

    /**
     * All five nested subclasses follow the same pattern. Each delegates to the three-argument
     * constructor, then sets activityName to the schedule title and activityKey to the type string
     * passed to create.
     */
    public static class GpSkinActivity extends ActivityAnswer {
        GpSkinActivity(TaskResult answer, String givenResult, String type, String title, String taskInstanceId) {
            super(answer, givenResult, taskInstanceId);
            activityName = title;
            activityKey = type;
        }
    }

    public static class SkinTracker extends ActivityAnswer {
        SkinTracker(TaskResult answer, String result, String type, String title, String taskInstanceId) {
            super(answer, result, taskInstanceId);
            activityName = title;
            activityKey = type;
        }
    }

    public static class iHealth extends ActivityAnswer {
        iHealth(TaskResult answer, String result, String type, String title, String taskInstanceId) {
            super(answer, result, taskInstanceId);
            activityName = title;
            activityKey = type;
        }
    }

    public static class Spirometer extends ActivityAnswer {
        Spirometer(TaskResult taskResult, String result, String type, String title, String taskInstanceId) {
            super(taskResult, result, taskInstanceId);
            activityName = title;
            activityKey = type;
        }
    }

    public static class TargetLesionActivity extends ActivityAnswer {
        TargetLesionActivity(TaskResult answer, String givenResult, String type, String title, String taskInstanceId) {
            super(answer, givenResult, taskInstanceId);
            activityName = title;
            activityKey = type;
        }
    }
}
