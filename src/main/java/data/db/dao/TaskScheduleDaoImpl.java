/*
 * Reads and writes rows of the task_schedule table, matching them in writes by taskInstanceUUID
 * and filtering them in reads mostly by a day window, a completion flag and a sync time. All
 * writes go through two adapters built in the constructor. Both bind the same 23 values in the
 * same column order, storing booleans as 1 or 0 and dates as Long timestamps through one
 * DateConverters instance, which every reader also uses to turn them back. Single-row reads differ
 * by return type: a Single fails with EmptyResultSetException when no row matches, a plain return
 * gives null, and list reads give an empty list instead. Flowable reads re-run their query after
 * each change to the table. Deferred readers acquire and bind their statement at call time and run
 * it only when subscribed.
 */
package data.db.dao;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.thread.TURBO.task_schedule.TaskSchedule;
import com.thread.TURBO.utils.DateConverters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

/**
 * Data access for the task_schedule table. Methods that return Completable, Single or Flowable do no database work
 * when called. They only prepare or bind a statement, and the query or write runs inside the
 * Callable's call(). Methods with plain return types run on the calling thread and finish before
 * they return. Every SELECT * reader maps the 23 columns by name into a new TaskSchedule.
 */
public final class TaskScheduleDaoImpl implements TaskScheduleDao {
  /**
   * The one database that every statement, transaction and cursor here goes through. Writes and
   * synchronous reads call beginTransaction and query on it directly, so they block the thread
   * they run on.
   */
  private final RoomDatabase __db;

  /**
   * Binds a TaskSchedule to the 23 placeholders of an INSERT OR IGNORE. A row that would break a
   * uniqueness or primary key constraint is skipped without error, so inserting an object that is
   * already stored leaves the stored values as they were rather than overwriting them.
   */
  private final EntityInsertionAdapter<TaskSchedule> __insertionAdapterOfTaskSchedule;

  /**
   * One converter shared by both adapters and by every reader, so a date written as a Long
   * timestamp is read back through the matching method of the same object. It is created here
   * directly, which is why getRequiredConverters has nothing to list.
   */
  private final DateConverters __dateConverters = new DateConverters();

  /**
   * Binds a TaskSchedule to an UPDATE OR REPLACE that finds its row by taskInstanceUUID. An object
   * with no matching row changes nothing, and the update never falls back to inserting it.
   */
  private final EntityDeletionOrUpdateAdapter<TaskSchedule> __updateAdapterOfTaskSchedule;

  private final SharedSQLiteStatement __preparedStmtOfUpdateDailyCount;

