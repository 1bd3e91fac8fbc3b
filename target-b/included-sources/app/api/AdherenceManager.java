package app.api;

import applogger.AppLogger;
import applogger.LogTags;

import android.content.Context;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.bridge.body.AdherenceBody;
import com.thread.TURBO.bridge.body.AdherenceRequestBody;
import com.thread.TURBO.data.db.TaskAdherenceHelper;
import com.thread.TURBO.data.db.entity.TaskAdherence;
import com.thread.TURBO.task_schedule.TaskSchedule;
import com.thread.TURBO.utils.SingleUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.WeakHashMap;

import app.study3.DisposableHolder;
import app.study3.StudyDataProvider;
import app.study3.StudySession;

import org.talberia.backbone.Adherence;
import org.talberia.backbone.model.SchedulesAndTasksModel;
import org.talberia.backbone.model.SchedulesAndTasksModel.ScheduleModel;
import org.talberia.backbone.model.SchedulesAndTasksModel.TaskScheduleModel;
import org.talberia.backbone.result.TaskResult;

/**
 * Tracks the completion of tasks and syncs the adherence with the server.
 */
public class AdherenceManager extends StudyParamsBase implements Adherence {

    /**
     * Filled by buildAdherenceRequest and read by findTaskSchedule. It is cleared on every build,
     * so lookups only see the valid schedules from the most recent request.
     */
    private final ArrayList<TaskScheduleModel> taskSchedules = new ArrayList<>();
    /**
     * Accumulator used by markScheduleCompleted. updateScheduledTasks clears it once per adherence
     * entry.
     */
    List<TaskSchedule> scheduledTasks = new ArrayList<>();
    StudySession session = MainApp.appComponents.getResourceManager();

    public AdherenceManager(StudyDataProvider studyDataProvider) {
        super(studyDataProvider);
    }

    /**
     * Query for posting adherence. It includes the participant's current study day as a decimal
     * string, so day 3 is sent as "3".
     */
    private Map<String, String> buildStudyParams() {
        Map<String, String> params = new WeakHashMap<>();
        params.put("studyId", getStudyId());
        params.put("participantId", getParticipantId());
        params.put("participantCurrentDay", String.valueOf(MainApp.appComponents.getResourceManager().getDaysSinceStart()));
        return params;
    }

