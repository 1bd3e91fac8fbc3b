package com.thread.TURBO.data.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import data.db.dao.NormalNotificationDao;
import data.db.dao.NormalNotificationDaoImpl;
import data.db.dao.SiteTeamVisitAppointmentDao;
import data.db.dao.SiteTeamVisitAppointmentDaoImpl;
import data.db.dao.SiteTeamVisitNotificationDao;
import data.db.dao.SiteTeamVisitNotificationDaoImpl;
import data.db.dao.TaskAdherenceDao;
import data.db.dao.TaskAdherenceDao_Impl;
import data.db.dao.TaskNotificationDao;
import data.db.dao.TaskNotificationDaoImpl;
import data.db.dao.TaskScheduleDao;
import data.db.dao.TaskScheduleDaoImpl;
import data.db.dao.TelehealthAppointmentDao;
import data.db.dao.TelehealthAppointmentDaoImpl;
import data.db.dao.UploadRequestDao;
import data.db.dao.UploadRequestDaoImpl;
import data.db.dao.VisitContactDao;
import data.db.dao.VisitContactDaoImpl;

/**
 * The Room implementation of AppDatabase that Room.databaseBuilder looks up: it creates and checks
 * the nine tables, tracks their changes and hands out the hand-written DAO implementations.
 */
public final class AppDatabase_Impl extends AppDatabase {
  private volatile VisitContactDao _visitContactDetailsDao;

  private volatile TelehealthAppointmentDao _teleHealthAppointmentDao;

  private volatile TaskScheduleDao _taskScheduleDao;

  private volatile TaskNotificationDao _taskNotificationDao;

  private volatile TaskAdherenceDao _taskAdherenceDao;

  private volatile SiteTeamVisitAppointmentDao _siteTeamVisitAppointmentDao;

  private volatile SiteTeamVisitNotificationDao _siteTeamVisitNotificationDao;

  private volatile NormalNotificationDao _normalNotificationDao;

