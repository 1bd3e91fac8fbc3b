package org.talberia.backbone.storage.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.talberia.backbone.storage.database.dao.StepRecordDao;
import org.talberia.backbone.storage.database.dao.StepRecordDao_Impl;
import org.talberia.backbone.storage.database.dao.TaskRecordDao;
import org.talberia.backbone.storage.database.dao.TaskRecordDao_Impl;

/**
 * Room's implementation of BackboneDatabase (written in the form Room's processor gives, as the
 * build runs no processor): creates the two tables and hands out the DAOs.
 */
public final class BackboneDatabase_Impl extends BackboneDatabase {
  private static final String IDENTITY_HASH = "5b1f0d1e2a7c4e3b9d8a6f4c2e1b0a97";

  private volatile TaskRecordDao _taskRecordDao;

  private volatile StepRecordDao _stepRecordDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `task_record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `taskId` TEXT, `started` INTEGER, `completed` INTEGER, `dateTime` TEXT, `localTimeZone` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `step_record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `taskRecordId` INTEGER NOT NULL, `taskId` TEXT, `stepId` TEXT, `started` INTEGER, `completed` INTEGER, `result` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `task_record`");
        db.execSQL("DROP TABLE IF EXISTS `step_record`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "task_record", "step_record");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `task_record`");
      _db.execSQL("DELETE FROM `step_record`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public TaskRecordDao taskRecordDao() {
    if (_taskRecordDao != null) {
      return _taskRecordDao;
    } else {
      synchronized (this) {
        if (_taskRecordDao == null) {
          _taskRecordDao = new TaskRecordDao_Impl(this);
        }
        return _taskRecordDao;
      }
    }
  }

  @Override
  public StepRecordDao stepRecordDao() {
    if (_stepRecordDao != null) {
      return _stepRecordDao;
    } else {
      synchronized (this) {
        if (_stepRecordDao == null) {
          _stepRecordDao = new StepRecordDao_Impl(this);
        }
        return _stepRecordDao;
      }
    }
  }
}
