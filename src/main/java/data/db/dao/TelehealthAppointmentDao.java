/*
 * Stores telehealth appointments, looked up by appointmentId, with the task instance each belongs
 * to. Inserts keep an appointment already stored and drop the new copy; status changes go through
 * updateStatus, and the two deletes, by id or of all rows, run directly on the calling thread.
 */
package data.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.thread.TURBO.data.db.entity.TelehealthAppointment;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Room access to the telehealth_appointment table (implemented by TelehealthAppointmentDaoImpl).
 */
@Dao
public interface TelehealthAppointmentDao {

    @Query("DELETE FROM telehealth_appointment WHERE appointmentId = ?")
    void deleteByAppointmentId(String appointmentId);

    /**
     * Status comes first and the appointment id second, matching the named parameters.
     */
    @Query("UPDATE telehealth_appointment SET status = :status WHERE appointmentId == :appointmentId")
    Completable updateStatus(String status, String appointmentId);

    @Delete
    Completable delete(TelehealthAppointment appointments);

    @Query("DELETE FROM telehealth_appointment")
    void clear();

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    Completable insertAppointment(TelehealthAppointment appointments);

    /**
     * Errors rather than emitting when no appointment has this id.
     */
    @Query("SELECT taskInstanceUUID FROM telehealth_appointment WHERE appointmentId = ? LIMIT 1")
    Single<String> getTaskInstanceUuid(String appointmentId);

    /**
     * Same row as getByAppointmentId; == and = compare alike in SQLite.
     */
    @Query("SELECT * FROM telehealth_appointment WHERE appointmentId == ? LIMIT 1")
    Single<TelehealthAppointment> findByAppointmentId(String appointmentId);

    @Query("SELECT * FROM telehealth_appointment WHERE appointmentId = ? LIMIT 1")
    Single<TelehealthAppointment> getByAppointmentId(String appointmentId);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    Completable insert(List<? extends TelehealthAppointment> appointments);

    @Query("SELECT * FROM telehealth_appointment")
    Single<List<TelehealthAppointment>> loadAll();
}
