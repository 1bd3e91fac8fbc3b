package org.talberia.backbone.storage.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.talberia.backbone.storage.database.entity.StepRecord;
import org.talberia.backbone.utils.DateConverters;

/**
 * Room's implementation of StepRecordDao over the step_record table; dates are stored as epoch
 * milliseconds.
 */
public final class StepRecordDao_Impl implements StepRecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<StepRecord> __insertionAdapterOfStepRecord;

  private final DateConverters __dateConverters = new DateConverters();

  public StepRecordDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStepRecord = new EntityInsertionAdapter<StepRecord>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `step_record` (`id`,`taskRecordId`,`taskId`,`stepId`,`started`,`completed`,`result`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StepRecord value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.taskRecordId);
        if (value.taskId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.taskId);
        }
        if (value.stepId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.stepId);
        }
        final Long _tmp = __dateConverters.dateToTimestamp(value.started);
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        final Long _tmp_1 = __dateConverters.dateToTimestamp(value.completed);
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_1);
        }
        if (value.result == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.result);
        }
      }
    };
  }

  @Override
  public long insert(final StepRecord stepRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfStepRecord.insertAndReturnId(stepRecord);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<StepRecord> getByStepId(final String stepId) {
    final String _sql = "SELECT * FROM step_record WHERE stepId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (stepId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, stepId);
    }
    return runQuery(_statement);
  }

  @Override
  public List<StepRecord> getByTaskRecordId(final int taskRecordId) {
    final String _sql = "SELECT * FROM step_record WHERE taskRecordId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, taskRecordId);
    return runQuery(_statement);
  }

  private List<StepRecord> runQuery(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTaskRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskRecordId");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
      final int _cursorIndexOfStepId = CursorUtil.getColumnIndexOrThrow(_cursor, "stepId");
      final int _cursorIndexOfStarted = CursorUtil.getColumnIndexOrThrow(_cursor, "started");
      final int _cursorIndexOfCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "completed");
      final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
      final List<StepRecord> _result = new ArrayList<StepRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final StepRecord _item = new StepRecord();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.taskRecordId = _cursor.getInt(_cursorIndexOfTaskRecordId);
        _item.taskId = _cursor.isNull(_cursorIndexOfTaskId) ? null : _cursor.getString(_cursorIndexOfTaskId);
        _item.stepId = _cursor.isNull(_cursorIndexOfStepId) ? null : _cursor.getString(_cursorIndexOfStepId);
        _item.started = __dateConverters.fromTimestamp(_cursor.isNull(_cursorIndexOfStarted) ? null : _cursor.getLong(_cursorIndexOfStarted));
        _item.completed = __dateConverters.fromTimestamp(_cursor.isNull(_cursorIndexOfCompleted) ? null : _cursor.getLong(_cursorIndexOfCompleted));
        _item.result = _cursor.isNull(_cursorIndexOfResult) ? null : _cursor.getString(_cursorIndexOfResult);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
