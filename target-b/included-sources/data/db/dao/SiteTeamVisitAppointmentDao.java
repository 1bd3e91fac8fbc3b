package data.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.thread.TURBO.data.db.entity.SiteTeamVisitAppointment;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Room access to the site_team_visit_appointment table (implemented by
 * SiteTeamVisitAppointmentDaoImpl).
 */
@Dao
public interface SiteTeamVisitAppointmentDao {

    @Query("SELECT * FROM site_team_visit_appointment")
    Single<List<SiteTeamVisitAppointment>> loadAll();

    @Query("SELECT * FROM site_team_visit_appointment WHERE appointmentId = ? LIMIT 1")
    Single<SiteTeamVisitAppointment> findByAppointmentId(String appointmentId);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    Completable insertAppointment(SiteTeamVisitAppointment appointment);

    @Update
    Completable updateAppointment(SiteTeamVisitAppointment appointment);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    Completable insert(List<? extends SiteTeamVisitAppointment> appointments);

    @Query("UPDATE site_team_visit_appointment SET status = :status WHERE appointmentId = :appointmentId")
    Completable updateStatus(String status, String appointmentId);

    @Delete
    void deleteAppointment(SiteTeamVisitAppointment appointment);

    @Query("DELETE FROM site_team_visit_appointment WHERE id = ?")
    void delete(int id);
}
