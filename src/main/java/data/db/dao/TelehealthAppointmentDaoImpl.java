/*
 * Stores and reads telehealth appointment rows in the telehealth_appointment table through a Room
 * database. The constructor builds an insertion adapter, an update adapter and several reusable
 * shared statements once, and the methods reuse them. deleteByAppointmentId and clear run at once
 * on the caller's thread, while the other methods return RxJava Completable or Single values that
 * do their database work only when subscribed. Each write runs inside its own transaction that is
 * marked successful only after the statement finishes, so an exception leaves the table as it was.
 * Reads copy each cursor row column by column into a TelehealthAppointment, and the single-row
 * lookups turn a missing row into an EmptyResultSetException error.
 */
package data.db.dao;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.thread.TURBO.data.db.entity.TelehealthAppointment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import io.reactivex.Completable;
import io.reactivex.Single;

public final class TelehealthAppointmentDaoImpl implements TelehealthAppointmentDao {
  /**
   * Shared by every method: transactions, statement compilation and queries all go through this
   * one database.
   */
  private final RoomDatabase __db;

  /**
   * Used by both insertAppointment and insert, so the column order bound here must match its
   * INSERT text.
   */
  private final EntityInsertionAdapter<TelehealthAppointment> __insertionAdapterOfTelehealthAppointment;

  private final EntityDeletionOrUpdateAdapter<TelehealthAppointment> __deletionAdapterOfTelehealthAppointment;

  /**
   * Used by delete to write every column of an entity back over the row whose id matches.
   */
  private final EntityDeletionOrUpdateAdapter<TelehealthAppointment> __updateAdapterOfTelehealthAppointment;

