package data.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.thread.TURBO.data.db.entity.VisitContactDetails;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Room access to the visit_contact_details table (implemented by VisitContactDaoImpl).
 */
@Dao
public interface VisitContactDao {

    @Query("DELETE FROM visit_contact_details WHERE appointmentId = ?")
    void deleteByAppointmentId(String appointmentId);

    @Query("SELECT address FROM visit_contact_details WHERE appointmentId = ? LIMIT 1")
    Single<String> getAddress(String appointmentId);

    @Query("UPDATE visit_contact_details SET phoneNumber = :phoneNumber WHERE appointmentId = :appointmentId")
    Completable updatePhoneNumber(String phoneNumber, String appointmentId);

    @Query("DELETE FROM visit_contact_details")
    void clear();

    @Query("SELECT phoneNumber FROM visit_contact_details WHERE appointmentId = ? LIMIT 1")
    Single<String> getPhoneNumber(String appointmentId);

    @Query("UPDATE visit_contact_details SET address = :address WHERE appointmentId = :appointmentId")
    Completable updateAddress(String address, String appointmentId);

    @Update
    Completable update(VisitContactDetails contactDetails);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    Completable insertDetails(VisitContactDetails contactDetails);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    Completable insert(List<? extends VisitContactDetails> details);
}
