package data.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.thread.TURBO.task_schedule.TaskSchedule;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * Room access to the task_schedule table (implemented by TaskScheduleDaoImpl).
 */
@Dao
public interface TaskScheduleDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    Completable insertSchedule(TaskSchedule schedule);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    Completable insert(List<? extends TaskSchedule> schedules);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    List<Long> insertAndReturnIds(List<? extends TaskSchedule> schedules);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    Completable updateSchedulesBatch(List<? extends TaskSchedule> schedules);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    Completable updateSchedules(List<? extends TaskSchedule> schedules);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    Completable updateSchedule(TaskSchedule schedule);

    @Query("UPDATE task_schedule SET syncDate = :date WHERE taskInstanceUUID IN (:instanceUuids)")
    Completable updateSyncDate(long date, List<String> instanceUuids);

    @Query("DELETE FROM task_schedule")
    void clear();

    @Query("DELETE FROM task_schedule WHERE scheduleDay >= ?")
    void deleteFromDay(int day);

    @Query("SELECT * FROM task_schedule WHERE taskInstanceUUID = ?")
    Single<TaskSchedule> getByInstanceUuid(String instanceUuid);

    @Query("SELECT * FROM task_schedule WHERE taskId like ? LIMIT 1")
    Single<TaskSchedule> getByTaskId(String taskId);

    @Query("SELECT * FROM task_schedule WHERE (startDay <= :day) AND (:day < endDay) AND taskType = :taskType")
    Single<TaskSchedule> getByTaskTypeForDay(String taskType, int day);

    @Query("SELECT * FROM task_schedule WHERE taskType like 'telehealth' LIMIT 1")
    Single<TaskSchedule> getTelehealthSchedule();

    @Query("SELECT * FROM task_schedule WHERE taskType like 'truclinic' LIMIT 1")
    TaskSchedule getTruclinicSchedule();

    @Query("SELECT * FROM task_schedule WHERE taskId like ? ORDER BY scheduleCount DESC LIMIT 1")
    TaskSchedule getLatestByTaskId(String taskId);

    @Query("SELECT * FROM task_schedule WHERE taskId like ? ORDER BY scheduleCount DESC LIMIT 1")
    Single<List<TaskSchedule>> observeByTaskId(String taskId);

    @Query("SELECT * FROM task_schedule GROUP BY taskId")
    Single<List<TaskSchedule>> getOnePerTask();

    @Query("SELECT * FROM task_schedule WHERE completed = 1 AND (syncDate is NULL OR allowMultiple == 1) ORDER BY completedDateTime")
    Single<List<TaskSchedule>> getUnsyncedCompleted();

    @Query("SELECT * FROM task_schedule WHERE completed = 1 AND (syncDate is NULL OR allowMultiple == 1) ORDER BY completedDateTime")
    List<TaskSchedule> getUnsyncedCompletedList();

    @Query("SELECT * FROM task_schedule WHERE taskId like :taskId AND (endDay <= :day OR completed = 1) ORDER BY scheduleCount DESC LIMIT 1")
    TaskSchedule getLatestByTaskIdBeforeDay(String taskId, int day);

    @Query("SELECT EXISTS(SELECT 1 FROM task_schedule WHERE taskId LIKE :taskId AND (startDay <= :day) AND (:day < endDay) AND completed = 1)")
    Single<Boolean> isTaskCompletedForDay(String taskId, int day);

    @Query("SELECT dailyCompletionCount FROM task_schedule WHERE taskInstanceUUID = ?")
    Single<Integer> getDailyCompletionCount(String instanceUuid);

    @Query("SELECT scheduleDay FROM task_schedule WHERE scheduleDay = (SELECT MAX(scheduleDay) FROM task_schedule)")
    Single<Integer> getMaxScheduleDay();

    @Query("SELECT scheduleDay FROM task_schedule WHERE scheduleDay = (SELECT MIN(scheduleDay) FROM task_schedule)")
    Single<Integer> getMinScheduleDay();

    @Query("SELECT * FROM task_schedule WHERE (startDay = -1) AND (-1 = endDay)  AND (taskTitle!='Target Lesion') AND (taskTitle!='Psoriasis Report')  ORDER BY sequence")
    Flowable<List<TaskSchedule>> observeUnscheduledSchedules();

    @Query("SELECT * FROM task_schedule WHERE (startDay <= :day) AND (:day < endDay)  AND (taskTitle!='Target Lesion') AND (taskTitle!='Psoriasis Report')  ORDER BY sequence")
    Flowable<List<TaskSchedule>> observeActiveSchedules(int day);

    @Query("SELECT * FROM task_schedule WHERE (startDay <= :day) AND (:day < endDay) AND (((startDay != -1) OR (-1 != endDay)) AND (completed = 1 AND completedDateTime is NOT NULL AND DATE('now','localtime') == DATE(completedDateTime/1000, 'unixepoch','localtime'))) ORDER BY sequence")
    Flowable<List<TaskSchedule>> observeSchedulesForDay(int day);

    @Query("SELECT * FROM task_schedule WHERE (startDay <= :day) AND (:day < endDay) AND completed = 0  AND (taskTitle!='Target Lesion') AND (taskTitle!='Psoriasis Report')  OR (((startDay != -1) OR (-1 != endDay)) AND (completed = 1 AND completedDateTime is NOT NULL AND DATE('now','localtime') == DATE(completedDateTime/1000, 'unixepoch','localtime'))) ORDER BY sequence")
    Flowable<List<TaskSchedule>> observeSchedulesForDayOrToday(int day);

    @Query("SELECT taskInstanceUUID FROM task_schedule WHERE (startDay <= :day) AND (:day < endDay)")
    Single<List<String>> getInstanceUuidsForDay(int day);
}
