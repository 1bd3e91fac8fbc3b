package com.thread.TURBO.bridge.body;

import android.text.TextUtils;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.model.TaskModel;
import com.thread.TURBO.task.SurveyTask;
import com.thread.TURBO.utils.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.talberia.backbone.result.Datacheck;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.utils.DateUtilsISO;
import org.talberia.backbone.utils.FormatHelper;

import app.session.PreferenceCache;
import app.session.PrefKeys;

/**
 * Request body for one finished survey. create() fills every field from a TaskResult plus values
 * held in preferences and app components.
 */
public class SurveyBody implements Serializable
{
    public static final String IMAGE_TYPE_EXT       = ".jpeg";
    public static final String AUDIO_TYPE_EXT       = ".3gp";
    public static final String VIDEO_TYPE_EXT       = ".mp4";

    private static final String DEVICE_TYPE         = "Android";
    public boolean isQrCode = false;


    public List<SurveyAnswer> results;
    public String surveyId;
    public String deviceId;
    public String studyId;
    public String studyVersionId;
    public String deviceType;
    public String completionTimeUtc;
    public String completionTimeLocal;
    public String completionLocalOffset;
    public String uuidFromMobile;
    public List<String> imageFileNames;
    public List<String> medicationImageFileNames;
    public List<String> audioFileNames;
    public List<String> videoFileNames;
    public String activityId;
    public String revisionId;
    public String taskInstanceId;
    public List<Datacheck> dataChecks;
    public String participantId;
    public String questionType;
    public String activitySchedulingMode;


    /**
     * stepResultHeader is passed to each answer and also becomes taskInstanceId. It must not be
     * null, because the scheduling-mode fallback calls contains on it.
     */
    public static SurveyBody create(TaskResult taskResult, String stepResultHeader) {
        SurveyBody surveyBody = new SurveyBody();

        List<SurveyAnswer> results = new ArrayList<>();
        List<String> imageFiles = new ArrayList<>();
        List<String> activityImageFiles = new ArrayList<>();

        List<String> audioFiles = new ArrayList<>();
        List<String> videoFiles = new ArrayList<>();
        List<Datacheck> dataChecks = new ArrayList<>();

        String questionType = null;
        boolean isQrCode = false;

        // Steps are read in the iteration order of the results map. questionType and isQrCode end
        // up holding values from the last step that set them.
        for (StepResult stepResult : taskResult.getResults().values()) {
            SurveyAnswer answer = null;

            answer = SurveyAnswer.create(stepResult,stepResultHeader);


                results.add(answer);
                // medicationImageFileNames on the answer is a flag. Medication images go only to
                // their own list and are not also added to imageFiles.
                if(answer.medicationImageFileNames)
                {
                    activityImageFiles.addAll(answer.listMedicationImageForStorage);
                }
                else {
                    if (answer.hasImageResponse && !TextUtils.isEmpty(answer.answerText)) {
                        // Image files are named after the question id, so question "q3" gives
                        // "q3.jpeg". An answer with empty answerText adds no file.
                        imageFiles.add(answer.questionId + IMAGE_TYPE_EXT);
                    }
                }

                if (answer.hasAudioResponse && !TextUtils.isEmpty(answer.answerText))
                {
                    audioFiles.addAll(answer.listAudioForStorage);
                }

                if (answer.hasVideoResponse && !TextUtils.isEmpty(answer.answerText))
                {
                    videoFiles.addAll(answer.listVideoForStorage);
                }

                // Only ImageCapture answers change isQrCode, so the last such answer wins. With
                // none, it stays false.
                if(answer.questionType.equalsIgnoreCase("ImageCapture"))
                {
                    isQrCode = answer.isQrCode;
                }


            List<Datacheck> list = answer.dataChecks;
            if(list != null)
            {
                list.size();
            }
            questionType= answer.questionType;

        }

        surveyBody.studyId= MainApp.storageComponents.getApiClient().getStudyId();
        surveyBody.surveyId=taskResult.getIdentifier();
        TaskModel taskModel = new TaskModel();
        surveyBody.questionType=questionType;
        surveyBody.activityId = SurveyTask.activityId;
        surveyBody.revisionId = SurveyTask.revisionId;
        surveyBody.participantId= MainApp.storageComponents.getApiClient().getParticipantId();
        surveyBody.results=results;
        surveyBody.deviceType = DEVICE_TYPE;
        surveyBody.uuidFromMobile = UUID.randomUUID().toString();
        surveyBody.imageFileNames = imageFiles;
        surveyBody.audioFileNames = audioFiles;
        surveyBody.videoFileNames = videoFiles;
        surveyBody.isQrCode = isQrCode;
        surveyBody.medicationImageFileNames = activityImageFiles;

        surveyBody.taskInstanceId=stepResultHeader;
        surveyBody.deviceId = MainApp.storageComponents.getApiClient().getDeviceId();
        surveyBody.studyVersionId = MainApp.storageComponents.getApiClient().getStudyVersion();

        // When a time-travel start day is stored, the UTC completion time comes from the shifted
        // date instead of the clock. The local time and offset below are not shifted.
        if(PreferenceCache.get(PrefKeys.uatTimeTravelStartDay) != null)
        {
            surveyBody.completionTimeUtc = FormatHelper.getUTCTime(DateUtils.getUATTimeTravelDateAndTimeCombination());
        }
        else
        {
            Date  newDate = new Date();
            DateUtilsISO dateUtilsISO = DateUtilsISO.INSTANCE;
            surveyBody.completionTimeUtc = dateUtilsISO.getTimeInUTC(newDate);
        }

        surveyBody.completionTimeLocal = DateUtilsISO.INSTANCE.getDateTimeISOFormat();
        surveyBody.completionLocalOffset = MainApp.appComponents.getResourceManager().getTimeZoneOffset();

        if(MainApp.storageComponents.getApiClient().getStudyVersionId()!=null)
            surveyBody.activitySchedulingMode=MainApp.storageComponents.getApiClient().getStudyVersionId();
        else {
            // This fallback is used only when no mode is stored, and it matches substrings of the
            // task instance id. "dynamicOnly" is tested before "dynamic" because any id containing
            // the first also contains the second. An id containing both "schedule" and "dynamic"
            // gets "schedule". An id matching none maps to "both".
            if(surveyBody.taskInstanceId.contains("schedule")){
                surveyBody.activitySchedulingMode="schedule";
            }
            else if(surveyBody.taskInstanceId.contains("on_demand")){
                surveyBody.activitySchedulingMode="onDemand";
            }
            else if(surveyBody.taskInstanceId.contains("dynamicOnly")){
                surveyBody.activitySchedulingMode="dynamicOnly";
            }
            else if(surveyBody.taskInstanceId.contains("dynamic")){
                surveyBody.activitySchedulingMode="dynamic";
            }
            else{
                surveyBody.activitySchedulingMode="both";
            }
        }
        return surveyBody;
    }
}
