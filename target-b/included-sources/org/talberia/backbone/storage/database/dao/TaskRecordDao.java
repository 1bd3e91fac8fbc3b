package org.talberia.backbone.storage.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.Date;
import java.util.List;

import org.talberia.backbone.storage.database.entity.TaskRecord;

/**
 * Reads and writes task_record rows.
 */
@Dao
public interface TaskRecordDao
{
    @Insert
    long insert(TaskRecord taskRecord);

    @Query("SELECT * FROM task_record")
    List<TaskRecord> getAll();

    @Query("SELECT * FROM task_record WHERE completed = :completed")
    List<TaskRecord> getByCompletedTime(Date completed);
}
