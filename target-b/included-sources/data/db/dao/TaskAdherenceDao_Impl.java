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

import com.thread.TURBO.data.db.entity.TaskAdherence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import io.reactivex.Completable;

/**
 * Room-backed access to the task_adherence table. The reactive methods put their work in
 * callables. getAll, delete, clear and the two sums run directly on the caller's thread.
 */
public final class TaskAdherenceDao_Impl implements TaskAdherenceDao {
  private final RoomDatabase __db;

  private final EntityDeletionOrUpdateAdapter<TaskAdherence> __updateAdapterOfTaskAdherence;

  private final EntityInsertionAdapter<TaskAdherence> __insertionAdapterOfTaskAdherence;

  private final EntityDeletionOrUpdateAdapter<TaskAdherence> __deletionAdapterOfTaskAdherence;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public TaskAdherenceDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__updateAdapterOfTaskAdherence = new EntityDeletionOrUpdateAdapter<TaskAdherence>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, if the new values break a unique constraint, the other conflicting row
        // is removed and the update does not fail. Placeholders 1 to 11 follow the SET list and 12
        // is the WHERE key, so bind() must keep that order.
        return "UPDATE OR REPLACE `task_adherence` SET `taskId` = ?,`deviceId` = ?,`studyId` = ?,`participantId` = ?,`siteId` = ?,`siteName` = ?,`taskType` = ?,`taskName` = ?,`scheduledCount` = ?,`completedCount` = ?,`studyVersionId` = ? WHERE `taskId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaskAdherence value) {
        if (value.getTaskId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTaskId());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceId());
        }
        if (value.getStudyId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStudyId());
        }
        if (value.getParticipantId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getParticipantId());
        }
        if (value.getSiteId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSiteId());
        }
        if (value.getSiteName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSiteName());
        }
        if (value.getTaskType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTaskType());
        }
        if (value.getTaskName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTaskName());
        }
        // The two counts are bound as integers with no null branch, while every text field gets
        // one.
        stmt.bindLong(9, value.getScheduledCount());
        stmt.bindLong(10, value.getCompletedCount());
        if (value.getStudyVersionId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getStudyVersionId());
        }
        // The WHERE key is bound from the same getTaskId() as position 1, so an update never
        // changes a row's taskId. A null taskId matches no row, because `= NULL` is never true in
        // SQL, so that update silently changes nothing.
        if (value.getTaskId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getTaskId());
        }
      }
    };
    this.__insertionAdapterOfTaskAdherence = new EntityInsertionAdapter<TaskAdherence>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, an insert that collides on a unique constraint deletes the old row and
        // inserts this one, so inserting an existing entity overwrites all its columns. Bind
        // positions 1 to 11 must stay in the order of this column list.
        return "INSERT OR REPLACE INTO `task_adherence` (`taskId`,`deviceId`,`studyId`,`participantId`,`siteId`,`siteName`,`taskType`,`taskName`,`scheduledCount`,`completedCount`,`studyVersionId`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaskAdherence value) {
        if (value.getTaskId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTaskId());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceId());
        }
        if (value.getStudyId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStudyId());
        }
        if (value.getParticipantId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getParticipantId());
        }
        if (value.getSiteId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSiteId());
        }
        if (value.getSiteName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSiteName());
        }
        if (value.getTaskType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTaskType());
        }
        if (value.getTaskName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTaskName());
        }
        stmt.bindLong(9, value.getScheduledCount());
        stmt.bindLong(10, value.getCompletedCount());
        if (value.getStudyVersionId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getStudyVersionId());
        }
      }
    };
    // Deletion matches on taskId alone.
    this.__deletionAdapterOfTaskAdherence = new EntityDeletionOrUpdateAdapter<TaskAdherence>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `task_adherence` WHERE `taskId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaskAdherence value) {
        if (value.getTaskId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTaskId());
        }
      }
    };
    // This statement is shared across calls to clear(). It has no placeholders, so nothing is
    // bound before it runs.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM task_adherence";
        return _query;
      }
    };
  }

  /**
   * No type converters are needed, because every column is text or an integer.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Single<TaskAdherence> findByTaskId(final String id) {
    // LIMIT 1 keeps only the first matching row if more than one matches.
    final String _sql = "SELECT * FROM task_adherence WHERE taskId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // Every subscription runs call() again against the same bound _statement, so re-subscribing
    // repeats the query for the same id.
    return Single.fromCallable(new Callable<TaskAdherence>() {
      @Override
      public TaskAdherence call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up from the column names once, before any row is read, so
          // the mapping does not depend on the column order that SELECT * returns.
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
          final int _cursorIndexOfStudyId = CursorUtil.getColumnIndexOrThrow(_cursor, "studyId");
          final int _cursorIndexOfParticipantId = CursorUtil.getColumnIndexOrThrow(_cursor, "participantId");
          final int _cursorIndexOfSiteId = CursorUtil.getColumnIndexOrThrow(_cursor, "siteId");
          final int _cursorIndexOfSiteName = CursorUtil.getColumnIndexOrThrow(_cursor, "siteName");
          final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
          final int _cursorIndexOfTaskName = CursorUtil.getColumnIndexOrThrow(_cursor, "taskName");
          final int _cursorIndexOfScheduledCount = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduledCount");
          final int _cursorIndexOfCompletedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "completedCount");
          final int _cursorIndexOfStudyVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "studyVersionId");
          final TaskAdherence _result;
          if (_cursor.moveToFirst()) {
            _result = new TaskAdherence();
            final String _tmpTaskId;
            // Each text column is null-checked first, so a SQL NULL stays null on the entity.
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _tmpTaskId = null;
            } else {
              _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
            }
            _result.setTaskId(_tmpTaskId);
            final String _tmpDeviceId;
            if (_cursor.isNull(_cursorIndexOfDeviceId)) {
              _tmpDeviceId = null;
            } else {
              _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
            }
            _result.setDeviceId(_tmpDeviceId);
            final String _tmpStudyId;
            if (_cursor.isNull(_cursorIndexOfStudyId)) {
              _tmpStudyId = null;
            } else {
              _tmpStudyId = _cursor.getString(_cursorIndexOfStudyId);
            }
            _result.setStudyId(_tmpStudyId);
            final String _tmpParticipantId;
            if (_cursor.isNull(_cursorIndexOfParticipantId)) {
              _tmpParticipantId = null;
            } else {
              _tmpParticipantId = _cursor.getString(_cursorIndexOfParticipantId);
            }
            _result.setParticipantId(_tmpParticipantId);
            final String _tmpSiteId;
            if (_cursor.isNull(_cursorIndexOfSiteId)) {
              _tmpSiteId = null;
            } else {
              _tmpSiteId = _cursor.getString(_cursorIndexOfSiteId);
            }
            _result.setSiteId(_tmpSiteId);
            final String _tmpSiteName;
            if (_cursor.isNull(_cursorIndexOfSiteName)) {
              _tmpSiteName = null;
            } else {
              _tmpSiteName = _cursor.getString(_cursorIndexOfSiteName);
            }
            _result.setSiteName(_tmpSiteName);
            final String _tmpTaskType;
            if (_cursor.isNull(_cursorIndexOfTaskType)) {
              _tmpTaskType = null;
            } else {
              _tmpTaskType = _cursor.getString(_cursorIndexOfTaskType);
            }
            _result.setTaskType(_tmpTaskType);
            final String _tmpTaskName;
            if (_cursor.isNull(_cursorIndexOfTaskName)) {
              _tmpTaskName = null;
            } else {
              _tmpTaskName = _cursor.getString(_cursorIndexOfTaskName);
            }
            _result.setTaskName(_tmpTaskName);
            final int _tmpScheduledCount;
            // The counts are read as int with no null check, unlike the text columns.
            _tmpScheduledCount = _cursor.getInt(_cursorIndexOfScheduledCount);
            _result.setScheduledCount(_tmpScheduledCount);
            final int _tmpCompletedCount;
            _tmpCompletedCount = _cursor.getInt(_cursorIndexOfCompletedCount);
            _result.setCompletedCount(_tmpCompletedCount);
            final String _tmpStudyVersionId;
            if (_cursor.isNull(_cursorIndexOfStudyVersionId)) {
              _tmpStudyVersionId = null;
            } else {
              _tmpStudyVersionId = _cursor.getString(_cursorIndexOfStudyVersionId);
            }
            _result.setStudyVersionId(_tmpStudyVersionId);
          } else {
            _result = null;
          }
          // A missing row is reported as an EmptyResultSetException error, never as a null value,
          // and the message carries the query text. A null id always ends here, since `taskId =
          // NULL` matches nothing.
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
  public Completable updateAll(final List<? extends TaskAdherence> adherence) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The whole list shares one transaction. If any row throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back every row already updated. Entities whose taskId
        // is not in the table are skipped without error, and the affected-row count is discarded.
        __db.beginTransaction();
        try {
          __updateAdapterOfTaskAdherence.handleMultiple(adherence);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable insertOne(final TaskAdherence adherence) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // A single insert still gets its own transaction, so the replace-on-conflict delete and
        // the insert commit together.
        __db.beginTransaction();
        try {
          __insertionAdapterOfTaskAdherence.insert(adherence);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Single<List<TaskAdherence>> loadAll() {
    final String _sql = "SELECT * FROM task_adherence";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // As with findByTaskId, each subscription reruns the same query and reflects the table at that
    // moment.
    return Single.fromCallable(new Callable<List<TaskAdherence>>() {
      @Override
      public List<TaskAdherence> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
          final int _cursorIndexOfStudyId = CursorUtil.getColumnIndexOrThrow(_cursor, "studyId");
          final int _cursorIndexOfParticipantId = CursorUtil.getColumnIndexOrThrow(_cursor, "participantId");
          final int _cursorIndexOfSiteId = CursorUtil.getColumnIndexOrThrow(_cursor, "siteId");
          final int _cursorIndexOfSiteName = CursorUtil.getColumnIndexOrThrow(_cursor, "siteName");
          final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
          final int _cursorIndexOfTaskName = CursorUtil.getColumnIndexOrThrow(_cursor, "taskName");
          final int _cursorIndexOfScheduledCount = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduledCount");
          final int _cursorIndexOfCompletedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "completedCount");
          final int _cursorIndexOfStudyVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "studyVersionId");
          // The list is presized to the cursor's row count. An empty table gives an empty list,
          // never an error.
          final List<TaskAdherence> _result = new ArrayList<TaskAdherence>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TaskAdherence _item;
            _item = new TaskAdherence();
            final String _tmpTaskId;
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _tmpTaskId = null;
            } else {
              _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
            }
            _item.setTaskId(_tmpTaskId);
            final String _tmpDeviceId;
            if (_cursor.isNull(_cursorIndexOfDeviceId)) {
              _tmpDeviceId = null;
            } else {
              _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
            }
            _item.setDeviceId(_tmpDeviceId);
            final String _tmpStudyId;
            if (_cursor.isNull(_cursorIndexOfStudyId)) {
              _tmpStudyId = null;
            } else {
              _tmpStudyId = _cursor.getString(_cursorIndexOfStudyId);
            }
            _item.setStudyId(_tmpStudyId);
            final String _tmpParticipantId;
            if (_cursor.isNull(_cursorIndexOfParticipantId)) {
              _tmpParticipantId = null;
            } else {
              _tmpParticipantId = _cursor.getString(_cursorIndexOfParticipantId);
            }
            _item.setParticipantId(_tmpParticipantId);
            final String _tmpSiteId;
            if (_cursor.isNull(_cursorIndexOfSiteId)) {
              _tmpSiteId = null;
            } else {
              _tmpSiteId = _cursor.getString(_cursorIndexOfSiteId);
            }
            _item.setSiteId(_tmpSiteId);
            final String _tmpSiteName;
            if (_cursor.isNull(_cursorIndexOfSiteName)) {
              _tmpSiteName = null;
            } else {
              _tmpSiteName = _cursor.getString(_cursorIndexOfSiteName);
            }
            _item.setSiteName(_tmpSiteName);
            final String _tmpTaskType;
            if (_cursor.isNull(_cursorIndexOfTaskType)) {
              _tmpTaskType = null;
            } else {
              _tmpTaskType = _cursor.getString(_cursorIndexOfTaskType);
            }
            _item.setTaskType(_tmpTaskType);
            final String _tmpTaskName;
            if (_cursor.isNull(_cursorIndexOfTaskName)) {
              _tmpTaskName = null;
            } else {
              _tmpTaskName = _cursor.getString(_cursorIndexOfTaskName);
            }
            _item.setTaskName(_tmpTaskName);
            final int _tmpScheduledCount;
            _tmpScheduledCount = _cursor.getInt(_cursorIndexOfScheduledCount);
            _item.setScheduledCount(_tmpScheduledCount);
            final int _tmpCompletedCount;
            _tmpCompletedCount = _cursor.getInt(_cursorIndexOfCompletedCount);
            _item.setCompletedCount(_tmpCompletedCount);
            final String _tmpStudyVersionId;
            if (_cursor.isNull(_cursorIndexOfStudyVersionId)) {
              _tmpStudyVersionId = null;
            } else {
              _tmpStudyVersionId = _cursor.getString(_cursorIndexOfStudyVersionId);
            }
            _item.setStudyVersionId(_tmpStudyVersionId);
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
  public List<TaskAdherence> getAll() {
    final String _sql = "SELECT * FROM task_adherence";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This is a blocking read on the caller's thread, and Room rejects it when called from inside
    // a suspending transaction. An empty table returns an empty list rather than an error.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfStudyId = CursorUtil.getColumnIndexOrThrow(_cursor, "studyId");
      final int _cursorIndexOfParticipantId = CursorUtil.getColumnIndexOrThrow(_cursor, "participantId");
      final int _cursorIndexOfSiteId = CursorUtil.getColumnIndexOrThrow(_cursor, "siteId");
      final int _cursorIndexOfSiteName = CursorUtil.getColumnIndexOrThrow(_cursor, "siteName");
      final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
      final int _cursorIndexOfTaskName = CursorUtil.getColumnIndexOrThrow(_cursor, "taskName");
      final int _cursorIndexOfScheduledCount = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduledCount");
      final int _cursorIndexOfCompletedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "completedCount");
      final int _cursorIndexOfStudyVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "studyVersionId");
      final List<TaskAdherence> _result = new ArrayList<TaskAdherence>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TaskAdherence _item;
        _item = new TaskAdherence();
        final String _tmpTaskId;
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _tmpTaskId = null;
        } else {
          _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        }
        _item.setTaskId(_tmpTaskId);
        final String _tmpDeviceId;
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _tmpDeviceId = null;
        } else {
          _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        _item.setDeviceId(_tmpDeviceId);
        final String _tmpStudyId;
        if (_cursor.isNull(_cursorIndexOfStudyId)) {
          _tmpStudyId = null;
        } else {
          _tmpStudyId = _cursor.getString(_cursorIndexOfStudyId);
        }
        _item.setStudyId(_tmpStudyId);
        final String _tmpParticipantId;
        if (_cursor.isNull(_cursorIndexOfParticipantId)) {
          _tmpParticipantId = null;
        } else {
          _tmpParticipantId = _cursor.getString(_cursorIndexOfParticipantId);
        }
        _item.setParticipantId(_tmpParticipantId);
        final String _tmpSiteId;
        if (_cursor.isNull(_cursorIndexOfSiteId)) {
          _tmpSiteId = null;
        } else {
          _tmpSiteId = _cursor.getString(_cursorIndexOfSiteId);
        }
        _item.setSiteId(_tmpSiteId);
        final String _tmpSiteName;
        if (_cursor.isNull(_cursorIndexOfSiteName)) {
          _tmpSiteName = null;
        } else {
          _tmpSiteName = _cursor.getString(_cursorIndexOfSiteName);
        }
        _item.setSiteName(_tmpSiteName);
        final String _tmpTaskType;
        if (_cursor.isNull(_cursorIndexOfTaskType)) {
          _tmpTaskType = null;
        } else {
          _tmpTaskType = _cursor.getString(_cursorIndexOfTaskType);
        }
        _item.setTaskType(_tmpTaskType);
        final String _tmpTaskName;
        if (_cursor.isNull(_cursorIndexOfTaskName)) {
          _tmpTaskName = null;
        } else {
          _tmpTaskName = _cursor.getString(_cursorIndexOfTaskName);
        }
        _item.setTaskName(_tmpTaskName);
        final int _tmpScheduledCount;
        _tmpScheduledCount = _cursor.getInt(_cursorIndexOfScheduledCount);
        _item.setScheduledCount(_tmpScheduledCount);
        final int _tmpCompletedCount;
        _tmpCompletedCount = _cursor.getInt(_cursorIndexOfCompletedCount);
        _item.setCompletedCount(_tmpCompletedCount);
        final String _tmpStudyVersionId;
        if (_cursor.isNull(_cursorIndexOfStudyVersionId)) {
          _tmpStudyVersionId = null;
        } else {
          _tmpStudyVersionId = _cursor.getString(_cursorIndexOfStudyVersionId);
        }
        _item.setStudyVersionId(_tmpStudyVersionId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Completable insert(final List<? extends TaskAdherence> adherence) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // All elements go in under one transaction, so a failure on any element rolls back the
        // earlier ones. An empty list just commits an empty transaction.
        __db.beginTransaction();
        try {
          __insertionAdapterOfTaskAdherence.insert(adherence);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable update(final TaskAdherence adherence) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // Matching is by taskId, so an entity whose taskId is absent or null updates nothing and
        // raises no error.
        __db.beginTransaction();
        try {
          __updateAdapterOfTaskAdherence.handle(adherence);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public void delete(final TaskAdherence adherence) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfTaskAdherence.handle(adherence);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction begins and released in finally after
    // endTransaction. This way it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public int sumCompletedCount() {
    final String _sql = "SELECT SUM(completedCount) FROM task_adherence";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // SUM without GROUP BY always returns exactly one row, so the else branch is not reached in
      // practice. On an empty table that row holds NULL, and the result then depends on how getInt
      // reads NULL. A total above Integer.MAX_VALUE does not fit the int result.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int sumScheduledCount() {
    final String _sql = "SELECT SUM(scheduledCount) FROM task_adherence";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // This has the same single-row behaviour as sumCompletedCount: an empty table yields a NULL
      // sum, not a missing row, and totals above Integer.MAX_VALUE do not fit in an int.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
