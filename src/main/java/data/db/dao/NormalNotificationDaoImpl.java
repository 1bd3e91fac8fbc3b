/*
 * Stores and reads NormalNotification objects in the normal_notification table, all through the
 * one RoomDatabase passed to the constructor. The constructor sets up the write statements once:
 * an insert adapter, a delete adapter, an update adapter and two shared delete statements. Each
 * write method reuses them inside begin, mark-success and end transaction steps, so an exception
 * rolls the write back. Methods returning a plain value or void run at once on the caller's
 * thread. Methods returning Completable or Single only build deferred work that runs again on each
 * subscription. Every read maps columns the same way: text is null-checked, isScheduled is read as
 * 0 or nonzero, and id and scheduleDay are read as ints.
 */
package data.db.dao;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.thread.TURBO.data.db.entity.NormalNotification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import io.reactivex.Completable;
import io.reactivex.Single;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityDeletionOrUpdateAdapter;

/**
 * All members share the single database given to the constructor, and the statements built there
 * are reused by every later call, so one instance serves all operations on that database.
 */
@SuppressWarnings("unchecked")
public final class NormalNotificationDaoImpl implements NormalNotificationDao {
  /**
   * The adapters and shared statements below are all built on this database, and every transaction
   * in this class is opened and closed on it.
   */
  private final RoomDatabase __db;

  /**
   * Writes one row per entity with INSERT OR IGNORE, so an insert that hits a constraint conflict
   * is skipped instead of raising an error.
   */
  private final EntityInsertionAdapter<NormalNotification> __insertionAdapterOfNormalNotification;

  /**
   * Deletes by the entity's id alone; every other field of the object passed in is ignored.
   */
  private final EntityDeletionOrUpdateAdapter<NormalNotification> __deletionAdapterOfNormalNotification;

  /**
   * Rewrites all ten columns of the row with a matching id, using OR ABORT so a constraint
   * violation throws instead of being skipped.
   */
  private final EntityDeletionOrUpdateAdapter<NormalNotification> __updateAdapterOfNormalNotification;

