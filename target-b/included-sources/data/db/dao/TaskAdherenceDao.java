package data.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.thread.TURBO.data.db.entity.TaskAdherence;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Room access to the task_adherence table (implemented by TaskAdherenceDao_Impl).
 */
@Dao
public interface TaskAdherenceDao {

    @Query("SELECT * FROM task_adherence WHERE taskId = ? LIMIT 1")
    Single<TaskAdherence> findByTaskId(String id);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    Completable updateAll(List<? extends TaskAdherence> adherence);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Completable insertOne(TaskAdherence adherence);

    @Query("SELECT * FROM task_adherence")
    Single<List<TaskAdherence>> loadAll();

    @Query("SELECT * FROM task_adherence")
    List<TaskAdherence> getAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Completable insert(List<? extends TaskAdherence> adherence);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    Completable update(TaskAdherence adherence);

    @Delete
    void delete(TaskAdherence adherence);

    @Query("DELETE FROM task_adherence")
    void clear();

    @Query("SELECT SUM(completedCount) FROM task_adherence")
    int sumCompletedCount();

    @Query("SELECT SUM(scheduledCount) FROM task_adherence")
    int sumScheduledCount();
}
