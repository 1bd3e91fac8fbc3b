package org.talberia.backbone.storage.database.entity;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * One finished task: its id, when it started and ended, and the local date-time and time zone
 * it was done in.
 */
@Entity(tableName = "task_record")
public class TaskRecord
{
    @PrimaryKey(autoGenerate = true)
    public int id;

    public String taskId;

    public Date started;

    public Date completed;

    public String dateTime;

    public String localTimeZone;

    public TaskRecord()
    {
    }

    @Ignore
    public TaskRecord(String taskId, Date started, Date completed, String dateTime, String localTimeZone)
    {
        this.taskId = taskId;
        this.started = started;
        this.completed = completed;
        this.dateTime = dateTime;
        this.localTimeZone = localTimeZone;
    }
}