  /**
   * Delete-by-id statement bound from a bare int, acquired and released around each delete(int)
   * call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * Unconditional delete of every row, acquired and released around each clear() call.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  /**
   * The constructor only attaches SQL text and binding rules to the database; no statement runs
   * here.
   */
  public NormalNotificationDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNormalNotification = new EntityInsertionAdapter<NormalNotification>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends an id of 0 as NULL, so an entity built with id 0 never writes a
        // literal 0 key, while an id such as 5 is written as 5. The column list and the bind
        // indexes 1 to 10 below must stay in the same order.
        return "INSERT OR IGNORE INTO `normal_notification` (`id`,`notificationId`,`type`,`duration`,`message`,`eventType`,`scheduleDay`,`isScheduled`,`notificationUUID`,`isDisabled`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NormalNotification value) {
        // Index 1 feeds the nullif above; the int id is widened to long for binding.
        stmt.bindLong(1, value.id);
        // Each nullable text field binds SQL NULL when the Java value is null, because Android's
        // bindString does not accept a null value.
        if (value.notificationId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.notificationId);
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
        // scheduleDay has no null case, so every row gets a number; the queries below filter and
        // sort on it.
        stmt.bindLong(7, value.scheduleDay);
        final int _tmp;
        // SQLite has no boolean type: true is stored as 1 and false as 0, which the isScheduled =
        // 1 and isScheduled = 0 filters in the queries below depend on.
        _tmp = value.isScheduled ? 1 : 0;
        stmt.bindLong(8, _tmp);
        if (value.notificationUUID == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.notificationUUID);
        }
        // isDisabled is stored as text rather than as a 1 or 0 flag like isScheduled, so it is
        // written as given, with null kept as NULL.
        if (value.isDisabled == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.isDisabled);
        }
      }
    };
    this.__deletionAdapterOfNormalNotification = new EntityDeletionOrUpdateAdapter<NormalNotification>(__db) {
      @Override
      public String createQuery() {
        // Only the key is compared, so an outdated copy of an entity still deletes the current row
        // that has the same id.
        return "DELETE FROM `normal_notification` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NormalNotification value) {
        // If no row has this id, the delete changes nothing and does not throw.
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfNormalNotification = new EntityDeletionOrUpdateAdapter<NormalNotification>(__db) {
      @Override
      public String createQuery() {
        // Parameter 1 sets id and parameter 11 selects the row, and both come from the same
        // value.id, so this statement never changes a row's key.
        return "UPDATE OR ABORT `normal_notification` SET `id` = ?,`notificationId` = ?,`type` = ?,`duration` = ?,`message` = ?,`eventType` = ?,`scheduleDay` = ?,`isScheduled` = ?,`notificationUUID` = ?,`isDisabled` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NormalNotification value) {
        // Indexes 1 to 10 repeat the insert binding exactly and must stay in step with the SET
        // list above.
        stmt.bindLong(1, value.id);
        if (value.notificationId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.notificationId);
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
        final int _tmp;
        _tmp = value.isScheduled ? 1 : 0;
        stmt.bindLong(8, _tmp);
        if (value.notificationUUID == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.notificationUUID);
        }
        if (value.isDisabled == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.isDisabled);
        }
        // Binds the WHERE id. An entity whose id has no row updates zero rows without error; for
        // example, id 42 with no row 42 leaves the table unchanged.
        stmt.bindLong(11, value.id);
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has the same effect as the deletion adapter's query, but the id comes from a bare int
        // instead of an entity.
        final String _query = "DELETE FROM normal_notification WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row of the table is removed.
        final String _query = "DELETE FROM normal_notification";
        return _query;
      }
    };
  }

  @Override
  public void removeNotification(final NormalNotification notification) {
    // Runs on the caller's thread; Room's check throws if a suspending transaction is open.
    __db.assertNotSuspendingTransaction();
    // Begin, mark success, then end in finally. If handle throws, setTransactionSuccessful is
    // skipped and endTransaction rolls the delete back.
    __db.beginTransaction();
    try {
      __deletionAdapterOfNormalNotification.handle(notification);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insert(final List<? extends NormalNotification> notifications) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Entities are inserted in list order and their new row ids come back in the same order,
      // with -1 for a row skipped by OR IGNORE. For example, three entities where the second
      // conflicts yield [a, -1, b].
      List<Long> _result = __insertionAdapterOfNormalNotification.insertAndReturnIdsList(notifications);
      // All rows in the list commit together; an exception partway through rolls back the rows
      // already inserted in this call.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final int id) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before the transaction and released in finally after
    // endTransaction, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // The count of deleted rows is discarded, so deleting an id that does not exist returns
      // normally.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // There is nothing to bind, and the same acquire-then-release order as delete(int) applies.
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
  public Completable insertNotification(final NormalNotification notification) {
    // fromCallable defers all work: nothing touches the database until subscription, and each
    // subscription inserts the row again. An exception thrown inside call() reaches the subscriber
    // as onError.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          // insert discards the row id, so this method reports no id to its caller. An OR IGNORE
          // conflict completes normally without writing anything.
          __insertionAdapterOfNormalNotification.insert(notification);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable updateNotification(final NormalNotification notification) {
    // Deferred like insertNotification: the update runs on the subscribing thread, once for each
    // subscription.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          // An id with no matching row completes with zero rows changed. An OR ABORT constraint
          // error throws, which skips setTransactionSuccessful so that endTransaction rolls the
          // update back.
          __updateAdapterOfNormalNotification.handle(notification);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable updateAll(final List<? extends NormalNotification> notifications) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          // All entities are updated in one transaction, so if the third of five throws, the first
          // two are rolled back and the Completable fails. An empty list commits an empty
          // transaction and completes.
          __updateAdapterOfNormalNotification.handleMultiple(notifications);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Single<NormalNotification> get(final int id) {
    // Only the first matching row is read; any further rows are ignored.
    final String _sql = "SELECT * FROM normal_notification WHERE id = ?";
    // The query is acquired and bound when get is called, not when the Single is subscribed, so
    // every subscription reruns it with this same id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return Single.fromCallable(new Callable<NormalNotification>() {
      @Override
      public NormalNotification call() throws Exception {
        // false leaves the cursor uncopied and null passes no cancellation signal. The cursor is
        // closed in finally whether the mapping succeeds or throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name on each run, so SELECT * works with any column
          // order. A missing column throws IllegalArgumentException.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
          final int _cursorIndexOfScheduleDay = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDay");
          final int _cursorIndexOfIsScheduled = CursorUtil.getColumnIndexOrThrow(_cursor, "isScheduled");
          final int _cursorIndexOfNotificationUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationUUID");
          final int _cursorIndexOfIsDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisabled");
          final NormalNotification _result;
          // moveToFirst returns false for an empty result, which leaves _result null and leads to
          // the exception below.
          if(_cursor.moveToFirst()) {
            _result = new NormalNotification();
            // id and scheduleDay are int fields read without a null check; each text column gets
            // one so that NULL maps to Java null.
            _result.id = _cursor.getInt(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfNotificationId)) {
              _result.notificationId = null;
            } else {
              _result.notificationId = _cursor.getString(_cursorIndexOfNotificationId);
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
            // Any nonzero stored value reads as true, so the 1 written by the insert becomes true
            // and 0 becomes false.
            _result.isScheduled = _tmp != 0;
            if (_cursor.isNull(_cursorIndexOfNotificationUUID)) {
              _result.notificationUUID = null;
            } else {
              _result.notificationUUID = _cursor.getString(_cursorIndexOfNotificationUUID);
            }
            if (_cursor.isNull(_cursorIndexOfIsDisabled)) {
              _result.isDisabled = null;
            } else {
              _result.isDisabled = _cursor.getString(_cursorIndexOfIsDisabled);
            }
          } else {
            _result = null;
          }
          // A Single cannot emit null, so a missing row becomes this error. For example, get(7)
          // with no row 7 fails with a message built from the SQL text, not from the id.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is shared by every run of call() and is never handed back inside it. It is
      // released only once the callable itself is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<NormalNotification>> loadAll() {
    // Returns every row, earliest scheduleDay first; the order among rows with equal scheduleDay
    // is left to SQLite.
    final String _sql = "SELECT * FROM normal_notification ORDER BY scheduleDay ASC";
    // The query takes no arguments. It is reused across subscriptions and released only in
    // finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<List<NormalNotification>>() {
      @Override
      public List<NormalNotification> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
          final int _cursorIndexOfScheduleDay = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDay");
          final int _cursorIndexOfIsScheduled = CursorUtil.getColumnIndexOrThrow(_cursor, "isScheduled");
          final int _cursorIndexOfNotificationUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationUUID");
          final int _cursorIndexOfIsDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisabled");
          // getCount sizes the list up front. An empty table gives an empty list, not the error
          // that get throws.
          final List<NormalNotification> _result = new ArrayList<NormalNotification>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits each row once, in the
          // order set by ORDER BY.
          while(_cursor.moveToNext()) {
            final NormalNotification _item;
            _item = new NormalNotification();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfNotificationId)) {
              _item.notificationId = null;
            } else {
              _item.notificationId = _cursor.getString(_cursorIndexOfNotificationId);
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

      // Same release scheme as get: the query is freed when this callable is finalized, not after
      // each run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<NormalNotification>> observeScheduled() {
    // Returns only rows written with isScheduled true. The Single emits one list per subscription
    // and then completes, so later table changes are not pushed to it.
    final String _sql = "SELECT * FROM normal_notification WHERE isScheduled = 1 ORDER BY scheduleDay ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<List<NormalNotification>>() {
      @Override
      public List<NormalNotification> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
          final int _cursorIndexOfScheduleDay = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDay");
          final int _cursorIndexOfIsScheduled = CursorUtil.getColumnIndexOrThrow(_cursor, "isScheduled");
          final int _cursorIndexOfNotificationUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationUUID");
          final int _cursorIndexOfIsDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisabled");
          // Filled in cursor order, so the list comes out already sorted by scheduleDay.
          final List<NormalNotification> _result = new ArrayList<NormalNotification>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NormalNotification _item;
            _item = new NormalNotification();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfNotificationId)) {
              _item.notificationId = null;
            } else {
              _item.notificationId = _cursor.getString(_cursorIndexOfNotificationId);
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

      // Released only on finalization, because every subscription reruns call() against this one
      // query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<NormalNotification>> observeUnscheduledBefore(final int day) {
    // Returns unscheduled rows with scheduleDay strictly below day. For day = 10, a row with day 9
    // matches and a row with day 10 does not.
    final String _sql = "SELECT * FROM normal_notification WHERE isScheduled = 0 AND scheduleDay < ? ORDER BY scheduleDay ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // day is bound when the method is called, so resubscribing later still filters by this value.
    _statement.bindLong(_argIndex, day);
    return Single.fromCallable(new Callable<List<NormalNotification>>() {
      @Override
      public List<NormalNotification> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
          final int _cursorIndexOfScheduleDay = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDay");
          final int _cursorIndexOfIsScheduled = CursorUtil.getColumnIndexOrThrow(_cursor, "isScheduled");
          final int _cursorIndexOfNotificationUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationUUID");
          final int _cursorIndexOfIsDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisabled");
          final List<NormalNotification> _result = new ArrayList<NormalNotification>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NormalNotification _item;
            _item = new NormalNotification();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfNotificationId)) {
              _item.notificationId = null;
            } else {
              _item.notificationId = _cursor.getString(_cursorIndexOfNotificationId);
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
            if (_cursor.isNull(_cursorIndexOfIsDisabled)) {
              _item.isDisabled = null;
            } else {
              _item.isDisabled = _cursor.getString(_cursorIndexOfIsDisabled);
            }
            _result.add(_item);
          }
          // An empty match returns an empty list rather than an error.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Freed on finalization, like the other Single reads, since the bound query outlives any
      // single run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<NormalNotification>> observeByScheduleDay(final int day) {
    // Matches the day exactly. Every returned row has the same scheduleDay, so the ORDER BY leaves
    // their relative order to SQLite.
    final String _sql = "SELECT * FROM normal_notification WHERE scheduleDay = ? ORDER BY scheduleDay ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound once here, so all subscriptions to this Single query the same day.
    _statement.bindLong(_argIndex, day);
    return Single.fromCallable(new Callable<List<NormalNotification>>() {
      @Override
      public List<NormalNotification> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
          final int _cursorIndexOfScheduleDay = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDay");
          final int _cursorIndexOfIsScheduled = CursorUtil.getColumnIndexOrThrow(_cursor, "isScheduled");
          final int _cursorIndexOfNotificationUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationUUID");
          final int _cursorIndexOfIsDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisabled");
          final List<NormalNotification> _result = new ArrayList<NormalNotification>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NormalNotification _item;
            _item = new NormalNotification();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfNotificationId)) {
              _item.notificationId = null;
            } else {
              _item.notificationId = _cursor.getString(_cursorIndexOfNotificationId);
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

      // Same finalization-based release as the other Single reads.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<NormalNotification> findByNotificationId(final String notificationId) {
    // Unlike the Single reads, this runs the query at once on the caller's thread and returns a
    // plain list.
    final String _sql = "SELECT * FROM normal_notification WHERE notificationId = ? ORDER BY scheduleDay ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds SQL NULL, and notificationId = NULL is never true in SQL, so null
    // returns an empty list rather than the rows whose notificationId is null.
    if (notificationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, notificationId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
      final int _cursorIndexOfScheduleDay = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDay");
      final int _cursorIndexOfIsScheduled = CursorUtil.getColumnIndexOrThrow(_cursor, "isScheduled");
      final int _cursorIndexOfNotificationUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationUUID");
      final int _cursorIndexOfIsDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisabled");
      // Zero matches give an empty list; no exception is raised for an empty result.
      final List<NormalNotification> _result = new ArrayList<NormalNotification>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NormalNotification _item;
        _item = new NormalNotification();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfNotificationId)) {
          _item.notificationId = null;
        } else {
          _item.notificationId = _cursor.getString(_cursorIndexOfNotificationId);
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
        if (_cursor.isNull(_cursorIndexOfIsDisabled)) {
          _item.isDisabled = null;
        } else {
          _item.isDisabled = _cursor.getString(_cursorIndexOfIsDisabled);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released. Both happen on every path
      // because this statement is not reused by a later call.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed, because every column maps directly to an int, boolean or String
   * field.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
