package com.thread.TURBO.talberia.utils;

import java.io.Serializable;

import org.talberia.backbone.task.Task;

/**
 * Subclasses decide how tasks are stored and looked up by their string key.
 */
public abstract class TaskProvider implements Serializable
{
    public TaskProvider()
    {
    }

    public abstract Task getTask(String s);

    public abstract void putTask(String s, Task task);

    public abstract void clearTasks();
}
