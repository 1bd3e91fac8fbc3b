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
import androidx.sqlite.db.SupportSQLiteStatement;

import com.thread.TURBO.data.db.entity.TaskNotification;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room implementation of TaskNotificationDao over the task_notification table. Methods returning
 * Completable or Single do their work only when subscribed, while the others block the calling
 * thread. Every write runs in its own transaction, so a failing write leaves no partial change.
 */
@SuppressWarnings("unchecked")
public final class TaskNotificationDaoImpl implements TaskNotificationDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<TaskNotification> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<TaskNotification> deletionAdapter;

  private final EntityDeletionOrUpdateAdapter<TaskNotification> updateAdapter;

  private final SharedSQLiteStatement deleteByIdStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  public TaskNotificationDaoImpl(RoomDatabase database) {
    this.database = database;
    // Building the adapters and statements does not touch the database. Each query string is
    // compiled only when its statement is first acquired.
    this.insertionAdapter = new EntityInsertionAdapter<TaskNotification>(database) {
      @Override
      public String createQuery() {
        // The id slot is wrapped in nullif(?, 0), so an entity whose id is still 0 is inserted
        // with a NULL id, and for an integer primary key SQLite then picks a fresh row id. Any
        // non-zero id is stored exactly as given. OR IGNORE means a row that breaks a primary-key
        // or uniqueness constraint is skipped without an error, so inserting an entity whose id is
        // already stored leaves the existing row untouched.
        return "INSERT OR IGNORE INTO `task_notification` (`id`,`taskId`,`type`,`duration`,`message`,`eventType`,`scheduleDay`,`isScheduled`,`notificationUUID`,`eventTime`,`notificationMLKey`,`callReminderNotificationKey`,`taskInstanceUUID`,`isDisabled`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaskNotification value) {
        // Slots 1 to 14 follow the column list in createQuery one for one. Reordering either side
        // stores values in the wrong columns without any error, since most of them are plain
        // strings.
        stmt.bindLong(1, value.id);
        // Null strings are stored as SQL NULL, not as empty text. This is what lets the NOT NULL
        // filter in findEventsByTaskInstance tell rows without an eventType apart.
        if (value.taskId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.taskId);
        }
        if (value.type == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.type);
        }
        if (value.duration == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.duration);
        }
        if (value.message == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.message);
        }
        if (value.eventType == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.eventType);
        }
        stmt.bindLong(7, value.scheduleDay);
        // Booleans are stored as 1 or 0. findScheduled and findUnscheduledBefore compare against
        // exactly those two values, so any other encoding would drop rows from both queries.
        final int _tmp = value.isScheduled ? 1 : 0;
        stmt.bindLong(8, _tmp);
        if (value.notificationUUID == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.notificationUUID);
        }
        if (value.eventTime == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.eventTime);
        }
        if (value.notificationMLKey == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.notificationMLKey);
        }
        if (value.callReminderNotificationKey == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.callReminderNotificationKey);
        }
        if (value.taskInstanceUUID == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.taskInstanceUUID);
        }
        if (value.isDisabled == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.isDisabled);
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<TaskNotification>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `task_notification` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaskNotification value) {
        // DELETE matches on id alone, so only the id is bound.
        stmt.bindLong(1, value.id);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<TaskNotification>(database) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw and undo this statement. Because the
        // surrounding transaction is then never marked successful, everything else done in that
        // transaction is rolled back as well. Rows are matched on id only. An id with no stored
        // row changes nothing and raises no error.
        return "UPDATE OR ABORT `task_notification` SET `id` = ?,`taskId` = ?,`type` = ?,`duration` = ?,`message` = ?,`eventType` = ?,`scheduleDay` = ?,`isScheduled` = ?,`notificationUUID` = ?,`eventTime` = ?,`notificationMLKey` = ?,`callReminderNotificationKey` = ?,`taskInstanceUUID` = ?,`isDisabled` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaskNotification value) {
        stmt.bindLong(1, value.id);
        if (value.taskId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.taskId);
        }
        if (value.type == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.type);
        }
        if (value.duration == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.duration);
        }
        if (value.message == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.message);
        }
        if (value.eventType == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.eventType);
        }
        stmt.bindLong(7, value.scheduleDay);
        final int _tmp = value.isScheduled ? 1 : 0;
        stmt.bindLong(8, _tmp);
        if (value.notificationUUID == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.notificationUUID);
        }
        if (value.eventTime == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.eventTime);
        }
        if (value.notificationMLKey == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.notificationMLKey);
        }
        if (value.callReminderNotificationKey == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.callReminderNotificationKey);
        }
        if (value.taskInstanceUUID == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.taskInstanceUUID);
        }
        if (value.isDisabled == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.isDisabled);
        }
        // The id is bound twice. Slot 1 writes it back unchanged, and slot 15 feeds the WHERE
        // clause. Both must stay in step with the fifteen placeholders in the query above.
        stmt.bindLong(15, value.id);
      }
    };
    this.deleteByIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM task_notification WHERE id = ?";
        return _query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM task_notification";
        return _query;
      }
    };
  }

  // This DAO needs no type converters.
  public static List<Class<?>> emptyClassList() {
    // Returns an immutable empty list, so callers cannot add to it.
    return Collections.emptyList();
  }

  @Override
  public Completable insertNotification(final TaskNotification notification) {
    // Nothing runs until the Completable is subscribed, and each subscription performs the insert
    // again. Under OR IGNORE, repeating an entity with a set id is skipped, while a repeat with id
    // 0 may add another row.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The single insert still runs inside a transaction. If the adapter throws,
        // setTransactionSuccessful is skipped and endTransaction rolls the insert back. The
        // exception then reaches the subscriber as an error.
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
  public void delete(final int id) {
    // Room rejects this blocking call while a suspending transaction is active. Like the other
    // non-reactive methods, it runs on the caller's thread. Room refuses that on the main thread
    // unless main-thread queries are enabled.
    database.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally after
    // endTransaction, so a failed delete still hands it back. If it stayed held, each later call
    // would have to compile a fresh statement instead of reusing this one.
    final SupportSQLiteStatement stmt = deleteByIdStatement.acquire();
    int _argIndex = 1;
    stmt.bindLong(_argIndex, id);
    database.beginTransaction();
    try {
      // Deleting an id that is not stored affects zero rows and is not an error.
      stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByIdStatement.release(stmt);
    }
  }

  /**
   * Only the entity's id is used and its other fields are ignored. A stale copy therefore still
   * deletes whatever row currently has that id.
   */
  @Override
  public void deleteNotification(final TaskNotification reminder) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      deletionAdapter.handle(reminder);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Removes every row in one statement inside a transaction. The shared statement is released in
   * finally, as in delete, and an empty table is a no-op.
   */
  @Override
  public void clear() {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(stmt);
    }
  }

  @Override
  public Completable updateAll(final List<? extends TaskNotification> reminders) {
    // Deferred until subscription, like insertNotification. All rows are updated in one
    // transaction, so a failure on any row also rolls back the rows already updated in this call.
    // An empty list commits a transaction that changes nothing.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.beginTransaction();
        try {
          updateAdapter.handleMultiple(reminders);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable updateNotification(final TaskNotification reminder) {
    // Deferred until subscription. Updates the single row whose id matches, and completes normally
    // even when no row matched.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.beginTransaction();
        try {
          updateAdapter.handle(reminder);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  /**
   * Blocks the calling thread, unlike insertNotification. The whole list goes in one transaction,
   * so an exception from any row rolls back the rows already inserted.
   */
  @Override
  public List<Long> insert(final List<? extends TaskNotification> notifications) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Ids come back in the same order as the input list. A row skipped by INSERT OR IGNORE
      // reports -1 instead of a row id, so callers must not treat every returned value as a stored
      // id. An empty list commits an empty transaction and returns an empty list.
      List<Long> _result = insertionAdapter.insertAndReturnIdsList(notifications);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Single<List<TaskNotification>> loadAll() {
    // Rows that share a scheduleDay come back in no defined order relative to each other.
    final String _sql = "SELECT * FROM task_notification ORDER BY scheduleDay ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<List<TaskNotification>>() {
      @Override
      public List<TaskNotification> call() throws Exception {
        // The false flag asks for the cursor as is rather than a copy, and no cancellation signal
        // is passed. The cursor must therefore stay open while rows are read, and it is closed in
        // the finally block even when mapping throws.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column indexes are looked up by name once, before the loop. A column missing from the
          // result throws here before any row is read. The physical column order of the table does
          // not matter.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
          final int _cursorIndexOfScheduleDay = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDay");
          final int _cursorIndexOfIsScheduled = CursorUtil.getColumnIndexOrThrow(_cursor, "isScheduled");
          final int _cursorIndexOfNotificationUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationUUID");
          final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTime");
          final int _cursorIndexOfNotificationMLKey = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationMLKey");
          final int _cursorIndexOfCallReminderNotificationKey = CursorUtil.getColumnIndexOrThrow(_cursor, "callReminderNotificationKey");
          final int _cursorIndexOfTaskInstanceUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "taskInstanceUUID");
          final int _cursorIndexOfIsDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisabled");
          // Sized from the row count. An empty result gives an empty list, never null.
          final List<TaskNotification> _result = new ArrayList<TaskNotification>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TaskNotification _item;
            _item = new TaskNotification();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            // The explicit isNull check keeps a NULL column as a null field rather than depending
            // on what the cursor returns for NULL. Together with the bind code, null strings
            // round-trip as null.
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _item.taskId = null;
            } else {
              _item.taskId = _cursor.getString(_cursorIndexOfTaskId);
            }
            if (_cursor.isNull(_cursorIndexOfType)) {
              _item.type = null;
            } else {
              _item.type = _cursor.getString(_cursorIndexOfType);
            }
            if (_cursor.isNull(_cursorIndexOfDuration)) {
              _item.duration = null;
            } else {
              _item.duration = _cursor.getString(_cursorIndexOfDuration);
            }
            if (_cursor.isNull(_cursorIndexOfMessage)) {
              _item.message = null;
            } else {
              _item.message = _cursor.getString(_cursorIndexOfMessage);
            }
            if (_cursor.isNull(_cursorIndexOfEventType)) {
              _item.eventType = null;
            } else {
              _item.eventType = _cursor.getString(_cursorIndexOfEventType);
            }
            _item.scheduleDay = _cursor.getInt(_cursorIndexOfScheduleDay);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsScheduled);
            // Any non-zero stored value reads back as true. Only 0 reads as false.
            _item.isScheduled = _tmp != 0;
            if (_cursor.isNull(_cursorIndexOfNotificationUUID)) {
              _item.notificationUUID = null;
            } else {
              _item.notificationUUID = _cursor.getString(_cursorIndexOfNotificationUUID);
            }
            if (_cursor.isNull(_cursorIndexOfEventTime)) {
              _item.eventTime = null;
            } else {
              _item.eventTime = _cursor.getString(_cursorIndexOfEventTime);
            }
            if (_cursor.isNull(_cursorIndexOfNotificationMLKey)) {
              _item.notificationMLKey = null;
            } else {
              _item.notificationMLKey = _cursor.getString(_cursorIndexOfNotificationMLKey);
            }
            if (_cursor.isNull(_cursorIndexOfCallReminderNotificationKey)) {
              _item.callReminderNotificationKey = null;
            } else {
              _item.callReminderNotificationKey = _cursor.getString(_cursorIndexOfCallReminderNotificationKey);
            }
            if (_cursor.isNull(_cursorIndexOfTaskInstanceUUID)) {
              _item.taskInstanceUUID = null;
            } else {
              _item.taskInstanceUUID = _cursor.getString(_cursorIndexOfTaskInstanceUUID);
            }
            if (_cursor.isNull(_cursorIndexOfIsDisabled)) {
              _item.isDisabled = null;
            } else {
              _item.isDisabled = _cursor.getString(_cursorIndexOfIsDisabled);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement holds the bound arguments and is shared by every subscription to the
      // returned Single. It is therefore handed back to Room's pool only when this callable is
      // collected, not after each run. Releasing it after the first run would let a later
      // subscription query through a recycled statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<TaskNotification>> findByTaskId(final String taskId) {
    // This query has no ORDER BY, so rows come back in whatever order SQLite produces.
    // findByTaskIdSync is the variant that sorts by scheduleDay.
    final String _sql = "SELECT * FROM task_notification WHERE taskId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null taskId is bound as SQL NULL, and "taskId = NULL" is never true in SQL. A null
    // argument therefore yields an empty list, not the rows whose taskId is null.
    if (taskId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, taskId);
    }
    return Single.fromCallable(new Callable<List<TaskNotification>>() {
      @Override
      public List<TaskNotification> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
          final int _cursorIndexOfScheduleDay = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDay");
          final int _cursorIndexOfIsScheduled = CursorUtil.getColumnIndexOrThrow(_cursor, "isScheduled");
          final int _cursorIndexOfNotificationUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationUUID");
          final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTime");
          final int _cursorIndexOfNotificationMLKey = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationMLKey");
          final int _cursorIndexOfCallReminderNotificationKey = CursorUtil.getColumnIndexOrThrow(_cursor, "callReminderNotificationKey");
          final int _cursorIndexOfTaskInstanceUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "taskInstanceUUID");
          final int _cursorIndexOfIsDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisabled");
          final List<TaskNotification> _result = new ArrayList<TaskNotification>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TaskNotification _item;
            _item = new TaskNotification();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _item.taskId = null;
            } else {
              _item.taskId = _cursor.getString(_cursorIndexOfTaskId);
            }
            if (_cursor.isNull(_cursorIndexOfType)) {
              _item.type = null;
            } else {
              _item.type = _cursor.getString(_cursorIndexOfType);
            }
            if (_cursor.isNull(_cursorIndexOfDuration)) {
              _item.duration = null;
            } else {
              _item.duration = _cursor.getString(_cursorIndexOfDuration);
            }
            if (_cursor.isNull(_cursorIndexOfMessage)) {
              _item.message = null;
            } else {
              _item.message = _cursor.getString(_cursorIndexOfMessage);
            }
            if (_cursor.isNull(_cursorIndexOfEventType)) {
              _item.eventType = null;
            } else {
              _item.eventType = _cursor.getString(_cursorIndexOfEventType);
            }
            _item.scheduleDay = _cursor.getInt(_cursorIndexOfScheduleDay);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsScheduled);
            _item.isScheduled = _tmp != 0;
            if (_cursor.isNull(_cursorIndexOfNotificationUUID)) {
              _item.notificationUUID = null;
            } else {
              _item.notificationUUID = _cursor.getString(_cursorIndexOfNotificationUUID);
            }
            if (_cursor.isNull(_cursorIndexOfEventTime)) {
              _item.eventTime = null;
            } else {
              _item.eventTime = _cursor.getString(_cursorIndexOfEventTime);
            }
            if (_cursor.isNull(_cursorIndexOfNotificationMLKey)) {
              _item.notificationMLKey = null;
            } else {
              _item.notificationMLKey = _cursor.getString(_cursorIndexOfNotificationMLKey);
            }
            if (_cursor.isNull(_cursorIndexOfCallReminderNotificationKey)) {
              _item.callReminderNotificationKey = null;
            } else {
              _item.callReminderNotificationKey = _cursor.getString(_cursorIndexOfCallReminderNotificationKey);
            }
            if (_cursor.isNull(_cursorIndexOfTaskInstanceUUID)) {
              _item.taskInstanceUUID = null;
            } else {
              _item.taskInstanceUUID = _cursor.getString(_cursorIndexOfTaskInstanceUUID);
            }
            if (_cursor.isNull(_cursorIndexOfIsDisabled)) {
              _item.isDisabled = null;
            } else {
              _item.isDisabled = _cursor.getString(_cursorIndexOfIsDisabled);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Released on collection for the same reason as in loadAll: the bound taskId must outlive
      // each run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<TaskNotification> findByTaskIdSync(final String taskId) {
    // Same null rule as findByTaskId: a null taskId matches no rows. Here rows are sorted by
    // scheduleDay, earliest first.
    final String _sql = "SELECT * FROM task_notification WHERE taskId = ? ORDER BY scheduleDay ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (taskId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, taskId);
    }
    database.assertNotSuspendingTransaction();
    // Unlike the Single queries, this runs immediately on the calling thread. The statement is
    // used only once, so it is released in finally right after the cursor is closed.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
      final int _cursorIndexOfScheduleDay = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDay");
      final int _cursorIndexOfIsScheduled = CursorUtil.getColumnIndexOrThrow(_cursor, "isScheduled");
      final int _cursorIndexOfNotificationUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationUUID");
      final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTime");
      final int _cursorIndexOfNotificationMLKey = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationMLKey");
      final int _cursorIndexOfCallReminderNotificationKey = CursorUtil.getColumnIndexOrThrow(_cursor, "callReminderNotificationKey");
      final int _cursorIndexOfTaskInstanceUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "taskInstanceUUID");
      final int _cursorIndexOfIsDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisabled");
      final List<TaskNotification> _result = new ArrayList<TaskNotification>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TaskNotification _item;
        _item = new TaskNotification();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _item.taskId = null;
        } else {
          _item.taskId = _cursor.getString(_cursorIndexOfTaskId);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getString(_cursorIndexOfType);
        }
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _item.duration = null;
        } else {
          _item.duration = _cursor.getString(_cursorIndexOfDuration);
        }
        if (_cursor.isNull(_cursorIndexOfMessage)) {
          _item.message = null;
        } else {
          _item.message = _cursor.getString(_cursorIndexOfMessage);
        }
        if (_cursor.isNull(_cursorIndexOfEventType)) {
          _item.eventType = null;
        } else {
          _item.eventType = _cursor.getString(_cursorIndexOfEventType);
        }
        _item.scheduleDay = _cursor.getInt(_cursorIndexOfScheduleDay);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsScheduled);
        _item.isScheduled = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfNotificationUUID)) {
          _item.notificationUUID = null;
        } else {
          _item.notificationUUID = _cursor.getString(_cursorIndexOfNotificationUUID);
        }
        if (_cursor.isNull(_cursorIndexOfEventTime)) {
          _item.eventTime = null;
        } else {
          _item.eventTime = _cursor.getString(_cursorIndexOfEventTime);
        }
        if (_cursor.isNull(_cursorIndexOfNotificationMLKey)) {
          _item.notificationMLKey = null;
        } else {
          _item.notificationMLKey = _cursor.getString(_cursorIndexOfNotificationMLKey);
        }
        if (_cursor.isNull(_cursorIndexOfCallReminderNotificationKey)) {
          _item.callReminderNotificationKey = null;
        } else {
          _item.callReminderNotificationKey = _cursor.getString(_cursorIndexOfCallReminderNotificationKey);
        }
        if (_cursor.isNull(_cursorIndexOfTaskInstanceUUID)) {
          _item.taskInstanceUUID = null;
        } else {
          _item.taskInstanceUUID = _cursor.getString(_cursorIndexOfTaskInstanceUUID);
        }
        if (_cursor.isNull(_cursorIndexOfIsDisabled)) {
          _item.isDisabled = null;
        } else {
          _item.isDisabled = _cursor.getString(_cursorIndexOfIsDisabled);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Single<List<TaskNotification>> findByTaskIdAndDuration(final String taskId,
      final String duration) {
    final String _sql = "SELECT * FROM task_notification WHERE taskId = ? AND duration = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // If either argument is null, the whole filter matches nothing, because SQL equality with NULL
    // is never true. For example, taskId "a" with a null duration returns an empty list even when
    // rows for "a" have no duration.
    if (taskId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, taskId);
    }
    _argIndex = 2;
    if (duration == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, duration);
    }
    return Single.fromCallable(new Callable<List<TaskNotification>>() {
      @Override
      public List<TaskNotification> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
          final int _cursorIndexOfScheduleDay = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDay");
          final int _cursorIndexOfIsScheduled = CursorUtil.getColumnIndexOrThrow(_cursor, "isScheduled");
          final int _cursorIndexOfNotificationUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationUUID");
          final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTime");
          final int _cursorIndexOfNotificationMLKey = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationMLKey");
          final int _cursorIndexOfCallReminderNotificationKey = CursorUtil.getColumnIndexOrThrow(_cursor, "callReminderNotificationKey");
          final int _cursorIndexOfTaskInstanceUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "taskInstanceUUID");
          final int _cursorIndexOfIsDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisabled");
          final List<TaskNotification> _result = new ArrayList<TaskNotification>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TaskNotification _item;
            _item = new TaskNotification();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _item.taskId = null;
            } else {
              _item.taskId = _cursor.getString(_cursorIndexOfTaskId);
            }
            if (_cursor.isNull(_cursorIndexOfType)) {
              _item.type = null;
            } else {
              _item.type = _cursor.getString(_cursorIndexOfType);
            }
            if (_cursor.isNull(_cursorIndexOfDuration)) {
              _item.duration = null;
            } else {
              _item.duration = _cursor.getString(_cursorIndexOfDuration);
            }
            if (_cursor.isNull(_cursorIndexOfMessage)) {
              _item.message = null;
            } else {
              _item.message = _cursor.getString(_cursorIndexOfMessage);
            }
            if (_cursor.isNull(_cursorIndexOfEventType)) {
              _item.eventType = null;
            } else {
              _item.eventType = _cursor.getString(_cursorIndexOfEventType);
            }
            _item.scheduleDay = _cursor.getInt(_cursorIndexOfScheduleDay);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsScheduled);
            _item.isScheduled = _tmp != 0;
            if (_cursor.isNull(_cursorIndexOfNotificationUUID)) {
              _item.notificationUUID = null;
            } else {
              _item.notificationUUID = _cursor.getString(_cursorIndexOfNotificationUUID);
            }
            if (_cursor.isNull(_cursorIndexOfEventTime)) {
              _item.eventTime = null;
            } else {
              _item.eventTime = _cursor.getString(_cursorIndexOfEventTime);
            }
            if (_cursor.isNull(_cursorIndexOfNotificationMLKey)) {
              _item.notificationMLKey = null;
            } else {
              _item.notificationMLKey = _cursor.getString(_cursorIndexOfNotificationMLKey);
            }
            if (_cursor.isNull(_cursorIndexOfCallReminderNotificationKey)) {
              _item.callReminderNotificationKey = null;
            } else {
              _item.callReminderNotificationKey = _cursor.getString(_cursorIndexOfCallReminderNotificationKey);
            }
            if (_cursor.isNull(_cursorIndexOfTaskInstanceUUID)) {
              _item.taskInstanceUUID = null;
            } else {
              _item.taskInstanceUUID = _cursor.getString(_cursorIndexOfTaskInstanceUUID);
            }
            if (_cursor.isNull(_cursorIndexOfIsDisabled)) {
              _item.isDisabled = null;
            } else {
              _item.isDisabled = _cursor.getString(_cursorIndexOfIsDisabled);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Released on collection so every resubscription still sees both bound arguments.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<TaskNotification>> findScheduled() {
    // Matches only rows stored with isScheduled exactly 1, which is the only true value the bind
    // code ever writes.
    final String _sql = "SELECT * FROM task_notification WHERE isScheduled = 1 ORDER BY scheduleDay ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<List<TaskNotification>>() {
      @Override
      public List<TaskNotification> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
          final int _cursorIndexOfScheduleDay = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDay");
          final int _cursorIndexOfIsScheduled = CursorUtil.getColumnIndexOrThrow(_cursor, "isScheduled");
          final int _cursorIndexOfNotificationUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationUUID");
          final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTime");
          final int _cursorIndexOfNotificationMLKey = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationMLKey");
          final int _cursorIndexOfCallReminderNotificationKey = CursorUtil.getColumnIndexOrThrow(_cursor, "callReminderNotificationKey");
          final int _cursorIndexOfTaskInstanceUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "taskInstanceUUID");
          final int _cursorIndexOfIsDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisabled");
          final List<TaskNotification> _result = new ArrayList<TaskNotification>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TaskNotification _item;
            _item = new TaskNotification();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _item.taskId = null;
            } else {
              _item.taskId = _cursor.getString(_cursorIndexOfTaskId);
            }
            if (_cursor.isNull(_cursorIndexOfType)) {
              _item.type = null;
            } else {
              _item.type = _cursor.getString(_cursorIndexOfType);
            }
            if (_cursor.isNull(_cursorIndexOfDuration)) {
              _item.duration = null;
            } else {
              _item.duration = _cursor.getString(_cursorIndexOfDuration);
            }
            if (_cursor.isNull(_cursorIndexOfMessage)) {
              _item.message = null;
            } else {
              _item.message = _cursor.getString(_cursorIndexOfMessage);
            }
            if (_cursor.isNull(_cursorIndexOfEventType)) {
              _item.eventType = null;
            } else {
              _item.eventType = _cursor.getString(_cursorIndexOfEventType);
            }
            _item.scheduleDay = _cursor.getInt(_cursorIndexOfScheduleDay);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsScheduled);
            _item.isScheduled = _tmp != 0;
            if (_cursor.isNull(_cursorIndexOfNotificationUUID)) {
              _item.notificationUUID = null;
            } else {
              _item.notificationUUID = _cursor.getString(_cursorIndexOfNotificationUUID);
            }
            if (_cursor.isNull(_cursorIndexOfEventTime)) {
              _item.eventTime = null;
            } else {
              _item.eventTime = _cursor.getString(_cursorIndexOfEventTime);
            }
            if (_cursor.isNull(_cursorIndexOfNotificationMLKey)) {
              _item.notificationMLKey = null;
            } else {
              _item.notificationMLKey = _cursor.getString(_cursorIndexOfNotificationMLKey);
            }
            if (_cursor.isNull(_cursorIndexOfCallReminderNotificationKey)) {
              _item.callReminderNotificationKey = null;
            } else {
              _item.callReminderNotificationKey = _cursor.getString(_cursorIndexOfCallReminderNotificationKey);
            }
            if (_cursor.isNull(_cursorIndexOfTaskInstanceUUID)) {
              _item.taskInstanceUUID = null;
            } else {
              _item.taskInstanceUUID = _cursor.getString(_cursorIndexOfTaskInstanceUUID);
            }
            if (_cursor.isNull(_cursorIndexOfIsDisabled)) {
              _item.isDisabled = null;
            } else {
              _item.isDisabled = _cursor.getString(_cursorIndexOfIsDisabled);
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
  public Single<List<TaskNotification>> findByScheduleDay(final int scheduleDay) {
    // Every matched row has the same scheduleDay, so this ORDER BY does not fix the order among
    // them.
    final String _sql = "SELECT * FROM task_notification WHERE scheduleDay = ? ORDER BY scheduleDay ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // scheduleDay is bound as an integer, so the comparison is numeric, not textual.
    _statement.bindLong(_argIndex, scheduleDay);
    return Single.fromCallable(new Callable<List<TaskNotification>>() {
      @Override
      public List<TaskNotification> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
          final int _cursorIndexOfScheduleDay = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDay");
          final int _cursorIndexOfIsScheduled = CursorUtil.getColumnIndexOrThrow(_cursor, "isScheduled");
          final int _cursorIndexOfNotificationUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationUUID");
          final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTime");
          final int _cursorIndexOfNotificationMLKey = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationMLKey");
          final int _cursorIndexOfCallReminderNotificationKey = CursorUtil.getColumnIndexOrThrow(_cursor, "callReminderNotificationKey");
          final int _cursorIndexOfTaskInstanceUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "taskInstanceUUID");
          final int _cursorIndexOfIsDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisabled");
          final List<TaskNotification> _result = new ArrayList<TaskNotification>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TaskNotification _item;
            _item = new TaskNotification();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _item.taskId = null;
            } else {
              _item.taskId = _cursor.getString(_cursorIndexOfTaskId);
            }
            if (_cursor.isNull(_cursorIndexOfType)) {
              _item.type = null;
            } else {
              _item.type = _cursor.getString(_cursorIndexOfType);
            }
            if (_cursor.isNull(_cursorIndexOfDuration)) {
              _item.duration = null;
            } else {
              _item.duration = _cursor.getString(_cursorIndexOfDuration);
            }
            if (_cursor.isNull(_cursorIndexOfMessage)) {
              _item.message = null;
            } else {
              _item.message = _cursor.getString(_cursorIndexOfMessage);
            }
            if (_cursor.isNull(_cursorIndexOfEventType)) {
              _item.eventType = null;
            } else {
              _item.eventType = _cursor.getString(_cursorIndexOfEventType);
            }
            _item.scheduleDay = _cursor.getInt(_cursorIndexOfScheduleDay);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsScheduled);
            _item.isScheduled = _tmp != 0;
            if (_cursor.isNull(_cursorIndexOfNotificationUUID)) {
              _item.notificationUUID = null;
            } else {
              _item.notificationUUID = _cursor.getString(_cursorIndexOfNotificationUUID);
            }
            if (_cursor.isNull(_cursorIndexOfEventTime)) {
              _item.eventTime = null;
            } else {
              _item.eventTime = _cursor.getString(_cursorIndexOfEventTime);
            }
            if (_cursor.isNull(_cursorIndexOfNotificationMLKey)) {
              _item.notificationMLKey = null;
            } else {
              _item.notificationMLKey = _cursor.getString(_cursorIndexOfNotificationMLKey);
            }
            if (_cursor.isNull(_cursorIndexOfCallReminderNotificationKey)) {
              _item.callReminderNotificationKey = null;
            } else {
              _item.callReminderNotificationKey = _cursor.getString(_cursorIndexOfCallReminderNotificationKey);
            }
            if (_cursor.isNull(_cursorIndexOfTaskInstanceUUID)) {
              _item.taskInstanceUUID = null;
            } else {
              _item.taskInstanceUUID = _cursor.getString(_cursorIndexOfTaskInstanceUUID);
            }
            if (_cursor.isNull(_cursorIndexOfIsDisabled)) {
              _item.isDisabled = null;
            } else {
              _item.isDisabled = _cursor.getString(_cursorIndexOfIsDisabled);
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
  public Single<List<TaskNotification>> findUnscheduledBefore(final int now) {
    // The bound is strict. With now = 5, rows on days 3 and 4 are returned but a row on day 5 is
    // not. Only rows whose isScheduled is exactly 0 qualify.
    final String _sql = "SELECT * FROM task_notification WHERE isScheduled = 0 AND scheduleDay < ? ORDER BY scheduleDay ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound as an integer, so day 10 sorts after day 9 rather than before it as text would.
    _statement.bindLong(_argIndex, now);
    return Single.fromCallable(new Callable<List<TaskNotification>>() {
      @Override
      public List<TaskNotification> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
          final int _cursorIndexOfScheduleDay = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDay");
          final int _cursorIndexOfIsScheduled = CursorUtil.getColumnIndexOrThrow(_cursor, "isScheduled");
          final int _cursorIndexOfNotificationUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationUUID");
          final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTime");
          final int _cursorIndexOfNotificationMLKey = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationMLKey");
          final int _cursorIndexOfCallReminderNotificationKey = CursorUtil.getColumnIndexOrThrow(_cursor, "callReminderNotificationKey");
          final int _cursorIndexOfTaskInstanceUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "taskInstanceUUID");
          final int _cursorIndexOfIsDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisabled");
          final List<TaskNotification> _result = new ArrayList<TaskNotification>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TaskNotification _item;
            _item = new TaskNotification();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _item.taskId = null;
            } else {
              _item.taskId = _cursor.getString(_cursorIndexOfTaskId);
            }
            if (_cursor.isNull(_cursorIndexOfType)) {
              _item.type = null;
            } else {
              _item.type = _cursor.getString(_cursorIndexOfType);
            }
            if (_cursor.isNull(_cursorIndexOfDuration)) {
              _item.duration = null;
            } else {
              _item.duration = _cursor.getString(_cursorIndexOfDuration);
            }
            if (_cursor.isNull(_cursorIndexOfMessage)) {
              _item.message = null;
            } else {
              _item.message = _cursor.getString(_cursorIndexOfMessage);
            }
            if (_cursor.isNull(_cursorIndexOfEventType)) {
              _item.eventType = null;
            } else {
              _item.eventType = _cursor.getString(_cursorIndexOfEventType);
            }
            _item.scheduleDay = _cursor.getInt(_cursorIndexOfScheduleDay);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsScheduled);
            _item.isScheduled = _tmp != 0;
            if (_cursor.isNull(_cursorIndexOfNotificationUUID)) {
              _item.notificationUUID = null;
            } else {
              _item.notificationUUID = _cursor.getString(_cursorIndexOfNotificationUUID);
            }
            if (_cursor.isNull(_cursorIndexOfEventTime)) {
              _item.eventTime = null;
            } else {
              _item.eventTime = _cursor.getString(_cursorIndexOfEventTime);
            }
            if (_cursor.isNull(_cursorIndexOfNotificationMLKey)) {
              _item.notificationMLKey = null;
            } else {
              _item.notificationMLKey = _cursor.getString(_cursorIndexOfNotificationMLKey);
            }
            if (_cursor.isNull(_cursorIndexOfCallReminderNotificationKey)) {
              _item.callReminderNotificationKey = null;
            } else {
              _item.callReminderNotificationKey = _cursor.getString(_cursorIndexOfCallReminderNotificationKey);
            }
            if (_cursor.isNull(_cursorIndexOfTaskInstanceUUID)) {
              _item.taskInstanceUUID = null;
            } else {
              _item.taskInstanceUUID = _cursor.getString(_cursorIndexOfTaskInstanceUUID);
            }
            if (_cursor.isNull(_cursorIndexOfIsDisabled)) {
              _item.isDisabled = null;
            } else {
              _item.isDisabled = _cursor.getString(_cursorIndexOfIsDisabled);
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
  public Single<TaskNotification> get(final int id) {
    // LIMIT 1 keeps at most one row even if several share the id, and only that row is mapped.
    final String _sql = "SELECT * FROM task_notification WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // An id never handed out by insert simply matches nothing and ends in the error below.
    _statement.bindLong(_argIndex, id);
    return Single.fromCallable(new Callable<TaskNotification>() {
      @Override
      public TaskNotification call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
          final int _cursorIndexOfScheduleDay = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDay");
          final int _cursorIndexOfIsScheduled = CursorUtil.getColumnIndexOrThrow(_cursor, "isScheduled");
          final int _cursorIndexOfNotificationUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationUUID");
          final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTime");
          final int _cursorIndexOfNotificationMLKey = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationMLKey");
          final int _cursorIndexOfCallReminderNotificationKey = CursorUtil.getColumnIndexOrThrow(_cursor, "callReminderNotificationKey");
          final int _cursorIndexOfTaskInstanceUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "taskInstanceUUID");
          final int _cursorIndexOfIsDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisabled");
          final TaskNotification _result;
          // moveToFirst returns false on an empty cursor. That leaves the result null for the
          // check below.
          if(_cursor.moveToFirst()) {
            _result = new TaskNotification();
            _result.id = _cursor.getInt(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _result.taskId = null;
            } else {
              _result.taskId = _cursor.getString(_cursorIndexOfTaskId);
            }
            if (_cursor.isNull(_cursorIndexOfType)) {
              _result.type = null;
            } else {
              _result.type = _cursor.getString(_cursorIndexOfType);
            }
            if (_cursor.isNull(_cursorIndexOfDuration)) {
              _result.duration = null;
            } else {
              _result.duration = _cursor.getString(_cursorIndexOfDuration);
            }
            if (_cursor.isNull(_cursorIndexOfMessage)) {
              _result.message = null;
            } else {
              _result.message = _cursor.getString(_cursorIndexOfMessage);
            }
            if (_cursor.isNull(_cursorIndexOfEventType)) {
              _result.eventType = null;
            } else {
              _result.eventType = _cursor.getString(_cursorIndexOfEventType);
            }
            _result.scheduleDay = _cursor.getInt(_cursorIndexOfScheduleDay);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsScheduled);
            _result.isScheduled = _tmp != 0;
            if (_cursor.isNull(_cursorIndexOfNotificationUUID)) {
              _result.notificationUUID = null;
            } else {
              _result.notificationUUID = _cursor.getString(_cursorIndexOfNotificationUUID);
            }
            if (_cursor.isNull(_cursorIndexOfEventTime)) {
              _result.eventTime = null;
            } else {
              _result.eventTime = _cursor.getString(_cursorIndexOfEventTime);
            }
            if (_cursor.isNull(_cursorIndexOfNotificationMLKey)) {
              _result.notificationMLKey = null;
            } else {
              _result.notificationMLKey = _cursor.getString(_cursorIndexOfNotificationMLKey);
            }
            if (_cursor.isNull(_cursorIndexOfCallReminderNotificationKey)) {
              _result.callReminderNotificationKey = null;
            } else {
              _result.callReminderNotificationKey = _cursor.getString(_cursorIndexOfCallReminderNotificationKey);
            }
            if (_cursor.isNull(_cursorIndexOfTaskInstanceUUID)) {
              _result.taskInstanceUUID = null;
            } else {
              _result.taskInstanceUUID = _cursor.getString(_cursorIndexOfTaskInstanceUUID);
            }
            if (_cursor.isNull(_cursorIndexOfIsDisabled)) {
              _result.isDisabled = null;
            } else {
              _result.isDisabled = _cursor.getString(_cursorIndexOfIsDisabled);
            }
          } else {
            _result = null;
          }
          // An RxJava Single cannot emit null, so an id with no stored row surfaces as
          // EmptyResultSetException through onError rather than as a null result. Callers that
          // expect a row may be missing have to handle that error.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Released on collection, as in loadAll, so a retried Single still queries the same id.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<TaskNotification>> findEventsByTaskInstance(
      final String taskInstanceUUID) {
    // NOT NULL after a column is SQLite shorthand for IS NOT NULL, so rows without an eventType
    // are left out. A null taskInstanceUUID matches no rows at all.
    final String _sql = "SELECT * FROM task_notification WHERE taskInstanceUUID = ? AND eventType NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (taskInstanceUUID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, taskInstanceUUID);
    }
    return Single.fromCallable(new Callable<List<TaskNotification>>() {
      @Override
      public List<TaskNotification> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
          final int _cursorIndexOfScheduleDay = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDay");
          final int _cursorIndexOfIsScheduled = CursorUtil.getColumnIndexOrThrow(_cursor, "isScheduled");
          final int _cursorIndexOfNotificationUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationUUID");
          final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTime");
          final int _cursorIndexOfNotificationMLKey = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationMLKey");
          final int _cursorIndexOfCallReminderNotificationKey = CursorUtil.getColumnIndexOrThrow(_cursor, "callReminderNotificationKey");
          final int _cursorIndexOfTaskInstanceUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "taskInstanceUUID");
          final int _cursorIndexOfIsDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisabled");
          final List<TaskNotification> _result = new ArrayList<TaskNotification>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TaskNotification _item;
            _item = new TaskNotification();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _item.taskId = null;
            } else {
              _item.taskId = _cursor.getString(_cursorIndexOfTaskId);
            }
            if (_cursor.isNull(_cursorIndexOfType)) {
              _item.type = null;
            } else {
              _item.type = _cursor.getString(_cursorIndexOfType);
            }
            if (_cursor.isNull(_cursorIndexOfDuration)) {
              _item.duration = null;
            } else {
              _item.duration = _cursor.getString(_cursorIndexOfDuration);
            }
            if (_cursor.isNull(_cursorIndexOfMessage)) {
              _item.message = null;
            } else {
              _item.message = _cursor.getString(_cursorIndexOfMessage);
            }
            if (_cursor.isNull(_cursorIndexOfEventType)) {
              _item.eventType = null;
            } else {
              _item.eventType = _cursor.getString(_cursorIndexOfEventType);
            }
            _item.scheduleDay = _cursor.getInt(_cursorIndexOfScheduleDay);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsScheduled);
            _item.isScheduled = _tmp != 0;
            if (_cursor.isNull(_cursorIndexOfNotificationUUID)) {
              _item.notificationUUID = null;
            } else {
              _item.notificationUUID = _cursor.getString(_cursorIndexOfNotificationUUID);
            }
            if (_cursor.isNull(_cursorIndexOfEventTime)) {
              _item.eventTime = null;
            } else {
              _item.eventTime = _cursor.getString(_cursorIndexOfEventTime);
            }
            if (_cursor.isNull(_cursorIndexOfNotificationMLKey)) {
              _item.notificationMLKey = null;
            } else {
              _item.notificationMLKey = _cursor.getString(_cursorIndexOfNotificationMLKey);
            }
            if (_cursor.isNull(_cursorIndexOfCallReminderNotificationKey)) {
              _item.callReminderNotificationKey = null;
            } else {
              _item.callReminderNotificationKey = _cursor.getString(_cursorIndexOfCallReminderNotificationKey);
            }
            if (_cursor.isNull(_cursorIndexOfTaskInstanceUUID)) {
              _item.taskInstanceUUID = null;
            } else {
              _item.taskInstanceUUID = _cursor.getString(_cursorIndexOfTaskInstanceUUID);
            }
            if (_cursor.isNull(_cursorIndexOfIsDisabled)) {
              _item.isDisabled = null;
            } else {
              _item.isDisabled = _cursor.getString(_cursorIndexOfIsDisabled);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Released on collection, as in loadAll, so the bound taskInstanceUUID survives
      // resubscription.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
