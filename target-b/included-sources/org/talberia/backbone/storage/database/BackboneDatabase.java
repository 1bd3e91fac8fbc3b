package org.talberia.backbone.storage.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import org.talberia.backbone.storage.database.dao.StepRecordDao;
import org.talberia.backbone.storage.database.dao.TaskRecordDao;
import org.talberia.backbone.storage.database.entity.StepRecord;
import org.talberia.backbone.storage.database.entity.TaskRecord;
import org.talberia.backbone.utils.DateConverters;

/**
 * Room database of finished tasks (task_record) and their step results (step_record), one per
 * process.
 */
@Database(entities = {TaskRecord.class, StepRecord.class}, version = 1, exportSchema = false)
@TypeConverters(DateConverters.class)
public abstract class BackboneDatabase extends RoomDatabase
{
    private static final String DATABASE_NAME = "backbone.db";

    private static volatile BackboneDatabase instance;

    public abstract TaskRecordDao taskRecordDao();

    public abstract StepRecordDao stepRecordDao();

    public static BackboneDatabase getAppDataBase(Context context)
    {
        if (instance == null)
        {
            synchronized (BackboneDatabase.class)
            {
                if (instance == null)
                {
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            BackboneDatabase.class, DATABASE_NAME).build();
                }
            }
        }
        return instance;
    }

    /**
     * Deletes every row of both tables.
     */
    public void clearDatabase()
    {
        clearAllTables();
    }
}
