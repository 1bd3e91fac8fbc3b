package data.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.thread.TURBO.data.db.entity.SiteTeamVisitNotification;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Room access to the site_team_visit_notification table (implemented by
 * SiteTeamVisitNotificationDaoImpl).
 */
@Dao
public interface SiteTeamVisitNotificationDao {

    @Query("DELETE FROM site_team_visit_notification WHERE id = ?")
    void deleteById(String id);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    Completable updateAll(List<? extends SiteTeamVisitNotification> notifications);

    @Query("SELECT * FROM site_team_visit_notification WHERE id = ? LIMIT 1")
    Single<SiteTeamVisitNotification> findById(String id);

    @Delete
    Completable delete(SiteTeamVisitNotification notification);

    @Query("SELECT * FROM site_team_visit_notification WHERE taskInstanceId = ?")
    Single<List<SiteTeamVisitNotification>> getByTaskInstanceId(String taskInstanceId);

    @Query("SELECT * FROM site_team_visit_notification WHERE typeId = ?")
    Single<List<SiteTeamVisitNotification>> getByTypeId(String typeId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Completable insertOne(SiteTeamVisitNotification notification);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    Completable update(SiteTeamVisitNotification notification);

    @Query("DELETE FROM site_team_visit_notification WHERE id IN (:ids)")
    void deleteByIds(List<String> ids);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Completable insert(List<? extends SiteTeamVisitNotification> notifications);

    @Query("SELECT * FROM site_team_visit_notification WHERE isDisabled = 0")
    Single<List<SiteTeamVisitNotification>> loadAll();
}
