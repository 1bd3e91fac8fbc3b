package app.schedule;

import com.thread.TURBO.dailysummary.CompletionSummary;
import com.thread.TURBO.task_schedule.TaskSchedule;

import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.task.Task;

import java.util.Date;

import app.callbacks.ResultCallback;
import app.schedule.ui.CalendarItemAdapter;

/**
 * Presenter of the task list: loads and syncs schedules, opens tasks and records their results.
 */
public interface TasksPresenter {

    void setView(TaskScheduleView scheduleView);

    TaskScheduleView getView();

    void reloadSchedules();

    void syncData(ResultCallback<Boolean> callback);

    void onDateSelected(Date date);

    void onCalendarShown(CalendarItemAdapter.SelectionState state);

    void onSessionUpdated(CalendarItemAdapter.SelectionState state);

    void startTask(TaskSchedule schedule);

    void startTaskWithToken(TaskSchedule schedule, String token);

    void onTaskCompleted(TaskResult taskResult, TaskSchedule schedule);

    CompletionSummary getCompletionSummary(TaskSchedule schedule);

    void fetchSurveyBody(TaskSchedule taskSchedule, Task task);
}
