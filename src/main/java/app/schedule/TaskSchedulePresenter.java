/*
 * Drives the task schedule screen. It uploads pending data through the view, downloads schedules
 * for a window of study days and stores them, wiping the database first when MainApp.trialActive
 * is set. It then reloads the list for today or for a chosen date and pushes items, headers, daily
 * summaries and visit status to the attached TaskScheduleView. Static fields such as selectedDate,
 * calendarHistory, startDialogShown and studyStartConfirmed carry state across instances and are
 * shared with other code. setView must run before anything that touches view, and the time-travel
 * preference keys replace the real day and study day throughout.
 */
package app.schedule;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.sydalio.android.Sydalio;
import com.google.gson.Gson;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.body.DailySummaryRequest;
import com.thread.TURBO.bridge.body.DailySummaryResponse;
import com.thread.TURBO.bridge.body.SurveyBody;
import com.thread.TURBO.dailysummary.CompletionSummary;
import com.thread.TURBO.data.db.SiteTeamVisitNotificationHelper;
import com.thread.TURBO.data.db.entity.SiteTeamVisitAppointment;
import com.thread.TURBO.data.db.entity.SiteTeamVisitNotification;
import com.thread.TURBO.helper.ActivityOpenHelperModel;
import com.thread.TURBO.model.CalendarHistoryModel;
import com.thread.TURBO.model.ParticipantTriggeredDayResponse;
import com.thread.TURBO.model.SiteTeamVisitNotificationResponse;
import com.thread.TURBO.model.TaskScheduleAndNotifications;
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse;
import com.thread.TURBO.model.TriggeredDayConfirmResponse;
import com.thread.TURBO.notification.SiteVisitNotificationBuilder;
import com.thread.TURBO.task.SurveyTask;
import com.thread.TURBO.task_schedule.TaskProvider;
import com.thread.TURBO.task_schedule.TaskSchedule;
import com.thread.TURBO.task_schedule.TaskScheduleManager;
import com.thread.TURBO.ui.LanguageConfirmationActivity;
import com.thread.TURBO.utils.DateUtils;
import com.thread.TURBO.utils.SequenceSort;
import com.thread.TURBO.utils.SingleUtils;
import com.thread.TURBO.utils.Util;

import app.schedule.ui.CalendarItemAdapter;

import applogger.AppLogger;
import applogger.LogTags;

import app.session.PrefKeys;
import app.session.PreferenceCache;
import app.session.ResourceUtils;

import app.study3.DisposableHolder;
import app.study3.StudySession;

import app.base.BaseActivity;

import app.cache.CacheManager;

import app.network.ApiCallback;
import app.callbacks.ResultCallback;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;
import org.talberia.backbone.model.tasks.TaskType;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.task.Task;
import org.talberia.backbone.ui.PinCodeActivity;
import org.talberia.backbone.utils.ObservableUtils;

import app.ui.item.RecyclerItem;

import retrofit2.Response;

import app.summary.DailySummary;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleObserver;

public class TaskSchedulePresenter implements TasksPresenter {
  /**
   * Timestamp pattern with milliseconds and a numeric zone offset; used only for the current time
   * sent to the triggered-day endpoint.
   */
  private static final String CALENDAR_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
  /**
   * True while the study start dialog is on screen; handleParticipantTriggeredDay checks it so a
   * second dialog is never opened on top of the first.
   */
  public static boolean startDialogShown;
  /**
   * Lets one syncData call start at most one schedule download: onPendingDataSynced sets it on
   * first success, and only syncData clears it again.
   */
  public boolean syncStarted;
  public String participantToken;
  /**
   * Set when the participant taps OK on the start dialog, or directly by checkTriggeredDay in
   * automatic mode; cleared once the triggered-day confirmation has been handled.
   */
  public static boolean studyStartConfirmed;
  /**
   * Filled by fetchCalendarHistory and read by hasScheduleOnDate; stays null until that request
   * returns a body, and a later empty body keeps the previous value.
   */
  public static CalendarHistoryModel calendarHistory;
  /**
   * Rebuilt from scratch by each loadTaskSchedules call, together with taskIds, which holds the
   * ids of the kept schedules in the same order.
   */
  static List<TaskSchedule> taskSchedules;
  static List<String> taskIds;
  /**
   * Date whose schedule is shown; set by onCalendarShown and onDateSelected, set to null by
   * setView under time travel, and overwritten with the travel date in loadScheduledTasks.
   */
  public static Date selectedDate;
  /**
   * Set to true by startTask and false by startTaskWithToken.
   */
  public static boolean forceReschedule;
  /**
   * Read once in the constructor, so a change to the telehealth setting only takes effect for a
   * new presenter.
   */
  private final boolean telehealthAvailable;
  private final Context context;
  private final Calendar calendar = Calendar.getInstance();
  private TaskScheduleView view;
  private TaskScheduleManager scheduleManager;
  private boolean sessionActive;
  private boolean isToday;
  /**
   * Rounded percentage of past-date schedules with at least one completion, computed in
   * loadTaskSchedules; onDateSelected resets it to 0 before each load.
   */
  private int completionPercent = 0;

  /**
   * The context is later cast to BaseActivity in handleParticipantTriggeredDay, so it must be an
   * activity context.
   */
  public TaskSchedulePresenter(Context context) {
    this.context = context;
    scheduleManager = new TaskScheduleManager();
    telehealthAvailable = MainApp.appComponents.getResourceManager().isTelehealthEnabled();

  }

