package org.talberia.backbone.storage.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import org.talberia.backbone.storage.database.entity.StepRecord;

/**
 * Reads and writes step_record rows.
 */
@Dao
public interface StepRecordDao
{
    @Insert
    long insert(StepRecord stepRecord);

    @Query("SELECT * FROM step_record WHERE stepId = :stepId")
    List<StepRecord> getByStepId(String stepId);

    @Query("SELECT * FROM step_record WHERE taskRecordId = :taskRecordId")
    List<StepRecord> getByTaskRecordId(int taskRecordId);
}
