package data.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.thread.TURBO.data.db.entity.NormalNotification;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Room access to the normal_notification table (implemented by NormalNotificationDaoImpl).
 */
@Dao
public interface NormalNotificationDao {

    @Delete
    void removeNotification(NormalNotification notification);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    List<Long> insert(List<? extends NormalNotification> notifications);

    @Query("DELETE FROM normal_notification WHERE id = ?")
    void delete(int id);

    @Query("DELETE FROM normal_notification")
    void clear();

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    Completable insertNotification(NormalNotification notification);

    @Update
    Completable updateNotification(NormalNotification notification);

    @Update
    Completable updateAll(List<? extends NormalNotification> notifications);

    @Query("SELECT * FROM normal_notification WHERE id = ?")
    Single<NormalNotification> get(int id);

    @Query("SELECT * FROM normal_notification ORDER BY scheduleDay ASC")
    Single<List<NormalNotification>> loadAll();

    @Query("SELECT * FROM normal_notification WHERE isScheduled = 1 ORDER BY scheduleDay ASC")
    Single<List<NormalNotification>> observeScheduled();

    @Query("SELECT * FROM normal_notification WHERE isScheduled = 0 AND scheduleDay < ? ORDER BY scheduleDay ASC")
    Single<List<NormalNotification>> observeUnscheduledBefore(int day);

    @Query("SELECT * FROM normal_notification WHERE scheduleDay = ? ORDER BY scheduleDay ASC")
    Single<List<NormalNotification>> observeByScheduleDay(int day);

    @Query("SELECT * FROM normal_notification WHERE notificationId = ? ORDER BY scheduleDay ASC")
    List<NormalNotification> findByNotificationId(String notificationId);
}