    /**
     * The calendar is in GMT, but the formatter uses the default time zone. The offset string
     * therefore reflects the device's local zone, e.g. "-05:00" for a device five hours behind
     * UTC.
     */
    private Map<String, String> buildOffsetParams() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        Date currentLocalTime = calendar.getTime();
        DateFormat date = new SimpleDateFormat("ZZZZZ", Locale.getDefault());
        String offset = date.format(currentLocalTime);
        Map<String, String> params = new WeakHashMap<>();
        params.put("studyId", getStudyId());
        params.put("participantId", getParticipantId());
        // startDate is always sent as the literal "0".
        params.put("startDate", String.valueOf(0));
        params.put("offset", offset);
        return params;
    }

    /**
     * Returns before any network call when there are no task ids to report. Before day 0 (start
     * date 0 and day-0 trigger not yet activated) server adherence is only fetched. After that,
     * the local schedule is posted and the server returns the adherence list.
     */
    @Override
    public void getAdherence(Context context) {
        AdherenceRequestBody requestBody = buildAdherenceRequest(context);
        // A null list (no schedule model) and an empty list (no valid schedules, or only
        // telehealth tasks while telehealth is off) both end here.
        if (requestBody.getTaskIdList() == null || requestBody.getTaskIdList().isEmpty()) {
            return;
        }
        if (MainApp.appComponents.getResourceManager().getSession().getStartDate() == 0L && !MainApp.participantTriggerDay0Activated) {
            DisposableHolder.addDisposable(ApiClient.getApi().getTasksAdherence(getParticipantParams(), getParticipantId(), buildOffsetParams())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(zResponse -> onAdherenceFetched(context, zResponse),
                            throwable -> logFetchException(throwable)));
        } else {
            DisposableHolder.addDisposable(ApiClient.getApi().postTasksAdherence(getParticipantParams(), getParticipantId(), buildStudyParams(), requestBody)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(zResponse -> onAdherenceLoaded(context, zResponse),
                            throwable -> logLoadError(throwable)));
        }
    }

    /**
     * On success the server list is merged into the local table. A failed status or an empty body
     * is only logged, and local rows stay as they were.
     */
    private void onAdherenceFetched(Context context, retrofit2.Response<List<TaskAdherence>> zResponse) throws Exception {
        if (zResponse.isSuccessful() && zResponse.body() != null) {
            saveAdherenceList(context, zResponse.body());
            AppLogger.info(LogTags.TAG, "Received participant adherence from server successfully");
        } else {
            AppLogger.errorFormat(LogTags.TAG, "Status code : %s, %s", zResponse.code(), zResponse.message());
        }
    }

    private static void logFetchException(Throwable throwable) throws Exception {
        AppLogger.errorThrowable(LogTags.TAG, throwable, "Get adherence exception");
    }

    private void onAdherenceLoaded(Context context, retrofit2.Response<List<TaskAdherence>> zResponse) throws Exception {
        if (zResponse.isSuccessful() && zResponse.body() != null) {
            saveAdherenceList(context, zResponse.body());
            AppLogger.info(LogTags.TAG, "Received participant adherence from server successfully");
        } else {
            AppLogger.errorFormat(LogTags.TAG, "Status code : %s, %s", zResponse.code(), zResponse.message());
        }
    }

    private static void logLoadError(Throwable throwable) throws Exception {
        AppLogger.errorThrowable(LogTags.TAG, throwable, "Get adherence exception");
    }

    /**
     * Looks up the stored row whose id matches the task result identifier, bumps its count, then
     * posts the full adherence set.
     */
    @Override
    public void uploadTaskAdherence(Context context, TaskResult taskResult) {
        TaskAdherenceHelper helper = MainApp.appComponents.getTaskAdherenceHelper(context);
        DisposableHolder.addDisposable(helper.findById(taskResult.getIdentifier())
                .compose(SingleUtils.applyDefault())
                .subscribe(task ->
                        incrementCompletedCount(helper, context, task), Throwable::printStackTrace));
    }

    /**
     * The completed count goes up by exactly one per finished task result.
     */
    private void incrementCompletedCount(TaskAdherenceHelper helper, Context context, TaskAdherence task) throws Exception {
        if (task != null) {
            task.setCompletedCount(task.getCompletedCount() + 1);
        }
        helper.update(task);
        postAdherence(context);
    }

    @Override
    public void postAdherence(Context context) {
        DisposableHolder.addDisposable(ApiClient.getApi()
                .postTasksAdherence(getParticipantParams(), getParticipantId(), buildStudyParams(), buildAdherenceRequest(context))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(zResponse -> onAdherencePosted(context, zResponse),
                        throwable -> logFetchFailure(throwable)));
    }

    /**
     * On success, all local rows are reloaded and reconciled against the server list. They are not
     * replaced by it.
     */
    private void onAdherencePosted(Context context, retrofit2.Response<List<TaskAdherence>> zResponse) throws Exception {
        if (zResponse.isSuccessful() && zResponse.body() != null) {
            TaskAdherenceHelper helper = MainApp.appComponents.getTaskAdherenceHelper(context);
            DisposableHolder.addDisposable(helper.loadAll()
                    .compose(SingleUtils.applyDefault())
                    .subscribe(asyncAdherence ->
                            onParticipantAdherence(zResponse, helper, context, asyncAdherence), Throwable::printStackTrace));
            AppLogger.info(LogTags.TAG, "Received participant adherence from server successfully");
        } else {
            AppLogger.errorFormat(LogTags.TAG, "Status code : %s, %s", zResponse.code(), zResponse.message());
        }
    }

    private static void logFetchFailure(Throwable throwable) throws Exception {
        AppLogger.errorThrowable(LogTags.TAG, throwable, "Get adherence exception");
    }

    private static void logPostStatus(retrofit2.Response<?> zResponse) throws Exception {
        AppLogger.infoFormat(LogTags.TAG, "Status code : %s, %s", zResponse.code(), zResponse.message());
    }

    private static void logPostFailure(Throwable throwable) throws Exception {
        AppLogger.errorThrowable(LogTags.TAG, throwable, "Post adherence exception");
    }

    /**
     * For each server entry, the first local row with the same task id (case-insensitive) takes
     * the server's scheduled count and keeps its own completed count. Example: server has A and B,
     * local has a and C. Only row a is updated, and the list becomes [a].
     */
    private void onParticipantAdherence(retrofit2.Response<List<TaskAdherence>> zResponse, TaskAdherenceHelper helper, Context context, List<TaskAdherence> asyncAdherence) throws Exception {
        ArrayList<TaskAdherence> adherences = new ArrayList<>();
        for (TaskAdherence server : zResponse.body()) {
            for(TaskAdherence local : asyncAdherence) {
                if (local.getTaskId().equalsIgnoreCase(server.getTaskId())) {
                    local.setScheduledCount(server.getScheduledCount());
                    adherences.add(local);
                    break;
                }
            }
        }
        // Only the matched rows are written and sent. Server entries without a local row, and
        // local rows the server omitted, are left out.
        helper.insert(adherences);
        // Pre-day-0 participants also have their stored schedules reduced to a single daily
        // completion.
        if (session.getSession().getStartDate() == 0L && !MainApp.participantTriggerDay0Activated) {
            updateScheduledTasks(context, adherences);
        }
        // The reconciled list is sent back even when it is empty.
        sendAdherence(adherences);
    }

    /**
     * The server response is only logged. Nothing local changes based on it.
     */
    private void sendAdherence(List<TaskAdherence> adherences) {
        AdherenceBody adherenceBody = new AdherenceBody();
        adherenceBody.setResults(adherences);
        DisposableHolder.addDisposable(ApiClient.getApi()
                        .updateAdherence(getParticipantParams(), getParticipantId(), adherenceBody)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(zResponse -> logPostStatus(zResponse), throwable -> logPostFailure(throwable)));
    }

    /**
     * Each row is looked up and merged in its own subscription, one per server entry.
     */
    private void saveAdherenceList(Context context, List<TaskAdherence> adherences) {
        TaskAdherenceHelper helper = MainApp.appComponents.getTaskAdherenceHelper(context);
        for (TaskAdherence adherence: adherences) {
            DisposableHolder.addDisposable(helper.findById(adherence.getTaskId())
                    .compose(SingleUtils.applyDefault())
                    .subscribe(oldAdherence ->
                            mergeAdherence(adherence, helper, oldAdherence), Throwable::printStackTrace));
        }
        if (session.getSession().getStartDate() == 0L && !MainApp.participantTriggerDay0Activated) {
            updateScheduledTasks(context, adherences);
        }
    }

    /**
     * An existing row takes both counts from the server entry. A new row is created only for task
     * ids found in taskSchedules, and it starts without the server's counts. Any other id is
     * dropped.
     */
    private void mergeAdherence(TaskAdherence adherence, TaskAdherenceHelper helper, TaskAdherence oldAdherence) throws Exception {
        if (oldAdherence != null && oldAdherence.getTaskId().equals(adherence.getTaskId())) {
            oldAdherence.setCompletedCount(adherence.getCompletedCount());
            oldAdherence.setScheduledCount(adherence.getScheduledCount());
            helper.insert(oldAdherence);
        } else {
            TaskScheduleModel taskSchedule = findTaskSchedule(adherence.getTaskId());
            if (taskSchedule != null) {
                TaskAdherence newAdh = new TaskAdherence();
                newAdh.setTaskId(taskSchedule.taskID);
                newAdh.setTaskName(taskSchedule.taskTitle);
                newAdh.setTaskType(taskSchedule.taskType);
                newAdh.setDeviceId(participant.getDeviceId());
                newAdh.setParticipantId(participant.getParticipantId());
                newAdh.setSiteId(participant.getSiteId());
                newAdh.setSiteName(participant.getSiteName());
                newAdh.setStudyId(participant.getStudyId());
                newAdh.setStudyVersionId(participant.getStudyVersion());
                helper.insert(newAdh);
            }
        }
    }

    /**
     * Loads the stored schedules for each adherence task id and normalises their completion.
     */
    private void updateScheduledTasks(Context context, List<TaskAdherence> adherences) {
        for(TaskAdherence adherence: adherences) {
            scheduledTasks.clear();
            DisposableHolder.addDisposable(MainApp.appComponents
                    .getTaskScheduleHelper(context).getScheduledTasksById(adherence.getTaskId())
                    .compose(SingleUtils.applyDefault()).subscribe(taskSchedules ->
                            markScheduleCompleted(adherence, context, taskSchedules)
                    ));
        }
    }

    /**
     * Before day 0, a schedule allows a single completion per day. Any completed count above zero
     * becomes 1 and marks the schedule completed. Zero clears both.
     */
    private void markScheduleCompleted(TaskAdherence adherence, Context context, List<TaskSchedule> taskSchedules) throws Exception {
        if (!taskSchedules.isEmpty()) {
            for(TaskSchedule schedule: taskSchedules) {
                if (adherence.getTaskId().equals(schedule.taskId)) {
                    // fix all schedules prior to day 0 to have 1 day completion only
                    schedule.allowMultiple = false;
                    if (adherence.getCompletedCount() > 0) {
                        schedule.dailyCompletionCount = 1;
                        schedule.completed = true;
                    }else{
                        schedule.dailyCompletionCount = 0;
                        schedule.completed = false;
                    }
                    scheduledTasks.add(schedule);
                    // The whole accumulated list is passed each time, so earlier matches are
                    // written again with every new match.
                    MainApp.appComponents.getTaskScheduleHelper(context).updateCompletedRecordsPreZero(scheduledTasks);
                }
            }
        }
    }

    /**
     * When the model or its schedules are null, the returned body has no task id list and no
     * schedule. getAdherence relies on that null to skip.
     */
    private AdherenceRequestBody buildAdherenceRequest(Context context) {
        ArrayList<String> taskIds = new ArrayList<>();
        taskSchedules.clear();
        AdherenceRequestBody adherenceRequestBody = new AdherenceRequestBody();
        SchedulesAndTasksModel model = (SchedulesAndTasksModel) MainApp.storageComponents.getResourceProvider().getTaskResource().create(context);
        if (model != null && model.schedules != null) {
            for (ScheduleModel schedule : model.schedules) {
                if (schedule.isValid()) {
                    // Only the first task of each valid schedule is tracked.
                    TaskScheduleModel task = schedule.tasks.get(0);
                    // Exact, case-sensitive match on the telehealth type.
                    if (task.taskType.equals("telehealth")) {
                        if (StudyDataProvider.isTelehealthEnabled()) {
                            taskIds.add(task.taskID);
                        }
                    } else {
                        taskIds.add(task.taskID);
                    }
                    // Telehealth tasks are kept for findTaskSchedule even when telehealth is
                    // disabled and their id is left out of the request.
                    taskSchedules.add(task);
                }
            }
            adherenceRequestBody.setTaskIdList(taskIds);
            adherenceRequestBody.setSchedule(model);
        }
        return adherenceRequestBody;
    }

    /**
     * Exact, case-sensitive match, unlike the case-insensitive match in onParticipantAdherence.
     * Returns null when the id is absent or when no request has been built yet.
     */
    private TaskScheduleModel findTaskSchedule(String taskID) {
        for(TaskScheduleModel model :taskSchedules){
            if (model.taskID.equals(taskID)) {
                return model;
            }
        }
        return null;
    }
}
