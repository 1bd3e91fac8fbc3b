package org.talberia.backbone.storage.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.talberia.backbone.storage.database.entity.TaskRecord;
import org.talberia.backbone.utils.DateConverters;

/**
 * Room's implementation of TaskRecordDao over the task_record table; dates are stored as epoch
 * milliseconds.
 */
public final class TaskRecordDao_Impl implements TaskRecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TaskRecord> __insertionAdapterOfTaskRecord;

  private final DateConverters __dateConverters = new DateConverters();

  public TaskRecordDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTaskRecord = new EntityInsertionAdapter<TaskRecord>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `task_record` (`id`,`taskId`,`started`,`completed`,`dateTime`,`localTimeZone`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaskRecord value) {
        stmt.bindLong(1, value.id);
        if (value.taskId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.taskId);
        }
        final Long _tmp = __dateConverters.dateToTimestamp(value.started);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        final Long _tmp_1 = __dateConverters.dateToTimestamp(value.completed);
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_1);
        }
        if (value.dateTime == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.dateTime);
        }
        if (value.localTimeZone == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.localTimeZone);
        }
      }
    };
  }

  @Override
  public long insert(final TaskRecord taskRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfTaskRecord.insertAndReturnId(taskRecord);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<TaskRecord> getAll() {
    final String _sql = "SELECT * FROM task_record";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return runQuery(_statement);
  }

  @Override
  public List<TaskRecord> getByCompletedTime(final Date completed) {
    final String _sql = "SELECT * FROM task_record WHERE completed = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    final Long _tmp = __dateConverters.dateToTimestamp(completed);
    if (_tmp == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindLong(1, _tmp);
    }
    return runQuery(_statement);
  }

  private List<TaskRecord> runQuery(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
      final int _cursorIndexOfStarted = CursorUtil.getColumnIndexOrThrow(_cursor, "started");
      final int _cursorIndexOfCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "completed");
      final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTime");
      final int _cursorIndexOfLocalTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "localTimeZone");
      final List<TaskRecord> _result = new ArrayList<TaskRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TaskRecord _item = new TaskRecord();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.taskId = _cursor.isNull(_cursorIndexOfTaskId) ? null : _cursor.getString(_cursorIndexOfTaskId);
        _item.started = __dateConverters.fromTimestamp(_cursor.isNull(_cursorIndexOfStarted) ? null : _cursor.getLong(_cursorIndexOfStarted));
        _item.completed = __dateConverters.fromTimestamp(_cursor.isNull(_cursorIndexOfCompleted) ? null : _cursor.getLong(_cursorIndexOfCompleted));
        _item.dateTime = _cursor.isNull(_cursorIndexOfDateTime) ? null : _cursor.getString(_cursorIndexOfDateTime);
        _item.localTimeZone = _cursor.isNull(_cursorIndexOfLocalTimeZone) ? null : _cursor.getString(_cursorIndexOfLocalTimeZone);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
