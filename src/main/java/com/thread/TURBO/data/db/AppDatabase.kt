/*
 * Room database backed by SQLCipher that stores the app's visit, appointment, task, notification
 * and upload entities, and hands out one shared instance. getAppDataBase builds it lazily under
 * double-checked locking, encrypting it with the PIN read from PinKeyStore. It also registers
 * migrations that carry an installed schema step by step from version 1 up to 4. Callers reach the
 * tables only through the abstract DAO getters. clearDatabase empties the tables of the live
 * instance. destroyDataBase only drops the cached reference, so the next getAppDataBase call
 * builds a new one.
 */
package com.thread.TURBO.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.thread.TURBO.data.db.entity.NormalNotification
import com.thread.TURBO.data.db.entity.SiteTeamVisitAppointment
import com.thread.TURBO.data.db.entity.SiteTeamVisitNotification
import com.thread.TURBO.data.db.entity.TaskAdherence
import com.thread.TURBO.data.db.entity.TaskNotification
import com.thread.TURBO.data.db.entity.TelehealthAppointment
import com.thread.TURBO.data.db.entity.UploadRequest
import com.thread.TURBO.data.db.entity.VisitContactDetails
import com.thread.TURBO.task_schedule.TaskSchedule
import com.thread.TURBO.utils.DateConverters
import crypto.PinKeyStore
import data.db.dao.NormalNotificationDao
import data.db.dao.SiteTeamVisitAppointmentDao
import data.db.dao.SiteTeamVisitNotificationDao
import data.db.dao.TaskAdherenceDao
import data.db.dao.TaskNotificationDao
import data.db.dao.TaskScheduleDao
import data.db.dao.TelehealthAppointmentDao
import data.db.dao.UploadRequestDao
import data.db.dao.VisitContactDao
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SupportFactory

/**
 * Raising version needs a matching Migration registered in getAppDataBase; without one, Room
 * throws when it opens a file at the older version.
 */
@Database(
    entities = [VisitContactDetails::class,
        TelehealthAppointment::class,
        TaskSchedule::class,
        TaskNotification::class,
        TaskAdherence::class,
        UploadRequest::class,
        SiteTeamVisitAppointment::class,
        SiteTeamVisitNotification::class,
        NormalNotification::class
    ],
    version = 4,
    exportSchema = false
)
/**
 * The converters in DateConverters apply to every entity and DAO in this database.
 */
@TypeConverters(DateConverters::class)
abstract class AppDatabase: RoomDatabase() {

    abstract fun visitContactDetailsDao(): VisitContactDao
    abstract fun teleHealthAppointmentDao(): TelehealthAppointmentDao
    abstract fun taskScheduleDao(): TaskScheduleDao
    abstract fun taskNotificationDao(): TaskNotificationDao
    abstract fun taskAdherenceDao(): TaskAdherenceDao
    abstract fun siteTeamVisitAppointmentDao(): SiteTeamVisitAppointmentDao
    abstract fun siteTeamVisitNotificationDao(): SiteTeamVisitNotificationDao
    abstract fun normalNotificationDao(): NormalNotificationDao
    abstract fun updateRequestDao(): UploadRequestDao

    companion object {

        /**
         * Volatile so a write made inside the lock is seen by the unlocked null check in
         * getAppDataBase on other threads.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * The column types and nullability must match the VisitContactDetails entity, or Room's
         * schema check fails after migrating. IF NOT EXISTS makes a rerun harmless.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE IF NOT EXISTS 'visit_contact_details' ('appointmentId' TEXT NOT NULL, 'visitId' TEXT, 'visitType' TEXT, 'scheduleType' TEXT," +
                        "'address' TEXT, 'phoneNumber' TEXT,  PRIMARY KEY('appointmentId'))")
            }
        }

        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // appointmentDate and startTime are the only NOT NULL columns besides the key,
                // which mirrors non-nullable fields in the entity.
                database.execSQL("CREATE TABLE IF NOT EXISTS 'site_team_visit_appointment' ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'appointmentId' TEXT, 'visitId' TEXT, 'taskInstanceUUID' TEXT, 'studyId' TEXT, 'siteId' TEXT, 'appointmentDate' INTEGER NOT NULL, 'startTime' INTEGER NOT NULL, 'type' TEXT, 'visitType' TEXT, 'status' TEXT, 'visitNote' TEXT)")
                database.execSQL("CREATE TABLE IF NOT EXISTS 'site_team_visit_notification' ('id' TEXT NOT NULL, " +
                        "'nId' TEXT, " +
                        "'taskId' TEXT, " +
                        "'taskInstanceId' TEXT, " +
                        "'typeId' TEXT, " +
                        "'action' TEXT, " +
                        "'message' TEXT, " +
                        "'epoch' INTEGER," +
                        "'taskType' TEXT, " +
                        "'isScheduled' INTEGER NOT NULL, " +
                        "'isDisabled' INTEGER NOT NULL, " +
                        "'when' TEXT, " +
                        "PRIMARY KEY('id'))")
            }
        }

        /**
         * ALTER TABLE ADD COLUMN fails if the column already exists, so the cursor is opened only
         * to read column names. getColumnIndex returns -1 when activityIsOptional is absent.
         */
        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                val cursor = database.query("SELECT * FROM task_schedule")
                val id = cursor.getColumnIndex("activityIsOptional")
                cursor.close()
                if (id < 0) {
                    // SQLite requires a non-null default when it adds a NOT NULL column to a table
                    // with rows, so existing schedules get 0.
                    database.execSQL("ALTER TABLE task_schedule ADD COLUMN activityIsOptional INTEGER NOT NULL DEFAULT 0")
                }
            }
        }

        /**
         * Reads the PIN fresh on each call; it is called only when a new instance is built.
         */
        private fun getEncryptionKey(context: Context): CharArray {
            val pinKeyStore = PinKeyStore(context)
            return pinKeyStore.getPin()
        }

        /**
         * Does nothing while no instance exists; otherwise deletes the rows but keeps the schema.
         * Room refuses clearAllTables on the main thread.
         */
        fun clearDatabase() {
            INSTANCE?.runInTransaction { INSTANCE?.clearAllTables() }
        }

        /**
         * Does not close the database. The next getAppDataBase call reads the PIN again and opens
         * a new instance with it.
         */
        fun destroyDataBase() {
            INSTANCE = null
        }

        fun getAppDataBase(context: Context): AppDatabase? {
            // The database file is named after the app's package name.
            val DATABASE_NAME = context.packageName
            if (INSTANCE == null) {
                synchronized(AppDatabase::class) {
                    // Second check inside the lock: another thread may have built the instance
                    // while this one waited.
                    if (INSTANCE != null) return INSTANCE
                    // The PIN's chars become SQLCipher passphrase bytes, and SupportFactory makes
                    // Room open the file through SQLCipher. A passphrase other than the one the
                    // file was created with cannot decrypt it.
                    val passphrase: ByteArray =
                        SQLiteDatabase.getBytes(getEncryptionKey(context))
                    val factory = SupportFactory(passphrase)
                    // The application context keeps the long-lived singleton from holding an
                    // Activity.
                    INSTANCE = Room.databaseBuilder(
                        context.applicationContext,
                        AppDatabase::class.java, DATABASE_NAME
                    ).openHelperFactory(factory)
                        .addMigrations(
                            MIGRATION_1_2,
                            MIGRATION_2_3,
                            MIGRATION_3_4
                        )
                        .build()
                }
            }
            return INSTANCE
        }
    }
}
