package app.schedule;

import com.thread.TURBO.bridge.body.SurveyBody;
import com.thread.TURBO.datasync.adapter.DataSyncAdapter;
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse;
import com.thread.TURBO.task_schedule.TaskSchedule;

import org.talberia.backbone.task.Task;

import java.util.List;

import app.ui.item.RecyclerItem;
import base.LoadingView;

import io.reactivex.disposables.CompositeDisposable;

/**
 * The task list screen as TaskSchedulePresenter drives it: rows, header, visit banner, messages
 * and the task and survey screens it opens.
 */
public interface TaskScheduleView extends LoadingView {

    void showMessage(CharSequence message);

    void showError(int messageId);

    void showHeaderMessage(String message);

    void showItems(List<RecyclerItem> items);

    void showVisitStatus(TeleHealthAppointmentStatusResponse statusResponse);

    CompositeDisposable getDisposables();

    /**
     * Sends pending local data first; the callback reports whether that sync succeeded.
     */
    void syncPendingData(DataSyncAdapter.SyncCallback callback);

    void openTask(TaskSchedule taskSchedule, Task task, boolean forceReschedule);

    void openSurveyWithResponse(TaskSchedule taskSchedule, SurveyBody responseData);

    void openSurveyWithResponseAndTask(TaskSchedule taskSchedule, SurveyBody responseData, Task task);
}