  private volatile UploadRequestDao _updateRequestDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `visit_contact_details` (`appointmentId` TEXT NOT NULL, `visitId` TEXT, `visitType` TEXT, `scheduleType` TEXT, `address` TEXT, `phoneNumber` TEXT, PRIMARY KEY(`appointmentId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `telehealth_appointment` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `appointmentId` TEXT, `visitId` TEXT, `taskInstanceUUID` TEXT, `studyId` TEXT, `siteId` TEXT, `appointmentDate` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `type` TEXT, `visitType` TEXT, `status` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `task_schedule` (`taskInstanceUUID` TEXT NOT NULL, `taskId` TEXT, `taskType` TEXT, `taskTitle` TEXT, `taskClassName` TEXT, `taskFileName` TEXT, `scheduleId` TEXT, `startDay` INTEGER NOT NULL, `endDay` INTEGER NOT NULL, `scheduleDay` INTEGER NOT NULL, `completed` INTEGER NOT NULL, `completedDateTime` INTEGER, `allowMultiple` INTEGER NOT NULL, `participantId` TEXT, `sequence` INTEGER NOT NULL, `syncDate` INTEGER, `dailyCompletionCount` INTEGER NOT NULL, `scheduleCount` INTEGER NOT NULL, `displayTaskTitle` TEXT, `studyVersionId` TEXT, `activitySchedulingMode` TEXT, `activityIsOptional` INTEGER NOT NULL, `isDisabled` TEXT, PRIMARY KEY(`taskInstanceUUID`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `task_notification` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `taskId` TEXT, `type` TEXT, `duration` TEXT, `message` TEXT, `eventType` TEXT, `scheduleDay` INTEGER NOT NULL, `isScheduled` INTEGER NOT NULL, `notificationUUID` TEXT, `eventTime` TEXT, `notificationMLKey` TEXT, `callReminderNotificationKey` TEXT, `taskInstanceUUID` TEXT, `isDisabled` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `task_adherence` (`taskId` TEXT NOT NULL, `deviceId` TEXT, `studyId` TEXT, `participantId` TEXT, `siteId` TEXT, `siteName` TEXT, `taskType` TEXT, `taskName` TEXT, `scheduledCount` INTEGER NOT NULL, `completedCount` INTEGER NOT NULL, `studyVersionId` TEXT, PRIMARY KEY(`taskId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `upload_request` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `contentMd5` TEXT, `contentType` TEXT, `taskId` TEXT, `pId` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `site_team_visit_appointment` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `appointmentId` TEXT, `visitId` TEXT, `taskInstanceUUID` TEXT, `studyId` TEXT, `siteId` TEXT, `appointmentDate` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `type` TEXT, `visitType` TEXT, `status` TEXT, `visitNote` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `site_team_visit_notification` (`id` TEXT NOT NULL, `nId` TEXT, `taskId` TEXT, `taskInstanceId` TEXT, `typeId` TEXT, `action` TEXT, `message` TEXT, `epoch` INTEGER, `taskType` TEXT, `isScheduled` INTEGER NOT NULL, `isDisabled` INTEGER NOT NULL, `when` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `normal_notification` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `notificationId` TEXT, `type` TEXT, `duration` TEXT, `message` TEXT, `eventType` TEXT, `scheduleDay` INTEGER NOT NULL, `isScheduled` INTEGER NOT NULL, `notificationUUID` TEXT, `isDisabled` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bb717ecb3c3c94a8e5f673433cf22c09')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `visit_contact_details`");
        db.execSQL("DROP TABLE IF EXISTS `telehealth_appointment`");
        db.execSQL("DROP TABLE IF EXISTS `task_schedule`");
        db.execSQL("DROP TABLE IF EXISTS `task_notification`");
        db.execSQL("DROP TABLE IF EXISTS `task_adherence`");
        db.execSQL("DROP TABLE IF EXISTS `upload_request`");
        db.execSQL("DROP TABLE IF EXISTS `site_team_visit_appointment`");
        db.execSQL("DROP TABLE IF EXISTS `site_team_visit_notification`");
        db.execSQL("DROP TABLE IF EXISTS `normal_notification`");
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
        final HashMap<String, TableInfo.Column> _columnsVisitContactDetails = new HashMap<String, TableInfo.Column>(6);
        _columnsVisitContactDetails.put("appointmentId", new TableInfo.Column("appointmentId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisitContactDetails.put("visitId", new TableInfo.Column("visitId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisitContactDetails.put("visitType", new TableInfo.Column("visitType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisitContactDetails.put("scheduleType", new TableInfo.Column("scheduleType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisitContactDetails.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisitContactDetails.put("phoneNumber", new TableInfo.Column("phoneNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVisitContactDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVisitContactDetails = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVisitContactDetails = new TableInfo("visit_contact_details", _columnsVisitContactDetails, _foreignKeysVisitContactDetails, _indicesVisitContactDetails);
        final TableInfo _existingVisitContactDetails = TableInfo.read(db, "visit_contact_details");
        if (!_infoVisitContactDetails.equals(_existingVisitContactDetails)) {
          return new RoomOpenHelper.ValidationResult(false, "visit_contact_details.\n"
                  + " Expected:\n" + _infoVisitContactDetails + "\n"
                  + " Found:\n" + _existingVisitContactDetails);
        }
        final HashMap<String, TableInfo.Column> _columnsTelehealthAppointment = new HashMap<String, TableInfo.Column>(11);
        _columnsTelehealthAppointment.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTelehealthAppointment.put("appointmentId", new TableInfo.Column("appointmentId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTelehealthAppointment.put("visitId", new TableInfo.Column("visitId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTelehealthAppointment.put("taskInstanceUUID", new TableInfo.Column("taskInstanceUUID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTelehealthAppointment.put("studyId", new TableInfo.Column("studyId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTelehealthAppointment.put("siteId", new TableInfo.Column("siteId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTelehealthAppointment.put("appointmentDate", new TableInfo.Column("appointmentDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTelehealthAppointment.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTelehealthAppointment.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTelehealthAppointment.put("visitType", new TableInfo.Column("visitType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTelehealthAppointment.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTelehealthAppointment = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTelehealthAppointment = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTelehealthAppointment = new TableInfo("telehealth_appointment", _columnsTelehealthAppointment, _foreignKeysTelehealthAppointment, _indicesTelehealthAppointment);
        final TableInfo _existingTelehealthAppointment = TableInfo.read(db, "telehealth_appointment");
        if (!_infoTelehealthAppointment.equals(_existingTelehealthAppointment)) {
          return new RoomOpenHelper.ValidationResult(false, "telehealth_appointment.\n"
                  + " Expected:\n" + _infoTelehealthAppointment + "\n"
                  + " Found:\n" + _existingTelehealthAppointment);
        }
        final HashMap<String, TableInfo.Column> _columnsTaskSchedule = new HashMap<String, TableInfo.Column>(23);
        _columnsTaskSchedule.put("taskInstanceUUID", new TableInfo.Column("taskInstanceUUID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSchedule.put("taskId", new TableInfo.Column("taskId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSchedule.put("taskType", new TableInfo.Column("taskType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSchedule.put("taskTitle", new TableInfo.Column("taskTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSchedule.put("taskClassName", new TableInfo.Column("taskClassName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSchedule.put("taskFileName", new TableInfo.Column("taskFileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSchedule.put("scheduleId", new TableInfo.Column("scheduleId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSchedule.put("startDay", new TableInfo.Column("startDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSchedule.put("endDay", new TableInfo.Column("endDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSchedule.put("scheduleDay", new TableInfo.Column("scheduleDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSchedule.put("completed", new TableInfo.Column("completed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSchedule.put("completedDateTime", new TableInfo.Column("completedDateTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSchedule.put("allowMultiple", new TableInfo.Column("allowMultiple", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSchedule.put("participantId", new TableInfo.Column("participantId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSchedule.put("sequence", new TableInfo.Column("sequence", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSchedule.put("syncDate", new TableInfo.Column("syncDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSchedule.put("dailyCompletionCount", new TableInfo.Column("dailyCompletionCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSchedule.put("scheduleCount", new TableInfo.Column("scheduleCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSchedule.put("displayTaskTitle", new TableInfo.Column("displayTaskTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSchedule.put("studyVersionId", new TableInfo.Column("studyVersionId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSchedule.put("activitySchedulingMode", new TableInfo.Column("activitySchedulingMode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSchedule.put("activityIsOptional", new TableInfo.Column("activityIsOptional", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskSchedule.put("isDisabled", new TableInfo.Column("isDisabled", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTaskSchedule = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTaskSchedule = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTaskSchedule = new TableInfo("task_schedule", _columnsTaskSchedule, _foreignKeysTaskSchedule, _indicesTaskSchedule);
        final TableInfo _existingTaskSchedule = TableInfo.read(db, "task_schedule");
        if (!_infoTaskSchedule.equals(_existingTaskSchedule)) {
          return new RoomOpenHelper.ValidationResult(false, "task_schedule.\n"
                  + " Expected:\n" + _infoTaskSchedule + "\n"
                  + " Found:\n" + _existingTaskSchedule);
        }
        final HashMap<String, TableInfo.Column> _columnsTaskNotification = new HashMap<String, TableInfo.Column>(14);
        _columnsTaskNotification.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNotification.put("taskId", new TableInfo.Column("taskId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNotification.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNotification.put("duration", new TableInfo.Column("duration", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNotification.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNotification.put("eventType", new TableInfo.Column("eventType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNotification.put("scheduleDay", new TableInfo.Column("scheduleDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNotification.put("isScheduled", new TableInfo.Column("isScheduled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNotification.put("notificationUUID", new TableInfo.Column("notificationUUID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNotification.put("eventTime", new TableInfo.Column("eventTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNotification.put("notificationMLKey", new TableInfo.Column("notificationMLKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNotification.put("callReminderNotificationKey", new TableInfo.Column("callReminderNotificationKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNotification.put("taskInstanceUUID", new TableInfo.Column("taskInstanceUUID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskNotification.put("isDisabled", new TableInfo.Column("isDisabled", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTaskNotification = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTaskNotification = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTaskNotification = new TableInfo("task_notification", _columnsTaskNotification, _foreignKeysTaskNotification, _indicesTaskNotification);
        final TableInfo _existingTaskNotification = TableInfo.read(db, "task_notification");
        if (!_infoTaskNotification.equals(_existingTaskNotification)) {
          return new RoomOpenHelper.ValidationResult(false, "task_notification.\n"
                  + " Expected:\n" + _infoTaskNotification + "\n"
                  + " Found:\n" + _existingTaskNotification);
        }
        final HashMap<String, TableInfo.Column> _columnsTaskAdherence = new HashMap<String, TableInfo.Column>(11);
        _columnsTaskAdherence.put("taskId", new TableInfo.Column("taskId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskAdherence.put("deviceId", new TableInfo.Column("deviceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskAdherence.put("studyId", new TableInfo.Column("studyId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskAdherence.put("participantId", new TableInfo.Column("participantId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskAdherence.put("siteId", new TableInfo.Column("siteId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskAdherence.put("siteName", new TableInfo.Column("siteName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskAdherence.put("taskType", new TableInfo.Column("taskType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskAdherence.put("taskName", new TableInfo.Column("taskName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskAdherence.put("scheduledCount", new TableInfo.Column("scheduledCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskAdherence.put("completedCount", new TableInfo.Column("completedCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskAdherence.put("studyVersionId", new TableInfo.Column("studyVersionId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTaskAdherence = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTaskAdherence = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTaskAdherence = new TableInfo("task_adherence", _columnsTaskAdherence, _foreignKeysTaskAdherence, _indicesTaskAdherence);
        final TableInfo _existingTaskAdherence = TableInfo.read(db, "task_adherence");
        if (!_infoTaskAdherence.equals(_existingTaskAdherence)) {
          return new RoomOpenHelper.ValidationResult(false, "task_adherence.\n"
                  + " Expected:\n" + _infoTaskAdherence + "\n"
                  + " Found:\n" + _existingTaskAdherence);
        }
        final HashMap<String, TableInfo.Column> _columnsUploadRequest = new HashMap<String, TableInfo.Column>(5);
        _columnsUploadRequest.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadRequest.put("contentMd5", new TableInfo.Column("contentMd5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadRequest.put("contentType", new TableInfo.Column("contentType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadRequest.put("taskId", new TableInfo.Column("taskId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadRequest.put("pId", new TableInfo.Column("pId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUploadRequest = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUploadRequest = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUploadRequest = new TableInfo("upload_request", _columnsUploadRequest, _foreignKeysUploadRequest, _indicesUploadRequest);
        final TableInfo _existingUploadRequest = TableInfo.read(db, "upload_request");
        if (!_infoUploadRequest.equals(_existingUploadRequest)) {
          return new RoomOpenHelper.ValidationResult(false, "upload_request.\n"
                  + " Expected:\n" + _infoUploadRequest + "\n"
                  + " Found:\n" + _existingUploadRequest);
        }
        final HashMap<String, TableInfo.Column> _columnsSiteTeamVisitAppointment = new HashMap<String, TableInfo.Column>(12);
        _columnsSiteTeamVisitAppointment.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSiteTeamVisitAppointment.put("appointmentId", new TableInfo.Column("appointmentId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSiteTeamVisitAppointment.put("visitId", new TableInfo.Column("visitId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSiteTeamVisitAppointment.put("taskInstanceUUID", new TableInfo.Column("taskInstanceUUID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSiteTeamVisitAppointment.put("studyId", new TableInfo.Column("studyId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSiteTeamVisitAppointment.put("siteId", new TableInfo.Column("siteId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSiteTeamVisitAppointment.put("appointmentDate", new TableInfo.Column("appointmentDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSiteTeamVisitAppointment.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSiteTeamVisitAppointment.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSiteTeamVisitAppointment.put("visitType", new TableInfo.Column("visitType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSiteTeamVisitAppointment.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSiteTeamVisitAppointment.put("visitNote", new TableInfo.Column("visitNote", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSiteTeamVisitAppointment = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSiteTeamVisitAppointment = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSiteTeamVisitAppointment = new TableInfo("site_team_visit_appointment", _columnsSiteTeamVisitAppointment, _foreignKeysSiteTeamVisitAppointment, _indicesSiteTeamVisitAppointment);
        final TableInfo _existingSiteTeamVisitAppointment = TableInfo.read(db, "site_team_visit_appointment");
        if (!_infoSiteTeamVisitAppointment.equals(_existingSiteTeamVisitAppointment)) {
          return new RoomOpenHelper.ValidationResult(false, "site_team_visit_appointment.\n"
                  + " Expected:\n" + _infoSiteTeamVisitAppointment + "\n"
                  + " Found:\n" + _existingSiteTeamVisitAppointment);
        }
        final HashMap<String, TableInfo.Column> _columnsSiteTeamVisitNotification = new HashMap<String, TableInfo.Column>(12);
        _columnsSiteTeamVisitNotification.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSiteTeamVisitNotification.put("nId", new TableInfo.Column("nId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSiteTeamVisitNotification.put("taskId", new TableInfo.Column("taskId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSiteTeamVisitNotification.put("taskInstanceId", new TableInfo.Column("taskInstanceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSiteTeamVisitNotification.put("typeId", new TableInfo.Column("typeId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSiteTeamVisitNotification.put("action", new TableInfo.Column("action", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSiteTeamVisitNotification.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSiteTeamVisitNotification.put("epoch", new TableInfo.Column("epoch", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSiteTeamVisitNotification.put("taskType", new TableInfo.Column("taskType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSiteTeamVisitNotification.put("isScheduled", new TableInfo.Column("isScheduled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSiteTeamVisitNotification.put("isDisabled", new TableInfo.Column("isDisabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSiteTeamVisitNotification.put("when", new TableInfo.Column("when", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSiteTeamVisitNotification = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSiteTeamVisitNotification = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSiteTeamVisitNotification = new TableInfo("site_team_visit_notification", _columnsSiteTeamVisitNotification, _foreignKeysSiteTeamVisitNotification, _indicesSiteTeamVisitNotification);
        final TableInfo _existingSiteTeamVisitNotification = TableInfo.read(db, "site_team_visit_notification");
        if (!_infoSiteTeamVisitNotification.equals(_existingSiteTeamVisitNotification)) {
          return new RoomOpenHelper.ValidationResult(false, "site_team_visit_notification.\n"
                  + " Expected:\n" + _infoSiteTeamVisitNotification + "\n"
                  + " Found:\n" + _existingSiteTeamVisitNotification);
        }
        final HashMap<String, TableInfo.Column> _columnsNormalNotification = new HashMap<String, TableInfo.Column>(10);
        _columnsNormalNotification.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNormalNotification.put("notificationId", new TableInfo.Column("notificationId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNormalNotification.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNormalNotification.put("duration", new TableInfo.Column("duration", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNormalNotification.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNormalNotification.put("eventType", new TableInfo.Column("eventType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNormalNotification.put("scheduleDay", new TableInfo.Column("scheduleDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNormalNotification.put("isScheduled", new TableInfo.Column("isScheduled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNormalNotification.put("notificationUUID", new TableInfo.Column("notificationUUID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNormalNotification.put("isDisabled", new TableInfo.Column("isDisabled", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNormalNotification = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNormalNotification = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNormalNotification = new TableInfo("normal_notification", _columnsNormalNotification, _foreignKeysNormalNotification, _indicesNormalNotification);
        final TableInfo _existingNormalNotification = TableInfo.read(db, "normal_notification");
        if (!_infoNormalNotification.equals(_existingNormalNotification)) {
          return new RoomOpenHelper.ValidationResult(false, "normal_notification.\n"
                  + " Expected:\n" + _infoNormalNotification + "\n"
                  + " Found:\n" + _existingNormalNotification);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "bb717ecb3c3c94a8e5f673433cf22c09", "bb717ecb3c3c94a8e5f673433cf22c09");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "visit_contact_details", "telehealth_appointment", "task_schedule", "task_notification", "task_adherence", "upload_request", "site_team_visit_appointment", "site_team_visit_notification", "normal_notification");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `visit_contact_details`");
      _db.execSQL("DELETE FROM `telehealth_appointment`");
      _db.execSQL("DELETE FROM `task_schedule`");
      _db.execSQL("DELETE FROM `task_notification`");
      _db.execSQL("DELETE FROM `task_adherence`");
      _db.execSQL("DELETE FROM `upload_request`");
      _db.execSQL("DELETE FROM `site_team_visit_appointment`");
      _db.execSQL("DELETE FROM `site_team_visit_notification`");
      _db.execSQL("DELETE FROM `normal_notification`");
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
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(VisitContactDao.class, VisitContactDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(TelehealthAppointmentDao.class, TelehealthAppointmentDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(TaskScheduleDao.class, TaskScheduleDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(TaskNotificationDao.class, TaskNotificationDaoImpl.emptyClassList());
    _typeConvertersMap.put(TaskAdherenceDao.class, TaskAdherenceDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SiteTeamVisitAppointmentDao.class, SiteTeamVisitAppointmentDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(SiteTeamVisitNotificationDao.class, SiteTeamVisitNotificationDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(NormalNotificationDao.class, NormalNotificationDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(UploadRequestDao.class, UploadRequestDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public VisitContactDao visitContactDetailsDao() {
    if (_visitContactDetailsDao != null) {
      return _visitContactDetailsDao;
    } else {
      synchronized(this) {
        if(_visitContactDetailsDao == null) {
          _visitContactDetailsDao = new VisitContactDaoImpl(this);
        }
        return _visitContactDetailsDao;
      }
    }
  }

  @Override
  public TelehealthAppointmentDao teleHealthAppointmentDao() {
    if (_teleHealthAppointmentDao != null) {
      return _teleHealthAppointmentDao;
    } else {
      synchronized(this) {
        if(_teleHealthAppointmentDao == null) {
          _teleHealthAppointmentDao = new TelehealthAppointmentDaoImpl(this);
        }
        return _teleHealthAppointmentDao;
      }
    }
  }

  @Override
  public TaskScheduleDao taskScheduleDao() {
    if (_taskScheduleDao != null) {
      return _taskScheduleDao;
    } else {
      synchronized(this) {
        if(_taskScheduleDao == null) {
          _taskScheduleDao = new TaskScheduleDaoImpl(this);
        }
        return _taskScheduleDao;
      }
    }
  }

  @Override
  public TaskNotificationDao taskNotificationDao() {
    if (_taskNotificationDao != null) {
      return _taskNotificationDao;
    } else {
      synchronized(this) {
        if(_taskNotificationDao == null) {
          _taskNotificationDao = new TaskNotificationDaoImpl(this);
        }
        return _taskNotificationDao;
      }
    }
  }

  @Override
  public TaskAdherenceDao taskAdherenceDao() {
    if (_taskAdherenceDao != null) {
      return _taskAdherenceDao;
    } else {
      synchronized(this) {
        if(_taskAdherenceDao == null) {
          _taskAdherenceDao = new TaskAdherenceDao_Impl(this);
        }
        return _taskAdherenceDao;
      }
    }
  }

  @Override
  public SiteTeamVisitAppointmentDao siteTeamVisitAppointmentDao() {
    if (_siteTeamVisitAppointmentDao != null) {
      return _siteTeamVisitAppointmentDao;
    } else {
      synchronized(this) {
        if(_siteTeamVisitAppointmentDao == null) {
          _siteTeamVisitAppointmentDao = new SiteTeamVisitAppointmentDaoImpl(this);
        }
        return _siteTeamVisitAppointmentDao;
      }
    }
  }

  @Override
  public SiteTeamVisitNotificationDao siteTeamVisitNotificationDao() {
    if (_siteTeamVisitNotificationDao != null) {
      return _siteTeamVisitNotificationDao;
    } else {
      synchronized(this) {
        if(_siteTeamVisitNotificationDao == null) {
          _siteTeamVisitNotificationDao = new SiteTeamVisitNotificationDaoImpl(this);
        }
        return _siteTeamVisitNotificationDao;
      }
    }
  }

  @Override
  public NormalNotificationDao normalNotificationDao() {
    if (_normalNotificationDao != null) {
      return _normalNotificationDao;
    } else {
      synchronized(this) {
        if(_normalNotificationDao == null) {
          _normalNotificationDao = new NormalNotificationDaoImpl(this);
        }
        return _normalNotificationDao;
      }
    }
  }

  @Override
  public UploadRequestDao updateRequestDao() {
    if (_updateRequestDao != null) {
      return _updateRequestDao;
    } else {
      synchronized(this) {
        if(_updateRequestDao == null) {
          _updateRequestDao = new UploadRequestDaoImpl(this);
        }
        return _updateRequestDao;
      }
    }
  }
}
