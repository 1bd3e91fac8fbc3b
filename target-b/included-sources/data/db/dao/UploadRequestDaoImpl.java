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

import com.thread.TURBO.data.db.entity.UploadRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.Completable;

/**
 * Room access to the upload_request table. Each write runs in its own transaction, and each
 * finally block ends that transaction, so a statement that throws leaves the table unchanged.
 */
public final class UploadRequestDaoImpl implements UploadRequestDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<UploadRequest> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<UploadRequest> deletionAdapter;

  private final EntityDeletionOrUpdateAdapter<UploadRequest> updateAdapter;

  private final SharedSQLiteStatement deleteByIdStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  public UploadRequestDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<UploadRequest>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite chooses the key for an entity that was
        // never stored. Any other id replaces the row that already holds that key. Example: id 0
        // adds a new row, while id 7 overwrites row 7.
        return "INSERT OR REPLACE INTO `upload_request` (`id`,`contentMd5`,`contentType`,`taskId`,`pId`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadRequest entity) {
        // The id is bound as a plain long, so 0 reaches the nullif above instead of being sent as
        // NULL here.
        stmt.bindLong(1, entity.id);
        if (entity.contentMd5 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.contentMd5);
        }
        if (entity.contentType == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.contentType);
        }
        if (entity.taskId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, entity.taskId);
        }
        if (entity.pId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, entity.pId);
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<UploadRequest>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on id alone. The other fields of the entity play no part in which row
        // is removed.
        return "DELETE FROM `upload_request` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadRequest entity) {
        stmt.bindLong(1, entity.id);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<UploadRequest>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a key clash during the update deletes the clashing row instead of
        // failing.
        return "UPDATE OR REPLACE `upload_request` SET `id` = ?,`contentMd5` = ?,`contentType` = ?,`taskId` = ?,`pId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadRequest entity) {
        stmt.bindLong(1, entity.id);
        if (entity.contentMd5 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.contentMd5);
        }
        if (entity.contentType == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.contentType);
        }
        if (entity.taskId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, entity.taskId);
        }
        if (entity.pId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, entity.pId);
        }
        // The WHERE key repeats the id bound at position 1, so the row keeps its id and only the
        // other four columns change.
        stmt.bindLong(6, entity.id);
      }
    };
    this.deleteByIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM upload_request WHERE id = ?";
        return _query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM upload_request";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public List<UploadRequest> getAll() {
    final String _sql = "SELECT * FROM upload_request ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This is a blocking read on the calling thread, unlike loadAll, which defers the read into a
    // callable.
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfContentMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "contentMd5");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
      final int _cursorIndexOfPId = CursorUtil.getColumnIndexOrThrow(_cursor, "pId");
      // The list is sized from the row count. No rows gives an empty list, never null.
      final List<UploadRequest> _result = new ArrayList<UploadRequest>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UploadRequest _item;
        _item = new UploadRequest();
        final int _tmpId;
        // The id is read back as int although it is written with bindLong. Ids must stay within
        // int range to round-trip unchanged.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        final String _tmpContentMd5;
        if (_cursor.isNull(_cursorIndexOfContentMd5)) {
          _tmpContentMd5 = null;
        } else {
          _tmpContentMd5 = _cursor.getString(_cursorIndexOfContentMd5);
        }
        _item.contentMd5 = _tmpContentMd5;
        final String _tmpContentType;
        if (_cursor.isNull(_cursorIndexOfContentType)) {
          _tmpContentType = null;
        } else {
          _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
        }
        _item.contentType = _tmpContentType;
        final String _tmpTaskId;
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _tmpTaskId = null;
        } else {
          _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        }
        _item.taskId = _tmpTaskId;
        final String _tmpPId;
        if (_cursor.isNull(_cursorIndexOfPId)) {
          _tmpPId = null;
        } else {
          _tmpPId = _cursor.getString(_cursorIndexOfPId);
        }
        _item.pId = _tmpPId;
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both steps run even when reading throws, so the pooled query is always given back.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Completable updateRequest(final UploadRequest request) {
    // Nothing touches the database here. The transaction opens only when the callable is called.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.beginTransaction();
        try {
          // Zero matched rows is not an error, and the call still completes.
          updateAdapter.handle(request);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @Override
  public void deleteRequest(final UploadRequest request) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // If no row has this id, nothing is deleted and no error is raised.
      deletionAdapter.handle(request);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void clear() {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      // This removes every row in one statement. An empty table is not an error.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public Single<Long> insertAndReturnId(final UploadRequest request) {
    return Single.fromCallable(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        database.beginTransaction();
        try {
          // This returns the rowid of the written row, so an entity sent with id 0 learns the key
          // SQLite picked. Example: id 0 returns the new key, and id 7 returns 7.
          long _result = insertionAdapter.insertAndReturnId(request);
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @Override
  public void delete(final int id) {
    database.assertNotSuspendingTransaction();
    // The shared statement is reused across calls. It is released after the transaction ends,
    // inside finally, so it goes back even on failure.
    final SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    database.beginTransaction();
    try {
      // Deleting an id that is absent changes nothing and is not an error.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByIdStatement.release(_stmt);
    }
  }

  @Override
  public Single<UploadRequest> get(final int id) {
    final String _sql = "SELECT * FROM upload_request WHERE id = ?";
    // The id is bound once here, outside the callable, so every call of the callable reruns the
    // same query with the same id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return Single.fromCallable(new Callable<UploadRequest>() {
      // The pooled query is given back once the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public UploadRequest call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfContentMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "contentMd5");
          final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfPId = CursorUtil.getColumnIndexOrThrow(_cursor, "pId");
          final UploadRequest _result;
          // Only the first row is read. Any further rows with the same id would be ignored.
          if(_cursor.moveToFirst()) {
            _result = new UploadRequest();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _result.id = _tmpId;
            final String _tmpContentMd5;
            if (_cursor.isNull(_cursorIndexOfContentMd5)) {
              _tmpContentMd5 = null;
            } else {
              _tmpContentMd5 = _cursor.getString(_cursorIndexOfContentMd5);
            }
            _result.contentMd5 = _tmpContentMd5;
            final String _tmpContentType;
            if (_cursor.isNull(_cursorIndexOfContentType)) {
              _tmpContentType = null;
            } else {
              _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
            }
            _result.contentType = _tmpContentType;
            final String _tmpTaskId;
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _tmpTaskId = null;
            } else {
              _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
            }
            _result.taskId = _tmpTaskId;
            final String _tmpPId;
            if (_cursor.isNull(_cursorIndexOfPId)) {
              _tmpPId = null;
            } else {
              _tmpPId = _cursor.getString(_cursorIndexOfPId);
            }
            _result.pId = _tmpPId;
          } else {
            _result = null;
          }
          // No row becomes EmptyResultSetException rather than null, so a missing id arrives as an
          // error instead of a value.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The pooled query stays bound for further calls and
          // goes back in finalize.
          _cursor.close();
        }
      }
    });
  }

  @Override
  public Completable insert(final List<? extends UploadRequest> uploadRequests) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.beginTransaction();
        try {
          // The whole list is written in one transaction. If any row fails,
          // setTransactionSuccessful is skipped and none of the list is kept. An empty list writes
          // nothing.
          insertionAdapter.insert(uploadRequests);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @Override
  public Single<List<UploadRequest>> loadAll() {
    final String _sql = "SELECT * FROM upload_request ORDER BY id DESC";
    // Unlike getAll, the query is prepared now but read only when the callable is called. Each
    // call reads the table afresh.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<List<UploadRequest>>() {
      // The pooled query is given back once the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<UploadRequest> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfContentMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "contentMd5");
          final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfPId = CursorUtil.getColumnIndexOrThrow(_cursor, "pId");
          // An empty table yields an empty list, not the error that get raises.
          final List<UploadRequest> _result = new ArrayList<UploadRequest>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UploadRequest _item;
            _item = new UploadRequest();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.id = _tmpId;
            final String _tmpContentMd5;
            if (_cursor.isNull(_cursorIndexOfContentMd5)) {
              _tmpContentMd5 = null;
            } else {
              _tmpContentMd5 = _cursor.getString(_cursorIndexOfContentMd5);
            }
            _item.contentMd5 = _tmpContentMd5;
            final String _tmpContentType;
            if (_cursor.isNull(_cursorIndexOfContentType)) {
              _tmpContentType = null;
            } else {
              _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
            }
            _item.contentType = _tmpContentType;
            final String _tmpTaskId;
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _tmpTaskId = null;
            } else {
              _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
            }
            _item.taskId = _tmpTaskId;
            final String _tmpPId;
            if (_cursor.isNull(_cursorIndexOfPId)) {
              _tmpPId = null;
            } else {
              _tmpPId = _cursor.getString(_cursorIndexOfPId);
            }
            _item.pId = _tmpPId;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }
}
