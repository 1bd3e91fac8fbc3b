package org.talberia.backbone.storage.database.entity;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * One step result of a finished task, its answers kept as JSON text.
 */
@Entity(tableName = "step_record")
public class StepRecord
{
    @PrimaryKey(autoGenerate = true)
    public int id;

    public int taskRecordId;

    public String taskId;

    public String stepId;

    public Date started;

    public Date completed;

    public String result;

    public StepRecord()
    {
    }

    @Ignore
    public StepRecord(int taskRecordId, String taskId, String stepId, Date started, Date completed, String result)
    {
        this.taskRecordId = taskRecordId;
        this.taskId = taskId;
        this.stepId = stepId;
        this.started = started;
        this.completed = completed;
        this.result = result;
    }
}
