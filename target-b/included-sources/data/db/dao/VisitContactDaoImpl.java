package data.db.dao;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.thread.TURBO.data.db.entity.VisitContactDetails;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.Completable;

/**
 * Room access to visit_contact_details, where updates and deletes are keyed by appointmentId. Each
 * write runs in its own transaction and is rolled back if its statement throws.
 */
public final class VisitContactDaoImpl implements VisitContactDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<VisitContactDetails> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<VisitContactDetails> deletionAdapter;

  private final EntityDeletionOrUpdateAdapter<VisitContactDetails> updateAdapter;

  private final SharedSQLiteStatement clearStatement;

  private final SharedSQLiteStatement deleteByAppointmentIdStatement;

  private final SharedSQLiteStatement updateAddressStatement;

  private final SharedSQLiteStatement updatePhoneNumberStatement;

  public VisitContactDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<VisitContactDetails>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE drops a row that clashes with a stored one, so inserting twice keeps the first
        // values. Use update or the field setters to change a stored row.
        return "INSERT OR IGNORE INTO `visit_contact_details` (`appointmentId`,`visitId`,`visitType`,`scheduleType`,`address`,`phoneNumber`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VisitContactDetails entity) {
        if (entity.appointmentId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, entity.appointmentId);
        }
        if (entity.visitId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.visitId);
        }
        if (entity.visitType == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.visitType);
        }
        if (entity.scheduleType == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, entity.scheduleType);
        }
        if (entity.address == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, entity.address);
        }
        if (entity.phoneNumber == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, entity.phoneNumber);
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<VisitContactDetails>(__db) {
      @Override
      public String createQuery() {
        // appointmentId is compared with =, and NULL equals nothing in SQL. An entity with a null
        // appointmentId therefore deletes nothing.
        return "DELETE FROM `visit_contact_details` WHERE `appointmentId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VisitContactDetails entity) {
        if (entity.appointmentId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, entity.appointmentId);
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<VisitContactDetails>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a clash throw. The transaction is then never marked successful, so the
        // update is undone.
        return "UPDATE OR ABORT `visit_contact_details` SET `appointmentId` = ?,`visitId` = ?,`visitType` = ?,`scheduleType` = ?,`address` = ?,`phoneNumber` = ? WHERE `appointmentId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VisitContactDetails entity) {
        if (entity.appointmentId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, entity.appointmentId);
        }
        if (entity.visitId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.visitId);
        }
        if (entity.visitType == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.visitType);
        }
        if (entity.scheduleType == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, entity.scheduleType);
        }
        if (entity.address == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, entity.address);
        }
        if (entity.phoneNumber == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, entity.phoneNumber);
        }
        // Position 7 is the WHERE key and repeats position 1, so this update never changes
        // appointmentId itself.
        if (entity.appointmentId == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, entity.appointmentId);
        }
      }
    };
    this.clearStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM visit_contact_details";
        return _query;
      }
    };
    this.deleteByAppointmentIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM visit_contact_details WHERE appointmentId = ?";
        return _query;
      }
    };
    this.updateAddressStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE visit_contact_details SET address = ? WHERE appointmentId = ?";
        return _query;
      }
    };
    this.updatePhoneNumberStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE visit_contact_details SET phoneNumber = ? WHERE appointmentId = ?";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void deleteByAppointmentId(final String appointmentId) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteByAppointmentIdStatement.acquire();
    int _argIndex = 1;
    // A null id is bound as NULL, which matches no row, so the call removes nothing.
    if (appointmentId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, appointmentId);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByAppointmentIdStatement.release(_stmt);
    }
  }

  @Override
  public Single<String> getAddress(final String appointmentId) {
    // With LIMIT 1, the first matching row wins if several share the id.
    final String _sql = "SELECT address FROM visit_contact_details WHERE appointmentId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (appointmentId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appointmentId);
    }
    return Single.fromCallable(new Callable<String>() {
      // The pooled query is given back once the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final String _result;
          // A stored NULL address and a missing row both end as null here.
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getString(0);
            }
          } else {
            _result = null;
          }
          // Callers cannot tell "no row" apart from "row with no address", because both arrive as
          // EmptyResultSetException.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public Completable updatePhoneNumber(final String phoneNumber,
      final String appointmentId) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The statement is acquired inside the callable, so each call binds and releases its own
        // copy. Calling the callable again is fine.
        final SupportSQLiteStatement _stmt = updatePhoneNumberStatement.acquire();
        int _argIndex = 1;
        // Passing null clears the stored number.
        if (phoneNumber == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, phoneNumber);
        }
        _argIndex = 2;
        if (appointmentId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, appointmentId);
        }
        database.beginTransaction();
        try {
          // An appointmentId with no row updates nothing and completes without error.
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
          updatePhoneNumberStatement.release(_stmt);
        }
      }
    });
  }

  @Override
  public void clear() {
    database.assertNotSuspendingTransaction();
    // This removes every stored contact detail in one statement.
    final SupportSQLiteStatement _stmt = clearStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      clearStatement.release(_stmt);
    }
  }

  @Override
  public Single<String> getPhoneNumber(final String appointmentId) {
    // The same rules as getAddress apply: only the first match is read, and a null number or a
    // missing row becomes EmptyResultSetException.
    final String _sql = "SELECT phoneNumber FROM visit_contact_details WHERE appointmentId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (appointmentId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appointmentId);
    }
    return Single.fromCallable(new Callable<String>() {
      // The pooled query is given back once the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final String _result;
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getString(0);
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
    });
  }

  @Override
  public Completable updateAddress(final String address, final String appointmentId) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = updateAddressStatement.acquire();
        int _argIndex = 1;
        // Passing null clears the stored address.
        if (address == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, address);
        }
        _argIndex = 2;
        if (appointmentId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, appointmentId);
        }
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
          updateAddressStatement.release(_stmt);
        }
      }
    });
  }

  @Override
  public Completable update(final VisitContactDetails contactDetails) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.beginTransaction();
        try {
          // The stored row is matched by appointmentId. If nothing matches, nothing changes and no
          // error is raised.
          updateAdapter.handle(contactDetails);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable insertDetails(final VisitContactDetails contactDetails) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.beginTransaction();
        try {
          // OR IGNORE skips a clash with an existing row, so this completes even when nothing is
          // written.
          insertionAdapter.insert(contactDetails);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable insert(final List<? extends VisitContactDetails> details) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.beginTransaction();
        try {
          // The whole list is written in one transaction. Rows that clash are skipped silently,
          // while any other failure rolls back every row.
          insertionAdapter.insert(details);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }
}