  /**
   * Holds the DELETE that empties the table. clear() takes it with acquire() and hands it back
   * with release(), so repeated calls reuse one compiled statement whenever it is not already in
   * use.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfUpdateCompletion;

  /**
   * Holds the DELETE with one scheduleDay threshold placeholder, used by deleteFromDay. Because
   * the compiled statement is reused, its argument is rebound on every call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteFromDay;

  /**
   * Only stores the database and builds the adapters and shared statements. The SQL text each one
   * returns is compiled when that adapter or statement is first used, not here.
   */
  public TaskScheduleDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // The anonymous adapter supplies only the SQL and the binding. EntityInsertionAdapter does the
    // acquiring, executing and releasing of the compiled statement around each insert.
    this.__insertionAdapterOfTaskSchedule = new EntityInsertionAdapter<TaskSchedule>(__db) {
      @Override
      public String createQuery() {
        // The order of the column list fixes the placeholder numbers used in bind below. Adding or
        // moving a column means changing this list, the count of question marks and every index
        // after it together, or values land in the wrong columns.
        return "INSERT OR IGNORE INTO `task_schedule` (`taskInstanceUUID`,`taskId`,`taskType`,`taskTitle`,`taskClassName`,`taskFileName`,`scheduleId`,`startDay`,`endDay`,`scheduleDay`,`completed`,`completedDateTime`,`allowMultiple`,`participantId`,`sequence`,`syncDate`,`dailyCompletionCount`,`scheduleCount`,`displayTaskTitle`,`studyVersionId`,`activitySchedulingMode`,`activityIsOptional`,`isDisabled`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaskSchedule value) {
        // Index 1 matches the first name in the column list. Each nullable String field takes the
        // bindNull branch when it is null, because bindString on Android rejects a null value with
        // an exception.
        if (value.taskInstanceUUID == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.taskInstanceUUID);
        }
        if (value.taskId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.taskId);
        }
        if (value.taskType == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.taskType);
        }
        if (value.taskTitle == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.taskTitle);
        }
        if (value.taskClassName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.taskClassName);
        }
        if (value.taskFileName == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.taskFileName);
        }
        if (value.scheduleId == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.scheduleId);
        }
        // The three day fields are ints and are bound as longs with no null branch, so they always
        // hold a number. The readers treat a window as covering days from startDay up to but not
        // including endDay, and treat -1 in both as a separate case.
        stmt.bindLong(8, value.startDay);
        stmt.bindLong(9, value.endDay);
        stmt.bindLong(10, value.scheduleDay);
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as 1 or 0. Readers turn any nonzero
        // value back into true, while several queries compare the column with 1 or 0 directly in
        // their WHERE clauses.
        _tmp = value.completed ? 1 : 0;
        stmt.bindLong(11, _tmp);
        final Long _tmp_1;
        // The converter turns the Date into a Long timestamp and may return null, which becomes
        // SQL NULL at index 12. observeSchedulesForDay divides this column by 1000 before reading
        // it as Unix seconds, so that query treats the stored value as milliseconds.
        _tmp_1 = __dateConverters.dateToTimestamp(value.completedDateTime);
        if (_tmp_1 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_1);
        }
        final int _tmp_2;
        // Stored as 1 or 0 like completed. A stored 1 keeps a completed row in
        // getUnsyncedCompleted even after its syncDate has been set.
        _tmp_2 = value.allowMultiple ? 1 : 0;
        stmt.bindLong(13, _tmp_2);
        if (value.participantId == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.participantId);
        }
        // sequence is the sort key of every observe query, which list rows in ascending sequence
        // order.
        stmt.bindLong(15, value.sequence);
        final Long _tmp_3;
        // syncDate goes through the same converter and is NULL when the field is null.
        // getUnsyncedCompleted tests for that NULL to pick completed rows that have no sync time
        // yet.
        _tmp_3 = __dateConverters.dateToTimestamp(value.syncDate);
        if (_tmp_3 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, _tmp_3);
        }
        // dailyCompletionCount and scheduleCount are plain ints. scheduleCount is the descending
        // sort key that getLatestByTaskId, observeByTaskId and getLatestByTaskIdBeforeDay use to
        // choose a single row.
        stmt.bindLong(17, value.dailyCompletionCount);
        stmt.bindLong(18, value.scheduleCount);
        if (value.displayTaskTitle == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.displayTaskTitle);
        }
        if (value.studyVersionId == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.studyVersionId);
        }
        if (value.activitySchedulingMode == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.activitySchedulingMode);
        }
        final int _tmp_4;
        // activityIsOptional follows the same 1 or 0 rule as the other flags.
        _tmp_4 = value.activityIsOptional ? 1 : 0;
        stmt.bindLong(22, _tmp_4);
        // isDisabled is a String field, so it takes the text branch with bindNull for null rather
        // than being stored as 1 or 0.
        if (value.isDisabled == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.isDisabled);
        }
      }
    };
    // Built like the insertion adapter: this class gives the SQL and the binding, and
    // EntityDeletionOrUpdateAdapter runs the statement once for each object it is handed.
    this.__updateAdapterOfTaskSchedule = new EntityDeletionOrUpdateAdapter<TaskSchedule>(__db) {
      @Override
      public String createQuery() {
        // Every column is rewritten, taskInstanceUUID included, and the same field is bound again
        // as the WHERE key, so a matched row keeps its key. OR REPLACE means that if the new
        // values collide with a uniqueness constraint held by some other row, SQLite deletes that
        // other row instead of failing the update.
        return "UPDATE OR REPLACE `task_schedule` SET `taskInstanceUUID` = ?,`taskId` = ?,`taskType` = ?,`taskTitle` = ?,`taskClassName` = ?,`taskFileName` = ?,`scheduleId` = ?,`startDay` = ?,`endDay` = ?,`scheduleDay` = ?,`completed` = ?,`completedDateTime` = ?,`allowMultiple` = ?,`participantId` = ?,`sequence` = ?,`syncDate` = ?,`dailyCompletionCount` = ?,`scheduleCount` = ?,`displayTaskTitle` = ?,`studyVersionId` = ?,`activitySchedulingMode` = ?,`activityIsOptional` = ?,`isDisabled` = ? WHERE `taskInstanceUUID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaskSchedule value) {
        // Indices 1 to 23 repeat the insert binding exactly. Keeping the two bind methods in step
        // is what makes an inserted object and an updated one store the same values in the same
        // columns.
        if (value.taskInstanceUUID == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.taskInstanceUUID);
        }
        if (value.taskId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.taskId);
        }
        if (value.taskType == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.taskType);
        }
        if (value.taskTitle == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.taskTitle);
        }
        if (value.taskClassName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.taskClassName);
        }
        if (value.taskFileName == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.taskFileName);
        }
        if (value.scheduleId == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.scheduleId);
        }
        stmt.bindLong(8, value.startDay);
        stmt.bindLong(9, value.endDay);
        stmt.bindLong(10, value.scheduleDay);
        final int _tmp;
        _tmp = value.completed ? 1 : 0;
        stmt.bindLong(11, _tmp);
        final Long _tmp_1;
        _tmp_1 = __dateConverters.dateToTimestamp(value.completedDateTime);
        if (_tmp_1 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_1);
        }
        final int _tmp_2;
        _tmp_2 = value.allowMultiple ? 1 : 0;
        stmt.bindLong(13, _tmp_2);
        if (value.participantId == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.participantId);
        }
        stmt.bindLong(15, value.sequence);
        final Long _tmp_3;
        _tmp_3 = __dateConverters.dateToTimestamp(value.syncDate);
        if (_tmp_3 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, _tmp_3);
        }
        stmt.bindLong(17, value.dailyCompletionCount);
        stmt.bindLong(18, value.scheduleCount);
        if (value.displayTaskTitle == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.displayTaskTitle);
        }
        if (value.studyVersionId == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.studyVersionId);
        }
        if (value.activitySchedulingMode == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.activitySchedulingMode);
        }
        final int _tmp_4;
        _tmp_4 = value.activityIsOptional ? 1 : 0;
        stmt.bindLong(22, _tmp_4);
        if (value.isDisabled == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.isDisabled);
        }
        // key for the WHERE clause
        if (value.taskInstanceUUID == null) {
          // A null key binds NULL, and taskInstanceUUID = NULL is never true in SQL, so an object
          // without a UUID updates no row and raises no error.
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.taskInstanceUUID);
        }
      }
    };
    this.__preparedStmtOfUpdateDailyCount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE task_schedule SET dailyCompletionCount = ? AND  completed = ? AND allowMultiple = ? WHERE taskInstanceUUID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM task_schedule";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCompletion = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE task_schedule SET completedDateTime = ? AND completed = ? AND syncDate = ? AND dailyCompletionCount = ? WHERE taskInstanceUUID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteFromDay = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes the given day and every later one. For day 5, rows with scheduleDay 5, 6 or 9
        // are removed and a row with scheduleDay 4 stays.
        final String _query = "DELETE FROM task_schedule WHERE scheduleDay >= ?";
        return _query;
      }
    };
  }

  /**
   * Returns an empty list because the single type converter used in this class is created directly
   * in a field, so nothing has to be supplied from outside.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Nothing is written when this returns. The schedule reference is captured, so call() reads its
   * fields when a subscriber runs it: changes made after this call but before subscription are
   * what get stored, and every new subscription runs the insert again.
   */
  @Override
  public Completable insertSchedule(final TaskSchedule schedule) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // Even a single insert is wrapped in a transaction. If insert throws,
        // setTransactionSuccessful is skipped and endTransaction in the finally block rolls back,
        // and the exception reaches the subscriber through onError.
        __db.beginTransaction();
        try {
          // Runs the one prepared INSERT OR IGNORE. If the row conflicts with an existing one,
          // nothing is written and the Completable still completes normally.
          __insertionAdapterOfTaskSchedule.insert(schedule);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  /**
   * All rows are inserted inside one transaction, so an exception on any row rolls back the rows
   * before it as well. Rows skipped by OR IGNORE raise no exception and do not stop the others.
   */
  @Override
  public Completable insert(final List<? extends TaskSchedule> schedules) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          // The list is iterated when call() runs, not when insert is called. An empty list
          // inserts nothing, commits an empty transaction and completes normally.
          __insertionAdapterOfTaskSchedule.insert(schedules);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  /**
   * Runs at once on the calling thread instead of through a Completable. Room refuses such
   * blocking work on the main thread unless the database was built to allow it.
   */
  @Override
  public List<Long> insertAndReturnIds(final List<? extends TaskSchedule> schedules) {
    // Throws when called from inside a suspending transaction, which must not be mixed with the
    // blocking transaction opened on the next line.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The ids list has one entry per input, in input order, holding the new rowid of each
      // inserted row. A row skipped by OR IGNORE gives -1, so callers can tell from that value
      // which inputs were already present.
      final List<Long> _result = __insertionAdapterOfTaskSchedule.insertAndReturnIdsList(schedules);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deferred like the other Completable writers: the list reference is captured and only walked
   * when a subscriber runs call().
   */
  @Override
  public Completable updateSchedulesBatch(final List<? extends TaskSchedule> schedules) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          // handleMultiple runs the UPDATE once per element inside this single transaction. The
          // count of changed rows it returns is discarded, so elements that match no row are not
          // reported to the subscriber.
          __updateAdapterOfTaskSchedule.handleMultiple(schedules);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  /**
   * Behaves the same as updateSchedulesBatch: one transaction around all elements, and the
   * Completable completes whether or not any row changed.
   */
  @Override
  public Completable updateSchedules(final List<? extends TaskSchedule> schedules) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          // If the update of any element throws, the updates already applied to earlier elements
          // in the list are rolled back with it.
          __updateAdapterOfTaskSchedule.handleMultiple(schedules);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  /**
   * Updates at most the row whose taskInstanceUUID equals the object's own value.
   */
  @Override
  public Completable updateSchedule(final TaskSchedule schedule) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          // A missing row still completes normally, so a subscriber cannot tell an applied update
          // from one that matched nothing.
          __updateAdapterOfTaskSchedule.handle(schedule);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  /**
   * date is bound as a raw long and does not pass through DateConverters, so callers must give it
   * in the same units the converter writes for syncDate. Readers turn syncDate back through
   * fromTimestamp, so a value in other units reads back as a different time.
   */
  @Override
  public Completable updateSyncDate(final long date, final List<String> instanceUuids) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The placeholder count depends on the list size, so the SQL is built and compiled inside
        // call() on every run instead of being kept as a shared statement. For three UUIDs the
        // text becomes UPDATE task_schedule SET syncDate = ? WHERE taskInstanceUUID IN (?,?,?).
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("UPDATE task_schedule SET syncDate = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" WHERE taskInstanceUUID IN (");
        // The list is read here, at run time, so items added after updateSyncDate returned but
        // before subscription are included in the IN list.
        final int _inputSize = instanceUuids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        // Index 1 always holds the date. The UUIDs fill indices 2 onward in list order, so three
        // items take indices 2, 3 and 4.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, date);
        _argIndex = 2;
        for (String _item : instanceUuids) {
          if (_item == null) {
            // A null UUID binds NULL, which an IN test never matches, so that entry updates
            // nothing while the other entries still apply.
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindString(_argIndex, _item);
          }
          _argIndex++;
        }
        // Only the execution sits inside the transaction. Compiling and binding happen before it,
        // so an error in those steps fails the Completable before any transaction is opened.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  /**
   * Runs synchronously on the calling thread and removes every row of the table in one
   * transaction.
   */
  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in the finally block after
    // endTransaction, so it returns to the shared slot even when the delete throws.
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

  /**
   * Runs synchronously. Rows with scheduleDay at or above day are removed in one transaction, and
   * rows before that day stay.
   */
  @Override
  public void deleteFromDay(final int day) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFromDay.acquire();
    int _argIndex = 1;
    // day is rebound on every call because the acquired statement may be the same compiled object
    // an earlier call already bound.
    _stmt.bindLong(_argIndex, day);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFromDay.release(_stmt);
    }
  }

  /**
   * The statement is acquired and bound now, on the calling thread; only the query and the mapping
   * wait for a subscriber. Each subscription runs them again with the same bound UUID and sees the
   * table as it is at that moment.
   */
  @Override
  public Single<TaskSchedule> getByInstanceUuid(final String instanceUuid) {
    final String _sql = "SELECT * FROM task_schedule WHERE taskInstanceUUID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null UUID binds NULL, and taskInstanceUUID = NULL matches no row, so the Single then fails
    // with EmptyResultSetException.
    if (instanceUuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, instanceUuid);
    }
    return Single.fromCallable(new Callable<TaskSchedule>() {
      @Override
      public TaskSchedule call() throws Exception {
        // false asks for the cursor as returned rather than a copy, and null means no cancellation
        // signal. The cursor is closed in the finally block on both success and failure.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name rather than by position, so the mapping keeps working if
          // the order of the table's columns changes. A missing name makes getColumnIndexOrThrow
          // throw, which fails the Single.
          final int _cursorIndexOfTaskInstanceUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "taskInstanceUUID");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
          final int _cursorIndexOfTaskTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "taskTitle");
          final int _cursorIndexOfTaskClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "taskClassName");
          final int _cursorIndexOfTaskFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "taskFileName");
          final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleId");
          final int _cursorIndexOfStartDay = CursorUtil.getColumnIndexOrThrow(_cursor, "startDay");
          final int _cursorIndexOfEndDay = CursorUtil.getColumnIndexOrThrow(_cursor, "endDay");
          final int _cursorIndexOfScheduleDay = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDay");
          final int _cursorIndexOfCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "completed");
          final int _cursorIndexOfCompletedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "completedDateTime");
          final int _cursorIndexOfAllowMultiple = CursorUtil.getColumnIndexOrThrow(_cursor, "allowMultiple");
          final int _cursorIndexOfParticipantId = CursorUtil.getColumnIndexOrThrow(_cursor, "participantId");
          final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
          final int _cursorIndexOfSyncDate = CursorUtil.getColumnIndexOrThrow(_cursor, "syncDate");
          final int _cursorIndexOfDailyCompletionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyCompletionCount");
          final int _cursorIndexOfScheduleCount = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleCount");
          final int _cursorIndexOfDisplayTaskTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "displayTaskTitle");
          final int _cursorIndexOfStudyVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "studyVersionId");
          final int _cursorIndexOfActivitySchedulingMode = CursorUtil.getColumnIndexOrThrow(_cursor, "activitySchedulingMode");
          final int _cursorIndexOfActivityIsOptional = CursorUtil.getColumnIndexOrThrow(_cursor, "activityIsOptional");
          final int _cursorIndexOfIsDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisabled");
          final TaskSchedule _result;
          // moveToFirst returns false on an empty cursor, which leaves _result null and leads to
          // the exception below. When more than one row matches, only the first is mapped.
          if (_cursor.moveToFirst()) {
            // A fresh TaskSchedule is built on every run, so two subscriptions never share or
            // overwrite the same object.
            _result = new TaskSchedule();
            // Each text column is tested with isNull before getString, so SQL NULL reaches the
            // field as Java null rather than as text.
            if (_cursor.isNull(_cursorIndexOfTaskInstanceUUID)) {
              _result.taskInstanceUUID = null;
            } else {
              _result.taskInstanceUUID = _cursor.getString(_cursorIndexOfTaskInstanceUUID);
            }
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _result.taskId = null;
            } else {
              _result.taskId = _cursor.getString(_cursorIndexOfTaskId);
            }
            if (_cursor.isNull(_cursorIndexOfTaskType)) {
              _result.taskType = null;
            } else {
              _result.taskType = _cursor.getString(_cursorIndexOfTaskType);
            }
            if (_cursor.isNull(_cursorIndexOfTaskTitle)) {
              _result.taskTitle = null;
            } else {
              _result.taskTitle = _cursor.getString(_cursorIndexOfTaskTitle);
            }
            if (_cursor.isNull(_cursorIndexOfTaskClassName)) {
              _result.taskClassName = null;
            } else {
              _result.taskClassName = _cursor.getString(_cursorIndexOfTaskClassName);
            }
            if (_cursor.isNull(_cursorIndexOfTaskFileName)) {
              _result.taskFileName = null;
            } else {
              _result.taskFileName = _cursor.getString(_cursorIndexOfTaskFileName);
            }
            if (_cursor.isNull(_cursorIndexOfScheduleId)) {
              _result.scheduleId = null;
            } else {
              _result.scheduleId = _cursor.getString(_cursorIndexOfScheduleId);
            }
            _result.startDay = _cursor.getInt(_cursorIndexOfStartDay);
            _result.endDay = _cursor.getInt(_cursorIndexOfEndDay);
            _result.scheduleDay = _cursor.getInt(_cursorIndexOfScheduleDay);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfCompleted);
            // Any nonzero stored value reads as true, not only 1.
            _result.completed = _tmp != 0;
            final Long _tmp_1;
            // Dates come back along the write path in reverse: a NULL cell gives a null Long,
            // which is handed on to fromTimestamp as it is.
            if (_cursor.isNull(_cursorIndexOfCompletedDateTime)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfCompletedDateTime);
            }
            _result.completedDateTime = __dateConverters.fromTimestamp(_tmp_1);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAllowMultiple);
            _result.allowMultiple = _tmp_2 != 0;
            if (_cursor.isNull(_cursorIndexOfParticipantId)) {
              _result.participantId = null;
            } else {
              _result.participantId = _cursor.getString(_cursorIndexOfParticipantId);
            }
            _result.sequence = _cursor.getInt(_cursorIndexOfSequence);
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfSyncDate)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfSyncDate);
            }
            _result.syncDate = __dateConverters.fromTimestamp(_tmp_3);
            _result.dailyCompletionCount = _cursor.getInt(_cursorIndexOfDailyCompletionCount);
            _result.scheduleCount = _cursor.getInt(_cursorIndexOfScheduleCount);
            if (_cursor.isNull(_cursorIndexOfDisplayTaskTitle)) {
              _result.displayTaskTitle = null;
            } else {
              _result.displayTaskTitle = _cursor.getString(_cursorIndexOfDisplayTaskTitle);
            }
            if (_cursor.isNull(_cursorIndexOfStudyVersionId)) {
              _result.studyVersionId = null;
            } else {
              _result.studyVersionId = _cursor.getString(_cursorIndexOfStudyVersionId);
            }
            if (_cursor.isNull(_cursorIndexOfActivitySchedulingMode)) {
              _result.activitySchedulingMode = null;
            } else {
              _result.activitySchedulingMode = _cursor.getString(_cursorIndexOfActivitySchedulingMode);
            }
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfActivityIsOptional);
            _result.activityIsOptional = _tmp_4 != 0;
            if (_cursor.isNull(_cursorIndexOfIsDisabled)) {
              _result.isDisabled = null;
            } else {
              _result.isDisabled = _cursor.getString(_cursorIndexOfIsDisabled);
            }
          } else {
            _result = null;
          }
          // A Single cannot emit null, so an empty result becomes an error. The message carries
          // the SQL text with its placeholder, not the bound value.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when one of the mapping steps throws.
          _cursor.close();
        }
      }

      // call() never invokes release() on _statement, so the bound arguments survive repeated runs of
      // call(). release() is called only from finalize, once this Callable is no longer reachable.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Unlike getLatestByTaskId, which returns null when nothing matches, this deferred reader fails
   * with EmptyResultSetException in that case.
   */
  @Override
  public Single<TaskSchedule> getByTaskId(final String taskId) {
    // LIKE makes the match case-insensitive for ASCII letters and lets % and _ inside taskId act
    // as wildcards; for example a taskId of a_1 also matches a stored aB1. LIMIT 1 without ORDER
    // BY leaves the choice among several matching rows to SQLite.
    final String _sql = "SELECT * FROM task_schedule WHERE taskId like ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null taskId binds NULL, and LIKE NULL is never true, so the Single fails with
    // EmptyResultSetException.
    if (taskId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, taskId);
    }
    return Single.fromCallable(new Callable<TaskSchedule>() {
      @Override
      public TaskSchedule call() throws Exception {
        // The statement was bound once in the method body, and each subscription executes it
        // afresh with that same taskId.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTaskInstanceUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "taskInstanceUUID");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
          final int _cursorIndexOfTaskTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "taskTitle");
          final int _cursorIndexOfTaskClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "taskClassName");
          final int _cursorIndexOfTaskFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "taskFileName");
          final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleId");
          final int _cursorIndexOfStartDay = CursorUtil.getColumnIndexOrThrow(_cursor, "startDay");
          final int _cursorIndexOfEndDay = CursorUtil.getColumnIndexOrThrow(_cursor, "endDay");
          final int _cursorIndexOfScheduleDay = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDay");
          final int _cursorIndexOfCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "completed");
          final int _cursorIndexOfCompletedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "completedDateTime");
          final int _cursorIndexOfAllowMultiple = CursorUtil.getColumnIndexOrThrow(_cursor, "allowMultiple");
          final int _cursorIndexOfParticipantId = CursorUtil.getColumnIndexOrThrow(_cursor, "participantId");
          final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
          final int _cursorIndexOfSyncDate = CursorUtil.getColumnIndexOrThrow(_cursor, "syncDate");
          final int _cursorIndexOfDailyCompletionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyCompletionCount");
          final int _cursorIndexOfScheduleCount = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleCount");
          final int _cursorIndexOfDisplayTaskTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "displayTaskTitle");
          final int _cursorIndexOfStudyVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "studyVersionId");
          final int _cursorIndexOfActivitySchedulingMode = CursorUtil.getColumnIndexOrThrow(_cursor, "activitySchedulingMode");
          final int _cursorIndexOfActivityIsOptional = CursorUtil.getColumnIndexOrThrow(_cursor, "activityIsOptional");
          final int _cursorIndexOfIsDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisabled");
          final TaskSchedule _result;
          if (_cursor.moveToFirst()) {
            _result = new TaskSchedule();
            if (_cursor.isNull(_cursorIndexOfTaskInstanceUUID)) {
              _result.taskInstanceUUID = null;
            } else {
              _result.taskInstanceUUID = _cursor.getString(_cursorIndexOfTaskInstanceUUID);
            }
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _result.taskId = null;
            } else {
              _result.taskId = _cursor.getString(_cursorIndexOfTaskId);
            }
            if (_cursor.isNull(_cursorIndexOfTaskType)) {
              _result.taskType = null;
            } else {
              _result.taskType = _cursor.getString(_cursorIndexOfTaskType);
            }
            if (_cursor.isNull(_cursorIndexOfTaskTitle)) {
              _result.taskTitle = null;
            } else {
              _result.taskTitle = _cursor.getString(_cursorIndexOfTaskTitle);
            }
            if (_cursor.isNull(_cursorIndexOfTaskClassName)) {
              _result.taskClassName = null;
            } else {
              _result.taskClassName = _cursor.getString(_cursorIndexOfTaskClassName);
            }
            if (_cursor.isNull(_cursorIndexOfTaskFileName)) {
              _result.taskFileName = null;
            } else {
              _result.taskFileName = _cursor.getString(_cursorIndexOfTaskFileName);
            }
            if (_cursor.isNull(_cursorIndexOfScheduleId)) {
              _result.scheduleId = null;
            } else {
              _result.scheduleId = _cursor.getString(_cursorIndexOfScheduleId);
            }
            _result.startDay = _cursor.getInt(_cursorIndexOfStartDay);
            _result.endDay = _cursor.getInt(_cursorIndexOfEndDay);
            _result.scheduleDay = _cursor.getInt(_cursorIndexOfScheduleDay);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfCompleted);
            _result.completed = _tmp != 0;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCompletedDateTime)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfCompletedDateTime);
            }
            _result.completedDateTime = __dateConverters.fromTimestamp(_tmp_1);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAllowMultiple);
            _result.allowMultiple = _tmp_2 != 0;
            if (_cursor.isNull(_cursorIndexOfParticipantId)) {
              _result.participantId = null;
            } else {
              _result.participantId = _cursor.getString(_cursorIndexOfParticipantId);
            }
            _result.sequence = _cursor.getInt(_cursorIndexOfSequence);
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfSyncDate)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfSyncDate);
            }
            _result.syncDate = __dateConverters.fromTimestamp(_tmp_3);
            _result.dailyCompletionCount = _cursor.getInt(_cursorIndexOfDailyCompletionCount);
            _result.scheduleCount = _cursor.getInt(_cursorIndexOfScheduleCount);
            if (_cursor.isNull(_cursorIndexOfDisplayTaskTitle)) {
              _result.displayTaskTitle = null;
            } else {
              _result.displayTaskTitle = _cursor.getString(_cursorIndexOfDisplayTaskTitle);
            }
            if (_cursor.isNull(_cursorIndexOfStudyVersionId)) {
              _result.studyVersionId = null;
            } else {
              _result.studyVersionId = _cursor.getString(_cursorIndexOfStudyVersionId);
            }
            if (_cursor.isNull(_cursorIndexOfActivitySchedulingMode)) {
              _result.activitySchedulingMode = null;
            } else {
              _result.activitySchedulingMode = _cursor.getString(_cursorIndexOfActivitySchedulingMode);
            }
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfActivityIsOptional);
            _result.activityIsOptional = _tmp_4 != 0;
            if (_cursor.isNull(_cursorIndexOfIsDisabled)) {
              _result.isDisabled = null;
            } else {
              _result.isDisabled = _cursor.getString(_cursorIndexOfIsDisabled);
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

  /**
   * The day window is half-open: with startDay 3 and endDay 7, days 3 to 6 match and day 7 does
   * not. taskType is compared with = rather than LIKE, so this match is exact and case-sensitive.
   */
  @Override
  public Single<TaskSchedule> getByTaskTypeForDay(final String taskType, final int day) {
    final String _sql = "SELECT * FROM task_schedule WHERE (startDay <= ?) AND (? < endDay) AND taskType = ?";
    // The count 3 passed to acquire must equal the number of question marks. day fills both of the
    // first two, once for each side of the window, and taskType takes the third.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, day);
    _argIndex = 2;
    _statement.bindLong(_argIndex, day);
    _argIndex = 3;
    if (taskType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, taskType);
    }
    return Single.fromCallable(new Callable<TaskSchedule>() {
      @Override
      public TaskSchedule call() throws Exception {
        // Each subscription runs the query again, so the result reflects the table at subscription
        // time, not at the moment getByTaskTypeForDay was called.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTaskInstanceUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "taskInstanceUUID");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
          final int _cursorIndexOfTaskTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "taskTitle");
          final int _cursorIndexOfTaskClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "taskClassName");
          final int _cursorIndexOfTaskFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "taskFileName");
          final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleId");
          final int _cursorIndexOfStartDay = CursorUtil.getColumnIndexOrThrow(_cursor, "startDay");
          final int _cursorIndexOfEndDay = CursorUtil.getColumnIndexOrThrow(_cursor, "endDay");
          final int _cursorIndexOfScheduleDay = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDay");
          final int _cursorIndexOfCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "completed");
          final int _cursorIndexOfCompletedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "completedDateTime");
          final int _cursorIndexOfAllowMultiple = CursorUtil.getColumnIndexOrThrow(_cursor, "allowMultiple");
          final int _cursorIndexOfParticipantId = CursorUtil.getColumnIndexOrThrow(_cursor, "participantId");
          final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
          final int _cursorIndexOfSyncDate = CursorUtil.getColumnIndexOrThrow(_cursor, "syncDate");
          final int _cursorIndexOfDailyCompletionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyCompletionCount");
          final int _cursorIndexOfScheduleCount = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleCount");
          final int _cursorIndexOfDisplayTaskTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "displayTaskTitle");
          final int _cursorIndexOfStudyVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "studyVersionId");
          final int _cursorIndexOfActivitySchedulingMode = CursorUtil.getColumnIndexOrThrow(_cursor, "activitySchedulingMode");
          final int _cursorIndexOfActivityIsOptional = CursorUtil.getColumnIndexOrThrow(_cursor, "activityIsOptional");
          final int _cursorIndexOfIsDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisabled");
          final TaskSchedule _result;
          // With no LIMIT, every matching row is fetched but only the first is mapped. Which row
          // comes first is not fixed, since the SQL has no ORDER BY.
          if (_cursor.moveToFirst()) {
            _result = new TaskSchedule();
            if (_cursor.isNull(_cursorIndexOfTaskInstanceUUID)) {
              _result.taskInstanceUUID = null;
            } else {
              _result.taskInstanceUUID = _cursor.getString(_cursorIndexOfTaskInstanceUUID);
            }
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _result.taskId = null;
            } else {
              _result.taskId = _cursor.getString(_cursorIndexOfTaskId);
            }
            if (_cursor.isNull(_cursorIndexOfTaskType)) {
              _result.taskType = null;
            } else {
              _result.taskType = _cursor.getString(_cursorIndexOfTaskType);
            }
            if (_cursor.isNull(_cursorIndexOfTaskTitle)) {
              _result.taskTitle = null;
            } else {
              _result.taskTitle = _cursor.getString(_cursorIndexOfTaskTitle);
            }
            if (_cursor.isNull(_cursorIndexOfTaskClassName)) {
              _result.taskClassName = null;
            } else {
              _result.taskClassName = _cursor.getString(_cursorIndexOfTaskClassName);
            }
            if (_cursor.isNull(_cursorIndexOfTaskFileName)) {
              _result.taskFileName = null;
            } else {
              _result.taskFileName = _cursor.getString(_cursorIndexOfTaskFileName);
            }
            if (_cursor.isNull(_cursorIndexOfScheduleId)) {
              _result.scheduleId = null;
            } else {
              _result.scheduleId = _cursor.getString(_cursorIndexOfScheduleId);
            }
            _result.startDay = _cursor.getInt(_cursorIndexOfStartDay);
            _result.endDay = _cursor.getInt(_cursorIndexOfEndDay);
            _result.scheduleDay = _cursor.getInt(_cursorIndexOfScheduleDay);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfCompleted);
            _result.completed = _tmp != 0;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCompletedDateTime)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfCompletedDateTime);
            }
            _result.completedDateTime = __dateConverters.fromTimestamp(_tmp_1);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAllowMultiple);
            _result.allowMultiple = _tmp_2 != 0;
            if (_cursor.isNull(_cursorIndexOfParticipantId)) {
              _result.participantId = null;
            } else {
              _result.participantId = _cursor.getString(_cursorIndexOfParticipantId);
            }
            _result.sequence = _cursor.getInt(_cursorIndexOfSequence);
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfSyncDate)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfSyncDate);
            }
            _result.syncDate = __dateConverters.fromTimestamp(_tmp_3);
            _result.dailyCompletionCount = _cursor.getInt(_cursorIndexOfDailyCompletionCount);
            _result.scheduleCount = _cursor.getInt(_cursorIndexOfScheduleCount);
            if (_cursor.isNull(_cursorIndexOfDisplayTaskTitle)) {
              _result.displayTaskTitle = null;
            } else {
              _result.displayTaskTitle = _cursor.getString(_cursorIndexOfDisplayTaskTitle);
            }
            if (_cursor.isNull(_cursorIndexOfStudyVersionId)) {
              _result.studyVersionId = null;
            } else {
              _result.studyVersionId = _cursor.getString(_cursorIndexOfStudyVersionId);
            }
            if (_cursor.isNull(_cursorIndexOfActivitySchedulingMode)) {
              _result.activitySchedulingMode = null;
            } else {
              _result.activitySchedulingMode = _cursor.getString(_cursorIndexOfActivitySchedulingMode);
            }
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfActivityIsOptional);
            _result.activityIsOptional = _tmp_4 != 0;
            if (_cursor.isNull(_cursorIndexOfIsDisabled)) {
              _result.isDisabled = null;
            } else {
              _result.isDisabled = _cursor.getString(_cursorIndexOfIsDisabled);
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

  /**
   * Deferred like the other Single readers; an empty table, or one without a matching taskType,
   * fails the Single with EmptyResultSetException.
   */
  @Override
  public Single<TaskSchedule> getTelehealthSchedule() {
    // The pattern has no wildcards, so LIKE here works as a case-insensitive equality: Telehealth
    // and TELEHEALTH both match. With no arguments, acquire is given 0.
    final String _sql = "SELECT * FROM task_schedule WHERE taskType like 'telehealth' LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<TaskSchedule>() {
      @Override
      public TaskSchedule call() throws Exception {
        // No arguments are bound, yet the statement is still kept for repeated runs until finalize
        // releases it, as in the other deferred readers.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTaskInstanceUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "taskInstanceUUID");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
          final int _cursorIndexOfTaskTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "taskTitle");
          final int _cursorIndexOfTaskClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "taskClassName");
          final int _cursorIndexOfTaskFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "taskFileName");
          final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleId");
          final int _cursorIndexOfStartDay = CursorUtil.getColumnIndexOrThrow(_cursor, "startDay");
          final int _cursorIndexOfEndDay = CursorUtil.getColumnIndexOrThrow(_cursor, "endDay");
          final int _cursorIndexOfScheduleDay = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDay");
          final int _cursorIndexOfCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "completed");
          final int _cursorIndexOfCompletedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "completedDateTime");
          final int _cursorIndexOfAllowMultiple = CursorUtil.getColumnIndexOrThrow(_cursor, "allowMultiple");
          final int _cursorIndexOfParticipantId = CursorUtil.getColumnIndexOrThrow(_cursor, "participantId");
          final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
          final int _cursorIndexOfSyncDate = CursorUtil.getColumnIndexOrThrow(_cursor, "syncDate");
          final int _cursorIndexOfDailyCompletionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyCompletionCount");
          final int _cursorIndexOfScheduleCount = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleCount");
          final int _cursorIndexOfDisplayTaskTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "displayTaskTitle");
          final int _cursorIndexOfStudyVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "studyVersionId");
          final int _cursorIndexOfActivitySchedulingMode = CursorUtil.getColumnIndexOrThrow(_cursor, "activitySchedulingMode");
          final int _cursorIndexOfActivityIsOptional = CursorUtil.getColumnIndexOrThrow(_cursor, "activityIsOptional");
          final int _cursorIndexOfIsDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisabled");
          final TaskSchedule _result;
          if (_cursor.moveToFirst()) {
            _result = new TaskSchedule();
            if (_cursor.isNull(_cursorIndexOfTaskInstanceUUID)) {
              _result.taskInstanceUUID = null;
            } else {
              _result.taskInstanceUUID = _cursor.getString(_cursorIndexOfTaskInstanceUUID);
            }
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _result.taskId = null;
            } else {
              _result.taskId = _cursor.getString(_cursorIndexOfTaskId);
            }
            if (_cursor.isNull(_cursorIndexOfTaskType)) {
              _result.taskType = null;
            } else {
              _result.taskType = _cursor.getString(_cursorIndexOfTaskType);
            }
            if (_cursor.isNull(_cursorIndexOfTaskTitle)) {
              _result.taskTitle = null;
            } else {
              _result.taskTitle = _cursor.getString(_cursorIndexOfTaskTitle);
            }
            if (_cursor.isNull(_cursorIndexOfTaskClassName)) {
              _result.taskClassName = null;
            } else {
              _result.taskClassName = _cursor.getString(_cursorIndexOfTaskClassName);
            }
            if (_cursor.isNull(_cursorIndexOfTaskFileName)) {
              _result.taskFileName = null;
            } else {
              _result.taskFileName = _cursor.getString(_cursorIndexOfTaskFileName);
            }
            if (_cursor.isNull(_cursorIndexOfScheduleId)) {
              _result.scheduleId = null;
            } else {
              _result.scheduleId = _cursor.getString(_cursorIndexOfScheduleId);
            }
            _result.startDay = _cursor.getInt(_cursorIndexOfStartDay);
            _result.endDay = _cursor.getInt(_cursorIndexOfEndDay);
            _result.scheduleDay = _cursor.getInt(_cursorIndexOfScheduleDay);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfCompleted);
            _result.completed = _tmp != 0;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCompletedDateTime)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfCompletedDateTime);
            }
            _result.completedDateTime = __dateConverters.fromTimestamp(_tmp_1);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAllowMultiple);
            _result.allowMultiple = _tmp_2 != 0;
            if (_cursor.isNull(_cursorIndexOfParticipantId)) {
              _result.participantId = null;
            } else {
              _result.participantId = _cursor.getString(_cursorIndexOfParticipantId);
            }
            _result.sequence = _cursor.getInt(_cursorIndexOfSequence);
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfSyncDate)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfSyncDate);
            }
            _result.syncDate = __dateConverters.fromTimestamp(_tmp_3);
            _result.dailyCompletionCount = _cursor.getInt(_cursorIndexOfDailyCompletionCount);
            _result.scheduleCount = _cursor.getInt(_cursorIndexOfScheduleCount);
            if (_cursor.isNull(_cursorIndexOfDisplayTaskTitle)) {
              _result.displayTaskTitle = null;
            } else {
              _result.displayTaskTitle = _cursor.getString(_cursorIndexOfDisplayTaskTitle);
            }
            if (_cursor.isNull(_cursorIndexOfStudyVersionId)) {
              _result.studyVersionId = null;
            } else {
              _result.studyVersionId = _cursor.getString(_cursorIndexOfStudyVersionId);
            }
            if (_cursor.isNull(_cursorIndexOfActivitySchedulingMode)) {
              _result.activitySchedulingMode = null;
            } else {
              _result.activitySchedulingMode = _cursor.getString(_cursorIndexOfActivitySchedulingMode);
            }
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfActivityIsOptional);
            _result.activityIsOptional = _tmp_4 != 0;
            if (_cursor.isNull(_cursorIndexOfIsDisabled)) {
              _result.isDisabled = null;
            } else {
              _result.isDisabled = _cursor.getString(_cursorIndexOfIsDisabled);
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

  /**
   * Uses the same wildcard-free LIKE approach as getTelehealthSchedule with a different fixed
   * pattern, but runs at once on the calling thread and gives null when no row matches.
   */
  @Override
  public TaskSchedule getTruclinicSchedule() {
    final String _sql = "SELECT * FROM task_schedule WHERE taskType like 'truclinic' LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Checked before the query runs, so a call from inside a suspending transaction fails before
    // any cursor is opened.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTaskInstanceUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "taskInstanceUUID");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
      final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
      final int _cursorIndexOfTaskTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "taskTitle");
      final int _cursorIndexOfTaskClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "taskClassName");
      final int _cursorIndexOfTaskFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "taskFileName");
      final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleId");
      final int _cursorIndexOfStartDay = CursorUtil.getColumnIndexOrThrow(_cursor, "startDay");
      final int _cursorIndexOfEndDay = CursorUtil.getColumnIndexOrThrow(_cursor, "endDay");
      final int _cursorIndexOfScheduleDay = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDay");
      final int _cursorIndexOfCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "completed");
      final int _cursorIndexOfCompletedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "completedDateTime");
      final int _cursorIndexOfAllowMultiple = CursorUtil.getColumnIndexOrThrow(_cursor, "allowMultiple");
      final int _cursorIndexOfParticipantId = CursorUtil.getColumnIndexOrThrow(_cursor, "participantId");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfSyncDate = CursorUtil.getColumnIndexOrThrow(_cursor, "syncDate");
      final int _cursorIndexOfDailyCompletionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyCompletionCount");
      final int _cursorIndexOfScheduleCount = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleCount");
      final int _cursorIndexOfDisplayTaskTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "displayTaskTitle");
      final int _cursorIndexOfStudyVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "studyVersionId");
      final int _cursorIndexOfActivitySchedulingMode = CursorUtil.getColumnIndexOrThrow(_cursor, "activitySchedulingMode");
      final int _cursorIndexOfActivityIsOptional = CursorUtil.getColumnIndexOrThrow(_cursor, "activityIsOptional");
      final int _cursorIndexOfIsDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisabled");
      final TaskSchedule _result;
      // moveToFirst on an empty cursor returns false and sends control to the branch that sets the
      // result to null.
      if (_cursor.moveToFirst()) {
        _result = new TaskSchedule();
        if (_cursor.isNull(_cursorIndexOfTaskInstanceUUID)) {
          _result.taskInstanceUUID = null;
        } else {
          _result.taskInstanceUUID = _cursor.getString(_cursorIndexOfTaskInstanceUUID);
        }
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _result.taskId = null;
        } else {
          _result.taskId = _cursor.getString(_cursorIndexOfTaskId);
        }
        if (_cursor.isNull(_cursorIndexOfTaskType)) {
          _result.taskType = null;
        } else {
          _result.taskType = _cursor.getString(_cursorIndexOfTaskType);
        }
        if (_cursor.isNull(_cursorIndexOfTaskTitle)) {
          _result.taskTitle = null;
        } else {
          _result.taskTitle = _cursor.getString(_cursorIndexOfTaskTitle);
        }
        if (_cursor.isNull(_cursorIndexOfTaskClassName)) {
          _result.taskClassName = null;
        } else {
          _result.taskClassName = _cursor.getString(_cursorIndexOfTaskClassName);
        }
        if (_cursor.isNull(_cursorIndexOfTaskFileName)) {
          _result.taskFileName = null;
        } else {
          _result.taskFileName = _cursor.getString(_cursorIndexOfTaskFileName);
        }
        if (_cursor.isNull(_cursorIndexOfScheduleId)) {
          _result.scheduleId = null;
        } else {
          _result.scheduleId = _cursor.getString(_cursorIndexOfScheduleId);
        }
        _result.startDay = _cursor.getInt(_cursorIndexOfStartDay);
        _result.endDay = _cursor.getInt(_cursorIndexOfEndDay);
        _result.scheduleDay = _cursor.getInt(_cursorIndexOfScheduleDay);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfCompleted);
        _result.completed = _tmp != 0;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCompletedDateTime)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCompletedDateTime);
        }
        _result.completedDateTime = __dateConverters.fromTimestamp(_tmp_1);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfAllowMultiple);
        _result.allowMultiple = _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfParticipantId)) {
          _result.participantId = null;
        } else {
          _result.participantId = _cursor.getString(_cursorIndexOfParticipantId);
        }
        _result.sequence = _cursor.getInt(_cursorIndexOfSequence);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfSyncDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfSyncDate);
        }
        _result.syncDate = __dateConverters.fromTimestamp(_tmp_3);
        _result.dailyCompletionCount = _cursor.getInt(_cursorIndexOfDailyCompletionCount);
        _result.scheduleCount = _cursor.getInt(_cursorIndexOfScheduleCount);
        if (_cursor.isNull(_cursorIndexOfDisplayTaskTitle)) {
          _result.displayTaskTitle = null;
        } else {
          _result.displayTaskTitle = _cursor.getString(_cursorIndexOfDisplayTaskTitle);
        }
        if (_cursor.isNull(_cursorIndexOfStudyVersionId)) {
          _result.studyVersionId = null;
        } else {
          _result.studyVersionId = _cursor.getString(_cursorIndexOfStudyVersionId);
        }
        if (_cursor.isNull(_cursorIndexOfActivitySchedulingMode)) {
          _result.activitySchedulingMode = null;
        } else {
          _result.activitySchedulingMode = _cursor.getString(_cursorIndexOfActivitySchedulingMode);
        }
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfActivityIsOptional);
        _result.activityIsOptional = _tmp_4 != 0;
        if (_cursor.isNull(_cursorIndexOfIsDisabled)) {
          _result.isDisabled = null;
        } else {
          _result.isDisabled = _cursor.getString(_cursorIndexOfIsDisabled);
        }
      } else {
        _result = null;
      }
      // No exception on the empty path: the null result is returned as it is, so callers must
      // check for it.
      return _result;
    } finally {
      _cursor.close();
      // The statement serves this one query, so release() runs right after the cursor closes, in the
      // finally block, even when mapping throws.
      _statement.release();
    }
  }

  /**
   * Runs at once on the calling thread and returns null when nothing matches or when taskId is
   * null.
   */
  @Override
  public TaskSchedule getLatestByTaskId(final String taskId) {
    // Matching rows are sorted by scheduleCount from highest to lowest and only the top one is
    // kept. With rows scoring 2, 5 and 3, the row with 5 is returned; when scores tie, SQLite
    // picks among them.
    final String _sql = "SELECT * FROM task_schedule WHERE taskId like ? ORDER BY scheduleCount DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null taskId binds NULL, which LIKE never matches, so the method returns null.
    if (taskId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, taskId);
    }
    __db.assertNotSuspendingTransaction();
    // The query runs right here on the calling thread, with none of the deferral the Single
    // readers have.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTaskInstanceUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "taskInstanceUUID");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
      final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
      final int _cursorIndexOfTaskTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "taskTitle");
      final int _cursorIndexOfTaskClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "taskClassName");
      final int _cursorIndexOfTaskFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "taskFileName");
      final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleId");
      final int _cursorIndexOfStartDay = CursorUtil.getColumnIndexOrThrow(_cursor, "startDay");
      final int _cursorIndexOfEndDay = CursorUtil.getColumnIndexOrThrow(_cursor, "endDay");
      final int _cursorIndexOfScheduleDay = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDay");
      final int _cursorIndexOfCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "completed");
      final int _cursorIndexOfCompletedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "completedDateTime");
      final int _cursorIndexOfAllowMultiple = CursorUtil.getColumnIndexOrThrow(_cursor, "allowMultiple");
      final int _cursorIndexOfParticipantId = CursorUtil.getColumnIndexOrThrow(_cursor, "participantId");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfSyncDate = CursorUtil.getColumnIndexOrThrow(_cursor, "syncDate");
      final int _cursorIndexOfDailyCompletionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyCompletionCount");
      final int _cursorIndexOfScheduleCount = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleCount");
      final int _cursorIndexOfDisplayTaskTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "displayTaskTitle");
      final int _cursorIndexOfStudyVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "studyVersionId");
      final int _cursorIndexOfActivitySchedulingMode = CursorUtil.getColumnIndexOrThrow(_cursor, "activitySchedulingMode");
      final int _cursorIndexOfActivityIsOptional = CursorUtil.getColumnIndexOrThrow(_cursor, "activityIsOptional");
      final int _cursorIndexOfIsDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisabled");
      final TaskSchedule _result;
      // With LIMIT 1 the cursor holds zero or one row, so this single test decides between mapping
      // a row and returning null.
      if (_cursor.moveToFirst()) {
        _result = new TaskSchedule();
        if (_cursor.isNull(_cursorIndexOfTaskInstanceUUID)) {
          _result.taskInstanceUUID = null;
        } else {
          _result.taskInstanceUUID = _cursor.getString(_cursorIndexOfTaskInstanceUUID);
        }
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _result.taskId = null;
        } else {
          _result.taskId = _cursor.getString(_cursorIndexOfTaskId);
        }
        if (_cursor.isNull(_cursorIndexOfTaskType)) {
          _result.taskType = null;
        } else {
          _result.taskType = _cursor.getString(_cursorIndexOfTaskType);
        }
        if (_cursor.isNull(_cursorIndexOfTaskTitle)) {
          _result.taskTitle = null;
        } else {
          _result.taskTitle = _cursor.getString(_cursorIndexOfTaskTitle);
        }
        if (_cursor.isNull(_cursorIndexOfTaskClassName)) {
          _result.taskClassName = null;
        } else {
          _result.taskClassName = _cursor.getString(_cursorIndexOfTaskClassName);
        }
        if (_cursor.isNull(_cursorIndexOfTaskFileName)) {
          _result.taskFileName = null;
        } else {
          _result.taskFileName = _cursor.getString(_cursorIndexOfTaskFileName);
        }
        if (_cursor.isNull(_cursorIndexOfScheduleId)) {
          _result.scheduleId = null;
        } else {
          _result.scheduleId = _cursor.getString(_cursorIndexOfScheduleId);
        }
        _result.startDay = _cursor.getInt(_cursorIndexOfStartDay);
        _result.endDay = _cursor.getInt(_cursorIndexOfEndDay);
        _result.scheduleDay = _cursor.getInt(_cursorIndexOfScheduleDay);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfCompleted);
        _result.completed = _tmp != 0;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCompletedDateTime)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCompletedDateTime);
        }
        _result.completedDateTime = __dateConverters.fromTimestamp(_tmp_1);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfAllowMultiple);
        _result.allowMultiple = _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfParticipantId)) {
          _result.participantId = null;
        } else {
          _result.participantId = _cursor.getString(_cursorIndexOfParticipantId);
        }
        _result.sequence = _cursor.getInt(_cursorIndexOfSequence);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfSyncDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfSyncDate);
        }
        _result.syncDate = __dateConverters.fromTimestamp(_tmp_3);
        _result.dailyCompletionCount = _cursor.getInt(_cursorIndexOfDailyCompletionCount);
        _result.scheduleCount = _cursor.getInt(_cursorIndexOfScheduleCount);
        if (_cursor.isNull(_cursorIndexOfDisplayTaskTitle)) {
          _result.displayTaskTitle = null;
        } else {
          _result.displayTaskTitle = _cursor.getString(_cursorIndexOfDisplayTaskTitle);
        }
        if (_cursor.isNull(_cursorIndexOfStudyVersionId)) {
          _result.studyVersionId = null;
        } else {
          _result.studyVersionId = _cursor.getString(_cursorIndexOfStudyVersionId);
        }
        if (_cursor.isNull(_cursorIndexOfActivitySchedulingMode)) {
          _result.activitySchedulingMode = null;
        } else {
          _result.activitySchedulingMode = _cursor.getString(_cursorIndexOfActivitySchedulingMode);
        }
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfActivityIsOptional);
        _result.activityIsOptional = _tmp_4 != 0;
        if (_cursor.isNull(_cursorIndexOfIsDisabled)) {
          _result.isDisabled = null;
        } else {
          _result.isDisabled = _cursor.getString(_cursorIndexOfIsDisabled);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released right away because, unlike the deferred readers, nothing runs this statement
      // again after the method returns.
      _statement.release();
    }
  }

  /**
   * The SQL is the same as getLatestByTaskId, but the result is wrapped in a list. It is a Single,
   * so it emits once per subscription and does not follow later changes to the table.
   */
  @Override
  public Single<List<TaskSchedule>> observeByTaskId(final String taskId) {
    // Because of LIMIT 1 the list holds at most one element: the row with the highest
    // scheduleCount for the pattern. When nothing matches, the Single emits an empty list instead
    // of failing.
    final String _sql = "SELECT * FROM task_schedule WHERE taskId like ? ORDER BY scheduleCount DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (taskId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, taskId);
    }
    return Single.fromCallable(new Callable<List<TaskSchedule>>() {
      @Override
      public List<TaskSchedule> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTaskInstanceUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "taskInstanceUUID");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
          final int _cursorIndexOfTaskTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "taskTitle");
          final int _cursorIndexOfTaskClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "taskClassName");
          final int _cursorIndexOfTaskFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "taskFileName");
          final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleId");
          final int _cursorIndexOfStartDay = CursorUtil.getColumnIndexOrThrow(_cursor, "startDay");
          final int _cursorIndexOfEndDay = CursorUtil.getColumnIndexOrThrow(_cursor, "endDay");
          final int _cursorIndexOfScheduleDay = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDay");
          final int _cursorIndexOfCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "completed");
          final int _cursorIndexOfCompletedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "completedDateTime");
          final int _cursorIndexOfAllowMultiple = CursorUtil.getColumnIndexOrThrow(_cursor, "allowMultiple");
          final int _cursorIndexOfParticipantId = CursorUtil.getColumnIndexOrThrow(_cursor, "participantId");
          final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
          final int _cursorIndexOfSyncDate = CursorUtil.getColumnIndexOrThrow(_cursor, "syncDate");
          final int _cursorIndexOfDailyCompletionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyCompletionCount");
          final int _cursorIndexOfScheduleCount = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleCount");
          final int _cursorIndexOfDisplayTaskTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "displayTaskTitle");
          final int _cursorIndexOfStudyVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "studyVersionId");
          final int _cursorIndexOfActivitySchedulingMode = CursorUtil.getColumnIndexOrThrow(_cursor, "activitySchedulingMode");
          final int _cursorIndexOfActivityIsOptional = CursorUtil.getColumnIndexOrThrow(_cursor, "activityIsOptional");
          final int _cursorIndexOfIsDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisabled");
          // getCount sizes the list up front; with LIMIT 1 that size is 0 or 1.
          final List<TaskSchedule> _result = new ArrayList<TaskSchedule>(_cursor.getCount());
          // A new cursor starts before its first row, so moveToNext visits every row in order and
          // the loop body runs zero times on an empty cursor.
          while (_cursor.moveToNext()) {
            final TaskSchedule _item;
            _item = new TaskSchedule();
            if (_cursor.isNull(_cursorIndexOfTaskInstanceUUID)) {
              _item.taskInstanceUUID = null;
            } else {
              _item.taskInstanceUUID = _cursor.getString(_cursorIndexOfTaskInstanceUUID);
            }
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _item.taskId = null;
            } else {
              _item.taskId = _cursor.getString(_cursorIndexOfTaskId);
            }
            if (_cursor.isNull(_cursorIndexOfTaskType)) {
              _item.taskType = null;
            } else {
              _item.taskType = _cursor.getString(_cursorIndexOfTaskType);
            }
            if (_cursor.isNull(_cursorIndexOfTaskTitle)) {
              _item.taskTitle = null;
            } else {
              _item.taskTitle = _cursor.getString(_cursorIndexOfTaskTitle);
            }
            if (_cursor.isNull(_cursorIndexOfTaskClassName)) {
              _item.taskClassName = null;
            } else {
              _item.taskClassName = _cursor.getString(_cursorIndexOfTaskClassName);
            }
            if (_cursor.isNull(_cursorIndexOfTaskFileName)) {
              _item.taskFileName = null;
            } else {
              _item.taskFileName = _cursor.getString(_cursorIndexOfTaskFileName);
            }
            if (_cursor.isNull(_cursorIndexOfScheduleId)) {
              _item.scheduleId = null;
            } else {
              _item.scheduleId = _cursor.getString(_cursorIndexOfScheduleId);
            }
            _item.startDay = _cursor.getInt(_cursorIndexOfStartDay);
            _item.endDay = _cursor.getInt(_cursorIndexOfEndDay);
            _item.scheduleDay = _cursor.getInt(_cursorIndexOfScheduleDay);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfCompleted);
            _item.completed = _tmp != 0;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCompletedDateTime)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfCompletedDateTime);
            }
            _item.completedDateTime = __dateConverters.fromTimestamp(_tmp_1);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAllowMultiple);
            _item.allowMultiple = _tmp_2 != 0;
            if (_cursor.isNull(_cursorIndexOfParticipantId)) {
              _item.participantId = null;
            } else {
              _item.participantId = _cursor.getString(_cursorIndexOfParticipantId);
            }
            _item.sequence = _cursor.getInt(_cursorIndexOfSequence);
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfSyncDate)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfSyncDate);
            }
            _item.syncDate = __dateConverters.fromTimestamp(_tmp_3);
            _item.dailyCompletionCount = _cursor.getInt(_cursorIndexOfDailyCompletionCount);
            _item.scheduleCount = _cursor.getInt(_cursorIndexOfScheduleCount);
            if (_cursor.isNull(_cursorIndexOfDisplayTaskTitle)) {
              _item.displayTaskTitle = null;
            } else {
              _item.displayTaskTitle = _cursor.getString(_cursorIndexOfDisplayTaskTitle);
            }
            if (_cursor.isNull(_cursorIndexOfStudyVersionId)) {
              _item.studyVersionId = null;
            } else {
              _item.studyVersionId = _cursor.getString(_cursorIndexOfStudyVersionId);
            }
            if (_cursor.isNull(_cursorIndexOfActivitySchedulingMode)) {
              _item.activitySchedulingMode = null;
            } else {
              _item.activitySchedulingMode = _cursor.getString(_cursorIndexOfActivitySchedulingMode);
            }
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfActivityIsOptional);
            _item.activityIsOptional = _tmp_4 != 0;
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

  /**
   * Gives one TaskSchedule per distinct taskId; an empty table yields an empty list.
   */
  @Override
  public Single<List<TaskSchedule>> getOnePerTask() {
    // GROUP BY taskId with SELECT * returns one row per distinct taskId, and SQLite fills the
    // other columns from a row of each group that the query does not specify. Rows with a NULL
    // taskId are grouped together into one result row.
    final String _sql = "SELECT * FROM task_schedule GROUP BY taskId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<List<TaskSchedule>>() {
      @Override
      public List<TaskSchedule> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTaskInstanceUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "taskInstanceUUID");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
          final int _cursorIndexOfTaskTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "taskTitle");
          final int _cursorIndexOfTaskClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "taskClassName");
          final int _cursorIndexOfTaskFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "taskFileName");
          final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleId");
          final int _cursorIndexOfStartDay = CursorUtil.getColumnIndexOrThrow(_cursor, "startDay");
          final int _cursorIndexOfEndDay = CursorUtil.getColumnIndexOrThrow(_cursor, "endDay");
          final int _cursorIndexOfScheduleDay = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDay");
          final int _cursorIndexOfCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "completed");
          final int _cursorIndexOfCompletedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "completedDateTime");
          final int _cursorIndexOfAllowMultiple = CursorUtil.getColumnIndexOrThrow(_cursor, "allowMultiple");
          final int _cursorIndexOfParticipantId = CursorUtil.getColumnIndexOrThrow(_cursor, "participantId");
          final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
          final int _cursorIndexOfSyncDate = CursorUtil.getColumnIndexOrThrow(_cursor, "syncDate");
          final int _cursorIndexOfDailyCompletionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyCompletionCount");
          final int _cursorIndexOfScheduleCount = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleCount");
          final int _cursorIndexOfDisplayTaskTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "displayTaskTitle");
          final int _cursorIndexOfStudyVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "studyVersionId");
          final int _cursorIndexOfActivitySchedulingMode = CursorUtil.getColumnIndexOrThrow(_cursor, "activitySchedulingMode");
          final int _cursorIndexOfActivityIsOptional = CursorUtil.getColumnIndexOrThrow(_cursor, "activityIsOptional");
          final int _cursorIndexOfIsDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisabled");
          final List<TaskSchedule> _result = new ArrayList<TaskSchedule>(_cursor.getCount());
          // Each group becomes one list entry. The list follows SQLite's output order for the
          // grouped query, since the SQL has no ORDER BY.
          while (_cursor.moveToNext()) {
            final TaskSchedule _item;
            _item = new TaskSchedule();
            if (_cursor.isNull(_cursorIndexOfTaskInstanceUUID)) {
              _item.taskInstanceUUID = null;
            } else {
              _item.taskInstanceUUID = _cursor.getString(_cursorIndexOfTaskInstanceUUID);
            }
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _item.taskId = null;
            } else {
              _item.taskId = _cursor.getString(_cursorIndexOfTaskId);
            }
            if (_cursor.isNull(_cursorIndexOfTaskType)) {
              _item.taskType = null;
            } else {
              _item.taskType = _cursor.getString(_cursorIndexOfTaskType);
            }
            if (_cursor.isNull(_cursorIndexOfTaskTitle)) {
              _item.taskTitle = null;
            } else {
              _item.taskTitle = _cursor.getString(_cursorIndexOfTaskTitle);
            }
            if (_cursor.isNull(_cursorIndexOfTaskClassName)) {
              _item.taskClassName = null;
            } else {
              _item.taskClassName = _cursor.getString(_cursorIndexOfTaskClassName);
            }
            if (_cursor.isNull(_cursorIndexOfTaskFileName)) {
              _item.taskFileName = null;
            } else {
              _item.taskFileName = _cursor.getString(_cursorIndexOfTaskFileName);
            }
            if (_cursor.isNull(_cursorIndexOfScheduleId)) {
              _item.scheduleId = null;
            } else {
              _item.scheduleId = _cursor.getString(_cursorIndexOfScheduleId);
            }
            _item.startDay = _cursor.getInt(_cursorIndexOfStartDay);
            _item.endDay = _cursor.getInt(_cursorIndexOfEndDay);
            _item.scheduleDay = _cursor.getInt(_cursorIndexOfScheduleDay);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfCompleted);
            _item.completed = _tmp != 0;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCompletedDateTime)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfCompletedDateTime);
            }
            _item.completedDateTime = __dateConverters.fromTimestamp(_tmp_1);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAllowMultiple);
            _item.allowMultiple = _tmp_2 != 0;
            if (_cursor.isNull(_cursorIndexOfParticipantId)) {
              _item.participantId = null;
            } else {
              _item.participantId = _cursor.getString(_cursorIndexOfParticipantId);
            }
            _item.sequence = _cursor.getInt(_cursorIndexOfSequence);
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfSyncDate)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfSyncDate);
            }
            _item.syncDate = __dateConverters.fromTimestamp(_tmp_3);
            _item.dailyCompletionCount = _cursor.getInt(_cursorIndexOfDailyCompletionCount);
            _item.scheduleCount = _cursor.getInt(_cursorIndexOfScheduleCount);
            if (_cursor.isNull(_cursorIndexOfDisplayTaskTitle)) {
              _item.displayTaskTitle = null;
            } else {
              _item.displayTaskTitle = _cursor.getString(_cursorIndexOfDisplayTaskTitle);
            }
            if (_cursor.isNull(_cursorIndexOfStudyVersionId)) {
              _item.studyVersionId = null;
            } else {
              _item.studyVersionId = _cursor.getString(_cursorIndexOfStudyVersionId);
            }
            if (_cursor.isNull(_cursorIndexOfActivitySchedulingMode)) {
              _item.activitySchedulingMode = null;
            } else {
              _item.activitySchedulingMode = _cursor.getString(_cursorIndexOfActivitySchedulingMode);
            }
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfActivityIsOptional);
            _item.activityIsOptional = _tmp_4 != 0;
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

  /**
   * Deferred: the selection is made when a subscriber runs call(), so rows completed after this
   * method returned but before subscription are included.
   */
  @Override
  public Single<List<TaskSchedule>> getUnsyncedCompleted() {
    // A row qualifies when completed is 1 and either syncDate is NULL or allowMultiple is 1, so a
    // completed allowMultiple row stays in this list after syncDate is set. Rows come out oldest
    // completedDateTime first, and SQLite places NULL times before all others in ascending order.
    final String _sql = "SELECT * FROM task_schedule WHERE completed = 1 AND (syncDate is NULL OR allowMultiple == 1) ORDER BY completedDateTime";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Gives an empty list when no row qualifies; the list readers never raise
    // EmptyResultSetException.
    return Single.fromCallable(new Callable<List<TaskSchedule>>() {
      @Override
      public List<TaskSchedule> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTaskInstanceUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "taskInstanceUUID");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
          final int _cursorIndexOfTaskTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "taskTitle");
          final int _cursorIndexOfTaskClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "taskClassName");
          final int _cursorIndexOfTaskFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "taskFileName");
          final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleId");
          final int _cursorIndexOfStartDay = CursorUtil.getColumnIndexOrThrow(_cursor, "startDay");
          final int _cursorIndexOfEndDay = CursorUtil.getColumnIndexOrThrow(_cursor, "endDay");
          final int _cursorIndexOfScheduleDay = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDay");
          final int _cursorIndexOfCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "completed");
          final int _cursorIndexOfCompletedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "completedDateTime");
          final int _cursorIndexOfAllowMultiple = CursorUtil.getColumnIndexOrThrow(_cursor, "allowMultiple");
          final int _cursorIndexOfParticipantId = CursorUtil.getColumnIndexOrThrow(_cursor, "participantId");
          final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
          final int _cursorIndexOfSyncDate = CursorUtil.getColumnIndexOrThrow(_cursor, "syncDate");
          final int _cursorIndexOfDailyCompletionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyCompletionCount");
          final int _cursorIndexOfScheduleCount = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleCount");
          final int _cursorIndexOfDisplayTaskTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "displayTaskTitle");
          final int _cursorIndexOfStudyVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "studyVersionId");
          final int _cursorIndexOfActivitySchedulingMode = CursorUtil.getColumnIndexOrThrow(_cursor, "activitySchedulingMode");
          final int _cursorIndexOfActivityIsOptional = CursorUtil.getColumnIndexOrThrow(_cursor, "activityIsOptional");
          final int _cursorIndexOfIsDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisabled");
          final List<TaskSchedule> _result = new ArrayList<TaskSchedule>(_cursor.getCount());
          // Rows are appended in cursor order, so the list keeps the completedDateTime ordering
          // from the SQL.
          while (_cursor.moveToNext()) {
            final TaskSchedule _item;
            _item = new TaskSchedule();
            if (_cursor.isNull(_cursorIndexOfTaskInstanceUUID)) {
              _item.taskInstanceUUID = null;
            } else {
              _item.taskInstanceUUID = _cursor.getString(_cursorIndexOfTaskInstanceUUID);
            }
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _item.taskId = null;
            } else {
              _item.taskId = _cursor.getString(_cursorIndexOfTaskId);
            }
            if (_cursor.isNull(_cursorIndexOfTaskType)) {
              _item.taskType = null;
            } else {
              _item.taskType = _cursor.getString(_cursorIndexOfTaskType);
            }
            if (_cursor.isNull(_cursorIndexOfTaskTitle)) {
              _item.taskTitle = null;
            } else {
              _item.taskTitle = _cursor.getString(_cursorIndexOfTaskTitle);
            }
            if (_cursor.isNull(_cursorIndexOfTaskClassName)) {
              _item.taskClassName = null;
            } else {
              _item.taskClassName = _cursor.getString(_cursorIndexOfTaskClassName);
            }
            if (_cursor.isNull(_cursorIndexOfTaskFileName)) {
              _item.taskFileName = null;
            } else {
              _item.taskFileName = _cursor.getString(_cursorIndexOfTaskFileName);
            }
            if (_cursor.isNull(_cursorIndexOfScheduleId)) {
              _item.scheduleId = null;
            } else {
              _item.scheduleId = _cursor.getString(_cursorIndexOfScheduleId);
            }
            _item.startDay = _cursor.getInt(_cursorIndexOfStartDay);
            _item.endDay = _cursor.getInt(_cursorIndexOfEndDay);
            _item.scheduleDay = _cursor.getInt(_cursorIndexOfScheduleDay);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfCompleted);
            _item.completed = _tmp != 0;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCompletedDateTime)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfCompletedDateTime);
            }
            _item.completedDateTime = __dateConverters.fromTimestamp(_tmp_1);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAllowMultiple);
            _item.allowMultiple = _tmp_2 != 0;
            if (_cursor.isNull(_cursorIndexOfParticipantId)) {
              _item.participantId = null;
            } else {
              _item.participantId = _cursor.getString(_cursorIndexOfParticipantId);
            }
            _item.sequence = _cursor.getInt(_cursorIndexOfSequence);
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfSyncDate)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfSyncDate);
            }
            _item.syncDate = __dateConverters.fromTimestamp(_tmp_3);
            _item.dailyCompletionCount = _cursor.getInt(_cursorIndexOfDailyCompletionCount);
            _item.scheduleCount = _cursor.getInt(_cursorIndexOfScheduleCount);
            if (_cursor.isNull(_cursorIndexOfDisplayTaskTitle)) {
              _item.displayTaskTitle = null;
            } else {
              _item.displayTaskTitle = _cursor.getString(_cursorIndexOfDisplayTaskTitle);
            }
            if (_cursor.isNull(_cursorIndexOfStudyVersionId)) {
              _item.studyVersionId = null;
            } else {
              _item.studyVersionId = _cursor.getString(_cursorIndexOfStudyVersionId);
            }
            if (_cursor.isNull(_cursorIndexOfActivitySchedulingMode)) {
              _item.activitySchedulingMode = null;
            } else {
              _item.activitySchedulingMode = _cursor.getString(_cursorIndexOfActivitySchedulingMode);
            }
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfActivityIsOptional);
            _item.activityIsOptional = _tmp_4 != 0;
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

  /**
   * Same SQL and order as getUnsyncedCompleted, but run at once on the calling thread instead of
   * on subscription.
   */
  @Override
  public List<TaskSchedule> getUnsyncedCompletedList() {
    final String _sql = "SELECT * FROM task_schedule WHERE completed = 1 AND (syncDate is NULL OR allowMultiple == 1) ORDER BY completedDateTime";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The whole result is read into the list before the method returns, so every qualifying row is
    // held in memory at once.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTaskInstanceUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "taskInstanceUUID");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
      final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
      final int _cursorIndexOfTaskTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "taskTitle");
      final int _cursorIndexOfTaskClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "taskClassName");
      final int _cursorIndexOfTaskFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "taskFileName");
      final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleId");
      final int _cursorIndexOfStartDay = CursorUtil.getColumnIndexOrThrow(_cursor, "startDay");
      final int _cursorIndexOfEndDay = CursorUtil.getColumnIndexOrThrow(_cursor, "endDay");
      final int _cursorIndexOfScheduleDay = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDay");
      final int _cursorIndexOfCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "completed");
      final int _cursorIndexOfCompletedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "completedDateTime");
      final int _cursorIndexOfAllowMultiple = CursorUtil.getColumnIndexOrThrow(_cursor, "allowMultiple");
      final int _cursorIndexOfParticipantId = CursorUtil.getColumnIndexOrThrow(_cursor, "participantId");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfSyncDate = CursorUtil.getColumnIndexOrThrow(_cursor, "syncDate");
      final int _cursorIndexOfDailyCompletionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyCompletionCount");
      final int _cursorIndexOfScheduleCount = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleCount");
      final int _cursorIndexOfDisplayTaskTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "displayTaskTitle");
      final int _cursorIndexOfStudyVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "studyVersionId");
      final int _cursorIndexOfActivitySchedulingMode = CursorUtil.getColumnIndexOrThrow(_cursor, "activitySchedulingMode");
      final int _cursorIndexOfActivityIsOptional = CursorUtil.getColumnIndexOrThrow(_cursor, "activityIsOptional");
      final int _cursorIndexOfIsDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisabled");
      final List<TaskSchedule> _result = new ArrayList<TaskSchedule>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TaskSchedule _item;
        _item = new TaskSchedule();
        if (_cursor.isNull(_cursorIndexOfTaskInstanceUUID)) {
          _item.taskInstanceUUID = null;
        } else {
          _item.taskInstanceUUID = _cursor.getString(_cursorIndexOfTaskInstanceUUID);
        }
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _item.taskId = null;
        } else {
          _item.taskId = _cursor.getString(_cursorIndexOfTaskId);
        }
        if (_cursor.isNull(_cursorIndexOfTaskType)) {
          _item.taskType = null;
        } else {
          _item.taskType = _cursor.getString(_cursorIndexOfTaskType);
        }
        if (_cursor.isNull(_cursorIndexOfTaskTitle)) {
          _item.taskTitle = null;
        } else {
          _item.taskTitle = _cursor.getString(_cursorIndexOfTaskTitle);
        }
        if (_cursor.isNull(_cursorIndexOfTaskClassName)) {
          _item.taskClassName = null;
        } else {
          _item.taskClassName = _cursor.getString(_cursorIndexOfTaskClassName);
        }
        if (_cursor.isNull(_cursorIndexOfTaskFileName)) {
          _item.taskFileName = null;
        } else {
          _item.taskFileName = _cursor.getString(_cursorIndexOfTaskFileName);
        }
        if (_cursor.isNull(_cursorIndexOfScheduleId)) {
          _item.scheduleId = null;
        } else {
          _item.scheduleId = _cursor.getString(_cursorIndexOfScheduleId);
        }
        _item.startDay = _cursor.getInt(_cursorIndexOfStartDay);
        _item.endDay = _cursor.getInt(_cursorIndexOfEndDay);
        _item.scheduleDay = _cursor.getInt(_cursorIndexOfScheduleDay);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfCompleted);
        _item.completed = _tmp != 0;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCompletedDateTime)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCompletedDateTime);
        }
        _item.completedDateTime = __dateConverters.fromTimestamp(_tmp_1);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfAllowMultiple);
        _item.allowMultiple = _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfParticipantId)) {
          _item.participantId = null;
        } else {
          _item.participantId = _cursor.getString(_cursorIndexOfParticipantId);
        }
        _item.sequence = _cursor.getInt(_cursorIndexOfSequence);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfSyncDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfSyncDate);
        }
        _item.syncDate = __dateConverters.fromTimestamp(_tmp_3);
        _item.dailyCompletionCount = _cursor.getInt(_cursorIndexOfDailyCompletionCount);
        _item.scheduleCount = _cursor.getInt(_cursorIndexOfScheduleCount);
        if (_cursor.isNull(_cursorIndexOfDisplayTaskTitle)) {
          _item.displayTaskTitle = null;
        } else {
          _item.displayTaskTitle = _cursor.getString(_cursorIndexOfDisplayTaskTitle);
        }
        if (_cursor.isNull(_cursorIndexOfStudyVersionId)) {
          _item.studyVersionId = null;
        } else {
          _item.studyVersionId = _cursor.getString(_cursorIndexOfStudyVersionId);
        }
        if (_cursor.isNull(_cursorIndexOfActivitySchedulingMode)) {
          _item.activitySchedulingMode = null;
        } else {
          _item.activitySchedulingMode = _cursor.getString(_cursorIndexOfActivitySchedulingMode);
        }
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfActivityIsOptional);
        _item.activityIsOptional = _tmp_4 != 0;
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

  /**
   * Runs on the calling thread and returns null when no row qualifies or when taskId is null.
   */
  @Override
  public TaskSchedule getLatestByTaskIdBeforeDay(final String taskId, final int day) {
    // A row qualifies when its window ended on or before day, or when it is completed regardless
    // of its window. For day 10, endDay 8 and not completed qualifies, endDay 12 and completed
    // qualifies, and endDay 12 and not completed does not. Among those, the highest scheduleCount
    // wins.
    final String _sql = "SELECT * FROM task_schedule WHERE taskId like ? AND (endDay <= ? OR completed = 1) ORDER BY scheduleCount DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (taskId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, taskId);
    }
    // day goes to placeholder 2, after the taskId pattern at 1; binding order has to follow the
    // order of the question marks in the SQL.
    _argIndex = 2;
    _statement.bindLong(_argIndex, day);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTaskInstanceUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "taskInstanceUUID");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
      final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
      final int _cursorIndexOfTaskTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "taskTitle");
      final int _cursorIndexOfTaskClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "taskClassName");
      final int _cursorIndexOfTaskFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "taskFileName");
      final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleId");
      final int _cursorIndexOfStartDay = CursorUtil.getColumnIndexOrThrow(_cursor, "startDay");
      final int _cursorIndexOfEndDay = CursorUtil.getColumnIndexOrThrow(_cursor, "endDay");
      final int _cursorIndexOfScheduleDay = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDay");
      final int _cursorIndexOfCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "completed");
      final int _cursorIndexOfCompletedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "completedDateTime");
      final int _cursorIndexOfAllowMultiple = CursorUtil.getColumnIndexOrThrow(_cursor, "allowMultiple");
      final int _cursorIndexOfParticipantId = CursorUtil.getColumnIndexOrThrow(_cursor, "participantId");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfSyncDate = CursorUtil.getColumnIndexOrThrow(_cursor, "syncDate");
      final int _cursorIndexOfDailyCompletionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyCompletionCount");
      final int _cursorIndexOfScheduleCount = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleCount");
      final int _cursorIndexOfDisplayTaskTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "displayTaskTitle");
      final int _cursorIndexOfStudyVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "studyVersionId");
      final int _cursorIndexOfActivitySchedulingMode = CursorUtil.getColumnIndexOrThrow(_cursor, "activitySchedulingMode");
      final int _cursorIndexOfActivityIsOptional = CursorUtil.getColumnIndexOrThrow(_cursor, "activityIsOptional");
      final int _cursorIndexOfIsDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisabled");
      final TaskSchedule _result;
      if (_cursor.moveToFirst()) {
        _result = new TaskSchedule();
        if (_cursor.isNull(_cursorIndexOfTaskInstanceUUID)) {
          _result.taskInstanceUUID = null;
        } else {
          _result.taskInstanceUUID = _cursor.getString(_cursorIndexOfTaskInstanceUUID);
        }
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _result.taskId = null;
        } else {
          _result.taskId = _cursor.getString(_cursorIndexOfTaskId);
        }
        if (_cursor.isNull(_cursorIndexOfTaskType)) {
          _result.taskType = null;
        } else {
          _result.taskType = _cursor.getString(_cursorIndexOfTaskType);
        }
        if (_cursor.isNull(_cursorIndexOfTaskTitle)) {
          _result.taskTitle = null;
        } else {
          _result.taskTitle = _cursor.getString(_cursorIndexOfTaskTitle);
        }
        if (_cursor.isNull(_cursorIndexOfTaskClassName)) {
          _result.taskClassName = null;
        } else {
          _result.taskClassName = _cursor.getString(_cursorIndexOfTaskClassName);
        }
        if (_cursor.isNull(_cursorIndexOfTaskFileName)) {
          _result.taskFileName = null;
        } else {
          _result.taskFileName = _cursor.getString(_cursorIndexOfTaskFileName);
        }
        if (_cursor.isNull(_cursorIndexOfScheduleId)) {
          _result.scheduleId = null;
        } else {
          _result.scheduleId = _cursor.getString(_cursorIndexOfScheduleId);
        }
        _result.startDay = _cursor.getInt(_cursorIndexOfStartDay);
        _result.endDay = _cursor.getInt(_cursorIndexOfEndDay);
        _result.scheduleDay = _cursor.getInt(_cursorIndexOfScheduleDay);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfCompleted);
        _result.completed = _tmp != 0;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCompletedDateTime)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCompletedDateTime);
        }
        _result.completedDateTime = __dateConverters.fromTimestamp(_tmp_1);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfAllowMultiple);
        _result.allowMultiple = _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfParticipantId)) {
          _result.participantId = null;
        } else {
          _result.participantId = _cursor.getString(_cursorIndexOfParticipantId);
        }
        _result.sequence = _cursor.getInt(_cursorIndexOfSequence);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfSyncDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfSyncDate);
        }
        _result.syncDate = __dateConverters.fromTimestamp(_tmp_3);
        _result.dailyCompletionCount = _cursor.getInt(_cursorIndexOfDailyCompletionCount);
        _result.scheduleCount = _cursor.getInt(_cursorIndexOfScheduleCount);
        if (_cursor.isNull(_cursorIndexOfDisplayTaskTitle)) {
          _result.displayTaskTitle = null;
        } else {
          _result.displayTaskTitle = _cursor.getString(_cursorIndexOfDisplayTaskTitle);
        }
        if (_cursor.isNull(_cursorIndexOfStudyVersionId)) {
          _result.studyVersionId = null;
        } else {
          _result.studyVersionId = _cursor.getString(_cursorIndexOfStudyVersionId);
        }
        if (_cursor.isNull(_cursorIndexOfActivitySchedulingMode)) {
          _result.activitySchedulingMode = null;
        } else {
          _result.activitySchedulingMode = _cursor.getString(_cursorIndexOfActivitySchedulingMode);
        }
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfActivityIsOptional);
        _result.activityIsOptional = _tmp_4 != 0;
        if (_cursor.isNull(_cursorIndexOfIsDisabled)) {
          _result.isDisabled = null;
        } else {
          _result.isDisabled = _cursor.getString(_cursorIndexOfIsDisabled);
        }
      } else {
        _result = null;
      }
      // Returned as null when moveToFirst found no row.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Answers whether a completed row exists for the taskId pattern within the day window; it gives
   * false rather than an error when none exists.
   */
  @Override
  public Single<Boolean> isTaskCompletedForDay(final String taskId, final int day) {
    // EXISTS returns one row holding 1 if any row matches and 0 otherwise, and the inner SELECT 1
    // can stop at the first match. The filter combines a LIKE on taskId, the half-open window and
    // completed = 1.
    final String _sql = "SELECT EXISTS(SELECT 1 FROM task_schedule WHERE taskId LIKE ? AND (startDay <= ?) AND (? < endDay) AND completed = 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (taskId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, taskId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, day);
    _argIndex = 3;
    _statement.bindLong(_argIndex, day);
    return Single.fromCallable(new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Boolean _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            // Column 0 is the EXISTS value, read by position because there is no column name to
            // look up.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            // 1 becomes true and 0 false; only a NULL would stay null and reach the exception
            // below.
            _result = _tmp == null ? null : _tmp != 0;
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

  /**
   * Deferred Single for one row's dailyCompletionCount, found by exact taskInstanceUUID.
   */
  @Override
  public Single<Integer> getDailyCompletionCount(final String instanceUuid) {
    // Only one column is selected, so it is read by position 0 rather than by name.
    final String _sql = "SELECT dailyCompletionCount FROM task_schedule WHERE taskInstanceUUID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (instanceUuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, instanceUuid);
    }
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            // A row whose dailyCompletionCount is NULL is treated like no row at all: both leave
            // the result null and the Single fails with EmptyResultSetException.
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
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

  /**
   * Deferred Single for the largest scheduleDay in the table.
   */
  @Override
  public Single<Integer> getMaxScheduleDay() {
    // The subquery finds the largest scheduleDay and the outer query returns every row holding it,
    // so several equal values may come back. On an empty table MAX gives NULL, scheduleDay = NULL
    // matches nothing, and the Single fails with EmptyResultSetException.
    final String _sql = "SELECT scheduleDay FROM task_schedule WHERE scheduleDay = (SELECT MAX(scheduleDay) FROM task_schedule)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // Only the first of the possibly several equal rows is read; any of them gives the same
          // number.
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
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

  /**
   * Deferred Single for the smallest scheduleDay in the table.
   */
  @Override
  public Single<Integer> getMinScheduleDay() {
    // Mirrors getMaxScheduleDay with MIN: with scheduleDay values 4, 2 and 2, the outer query
    // returns two rows of 2 and the first gives 2. An empty table again ends in
    // EmptyResultSetException.
    final String _sql = "SELECT scheduleDay FROM task_schedule WHERE scheduleDay = (SELECT MIN(scheduleDay) FROM task_schedule)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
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

  /**
   * Emits a new list every time task_schedule changes, for as long as the Flowable stays
   * subscribed.
   */
  @Override
  public Flowable<List<TaskSchedule>> observeUnscheduledSchedules() {
    // Selects rows whose startDay and endDay are both -1, sorted by sequence, leaving out two
    // fixed taskTitle values. Since a != test against NULL is not true in SQL, a row with a NULL
    // taskTitle is left out as well.
    final String _sql = "SELECT * FROM task_schedule WHERE (startDay = -1) AND (-1 = endDay)  AND (taskTitle!='Target Lesion') AND (taskTitle!='Psoriasis Report')  ORDER BY sequence";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // RxRoom.createFlowable runs call() once on subscription and again whenever Room's
    // invalidation tracker reports a write to task_schedule. Any write to the table triggers a
    // re-query, even one that touches only rows outside this filter.
    return RxRoom.createFlowable(__db, new String[]{"task_schedule"}, new Callable<List<TaskSchedule>>() {
      @Override
      public List<TaskSchedule> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTaskInstanceUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "taskInstanceUUID");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
          final int _cursorIndexOfTaskTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "taskTitle");
          final int _cursorIndexOfTaskClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "taskClassName");
          final int _cursorIndexOfTaskFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "taskFileName");
          final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleId");
          final int _cursorIndexOfStartDay = CursorUtil.getColumnIndexOrThrow(_cursor, "startDay");
          final int _cursorIndexOfEndDay = CursorUtil.getColumnIndexOrThrow(_cursor, "endDay");
          final int _cursorIndexOfScheduleDay = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDay");
          final int _cursorIndexOfCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "completed");
          final int _cursorIndexOfCompletedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "completedDateTime");
          final int _cursorIndexOfAllowMultiple = CursorUtil.getColumnIndexOrThrow(_cursor, "allowMultiple");
          final int _cursorIndexOfParticipantId = CursorUtil.getColumnIndexOrThrow(_cursor, "participantId");
          final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
          final int _cursorIndexOfSyncDate = CursorUtil.getColumnIndexOrThrow(_cursor, "syncDate");
          final int _cursorIndexOfDailyCompletionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyCompletionCount");
          final int _cursorIndexOfScheduleCount = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleCount");
          final int _cursorIndexOfDisplayTaskTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "displayTaskTitle");
          final int _cursorIndexOfStudyVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "studyVersionId");
          final int _cursorIndexOfActivitySchedulingMode = CursorUtil.getColumnIndexOrThrow(_cursor, "activitySchedulingMode");
          final int _cursorIndexOfActivityIsOptional = CursorUtil.getColumnIndexOrThrow(_cursor, "activityIsOptional");
          final int _cursorIndexOfIsDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisabled");
          // The list is rebuilt from scratch on every re-query, so each emission carries new
          // objects and edits made to objects from an earlier emission do not appear in later
          // ones.
          final List<TaskSchedule> _result = new ArrayList<TaskSchedule>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TaskSchedule _item;
            _item = new TaskSchedule();
            if (_cursor.isNull(_cursorIndexOfTaskInstanceUUID)) {
              _item.taskInstanceUUID = null;
            } else {
              _item.taskInstanceUUID = _cursor.getString(_cursorIndexOfTaskInstanceUUID);
            }
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _item.taskId = null;
            } else {
              _item.taskId = _cursor.getString(_cursorIndexOfTaskId);
            }
            if (_cursor.isNull(_cursorIndexOfTaskType)) {
              _item.taskType = null;
            } else {
              _item.taskType = _cursor.getString(_cursorIndexOfTaskType);
            }
            if (_cursor.isNull(_cursorIndexOfTaskTitle)) {
              _item.taskTitle = null;
            } else {
              _item.taskTitle = _cursor.getString(_cursorIndexOfTaskTitle);
            }
            if (_cursor.isNull(_cursorIndexOfTaskClassName)) {
              _item.taskClassName = null;
            } else {
              _item.taskClassName = _cursor.getString(_cursorIndexOfTaskClassName);
            }
            if (_cursor.isNull(_cursorIndexOfTaskFileName)) {
              _item.taskFileName = null;
            } else {
              _item.taskFileName = _cursor.getString(_cursorIndexOfTaskFileName);
            }
            if (_cursor.isNull(_cursorIndexOfScheduleId)) {
              _item.scheduleId = null;
            } else {
              _item.scheduleId = _cursor.getString(_cursorIndexOfScheduleId);
            }
            _item.startDay = _cursor.getInt(_cursorIndexOfStartDay);
            _item.endDay = _cursor.getInt(_cursorIndexOfEndDay);
            _item.scheduleDay = _cursor.getInt(_cursorIndexOfScheduleDay);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfCompleted);
            _item.completed = _tmp != 0;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCompletedDateTime)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfCompletedDateTime);
            }
            _item.completedDateTime = __dateConverters.fromTimestamp(_tmp_1);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAllowMultiple);
            _item.allowMultiple = _tmp_2 != 0;
            if (_cursor.isNull(_cursorIndexOfParticipantId)) {
              _item.participantId = null;
            } else {
              _item.participantId = _cursor.getString(_cursorIndexOfParticipantId);
            }
            _item.sequence = _cursor.getInt(_cursorIndexOfSequence);
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfSyncDate)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfSyncDate);
            }
            _item.syncDate = __dateConverters.fromTimestamp(_tmp_3);
            _item.dailyCompletionCount = _cursor.getInt(_cursorIndexOfDailyCompletionCount);
            _item.scheduleCount = _cursor.getInt(_cursorIndexOfScheduleCount);
            if (_cursor.isNull(_cursorIndexOfDisplayTaskTitle)) {
              _item.displayTaskTitle = null;
            } else {
              _item.displayTaskTitle = _cursor.getString(_cursorIndexOfDisplayTaskTitle);
            }
            if (_cursor.isNull(_cursorIndexOfStudyVersionId)) {
              _item.studyVersionId = null;
            } else {
              _item.studyVersionId = _cursor.getString(_cursorIndexOfStudyVersionId);
            }
            if (_cursor.isNull(_cursorIndexOfActivitySchedulingMode)) {
              _item.activitySchedulingMode = null;
            } else {
              _item.activitySchedulingMode = _cursor.getString(_cursorIndexOfActivitySchedulingMode);
            }
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfActivityIsOptional);
            _item.activityIsOptional = _tmp_4 != 0;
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

  /**
   * Watches the rows whose half-open window covers the given day, with the same title exclusions
   * as observeUnscheduledSchedules.
   */
  @Override
  public Flowable<List<TaskSchedule>> observeActiveSchedules(final int day) {
    // With day 4, a row spanning 2 to 5 appears and a row spanning 4 to 4 does not, because day
    // must stay below endDay. Rows whose startDay and endDay are both -1 cannot satisfy this
    // window for any day of 0 or more.
    final String _sql = "SELECT * FROM task_schedule WHERE (startDay <= ?) AND (? < endDay)  AND (taskTitle!='Target Lesion') AND (taskTitle!='Psoriasis Report')  ORDER BY sequence";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // day is bound once here, so every re-query of this Flowable uses the day passed to this call;
    // following a different day needs a new call and a new subscription.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, day);
    _argIndex = 2;
    _statement.bindLong(_argIndex, day);
    return RxRoom.createFlowable(__db, new String[]{"task_schedule"}, new Callable<List<TaskSchedule>>() {
      @Override
      public List<TaskSchedule> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTaskInstanceUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "taskInstanceUUID");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
          final int _cursorIndexOfTaskTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "taskTitle");
          final int _cursorIndexOfTaskClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "taskClassName");
          final int _cursorIndexOfTaskFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "taskFileName");
          final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleId");
          final int _cursorIndexOfStartDay = CursorUtil.getColumnIndexOrThrow(_cursor, "startDay");
          final int _cursorIndexOfEndDay = CursorUtil.getColumnIndexOrThrow(_cursor, "endDay");
          final int _cursorIndexOfScheduleDay = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDay");
          final int _cursorIndexOfCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "completed");
          final int _cursorIndexOfCompletedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "completedDateTime");
          final int _cursorIndexOfAllowMultiple = CursorUtil.getColumnIndexOrThrow(_cursor, "allowMultiple");
          final int _cursorIndexOfParticipantId = CursorUtil.getColumnIndexOrThrow(_cursor, "participantId");
          final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
          final int _cursorIndexOfSyncDate = CursorUtil.getColumnIndexOrThrow(_cursor, "syncDate");
          final int _cursorIndexOfDailyCompletionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyCompletionCount");
          final int _cursorIndexOfScheduleCount = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleCount");
          final int _cursorIndexOfDisplayTaskTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "displayTaskTitle");
          final int _cursorIndexOfStudyVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "studyVersionId");
          final int _cursorIndexOfActivitySchedulingMode = CursorUtil.getColumnIndexOrThrow(_cursor, "activitySchedulingMode");
          final int _cursorIndexOfActivityIsOptional = CursorUtil.getColumnIndexOrThrow(_cursor, "activityIsOptional");
          final int _cursorIndexOfIsDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisabled");
          final List<TaskSchedule> _result = new ArrayList<TaskSchedule>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TaskSchedule _item;
            _item = new TaskSchedule();
            if (_cursor.isNull(_cursorIndexOfTaskInstanceUUID)) {
              _item.taskInstanceUUID = null;
            } else {
              _item.taskInstanceUUID = _cursor.getString(_cursorIndexOfTaskInstanceUUID);
            }
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _item.taskId = null;
            } else {
              _item.taskId = _cursor.getString(_cursorIndexOfTaskId);
            }
            if (_cursor.isNull(_cursorIndexOfTaskType)) {
              _item.taskType = null;
            } else {
              _item.taskType = _cursor.getString(_cursorIndexOfTaskType);
            }
            if (_cursor.isNull(_cursorIndexOfTaskTitle)) {
              _item.taskTitle = null;
            } else {
              _item.taskTitle = _cursor.getString(_cursorIndexOfTaskTitle);
            }
            if (_cursor.isNull(_cursorIndexOfTaskClassName)) {
              _item.taskClassName = null;
            } else {
              _item.taskClassName = _cursor.getString(_cursorIndexOfTaskClassName);
            }
            if (_cursor.isNull(_cursorIndexOfTaskFileName)) {
              _item.taskFileName = null;
            } else {
              _item.taskFileName = _cursor.getString(_cursorIndexOfTaskFileName);
            }
            if (_cursor.isNull(_cursorIndexOfScheduleId)) {
              _item.scheduleId = null;
            } else {
              _item.scheduleId = _cursor.getString(_cursorIndexOfScheduleId);
            }
            _item.startDay = _cursor.getInt(_cursorIndexOfStartDay);
            _item.endDay = _cursor.getInt(_cursorIndexOfEndDay);
            _item.scheduleDay = _cursor.getInt(_cursorIndexOfScheduleDay);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfCompleted);
            _item.completed = _tmp != 0;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCompletedDateTime)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfCompletedDateTime);
            }
            _item.completedDateTime = __dateConverters.fromTimestamp(_tmp_1);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAllowMultiple);
            _item.allowMultiple = _tmp_2 != 0;
            if (_cursor.isNull(_cursorIndexOfParticipantId)) {
              _item.participantId = null;
            } else {
              _item.participantId = _cursor.getString(_cursorIndexOfParticipantId);
            }
            _item.sequence = _cursor.getInt(_cursorIndexOfSequence);
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfSyncDate)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfSyncDate);
            }
            _item.syncDate = __dateConverters.fromTimestamp(_tmp_3);
            _item.dailyCompletionCount = _cursor.getInt(_cursorIndexOfDailyCompletionCount);
            _item.scheduleCount = _cursor.getInt(_cursorIndexOfScheduleCount);
            if (_cursor.isNull(_cursorIndexOfDisplayTaskTitle)) {
              _item.displayTaskTitle = null;
            } else {
              _item.displayTaskTitle = _cursor.getString(_cursorIndexOfDisplayTaskTitle);
            }
            if (_cursor.isNull(_cursorIndexOfStudyVersionId)) {
              _item.studyVersionId = null;
            } else {
              _item.studyVersionId = _cursor.getString(_cursorIndexOfStudyVersionId);
            }
            if (_cursor.isNull(_cursorIndexOfActivitySchedulingMode)) {
              _item.activitySchedulingMode = null;
            } else {
              _item.activitySchedulingMode = _cursor.getString(_cursorIndexOfActivitySchedulingMode);
            }
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfActivityIsOptional);
            _item.activityIsOptional = _tmp_4 != 0;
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

  /**
   * Watches rows within the day window that were completed on the device's current local date.
   */
  @Override
  public Flowable<List<TaskSchedule>> observeSchedulesForDay(final int day) {
    // A row must be completed with a non-null completedDateTime whose local date equals today's
    // local date. completedDateTime/1000 turns milliseconds into the seconds that unixepoch
    // expects, and SQLite's integer division drops the remainder, so 12345678 becomes 12345.
    final String _sql = "SELECT * FROM task_schedule WHERE (startDay <= ?) AND (? < endDay) AND (((startDay != -1) OR (-1 != endDay)) AND (completed = 1 AND completedDateTime is NOT NULL AND DATE('now','localtime') == DATE(completedDateTime/1000, 'unixepoch','localtime'))) ORDER BY sequence";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, day);
    _argIndex = 2;
    _statement.bindLong(_argIndex, day);
    // DATE('now') is evaluated each time the query runs, and the Flowable re-queries only when the
    // table changes, so an emitted list keeps the date of its last run until the next write to the
    // table.
    return RxRoom.createFlowable(__db, new String[]{"task_schedule"}, new Callable<List<TaskSchedule>>() {
      @Override
      public List<TaskSchedule> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTaskInstanceUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "taskInstanceUUID");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
          final int _cursorIndexOfTaskTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "taskTitle");
          final int _cursorIndexOfTaskClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "taskClassName");
          final int _cursorIndexOfTaskFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "taskFileName");
          final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleId");
          final int _cursorIndexOfStartDay = CursorUtil.getColumnIndexOrThrow(_cursor, "startDay");
          final int _cursorIndexOfEndDay = CursorUtil.getColumnIndexOrThrow(_cursor, "endDay");
          final int _cursorIndexOfScheduleDay = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDay");
          final int _cursorIndexOfCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "completed");
          final int _cursorIndexOfCompletedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "completedDateTime");
          final int _cursorIndexOfAllowMultiple = CursorUtil.getColumnIndexOrThrow(_cursor, "allowMultiple");
          final int _cursorIndexOfParticipantId = CursorUtil.getColumnIndexOrThrow(_cursor, "participantId");
          final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
          final int _cursorIndexOfSyncDate = CursorUtil.getColumnIndexOrThrow(_cursor, "syncDate");
          final int _cursorIndexOfDailyCompletionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyCompletionCount");
          final int _cursorIndexOfScheduleCount = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleCount");
          final int _cursorIndexOfDisplayTaskTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "displayTaskTitle");
          final int _cursorIndexOfStudyVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "studyVersionId");
          final int _cursorIndexOfActivitySchedulingMode = CursorUtil.getColumnIndexOrThrow(_cursor, "activitySchedulingMode");
          final int _cursorIndexOfActivityIsOptional = CursorUtil.getColumnIndexOrThrow(_cursor, "activityIsOptional");
          final int _cursorIndexOfIsDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisabled");
          final List<TaskSchedule> _result = new ArrayList<TaskSchedule>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TaskSchedule _item;
            _item = new TaskSchedule();
            if (_cursor.isNull(_cursorIndexOfTaskInstanceUUID)) {
              _item.taskInstanceUUID = null;
            } else {
              _item.taskInstanceUUID = _cursor.getString(_cursorIndexOfTaskInstanceUUID);
            }
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _item.taskId = null;
            } else {
              _item.taskId = _cursor.getString(_cursorIndexOfTaskId);
            }
            if (_cursor.isNull(_cursorIndexOfTaskType)) {
              _item.taskType = null;
            } else {
              _item.taskType = _cursor.getString(_cursorIndexOfTaskType);
            }
            if (_cursor.isNull(_cursorIndexOfTaskTitle)) {
              _item.taskTitle = null;
            } else {
              _item.taskTitle = _cursor.getString(_cursorIndexOfTaskTitle);
            }
            if (_cursor.isNull(_cursorIndexOfTaskClassName)) {
              _item.taskClassName = null;
            } else {
              _item.taskClassName = _cursor.getString(_cursorIndexOfTaskClassName);
            }
            if (_cursor.isNull(_cursorIndexOfTaskFileName)) {
              _item.taskFileName = null;
            } else {
              _item.taskFileName = _cursor.getString(_cursorIndexOfTaskFileName);
            }
            if (_cursor.isNull(_cursorIndexOfScheduleId)) {
              _item.scheduleId = null;
            } else {
              _item.scheduleId = _cursor.getString(_cursorIndexOfScheduleId);
            }
            _item.startDay = _cursor.getInt(_cursorIndexOfStartDay);
            _item.endDay = _cursor.getInt(_cursorIndexOfEndDay);
            _item.scheduleDay = _cursor.getInt(_cursorIndexOfScheduleDay);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfCompleted);
            _item.completed = _tmp != 0;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCompletedDateTime)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfCompletedDateTime);
            }
            _item.completedDateTime = __dateConverters.fromTimestamp(_tmp_1);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAllowMultiple);
            _item.allowMultiple = _tmp_2 != 0;
            if (_cursor.isNull(_cursorIndexOfParticipantId)) {
              _item.participantId = null;
            } else {
              _item.participantId = _cursor.getString(_cursorIndexOfParticipantId);
            }
            _item.sequence = _cursor.getInt(_cursorIndexOfSequence);
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfSyncDate)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfSyncDate);
            }
            _item.syncDate = __dateConverters.fromTimestamp(_tmp_3);
            _item.dailyCompletionCount = _cursor.getInt(_cursorIndexOfDailyCompletionCount);
            _item.scheduleCount = _cursor.getInt(_cursorIndexOfScheduleCount);
            if (_cursor.isNull(_cursorIndexOfDisplayTaskTitle)) {
              _item.displayTaskTitle = null;
            } else {
              _item.displayTaskTitle = _cursor.getString(_cursorIndexOfDisplayTaskTitle);
            }
            if (_cursor.isNull(_cursorIndexOfStudyVersionId)) {
              _item.studyVersionId = null;
            } else {
              _item.studyVersionId = _cursor.getString(_cursorIndexOfStudyVersionId);
            }
            if (_cursor.isNull(_cursorIndexOfActivitySchedulingMode)) {
              _item.activitySchedulingMode = null;
            } else {
              _item.activitySchedulingMode = _cursor.getString(_cursorIndexOfActivitySchedulingMode);
            }
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfActivityIsOptional);
            _item.activityIsOptional = _tmp_4 != 0;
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

  /**
   * Combines open rows for the given day with rows completed today, in one list sorted by
   * sequence.
   */
  @Override
  public Flowable<List<TaskSchedule>> observeSchedulesForDayOrToday(final int day) {
    // AND binds tighter than OR, so the WHERE splits into two alternatives: open rows (completed =
    // 0) inside the window and without the two excluded titles, or rows completed today whose
    // startDay and endDay are not both -1. The second alternative has no window and no title test,
    // so a row spanning 1 to 3 that was completed today still appears when day is 10.
    final String _sql = "SELECT * FROM task_schedule WHERE (startDay <= ?) AND (? < endDay) AND completed = 0  AND (taskTitle!='Target Lesion') AND (taskTitle!='Psoriasis Report')  OR (((startDay != -1) OR (-1 != endDay)) AND (completed = 1 AND completedDateTime is NOT NULL AND DATE('now','localtime') == DATE(completedDateTime/1000, 'unixepoch','localtime'))) ORDER BY sequence";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, day);
    _argIndex = 2;
    _statement.bindLong(_argIndex, day);
    // After any change to task_schedule, both alternatives are evaluated again and the whole list
    // is sent again in sequence order.
    return RxRoom.createFlowable(__db, new String[]{"task_schedule"}, new Callable<List<TaskSchedule>>() {
      @Override
      public List<TaskSchedule> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTaskInstanceUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "taskInstanceUUID");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
          final int _cursorIndexOfTaskTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "taskTitle");
          final int _cursorIndexOfTaskClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "taskClassName");
          final int _cursorIndexOfTaskFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "taskFileName");
          final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleId");
          final int _cursorIndexOfStartDay = CursorUtil.getColumnIndexOrThrow(_cursor, "startDay");
          final int _cursorIndexOfEndDay = CursorUtil.getColumnIndexOrThrow(_cursor, "endDay");
          final int _cursorIndexOfScheduleDay = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDay");
          final int _cursorIndexOfCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "completed");
          final int _cursorIndexOfCompletedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "completedDateTime");
          final int _cursorIndexOfAllowMultiple = CursorUtil.getColumnIndexOrThrow(_cursor, "allowMultiple");
          final int _cursorIndexOfParticipantId = CursorUtil.getColumnIndexOrThrow(_cursor, "participantId");
          final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
          final int _cursorIndexOfSyncDate = CursorUtil.getColumnIndexOrThrow(_cursor, "syncDate");
          final int _cursorIndexOfDailyCompletionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyCompletionCount");
          final int _cursorIndexOfScheduleCount = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleCount");
          final int _cursorIndexOfDisplayTaskTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "displayTaskTitle");
          final int _cursorIndexOfStudyVersionId = CursorUtil.getColumnIndexOrThrow(_cursor, "studyVersionId");
          final int _cursorIndexOfActivitySchedulingMode = CursorUtil.getColumnIndexOrThrow(_cursor, "activitySchedulingMode");
          final int _cursorIndexOfActivityIsOptional = CursorUtil.getColumnIndexOrThrow(_cursor, "activityIsOptional");
          final int _cursorIndexOfIsDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisabled");
          final List<TaskSchedule> _result = new ArrayList<TaskSchedule>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TaskSchedule _item;
            _item = new TaskSchedule();
            if (_cursor.isNull(_cursorIndexOfTaskInstanceUUID)) {
              _item.taskInstanceUUID = null;
            } else {
              _item.taskInstanceUUID = _cursor.getString(_cursorIndexOfTaskInstanceUUID);
            }
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _item.taskId = null;
            } else {
              _item.taskId = _cursor.getString(_cursorIndexOfTaskId);
            }
            if (_cursor.isNull(_cursorIndexOfTaskType)) {
              _item.taskType = null;
            } else {
              _item.taskType = _cursor.getString(_cursorIndexOfTaskType);
            }
            if (_cursor.isNull(_cursorIndexOfTaskTitle)) {
              _item.taskTitle = null;
            } else {
              _item.taskTitle = _cursor.getString(_cursorIndexOfTaskTitle);
            }
            if (_cursor.isNull(_cursorIndexOfTaskClassName)) {
              _item.taskClassName = null;
            } else {
              _item.taskClassName = _cursor.getString(_cursorIndexOfTaskClassName);
            }
            if (_cursor.isNull(_cursorIndexOfTaskFileName)) {
              _item.taskFileName = null;
            } else {
              _item.taskFileName = _cursor.getString(_cursorIndexOfTaskFileName);
            }
            if (_cursor.isNull(_cursorIndexOfScheduleId)) {
              _item.scheduleId = null;
            } else {
              _item.scheduleId = _cursor.getString(_cursorIndexOfScheduleId);
            }
            _item.startDay = _cursor.getInt(_cursorIndexOfStartDay);
            _item.endDay = _cursor.getInt(_cursorIndexOfEndDay);
            _item.scheduleDay = _cursor.getInt(_cursorIndexOfScheduleDay);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfCompleted);
            _item.completed = _tmp != 0;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCompletedDateTime)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfCompletedDateTime);
            }
            _item.completedDateTime = __dateConverters.fromTimestamp(_tmp_1);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAllowMultiple);
            _item.allowMultiple = _tmp_2 != 0;
            if (_cursor.isNull(_cursorIndexOfParticipantId)) {
              _item.participantId = null;
            } else {
              _item.participantId = _cursor.getString(_cursorIndexOfParticipantId);
            }
            _item.sequence = _cursor.getInt(_cursorIndexOfSequence);
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfSyncDate)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfSyncDate);
            }
            _item.syncDate = __dateConverters.fromTimestamp(_tmp_3);
            _item.dailyCompletionCount = _cursor.getInt(_cursorIndexOfDailyCompletionCount);
            _item.scheduleCount = _cursor.getInt(_cursorIndexOfScheduleCount);
            if (_cursor.isNull(_cursorIndexOfDisplayTaskTitle)) {
              _item.displayTaskTitle = null;
            } else {
              _item.displayTaskTitle = _cursor.getString(_cursorIndexOfDisplayTaskTitle);
            }
            if (_cursor.isNull(_cursorIndexOfStudyVersionId)) {
              _item.studyVersionId = null;
            } else {
              _item.studyVersionId = _cursor.getString(_cursorIndexOfStudyVersionId);
            }
            if (_cursor.isNull(_cursorIndexOfActivitySchedulingMode)) {
              _item.activitySchedulingMode = null;
            } else {
              _item.activitySchedulingMode = _cursor.getString(_cursorIndexOfActivitySchedulingMode);
            }
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfActivityIsOptional);
            _item.activityIsOptional = _tmp_4 != 0;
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

  /**
   * Deferred Single returning only the taskInstanceUUID values of rows whose half-open window
   * covers day.
   */
  @Override
  public Single<List<String>> getInstanceUuidsForDay(final int day) {
    // There is no ORDER BY, so the UUIDs come back in whatever order SQLite yields.
    final String _sql = "SELECT taskInstanceUUID FROM task_schedule WHERE (startDay <= ?) AND (? < endDay)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, day);
    _argIndex = 2;
    _statement.bindLong(_argIndex, day);
    return Single.fromCallable(new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Sized from getCount; a day that no window covers gives an empty list, never an error.
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
            // A NULL UUID is kept as a null entry instead of being skipped, so the list length
            // always equals the number of matching rows.
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getString(0);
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