  /**
   * Each SharedSQLiteStatement compiles its SQL once and is handed out by acquire; each use below
   * pairs acquire with release in a finally block so the next caller can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByAppointmentId;

  /**
   * Only builds the adapters and statement holders; no SQL is compiled or run here, as createQuery
   * is called later when a statement is first needed.
   */
  public TelehealthAppointmentDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTelehealthAppointment = new EntityInsertionAdapter<TelehealthAppointment>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an unsaved entity with id 0 lets SQLite
        // choose the key if id is an integer primary key. OR IGNORE skips a row that breaks a
        // constraint without raising an error, so the insert still reports success even though
        // nothing was written.
        return "INSERT OR IGNORE INTO `telehealth_appointment` (`id`,`appointmentId`,`visitId`,`taskInstanceUUID`,`studyId`,`siteId`,`appointmentDate`,`startTime`,`type`,`visitType`,`status`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, TelehealthAppointment entity) {
        // Parameter positions 1 to 11 follow the column list in createQuery; reordering either one
        // alone would store values in the wrong columns.
        statement.bindLong(1, entity.id);
        // Each nullable String is bound with bindNull when null because bindString does not accept
        // null; the same pattern repeats for every text column below.
        if (entity.appointmentId == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.appointmentId);
        }
        if (entity.visitId == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.visitId);
        }
        if (entity.taskInstanceUUID == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.taskInstanceUUID);
        }
        if (entity.studyId == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.studyId);
        }
        if (entity.siteId == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.siteId);
        }
        // appointmentDate and startTime are primitive longs, so they are always bound as numbers
        // and never as NULL.
        statement.bindLong(7, entity.appointmentDate);
        statement.bindLong(8, entity.startTime);
        if (entity.type == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.type);
        }
        if (entity.visitType == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.visitType);
        }
        if (entity.status == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.status);
        }
      }
    };
    this.__deletionAdapterOfTelehealthAppointment = new EntityDeletionOrUpdateAdapter<TelehealthAppointment>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `telehealth_appointment` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, TelehealthAppointment entity) {
        statement.bindLong(1, entity.id);
      }
    };
    this.__updateAdapterOfTelehealthAppointment = new EntityDeletionOrUpdateAdapter<TelehealthAppointment>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict throw instead of being skipped, which lets the
        // caller's transaction roll back.
        return "UPDATE OR ABORT `telehealth_appointment` SET `id` = ?,`appointmentId` = ?,`visitId` = ?,`taskInstanceUUID` = ?,`studyId` = ?,`siteId` = ?,`appointmentDate` = ?,`startTime` = ?,`type` = ?,`visitType` = ?,`status` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, TelehealthAppointment entity) {
        // Positions 1 to 11 set the columns in the same order as the insert adapter; position 12
        // is the WHERE key.
        statement.bindLong(1, entity.id);
        if (entity.appointmentId == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.appointmentId);
        }
        if (entity.visitId == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.visitId);
        }
        if (entity.taskInstanceUUID == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.taskInstanceUUID);
        }
        if (entity.studyId == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.studyId);
        }
        if (entity.siteId == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.siteId);
        }
        statement.bindLong(7, entity.appointmentDate);
        statement.bindLong(8, entity.startTime);
        if (entity.type == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.type);
        }
        if (entity.visitType == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.visitType);
        }
        if (entity.status == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.status);
        }
        // The id is bound twice, once as a SET value and once as the match key, so the row keeps
        // its key. If no row has this id, nothing changes and no error is raised.
        statement.bindLong(12, entity.id);
      }
    };
    this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on appointmentId rather than id, so every row sharing that appointmentId gets
        // the new status.
        final String _query = "UPDATE telehealth_appointment SET status = ? WHERE appointmentId == ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM telehealth_appointment WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no parameters and no WHERE clause, so running it removes every row in the table.
        final String _query = "DELETE FROM telehealth_appointment";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByAppointmentId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row with the given appointmentId, not just the first one.
        final String _query = "DELETE FROM telehealth_appointment WHERE appointmentId = ?";
        return _query;
      }
    };
  }

  /**
   * Returns an empty list because every column maps directly to a String or a long, so no type
   * converters are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void deleteByAppointmentId(final String appointmentId) {
    // Room throws here if the call comes from inside a suspending transaction, because this method
    // blocks its thread.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByAppointmentId.acquire();
    int _argIndex = 1;
    // A null argument is bound as SQL NULL; since `appointmentId = NULL` is never true in SQL,
    // passing null deletes nothing.
    if (appointmentId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, appointmentId);
    }
    // The transaction starts only after binding; if executeUpdateDelete throws,
    // setTransactionSuccessful is skipped and endTransaction rolls the delete back.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction, inside finally, so the shared statement is returned
      // even when the delete fails.
      __preparedStmtOfDeleteByAppointmentId.release(_stmt);
    }
  }

  @Override
  public Completable updateStatus(final String status, final String appointmentId) {
    // Binding happens inside call, so each subscription binds its own arguments to the statement
    // it acquires; nothing runs until subscription.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
        int _argIndex = 1;
        // Status may be null, in which case the column is set to SQL NULL. A null appointmentId
        // matches no row, so the update then changes nothing and still completes normally.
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
          // The Callable must return a value, so null stands for completion; Completable ignores
          // it.
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateStatus.release(_stmt);
        }
      }
    });
  }

  // Runs the update adapter: rewrites the stored row that has the same id.
  @Override
  public Completable delete(final TelehealthAppointment appointments) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // handle runs inside this transaction, so an OR ABORT conflict or any other exception
        // skips setTransactionSuccessful and endTransaction rolls the write back.
        __db.beginTransaction();
        try {
          __updateAdapterOfTelehealthAppointment.handle(appointments);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public void clear() {
    // Runs at once and blocks the calling thread, unlike the Completable methods; the same guard
    // against suspending transactions applies.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Completable insertAppointment(final TelehealthAppointment appointments) {
    // A row whose constraints clash with a stored one is silently skipped by OR IGNORE, so
    // completion does not prove the row was written.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // Wrapping a single insert in a transaction keeps the insert path the same as the batch
        // method and makes a thrown exception leave no partial state.
        __db.beginTransaction();
        try {
          __insertionAdapterOfTelehealthAppointment.insert(appointments);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Single<String> getTaskInstanceUuid(final String appointmentId) {
    // The query is acquired and bound when this method is called, not at subscription, so later
    // changes to the caller's data do not alter the query. The statement is shared by every
    // subscription of the returned Single.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT taskInstanceUUID FROM telehealth_appointment WHERE appointmentId = ? LIMIT 1", 1);
    int _argIndex = 1;
    if (appointmentId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appointmentId);
    }
    // Each subscription runs call again, reopening a cursor over the same bound query, so
    // resubscribing reads fresh data.
    return Single.fromCallable(new Callable<String>() {
      @Override
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final String _result;
          // LIMIT 1 gives at most one row. If several rows share the appointmentId, SQLite picks
          // one without any stated order.
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getString(0);
            }
          } else {
            _result = null;
          }
          // A null value means an error for both a missing row and a row whose taskInstanceUUID is
          // NULL. For example, a stored row with that id but no UUID ends in the same
          // EmptyResultSetException as no row at all.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The acquired query goes back to Room's pool only when this Callable is garbage collected,
      // since several subscriptions may still need it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<TelehealthAppointment> findByAppointmentId(final String appointmentId) {
    // "==" and "=" compare the same way in SQLite, so this query selects the same row as
    // getByAppointmentId.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM telehealth_appointment WHERE appointmentId == ? LIMIT 1", 1);
    int _argIndex = 1;
    if (appointmentId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appointmentId);
    }
    return Single.fromCallable(new Callable<TelehealthAppointment>() {
      @Override
      public TelehealthAppointment call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indices are looked up by name once before reading; getColumnIndexOrThrow throws
          // if the table lacks a column, which fails the Single instead of reading the wrong
          // column.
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
          final TelehealthAppointment _result;
          // Only the first row is read; with no row, _result stays null and triggers the exception
          // below.
          if (_cursor.moveToFirst()) {
            _result = new TelehealthAppointment();
            // id is read with getInt, so the stored value comes back as an int.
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
            // NULL in these numeric columns reads as 0 through getLong, since there is no null
            // check for them.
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
          } else {
            _result = null;
          }
          // An empty result becomes an onError with EmptyResultSetException rather than a null
          // success value, because Single cannot emit null.
          if(_result == null) {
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
  public Single<TelehealthAppointment> getByAppointmentId(final String appointmentId) {
    // Same lookup and mapping as findByAppointmentId: a null argument or no matching row ends in
    // EmptyResultSetException.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM telehealth_appointment WHERE appointmentId = ? LIMIT 1", 1);
    int _argIndex = 1;
    if (appointmentId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appointmentId);
    }
    return Single.fromCallable(new Callable<TelehealthAppointment>() {
      @Override
      public TelehealthAppointment call() throws Exception {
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
          final TelehealthAppointment _result;
          if (_cursor.moveToFirst()) {
            _result = new TelehealthAppointment();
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
          } else {
            _result = null;
          }
          if(_result == null) {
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
  public Completable insert(final List<? extends TelehealthAppointment> appointments) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // One transaction covers the entire list, so an exception on any element rolls back every
        // row of the batch. Rows skipped by OR IGNORE do not throw and do not cause a rollback.
        __db.beginTransaction();
        try {
          __insertionAdapterOfTelehealthAppointment.insert(appointments);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Single<List<TelehealthAppointment>> loadAll() {
    // Has no arguments, so the second argument 0 reserves no bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM telehealth_appointment", 0);
    return Single.fromCallable(new Callable<List<TelehealthAppointment>>() {
      @Override
      public List<TelehealthAppointment> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indices are resolved once, before the loop, and reused for every row.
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
          // The list is presized to the row count. An empty table yields an empty list rather than
          // an error, unlike the single-row lookups.
          final List<TelehealthAppointment> _result = new ArrayList<TelehealthAppointment>(_cursor.getCount());
          // moveToNext starts before the first row, so the loop visits every row exactly once;
          // rows come in SQLite's order, as the query has no ORDER BY.
          while (_cursor.moveToNext()) {
            final TelehealthAppointment _item;
            _item = new TelehealthAppointment();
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
            // Each row becomes a new object, so changing one returned item does not affect
            // another.
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // As with the other Single queries, the pooled statement is released only when the Callable
      // is collected, letting resubscriptions reuse it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
