package org.talberia.backbone.model.tasks;

/**
 * Kinds of scheduled task; toString() is the task type as the study's schedule names it.
 */
public enum TaskType
{
    ACTIVITY("activity");

    private final String name;

    TaskType(String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