  /**
   * startDialogShown is set before the dialog appears so polling cannot open a second one. On OK
   * the start counts as confirmed; if the study start is manual and day 0 is not yet active,
   * loading is shown and checkTriggeredDay asks the server to confirm day 0.
   */
  private void showStudyStartDialog() {
    startDialogShown = true;
    Util.showAlertDialogSingle(context, "", Sydalio.getString(context.getResources(), R.string.study_start_confirmation_message),
        Sydalio.getString(context, R.string.label_ok), "", new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            studyStartConfirmed = true;
            startDialogShown = false;
            if (MainApp.manualStudyStart && !MainApp.participantTriggerDay0Activated) {
              view.showLoading();
              checkTriggeredDay();
            }
          }
        });
  }

  /**
   * The view uploads pending data and reports back a success flag and an error message;
   * onPendingDataSynced turns these into a schedule download or an error display.
   */
  private void syncDataThenLoad(Context context, int studyDays, int noOfDays, ResultCallback<Boolean> callback) {
    view.syncPendingData(
        (checkDataSync, errMsg) -> {
          onPendingDataSynced(context, noOfDays, callback, studyDays, checkDataSync, errMsg);
        });
  }

  /**
   * The result is saved to the local database first. Adherence is uploaded only when the schedule
   * was not yet completed and the participant has a nonzero start date, so a repeat completion of
   * an already completed task sends no adherence. The repository save and upload, keyed by the
   * task instance UUID, runs in every case.
   */
  private void saveAndUploadTaskResult(TaskResult taskResult, TaskSchedule taskSchedule) {
    MainApp.storageComponents.getStorageAccess().getAppDatabase().saveTaskResult(taskResult);
    StudySession studySession = MainApp.appComponents.getResourceManager();
    if (!taskSchedule.isCompleted() && studySession.getParticipant().getStartDate() != 0) {

      MainApp.storageComponents.getApiClient().uploadTaskAdherence(context, taskResult);
    }

    MainApp.repositoryProvider.getTaskResultsRepo().saveAndUploadTaskResults(context, taskResult, taskSchedule.taskInstanceUUID);
  }

  /**
   * Pushes the server's appointment status to the view and the study session. Only for status 11
   * is the locally stored appointment consulted: a site configuration also stores a site team
   * visit record, and an appointment dated before the start of the current day is shown with
   * status 1 instead. After either choice the appointment's reminder alerts are cancelled and its
   * local status updated. A network error falls back to an in-person visit with status 11, without
   * touching the session.
   */
  private void checkTelehealthStatus() {
    MainApp.repositoryProvider.getTaskRepo().getAppointmentStatus(new ApiCallback<TeleHealthAppointmentStatusResponse>() {
      @Override
      public void onFailure(CharSequence errorMessage) {
        AppLogger.debugFormat(LogTags.VISIT_SESSION, "onFailure check Visit Session Status :  %s ", errorMessage);
      }

      @Override
      public void onSuccess(TeleHealthAppointmentStatusResponse appointmentStatus) {
        if (appointmentStatus != null && appointmentStatus.status == 11) {
          // configFor is dereferenced without a null check, so a status 11 response is expected to
          // carry it.
          if (appointmentStatus.configFor.equalsIgnoreCase("site")) {
            SiteTeamVisitAppointment siteTeamVisitAppointment = new SiteTeamVisitAppointment();
            siteTeamVisitAppointment.appointmentId = appointmentStatus.appointmentId;
            siteTeamVisitAppointment.status = String.valueOf(appointmentStatus.status);
            siteTeamVisitAppointment.visitId = appointmentStatus.visitId;
            siteTeamVisitAppointment.visitType = appointmentStatus.visitType;
            siteTeamVisitAppointment.visitNote = appointmentStatus.visitNote;
            MainApp.appComponents.getSiteTeamVisitAppointmentHelper(context).insert(siteTeamVisitAppointment);
          }

          DisposableHolder.addDisposable(
              MainApp.appComponents.getTelehealthAppointmentHelper(context).getAppointmentDateByAppointmentId(appointmentStatus.appointmentId)
                  .compose(SingleUtils.applyDefault())
                  .subscribe(
                      appointment -> {
                        // appointmentDate is turned into text; an empty string skips the date
                        // check, and any other value is parsed as epoch milliseconds.
                        String myDate = String.valueOf(appointment.appointmentDate);
                        if (!myDate.equals("")) {
                          DateTime startOfDay = null;
                          // Under time travel the day start comes from the stored travel date plus
                          // the stored travel time in milliseconds. For example, a travel date at
                          // midnight plus 36,000,000 ms gives 10:00 on that day, which
                          // withTimeAtStartOfDay rounds back to midnight.
                          if (Boolean.TRUE.equals(PreferenceCache.get(PrefKeys.isUatTimeTraveling))) {
                            if (PreferenceCache.get(PrefKeys.uatTimeTravelDate) != null) {
                              long timings = Long.parseLong(PreferenceCache.get(PrefKeys.uatTimeTravelTime));

                              startOfDay = new DateTime(PreferenceCache.get(PrefKeys.uatTimeTravelDate).getTime() + timings).withTimeAtStartOfDay();
                            } else {
                              startOfDay = new DateTime(DateTime.now().withTimeAtStartOfDay());
                            }
                          } else {

                            startOfDay = new DateTime(DateTime.now().withTimeAtStartOfDay());
                          }
                          DateTime currentdate = new DateTime(Long.parseLong(myDate));
                          // An appointment earlier than the effective day start has passed, so a
                          // status of 1 replaces the server response for both the view and the
                          // session.
                          if (currentdate.isBefore(startOfDay)) {
                            TeleHealthAppointmentStatusResponse sessionStatusResponse = new TeleHealthAppointmentStatusResponse();
                            sessionStatusResponse.status = 1;
                            view.showVisitStatus(sessionStatusResponse);
                            MainApp.appComponents.getResourceManager().setAppointmentStatus(sessionStatusResponse);
                          } else {
                            view.showVisitStatus(appointmentStatus);
                            MainApp.appComponents.getResourceManager().setAppointmentStatus(appointmentStatus);
                          }
                        } else {
                          view.showVisitStatus(appointmentStatus);
                          MainApp.appComponents.getResourceManager().setAppointmentStatus(appointmentStatus);
                        }

                        // Runs after every branch above, so alerts for this appointment id are
                        // cancelled whatever status was chosen.
                        MainApp.appComponents.getReminderNotifier(context).cancelAlertsByAppointmentId(appointmentStatus.appointmentId);

                        MainApp.appComponents.getTelehealthAppointmentHelper(context).update(appointmentStatus.status, appointmentStatus.appointmentId);
                      },
                      error ->
                          AppLogger.errorFormat(LogTags.VISIT_SESSION, "onSuccess check Visit Session Status Exception :  %s ", error.getMessage())
                  ));

        } else {
          // Every status other than 11, including a null response, goes straight to the view and
          // the session.
          view.showVisitStatus(appointmentStatus);
          MainApp.appComponents.getResourceManager().setAppointmentStatus(appointmentStatus);
        }
      }

      @Override
      public void onError(Throwable error) {
        AppLogger.debugFormat(LogTags.VISIT_SESSION, "onError check Visit Session Status :  %s ", error.getMessage());
        // Fallback shown when the request itself fails; unlike the other paths it is not stored in
        // the session.
        TeleHealthAppointmentStatusResponse sessionStatusResponse = new TeleHealthAppointmentStatusResponse();
        sessionStatusResponse.visitType = "In-person";
        sessionStatusResponse.status = 11;
        view.showVisitStatus(sessionStatusResponse);
      }
    });
  }

  /**
   * In automatic start mode (not manual and day 0 not active) there is no dialog, so the start is
   * marked confirmed and loading is shown here. In every mode it then sends the current timestamp,
   * offset and zone ID to the triggered-day endpoint, and handleTriggeredDayConfirm handles the
   * reply.
   */
  private void checkTriggeredDay() {
    if (!MainApp.manualStudyStart && !MainApp.participantTriggerDay0Activated) {
      studyStartConfirmed = true;
      startDialogShown = false;
      view.showLoading();
    }

    String date = Util.getCurrentDate(CALENDAR_DATE_FORMAT);
    // Zone offset on its own, sent next to the full timestamp and the zone ID.
    String format = Util.getCurrentDate("ZZZZZ");

    DisposableHolder.addDisposable(MainApp.storageComponents.getApiClient().triggeredDay(date, format, Util.getTimeZoneID())
        .compose(ObservableUtils.applyDefault())
        .subscribe(response -> {
              handleTriggeredDayConfirm(response);
            },
            error -> {
              onCheckTriggeredDayError(error);
            }
        ));

  }

  /**
   * Returns a new list built from the session's UAT list, so changes to it leave the session
   * untouched.
   */
  private List<String> getDisabledTasks() {
    StudySession studySession = MainApp.appComponents.getResourceManager();
    List<String> disabledTasks = new ArrayList<>(studySession.getUatList());
    AppLogger.infoFormat(LogTags.TASK, "Disabled tasks : %s ", disabledTasks);
    return disabledTasks;
  }

  /**
   * Schedules are removed only while the participant is active with modifications; otherwise the
   * same list instance comes back unchanged. getDisabledTasks runs once per schedule, so the list
   * is re-read and logged on every pass.
   */
  private List<TaskSchedule> filterDisabledTasks(List<TaskSchedule> taskSchedules) {
    boolean studyActiveAndUpdated = MainApp.appComponents.getResourceManager().getParticipant().isActiveWithModifications();
    if (studyActiveAndUpdated) {
      List<TaskSchedule> filteredTasks = new ArrayList<>();
      for (TaskSchedule schedule : taskSchedules) {
        if (!getDisabledTasks().contains(schedule.taskId)) {
          filteredTasks.add(schedule);
        }
      }
      return filteredTasks;
    }
    return taskSchedules;
  }

  /**
   * Applies the server's notification changes. Entries with action "add" are inserted; entries
   * with "delete" have their alert cancelled and their rows deleted by id; any other action is
   * ignored. After the batch all alerts are scheduled again from the stored rows. Failures and
   * errors are only logged.
   */
  private void fetchSiteVisitNotifications(Context context) {
    MainApp.repositoryProvider.getTaskRepo().getSiteTeamVisitNotifications(new ApiCallback<SiteTeamVisitNotificationResponse>() {
      @Override
      public void onFailure(CharSequence errorMessage) {
        AppLogger.errorFormat(LogTags.SITE_VISIT, "Site Visit Notifications: onFailure: %s", errorMessage);
      }

      @Override
      public void onSuccess(SiteTeamVisitNotificationResponse siteTeamVisitNotificationResponse) {
        if (siteTeamVisitNotificationResponse != null && siteTeamVisitNotificationResponse.notifications != null) {
          SiteTeamVisitNotificationHelper notificationHelper = MainApp.appComponents.getSiteTeamVisitNotificationHelper(context);
          SiteVisitNotificationBuilder notificationBuilder = MainApp.appComponents.getSiteVisitNotificationBuilder(context);

          List<SiteTeamVisitNotification> siteTeamNotifications = siteTeamVisitNotificationResponse.notifications;
          List<SiteTeamVisitNotification> notificationsToBeInserted = new ArrayList<>();
          List<String> notificationsIdsToBeDeleted = new ArrayList<>();
          for (SiteTeamVisitNotification siteTeamVisitNotification : siteTeamNotifications) {
            // With the language confirmed, the message is looked up under the key nId +
            // "_call_reminder_message", for example "n7_call_reminder_message", and the server
            // text is kept when no translation exists.
            if (LanguageConfirmationActivity.isLanguageConfirmed() && siteTeamVisitNotification.nId != null) {
              siteTeamVisitNotification.message = Sydalio.getString(siteTeamVisitNotification.nId + "_call_reminder_message", siteTeamVisitNotification.message);
            }
            if ("add".equalsIgnoreCase(siteTeamVisitNotification.action)) {
              notificationsToBeInserted.add(siteTeamVisitNotification);
            } else if ("delete".equalsIgnoreCase(siteTeamVisitNotification.action)) {
              notificationBuilder.cancelAlert(siteTeamVisitNotification.id);
              notificationsIdsToBeDeleted.add(siteTeamVisitNotification.id);
            }
          }
          // Inserts run before deletes, so a row whose id is also in the delete list does not
          // survive this batch.
          notificationHelper.insert(notificationsToBeInserted);
          notificationHelper.deleteByIdList(notificationsIdsToBeDeleted);
          notificationBuilder.scheduleAlerts();
          // Paging continues only when from is positive; a null or zero from stops it even for a
          // full page.
          if (siteTeamVisitNotificationResponse.from != null && siteTeamVisitNotificationResponse.from > 0L) {
            // a full page means more notifications may follow
            if (siteTeamVisitNotificationResponse.notifications.size() >= 50) {
              fetchSiteVisitNotifications(context);
            }
          }
        }
      }

      @Override
      public void onError(Throwable error) {
        AppLogger.errorFormat(LogTags.SITE_VISIT, "Site Visit Notifications: onError: %s", error.getMessage());
      }
    });
  }

  /**
   * Reads the current triggered-day state; handleParticipantTriggeredDay decides whether the start
   * dialog appears.
   */
  private void fetchParticipantTriggeredDay() {
    DisposableHolder.addDisposable(MainApp.storageComponents.getApiClient().fetchTriggeredDay()
        .compose(ObservableUtils.applyDefault())
        .subscribe(
            response -> {
              handleParticipantTriggeredDay(response);
            },
            error -> {
              onTriggeredDayFetchError(error);
            }
        )
    );
  }

  /**
   * Both requests run independently; neither waits for the other.
   */
  private void refreshTelehealthData() {
    checkTelehealthStatus();
    fetchSiteVisitNotifications(context);
  }

  /**
   * Turns the date into the study-day number that DateUtils.getDays gives relative to the study
   * start, then looks for that number among the loaded schedule dates. For example, if getDays
   * returns 10, a bean with scheduleDay 10 makes the result true. It returns false while
   * calendarHistory is still null.
   */
  public static boolean hasScheduleOnDate(Date date) {
    int scheduleDay = DateUtils.getDays(MainApp.storageComponents.getApiClient().getStudyStartMillis(), date.getTime());
    CalendarHistoryModel history = TaskSchedulePresenter.calendarHistory;
    if (history != null) {
      for (CalendarHistoryModel.ScheduleDatesBean bean : history.getScheduleDates()) {
        if (bean.getScheduleDay() == scheduleDay) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Called once the schedule download that follows day-0 confirmation reports back.
   */
  private static void logScheduleStored(Boolean isStored) {
    AppLogger.debug(LogTags.TASK, "Task Scheduled and Notification data Stored :  %s ");
  }

  /**
   * On a parsed reply, the server's study start date and the day-0 flag are written to preferences
   * and mirrored in MainApp. A new TaskScheduleManager replaces the old one, studyStartConfirmed
   * is cleared and the schedule is downloaded through loadScheduleData. If the reply parses to
   * null or its body cannot be read, loading is hidden and the start is left unconfirmed.
   */
  private void handleTriggeredDayConfirm(ResponseBody response) throws Exception {
    if (response != null) {
      Gson gson = new Gson();
      try {
        TriggeredDayConfirmResponse confirmResponse = gson.fromJson(response.string(), TriggeredDayConfirmResponse.class);
        if (confirmResponse != null) {

          // Each preference is written by its own editor with apply, so both writes finish
          // asynchronously.
          PreferenceCache.getPreferences(true).edit().putLong("start_date", confirmResponse.getStudyStartDate()).apply();
          PreferenceCache.getPreferences(true).edit().putBoolean("isParticipantTriggerDay0Activated", true).apply();
          MainApp.participantTriggerDay0Activated = true;
          scheduleManager = new TaskScheduleManager();
          studyStartConfirmed = false;
          loadScheduleData(isStored -> {
            logScheduleStored(isStored);
          });
        } else {
          view.hideLoading();
          studyStartConfirmed = false;
        }
      } catch (IOException e) {
        studyStartConfirmed = false;
        view.hideLoading();
        AppLogger.debugFormat(LogTags.TRIGGERED_DAY, "onConfirm triggered day zero :  %s ", e.getMessage());
      }
    }

  }

  private void onCheckTriggeredDayError(Throwable error) throws Exception {
    AppLogger.errorClassThrowable(getClass(), error);
  }

  /**
   * Only a successful response with a body becomes a stored summary. Otherwise the HTTP code and
   * message are logged and the previously stored summaries are kept.
   */
  private void handleDailySummaryResponse(String participantTime, String timeZone, Response<DailySummaryResponse> response)
      throws Exception {
    if (response.isSuccessful() && response.body() != null) {
      DailySummaryResponse dailySummaryResponse = response.body();
      buildDailySummary(participantTime, timeZone, dailySummaryResponse);
    } else {
      AppLogger.errorFormat(LogTags.DAILY_SUMMARY, "Daily Summary Status code : %s, %s",
          response.code(), response.message());
    }
  }

  private static void logDailySummaryError(Throwable error) throws Exception {
    AppLogger.errorThrowable(LogTags.DAILY_SUMMARY, error, "Daily Summary exception");
  }

  /**
   * Acts only when the PI has confirmed and the status flag is false. With no dialog open on the
   * activity and the start neither confirmed nor prompted, the start dialog is shown. The else
   * branch can only be reached when an activity dialog is already open, and in manual mode it
   * fetches the state again. The request therefore repeats until that dialog closes or the start
   * is confirmed.
   */
  private void handleParticipantTriggeredDay(ResponseBody value) throws Exception {
    Gson gson = new Gson();

    if (value != null) {
      try {
        ParticipantTriggeredDayResponse participantTriggeredDayResponse = gson.fromJson(value.string(), ParticipantTriggeredDayResponse.class);
        if (participantTriggeredDayResponse != null && (participantTriggeredDayResponse.isPiConfirmed() && !participantTriggeredDayResponse.isStatus())) {
          if (((BaseActivity) context).activeDialog == null && !studyStartConfirmed && !startDialogShown) {
            showStudyStartDialog();
          } else if (MainApp.manualStudyStart && !MainApp.participantTriggerDay0Activated && !studyStartConfirmed && !startDialogShown) {
            startDialogShown = false;
            fetchParticipantTriggeredDay();
          }
        }

      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  private void onTriggeredDayFetchError(Throwable error) throws Exception {
    AppLogger.errorClassThrowable(getClass(), error);
  }

  /**
   * The cache is cleared and a cancel-all alert broadcast is sent before anything is stored. With
   * trialActive set the database is wiped first, and wipeDatabase clears that flag, so only the
   * first payload afterwards triggers a wipe. Any exception hides both loading indicators.
   */
  private void handleSchedulePayload(Context context, ResultCallback callback, TaskScheduleAndNotifications payload)
      throws Exception {
    try {
      CacheManager.clear();
      context.sendBroadcast(new Intent("com.thread.notification.ALERT_CANCEL_ALL"));

      if (MainApp.trialActive) {
        wipeAndStoreSchedule(context, payload, callback);
      } else {
        storeScheduleAsync(context, payload, callback);
      }
      AppLogger.debug(LogTags.TASK, payload.toString());
    } catch (Exception e) {
      view.hideLoading();
      Util.hideScheduleProgressDialog();
      e.printStackTrace();
    }
  }

  private static void logSyncError(Throwable error) throws Exception {
    AppLogger.errorFormat(LogTags.TASK, "Exception %s ", error.getMessage());
  }

  private Task loadTaskForSchedule(TaskSchedule schedule) throws Exception {
    return TaskProvider.loadTask(context, schedule);
  }

  /**
   * A null task shows a load error. Otherwise the schedule's activitySchedulingMode is passed to
   * the API client as the study version id before the view opens the task.
   */
  private void onTaskLoaded(TaskSchedule schedule, boolean completionDialog, Task t) throws Exception {
    view.hideLoading();
    if (t == null) {
      view.showError(R.string.local_error_load_task);
    } else {
      MainApp.storageComponents.getApiClient().setStudyVersionId(schedule.activitySchedulingMode);

      view.openTask(schedule, t, completionDialog);
    }
  }

  private void onTaskLoadError(Throwable error) throws Exception {
    view.hideLoading();
    AppLogger.debugFormat(LogTags.TASK, "Load task: %s", error.getMessage());
  }

  /**
   * Used under time travel for the chosen date. Each schedule is recorded in the activity helpers
   * by taskId, and titles are localized while the original title is kept in displayTaskTitle.
   * Unlike onTodayScheduledTasks, disabled tasks are not filtered out and no daily summary is
   * requested. Completed schedules are listed only when they were completed on selectedDate's
   * calendar day, and uncompleted ones are always listed. Telehealth refresh, pending-task opening
   * and the triggered-day check follow, as for today.
   */
  private void onScheduledTasksByDate(List taskSchedules) throws Exception {
    Map<String, ActivityOpenHelperModel> completedActivities = MainApp.appComponents.getResourceManager().getActivityHelpers();
    for (TaskSchedule taskSchedule : (List<TaskSchedule>) taskSchedules) {
      // Keyed by taskId, so a later schedule with the same id overwrites the earlier entry in the
      // shared map.
      completedActivities.put(taskSchedule.taskId, new ActivityOpenHelperModel(taskSchedule.completed, taskSchedule.allowMultiple));
      new ArrayList<>();
      if (LanguageConfirmationActivity.isLanguageConfirmed()) {
        taskSchedule.displayTaskTitle = taskSchedule.taskTitle;
        // Activity titles use the key studyId_taskId_title, for example "S1_t2_title"; other types
        // use taskId_taskTitle, such as "t2_taskTitle". In both cases the current title is the
        // fallback.
        if (taskSchedule.taskType.equals(TaskType.ACTIVITY.toString())) {
          taskSchedule.taskTitle = Sydalio.getString(MainApp.storageComponents.getApiClient().getStudyId() + "_" + taskSchedule.taskId + "_title", taskSchedule.taskTitle);
        } else
          taskSchedule.taskTitle = Sydalio.getString(taskSchedule.taskId + "_taskTitle", taskSchedule.taskTitle);
      }
      MainApp.appComponents.getResourceManager().setActivityHelpers(completedActivities);
    }
    refreshTaskCache();
    String headerText = ResourceUtils.getFormattedString(taskSchedules.isEmpty() ? R.string.rss_activities_empty_message : R.string.rss_activities_today_header_message);
    view.showHeaderMessage(headerText);
    List<RecyclerItem> recyclerItems = new ArrayList<>();
    DateUtils.getDays(MainApp.storageComponents.getApiClient().getStudyStartMillis(), selectedDate.getTime());
    for (TaskSchedule schedule : (List<TaskSchedule>) taskSchedules) {
      if (schedule.completed) {
        // Compares plain dates only, so a task completed at any hour of the selected day is
        // listed, and one completed the day before is hidden.
        if (DateUtils.getPlainDateFromDateTime(schedule.completedDateTime).equals(DateUtils.getPlainDateFromDateTime(selectedDate.getTime()))) {
          recyclerItems.add(schedule);
        }
      } else {
        recyclerItems.add(schedule);
      }
    }

    view.showItems(recyclerItems);

    // With the "country" preference set, telehealth is refreshed only when "isTelehealthEnable" is
    // also true; when "country" is false it is always refreshed.
    if (telehealthAvailable) {
      boolean onCountry = PreferenceCache.getPreferences(true).getBoolean("country", false);
      if (onCountry) {
        boolean isTimeForTelehealth = PreferenceCache.getPreferences(true).getBoolean("isTelehealthEnable", false);
        if (isTimeForTelehealth) {
          refreshTelehealthData();
        }
      } else {
        refreshTelehealthData();
      }
    }

    // A task the session marked as pending is opened automatically once the list is shown.
    if (MainApp.appComponents.getResourceManager().hasPendingTask()) {
      openPendingTask(taskSchedules);
    }
    // In manual start mode the triggered-day state is fetched and may lead to the dialog; in
    // automatic mode day 0 is confirmed directly. Once day 0 is active, neither call runs.
    if (MainApp.manualStudyStart && !MainApp.participantTriggerDay0Activated) {
      fetchParticipantTriggeredDay();
    } else if (!MainApp.manualStudyStart && !MainApp.participantTriggerDay0Activated) {
      checkTriggeredDay();
    }
  }

  /**
   * Handles the real current day. Helper records and title localization work as in
   * onScheduledTasksByDate, but disabled tasks are filtered out. Every enabled schedule is listed
   * regardless of completion, and a daily summary is requested for their ids using the current
   * time. Only enabled schedules are searched for a pending task.
   */
  private void onTodayScheduledTasks(List taskSchedules) throws Exception {
    Map<String, ActivityOpenHelperModel> completedActivities = MainApp.appComponents.getResourceManager().getActivityHelpers();
    for (TaskSchedule taskSchedule : (List<TaskSchedule>) taskSchedules) {
      completedActivities.put(taskSchedule.taskId, new ActivityOpenHelperModel(taskSchedule.completed, taskSchedule.allowMultiple));

      if (LanguageConfirmationActivity.isLanguageConfirmed()) {
        taskSchedule.displayTaskTitle = taskSchedule.taskTitle;
        if (taskSchedule.taskType.equals(TaskType.ACTIVITY.toString())) {
          taskSchedule.taskTitle = Sydalio.getString(MainApp.storageComponents.getApiClient().getStudyId() + "_" + taskSchedule.taskId + "_title", taskSchedule.taskTitle);
        } else
          taskSchedule.taskTitle = Sydalio.getString(taskSchedule.taskId + "_taskTitle", taskSchedule.taskTitle);
      }
      MainApp.appComponents.getResourceManager().setActivityHelpers(completedActivities);
    }
    // The header, the list, the daily summary ids and the pending-task search all use the filtered
    // list, while the activity helpers above were filled from the unfiltered one.
    List<TaskSchedule> enabledSchedules = filterDisabledTasks(taskSchedules);
    refreshTaskCache();
    String headerText = ResourceUtils.getFormattedString(enabledSchedules.isEmpty() ? R.string.rss_activities_empty_message : R.string.rss_activities_today_header_message);
    view.showHeaderMessage(headerText);
    List<RecyclerItem> recyclerItems = new ArrayList<>(enabledSchedules);

    view.showItems(recyclerItems);
    List<String> todayTaskIds = new ArrayList<>();
    for (TaskSchedule schedule : enabledSchedules) {
      todayTaskIds.add(schedule.taskId);
    }
    submitDailySummary(context, todayTaskIds, Calendar.getInstance().getTime());

    if (telehealthAvailable) {
      boolean onCountry = PreferenceCache.getPreferences(true).getBoolean("country", false);
      if (onCountry) {
        boolean isTimeForTelehealth = PreferenceCache.getPreferences(true).getBoolean("isTelehealthEnable", false);
        if (isTimeForTelehealth) {
          refreshTelehealthData();
        }
      } else {
        refreshTelehealthData();
      }
    }

    if (MainApp.appComponents.getResourceManager().hasPendingTask()) {
      openPendingTask(enabledSchedules);
    }
    if (MainApp.manualStudyStart && !MainApp.participantTriggerDay0Activated) {
      fetchParticipantTriggeredDay();
    } else if (!MainApp.manualStudyStart && !MainApp.participantTriggerDay0Activated) {
      checkTriggeredDay();
    }
  }

  /**
   * Runs on the io scheduler. Adherence is saved first, then notifications are scheduled, then the
   * schedule is stored, adherence is fetched, appointment alerts are scheduled and adherence is
   * posted. The preference write uses commit, so it is written before TRUE is returned; any
   * exception goes to logStoreError instead.
   */
  private static Boolean storeScheduleData(Context context, TaskScheduleAndNotifications payload) throws Exception {
    MainApp.storageComponents.getApiClient().saveTaskAdherence(context, payload.participantTaskAdherence);
    MainApp.storageComponents.getApiClient().scheduleNotifications(context,
        payload.participantCustomNotifications,
        payload.participantTaskNotifications, true);
    MainApp.storageComponents.getApiClient().storeTaskSchedule(context, payload.participantTaskSchedules);
    MainApp.storageComponents.getApiClient().getAdherence(context);
    MainApp.appComponents.getReminderNotifier(context).scheduleAllAppointmentAlerts();
    MainApp.storageComponents.getApiClient().postAdherence(context);
    PreferenceCache.getPreferences(true).edit().putBoolean("restoreCompileStudyVersion", false).commit();
    return Boolean.TRUE;
  }

  /**
   * The caller's callback runs before the list reloads. The loading indicator is hidden only when
   * no pending sync remains, while the schedule progress dialog is always hidden.
   */
  private void onDataStored(ResultCallback<Boolean> callback, Boolean stored) throws Exception {
    if (stored) {
      callback.onResult(Boolean.TRUE);
      reloadSchedules();
      if (!MainApp.appComponents.getResourceManager().isPendingSync()) view.hideLoading();
      Util.hideScheduleProgressDialog();
    }
  }

  private static void logStoreError(Throwable error) throws Exception {
    AppLogger.errorThrowable(LogTags.DATABASE, error, "Store database exception");
  }

  /**
   * On success only the first report after syncData starts a download, beginning at the
   * time-travel start day when one is stored or otherwise at studyDays; later reports are ignored
   * until syncData clears syncStarted. On failure loading is hidden and the error message is
   * shown.
   */
  private void onPendingDataSynced(Context context, int noOfDays, ResultCallback<Boolean> callback, int studyDays, boolean result, String errMsg) {
    AppLogger.debug(LogTags.DATA_SYNC, "Pending Data Sync is in progress");
    if (result) {
      AppLogger.debug(LogTags.DATA_SYNC, "Data Sync is successful");
      AppLogger.debug(LogTags.DATA_SYNC, "isDataSyncAndGetTaskSchedule " + syncStarted);
      if (!syncStarted) {
        syncStarted = true;
        if (PreferenceCache.get(PrefKeys.isUatTimeTraveling)) {
          if (PreferenceCache.get(PrefKeys.uatTimeTravelStartDay) != null) {
            syncScheduleData(context, PreferenceCache.get(PrefKeys.uatTimeTravelStartDay), noOfDays, callback);
          } else
            syncScheduleData(context, studyDays, noOfDays, callback);
        } else {
          syncScheduleData(context, studyDays, noOfDays, callback);
        }

      }
    } else {

      view.hideLoading();
      view.showMessage(errMsg);
      Util.hideScheduleProgressDialog();
      AppLogger.debugFormat(LogTags.DATA_SYNC, "Sync Error :  %s ", errMsg);
    }
  }

  private Boolean saveTaskCompletion(TaskResult taskResult, TaskSchedule schedule) throws Exception {
    saveAndUploadTaskResult(taskResult, schedule);
    return Boolean.TRUE;
  }

  private static void onTaskCompletionSaved(Boolean saved) throws Exception {
  }

  /**
   * Runs on the io scheduler. It clears all app data and then clears trialActive, so the next
   * stored payload is not preceded by another wipe.
   */
  private static Boolean wipeDatabase() throws Exception {
    MainApp.appComponents.clearAllData();
    MainApp.trialActive = false;
    return Boolean.TRUE;
  }

  private void onDatabaseWiped(Context context, TaskScheduleAndNotifications payload, ResultCallback<Boolean> callback,
                               Boolean wiped) throws Exception {
    if (wiped) {
      storeScheduleAsync(context, payload, callback);
    }
  }

  private static void logWipeError(Throwable error) throws Exception {
    AppLogger.errorThrowable(LogTags.DATABASE, error, "Wipe database exception");
  }

  /**
   * Starts each schedule whose taskId equals the pending id and that is not completed or allows
   * repeats, then clears the pending id. Because the id becomes null after the first start, a
   * second matching schedule no longer matches. A completed task that does not allow repeats keeps
   * the pending id set.
   */
  private void openPendingTask(List<TaskSchedule> taskSchedules) {
    for (TaskSchedule taskSchedule : taskSchedules) {
      if (taskSchedule.taskId.equals(MainApp.appComponents.getResourceManager().getPendingTaskId())) {
        if (!taskSchedule.completed || taskSchedule.allowMultiple) {
          startTask(taskSchedule);
          MainApp.appComponents.getResourceManager().setPendingTaskId(null);
        }
      }
    }
  }

  /**
   * Loading the task file runs on the io scheduler; onTaskLoaded or onTaskLoadError hides loading
   * on the main thread.
   */
  private void loadAndOpenTask(TaskSchedule schedule, boolean isCompletion) {
    view.showLoading();
    DisposableHolder.addDisposable(Single.fromCallable(() -> {

          return loadTaskForSchedule(schedule);
        })
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(

            task -> {
              onTaskLoaded(schedule, isCompletion, task);
            },
            error -> {
              onTaskLoadError(error);
            }
        ));
  }

  /**
   * A stored time-travel start day, not the isUatTimeTraveling flag, decides the branch. With it,
   * selectedDate is replaced by the travel date and schedules for that date are loaded; without
   * it, today's schedules by study day are loaded. Errors are only printed.
   */
  private void loadScheduledTasks() {
    PinCodeActivity.isDisableQuestion = false;
    if (PreferenceCache.get(PrefKeys.uatTimeTravelStartDay) != null) {
      // Assumes the travel date is stored whenever the start day is.
      selectedDate = new Date(PreferenceCache.get(PrefKeys.uatTimeTravelDate).getTime());
      DisposableHolder.addDisposable(
          scheduleManager.getScheduledTasksByDate(context, selectedDate)
              .subscribeOn(io.reactivex.schedulers.Schedulers.io())
              .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
              .subscribe(
                  taskSchedules -> {
                    onScheduledTasksByDate(taskSchedules);
                  },
                  error -> error.printStackTrace()
              )
      );
    } else {
      DisposableHolder.addDisposable(
          scheduleManager.getTodayScheduledTasksByDay(context)
              .subscribeOn(io.reactivex.schedulers.Schedulers.io())
              .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
              .subscribe(
                  taskSchedules -> {
                    onTodayScheduledTasks(taskSchedules);
                  },
                  error -> error.printStackTrace()
              )
      );
    }
  }

  /**
   * Each completion entry is "<time>*<responseId>"; for example "09:30" and "r1" become
   * "09:30*r1". A repeated survey id overwrites the earlier entry. The result goes to the key
   * that getCompletionSummary reads for the requested day: history for past dates, else today's.
   */
  private void buildDailySummary(String participantTime, String timezone, DailySummaryResponse dailySummaryResponse) {
    DailySummary dailySummary = new DailySummary();
    dailySummary.participantTimeEpoch = participantTime;
    dailySummary.timezone = timezone;
    List<DailySummaryResponse.ParticipantSurveyResponsesDetailsBean> participantSurveyResponsesDetails = dailySummaryResponse.getParticipantSurveyResponsesDetails();
    if (participantSurveyResponsesDetails != null) {
      for (DailySummaryResponse.ParticipantSurveyResponsesDetailsBean detailsBean : participantSurveyResponsesDetails) {
        List<String> completionTime = new ArrayList<>();
        List<String> responseIds = new ArrayList<>();
        for (DailySummaryResponse.ParticipantSurveyResponsesDetailsBean.DailyCompletionTimesBean time : detailsBean.getDailyCompletionTimes()) {
          completionTime.add(time.getDailyCompletionTime() + "*" + time.getResponseId());
          responseIds.add(time.getResponseId());
        }
        CompletionSummary completionSummary = new CompletionSummary(completionTime, responseIds);
        dailySummary.completionSummaries.put(detailsBean.getSurveyId(), completionSummary);
      }
    }
    // The comparison is by date only, so a participant time from earlier today counts as today,
    // not as the past.
    boolean pastDay = DateTimeComparator.getDateOnlyInstance().compare(new Date(Long.parseLong(participantTime)), Calendar.getInstance().getTime()) < 0;
    PreferenceCache.put(pastDay ? PrefKeys.dailySummaryHistory : PrefKeys.dailySummary, dailySummary);
  }

  /**
   * Storing runs on the io scheduler; the callback is called only after a successful store, and
   * errors are only logged.
   */
  public void storeScheduleAsync(Context context, TaskScheduleAndNotifications payload,
                                 ResultCallback<Boolean> callback) {
    DisposableHolder.addDisposable(
        Observable.fromCallable(() -> {
              return storeScheduleData(context, payload);
            })
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(

                stored -> {
                  onDataStored(callback, stored);
                },
                error -> {
                  logStoreError(error);

                }
            ));
  }

  /**
   * Picks the starting study day as loadScheduleData does, preferring the stored time-travel start
   * day, but uploads pending data through the view before any download. The number of days comes
   * from the session's schedule days.
   */
  public void syncSchedule(ResultCallback<Boolean> callback) {
    if (PreferenceCache.get(PrefKeys.isUatTimeTraveling)) {
      if (PreferenceCache.get(PrefKeys.uatTimeTravelStartDay) != null) {

        int uatTimeTraveltime = PreferenceCache.get(PrefKeys.uatTimeTravelStartDay);
        syncDataThenLoad(context, uatTimeTraveltime, MainApp.appComponents.getResourceManager().getScheduleDays(),
            callback);
      } else {
        int studyDays = MainApp.storageComponents.getApiClient().getStudyDay();
        syncDataThenLoad(context, studyDays, MainApp.appComponents.getResourceManager().getScheduleDays(),
            callback);
      }
    } else {
      int studyDays = MainApp.storageComponents.getApiClient().getStudyDay();
      syncDataThenLoad(context, studyDays, MainApp.appComponents.getResourceManager().getScheduleDays(),
          callback);
    }
  }

  /**
   * Wipes all data on the io scheduler, then stores the payload through storeScheduleAsync; a wipe
   * error is logged and nothing is stored.
   */
  public void wipeAndStoreSchedule(Context context, TaskScheduleAndNotifications payload,
                                   ResultCallback<Boolean> callback) {
    DisposableHolder.addDisposable(
        Observable.fromCallable(() -> {
              return wipeDatabase();
            })
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(

                wiped -> {
                  onDatabaseWiped(context, payload, callback, wiped);
                },
                error -> {
                  logWipeError(error);

                }
            ));
  }

  @Override
  public void startTask(TaskSchedule schedule) {
    forceReschedule = true;
    if (MainApp.appComponents.getResourceManager().isTimeTravelEnabled()) {
      loadAndOpenTask(schedule, true);
      return;
    }
    DateTime startOfDay = DateTime.now().withTimeAtStartOfDay();
    if (Boolean.FALSE.equals(PreferenceCache.get(PrefKeys.isUatTimeTraveling))) {
      // not time travel.. Do as usual!

    }
    //is time travel
    else if (PreferenceCache.get(PrefKeys.isUatTimeTraveling) && PreferenceCache.get(PrefKeys.uatTimeTravelDate) != null) {
      DateTimeComparator comparator = DateTimeComparator.getDateOnlyInstance();

      // Joda's date-only comparator treats a null argument as the current instant, so a null
      // selectedDate is compared with today.
      if (comparator.compare(PreferenceCache.get(PrefKeys.uatTimeTravelDate), selectedDate) == 0) {
        loadAndOpenTask(schedule, true);
      }

      PinCodeActivity.isDisableQuestion = false;
      return;

    }
    loadAndOpenTask(schedule, true);
  }

  @Override
  public void setView(TaskScheduleView scheduleView) {
    // The view is assigned first because fetchCalendarHistory calls it. Under time travel
    // selectedDate is cleared, and calendar history is loaded only when the network is available.
    this.view = scheduleView;
    if (PreferenceCache.get(PrefKeys.isUatTimeTraveling)) {
      selectedDate = null;

      if(Util.isNetworkAvailable(context)) {
        fetchCalendarHistory();
      }
    }
  }

  /**
   * Asks the study session to rebuild its task schedules from storage; called after each list
   * load.
   */
  public void refreshTaskCache() {
    MainApp.appComponents.getResourceManager().initTaskSchedules(context);
  }

  @Override
  public void onCalendarShown(CalendarItemAdapter.SelectionState state) {
    isToday = true;
    sessionActive = false;
    selectedDate = Calendar.getInstance().getTime();
    reloadSchedules();
  }

  /**
   * Requests history from study day 0 up to the day before today. For example, if getDays returns
   * 12 for now, the range sent is "0" to "11". On success or error loading is hidden, and a null
   * body keeps the earlier history.
   */
  public void fetchCalendarHistory() {

    calendar.add(Calendar.MONTH, -1);
    calendar.add(Calendar.DATE, -5);
    int studyDayFrom = 0;
    int nowStudyDays = DateUtils.getDays(MainApp.storageComponents.getApiClient().getStudyStartMillis(),
        System.currentTimeMillis());
    view.showLoading();
    MainApp.storageComponents.getApiClient().fetchCalendarHistory(String.valueOf(studyDayFrom), String.valueOf(nowStudyDays-1))
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new SingleObserver<Response<CalendarHistoryModel>>() {
          @Override
          public void onSuccess(Response<CalendarHistoryModel> calendarHistoryModel) {
            if (calendarHistoryModel.body() != null) {
              TaskSchedulePresenter.calendarHistory = calendarHistoryModel.body();
            }

            view.hideLoading();
          }

          @Override
          public void onError(Throwable e) {
            view.hideLoading();
            e.printStackTrace();
          }

          @Override
          public void onSubscribe(io.reactivex.disposables.Disposable d) {
            DisposableHolder.addDisposable(d);
          }
        });
  }

  /**
   * The participant time is the given date in epoch milliseconds. Under time travel with a stored
   * travel date, the travel date is used instead. The same time and local time zone are passed on
   * to buildDailySummary when the response arrives.
   */
  public void submitDailySummary(Context context, List<String> taskIds, Date selectedDate) {
    DailySummaryRequest request = new DailySummaryRequest();
    String participantTime;
    if (!PreferenceCache.get(PrefKeys.isUatTimeTraveling)) {
      participantTime = String.valueOf(selectedDate.getTime());
    }
    else {

      if (PreferenceCache.get(PrefKeys.uatTimeTravelDate) != null) {
        participantTime = String.valueOf(PreferenceCache.get(PrefKeys.uatTimeTravelDate).getTime());
      } else
        participantTime = String.valueOf(selectedDate.getTime());
    }
    String localTimeZone = DateUtils.getLocalTimeZone();
    request.setParticipantTimeEpoch(participantTime);
    request.setTimezone(localTimeZone);
    request.setSurveyIds(taskIds);
    DisposableHolder.addDisposable(MainApp.storageComponents.getApiClient().getDailySummary(request)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(
            response -> handleDailySummaryResponse(participantTime, localTimeZone, response),
            error -> {
              logDailySummaryError(error);
            }
        )
    );
  }

  /**
   * Used for dates before today. The server schedules are sorted by SequenceSort, and the titles
   * "Psoriasis Report" and "Target Lesion" are skipped. Each kept schedule takes its completion
   * from adherence entries with the same task id, compared without case. A daily summary is
   * requested for the kept ids, and the local list is reloaded afterwards.
   */
  public void loadTaskSchedules(String studyDays, String date) {
    taskSchedules = new ArrayList<>();
    taskIds = new ArrayList<>();
    view.showLoading();
    MainApp.storageComponents.getApiClient()
        .getTaskSchedules(studyDays, date).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Response<TaskScheduleAndNotifications>>() {
      @Override
      public void onSuccess(Response<TaskScheduleAndNotifications> response) {
        view.hideLoading();
        if (response.body() != null) {
          Collections.sort(response.body().participantTaskSchedules, new SequenceSort());
          float progress = 0;
          for (TaskScheduleAndNotifications.ParticipantTaskSchedules model : response.body().participantTaskSchedules) {
            if (!model.taskTitle.equalsIgnoreCase("Psoriasis Report") && !model.taskTitle.equalsIgnoreCase("Target Lesion")) {
              TaskSchedule taskSchedule = new TaskSchedule();
              taskSchedule.studyVersionId = model.studyVersionId;
              taskSchedule.taskInstanceUUID = model.taskInstanceId;
              taskSchedule.taskId = model.taskId;
              taskSchedule.taskType = model.taskType;
              taskSchedule.taskTitle = model.taskTitle;
              taskSchedule.taskClassName = model.taskClassName;
              taskSchedule.taskFileName = model.taskFileName;
              taskSchedule.scheduleId = model.scheduleId;
              taskSchedule.allowMultiple = model.allowMultiple;
              taskSchedule.sequence = model.sequence;
              taskSchedule.startDay = model.startDay;
              taskSchedule.endDay = model.endDay;
              taskSchedule.scheduleDay = model.scheduleDay;
              taskSchedule.scheduleCount = model.scheduleCount;
              taskSchedule.activityIsOptional = model.activityIsOptional;
              for (TaskScheduleAndNotifications.ParticipantTaskAdherence adherence : response.body().participantTaskAdherence) {

                if (adherence.taskId.equalsIgnoreCase(taskSchedule.taskId)) {
                  // completedCount is parsed as an integer; when several adherence entries match,
                  // the last one sets the fields, but each positive match adds to progress.
                  taskSchedule.completed = (Integer.parseInt(adherence.completedCount) > 0 ? true : false);
                  taskSchedule.dailyCompletionCount = (Integer.parseInt(adherence.completedCount));
                  if (taskSchedule.dailyCompletionCount > 0)
                    progress++;
                }
              }
              taskSchedules.add(taskSchedule);
              taskIds.add(taskSchedule.taskId);
            }
          }


          // The divisor counts every server schedule, including the skipped titles. For example, 3
          // completed out of 4 gives 0.75, stored as 75. With no schedules, 0/0 is NaN and
          // Math.round returns 0.
          float v = (float) (progress / response.body().participantTaskSchedules.size());

          completionPercent = Math.round(v * 100);

          submitDailySummary(context, taskIds, selectedDate);
          reloadSchedules();

        }
      }

      @Override
      public void onError(Throwable e) {
        view.hideLoading();
        e.printStackTrace();
      }

      @Override
      public void onSubscribe(io.reactivex.disposables.Disposable d) {
        DisposableHolder.addDisposable(d);
      }
    });
  }

  /**
   * Requests the range from studyDays to studyDays + days; for example, study day 5 with 7
   * schedule days asks for days 5 to 12. The payload goes to handleSchedulePayload, and errors are
   * only logged.
   */
  public void syncScheduleData(Context context, int studyDays, int days, ResultCallback<Boolean> callback) {
    DisposableHolder.addDisposable(
        MainApp.repositoryProvider.getParticipantRepo()

            .requestSchedules(studyDays, studyDays + days)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(

                payload -> {
                  handleSchedulePayload(context, callback, payload);
                },
                error -> {
                  logSyncError(error);
                }
            ));
  }

  @Override
  public void reloadSchedules() {
    loadScheduledTasks();
  }

  @Override
  public void onDateSelected(Date date) {
    sessionActive = false;
    if (PreferenceCache.get(PrefKeys.isUatTimeTraveling) && PreferenceCache.get(PrefKeys.uatTimeTravelDate) != null) {
      DateTimeComparator comparator = DateTimeComparator.getDateOnlyInstance();
      isToday = comparator.compare(PreferenceCache.get(PrefKeys.uatTimeTravelDate), date) == 0;
    } else {
      isToday = false;
    }
    selectedDate = date;
    completionPercent = 0;
    // Study-day number of the chosen date, as DateUtils.getDays counts from the study start; sent
    // as text.
    int dateStudyCSV = DateUtils.getDays(MainApp.storageComponents.getApiClient().getStudyStartMillis(), date.getTime());

    if (selectedDate != null && DateTimeComparator.getDateOnlyInstance().compare(selectedDate, Calendar.getInstance().getTime()) < 0) {
      String selectedDateString = new SimpleDateFormat("yyyy-MM-dd").format(selectedDate);
      loadTaskSchedules(String.valueOf(dateStudyCSV), selectedDateString);
    } else
      reloadSchedules();
  }

  @Override
  public void onTaskCompleted(TaskResult taskResult, TaskSchedule schedule) {

    view.getDisposables().add(Single.fromCallable(() -> {
          return saveTaskCompletion(taskResult, schedule);
        })
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(

            saved -> {
              onTaskCompletionSaved(saved);
            },
            Throwable::printStackTrace
        ));
    scheduleManager.updateCompletedTask(context, schedule.taskInstanceUUID);

    reloadSchedules();
    AppLogger.debugFormat(LogTags.TASK, "Task Completed taskInstanceUUID :  %s ", schedule.getTaskInstanceUUID());
    try {
      String msg = "";
      msg = "TaskInstanceUUID -> " + schedule.getTaskInstanceUUID() + "\n"
          + "Deviceid -> " + MainApp.storageComponents.getApiClient().getDeviceId() + "\n"
          + "studyId -> " + MainApp.storageComponents.getApiClient().getStudyId() + "\n"
          + "studyVersionId -> " + MainApp.storageComponents.getApiClient().getStudyVersion() + "\n"
          + "Timezone -> " + MainApp.deviceDateFormatUtils.getCurrentTimeZone() + "\n"
          + "DateFormatByTimeZone -> " + MainApp.deviceDateFormatUtils.getDateFormatByTimeZone() + "\n"
          + "CurrentDeviceTimeFormat -> " + MainApp.deviceDateFormatUtils.getCurrentDeviceTimeFormat();


      Log.e("MainApp", "Task Completed with TZ : " + msg);
      AppLogger.debugFormat(LogTags.TASK, "Task Completed taskInstanceUUID with TZ :  %s ", msg);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  @Override
  public void syncData(ResultCallback<Boolean> callback) {
    syncStarted = false;
    if (MainApp.appComponents.getResourceManager().isPendingSync()) {
      view.showLoading();
    }
    syncSchedule(callback);
  }

  @Override
  public void startTaskWithToken(TaskSchedule schedule, String token) {
    forceReschedule = false;
    participantToken = token;
    if (MainApp.appComponents.getResourceManager().isTimeTravelEnabled()) {
      loadAndOpenTask(schedule, false);
      return;
    }
    DateTime startOfDay = DateTime.now().withTimeAtStartOfDay();
    if (Boolean.FALSE.equals(PreferenceCache.get(PrefKeys.isUatTimeTraveling))) {
      // not time travel.. Do as usual!

    }
    //is time travel
    else if (PreferenceCache.get(PrefKeys.isUatTimeTraveling) && PreferenceCache.get(PrefKeys.uatTimeTravelDate) != null) {
      DateTimeComparator comparator = DateTimeComparator.getDateOnlyInstance();
      if (comparator.compare(PreferenceCache.get(PrefKeys.uatTimeTravelDate), selectedDate) == 0) {
        loadAndOpenTask(schedule, true);
      }

      PinCodeActivity.isDisableQuestion = false;
      return;

    }
    loadAndOpenTask(schedule, true);
  }

  @Override
  public CompletionSummary getCompletionSummary(TaskSchedule schedule) {
    CompletionSummary completionSummary;
    if (selectedDate != null && DateTimeComparator.getDateOnlyInstance().compare(selectedDate, Calendar.getInstance().getTime()) < 0) {
      DailySummary dailySummary = PreferenceCache.getOrDefault(PrefKeys.dailySummaryHistory, new DailySummary());
      completionSummary = dailySummary.completionSummaries.get(schedule.taskId);
      completionSummary = completionSummary != null ? completionSummary : new CompletionSummary();
    } else {
      DailySummary dailySummary = PreferenceCache.getOrDefault(PrefKeys.dailySummary, new DailySummary());
      completionSummary = dailySummary.completionSummaries.get(schedule.taskId);
      completionSummary = completionSummary != null ? completionSummary : new CompletionSummary();
    }
    return completionSummary;
  }

  @Override
  public void fetchSurveyBody(TaskSchedule taskSchedule, Task task) {
    SurveyTask surveyTask = (SurveyTask) task;
    if (participantToken == null || participantToken.isEmpty() || !surveyTask.showDailySummary) {
      view.showLoading();
      MainApp.storageComponents.getApiClient().getSurveyResponse(taskSchedule.taskId)
          .subscribeOn(io.reactivex.schedulers.Schedulers.io())

          .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
          .subscribe(new SingleObserver<Response<SurveyBody>>() {
            @Override
            public void onSuccess(Response<SurveyBody> response) {
              view.hideLoading();
              view.openSurveyWithResponseAndTask(taskSchedule, response.body(), task);
            }

            @Override
            public void onError(Throwable e) {
              view.hideLoading();
              view.openSurveyWithResponse(taskSchedule, null);
              e.printStackTrace();
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
              DisposableHolder.addDisposable(d);
            }
          });
    } else {
      view.showLoading();
      MainApp.storageComponents.getApiClient().getSurveyResponseById(taskSchedule.taskId, participantToken)
          .subscribeOn(io.reactivex.schedulers.Schedulers.io())
          .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
          .subscribe(new SingleObserver<Response<SurveyBody>>() {
            @Override
            public void onSuccess(Response<SurveyBody> response) {
              view.hideLoading();
              view.openSurveyWithResponseAndTask(taskSchedule, response.body(), task);
            }

            @Override
            public void onError(Throwable e) {
              view.hideLoading();
              view.openSurveyWithResponse(taskSchedule, null);
              e.printStackTrace();
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
              DisposableHolder.addDisposable(d);
            }
          });
    }
  }

  @Override
  public void onSessionUpdated(CalendarItemAdapter.SelectionState state) {
    sessionActive = state.getHidden();
    isToday = false;
    if (state.getShown()) {
      reloadSchedules();
    }
  }

  @Override
  public TaskScheduleView getView() {
    return view;
  }


  /**
   * Chooses the starting study day as syncSchedule does but downloads directly, with no
   * pending-data upload; handleTriggeredDayConfirm calls it right after day 0 is confirmed.
   */
  public void loadScheduleData(ResultCallback<Boolean> callback) {
    if (PreferenceCache.get(PrefKeys.isUatTimeTraveling)) {
      if (PreferenceCache.get(PrefKeys.uatTimeTravelStartDay) != null) {

        int uatTimeTraveltime = PreferenceCache.get(PrefKeys.uatTimeTravelStartDay);
        syncScheduleData(context, uatTimeTraveltime, MainApp.appComponents.getResourceManager().getScheduleDays(),
            callback);
      } else {
        int studyDays = MainApp.storageComponents.getApiClient().getStudyDay();
        syncScheduleData(context, studyDays, MainApp.appComponents.getResourceManager().getScheduleDays(),
            callback);
      }
    } else {
      int studyDays = MainApp.storageComponents.getApiClient().getStudyDay();
      syncScheduleData(context, studyDays, MainApp.appComponents.getResourceManager().getScheduleDays(),
          callback);
    }


  }

}
