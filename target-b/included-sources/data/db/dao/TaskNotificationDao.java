package data.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.thread.TURBO.data.db.entity.TaskNotification;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Room access to the task_notification table (implemented by TaskNotificationDaoImpl).
 */
@Dao
public interface TaskNotificationDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    Completable insertNotification(TaskNotification notification);

    @Query("DELETE FROM task_notification WHERE id = ?")
    void delete(int id);

    @Delete
    void deleteNotification(TaskNotification reminder);

    @Query("DELETE FROM task_notification")
    void clear();

    @Update
    Completable updateAll(List<? extends TaskNotification> reminders);

    @Update
    Completable updateNotification(TaskNotification reminder);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    List<Long> insert(List<? extends TaskNotification> notifications);

    @Query("SELECT * FROM task_notification ORDER BY scheduleDay ASC")
    Single<List<TaskNotification>> loadAll();

    @Query("SELECT * FROM task_notification WHERE taskId = ?")
    Single<List<TaskNotification>> findByTaskId(String taskId);

    @Query("SELECT * FROM task_notification WHERE taskId = ? ORDER BY scheduleDay ASC")
    List<TaskNotification> findByTaskIdSync(String taskId);

    @Query("SELECT * FROM task_notification WHERE taskId = ? AND duration = ?")
    Single<List<TaskNotification>> findByTaskIdAndDuration(String taskId, String duration);

    @Query("SELECT * FROM task_notification WHERE isScheduled = 1 ORDER BY scheduleDay ASC")
    Single<List<TaskNotification>> findScheduled();

    @Query("SELECT * FROM task_notification WHERE scheduleDay = ? ORDER BY scheduleDay ASC")
    Single<List<TaskNotification>> findByScheduleDay(int scheduleDay);

    @Query("SELECT * FROM task_notification WHERE isScheduled = 0 AND scheduleDay < ? ORDER BY scheduleDay ASC")
    Single<List<TaskNotification>> findUnscheduledBefore(int now);

    @Query("SELECT * FROM task_notification WHERE id = ? LIMIT 1")
    Single<TaskNotification> get(int id);

    @Query("SELECT * FROM task_notification WHERE taskInstanceUUID = ? AND eventType NOT NULL")
    Single<List<TaskNotification>> findEventsByTaskInstance(String taskInstanceUUID);
}
