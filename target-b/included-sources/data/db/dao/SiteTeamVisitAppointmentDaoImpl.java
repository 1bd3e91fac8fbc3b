package data.db.dao;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.thread.TURBO.data.db.entity.SiteTeamVisitAppointment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Room data access for the site_team_visit_appointment table. Reactive methods do their work in
 * callables; deleteAppointment and delete run on the caller's thread.
 */
public final class SiteTeamVisitAppointmentDaoImpl implements SiteTeamVisitAppointmentDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SiteTeamVisitAppointment> __insertionAdapterOfSiteTeamVisitAppointment;

  private final EntityDeletionOrUpdateAdapter<SiteTeamVisitAppointment> __deletionAdapterOfSiteTeamVisitAppointment;

  private final EntityDeletionOrUpdateAdapter<SiteTeamVisitAppointment> __updateAdapterOfSiteTeamVisitAppointment;

  private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public SiteTeamVisitAppointmentDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSiteTeamVisitAppointment = new EntityInsertionAdapter<SiteTeamVisitAppointment>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `site_team_visit_appointment` (`id`,`appointmentId`,`visitId`,`taskInstanceUUID`,`studyId`,`siteId`,`appointmentDate`,`startTime`,`type`,`visitType`,`status`,`visitNote`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SiteTeamVisitAppointment value) {
        stmt.bindLong(1, value.id);
        if (value.appointmentId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.appointmentId);
        }
        if (value.visitId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.visitId);
        }
        if (value.taskInstanceUUID == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.taskInstanceUUID);
        }
        if (value.studyId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.studyId);
        }
        if (value.siteId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.siteId);
        }
        stmt.bindLong(7, value.appointmentDate);
        stmt.bindLong(8, value.startTime);
        if (value.type == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.type);
        }
        if (value.visitType == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.visitType);
        }
        if (value.status == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.status);
        }
        if (value.visitNote == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.visitNote);
        }
      }
    };
    this.__deletionAdapterOfSiteTeamVisitAppointment = new EntityDeletionOrUpdateAdapter<SiteTeamVisitAppointment>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `site_team_visit_appointment` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SiteTeamVisitAppointment value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfSiteTeamVisitAppointment = new EntityDeletionOrUpdateAdapter<SiteTeamVisitAppointment>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `site_team_visit_appointment` SET `id` = ?,`appointmentId` = ?,`visitId` = ?,`taskInstanceUUID` = ?,`studyId` = ?,`siteId` = ?,`appointmentDate` = ?,`startTime` = ?,`type` = ?,`visitType` = ?,`status` = ?,`visitNote` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SiteTeamVisitAppointment value) {
        stmt.bindLong(1, value.id);
        if (value.appointmentId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.appointmentId);
        }
        if (value.visitId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.visitId);
        }
        if (value.taskInstanceUUID == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.taskInstanceUUID);
        }
        if (value.studyId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.studyId);
        }
        if (value.siteId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.siteId);
        }
        stmt.bindLong(7, value.appointmentDate);
        stmt.bindLong(8, value.startTime);
        if (value.type == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.type);
        }
        if (value.visitType == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.visitType);
        }
        if (value.status == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.status);
        }
        if (value.visitNote == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.visitNote);
        }
        stmt.bindLong(13, value.id);
      }
    };
    this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE site_team_visit_appointment SET status = ? WHERE appointmentId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM site_team_visit_appointment WHERE id = ?";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Single<List<SiteTeamVisitAppointment>> loadAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM site_team_visit_appointment", 0);
    return Single.fromCallable(new Callable<List<SiteTeamVisitAppointment>>() {
      @Override
      public List<SiteTeamVisitAppointment> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAppointmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "appointmentId");
          final int _cursorIndexOfVisitId = CursorUtil.getColumnIndexOrThrow(_cursor, "visitId");
          final int _cursorIndexOfTaskInstanceUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "taskInstanceUUID");
          final int _cursorIndexOfStudyId = CursorUtil.getColumnIndexOrThrow(_cursor, "studyId");
          final int _cursorIndexOfSiteId = CursorUtil.getColumnIndexOrThrow(_cursor, "siteId");
          final int _cursorIndexOfAppointmentDate = CursorUtil.getColumnIndexOrThrow(_cursor, "appointmentDate");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfVisitType = CursorUtil.getColumnIndexOrThrow(_cursor, "visitType");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfVisitNote = CursorUtil.getColumnIndexOrThrow(_cursor, "visitNote");
          final List<SiteTeamVisitAppointment> _result = new ArrayList<SiteTeamVisitAppointment>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SiteTeamVisitAppointment _item;
            _item = new SiteTeamVisitAppointment();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfAppointmentId)) {
              _item.appointmentId = null;
            } else {
              _item.appointmentId = _cursor.getString(_cursorIndexOfAppointmentId);
            }
            if (_cursor.isNull(_cursorIndexOfVisitId)) {
              _item.visitId = null;
            } else {
              _item.visitId = _cursor.getString(_cursorIndexOfVisitId);
            }
            if (_cursor.isNull(_cursorIndexOfTaskInstanceUUID)) {
              _item.taskInstanceUUID = null;
            } else {
              _item.taskInstanceUUID = _cursor.getString(_cursorIndexOfTaskInstanceUUID);
            }
            if (_cursor.isNull(_cursorIndexOfStudyId)) {
              _item.studyId = null;
            } else {
              _item.studyId = _cursor.getString(_cursorIndexOfStudyId);
            }
            if (_cursor.isNull(_cursorIndexOfSiteId)) {
              _item.siteId = null;
            } else {
              _item.siteId = _cursor.getString(_cursorIndexOfSiteId);
            }
            _item.appointmentDate = _cursor.getLong(_cursorIndexOfAppointmentDate);
            _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
            if (_cursor.isNull(_cursorIndexOfType)) {
              _item.type = null;
            } else {
              _item.type = _cursor.getString(_cursorIndexOfType);
            }
            if (_cursor.isNull(_cursorIndexOfVisitType)) {
              _item.visitType = null;
            } else {
              _item.visitType = _cursor.getString(_cursorIndexOfVisitType);
            }
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _item.status = null;
            } else {
              _item.status = _cursor.getString(_cursorIndexOfStatus);
            }
            if (_cursor.isNull(_cursorIndexOfVisitNote)) {
              _item.visitNote = null;
            } else {
              _item.visitNote = _cursor.getString(_cursorIndexOfVisitNote);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<SiteTeamVisitAppointment> findByAppointmentId(final String appointmentId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM site_team_visit_appointment WHERE appointmentId = ? LIMIT 1", 1);
    int _argIndex = 1;
    if (appointmentId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appointmentId);
    }
    return Single.fromCallable(new Callable<SiteTeamVisitAppointment>() {
      @Override
      public SiteTeamVisitAppointment call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAppointmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "appointmentId");
          final int _cursorIndexOfVisitId = CursorUtil.getColumnIndexOrThrow(_cursor, "visitId");
          final int _cursorIndexOfTaskInstanceUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "taskInstanceUUID");
          final int _cursorIndexOfStudyId = CursorUtil.getColumnIndexOrThrow(_cursor, "studyId");
          final int _cursorIndexOfSiteId = CursorUtil.getColumnIndexOrThrow(_cursor, "siteId");
          final int _cursorIndexOfAppointmentDate = CursorUtil.getColumnIndexOrThrow(_cursor, "appointmentDate");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfVisitType = CursorUtil.getColumnIndexOrThrow(_cursor, "visitType");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfVisitNote = CursorUtil.getColumnIndexOrThrow(_cursor, "visitNote");
          final SiteTeamVisitAppointment _result;
          if (_cursor.moveToFirst()) {
            _result = new SiteTeamVisitAppointment();
            _result.id = _cursor.getInt(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfAppointmentId)) {
              _result.appointmentId = null;
            } else {
              _result.appointmentId = _cursor.getString(_cursorIndexOfAppointmentId);
            }
            if (_cursor.isNull(_cursorIndexOfVisitId)) {
              _result.visitId = null;
            } else {
              _result.visitId = _cursor.getString(_cursorIndexOfVisitId);
            }
            if (_cursor.isNull(_cursorIndexOfTaskInstanceUUID)) {
              _result.taskInstanceUUID = null;
            } else {
              _result.taskInstanceUUID = _cursor.getString(_cursorIndexOfTaskInstanceUUID);
            }
            if (_cursor.isNull(_cursorIndexOfStudyId)) {
              _result.studyId = null;
            } else {
              _result.studyId = _cursor.getString(_cursorIndexOfStudyId);
            }
            if (_cursor.isNull(_cursorIndexOfSiteId)) {
              _result.siteId = null;
            } else {
              _result.siteId = _cursor.getString(_cursorIndexOfSiteId);
            }
            _result.appointmentDate = _cursor.getLong(_cursorIndexOfAppointmentDate);
            _result.startTime = _cursor.getLong(_cursorIndexOfStartTime);
            if (_cursor.isNull(_cursorIndexOfType)) {
              _result.type = null;
            } else {
              _result.type = _cursor.getString(_cursorIndexOfType);
            }
            if (_cursor.isNull(_cursorIndexOfVisitType)) {
              _result.visitType = null;
            } else {
              _result.visitType = _cursor.getString(_cursorIndexOfVisitType);
            }
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _result.status = null;
            } else {
              _result.status = _cursor.getString(_cursorIndexOfStatus);
            }
            if (_cursor.isNull(_cursorIndexOfVisitNote)) {
              _result.visitNote = null;
            } else {
              _result.visitNote = _cursor.getString(_cursorIndexOfVisitNote);
            }
          } else {
            _result = null;
          }
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Completable insertAppointment(final SiteTeamVisitAppointment appointment) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfSiteTeamVisitAppointment.insert(appointment);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable updateAppointment(final SiteTeamVisitAppointment appointment) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfSiteTeamVisitAppointment.handle(appointment);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable insert(final List<? extends SiteTeamVisitAppointment> appointments) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfSiteTeamVisitAppointment.insert(appointments);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable updateStatus(final String status, final String appointmentId) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
        int _argIndex = 1;
        if (status == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, status);
        }
        _argIndex = 2;
        if (appointmentId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, appointmentId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateStatus.release(_stmt);
        }
      }
    });
  }

  @Override
  public void deleteAppointment(final SiteTeamVisitAppointment appointment) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfSiteTeamVisitAppointment.handle(appointment);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }
}
