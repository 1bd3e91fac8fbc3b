package data.db.dao;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.thread.TURBO.data.db.entity.SiteTeamVisitNotification;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * DAO for the site_team_visit_notification table. Reads map all twelve columns by name and writes
 * bind them by position, so the SQL column lists, bind positions and cursor lookups must change
 * together. Methods returning Completable or Single do nothing until subscribed, then run on the
 * subscribing thread. deleteById and deleteByIds run at once on the caller's thread.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SiteTeamVisitNotificationDaoImpl implements SiteTeamVisitNotificationDao {
  private final RoomDatabase database;

  // Inserts replace any existing row with the same id, so inserting an id that already exists
  // overwrites it instead of failing.
  private final EntityInsertionAdapter<SiteTeamVisitNotification> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<SiteTeamVisitNotification> deletionAdapter;

  // Binds thirteen values: the twelve SET columns in table order, then the id again for the WHERE
  // clause.
  private final EntityDeletionOrUpdateAdapter<SiteTeamVisitNotification> updateAdapter;

  // Compiled once and reused across calls through acquire and release. deleteByIds cannot share a
  // statement like this because its placeholder count depends on the list size.
  private final SharedSQLiteStatement deleteByIdStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  public SiteTeamVisitNotificationDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<SiteTeamVisitNotification>(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, SiteTeamVisitNotification entity) {
        // Positions 1 to 12 follow the column order in createQuery. Moving a column in one place
        // without the other silently writes values into the wrong columns.
        if (entity.id == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.id);
        }
        if (entity.nId == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.nId);
        }
        if (entity.taskId == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.taskId);
        }
        if (entity.taskInstanceId == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.taskInstanceId);
        }
        if (entity.typeId == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.typeId);
        }
        if (entity.action == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.action);
        }
        if (entity.message == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.message);
        }
        // epoch is a boxed Long, so the null check has to come before bindLong unboxes it.
        // Unboxing null would throw a NullPointerException.
        if (entity.epoch == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.epoch);
        }
        if (entity.taskType == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.taskType);
        }
        // The flags are primitives and are always stored as 1 or 0, never NULL, so they need no
        // null check.
        final int tmp = entity.isScheduled ? 1 : 0;
        statement.bindLong(10, tmp);
        final int tmp_1 = entity.isDisabled ? 1 : 0;
        statement.bindLong(11, tmp_1);
        if (entity.when == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.when);
        }
      }

      @Override
      public String createQuery() {
        // The backticks matter at least for `when`, which is an SQL keyword. Without the quoting
        // this statement would not compile.
        return "INSERT OR REPLACE INTO `site_team_visit_notification` (`id`,`nId`,`taskId`,`taskInstanceId`,`typeId`,`action`,`message`,`epoch`,`taskType`,`isScheduled`,`isDisabled`,`when`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<SiteTeamVisitNotification>(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, SiteTeamVisitNotification entity) {
        // Only the id is bound. The other fields are ignored, so a stale copy of an entity still
        // deletes the current row.
        if (entity.id == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.id);
        }
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `site_team_visit_notification` WHERE `id` = ?";
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<SiteTeamVisitNotification>(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, SiteTeamVisitNotification entity) {
        if (entity.id == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.id);
        }
        if (entity.nId == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.nId);
        }
        if (entity.taskId == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.taskId);
        }
        if (entity.taskInstanceId == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.taskInstanceId);
        }
        if (entity.typeId == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.typeId);
        }
        if (entity.action == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.action);
        }
        if (entity.message == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.message);
        }
        if (entity.epoch == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.epoch);
        }
        if (entity.taskType == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.taskType);
        }
        final int tmp = entity.isScheduled ? 1 : 0;
        statement.bindLong(10, tmp);
        final int tmp_1 = entity.isDisabled ? 1 : 0;
        statement.bindLong(11, tmp_1);
        if (entity.when == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.when);
        }
        // Position 13 is the WHERE id. The SET clause writes that same id back, so an update never
        // moves a row to another key. An entity whose id matches no row, including a null id,
        // updates nothing and raises no error.
        if (entity.id == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.id);
        }
      }

      @Override
      public String createQuery() {
        // OR REPLACE settles a uniqueness conflict raised by the update by deleting the
        // conflicting row.
        return "UPDATE OR REPLACE `site_team_visit_notification` SET `id` = ?,`nId` = ?,`taskId` = ?,`taskInstanceId` = ?,`typeId` = ?,`action` = ?,`message` = ?,`epoch` = ?,`taskType` = ?,`isScheduled` = ?,`isDisabled` = ?,`when` = ? WHERE `id` = ?";
      }
    };
    this.deleteByIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM site_team_visit_notification WHERE id = ?";
        return _query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM site_team_visit_notification";
        return _query;
      }
    };
  }

  // No type converters are needed, because every column maps directly to a String, Long or boolean
  // field.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Runs at once on the caller's thread. A null id binds NULL, which matches no row, so nothing is
  // deleted.
  @Override
  public void deleteById(final String id) {
    // Room rejects this blocking call while a suspending transaction is open on the database.
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
    if (id == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, id);
    }
    // Even a single statement runs in a transaction. An exception skips setTransactionSuccessful,
    // and endTransaction then rolls back.
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByIdStatement.release(_stmt);
    }
  }

  @Override
  public Completable updateAll(final List<? extends SiteTeamVisitNotification> notifications) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // All updates share one transaction: if any of them throws, none are kept. Entities whose
        // id has no row are skipped without error, and an empty list commits nothing.
        database.beginTransaction();
        try {
          updateAdapter.handleMultiple(notifications);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @Override
  public Single<SiteTeamVisitNotification> findById(final String id) {
    final String _sql = "SELECT * FROM site_team_visit_notification WHERE id = ? LIMIT 1";
    // The argument is bound once, when the Single is created. Every subscription reruns the query
    // with this same id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    return Single.fromCallable(new Callable<SiteTeamVisitNotification>() {
      @Override
      public SiteTeamVisitNotification call() throws Exception {
        // The cursor is not copied and has no cancellation signal. It is closed in finally even if
        // mapping a row throws.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Columns are looked up by name, so the column order of SELECT * does not matter. A
          // column missing from the table throws before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNId = CursorUtil.getColumnIndexOrThrow(_cursor, "nId");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfTaskInstanceId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskInstanceId");
          final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "typeId");
          final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfEpoch = CursorUtil.getColumnIndexOrThrow(_cursor, "epoch");
          final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
          final int _cursorIndexOfIsScheduled = CursorUtil.getColumnIndexOrThrow(_cursor, "isScheduled");
          final int _cursorIndexOfIsDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisabled");
          final int _cursorIndexOfWhen = CursorUtil.getColumnIndexOrThrow(_cursor, "when");
          final SiteTeamVisitNotification _result;
          if (_cursor.moveToFirst()) {
            _result = new SiteTeamVisitNotification();
            if (_cursor.isNull(_cursorIndexOfId)) {
              _result.id = null;
            } else {
              _result.id = _cursor.getString(_cursorIndexOfId);
            }
            if (_cursor.isNull(_cursorIndexOfNId)) {
              _result.nId = null;
            } else {
              _result.nId = _cursor.getString(_cursorIndexOfNId);
            }
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _result.taskId = null;
            } else {
              _result.taskId = _cursor.getString(_cursorIndexOfTaskId);
            }
            if (_cursor.isNull(_cursorIndexOfTaskInstanceId)) {
              _result.taskInstanceId = null;
            } else {
              _result.taskInstanceId = _cursor.getString(_cursorIndexOfTaskInstanceId);
            }
            if (_cursor.isNull(_cursorIndexOfTypeId)) {
              _result.typeId = null;
            } else {
              _result.typeId = _cursor.getString(_cursorIndexOfTypeId);
            }
            if (_cursor.isNull(_cursorIndexOfAction)) {
              _result.action = null;
            } else {
              _result.action = _cursor.getString(_cursorIndexOfAction);
            }
            if (_cursor.isNull(_cursorIndexOfMessage)) {
              _result.message = null;
            } else {
              _result.message = _cursor.getString(_cursorIndexOfMessage);
            }
            if (_cursor.isNull(_cursorIndexOfEpoch)) {
              _result.epoch = null;
            } else {
              _result.epoch = _cursor.getLong(_cursorIndexOfEpoch);
            }
            if (_cursor.isNull(_cursorIndexOfTaskType)) {
              _result.taskType = null;
            } else {
              _result.taskType = _cursor.getString(_cursorIndexOfTaskType);
            }
            final int _tmp;
            // Any nonzero stored value reads as true, which matches the 1/0 written by the
            // adapters.
            _tmp = _cursor.getInt(_cursorIndexOfIsScheduled);
            _result.isScheduled = _tmp != 0;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsDisabled);
            _result.isDisabled = _tmp_1 != 0;
            if (_cursor.isNull(_cursorIndexOfWhen)) {
              _result.when = null;
            } else {
              _result.when = _cursor.getString(_cursorIndexOfWhen);
            }
          } else {
            _result = null;
          }
          // An empty result becomes EmptyResultSetException, so the Single signals onError instead
          // of emitting null. A null id always ends here, because id = NULL is never true in SQL.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query object is pooled. It goes back to the pool only when this callable is
      // garbage-collected, because the Single may be subscribed again after any run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Completable delete(final SiteTeamVisitNotification notification) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.beginTransaction();
        try {
          deletionAdapter.handle(notification);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  // Emits an empty list, never an error, when nothing matches. A null argument matches no rows.
  @Override
  public Single<List<SiteTeamVisitNotification>> getByTaskInstanceId(
      final String taskInstanceId) {
    final String _sql = "SELECT * FROM site_team_visit_notification WHERE taskInstanceId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (taskInstanceId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, taskInstanceId);
    }
    return Single.fromCallable(new Callable<List<SiteTeamVisitNotification>>() {
      @Override
      public List<SiteTeamVisitNotification> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNId = CursorUtil.getColumnIndexOrThrow(_cursor, "nId");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfTaskInstanceId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskInstanceId");
          final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "typeId");
          final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfEpoch = CursorUtil.getColumnIndexOrThrow(_cursor, "epoch");
          final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
          final int _cursorIndexOfIsScheduled = CursorUtil.getColumnIndexOrThrow(_cursor, "isScheduled");
          final int _cursorIndexOfIsDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisabled");
          final int _cursorIndexOfWhen = CursorUtil.getColumnIndexOrThrow(_cursor, "when");
          // Presized from the row count so the list never has to grow while rows are added.
          final List<SiteTeamVisitNotification> _result = new ArrayList<SiteTeamVisitNotification>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SiteTeamVisitNotification _item;
            _item = new SiteTeamVisitNotification();
            if (_cursor.isNull(_cursorIndexOfId)) {
              _item.id = null;
            } else {
              _item.id = _cursor.getString(_cursorIndexOfId);
            }
            if (_cursor.isNull(_cursorIndexOfNId)) {
              _item.nId = null;
            } else {
              _item.nId = _cursor.getString(_cursorIndexOfNId);
            }
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _item.taskId = null;
            } else {
              _item.taskId = _cursor.getString(_cursorIndexOfTaskId);
            }
            if (_cursor.isNull(_cursorIndexOfTaskInstanceId)) {
              _item.taskInstanceId = null;
            } else {
              _item.taskInstanceId = _cursor.getString(_cursorIndexOfTaskInstanceId);
            }
            if (_cursor.isNull(_cursorIndexOfTypeId)) {
              _item.typeId = null;
            } else {
              _item.typeId = _cursor.getString(_cursorIndexOfTypeId);
            }
            if (_cursor.isNull(_cursorIndexOfAction)) {
              _item.action = null;
            } else {
              _item.action = _cursor.getString(_cursorIndexOfAction);
            }
            if (_cursor.isNull(_cursorIndexOfMessage)) {
              _item.message = null;
            } else {
              _item.message = _cursor.getString(_cursorIndexOfMessage);
            }
            if (_cursor.isNull(_cursorIndexOfEpoch)) {
              _item.epoch = null;
            } else {
              _item.epoch = _cursor.getLong(_cursorIndexOfEpoch);
            }
            if (_cursor.isNull(_cursorIndexOfTaskType)) {
              _item.taskType = null;
            } else {
              _item.taskType = _cursor.getString(_cursorIndexOfTaskType);
            }
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsScheduled);
            _item.isScheduled = _tmp != 0;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsDisabled);
            _item.isDisabled = _tmp_1 != 0;
            if (_cursor.isNull(_cursorIndexOfWhen)) {
              _item.when = null;
            } else {
              _item.when = _cursor.getString(_cursorIndexOfWhen);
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
  public Single<List<SiteTeamVisitNotification>> getByTypeId(final String typeId) {
    final String _sql = "SELECT * FROM site_team_visit_notification WHERE typeId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (typeId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, typeId);
    }
    return Single.fromCallable(new Callable<List<SiteTeamVisitNotification>>() {
      @Override
      public List<SiteTeamVisitNotification> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNId = CursorUtil.getColumnIndexOrThrow(_cursor, "nId");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfTaskInstanceId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskInstanceId");
          final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "typeId");
          final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfEpoch = CursorUtil.getColumnIndexOrThrow(_cursor, "epoch");
          final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
          final int _cursorIndexOfIsScheduled = CursorUtil.getColumnIndexOrThrow(_cursor, "isScheduled");
          final int _cursorIndexOfIsDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisabled");
          final int _cursorIndexOfWhen = CursorUtil.getColumnIndexOrThrow(_cursor, "when");
          final List<SiteTeamVisitNotification> _result = new ArrayList<SiteTeamVisitNotification>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SiteTeamVisitNotification _item;
            _item = new SiteTeamVisitNotification();
            if (_cursor.isNull(_cursorIndexOfId)) {
              _item.id = null;
            } else {
              _item.id = _cursor.getString(_cursorIndexOfId);
            }
            if (_cursor.isNull(_cursorIndexOfNId)) {
              _item.nId = null;
            } else {
              _item.nId = _cursor.getString(_cursorIndexOfNId);
            }
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _item.taskId = null;
            } else {
              _item.taskId = _cursor.getString(_cursorIndexOfTaskId);
            }
            if (_cursor.isNull(_cursorIndexOfTaskInstanceId)) {
              _item.taskInstanceId = null;
            } else {
              _item.taskInstanceId = _cursor.getString(_cursorIndexOfTaskInstanceId);
            }
            if (_cursor.isNull(_cursorIndexOfTypeId)) {
              _item.typeId = null;
            } else {
              _item.typeId = _cursor.getString(_cursorIndexOfTypeId);
            }
            if (_cursor.isNull(_cursorIndexOfAction)) {
              _item.action = null;
            } else {
              _item.action = _cursor.getString(_cursorIndexOfAction);
            }
            if (_cursor.isNull(_cursorIndexOfMessage)) {
              _item.message = null;
            } else {
              _item.message = _cursor.getString(_cursorIndexOfMessage);
            }
            if (_cursor.isNull(_cursorIndexOfEpoch)) {
              _item.epoch = null;
            } else {
              _item.epoch = _cursor.getLong(_cursorIndexOfEpoch);
            }
            if (_cursor.isNull(_cursorIndexOfTaskType)) {
              _item.taskType = null;
            } else {
              _item.taskType = _cursor.getString(_cursorIndexOfTaskType);
            }
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsScheduled);
            _item.isScheduled = _tmp != 0;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsDisabled);
            _item.isDisabled = _tmp_1 != 0;
            if (_cursor.isNull(_cursorIndexOfWhen)) {
              _item.when = null;
            } else {
              _item.when = _cursor.getString(_cursorIndexOfWhen);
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
  public Completable insertOne(final SiteTeamVisitNotification notification) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.beginTransaction();
        try {
          insertionAdapter.insert(notification);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable update(final SiteTeamVisitNotification notification) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.beginTransaction();
        try {
          updateAdapter.handle(notification);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @Override
  public void deleteByIds(final List<String> ids) {
    database.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM site_team_visit_notification WHERE id IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
    // SQLite parameter positions are 1-based.
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  // All rows go in within one transaction. Duplicate ids, whether inside the list or against
  // stored rows, are resolved by replacement, so the last entity with a given id wins.
  @Override
  public Completable insert(final List<? extends SiteTeamVisitNotification> notifications) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.beginTransaction();
        try {
          insertionAdapter.insert(notifications);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @Override
  public Single<List<SiteTeamVisitNotification>> loadAll() {
    // Returns only rows with isDisabled = 0. Disabled notifications are never included, unlike
    // getByTaskInstanceId and getByTypeId, which return rows regardless of the flag.
    final String _sql = "SELECT * FROM site_team_visit_notification WHERE isDisabled = 0";
    // There are no arguments, so the pooled query is acquired with zero bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<List<SiteTeamVisitNotification>>() {
      @Override
      public List<SiteTeamVisitNotification> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNId = CursorUtil.getColumnIndexOrThrow(_cursor, "nId");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfTaskInstanceId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskInstanceId");
          final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "typeId");
          final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfEpoch = CursorUtil.getColumnIndexOrThrow(_cursor, "epoch");
          final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
          final int _cursorIndexOfIsScheduled = CursorUtil.getColumnIndexOrThrow(_cursor, "isScheduled");
          final int _cursorIndexOfIsDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisabled");
          final int _cursorIndexOfWhen = CursorUtil.getColumnIndexOrThrow(_cursor, "when");
          final List<SiteTeamVisitNotification> _result = new ArrayList<SiteTeamVisitNotification>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SiteTeamVisitNotification _item;
            _item = new SiteTeamVisitNotification();
            if (_cursor.isNull(_cursorIndexOfId)) {
              _item.id = null;
            } else {
              _item.id = _cursor.getString(_cursorIndexOfId);
            }
            if (_cursor.isNull(_cursorIndexOfNId)) {
              _item.nId = null;
            } else {
              _item.nId = _cursor.getString(_cursorIndexOfNId);
            }
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _item.taskId = null;
            } else {
              _item.taskId = _cursor.getString(_cursorIndexOfTaskId);
            }
            if (_cursor.isNull(_cursorIndexOfTaskInstanceId)) {
              _item.taskInstanceId = null;
            } else {
              _item.taskInstanceId = _cursor.getString(_cursorIndexOfTaskInstanceId);
            }
            if (_cursor.isNull(_cursorIndexOfTypeId)) {
              _item.typeId = null;
            } else {
              _item.typeId = _cursor.getString(_cursorIndexOfTypeId);
            }
            if (_cursor.isNull(_cursorIndexOfAction)) {
              _item.action = null;
            } else {
              _item.action = _cursor.getString(_cursorIndexOfAction);
            }
            if (_cursor.isNull(_cursorIndexOfMessage)) {
              _item.message = null;
            } else {
              _item.message = _cursor.getString(_cursorIndexOfMessage);
            }
            if (_cursor.isNull(_cursorIndexOfEpoch)) {
              _item.epoch = null;
            } else {
              _item.epoch = _cursor.getLong(_cursorIndexOfEpoch);
            }
            if (_cursor.isNull(_cursorIndexOfTaskType)) {
              _item.taskType = null;
            } else {
              _item.taskType = _cursor.getString(_cursorIndexOfTaskType);
            }
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsScheduled);
            _item.isScheduled = _tmp != 0;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsDisabled);
            _item.isDisabled = _tmp_1 != 0;
            if (_cursor.isNull(_cursorIndexOfWhen)) {
              _item.when = null;
            } else {
              _item.when = _cursor.getString(_cursorIndexOfWhen);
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
}
