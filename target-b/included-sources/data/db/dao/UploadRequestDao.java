package data.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.thread.TURBO.data.db.entity.UploadRequest;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Room access to the upload_request table (implemented by UploadRequestDaoImpl).
 */
@Dao
public interface UploadRequestDao {

    @Query("SELECT * FROM upload_request ORDER BY id DESC")
    List<UploadRequest> getAll();

    @Update(onConflict = OnConflictStrategy.REPLACE)
    Completable updateRequest(UploadRequest request);

    @Delete
    void deleteRequest(UploadRequest request);

    @Query("DELETE FROM upload_request")
    void clear();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Single<Long> insertAndReturnId(UploadRequest request);

    @Query("DELETE FROM upload_request WHERE id = ?")
    void delete(int id);

    @Query("SELECT * FROM upload_request WHERE id = ?")
    Single<UploadRequest> get(int id);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Completable insert(List<? extends UploadRequest> uploadRequests);

    @Query("SELECT * FROM upload_request ORDER BY id DESC")
    Single<List<UploadRequest>> loadAll();
}
